/*
 * Shows a payment window for one flow recharge package from the launching intent, gets WeChat and
 * Alipay QR codes from the server, and polls the order until it reports paid. onCreate reads the
 * bundle and calls initView, which fills the package text and the validity warning (for some card
 * suppliers through a network-time worker thread). It then requests the codes online or draws an
 * offline QR from nullUrl. Once an order number arrives, a java.util.Timer posts messages to
 * payStatusHandler, each running requestPayStatus; a paid result shows the finish panel and starts
 * a six-second auto-close. onPause stops the polling task, onResume schedules a new one, and
 * onDestroy stops both timers and drops the handler.
 */
package com.quamedex.dofuncarhelp.view.window;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellator.user.AccountManager;

import com.quamedex.dofuncarhelp.api.QuameDexApiConstant;
import com.quamedex.dofuncarhelp.app.QuamedexApplication;
import com.quamedex.dofuncarhelp.bean.CardStateBean;
import com.quamedex.dofuncarhelp.bean.FlowConfigBean;
import com.quamedex.dofuncarhelp.bean.FlowRechargePackagesBean;
import com.quamedex.dofuncarhelp.main.R;
import com.quamedex.dofuncarhelp.main.controller.CardControlCenter;
import com.quamedex.dofuncarhelp.main.controller.ConfigCenter;
import com.quamedex.dofuncarhelp.net.HttpManager;
import com.quamedex.bases.utils.DFLog;
import com.quamedex.dofuncarhelp.utils.HttpUtils;
import com.quamedex.dofuncarhelp.utils.LogUtils;
import com.quamedex.dofuncarhelp.utils.PreferencesUtils;
import com.quamedex.dofuncarhelp.utils.StringUtil;
import com.quamedex.dofuncarhelp.utils.TextUtil;
import com.quamedex.dofuncarhelp.utils.ToolsUtil;
import com.quamedex.dofuncarhelp.view.widget.ActivateCallBack;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class FlowRechargePayActivity extends Activity {

    /**
     * Static, so it is shared by every instance; setActtvateCallBack stores it, and the real-name
     * button in the CD000001 branch calls it when a login token is cached.
     */
    private static ActivateCallBack activateCallBack;
    private Context context;
    private CountDownTimer mCountDownTimer;

    /**
     * Offline QR template from the intent bundle; loadDefaultWeChatCode replaces its {ICCID} and
     * {PACKAGEID} placeholders before encoding it.
     */
    public String nullUrl = "";
    private ImageView imvAilPayCode;//阿里支付二维码
    private RelativeLayout relayoutPayContent;
    private String TAG = "FlowRechargePayActivity";
    private TextView flowPackageType;
    private TextView flowPackageName;
    private TextView flowPackageMoney;
    private TextView orderMainWarnTv;
    private ImageView flowPackageWechatCode;
    private LayoutInflater inflater;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private ImageView ivClose;


    private int viewX = 0;
    private int viewY = 0;


    private String operator;
    private FlowRechargePackagesBean packagesBean;


    private String packageTypeKey = "";
    private String wxOrderNumber = "";
    private String ailyPayOrderNumber = "";
    /**
     * Stays "0" unless ConfigCenter has current SIM info; it is sent with the QR-code request and
     * put into the offline URL.
     */
    private String iccid = "0";
    /**
     * 流量充值失败后的窗口UI
     */

    private RelativeLayout relayoutRechargeMain;// 显示主要的充值界面，显示充值失败后需要隐藏

    private RelativeLayout relayoutRechargeFailed;// 如果id卡支付失败，-显示充值失败内容
    private ImageView ImvRechargeFailedClose;// 流量充值失败界面关闭
    private TextView tvRechargeFailedContent;// 流量充值失败提示内容
    private TextView tvIKnowThat;// 流量充值失败我知道了



    private RelativeLayout relayoutRechargeFinish; //支付成功。状态
    private ImageView imvPayFinishClose;//支付完成后关闭图标
    private TextView tvPayFinish;
    private TextView tvPayFinishTimeDown;
    private TextView tvFlowArrived,tvFlowValue,tvCardContext;


    private static final int GET_PAY_CODE_FAILED = 518;
    private static final int CAN_NOT_REPAY = 519;
    private static final int GET_AILPAY_WX_CODE_SUCCESS = 528;
    private static final int FLOW_PAY_SUCCESS = 531;
    /**
     * The only code payStatusHandler acts on; the polling TimerTask posts it so requestPayStatus
     * starts on the handler's thread rather than the Timer thread.
     */
    private static final int GET_LOOP_PAY_STATUS = 530;
    private static final int CARD_CONTEXT_SUCCESS = 532;
    private static final int CARD_CONTEXT_FAILURE = 533;
    private static final int CARD_CACHE_CONTEXT_SUCCESS = 534;

    private String orderNum; //订单号
    private String loop_pay_url; //轮询订单支付状态地址

    private TextView tvHitRefreshAilPayCode; //点击刷新阿里支付二维码
    private TextView tvAilyPay;//阿里支付显示

    private Timer startLoopPayStatusTimer;
    private TimerTask startLoopPayStatusTask;
    /**
     * Polls per minute, read from preferences with a default of 20; startLoopPayStatus derives the
     * timer period from it.
     */
    private long everyMinuteRequestTimes;//分钟请求次数

    private String requestOrderNumber;

    private double stateHeight;

    @SuppressLint("HandlerLeak")
    Handler payStatusHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_LOOP_PAY_STATUS:
                    requestPayStatus();
                    break;
            }
        }
    };


    /**
     * Does nothing when the flow config is null. For supplier codes 01, 02 and 05 it computes a
     * validity date from the package cycle (a 26th-of-month end date); for any other supplier it
     * shows the configured description, if it is not empty. packagesBean must already be set.
     */
    private void getCaCheData() {
        FlowConfigBean flowConfigData = ConfigCenter.getInstance().getFlowConfigData();
        if (flowConfigData != null) {
            if ("01".equals(CardControlCenter.getCardSupplier()) || "02".equals(CardControlCenter.getCardSupplier()) || "05".equals(CardControlCenter.getCardSupplier())) {
                settimgPackges(2, packagesBean.getPackageCycle(), 1);
            } else {
                String flowEffectiveDesSZ = flowConfigData.getFlowEffectiveDesSZ();
                if (!TextUtil.isEmptyOrNull(flowEffectiveDesSZ)) {
                    orderMainWarnTv.setText(flowEffectiveDesSZ);
                }
            }

        }
    }

    /**
     * Runs on a worker thread from settimgPackges. Date fields come from the Date header of an
     * HTTP response, then validDateText is built and shown on the UI thread. With type 1 and
     * length 2, May 10 plus a 3-month cycle gives i=8, then 7 because the day is before the 27th,
     * so July 26; Nov 28 plus 3 gives i=14, which becomes Feb 26 of the next year.
     */
    private void getNetTime(int iccidLength, String dataTiem, int type) {
        // If the cycle string is empty, flowMonths keeps its earlier value (0 on first use); a
        // non-numeric string throws and lands in the catch below.
        if (!TextUtils.isEmpty(dataTiem)) {
            flowMonths = Integer.valueOf(dataTiem);
        }
        try {
            if (HttpUtils.isAvailable(QuamedexApplication.getAppContext())) {
                //返回系统时间毫秒级
                URL url = new URL("https://www.baidu.com");
                URLConnection uc = url.openConnection();//生成连接对象
                long ld;
                try {
                    uc.connect(); //发出连接
                    // URLConnection.getDate returns 0 when the header is missing, which would put
                    // the calendar at the epoch.
                    ld = uc.getDate(); //取得网站日期时间
                } finally {
                    if (uc instanceof HttpURLConnection) {
                        ((HttpURLConnection) uc).disconnect();
                    }
                }
                Calendar calendar = Calendar.getInstance(); //得到日历
                calendar.setTimeInMillis(ld); //为Calendar对象设置时间为当前日期
                year = calendar.get(Calendar.YEAR); //获取年份
                // Calendar.MONTH is zero-based, so one is added to get 1 to 12 like the month
                // counting below.
                month = calendar.get(Calendar.MONTH) + 1; //获取月份
                dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH); //获取日
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
                // Uses the device clock, not the network time: adding a month and then setting day
                // 0 rolls back to the last day of the current month, so any day in March gives
                // March 31.
                Calendar calendar2 = Calendar.getInstance();
                calendar2.add(Calendar.MONTH, 1);//月份加一
                calendar2.set(Calendar.DAY_OF_MONTH, 0);//把日期设置为当月最后一天
                String time = dateFormat.format(calendar2.getTime());


                int i = month + flowMonths;
                DFLog.e(TAG, "---year：" + year + "--allMonth：" + i + "--day:" + dayOfMonth + "---flowtiem:" + flowMonths);
                if (type == 1) {
                    if (iccidLength == 2) {
                        // Before the 27th the period ends on the 26th of the month before; from
                        // the 27th on it reaches one month further.
                        if (dayOfMonth < 27) {
                            i--;
                        }
                        // Folds months past 12 into later years; the loop handles cycles longer
                        // than one year.
                        while (i > 12) {
                            i -= 12;
                            year += 1;
                        }
                        month = i;
                        validDateText = year + "年" + month + "月26日";

                    } else if (iccidLength == 3) {

                        // Length 3 ignores the cycle and shows the current month's last day.
                        validDateText = time;
                    }
                } else {
                    // Other types keep the current day of month and only add the cycle months.
                    while (i > 12) {
                        i -= 12;
                        year += 1;
                    }
                    month = i;
                    validDateText = year + "年" + month + "月" + dayOfMonth + "日";
                }
            } else {
                // Without network the warning shows only its prefix string with nothing after it.
                validDateText = "";
            }
            // Views may only be touched on the main thread, and this method runs on the worker.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    orderMainWarnTv.setText(context.getResources().getString(R.string.tv_recharge_overlay_warning) + validDateText);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    orderMainWarnTv.setText(getResources().getString(R.string.tv_flow_time_no_net_tv));
                }
            });
        }
    }

    /**
     * Shared between the worker thread and the UI runnable; year, month and day are overwritten on
     * every getNetTime call.
     */
    String validDateText = "";
    int flowMonths = 0;
    int year = 0;
    int month = 0;
    int dayOfMonth = 0;

    /**
     * Android does not allow network calls on the main thread, so getNetTime runs on a new thread;
     * offline, the no-network text is set at once and no thread starts.
     */
    private void settimgPackges(int iccidLength, String dataTiem, int type) {
        if (HttpUtils.isAvailable(QuamedexApplication.getAppContext())) {
            try {
                // 网络时间需在子线程中获取
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getNetTime(iccidLength, dataTiem, type);
                    }
                }).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            orderMainWarnTv.setText(getResources().getString(R.string.tv_flow_time_no_net_tv));
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        DFLog.e(TAG, "-----onCreate()--------");
        // Every display except one of exactly this size is made fullscreen.
        if (dm.heightPixels != 864 || dm.widthPixels != 768) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.new_flow_recharge_window);
        context = this;

        if (ConfigCenter.getInstance().getCurrentSimInfo() != null) {
            iccid = ConfigCenter.getInstance().getCurrentSimInfo().getIccId();
        }


        if (getIntent() != null) {
            // The launcher must supply a "payBean" bundle holding "bean", "name" and "nullUrl";
            // initView and both QR paths use packagesBean and nullUrl directly.
            Bundle bundle = getIntent().getBundleExtra("payBean");
            packagesBean = bundle.getParcelable("bean");
            packagesName = bundle.getString("name");
            nullUrl = bundle.getString("nullUrl");
            if (packagesBean != null) {
                DFLog.e(TAG, "----packagesBean.getPackageName()=" + packagesBean.getPackageName());
                DFLog.e(TAG, "----packagesBean.getPackageCycle()=" + packagesBean.toString());
            }

        } else {
            DFLog.e(TAG, "----getIntent为空");
        }


        // Views must be bound before any network callback or getCaCheData writes to them.
        initView();

        // Online, the server codes are requested; offline, only the locally built WeChat code is
        // shown and the Alipay label is hidden.
        if (HttpUtils.isAvailable(QuamedexApplication.getAppContext())) {
            getWXAilPayCode();
        } else {
            loadDefaultWeChatCode();
            tvAilyPay.setVisibility(View.GONE);
        }
    }

    /**
     * Binds every panel's views, fills the package name, price and type, and wires the close
     * controls. It ends with getCaCheData, which needs orderMainWarnTv bound first.
     */
    private void initView() {

        relayoutRechargeMain = (RelativeLayout) findViewById(R.id.layout_recharge_main_remain);
        relayoutRechargeFailed = (RelativeLayout) findViewById(R.id.relayout_flow_recharge_failed_warn);
        ImvRechargeFailedClose = (ImageView) findViewById(R.id.imv_flow_recharge_failed_close);// 流量充值失败界面关闭
        tvRechargeFailedContent = (TextView) findViewById(R.id.tv_flow_recharge_warning_content);// 流量充值失败提示内容
        tvIKnowThat = (TextView) findViewById(R.id.tv_recharge_i_know);
        tvAilyPay = (TextView) findViewById(R.id.tv_pay_aliPay);


        relayoutPayContent = (RelativeLayout) findViewById(R.id.relayout_pay_content);
        ivClose = (ImageView) findViewById(R.id.img_pay_close);
        flowPackageType = (TextView) findViewById(R.id.tv_flowPackage_id);
        flowPackageName = (TextView) findViewById(R.id.tv_flowPackage_name);
        flowPackageMoney = (TextView) findViewById(R.id.tv_flowPackage_money);
        flowPackageWechatCode = (ImageView) findViewById(R.id.imv_flowPackage_wechat_pay_code);
        tvHitRefreshAilPayCode = (TextView) findViewById(R.id.tv_hit_refresh_ailpay_code);
        imvAilPayCode = (ImageView) findViewById(R.id.imv_flowPackage_alipay_pay_code);
        orderMainWarnTv = (TextView) findViewById(R.id.tv_order_main_warn);

        relayoutRechargeFinish = (RelativeLayout) findViewById(R.id.relayout_flow_recharge_finish);
        imvPayFinishClose = (ImageView) findViewById(R.id.imv_activate_success_close);//支付完成界面关闭图标
        tvPayFinish = (TextView) findViewById(R.id.tv_activate_success);
        tvPayFinishTimeDown = (TextView) findViewById(R.id.tv_activate_time_down);
        tvFlowArrived = (TextView) findViewById(R.id.tv_five_minute);
        tvFlowValue = (TextView) findViewById(R.id.tv_send_flow_value);
        tvCardContext = (TextView) findViewById(R.id.tv_card_context);

        flowPackageName.setText(packagesBean.getPackageName());
        flowPackageMoney.setText(packagesBean.getSalesMoney() + "元");
        ivClose.setOnClickListener(onClickListener);
        imvAilPayCode.setOnClickListener(onClickListener);
        ImvRechargeFailedClose.setOnClickListener(onClickListener);// 流量充值失败界面关闭
        tvIKnowThat.setOnClickListener(onClickListener);

        imvPayFinishClose.setOnClickListener(onClickListener);//支付完成的关闭
        final CardStateBean cardState = ConfigCenter.getInstance().getCardState();
        operator = cardState != null ? cardState.getOperator() : "3";
        DFLog.d(TAG, "initView: %s", packagesBean);


        flowPackageType.setText(packagesName);
        getCaCheData();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_pay_close:
                    FlowRechargePayActivity.this.finish();
                    break;
                case R.id.imv_activate_success_close:
                    FlowRechargePayActivity.this.finish();
                    break;
                case R.id.imv_flow_recharge_failed_close: // 流量充值失败界面关闭
                    FlowRechargePayActivity.this.finish();
                    break;
                case R.id.tv_recharge_i_know:
                    FlowRechargePayActivity.this.finish();
                    break;

                default:
                    break;
            }
        }
    };


    private String packagesName;


    /**
     * Used when offline, when the request fails, for an unknown response code, and when both
     * server codes are empty. It encodes the filled template as a 150-pixel QR code, and a null
     * bitmap leaves the current image in place.
     */
    private void loadDefaultWeChatCode() {

        String offlineUrl = nullUrl.replace("{ICCID}", iccid).replace("{PACKAGEID}", packagesBean.getPackageCode());

        Bitmap wechatPayCode = ToolsUtil.getQRCode(offlineUrl, 150);
        LogUtils.e(TAG, "---离线url=" + offlineUrl);
        if (wechatPayCode != null) {
            flowPackageWechatCode.setImageBitmap(wechatPayCode);
        }
    }

    public static void setActtvateCallBack(ActivateCallBack callBack) {
        activateCallBack = callBack;
    }

    /**
     * 阿里支付和微信支付的二维码
     */
    private void getWXAilPayCode() {

        // Posts payBusines "flow", the device id, the ICCID and a params string holding the
        // packageId as JSON. Code "0" with data draws the codes and starts polling when an order
        // number is present. "CD000001" shows the failure panel when a message comes with it. Any
        // other code, and onFail, fall back to the offline code. A null response does nothing.
        final String id = packagesBean.getPackageCode();
        final String type = packagesBean.getPackageType();

        try {
            JSONObject param = new JSONObject();
            param.put("packageId", id);
            Map<String, Object> map = new HashMap<>();
            map.put("payBusines", "flow");
            map.put("deviceNo", ToolsUtil.getDeviceId());
            map.put("iccid", iccid);
            map.put("params", param.toString());
            HttpManager.getInstance().doJson(QuameDexApiConstant.ConstantApi.GET_PAY_QR_CODE_URL, map,
                    new HttpManager.HttpCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            DFLog.d(TAG, "buyFlowOnSuccess: %s", response);
                            if (response != null) {
                                DFLog.json("请求支付二维码", response.toString());
                                String code = response.optString("code");
                                if ("0".equals(code)) {//获取接口信息成功
                                    JSONObject data = response.optJSONObject("data");
                                    if (data != null) {
                                        String aliQrcode = data.optString("aliQrcode");
                                        String wxQrcode = data.optString("wxQrcode");
                                        orderNum = data.optString("orderNum");
                                        showQRCodeView(aliQrcode, wxQrcode);
                                        // Setting loop_pay_url here also lets onResume restart
                                        // polling later; without an order number no polling
                                        // happens.
                                        if (!TextUtil.isEmptyOrNull(orderNum)) {
                                            loop_pay_url = QuameDexApiConstant.ConstantApi.GET_PAY_STATUS_CALL_BACK_URL + orderNum;
                                            startLoopPayStatus(); //轮询订单支付状态
                                        }
                                    }

                                } else if ("CD000001".equals(code)) {

                                    String message = response.optString("msg");
                                    if (!TextUtils.isEmpty(message)) {
                                        relayoutRechargeMain.setVisibility(View.GONE); // 隐藏主界面
                                        relayoutRechargeFailed.setVisibility(View.VISIBLE); // 显示充值失败界面
                                        tvRechargeFailedContent.setText(message);
                                        // A not-real-name message turns the button into a
                                        // verification action: with no cached token it opens the
                                        // login flow, otherwise it calls the static callback. Any
                                        // other message closes the window after the countdown.
                                        if (message.contains("未实名")) {
                                            tvIKnowThat.setText(R.string.tv_authentication_real_name_right_now);
                                            tvIKnowThat.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    DFLog.d(TAG, "onClick: %s", AccountManager.get().getCacheToken());
                                                    if (AccountManager.get().getCacheToken() == null || AccountManager.get().getCacheToken().getToken() == null) {
                                                        AccountManager.get().goLoginOutActivity();
                                                    } else {
                                                        activateCallBack.activateCallBack();
                                                    }
                                                }
                                            });
                                        } else {

                                            startCloseTimer();
                                        }
                                    }

                                } else {
                                    //获取支付二维码失败
                                    loadDefaultWeChatCode();
                                    tvAilyPay.setVisibility(View.GONE);
                                }
                            }
                        }

                        @Override
                        public void onFail(Exception exception) {
                            loadDefaultWeChatCode();
                            tvAilyPay.setVisibility(View.GONE);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels any running countdown so only one can end the activity. It counts 6 s in 1 s ticks
     * and writes both the failure button label and the finish countdown label, whichever panel is
     * visible. Integer division truncates, so 5999 ms shows 5s.
     */
    private void startCloseTimer() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        mCountDownTimer = new CountDownTimer(6 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvIKnowThat.setText("我知道了(" + (millisUntilFinished / 1000) + "s)");
                tvPayFinishTimeDown.setText((millisUntilFinished / 1000) + "s");
            }

            @Override
            public void onFinish() {
                FlowRechargePayActivity.this.finish();
            }
        };
        mCountDownTimer.start();
    }


    /**
     * With both codes empty it falls back to the offline code. Otherwise each non-empty code is
     * drawn at 150 pixels; an empty Alipay code hides its label, and an empty WeChat code leaves
     * that image unchanged.
     */
    private void showQRCodeView(String aliQrcode, String wxQrcode) {
        if (TextUtil.isEmptyOrNull(aliQrcode)
                && TextUtil.isEmptyOrNull(wxQrcode)) {
            loadDefaultWeChatCode();
            tvAilyPay.setVisibility(View.GONE);
        } else {
            if (!TextUtil.isEmptyOrNull(wxQrcode)) {
                Bitmap wechatPayCode = ToolsUtil.getQRCode(wxQrcode, 150);
                if (wechatPayCode != null) {
                    flowPackageWechatCode.setImageBitmap(wechatPayCode);
                }
            }

            if (!TextUtil.isEmptyOrNull(aliQrcode)) {
                Bitmap ailPayCode = ToolsUtil.getQRCode(aliQrcode, 150);
                if (ailPayCode != null) {
                    imvAilPayCode.setImageBitmap(ailPayCode);
                }
            } else {
                tvAilyPay.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Sends empty params to loop_pay_url. Only code "0" with orderPayStatus true stops the timer,
     * switches to the finish panel and starts the auto-close. An unpaid status leaves polling
     * running, and failures are only printed.
     */
    private void requestPayStatus() {

        Map<String, Object> params = new HashMap<>();
        HttpManager.getInstance().doJson(loop_pay_url, params, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                if (response != null) {
                    DFLog.json("支付轮询接口 ", response.toString());
                    String code = response.optString("code");
                    if ("0".equals(code)) {
                        JSONObject data = response.optJSONObject("data");
                        if (data != null) {
                            boolean b = data.optBoolean("orderPayStatus");
                            if (b) {
                                if (startLoopPayStatusTimer != null) {
                                    startLoopPayStatusTimer.cancel();
                                }
                                relayoutRechargeMain.setVisibility(View.GONE); // 隐藏主界面
                                relayoutRechargeFailed.setVisibility(View.GONE); // 隐藏充值失败界面
                                relayoutRechargeFinish.setVisibility(View.VISIBLE);
                                tvFlowArrived.setText(StringUtil.getStringFromRes(R.string.tv_flow_will_arrived));
                                tvPayFinish.setText(StringUtil.getStringFromRes(R.string.tv_pay_successful));
                                startCloseTimer();

                            }
                        }
                    }
                }
            }

            @Override
            public void onFail(Exception exception) {
                exception.printStackTrace();
            }
        });
    }

    /**
     * Replaces any earlier Timer so only one polling thread runs. The first poll comes after 100
     * ms. The period uses integer division: 20 per minute gives 60/20=3, so 3000 ms, and 7 gives
     * 8000 ms. Above 60 the period becomes 0, which Timer.schedule rejects, and 0 per minute
     * throws ArithmeticException.
     */
    private void startLoopPayStatus() {
        everyMinuteRequestTimes = PreferencesUtils.getLong(QuamedexApplication.getAppContext(),
                "activateStatusFrequencyMinute", 20);
        if (startLoopPayStatusTimer != null) {
            startLoopPayStatusTimer.cancel();
            startLoopPayStatusTimer = null;
        }
        startLoopPayStatusTimer = new Timer();
        startLoopPayStatusTask = new TimerTask() {
            @Override
            public void run() {
                // The handler is null after onDestroy, so a task already running posts nothing.
                if (payStatusHandler == null) return;
                Message message = new Message();
                message.what = GET_LOOP_PAY_STATUS;
                payStatusHandler.sendMessage(message);
            }
        };
        startLoopPayStatusTimer.schedule(startLoopPayStatusTask, 100,
                (60 / everyMinuteRequestTimes) * 1000);
    }

    /**
     * Stops the countdown so it cannot call finish again, stops the polling Timer, and clears
     * queued poll messages before dropping the handler.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        if (startLoopPayStatusTimer != null) {
            startLoopPayStatusTimer.cancel();
        }
        payStatusHandler.removeCallbacksAndMessages(null);
        payStatusHandler = null;
    }

    /**
     * The Timer object stays alive here; startLoopPayStatus cancels and replaces it when onResume
     * runs.
     */
    @Override
    protected void onPause() {
        super.onPause();

        // Only the task is cancelled, which stops the polls; onResume schedules a new one.
        if (startLoopPayStatusTimer != null) startLoopPayStatusTask.cancel();
    }

    /**
     * loop_pay_url is null until an order number arrives, so the first resume after onCreate does
     * not poll. Each later resume re-reads the preference and schedules afresh.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (loop_pay_url != null) startLoopPayStatus();
    }
}
