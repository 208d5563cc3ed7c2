/*
 * Runs a popup window that shows a binding QR code and waits until the device is bound to a data
 * card. onCreate reads the device id and polling rate, builds the views, starts a repeating
 * java.util.Timer that calls loopDeviceBindState, and starts a CountDownTimer that closes the
 * window after a configured number of minutes. When a bind-status response reports bindStatus
 * true, polling stops, the success panel replaces the QR panel, and a six-second countdown closes
 * the window. Closing either broadcasts refresh.data or opens MainActivity. The presenter, built
 * with this activity as its view, reports card data, a non-QuameDex card or a new bind code
 * through the contract callbacks; these reset isAuthFinish and noQuameDexCard, rebuild the texts,
 * and for card data restart polling. With two SIM cards the user can switch between them, which
 * reloads everything for the chosen ICCID.
 */
package com.quamedex.dofuncarhelp.view.window;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellator.user.AccountManager;

import com.quamedex.bases.utils.ViewUtil;
import com.quamedex.dofuncarhelp.api.QuameDexApiConstant;
import com.quamedex.dofuncarhelp.app.QuamedexApplication;
import com.quamedex.dofuncarhelp.bean.CardFlowBean;
import com.quamedex.dofuncarhelp.bean.CardStateBean;
import com.quamedex.dofuncarhelp.bean.FlowRechargePackagesBean;
import com.quamedex.dofuncarhelp.bean.NewCardFreeFlowBean;
import com.quamedex.dofuncarhelp.bean.PersonalInfoBean;
import com.quamedex.dofuncarhelp.bean.SimInfo;
import com.quamedex.dofuncarhelp.contract.NewFlowRechargeContract;
import com.quamedex.dofuncarhelp.main.MainActivity;
import com.quamedex.dofuncarhelp.main.R;
import com.quamedex.dofuncarhelp.main.SimCardReadManager;
import com.quamedex.dofuncarhelp.main.controller.ConfigCenter;
import com.quamedex.dofuncarhelp.net.HttpManager;
import com.quamedex.dofuncarhelp.presenter.NewFlowRechargePresenterImpl;
import com.quamedex.bases.utils.DFLog;
import com.quamedex.dofuncarhelp.utils.FileUtils;
import com.quamedex.dofuncarhelp.utils.PreferencesUtils;
import com.quamedex.dofuncarhelp.utils.StringUtil;
import com.quamedex.dofuncarhelp.utils.ToolsUtil;
import com.quamedex.dofuncarhelp.view.StateActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * descript： 自动提示激活/绑定流量卡,
 */
public class AutoActivateDeviceActivity extends StateActivity implements NewFlowRechargeContract.FlowRechargeView {
    private static final String TAG = "AutoActivateDeviceActivity";
    private final int GET_ACTIVATE_STATE = 18;
    private final int ACTIVATE_SCAN_SUCCESS = 19;
    private final int ACTIVATE_SUCCESS = 20;
    private static final int AUTH_SUCCESS_AND_EXIT = 35;
    private FileUtils fileUtils = new FileUtils();
    private ImageView iv_qrcode;
    private RelativeLayout relayoutActivateDevice;
    private TextView tvActivateDelay;
    private TextView tvActivateTitle;
    private TextView tvActivateScanFinish;
    private TextView activateWarning;
    private TextView activateProblem;
    /**
     * giveFlowStatus and handleStatus are written only by loopAuthState, from the data object of
     * an auth-status response.
     */
    boolean giveFlowStatus;
    boolean handleStatus;
    /**
     * Set from bindStatus on each bind-status response. Once true, setTitleText shows the
     * scan-success text and loopDeviceBindState may switch to auth polling.
     */
    private boolean isBindFinish = false;
    /**
     * Becomes true when the presenter calls noQuameDexCard and false again in handlerCardData.
     * Together with isAuthFinish it selects the generic title and hides the warnings, and it lets
     * the delay button close without confirmation.
     */
    private boolean noQuameDexCard = false;
    private TextView activateDeviceTv;
    //是否自定义套餐
    boolean isCustomized = false;
    private TextView tvExitTwo;
    private Button btnExitCancel;
    private Button btnExitSure;
    /**
     * activateStateTask and activateStateTimer are created by startActivateLoop.
     * closeActivateTimer cancels the timer and nulls it, so a second call does nothing.
     */
    private TimerTask activateStateTask;
    private Timer activateStateTimer;
    /**
     * Card state taken from ConfigCenter in onCreate. Its isAuthFinish string seeds isAuthFinish
     * and is set to "true" when binding succeeds.
     */
    private CardStateBean mCardStateBean;
    private PersonalInfoBean personalInfoBean;
    private NewFlowRechargeContract.FlowRechargePresenter flowRechargePresenter;
    /**
     * Built in onCreate from the bindCode extra before initView runs, so initView can show it.
     * showBindQrCode replaces it.
     */
    private Bitmap flowBitmap;
    /**
     * Appended to both the bind-status and the auth-status URL.
     */
    private String deviceid;
    //查询激活状态的频率
    private long everyMinuteRequestTimes;
    private RelativeLayout relayoutExitActivateWindow;
    private RelativeLayout relayoutActivateTitle;
    private RelativeLayout relayoutActivateSuccess;
    private ImageView imvActivateSuccessClose;
    private TextView tvFlowArrivedWarning;
    private TextView tvSuccessTitle;
    private TextView tvFiveMinute;
    private TextView tvsendFlowValue;
    private TextView tvActivateCloseTimeDown;
    /**
     * Overall timeout for the window, restarted by startLoopOverTime.
     */
    private CountDownTimer activateOverTimer;
    //激活超时时间
    private long requestActivateOverTime;
    //是否鉴权完成
    private boolean isAuthFinish = false;
    /**
     * Copied from giveFlowStatus in the bind-status body when binding succeeds.
     */
    boolean giveFlowAfterBind;
    //双卡相关
    private LinearLayout simLl;
    private TextView sim1Tv;
    private TextView sim2Tv;
    /**
     * Read in onCreate. Index 0 and 1 correspond to sim1Tv and sim2Tv.
     */
    private List<SimInfo> allSimCard;
    private SimInfo mSimInfo;
    /**
     * Filled by initView in the order sim1Tv, sim2Tv, so mSimTvList.get(i) matches
     * allSimCard.get(i) in onCreate.
     */
    private List<TextView> mSimTvList = new ArrayList<>();

    /**
     * Shared by every clickable view wired in initView; it dispatches on the view id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.imv_activate_success_close:
                    //如果是在mainActivity界面，则发送广播
                    boolean isMainActivityShow = PreferencesUtils.getBoolean(getApplicationContext(), "isMainActivityShow", false);
                    if (isMainActivityShow) {
                        Intent intent = new Intent();
                        intent.setAction("refresh.data");
                        sendBroadcast(intent);
                    } else {
                        //当激活页面弹出时,如果不是在mainactivity界面则跳转到mainActivity后finish本页面
                        Intent intent = new Intent(AutoActivateDeviceActivity.this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                    // Both branches end here, so the close icon always closes the window.
                    finish();
                    break;
                case R.id.tv_activate_guide:
                    Intent intent = new Intent(AutoActivateDeviceActivity.this, AuthGuideActivity.class);
                    startActivityForResult(intent, 100);
                    break;
                case R.id.tv_activate_delay:
                    DFLog.e(TAG, "-----暂不操作-----");
                    // When auth is already done, or the card is not a QuameDex card, the window
                    // closes without the confirmation dialog.
                    if (isAuthFinish || noQuameDexCard) {
                        finishAndRefresh();
                    } else {
                        relayoutExitActivateWindow.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.dailog_cancel_btn:
                    // Cancel only hides the dialog; polling and the timeout keep running.
                    relayoutExitActivateWindow.setVisibility(View.GONE);
                    break;
                case R.id.dailog_ok_btn:
                    relayoutExitActivateWindow.setVisibility(View.GONE);
                    finishAndRefresh();
                    break;
                case R.id.sim1_tv:
                    //单双卡切换
                    selectSim1();
                    break;
                case R.id.sim2_tv:
                    //单双卡切换
                    selectSim2();
                    break;
            }
        }
    };

    /**
     * 结束此界面，发送广播刷新数据
     */
    private void finishAndRefresh() {
        // Broadcasts refresh.data before finishing so receivers can reload. Unlike the close icon,
        // it never starts MainActivity.
        Intent intent = new Intent();
        intent.setAction("refresh.data");
        sendBroadcast(intent);
        finish();
    }

    /**
     * 鉴权/绑定结束，关闭激活/绑定查询
     */
    private void closeActivateTimer() {
        if (activateStateTimer != null) {
            // Timer.cancel discards the scheduled runs. Nulling the field lets startActivateLoop
            // create a fresh Timer, since a cancelled Timer cannot schedule again.
            activateStateTimer.cancel();
            activateStateTimer = null;
        }
    }

    /**
     * Must run after setContentView. It fills the texts through setTitleText and setTipContent,
     * using the flags onCreate has already set.
     */
    private void initView() {
        tvActivateTitle = (TextView) findViewById(R.id.tv_activate_title);
        activateDeviceTv = (TextView) findViewById(R.id.tv_activate_device_text);
        tvActivateScanFinish = (TextView) findViewById(R.id.tv_activate_scan_finish);
        relayoutActivateDevice = (RelativeLayout) findViewById(R.id.relayout_activate_device);
        iv_qrcode = (ImageView) findViewById(R.id.imv_activate_code);
        tvActivateDelay = (TextView) findViewById(R.id.tv_activate_delay);
        tvActivateDelay.setOnClickListener(onClickListener);
        findViewById(R.id.tv_activate_guide).setOnClickListener(onClickListener);
        relayoutExitActivateWindow = (RelativeLayout) findViewById(R.id.relayout_exit_activate_window);
        tvExitTwo = (TextView) findViewById(R.id.tv_exit_activate_two);
        btnExitCancel = (Button) findViewById(R.id.dailog_cancel_btn);
        btnExitSure = (Button) findViewById(R.id.dailog_ok_btn);
        activateWarning = (TextView) findViewById(R.id.tv_activate_warning);
        activateProblem = (TextView) findViewById(R.id.tv_activate_problem);
        relayoutActivateSuccess = (RelativeLayout) findViewById(R.id.relayout_activate_success);
        imvActivateSuccessClose = (ImageView) findViewById(R.id.imv_activate_success_close);
        tvActivateCloseTimeDown = (TextView) findViewById(R.id.tv_activate_time_down);
        tvSuccessTitle = (TextView) findViewById(R.id.tv_activate_success);
        tvFiveMinute = (TextView) findViewById(R.id.tv_five_minute);
        tvsendFlowValue = (TextView) findViewById(R.id.tv_send_flow_value);
        tvFlowArrivedWarning = (TextView) findViewById(R.id.tv_flow_arrived_warning);
        btnExitCancel.setOnClickListener(onClickListener);
        btnExitSure.setOnClickListener(onClickListener);
        imvActivateSuccessClose.setOnClickListener(onClickListener);
        //设置标题
        setTitleText();
        //设置提示内容
        setTipContent();
        //双卡切换逻辑
        simLl = (LinearLayout) findViewById(R.id.sim_ll);
        sim1Tv = (TextView) findViewById(R.id.sim1_tv);
        sim2Tv = (TextView) findViewById(R.id.sim2_tv);
        sim1Tv.setText(StringUtil.getStringFromRes(R.string.sim1_bind));
        sim2Tv.setText(StringUtil.getStringFromRes(R.string.sim2_bind));
        sim1Tv.setOnClickListener(onClickListener);
        sim2Tv.setOnClickListener(onClickListener);
        mSimTvList.add(sim1Tv);
        mSimTvList.add(sim2Tv);
        // flowBitmap is null when no bindCode extra was passed. In that case the QR view keeps
        // whatever the layout shows.
        if(flowBitmap!=null){
            iv_qrcode.setImageBitmap(flowBitmap);
        }
    }

    /**
     * 设置提示内容
     */
    private void setTipContent() {
        // Warnings are shown only while the card is neither authenticated nor flagged as
        // non-QuameDex, which is the same condition setTitleText uses.
        if (!isAuthFinish && !noQuameDexCard) {
            ViewUtil.showViews(activateWarning, activateProblem);
        } else {
            ViewUtil.hideViews(activateWarning, activateProblem);
        }
    }

    /**
     * 设置标题文字
     */
    private void setTitleText() {
        if (!isAuthFinish && !noQuameDexCard) {
            //获取是否为定制套餐
            isCustomized = PreferencesUtils.getBoolean(getApplicationContext(), "isCustomized", false);
            DFLog.e(TAG, "-------是否定制套餐：" + isCustomized);
            String customizedPackName = PreferencesUtils.getString(getApplicationContext(), "CustomizedPackName", "");
            if (isCustomized) {
                if (isBindFinish) {
                    activateDeviceTv.setText(getString(R.string.tv_scan_success_operation_phone));
                } else {
                    //替换为定制套餐名称
                    String codeBindWarning = getString(R.string.tv_fast_bind_for_4G).replaceAll("@", customizedPackName);
                    activateDeviceTv.setText(codeBindWarning);
                }
                // The exit dialog texts are changed only for a customized package; otherwise the
                // layout texts stay.
                tvExitTwo.setText("将无法享受流量套餐");
                btnExitCancel.setText("激活套餐");
                btnExitSure.setText("不要套餐");
            } else {
                if (isBindFinish) {
                    activateDeviceTv.setText(getString(R.string.tv_scan_success_operation_phone));
                } else {
                    // The template here is the view's current text. After the first call no "@"
                    // remains unless the name contains one, so later calls leave the text as it
                    // is.
                    String codeScan = activateDeviceTv.getText().toString().replaceAll("@", customizedPackName);
                    activateDeviceTv.setText(codeScan);
                }
            }
            // Colours the first occurrence of the package name orange. Example: text "Bind to get
            // X now" with name "X" gives index 12 and endIndex 13, so only that character is
            // coloured. An empty name is skipped because indexOf would match at 0 with an empty
            // span.
            if (!isBindFinish && !TextUtils.isEmpty(customizedPackName)) {
                String s = activateDeviceTv.getText().toString();
                int index = s.indexOf(customizedPackName);
                if (index >= 0) {
                    int endIndex = index + customizedPackName.length();
                    SpannableString spannableString = new SpannableString(s);
                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#ff9100"));
                    spannableString.setSpan(foregroundColorSpan, index, endIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    activateDeviceTv.setText(spannableString);
                }
            }
        } else {
            // When the card is authenticated or is a non-QuameDex card, the generic bind warning
            // replaces any package text.
            activateDeviceTv.setText(StringUtil.getStringFromRes(R.string.tv_bind_device_warning));
        }
    }

    /**
     * Requests the auth status for this device. Only a response with code "0" and a data object
     * updates the flags. Failures are ignored, so the flags keep their earlier values.
     */
    private void loopAuthState() {
        String AUTH_STATUS_URL = QuameDexApiConstant.ConstantApi.LOOP_AUTH_STATUS_URL + deviceid;
        HttpManager.getInstance().doJson(AUTH_STATUS_URL, Collections.emptyMap(), new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                DFLog.json(response.toString());
                //返回码
                String code = response.optString("code");
                if ("0".equals(code)) {
                    JSONObject data = response.optJSONObject("data");
                    if (data != null) {
                        giveFlowStatus = data.optBoolean("giveFlowStatus");
                        handleStatus = data.optBoolean("handleStatus");
                        data.optBoolean("authStatus");
                    }
                }
            }

            @Override
            public void onFail(Exception e) {
            }
        });
    }

    //关闭激活窗口线程延时6s
    private CountDownTimer mCountDownTimer;

    /**
     * Cancels any earlier countdown so only one auto-close is pending. Each one-second tick shows
     * whole seconds left, truncated; for example, 5400 ms left shows "5s".
     */
    private void startCloseTimer() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        mCountDownTimer = new CountDownTimer(6000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                StringBuilder timeDown = new StringBuilder();
                timeDown.append(millisUntilFinished / 1000).append("s");
                tvActivateCloseTimeDown.setText(timeDown);
            }

            @Override
            public void onFinish() {
                // Uses the same decision as the close icon: broadcast if MainActivity is showing,
                // otherwise open it, then finish.
                boolean isMainActivityShow = PreferencesUtils.getBoolean(getApplicationContext(), "isMainActivityShow", false);
                if (isMainActivityShow) {
                    Intent intent = new Intent();
                    intent.setAction("refresh.data");
                    sendBroadcast(intent);
                } else {
                    //当激活页面弹出时,如果不是在mainactivity界面则跳转到mainActivity后finish本页面
                    Intent intent = new Intent(AutoActivateDeviceActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                finish();
            }
        };
        mCountDownTimer.start();
    }

    /**
     * Always stops the running poll first so two timers never poll at once. The task runs on the
     * Timer's background thread, and each run calls loopDeviceBindState(false), so it requests
     * bind status until binding succeeds.
     */
    private void startActivateLoop(boolean isAuthLoop) {
        //无论是查询激活还是绑定状态都先把正在查询的完成
        closeActivateTimer();
        // First run after 100 ms, then every 60 / everyMinuteRequestTimes seconds in long
        // arithmetic. The default 20 gives 3000 ms; 7 gives 8000 ms, since 60/7 truncates to 8. A
        // rate of 0 throws ArithmeticException, and rates above 60 give a period of 0, which
        // Timer.schedule rejects.
        activateStateTimer = new Timer();
        activateStateTask = new TimerTask() {
            @Override
            public void run() {
                loopDeviceBindState(false);
            }
        };
        /**
         * 60s/一分钟请求次数得到间隔
         */
        activateStateTimer.schedule(activateStateTask, 100, 60 / everyMinuteRequestTimes * 1000);
    }

    /**
     * 激活窗口超时后自动关闭
     */
    private void startLoopOverTime() {
        //激活超时时间
        requestActivateOverTime = PreferencesUtils.getLong(QuamedexApplication.getAppContext(), "activateWindowOverTimeMinute", 20L);
        //关闭上次的Timer
        if (activateOverTimer != null) {
            // Cancelling the previous countdown means each call restarts the full timeout.
            activateOverTimer.cancel();
        }
        // The timeout in milliseconds is minutes × 60 × 1000; the default 20 gives 1,200,000 ms.
        // On finish the window only closes, with no refresh broadcast and no MainActivity start.
        activateOverTimer = new CountDownTimer(requestActivateOverTime * 60 * 1000, 1000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                finish();
            }
        };
        activateOverTimer.start();

    }

    /**
     * 查询绑定状态
     *
     * @param isAuthLoop 绑定成功后是否继续查询鉴权状态
     */
    private void loopDeviceBindState(boolean isAuthLoop) {
        // With isAuthLoop true and binding already confirmed, only the auth status is polled;
        // otherwise the bind status is requested.
        if (isBindFinish && isAuthLoop) {
            loopAuthState();
        } else {
            String BIND_STATUS_URL = QuameDexApiConstant.ConstantApi.LOOP_BIND_STATUS_URL + deviceid;
            HttpManager.getInstance().doJson(BIND_STATUS_URL, Collections.emptyMap(), new HttpManager.HttpCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    DFLog.json(TAG, response.toString());
                    //返回码
                    String code = response.optString("code");
                    // Only code CD000001 with a body object counts. Failures and other codes
                    // change nothing, and the next timer run asks again.
                    if ("CD000001".equals(code)) {
                        JSONObject data = response.optJSONObject("body");
                        if (data != null) {
                            //是否绑定成功
                            isBindFinish = data.optBoolean("bindStatus");
                            if (isBindFinish) {
                                if(mCardStateBean!=null){
                                    // Marks the card state from ConfigCenter as authenticated, and
                                    // the next line stores the bind status through FileUtils.
                                    mCardStateBean.setIsAuthFinish(String.valueOf(true));
                                }
                                //保存绑定状态
                                fileUtils.insertBindStatus(true);
                                giveFlowAfterBind = data.optBoolean("giveFlowStatus");
                                /**
                                 * 绑定成功,更新提示文字
                                 */
                                activateDeviceTv.setText(getString(R.string.tv_scan_success_operation_phone));
                                // Only callers passing true reach this branch. The timer task
                                // passes false and takes the else branch.
                                if (isAuthLoop) {//查询绑定后的鉴权状态
                                    loopAuthState();
                                } else {
                                    //关闭查询
                                    closeActivateTimer();
                                    startCloseTimer();
                                    ViewUtil.goneViews(relayoutActivateDevice);
                                    ViewUtil.showViews(relayoutActivateSuccess);
                                    tvSuccessTitle.setText(getString(R.string.tv_device_activate_success));
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFail(Exception e) {

                }
            });
        }
    }

    /**
     * Switches everything to mSimInfo. It hides the old QR, stores the SIM as current in
     * ConfigCenter, points the presenter at its ICCID and asks it to check that ICCID. It relies
     * on flowRechargePresenter, which onCreate creates only when a current SIM was found.
     */
    private void reload() {
        ViewUtil.hideViews(iv_qrcode);
        ConfigCenter.getInstance().setCurrentSimInfo(mSimInfo);
        flowRechargePresenter.changeIccid(mSimInfo.getIccId());
        flowRechargePresenter.requestJudgmentICCID();
        // The free-flow or real-name request is sent only when a cached token exists and its token
        // string is non-empty.
        if (AccountManager.get().getCacheToken() != null) {
            String token = AccountManager.get().getCacheToken().getToken();
            if (!token.isEmpty()) {
                //每次主动刷新执行一次鉴权操作
                flowRechargePresenter.requestFreeFlowOrRealName();
            }
        }
    }

    /**
     * Highlights the first SIM button and selects allSimCard.get(0).
     */
    private void selectSim1() {
        sim1Tv.setBackground(getResources().getDrawable(R.drawable.sim_selected_bg));
        sim2Tv.setBackground(null);
        mSimInfo = allSimCard.get(0);
        reload();
    }

    /**
     * Selects allSimCard.get(1), so it needs at least two cards, which is the case when onCreate
     * shows the selector.
     */
    private void selectSim2() {
        sim2Tv.setBackground(getResources().getDrawable(R.drawable.sim_selected_bg));
        sim1Tv.setBackground(null);
        mSimInfo = allSimCard.get(1);
        reload();
    }

    /**
     * Order matters here. The flags and flowBitmap are set before initView so the first texts and
     * QR are right, and everyMinuteRequestTimes is read before startActivateLoop uses it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auto_activate_device_window);
        //获取DeviceId
        deviceid = ToolsUtil.getDeviceId();
        //获取查询频率
        everyMinuteRequestTimes = PreferencesUtils.getLong(QuamedexApplication.getAppContext(), "activateStatusFrequencyMinute", 20L);

        //如果传入了绑定码,生成二维码
        boolean isAuthLoop = false;
        Intent intent = getIntent();
        if (intent != null) {
            // isAuthLoop is taken from the extra, defaults to false, and is passed to
            // startActivateLoop.
            String bindCode = getIntent().getStringExtra("bindCode");
            isAuthLoop = getIntent().getBooleanExtra("isAuthLoop", false);
            if (!TextUtils.isEmpty(bindCode)) {
                DFLog.d(TAG, "赠送流量页面的绑定二维码 %s", bindCode);
                //展示指定大小二维码
                flowBitmap = ToolsUtil.getQRCode(bindCode, 200);
            }
        }
        mCardStateBean = ConfigCenter.getInstance().getCardState();
        DFLog.d(TAG, "卡信息 %s", mCardStateBean);
        if (mCardStateBean != null) {
            // Boolean.valueOf gives true only for "true" in any letter case; null or any other
            // string gives false.
            isAuthFinish = Boolean.valueOf(mCardStateBean.getIsAuthFinish());
        }
        //初始化布局
        initView();
        //开始绑定或激活查询
        startActivateLoop(isAuthLoop);
        startLoopOverTime();
        allSimCard = SimCardReadManager.newInstance().getAllSimCard();
        mSimInfo = ConfigCenter.getInstance().getCurrentSimInfo();
        if(mSimInfo!=null) {
            if (allSimCard !=null && allSimCard.size() > 1) {
                //展示选择按钮
                ViewUtil.showViews(simLl);
                // Compares only the first two cards. The card whose ICCID matches the current SIM
                // gets the selected background, and the other is cleared.
                for (int i = 0; i < 2; i++){
                    if(TextUtils.equals(allSimCard.get(i).getIccId(),mSimInfo.getIccId())){
                        mSimTvList.get(i).setBackground(getResources().getDrawable(R.drawable.sim_selected_bg));
                    }else{
                        mSimTvList.get(i).setBackground(null);
                    }
                }
            } else {
                //全部隐藏
                ViewUtil.hideViews(simLl);
            }
            // The presenter is created only when a current SIM exists. reload and handlerCardData
            // use it without a null check.
            flowRechargePresenter = new NewFlowRechargePresenterImpl(this, this, mSimInfo.getIccId());
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the poll timer and both countdowns, so no further poll, auto-close or timeout
        // finish is scheduled after destruction.
        super.onDestroy();
        if (activateStateTimer != null) {
            activateStateTimer.cancel();
        }
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        if (activateOverTimer != null) {
            activateOverTimer.cancel();
        }
    }

    /**
     * The contract callbacks with empty bodies make no change to this window. It reacts only to
     * card data, bind codes, non-QuameDex cards and the loading calls.
     */
    @Override
    public void updateFlowInfo(CardFlowBean bean) {

    }

    @Override
    public void handlerIsRealName() {

    }

    @Override
    public void updateFlowPackageList(List<FlowRechargePackagesBean> flowRechargePackagesList) {

    }

    @Override
    public void updateFlowPromotionsPackageList(List<FlowRechargePackagesBean> flowRechargePackagesList) {

    }

    @Override
    public void freeFlowNoLogin() {

    }

    @Override
    public void continuePay() {

    }

    /**
     * The presenter delivers a new bind code here, for example after requestBindCode or a SIM
     * switch.
     */
    @Override
    public void showBindQrCode(String bindCode) {
        //隐藏loading
        dismissLoading();
        DFLog.d(TAG, "赠送流量页面的绑定二维码 %s", bindCode);
        //展示指定大小二维码
        flowBitmap = ToolsUtil.getQRCode(bindCode, 200);
        if (flowBitmap != null) {
            ViewUtil.showViews(iv_qrcode);
            iv_qrcode.setImageBitmap(flowBitmap);
        }
    }

    @Override
    public void getCardFlowFailure() {

    }

    @Override
    public void handlerRealNameAuthentication(NewCardFreeFlowBean freeFlowBean) {

    }

    @Override
    public void getUsedFlowError() {

    }

    @Override
    public void getCardInfoFailure() {

    }

    @Override
    public void getBindQrCodeFailure() {

    }

    @Override
    public void deviceNoBind() {

    }

    @Override
    public void getRechargePackageFailure() {

    }

    @Override
    public void handlerEmptyMessage(int msgStatus) {

    }

    @Override
    public void handlerCardData(CardStateBean cardStateBean) {
        // Receiving card data means the card is recognised, so the non-QuameDex state is cleared
        // before the prompts are rebuilt.
        noQuameDexCard = false;
        //获取当前卡状态
        isAuthFinish = Boolean.valueOf(cardStateBean.getIsAuthFinish());
        //设置标题
        setTitleText();
        //设置提示内容
        setTipContent();
        //请求绑定二维码
        flowRechargePresenter.requestBindCode();
        // Either branch restarts polling through startActivateLoop, which first stops the running
        // poll.
        if (isAuthFinish) {
            //鉴权成功则开始查询绑定状态
            startActivateLoop(false);
        } else {
            startActivateLoop(true);
        }
    }

    @Override
    public void handlerUserData(PersonalInfoBean personalInfoBean) {

    }

    @Override
    public void noInterNetRealName() {

    }

    @Override
    public void showLoadWindow() {
        showLoading();
    }

    @Override
    public void dismissLoadWindow() {
        dismissLoading();
    }

    @Override
    public void noQuameDexCard() {
        // Runs when the presenter finds that the card is not a QuameDex card.
        DFLog.d(TAG, "非Acme卡");
        dismissLoading();
        noQuameDexCard = true;
        // With noQuameDexCard set, the title shows the generic bind warning and the package hints are
        // hidden.
        isAuthFinish = false;
        setTitleText();
        setTipContent();
        //生成二维码
        Bitmap qrCode = ToolsUtil.getQRCode(ToolsUtil.bindingQRCode(), 200);
        // This QR encodes ToolsUtil.bindingQRCode() rather than a presenter bind code, and
        // flowBitmap is left unchanged.
        if (qrCode != null) {
            ViewUtil.showViews(iv_qrcode);
            iv_qrcode.setImageBitmap(qrCode);
        }
    }

    @Override
    public void showToast(String string) {
    }

}
