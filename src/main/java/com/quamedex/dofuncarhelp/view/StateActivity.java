/*
 * Base activity that keeps at most one loading overlay and switches the window to full screen.
 * showLoading first dismisses any overlay it holds, so only one is ever referenced, and
 * dismissLoading does nothing when none is held.
 */
package com.quamedex.dofuncarhelp.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.quamedex.dofuncarhelp.app.QuamedexApplication;
import com.quamedex.dofuncarhelp.main.R;
import com.quamedex.upgrade.ui.LoadingView;

/**
 * @className StateActivity
 * description 加载状态的activity
 */
public abstract class StateActivity extends Activity {

    private LoadingView mLoadingView;

    protected void dismissLoading(){
        if(mLoadingView!=null) {
            mLoadingView.dismiss();
            // Cleared so a repeated dismissLoading is a no-op and showLoading starts fresh.
            mLoadingView=null;
        }
    }


    protected void showLoading(){
        dismissLoading();
        mLoadingView = LoadingView.create(this)
                .setLabel(QuamedexApplication.getAppContext().getString(R.string.upgrade_loading))
                .setCancellable(true)
                .setAnimationSpeed(2) // 2x speed
                .setDimAmount(0.5f);

        mLoadingView.show();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Full screen is set on every display except one reporting exactly 768 pixels wide by 864
        // high.
        if(metrics.heightPixels!=864||metrics.widthPixels!=768){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
