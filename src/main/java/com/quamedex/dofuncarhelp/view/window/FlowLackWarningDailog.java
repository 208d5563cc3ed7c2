/*
 * Shows a full-screen overlay warning on top of other apps, with a close icon and a recharge
 * button that counts down from ten seconds. The constructor builds the window parameters once.
 * openBombBox then inflates and attaches the view and starts the countdown. The overlay closes
 * when the close icon is tapped, when the recharge button opens MainActivity, or when the
 * countdown ends; each of these runs closeBombBox. closeBombBox cancels the timer and detaches the
 * view.
 */
package com.quamedex.dofuncarhelp.view.window;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamedex.dofuncarhelp.main.MainActivity;
import com.quamedex.dofuncarhelp.main.R;

public class FlowLackWarningDailog {
    private static final String TAG = "NoAuthenticationWarningDailog";
    private Context context;
    private LayoutInflater inflater;
    private View view;
    private CountDownTimer mCountDownTimer;
    private ImageView imvCloseWindow;
    private TextView tvRechargeNow;
    private double stateHeight;
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    private int viewX = 0;
    private int viewY = 0;


    /**
     * 构造方法
     */
    public FlowLackWarningDailog(Context context) {
        this.context = context;
        // Rounds 25 dp up to whole pixels, e.g. density 2.75 gives 68.75, stored as 69.0.
        stateHeight = Math.ceil(context.getResources().getDisplayMetrics().density * 25);
        inflater = LayoutInflater.from(context);
        initBombBox();
    }

    private void countDownTime(){
        // The label exists only after addView, which openBombBox always runs before this.
        if (tvRechargeNow == null) return;
        mCountDownTimer = new CountDownTimer(10 * 1000, 1000) {
            /**
             * 计时的时间，每计时1000毫秒调用一次里面的方法.
             */
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 9400 ms left shows "(9s)".
                tvRechargeNow.setText("立即充值" + "(" + millisUntilFinished / 1000 + "s)");
            }

            /**
             * 计时完成后执行的方法.
             */
            @Override
            public void onFinish() {
                closeBombBox();
                view = null;
            }
        }.start();
    }

    public void addView() {
        // Inflates only when no view is held; closeBombBox drops the view, so the next open
        // inflates a fresh layout.
        if (view == null){
            view = inflater.inflate(R.layout.flow_lack_dailog, null);
            imvCloseWindow = view.findViewById(R.id.imv_flow_less_close);
            tvRechargeNow = view.findViewById(R.id.tv_recharge_right_now);
        }
        imvCloseWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeBombBox();
            }
        });
        tvRechargeNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(),MainActivity.class);
                // Lets the start succeed when the view's context is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                v.getContext().startActivity(intent);
                closeBombBox();
            }
        });
        // WindowManager throws if a view that is already attached is added again.
        if (view.getParent() == null) {
            windowManager.addView(view, layoutParams);
        }
    }

    public void closeBombBox() {
        // Cancelling first keeps a pending onFinish from closing a later overlay.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        if (view != null && view.getParent() != null) {
            windowManager.removeView(view);
            // Reopening still works because the inflater and windowManager were taken from the
            // context earlier.
            this.context = null;
            view = null;
        }
    }

    public void initBombBox() {
        // 获取WindowManager
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();

        // A system window type, so the overlay draws above other applications.
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        layoutParams.flags = 33792;

        layoutParams.x = viewX;
        layoutParams.y = viewY;
        // Together with CENTER gravity, this makes the overlay cover the whole screen.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.windowAnimations = R.style.WindowManagerAnimation;
        layoutParams.flags = 33792;

    }

    public void openBombBox() {
        // An overlay that is already showing is left as is, so its countdown is not restarted.
        if (view != null && view.getParent() != null) {
            return;
        }
        else {
            viewX = 0;
            viewY = 0;
            addView();
            countDownTime();
        }

    }
}
