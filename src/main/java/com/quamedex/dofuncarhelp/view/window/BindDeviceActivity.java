/*
 * Runs the device-binding screen: it shows a QR code built from the "bindCode" intent extra and
 * polls the server until the device reports as bound. Three timers run together. A java.util.Timer
 * polls at a rate read from preferences. One CountDownTimer closes the screen after a timeout in
 * minutes. Another closes it six seconds after a successful bind. A "quamedex.intent.SHOW_WINDOW"
 * broadcast or either button also finishes the screen. onDestroy always broadcasts "refresh.data",
 * whatever the outcome, so listeners such as the personal-center fragment reload, and it stops all
 * three timers.
 */
package com.quamedex.dofuncarhelp.view.window;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamedex.dofuncarhelp.api.QuameDexApiConstant;
import com.quamedex.dofuncarhelp.app.QuamedexApplication;
import com.quamedex.dofuncarhelp.bean.CardStateBean;
import com.quamedex.dofuncarhelp.bean.PersonalInfoBean;
import com.quamedex.dofuncarhelp.main.R;
import com.quamedex.dofuncarhelp.main.controller.ConfigCenter;
import com.quamedex.dofuncarhelp.net.HttpManager;
import com.quamedex.dofuncarhelp.net.ParamBuilder;
import com.quamedex.bases.utils.DFLog;
import com.quamedex.dofuncarhelp.utils.FileUtils;
import com.quamedex.dofuncarhelp.utils.PreferencesUtils;
import com.quamedex.dofuncarhelp.utils.ToolsUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 前屏激活(扫码前,扫码后,激活成功).
 *
 */
@SuppressWarnings("deprecation")
@SuppressLint("HandlerLeak")
public class BindDeviceActivity extends Activity {
    private static final String TAG = "BindDeviceActivity";
    private final int GET_ACTIVATE_STATE = 18;//定时处理激活状态
    private final int ACTIVATE_SCAN_SUCCESS = 19;//扫码激活成功
    private final int ACTIVATE_SUCCESS = 20;//激活成功
    private static final int BIND_SUCCESS_AND_EXIT = 34;
    private static final int AUTH_SUCCESS_AND_EXIT = 35;

    private ImageView iv_qrcode;
    private TextView tvBindDelay;// 取消绑定
    private RelativeLayout relayoutBindDevice;// 激活
    private RelativeLayout relayoutBindSuccess;
    private TextView tvBindSuccessCloseTimeDown;// 倒计时
    private TextView tvSuccessTitle;// 已激活
    private ImageView imvBindSuccessClose;// 关闭
    private TextView tvFiveMinute, tvsendFlowValue, tvFlowArrivedWarning;

    /**
     * Built once in onCreate at size 200; it stays null when the extra is missing or empty, and
     * the QR view then keeps its layout image.
     */
    private Bitmap bindBitmap;
    private String bindBitmapString;
    private Timer activateStateTimer;
    private TimerTask activateStateTask;
    /**
     * Polls per minute, read from preferences; startActivateLoop turns it into a period of 60 /
     * value seconds.
     */
    private long everyMinuteRequestTimes;
    /**
     * Timeout in minutes before the screen closes itself, whether or not binding finished.
     */
    private long requestActivateOverTime;
    private CountDownTimer mCountDownTimer;
    private String loop_bind_auth_url;
    /**
     * sendRequest sends this as the "business" field and only looks for bindStatus while it holds
     * "auto_loop_bind_device".
     */
    private String requestType = "auto_loop_bind_device";
    private showViewReceiver showViewReceiver;
    private PersonalInfoBean personalInfoBean;
    private CountDownTimer bindOverTimer;

    private FileUtils fileUtils = new FileUtils();
    private boolean isBindFinish = false;
    private boolean isAuthFinish = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Fullscreen is set on every display except one exactly 864 pixels high and 768 wide,
        // where the window keeps its status bar.
        if (dm.heightPixels != 864 || dm.widthPixels != 768) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.new_binding_device_window);
        if (null != getIntent()) {
            bindBitmapString = getIntent().getStringExtra("bindCode");
            if (!TextUtils.isEmpty(bindBitmapString)) {
                bindBitmap = ToolsUtil.getQRCode(bindBitmapString, 200);
            }
        }
        initView();
        // initView must come first: the polling task fires 100 ms after scheduling and then
        // changes view visibility on success.
        startActivateLoop();//循环定时器
        startLoopOverTime();//循环定时器结束时间
        initReciver();
    }

    private void initView() {
        tvBindDelay = (TextView) findViewById(R.id.tv_bind_delay);
        iv_qrcode = (ImageView) findViewById(R.id.imv_binding_code);
        relayoutBindDevice = (RelativeLayout) findViewById(R.id.relayout_binding_device);
        relayoutBindSuccess = (RelativeLayout) findViewById(R.id.relayout_bind_success);
        tvBindSuccessCloseTimeDown = (TextView) findViewById(R.id.tv_activate_time_down);
        imvBindSuccessClose = (ImageView) findViewById(R.id.imv_activate_success_close);
        tvSuccessTitle = (TextView) findViewById(R.id.tv_activate_success);
        tvFiveMinute = (TextView) findViewById(R.id.tv_five_minute);
        tvsendFlowValue = (TextView) findViewById(R.id.tv_send_flow_value);
        tvFlowArrivedWarning = (TextView) findViewById(R.id.tv_flow_arrived_warning);

        if (null != bindBitmap) {
            iv_qrcode.setImageBitmap(bindBitmap);
        }

        tvBindDelay.setOnClickListener(onClickListener);
        imvBindSuccessClose.setOnClickListener(onClickListener);
        findViewById(R.id.tv_auth_guide).setOnClickListener(onClickListener);
    }

    /**
     * 激活超时结束
     **/
    private void startLoopOverTime() {
        // With the default of 20 minutes the timer runs 20 * 60 * 1000 = 1,200,000 ms; onTick does
        // nothing, so only onFinish matters.
        requestActivateOverTime = PreferencesUtils.getLong(QuamedexApplication.getAppContext(),
                "activateWindowOverTimeMinute", 20L);
        DFLog.d(TAG, "--轮询超时--requestActivateOverTime" + requestActivateOverTime);
        if (bindOverTimer != null) {
            bindOverTimer.cancel();
        }
        bindOverTimer = new CountDownTimer(requestActivateOverTime * 60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                finish();
            }
        };
        bindOverTimer.start();
    }

    /**
     * 发送轮询请求
     **/
    private void sendRequest() {
        // The device id is sent both in the URL path and as the "deviceId" body field.
        loop_bind_auth_url = QuameDexApiConstant.ConstantApi.LOOP_BIND_STATUS_URL + ToolsUtil.getDeviceId();

        ParamBuilder builder = ParamBuilder.create()
                .add("business", requestType)
                .add("channel", "car")
                .add("deviceId", ToolsUtil.getDeviceId());
        HttpManager.getInstance().doJson(loop_bind_auth_url,
                builder.build(), new HttpManager.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject obj) {
                        DFLog.d(TAG, "请求激活状态 --- %s", obj.toString());

                        // Any code other than "CD000001", or a body without "bindStatus", is
                        // ignored and the next poll simply tries again.
                        if (obj.optString("code").equals("CD000001")) {
                            JSONObject bodyObject = obj.optJSONObject("body");

                            if ("auto_loop_bind_device".equals(requestType)) {
                                if (bodyObject.has("bindStatus")) {
                                    boolean isBind = bodyObject.optBoolean("bindStatus");
                                    if (isBind) {
                                        // The bound state is written through FileUtils and also
                                        // set on the cached CardStateBean, if there is one, so
                                        // other code reading either source sees the device as
                                        // bound.
                                        fileUtils.insertBindStatus(true);
                                        CardStateBean cardStateBean = ConfigCenter.getInstance().getCardState();
                                        if (cardStateBean != null) {
                                            cardStateBean.setIsBindFinish("true");
                                        }
                                        // Cancelling the poll timer here stops further requests
                                        // once binding is confirmed.
                                        if (activateStateTimer != null) {
                                            activateStateTimer.cancel();
                                        }
                                        startCloseTimer();
                                        // The QR and flow hints are hidden and the success panel
                                        // is shown, with the countdown label filled in by
                                        // startCloseTimer.
                                        relayoutBindDevice.setVisibility(View.GONE);
                                        tvsendFlowValue.setVisibility(View.GONE);
                                        tvFiveMinute.setVisibility(View.GONE);
                                        tvFlowArrivedWarning.setVisibility(View.GONE);
                                        relayoutBindSuccess.setVisibility(View.VISIBLE);
                                        tvSuccessTitle.setText(getString(R.string.tv_device_activate_success));
                                    }
                                }
                            }

                        }

                    }

                    @Override
                    public void onFail(Exception e) {
                        DFLog.e(TAG, "扫码激活状态请求网络失败 " + e);
                    }
                }
        );
    }

    /**
     * 激活成功关闭
     **/
    private void startCloseTimer() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        // Six seconds with one-second ticks; each tick shows the whole seconds left, truncated, so
        // 5,980 ms left reads "5s".
        mCountDownTimer = new CountDownTimer(6 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                tvBindSuccessCloseTimeDown.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                finish();
            }
        };
        mCountDownTimer.start();
    }

    /**
     * 激活时轮询激活状态
     **/
    private void startActivateLoop() {
        // With the default of 20 polls per minute the period is 60 / 20 = 3 s, that is 3000 ms;
        // the division is integer, so 7 per minute gives 8 s, not about 8.6 s.
        everyMinuteRequestTimes = PreferencesUtils.getLong(QuamedexApplication.getAppContext(),
                "activateStatusFrequencyMinute", 20L);
        DFLog.d(TAG, "--轮询间隔--requestActivateOverTime" + 60 / (everyMinuteRequestTimes));

        if (activateStateTimer != null) {
            activateStateTimer.cancel();
            activateStateTimer = null;
        }
        activateStateTimer = new Timer();
        activateStateTask = new TimerTask() {
            @Override
            public void run() {
                sendRequest();
            }
        };
        // The first request goes out 100 ms after scheduling and then repeats at the fixed period,
        // on the Timer's background thread.
        activateStateTimer.schedule(activateStateTask, 100, (60 / (everyMinuteRequestTimes)) * 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The refresh is broadcast through the application context on every close, whether the
        // user cancelled, the timeout fired or binding succeeded.
        Intent sIntent = new Intent();
        sIntent.setAction("refresh.data");
        QuamedexApplication.getAppContext().sendBroadcast(sIntent);

        if (activateStateTimer != null) {
            activateStateTimer.cancel();
        }
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        if (bindOverTimer != null) {
            bindOverTimer.cancel();
        }
        // The handler is emptied and nulled after the timers are cancelled, so nothing queued runs
        // after destruction.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        unBroadcastReceiver();
    }

    private void initReciver() {
        showViewReceiver = new showViewReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("quamedex.intent.SHOW_WINDOW");
        // Registered on this activity and unregistered in onDestroy, so another component can
        // close this window by sending SHOW_WINDOW while it is open.
        registerReceiver(showViewReceiver, filter);
    }

    private void unBroadcastReceiver() {
        if (showViewReceiver != null)
            unregisterReceiver(showViewReceiver);
    }

    public class showViewReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("quamedex.intent.SHOW_WINDOW")) {
                finish();
            }
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            Intent intent;
            int i = view.getId();
            if (i == R.id.tv_auth_guide) { //授权教程
                intent = new Intent(BindDeviceActivity.this, AuthGuideActivity.class);
                // Request code 100 opens the authorization guide above this screen, and the
                // polling and timeout timers keep running while it is shown.
                startActivityForResult(intent, 100);

            } else if (i == R.id.tv_bind_delay) { //取消
                BindDeviceActivity.this.finish();

            } else if (i == R.id.imv_activate_success_close) { //绑定成功后关闭页面
                BindDeviceActivity.this.finish();
            }
        }
    };
}
