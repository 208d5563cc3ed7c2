/*
 * Shows a full-screen system overlay asking the user to bind the device, with an 11-second
 * countdown on the action button that closes the overlay when it ends. openBombBox reads a stored
 * image URL. If the URL is empty or the download fails, the window shows with the default
 * background; otherwise it shows with the downloaded bitmap. Each show also starts the countdown
 * and registers a receiver that closes the window on "quamedex.intent.SHOW_WINDOW". Tapping the
 * button calls the ActivateCallBack and closes; closeBombBox removes the view, unregisters the
 * receiver and cancels the countdown.
 */
package com.quamedex.dofuncarhelp.view.window;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.quamedex.dofuncarhelp.app.QuamedexApplication;
import com.quamedex.dofuncarhelp.main.R;
import com.quamedex.dofuncarhelp.net.HttpManager;
import com.quamedex.dofuncarhelp.utils.LogUtils;
import com.quamedex.dofuncarhelp.utils.PreferencesUtils;
import com.quamedex.dofuncarhelp.view.widget.ActivateCallBack;

public class MainRemindActivateDeviceWindow {

    private static final String TAG = "MainRemindActivateDeviceWindow";

    private int viewX = 0;// 浮层的位置 X
    private int viewY = 0;

    private Context context;

    private LayoutInflater inflater;

    private WindowManager.LayoutParams layoutParams;

    private WindowManager windowManager;

    private View view;

    private double stateHeight;

    private TextView tvCountDown;
    private ImageView ivClose;
    private RelativeLayout bglayout;

    private CountDownTimer mCountDownTimer;

    private ActivateCallBack activateCallBack;

    private showViewReceiver showViewReceiver;

    public MainRemindActivateDeviceWindow(Context context) {
        this.context = context;
        this.stateHeight = Math.ceil(25 * context.getResources().getDisplayMetrics().density);
        this.inflater = LayoutInflater.from(context);

        initBombBox();
    }

    /**
     * Needs tvCountDown, which exists only after addView has inflated the layout, so callers run
     * addView first.
     */
    private void countDownTime() {
        if (tvCountDown == null) {
            return;
        }
        //（11秒倒计时，每过1秒回调一次）
        mCountDownTimer = new CountDownTimer(11000, 1000) {
            /**
             * 倒计时期间每隔1秒回调该方法

             * @param millisUntilFinished 距结束的剩余时间
             */
            @Override
            public void onTick(long millisUntilFinished) {
                // The label shows whole seconds left by integer division; for example, 10999 ms
                // shows "10s", and the last tick shows 1s or 0s before onFinish closes the window.
                tvCountDown.setText("立即绑定(" + millisUntilFinished / 1000 + "s)");

            }

            /**
             * 当CountDownTimer结束后，回调该方法
             */
            @Override
            public void onFinish() {
                closeBombBox();
            }
        };
        //启动倒计时
        mCountDownTimer.start();
    }

    public void initBombBox() {
        windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        // Unlike the advertise overlay, neither the not-focusable nor the not-touch-modal flag is
        // set, so this screen-filling window takes the touches itself.
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        layoutParams.x = viewX;
        layoutParams.y = viewY;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.format = PixelFormat.TRANSPARENT;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.windowAnimations = R.style.WindowManagerAnimation;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

    }

    public void openBombBox() {
        String imgUrl = PreferencesUtils.getString(QuamedexApplication.getAppContext(), "packageimg");
        LogUtils.e(TAG, "-------imgUrl：" + imgUrl);
        if (TextUtils.isEmpty(imgUrl)) {
            showWithDefaultBackground();
        } else {
            // Volley's ImageLoader can answer first at once with a null bitmap when the image is
            // not cached, then again once it has loaded. Null bitmaps are ignored, so only the
            // loaded image shows the window.
            HttpManager.getInstance().getImageLoader().get(imgUrl, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    Bitmap img = response.getBitmap();
                    if (img != null) {
                        // The window may already be showing, so this guard keeps a second response
                        // from adding it again or starting a second countdown and receiver.
                        if ((view == null || view.getParent() == null)) {
                            viewX = 0;
                            viewY = 0;
                            addView();
                            // bglayout is assigned inside addView, so the background can only be
                            // set after it.
                            bglayout.setBackground(new BitmapDrawable(img));
                            countDownTime();
                            initReciver();
                        }
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    showWithDefaultBackground();
                }
            });
        }

    }

    /**
     * Without a picture, the window is added with the default background, and its countdown and
     * receiver start.
     */
    private void showWithDefaultBackground() {
        // The same show steps as the image path: add the view, set the background, then start the
        // countdown and receiver.
        if ((view == null || view.getParent() == null)) {
            viewX = 0;
            viewY = 0;
            addView();
            bglayout.setBackgroundResource(R.mipmap.imv_main_binding_bg);

            countDownTime();
            initReciver();
        }
    }

    public void closeBombBox() {
        if (view != null && view.getParent() != null) {
            windowManager.removeView(view);
            // Unregistered through the same context as the registration, before that field is
            // replaced below.
            unBroadcastReceiver();
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
            }
            // From here on, this instance registers and unregisters receivers through the
            // application context.
            context = context.getApplicationContext();
            view = null;
        }
    }

    public void addView() {
        if (view == null) {
            // A stored isCustomized flag switches to the alternate background; the show path then
            // sets the background again.
            view = inflater.inflate(R.layout.main_activate_device_window, null);
            ivClose = (ImageView) view.findViewById(R.id.imv_activate_remind_close);
            tvCountDown = (TextView) view.findViewById(R.id.tv_start_activate);
            bglayout = (RelativeLayout) view.findViewById(R.id.layout_binding_bg);
            Context applicationContext = context.getApplicationContext();
            boolean isCustomized = PreferencesUtils.getBoolean(applicationContext, "isCustomized", false);
            LogUtils.e(TAG, "-------是否定制套餐：" + isCustomized);
            if (isCustomized) {
                bglayout.setBackgroundResource(R.mipmap.imv_main_binding_bg_cust);
            }
            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeBombBox();
                }
            });
            tvCountDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Assumes setActtvateCallBack was called before the window was shown; with no
                    // callback set, this tap throws.
                    activateCallBack.activateCallBack();
                    closeBombBox();
                }
            });
        }
        if (view.getParent() == null) {
            windowManager.addView(view, layoutParams);
        }
    }

    public void setActtvateCallBack(ActivateCallBack callBack) {
        this.activateCallBack = callBack;
    }

    /**
     * 收到显示窗口的广播时关闭浮层
     */
    public class showViewReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any show-window broadcast hides this reminder, so the two windows do not stack.
            if (intent.getAction().equals("quamedex.intent.SHOW_WINDOW")) {
                closeBombBox();
            }
        }
    }

    private void initReciver() {
        // A new receiver is made on every show; closeBombBox unregisters it before the next show
        // can register another.
        showViewReceiver = new showViewReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("quamedex.intent.SHOW_WINDOW");
        context.registerReceiver(showViewReceiver, filter);
    }

    private void unBroadcastReceiver() {
        if (showViewReceiver != null) {
            context.unregisterReceiver(showViewReceiver);
        }
    }
}
