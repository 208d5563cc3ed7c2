/*
 * Activity that shows the flow_recharge_card_window layout and keeps its root layout scrolled
 * clear of the on-screen keyboard. onCreate goes full screen except on a 768 by 864 display and
 * sets the layout. initView then registers a global layout listener that recomputes the scroll
 * offset on every layout pass.
 */
package com.quamedex.dofuncarhelp.view.window;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.quamedex.dofuncarhelp.main.R;
import com.quamedex.dofuncarhelp.utils.LogUtils;
import com.quamedex.dofuncarhelp.utils.ToolsUtil;

/**
 * 手动充值
 */
public class RechargeCardActivity extends Activity {
	private String TAG = "RechargeCardActivity";
	private RelativeLayout flowcardRechargeMain ;
	/**
	 * Pixels of scroll that are always added, whether or not the keyboard is showing.
	 */
	int scrollMargin = 10 ;


	private void initView() {
		flowcardRechargeMain =(RelativeLayout) findViewById(R.id.flow_card_recharge_window);
		  flowcardRechargeMain.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();

                flowcardRechargeMain.getWindowVisibleDisplayFrame(r);

                int screenHeight = flowcardRechargeMain.getRootView().getHeight();

                // Height hidden below the visible frame. With a root height of 1280 and r.bottom
                // of 800 the difference is 480, which passes the 100 px threshold and scrolls to
                // 490. With no keyboard the difference is 0 and the scroll falls back to 10.
                int heightDifference = screenHeight - (r.bottom);


                Log.e("test", "screenHeight:"+screenHeight);

                Log.e("test", "top:" + r.top);

                Log.e("test", "bottom:" + r.bottom);

                Log.e("test", "Size: "+ heightDifference);

                // 软键盘弹出时将布局上移
                if(heightDifference>100){
                    flowcardRechargeMain.scrollTo(0, heightDifference+ scrollMargin) ;
                }else{
                	flowcardRechargeMain.scrollTo(0, scrollMargin);
                }

            }
        });
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

		LogUtils.e(TAG, "-----onCreate()--------");
		// Full screen is skipped only when the display is exactly 864 pixels tall and 768 wide.
		if (outMetrics.heightPixels != 864 || outMetrics.widthPixels != 768) {

			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

		}

		setContentView(R.layout.flow_recharge_card_window);
		initView();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();

		boolean isCount = ToolsUtil.ISCOUNT;
	}
}
