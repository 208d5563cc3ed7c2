/*
 * Runs a background service that, on Android O and later, stays in the foreground under a minimal
 * notification, listens for network and mute broadcasts, and asks for the current mute state at
 * start. When the network comes up it fetches auth and flow config from ConfigCenter and queries
 * whether the current SIM's card belongs to the service. Every outcome of that query, and a
 * missing SIM, ends in requestBindUserInfo, which broadcasts the cached flow data and, for an
 * unbound and unactivated card, may request an activation code under several time limits. A
 * recognised card also starts a timer that polls the remaining flow. The mute flag, the card state
 * from the ownership query and the bound flag are shared between the callbacks, and onDestroy
 * releases the receiver, network callback and timer.
 */
package com.quamedex.dofuncarhelp.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.IBinder;

import com.quamedex.dofuncarhelp.app.QuamedexApplication;
import com.quamedex.dofuncarhelp.bean.CardFlowBean;
import com.quamedex.dofuncarhelp.bean.CardStateBean;
import com.quamedex.dofuncarhelp.bean.PersonalInfoBean;
import com.quamedex.dofuncarhelp.bean.RemindConfigBean;
import com.quamedex.dofuncarhelp.bean.SimInfo;
import com.quamedex.dofuncarhelp.main.IUserManager;
import com.quamedex.dofuncarhelp.main.R;
import com.quamedex.dofuncarhelp.main.UserManager;
import com.quamedex.dofuncarhelp.main.controller.CardControlCenter;
import com.quamedex.dofuncarhelp.main.controller.ConfigCenter;
import com.quamedex.dofuncarhelp.main.controller.IControl;
import com.quamedex.bases.utils.DFLog;
import com.quamedex.dofuncarhelp.utils.PreferencesUtils;
import com.quamedex.dofuncarhelp.utils.StringUtil;
import com.quamedex.dofuncarhelp.utils.ToolsUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 后台广播服务
 */
public class WeChatSubscriptionBombBoxService extends Service {

    /**
     * The tag is also used as the notification channel id in onCreate.
     */
    public static String TAG = WeChatSubscriptionBombBoxService.class.getSimpleName();

    /**
     * 是否需要提醒，收到静噪广播就静音
     */
    private boolean isDoMute = false;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started.
        return null;
    }

    public WeChatSubscriptionBombBoxService() {
    }

    /**
     * 用户是否已绑定
     */
    private boolean isBound;
    /**
     * 当前卡状态
     */
    private CardStateBean mCardStateBean;

    @Override
    public void onCreate() {
        super.onCreate();
        DFLog.d(TAG, "------onCreate-------");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ONE_ID = TAG;
            String CHANNEL_ONE_NAME = "前台服务";
            // The channel has to exist before a notification that names its id is built;
            // IMPORTANCE_MIN keeps it as quiet as the system allows.
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID,
                    CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_MIN);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel);
            Notification notification = new Notification.Builder(this, CHANNEL_ONE_ID)
                    .setContentTitle("出行服务")
                    .setSmallIcon(R.drawable.ic_launcher_foreground)
                    .build();
            // The notification id passed to startForeground must be non-zero.
            startForeground(10, notification);
        }
        // Registering before sendBackCarState lets a DO_MUTE or DO_UNMUTE broadcast that arrives
        // right after the GET_MUTE request still reach the receiver.
        registerBroadcasterReceiver();
        sendBackCarState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each release is null-checked and then cleared, so onDestroy also works when a part was
        // never set up, such as the network callback below Android N.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        if (mNetworkCallback != null) {
            ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).unregisterNetworkCallback(mNetworkCallback);
            mNetworkCallback = null;
        }
        if (remainFlowTimer != null) {
            remainFlowTimer.cancel();
            remainFlowTimer = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Keeps the platform's default restart behaviour for a started service.
        return super.onStartCommand(intent, flags, startId);
    }

    private BindReceiver mReceiver;

    private ConnectivityManager.NetworkCallback mNetworkCallback;

    /**
     * 注册广播监听
     */
    private void registerBroadcasterReceiver() {
        // The null check stops a second call from registering the receiver and network callback
        // twice.
        if (mReceiver == null) {
            mReceiver = new BindReceiver();
            IntentFilter filter = new IntentFilter();
            // On N and later network changes arrive only through the default-network callback, so
            // CONNECTIVITY_ACTION is left out of the filter; older versions use the broadcast
            // instead.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                mConnectivityManager.registerDefaultNetworkCallback(mNetworkCallback = new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        super.onAvailable(network);
                        DFLog.d("onAvailable");

                        connectNetWorkAction();
                    }

                    @Override
                    public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                        super.onCapabilitiesChanged(network, networkCapabilities);
                        DFLog.d("onCapabilitiesChanged");

                    }

                    @Override
                    public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
                        super.onLinkPropertiesChanged(network, linkProperties);
                        DFLog.d("onLinkPropertiesChanged");

                    }

                    @Override
                    public void onLosing(Network network, int maxMsToLive) {
                        super.onLosing(network, maxMsToLive);
                        DFLog.d("onLosing");
                        // onLosing triggers the disconnect handler, while onLost and onUnavailable
                        // only log.
                        disConnectNetWorkAction(WeChatSubscriptionBombBoxService.this);
                    }

                    @Override
                    public void onLost(Network network) {
                        super.onLost(network);
                        DFLog.d("onLost");

                    }

                    @Override
                    public void onUnavailable() {
                        super.onUnavailable();
                        DFLog.d("onUnavailable");

                    }
                });
            } else {
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            }

            filter.addAction("com.unisound.intent.action.DO_UNMUTE");
            filter.addAction("com.unisound.intent.action.DO_MUTE");
            filter.addAction("topway.intent.receive.quamedex.card.info");
            filter.addAction("quamedex.intent.SHOW_FLOW");
            registerReceiver(mReceiver, filter);
        }
    }

    /**
     * 网络连接处理
     */
    private void connectNetWorkAction() {
        DFLog.d("网络连接");
        // Auth config is fetched first, then the card ownership query runs, then flow config is
        // fetched.
        ConfigCenter.getInstance().obtainCloudConfig().getAuthConfig();
        // A null current SIM skips the ownership query and goes straight to requestBindUserInfo.
        requestJudgmentICCID(ConfigCenter.getInstance().getCurrentSimInfo());

        ConfigCenter.getInstance().obtainCloudConfig().getFlowConfig();
    }


    /**
     * 断网处理
     */
    private void disConnectNetWorkAction(Context context) {
        // Only logs; no state is reset when the network drops.
        DFLog.d("网络断开");
    }

    /**
     * 广播接收器
     */
    public class BindReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is compared with constant.equals(action), so a null action matches no
            // branch.
            String action = intent.getAction();
            DFLog.d(TAG, "onReceive %s", action);
            // 监听网络广播
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                if (ToolsUtil.isNetworkAvailable(context)) {
                    connectNetWorkAction();
                } else {
                    disConnectNetWorkAction(context);
                }
            } else if ("com.unisound.intent.action.DO_MUTE".equals(action)) {
                isDoMute = true;
            } else if ("com.unisound.intent.action.DO_UNMUTE".equals(action)) {
                isDoMute = false;
            } else if ("topway.intent.receive.quamedex.card.info".equals(action)) {
                // A card-info request from another component is answered with the operator and
                // supplier broadcast built in sendBroadcastTopWay.
                sendBroadcastTopWay();
            }
        }
    }


    /**
     * 广播定时器
     */
    private Timer remainFlowTimer;
  /**
     * 广播定时任务
     */
    private TimerTask remainFlowTask;

    /**
     * Any earlier timer is cancelled first, so each recognised-card callback leaves a single
     * polling timer running.
     */
    private void timerGetRemainFlowToLauncher() {
        // Cancels any earlier timer so repeated onQuameDexCard calls don't stack several polling
        // timers.
        if (remainFlowTimer != null) {
            remainFlowTimer.cancel();
            remainFlowTimer = null;
        }
        remainFlowTimer = new Timer();
        remainFlowTask = new TimerTask() {
            @Override
            public void run() { // 获取剩余流量
                // A poll is skipped while no card state is cached, and getCardFlowUsedStatus also
                // skips it when there is no current SIM.
                CardStateBean cardStateBean = ConfigCenter.getInstance().getCardState();
                if (cardStateBean == null) {
                    return;
                }
                getCardFlowUsedStatus();
            }
        };
        // schedule uses fixed-delay timing, so each run is timed from the start of the previous
        // one; runs delayed by a busy timer thread drift later and are not caught up.
        remainFlowTimer.schedule(remainFlowTask, 3000L,
                300000L); // 延迟3秒，之后每5分钟执行一次
    }

    /**
     * 查询卡剩余流量
     */
    private void getCardFlowUsedStatus() {
        SimInfo simInfo = ConfigCenter.getInstance().getCurrentSimInfo();
        if (simInfo != null) {
            // A null callback is passed, so the service does not handle the result here.
            CardControlCenter.getInstance().queryCardRemainFlow(null, simInfo.getIccId());
        }
    }

    private void sendBackCarState() {
        // Despite the method name, this only broadcasts a GET_MUTE request.
        Intent intent = new Intent();
        intent.setAction("com.unisound.intent.action.GET_MUTE");
        sendBroadcast(intent);
    }


    /**
     * 查询卡归属
     *
     * @param simInfo 卡信息
     */
    private void requestJudgmentICCID(final SimInfo simInfo) {
        if (simInfo != null) {
            DFLog.d(TAG, "请求卡号 %s", simInfo.getIccId());
            CardControlCenter.getInstance().queryCardBelong(simInfo.getIccId(), true, new IControl.CardCallback() {

                @Override
                public void onNoQuameDexCard() {
                    requestBindUserInfo();
                }

                @Override
                public void onQuameDexCard(CardStateBean cardStateBean) {
                    // The SIM is stored as current only when its card is recognised.
                    ConfigCenter.getInstance().setCurrentSimInfo(simInfo);
                    mCardStateBean = cardStateBean;
                    // 开始定时查询
                    timerGetRemainFlowToLauncher();
                    requestBindUserInfo();
                }

                @Override
                public void onError(String cardNumber, String iccid) {
                    requestBindUserInfo();
                }
            });
        } else {
            requestBindUserInfo();
        }
    }

    private void sendBroadcastTopWay() {
        try {
            // Zero stays in both fields when there is no card state or the code is not one of
            // those listed.
            int operator = 0;
            int supplierName = 0;
            // 运营商编号转换
            CardStateBean cardStateBean = ConfigCenter.getInstance().getCardState();
            if (cardStateBean != null) {

                String strOp = cardStateBean.getOperator();
                // The operator codes are reversed: "1" becomes 3, "2" stays 2 and "3" becomes 1.
                if ("1".equals(strOp)) {
                    operator = 3;
                } else if ("2".equals(strOp)) {
                    operator = 2;
                } else if ("3".equals(strOp)) {
                    operator = 1;
                }
                //供应商：01、02

                String strSupplier = cardStateBean.getActualsupplier();
                // Supplier "01" maps to 1 and "02" to 2; any other value, including null, leaves
                // 0.
                if ("01".equals(strSupplier)) {
                    supplierName = 1;
                } else if ("02".equals(strSupplier)) {
                    supplierName = 2;
                }
            }

            // The card flag read from preferences defaults to 0 when it was never stored.
            int QuameDexCard = PreferencesUtils.getInt(getApplicationContext(), "QuameDexCard", 0);
            DFLog.d(TAG, "--发送广播到云帆-:" + QuameDexCard + "--:" + operator + "--:" + supplierName);
            Intent intent = new Intent();
            intent.setAction("quamedex.intent.receive.topway.card");
            intent.putExtra("QuameDexCard", QuameDexCard);
            intent.putExtra("Operator", operator);
            intent.putExtra("SupplierName", supplierName);
            sendBroadcast(intent);
        } catch (Exception e) {
            // Any failure while building or sending the broadcast is only printed, so no broadcast
            // goes out.
            e.printStackTrace();
        }
    }

    /**
     * 获取绑定信息
     */
    private void requestBindUserInfo() {
        DFLog.d(TAG, "请求绑定状态");
        // The flow data is read once before the asynchronous user query, so all three callbacks
        // broadcast this same snapshot.
        final CardFlowBean cardFlowBean = ConfigCenter.getInstance().getCardFlowData();
        // 判断用户是否绑定过
        UserManager.getInstance().getUserData(new IUserManager.UserDataCallback() {

            @Override
            public void onFailure() {
                CardControlCenter.getInstance().sendBroadcastToLauncher(cardFlowBean);
            }

            @Override
            public void onNoBind() {
                isBound = false;
                CardControlCenter.getInstance().sendBroadcastToLauncher(cardFlowBean);
                DFLog.d(TAG, "onNoBind " + mCardStateBean);
                // Boolean.valueOf(String) is true only for "true" in any case, so a null or other
                // flag counts as not finished; the popup path needs a recognised card with neither
                // flag true.
                if (mCardStateBean != null && !Boolean.valueOf(mCardStateBean.getIsAuthFinish()) && !Boolean.valueOf(mCardStateBean.getIsActivateFinish())) {
                    // With the default of 1 day, show is 1 × 24 × 60 × 60 × 1000 = 86,400,000 ms;
                    // a last popup time of 0 always passes the check below.
                    long millis = PreferencesUtils.getLong(QuamedexApplication.getAppContext(), "autoActivateRemindDay", 1);
                    long show = millis * 24 * 60 * 60 * 1000;//毫秒单位
                    DFLog.d(TAG, "离上次的绑定弹窗过了 %s 毫秒", System.currentTimeMillis() - (PreferencesUtils.getLong(WeChatSubscriptionBombBoxService.this, "auto_activate_window", 0)));
                    DFLog.d(TAG, "默认 %s 毫秒弹窗一次", show);
                    if (System.currentTimeMillis() - (PreferencesUtils.getLong(WeChatSubscriptionBombBoxService.this, "auto_activate_window", 0)) > show) {
                        // The time is saved before the code request, so a failed request still
                        // waits a full interval before the next try.
                        PreferencesUtils.putLong(QuamedexApplication.getAppContext(), "auto_activate_window", System.currentTimeMillis());
                        String deviceId = PreferencesUtils.getString(getApplicationContext(), "wxDeviceID", "");
                        requestActivateCode(deviceId);
                    }

                }

            }

            /**
             * 绑定成功
             */
            @Override
            public void onSuccess(PersonalInfoBean personalInfoBean) {
                isBound = true;
                CardControlCenter.getInstance().sendBroadcastToLauncher(cardFlowBean);
            }
        });
    }

    public void requestActivateCode(String deviceId) {
        CardControlCenter.getInstance().queryActivateCode(new IControl.ActivateCodeCallback() {
            @Override
            public void onSuccess(String code) {

                // Every gate returns early when its config entry is missing, so the timestamp is
                // not touched then.
                RemindConfigBean configBean = ConfigCenter.getInstance().getSpecificRemindConfig("bind_auth_popup");

                if (configBean == null) {
                    return;
                }
                boolean isCallBind = "ON".equals(configBean.getPerValue());
                // While a mute broadcast is in effect, nothing below runs.
                if (!isDoMute) {
                    if (isCallBind) {
                        RemindConfigBean remindConfigBean = ConfigCenter.getInstance().getSpecificRemindConfig("bind_auth_popup_frequency");
                        if (remindConfigBean == null) {
                            return;
                        }
                        String perValue = remindConfigBean.getPerValue();
                        if (!StringUtil.isNumeric(perValue)) {
                            return;
                        }
                        // The frequency is in seconds: "3600" gives 3,600,000 ms, and a last bind
                        // window two hours ago (7,200,000 ms) passes the check.
                        int sn = Integer.valueOf(perValue);
                        long showTime = sn * 1000L;
                        // Math.abs makes a stored time later than now, for example after the clock
                        // moved back, count as elapsed time too.
                        long juli = Math.abs(System.currentTimeMillis() - (PreferencesUtils.getLong(QuamedexApplication.getAppContext(), "auto_bind_window", 0)));
                        DFLog.d(TAG, "auto_bind_window %s showtime %s", juli, showTime);
                        if (juli > showTime) {
                            DFLog.d(TAG, "run: WeChatSubscriptionBombBoxService-----AutoActivateDeviceActivity");
                            // Only the timestamp is updated on this path.
                            PreferencesUtils.putLong(QuamedexApplication.getAppContext(), "auto_bind_window", System.currentTimeMillis());
                        }
                    }
                }
            }

            @Override
            public void onError() {

            }
        }, deviceId);
    }

}
