/*
 * Manages a small floating overlay anchored at the bottom centre of the screen that offers to open
 * the advertisement activity. openBombBox adds the view once; addView inflates it lazily, wires
 * the close and show clicks, and starts a timer that polls ToolsUtil.isAutoCurrentRun. When that
 * poll returns false, the window closes on the main thread. Before the view is removed, the
 * owner's AdvertiseStateCallBack hears showAdvertise or closeWindow. closeBombBox removes the
 * view, stops the timer and clears the callback, context and view.
 */
package com.quamedex.dofuncarhelp.view.window;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamedex.dofuncarhelp.app.QuamedexApplication;
import com.quamedex.dofuncarhelp.main.R;
import com.quamedex.dofuncarhelp.utils.ToolsUtil;

import java.util.Timer;
import java.util.TimerTask;

public class KKBAdvertiseWindow {


    private static final String TAG = "KKBAdvertiseWindow";

    private int viewX = 0;// 浮层的位置 X
    private int viewY = 0;

    private Context context;

    private LayoutInflater inflater;

    private WindowManager.LayoutParams layoutParams;

    private WindowManager windowManager;

    private View view;

    private double stateHeight;

    private RelativeLayout relayoutAdvertiseMain,relayoutAdvertiseView;
    private ImageView imvCloseWindow;
    private TextView tvShowAdvertise;

    private AdvertiseStateCallBack advertiseStateCallBack;

    private TimerTask autoStateTask;
    private Timer autoStateTimer;

    public KKBAdvertiseWindow(Context context) {
        this.context = context;
        // The status-bar height in pixels, rounded up; for example, density 1.5 gives 25 × 1.5 =
        // 37.5, stored as 38.0.
        this.stateHeight = Math.ceil(25 * context.getResources().getDisplayMetrics().density);
        this.inflater = LayoutInflater.from(context);

        initBombBox();
    }

    public void initBombBox() {
        windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        // The not-touch-modal and not-focusable flags let touches outside the overlay and all key
        // input reach the windows behind it.
        layoutParams.flags =  WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                |WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        layoutParams.x = viewX;
        layoutParams.y = viewY;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.TRANSPARENT;
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
        layoutParams.windowAnimations = R.style.WindowManagerAnimation;
    }


    public void openBombBox() {
        // Opening while the view is already attached does nothing.
        if (view != null && view.getParent() != null) {

        } else {
            viewX = 0;
            viewY = 0;
            addView();
        }
    }

    public void closeBombBox() {
        if (view != null && view.getParent() != null) {
            // The guard makes a second close a no-op, which matters because the close button and
            // the polling timer can both close the window.
            windowManager.removeView(view);
            if (autoStateTimer != null) {
                autoStateTimer.cancel();
            }
            if (autoStateTask != null) {
                autoStateTask.cancel();
            }
            autoStateTimer = null;
            advertiseStateCallBack = null;
            context = null;
            view = null;
            advertiseStateCallBack = null;
        }
    }

    public void addView() {
        if (view == null) {
            // Inflation, listener setup and the polling timer happen only when no view exists, so
            // each of them happens once per inflated view.
            view = inflater.inflate(R.layout.kkb_advertise_warning, null);
            relayoutAdvertiseMain = (RelativeLayout) view.findViewById(R.id.relayout_advertise_main);
            relayoutAdvertiseView = (RelativeLayout) view.findViewById(R.id.relayout_advertise_view);
            imvCloseWindow = (ImageView) view.findViewById(R.id.imv_advertise_warning_close);
            tvShowAdvertise = (TextView) view.findViewById(R.id.tv_advertise_show);

            imvCloseWindow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (advertiseStateCallBack != null) {
                        advertiseStateCallBack.closeWindow();
                    }
                    closeBombBox();
                }
            });
            tvShowAdvertise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The application context has no task of its own, so FLAG_ACTIVITY_NEW_TASK is
                    // needed to start the activity from it.
                    Intent intent = new Intent(QuamedexApplication.getAppContext(), KKBAdvertiseActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    QuamedexApplication.getAppContext().startActivity(intent);
                    if (advertiseStateCallBack != null) {
                        advertiseStateCallBack.showAdvertise();
                    }
                    closeBombBox();
                }
            });
            startAutoCheckLoop();
        }
        // The view is added only if it is not already attached; WindowManager rejects a second add
        // of an attached view.
        if (view.getParent() == null) {
            windowManager.addView(view, layoutParams);
        }
    }

    private void startAutoCheckLoop() {
        if (autoStateTimer != null) {
            autoStateTimer.cancel();
            autoStateTimer = null;
        }

        autoStateTimer = new Timer();
        autoStateTask = new TimerTask() {
            @Override
            public void run() {
                boolean isAutoRun = ToolsUtil.isAutoCurrentRun();
                // Several ticks may post a close before the first one runs. The later ones find
                // the callback cleared and the view detached, so closeWindow fires once.
                if (!isAutoRun) {
                    // The timer runs on its own thread; the window is closed on the UI thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (advertiseStateCallBack != null) {
                                advertiseStateCallBack.closeWindow();
                            }
                            closeBombBox();
                        }
                    });
                }
            }
        };
        // The first check runs after 10 ms and later checks every 1500 ms on the Timer's
        // background thread.
        autoStateTimer.schedule(autoStateTask, 10, 1500);
    }

    public void setAdvertiseCallBack(AdvertiseStateCallBack advertiseStateCallBack) {
        this.advertiseStateCallBack = advertiseStateCallBack;
    }

    /**
     * The owner hears showAdvertise when the user opens the ad, and closeWindow when the user or
     * the poll dismisses the overlay.
     */
    public interface AdvertiseStateCallBack {
        void showAdvertise();

        void closeWindow();
    }
}
