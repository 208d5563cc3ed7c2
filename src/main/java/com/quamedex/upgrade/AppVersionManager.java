/*
 * Checks a remote server for a newer app build, shows the result, and drives the download and
 * install of the update package. The activeInspect and passiveInspect methods build a signed
 * parameter map and POST it. parseResponse turns the JSON reply into a VUpdateBean or an error
 * code and posts it to a main-looper Handler, which shows or dismisses the update display and
 * toasts errors for active checks. A local broadcast receiver follows DownloadService progress,
 * completion and failure, and updateDownload either opens an already downloaded valid package or
 * starts that service. State lives in one lazily created singleton, with flags persisted through
 * Utils shared-preference helpers.
 */
package com.quamedex.upgrade;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.quamedex.bases.utils.ToastUtil;
import com.quamedex.dofuncarhelp.main.R;
import com.quamedex.dofuncarhelp.utils.PreferencesUtils;
import com.quamedex.upgrade.bean.VUpdateBean;
import com.quamedex.upgrade.download.DownState;
import com.quamedex.upgrade.download.DownloadService;
import com.quamedex.upgrade.download.LocalBroadcastManager;
import com.quamedex.upgrade.ui.AppVersionDisplay;
import com.quamedex.upgrade.ui.AppVersionDisplayImpl;
import com.quamedex.upgrade.ui.LoadingView;
import com.quamedex.upgrade.ui.ProgressDisplay;
import com.quamedex.upgrade.utils.App;
import com.quamedex.upgrade.utils.HttpCallbackListener;
import com.quamedex.upgrade.utils.HttpRequestUtil;
import com.quamedex.upgrade.utils.IRemindPolicy;
import com.quamedex.upgrade.utils.Utils;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AppVersionManager {
    private static final String TAG = "AppVersionManager";
    /**
     * Request endpoint; set to the default host plus BASE_URL in the constructor and replaced
     * whenever switchServer or switchTestServer runs.
     */
    private String URL = null;
    private static final String HOST = "http://update.vendor.example:80";
    private static final String TEST_HOST = "http://192.168.1.126:10256";
    private static final String BASE_URL = "/terminal/software/update/car/android/";
    private static final int ARG1_TYPE_ACTIVE = 1;  //主动检查
    private static final int ARG1_TYPE_PASSIVE = 2; //被动检查
    /**
     * Values carried in Message.arg2 for HANDLE_CODE_ERROR. The small codes choose a fixed string
     * resource in the handler, while the 100x codes below come from server reply codes and carry
     * their own text in Message.obj.
     */
    private static final int ARG2_QUERY_VERSION_ERROR = 0x01;
    private static final int ARG2_DOWNLOAD_ERROR = 2;
    private static final int ARG2_PARSE_ERROR = 3;
    private static final int ARG2_NET_WORK_ERROR = 5;
    private static final int HANDLE_CODE_SUCCESS = 1;
    private static final int HANDLE_CODE_ERROR = 2;
    private Handler mHandler;
    private Context mContext;
    private AppVersionDisplay mAppVersionDisplay;
    private ProgressDisplay mDownloadProgressDisplay;
    private BroadcastReceiver mReceiver;
    private LoadingView mLoadingView;
    private ActivityLifecycleCallBack mActivityLifecycleCallback;
    /**
     * Timestamp of the last accepted updateDownload call, used to drop repeated taps within one
     * second.
     */
    private long mLastExeTime = 0;

    private static final int ARG2_INVALID_REQUEST_URL = 1001;//无效的请求Url
    private static final int ARG2_REQUEST_ARGUMENT_NOT_NULL = 1003;//请求参数不能为空
    private static final int ARG2_REQUEST_ARGUMENT_ERROR = 1004;//请求参数错误
    private static final int ARG2_DATA_QUERY_FAIL = 1013;//数据查询失败
    private static final int ARG2_ILLEGAL_REQUEST = 1007;//不合法的请求
    private static final int ARG2_NET_WORK_REQUEST_FAIL = 1015;//网络请求错误

    /**
     * Volatile so the double-checked creation in getInstance cannot hand another thread a partly
     * constructed instance.
     */
    private static volatile AppVersionManager INSTANCE;

    /**
     * Runs once per process. One AppVersionDisplayImpl serves as both the update dialog and the
     * progress display until a setter replaces either one.
     */
    private AppVersionManager() {
        // 默认的更新弹窗和下载进度显示使用同一个实现
        AppVersionDisplayImpl impl = new AppVersionDisplayImpl();
        mAppVersionDisplay = impl;
        mDownloadProgressDisplay = impl;

        switchServer(HOST);
        checkUpgrade();

        DisplayMetrics displayMetrics = App.INSTANCE.getResources().getDisplayMetrics();
        if (App.DEBUG) {
            Log.e(TAG, "分辨率 ：" + displayMetrics.widthPixels + " x " + displayMetrics.heightPixels + " dpi = " + displayMetrics.densityDpi);
        }
    }


    /**
     * 本地版本已不低于记录的新版本时，清除更新标记
     */
    private void checkUpgrade() {
        // Clears the persisted upgrade flag once the installed build has caught up. For example,
        // installed code 12 and stored newVersionCode 12 gives 12 >= 12, so haveUpgrade becomes
        // false and newVersionCode becomes -1.
        if (Utils.getVerCode(App.INSTANCE) >= getNewVersionCode()) {
            Utils.putBooleanSp("haveUpgrade", false);
            Utils.putIntSp("newVersionCode", -1);
        }
    }


    /**
     * Every call runs init, so the handler, receiver and lifecycle callback are recreated after
     * destory. Each init step checks for null first, so repeated calls register nothing twice.
     */
    public static AppVersionManager getInstance() {
        if (INSTANCE == null) {
            synchronized (AppVersionManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AppVersionManager();
                }
            }
        }
        INSTANCE.init();
        return INSTANCE;
    }

    private void init() {
        initHandler();
        initReceiver();
        registerActivityCallBacks();
    }

    /**
     * 动态注册 Activity 的生命周期回调接口，来获取 mCurActivity,用来装载LoadingView
     */
    private void registerActivityCallBacks() {
        // Registered at most once, on the application object. It must exist before showLoadingView
        // and getContext, which dereference it without a null check.
        if (mActivityLifecycleCallback == null) {
            mActivityLifecycleCallback = new ActivityLifecycleCallBack();
            App.INSTANCE.registerActivityLifecycleCallbacks(mActivityLifecycleCallback);
        }
    }

    /**
     * 切换为测试服务器
     */
    public AppVersionManager switchTestServer() {
        switchServer(AppVersionManager.TEST_HOST);
        return this;
    }

    /**
     * 切换为其他服务器
     *
     * @param host host
     */
    public void switchServer(String host) {
        // Concatenates without a separator, so the host must not end with a slash, because
        // BASE_URL already starts with one.
        URL = host + BASE_URL;
    }

    /**
     * SDK 是否打印日志
     *
     * @param debug debug
     * @return 当前实例
     */
    public AppVersionManager printLog(boolean debug) {
        App.DEBUG = debug;
        return this;
    }

    /**
     * 切换到测试服务器并打开日志
     */
    public void switchTestEnvironment() {
        switchTestServer()
                .printLog(true);
    }


    /**
     * 处理检查更新的结果，以及检查更新过程中的异常
     */
    private void initHandler() {
        if (mHandler == null) {
            // Bound to the main looper so the display, loading view and toasts are touched on the
            // UI thread, whatever thread parseResponse or the broadcast receiver ran on.
            mHandler = new Handler(Looper.getMainLooper()) {

                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case HANDLE_CODE_SUCCESS:
                            dismissLoadingView();
                            // An active check passes msg.obj through unchanged, so the display
                            // also receives null when the server reported no upgrade. A passive
                            // check shows nothing in that case.
                            if (msg.arg1 == ARG1_TYPE_ACTIVE) {   //主动点击检查
                                if (mAppVersionDisplay != null) {
                                    mAppVersionDisplay.showVersionInfo(getContext(), (VUpdateBean) msg.obj);
                                }
                            } else if (msg.arg1 == ARG1_TYPE_PASSIVE) {//被动检查
                                if (msg.obj != null) {
                                    if (mAppVersionDisplay != null) {
                                        mAppVersionDisplay.showVersionInfo(getContext(), (VUpdateBean) msg.obj);
                                    }
                                }
                            }
                            if (App.DEBUG) {
                                Log.e(TAG, "handleMessage: " + msg.obj);
                            }
                            break;
                        case HANDLE_CODE_ERROR:
                            dismissLoadingView();
                            if (mAppVersionDisplay != null) {
                                mAppVersionDisplay.dismiss();
                            }

                            //主动检查需要 toast 提示；被动检查不提示
                            if (msg.arg1 == ARG1_TYPE_ACTIVE) {
                                switch (msg.arg2) {
                                    case ARG2_PARSE_ERROR://解析JSON异常
                                        ToastUtil.showToast(R.string.upgrade_data_parse_error);
                                        break;
                                    case ARG2_NET_WORK_ERROR:
                                        ToastUtil.showToast(R.string.upgrade_network_error);
                                        break;
                                    case ARG2_QUERY_VERSION_ERROR:
                                        ToastUtil.showToast(R.string.upgrade_query_version_update_error);
                                        break;
                                    case ARG2_DOWNLOAD_ERROR:
                                        ToastUtil.showToast(R.string.upgrade_download_failed);
                                        break;
                                    case ARG2_ILLEGAL_REQUEST:
                                    case ARG2_INVALID_REQUEST_URL:
                                    case ARG2_DATA_QUERY_FAIL:
                                    case ARG2_NET_WORK_REQUEST_FAIL:
                                    case ARG2_REQUEST_ARGUMENT_ERROR:
                                    case ARG2_REQUEST_ARGUMENT_NOT_NULL:
                                        //以上情况的提示文字随消息一起传入
                                        ToastUtil.showToast((String) msg.obj);
                                        break;
                                }
                            }
                            break;
                    }
                }
            };
        }
    }

    /**
     * 动态注册Receiver，用来接收下载进度的更新、下载完成、下载失败的广播
     */
    private void initReceiver() {
        if (mReceiver == null) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Every progress broadcast first sets the state to DOWN and then passes the
                    // percentage, so the display stays in the downloading state even if it missed
                    // the start. A missing "progress" extra reads as 0.
                    if ("upgrade.intent.action.UPDATE_PROGRESS".equals(intent.getAction())) {//下载的进度
                        if (mDownloadProgressDisplay != null) {
                            mDownloadProgressDisplay.onStateChange(DownState.DOWN, null);
                            mDownloadProgressDisplay.onUpdate(intent.getIntExtra("progress", 0));
                            if (App.DEBUG) {
                                Log.e(TAG, "onReceive: UPDATE_PROGRESS : " + intent.getIntExtra("progress", 0));
                            }
                        }
                    } else if ("upgrade.intent.action.DOWNLOAD_FINSH".equals(intent.getAction())) {//下载完成
                        // Installation is started from the versionName extra before the displays
                        // are closed. That extra names the downloaded file in the same way
                        // updateDownload does with getVersion.
                        Utils.installUpdatePackage(intent.getStringExtra("versionName"));
                        if (mDownloadProgressDisplay != null) {
                            mDownloadProgressDisplay.onStateChange(DownState.FINISH, null);
                        }
                        if (mAppVersionDisplay != null) {
                            mAppVersionDisplay.dismiss();
                        }

                        if (App.DEBUG) {
                            Log.e(TAG, "onReceive: DOWNLOAD_FINSH : ");
                        }
                    } else if ("upgrade.intent.action.DOWNLOAD_ERROR".equals(intent.getAction())) {//下载失败
                        if (App.DEBUG) {
                            Log.e(TAG, "onReceive: DOWNLOAD_ERROR : ");
                        }

                        // Download failures are always sent as an active, shown error, so the
                        // download-failed toast appears whichever kind of check started the
                        // download.
                        sendMessage(true, HANDLE_CODE_ERROR, ARG1_TYPE_ACTIVE, ARG2_DOWNLOAD_ERROR, null);
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction("upgrade.intent.action.UPDATE_PROGRESS");
            filter.addAction("upgrade.intent.action.DOWNLOAD_FINSH");
            filter.addAction("upgrade.intent.action.DOWNLOAD_ERROR");
            // Registered on the local broadcast manager, so only broadcasts sent through that same
            // manager in this process arrive here. destory unregisters it.
            LocalBroadcastManager.getInstance().registerReceiver(mReceiver, filter);
        }
    }

    /**
     * 软件主动点击检查更新 ， 后台通过http请求版本升级信息
     *
     * @param appversionName 应用名称
     * @param location       选择区域
     * @param appid          appid
     * @param sig            签名用的密钥
     */
    public void activeInspect(String appversionName, String location, String appid, String sig) {
        activeInspect(App.INSTANCE, appversionName, location, appid, sig);
    }

    /**
     * 软件主动点击检查更新 ， 后台通过http请求版本升级信息
     *
     * @param context         context
     * @param appversionName  应用名称
     * @param locationName    选择区域
     * @param appid           appid
     * @param sig             签名用的密钥
     */
    public void activeInspect(final Context context, final String appversionName, String locationName, String appid, String sig) {
        // The context is stored before the network check, so it is replaced even when the method
        // returns early.
        mContext = context;
        if (!Utils.isAvailable(App.INSTANCE)) {
            ToastUtil.showToast(R.string.upgrade_network_error_check);
            return;
        }
        // The loading view goes up before the asynchronous POST. The handler dismisses it on
        // success or error, but the network-unavailable return above shows only a toast.
        showLoadingView(context);
        Map<String, String> map = getParamsMap(context, appversionName, locationName, appid, sig);
        String url = getUrl(context, appversionName, locationName);
        HttpRequestUtil.doJsonPost(url, map, new HttpCallbackListener() {
            @Override
            public void onFinish(String response) {
                parseResponse(response, ARG1_TYPE_ACTIVE, true);
            }

            @Override
            public void onError(Exception e) {
                if (App.DEBUG) {
                    Log.e("HttpRequestUtil", "Exception");
                }
                e.printStackTrace();
                try {
                    sendMessage(true, HANDLE_CODE_ERROR, ARG1_TYPE_ACTIVE, ARG2_NET_WORK_ERROR, null);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    private Map<String, String> getParamsMap(Context context, String appversionName, String locationName, String appid, String sig) {
        // A TreeMap keeps the keys in ascending order, so the map given to buildSig is ordered
        // appid, channel, imeiId, locationName, oemId, platform, softName, systemVersion,
        // terminalEdition, terminalVersion.
        Map<String, String> map = new TreeMap<>();
        map.put("softName", appversionName);//应用名称
        map.put("oemId", Utils.getOemid()); //合作伙伴标识
        map.put("channel", "car");//渠道号
        map.put("imeiId", Utils.getDeviceId());//IMEI号
        map.put("platform", Utils.getPlatformName());//厂商名称
        map.put("systemVersion", Utils.getSystemVersion());//系统版本
        map.put("terminalVersion", Utils.getVerCode(context) + "");
        map.put("locationName", locationName);//选择区域
        map.put("terminalEdition", Utils.getVerName(App.INSTANCE));
        map.put("appid", appid);
        // "sig" is added only after buildSig has read the map, so the signature is computed over
        // the other ten entries and is not part of its own input.
        map.put("sig", Utils.buildSig(map, sig));
        return map;
    }

    /**
     * The context, name and location arguments are ignored. The result is always the current URL
     * field.
     */
    private String getUrl(Context context, String appversionName, String locationName) {
        return URL;
    }


    /**
     * 检查更新 ， 后台通过http请求版本升级信息
     *
     * @param appversionName 应用名称
     * @param location       选择区域
     */
    public void passiveInspect(String appversionName, String location, String appid, String sig) {
        passiveInspect(appversionName, location, appid, sig, new BootCompletePolicy(), true);
    }

    /**
     * 使用默认的IRemindPolicy，设置showDialog 是否弹出更新对话框
     *
     * @param appversionName 应用名称
     * @param location       选择区域
     */
    public void passiveInspect(String appversionName, String location, String appid, String sig, boolean showDialog) {
        passiveInspect(appversionName, location, appid, sig, new BootCompletePolicy(), showDialog);
    }

    /**
     * 检查更新 ， 后台通过http请求版本升级信息
     *
     * @param appversionName 应用名称
     * @param location       选择区域
     * @param policy         更新提醒的规则，为空时使用开机提醒规则
     * @param showDialog     是否弹出更新对话框
     */
    public void passiveInspect(String appversionName, String location, String appid, String sig, IRemindPolicy policy, boolean showDialog) {
        // A null policy falls back to BootCompletePolicy, which reminds only while the "isBoot"
        // preference set by openTheBootToRemind is true.
        policy = policy == null ? new BootCompletePolicy() : policy;
        passiveInspect(App.INSTANCE, appversionName, location, appid, sig, policy, showDialog);
    }


    /**
     * 检查更新 ， 后台通过http请求版本升级信息
     *
     * @param context        context
     * @param appversionName 应用名称
     * @param location       选择区域
     * @param policy         更新提醒的规则
     * @param showDialog     是否弹出更新对话框
     */
    public void passiveInspect(final Context context, final String appversionName, String location, String appid, String sig, IRemindPolicy policy, final boolean showDialog) {
        // Unlike activeInspect, this path shows no loading view and no toast when the network is
        // unavailable or the policy declines.
        mContext = context;
        if (!Utils.isAvailable(App.INSTANCE)) {
            return;
        }
        // A null policy or a policy that declines stops the check here, before any request is
        // built.
        if (policy == null || !policy.whetherToRemind()) {
            return;
        }

        Map<String, String> map = getParamsMap(context, appversionName, location, appid, sig);

        String url = getUrl(context, appversionName, location);

        HttpRequestUtil.doJsonPost(url, map, new HttpCallbackListener() {
            @Override
            public void onFinish(String response) {
                parseResponse(response, ARG1_TYPE_PASSIVE, showDialog);

            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }
        });

        // The reminder is closed right after the POST is handed off, not when a reply arrives. A
        // request that later fails therefore still uses up the reminder; with BootCompletePolicy,
        // "isBoot" is false until openTheBootToRemind runs again.
        policy.closeRemind();
    }

    /**
     * 设置更新界面，用来显示更新信息
     */
    public void setAppVersionDisplay(AppVersionDisplay appVersionDisplay) {
        mAppVersionDisplay = appVersionDisplay;
    }


    /**
     * 设置显示下载进度的界面
     */
    public <T> void setDownloadProgressDisplay(ProgressDisplay<T> display) {
        mDownloadProgressDisplay = display;
    }


    public void openTheBootToRemind() {
        Utils.putBooleanSp("isBoot", true);
    }

    public boolean haveUpgrade() {
        return Utils.getBooleanSp("haveUpgrade");
    }

    public int getNewVersionCode() {
        return Utils.getIntSp("newVersionCode");
    }

    /**
     * When showDialog is false, sendMessage drops every result, but a successful reply still sends
     * the QUERY_VERSION_RESULT broadcast and still writes the preferences.
     */
    private void parseResponse(String response, int type, boolean showDialog) {
        if (App.DEBUG) {
            Log.e(TAG, "response:" + response);
        }

        // After destory the handler is null, so a reply arriving late is logged and then ignored
        // entirely.
        if (mHandler == null) {
            return;
        }

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(response);
            if (App.DEBUG) {
                Log.e(TAG, "jsonObject.getString(code):" + jsonObject.getString("code"));
            }
            // optString is used only here, so a reply without "code" fails this test and then
            // throws at the first getString below. That JSONException reports ARG2_PARSE_ERROR.
            if ("CD000001".equals(jsonObject.optString("code"))) {
                JSONObject body = jsonObject.getJSONObject("body");
                VUpdateBean updateBean = new VUpdateBean();
                updateBean.setEnglishName(body.optString("englishName"));
                updateBean.setSoftTitle(body.optString("softTitle"));
                updateBean.setSoftName(body.optString("softName"));
                updateBean.setSoftSize(body.optString("softSize"));
                // addressLink and softCode use getString, so leaving either out raises
                // JSONException before any message is sent. The other fields fall back to an empty
                // string.
                updateBean.setAddressLink(body.getString("addressLink"));
                updateBean.setSoftCode(body.getString("softCode"));
                updateBean.setVersion(body.optString("version"));
                updateBean.setContent(body.optString("content"));
                updateBean.setSoftCompileTime(body.optString("softCompileTime"));
                updateBean.setForcedUpgrade(body.optString("forcedUpgrade"));

                // The handler message goes out before the broadcast and the preference writes. The
                // UI can therefore show the update before haveUpgrade is persisted.
                sendMessage(showDialog, HANDLE_CODE_SUCCESS, type, 0, updateBean);

                // Listeners receive the check type, the bean and haveUpgrade=true. No broadcast is
                // sent for the no-upgrade or error codes.
                Intent intent = new Intent("upgrade.intent.action.QUERY_VERSION_RESULT");
                intent.putExtra("activeType", type);
                intent.putExtra("result", updateBean);
                intent.putExtra("haveUpgrade", true);
                LocalBroadcastManager.getInstance().sendBroadcast(intent);
                // These two values are what haveUpgrade, getNewVersionCode and checkUpgrade read
                // later. softCode must be a decimal integer for Integer.valueOf to accept it.
                Utils.putBooleanSp("haveUpgrade", true);
                Utils.putIntSp("newVersionCode", Integer.valueOf(updateBean.getSoftCode()));
                // the answer AppSettingsActivity shows the newer version from
                PreferencesUtils.putString(App.INSTANCE, "upgradeContent", response);

            } else if ("CD003001".equals(jsonObject.getString("code")) ||
                    "CD003002".equals(jsonObject.getString("code"))) {
                // Both no-upgrade codes are reported as success with a null object, which the
                // handler treats differently for active and passive checks.
                sendMessage(showDialog, HANDLE_CODE_SUCCESS, type, 0, null);
                if (App.DEBUG) {
                    Log.e(TAG, "版本无须升级");
                }
            } else if ("CD001001".equals(jsonObject.getString("code"))) {
                sendMessage(showDialog, HANDLE_CODE_ERROR, type, ARG2_INVALID_REQUEST_URL, Utils.getString(R.string.upgrade_invalid_request_url));
            } else if ("CD001003".equals(jsonObject.getString("code"))) {//参数不能为空
                sendMessage(showDialog, HANDLE_CODE_ERROR, type, ARG2_REQUEST_ARGUMENT_NOT_NULL, Utils.getString(R.string.upgrade_request_argument_not_null));
            } else if ("CD001004".equals(jsonObject.getString("code"))) {//参数错误
                sendMessage(showDialog, HANDLE_CODE_ERROR, type, ARG2_REQUEST_ARGUMENT_ERROR, Utils.getString(R.string.upgrade_request_argument_error));
            } else if ("CD001013".equals(jsonObject.getString("code"))) {//数据查询失败
                sendMessage(showDialog, HANDLE_CODE_ERROR, type, ARG2_DATA_QUERY_FAIL, Utils.getString(R.string.upgrade_data_query_fail));
            } else if ("CD001007".equals(jsonObject.getString("code"))) {//不合法的请求
                sendMessage(showDialog, HANDLE_CODE_ERROR, type, ARG2_ILLEGAL_REQUEST, Utils.getString(R.string.upgrade_illegal_request));
            } else if ("CD001015".equals(jsonObject.getString("code"))) {//网络请求出错
                sendMessage(showDialog, HANDLE_CODE_ERROR, type, ARG2_NET_WORK_REQUEST_FAIL, Utils.getString(R.string.upgrade_net_work_request_fail));
            } else {
                // Any code not matched above becomes ARG2_QUERY_VERSION_ERROR with no text, which
                // maps to a fixed string resource in the handler.
                sendMessage(showDialog, HANDLE_CODE_ERROR, type, ARG2_QUERY_VERSION_ERROR, null);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON, a missing "body", or a missing required field all end up here.
            sendMessage(showDialog, HANDLE_CODE_ERROR, type, ARG2_PARSE_ERROR, null);
        }

        if (App.DEBUG)
            Log.e("HttpRequestUtil", "response : " + response);
    }

    /**
     * 异步方式，Handler处理数据
     */
    private void sendMessage(boolean showDialog, int type, int what, int ext, Object object) {
        // The second and third int arguments become Message.arg1 and arg2, and the first becomes
        // Message.what. A false showDialog posts nothing at all.
        if (showDialog) {
            Message.obtain(mHandler, type, what, ext, object).sendToTarget();
        }
    }

    /**
     * 更新方法
     */
    public boolean updateDownload(VUpdateBean updateBean) {
        // Throttles calls; for example, a second call 400 ms after one that passed this check is
        // refused with false and does not move mLastExeTime.
        if (System.currentTimeMillis() - mLastExeTime < 1000) {//点击过快处理
            return false;
        }
        mLastExeTime = System.currentTimeMillis();

        if (!Utils.isAvailable(App.INSTANCE)) {
            Toast.makeText(App.INSTANCE, App.INSTANCE.getString(R.string.upgrade_network_error_check), Toast.LENGTH_SHORT).show();
            return false;
        }

        // External storage must be mounted, presumably because the package file from
        // Utils.getDownLoadFile is placed there.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(App.INSTANCE, App.INSTANCE.getString(R.string.upgrade_sd_error), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (updateBean == null || TextUtils.isEmpty(updateBean.getAddressLink())) {
            Toast.makeText(App.INSTANCE, App.INSTANCE.getString(R.string.upgrade_update_address_illegal), Toast.LENGTH_SHORT).show();
            return false;
        }

        File file = Utils.getDownLoadFile(updateBean.getVersion(), false);
        if (App.DEBUG) {
            Log.e(TAG, "file.exists():" + file.exists());
            Log.e(TAG, " file.getAbsolutePath():" + file.getAbsolutePath());
            Log.e(TAG, " AppUtil.checkApkUpdatePackage() ：" + Utils.checkApkUpdatePackage(App.INSTANCE, file.getAbsolutePath()));
        }
        // An existing file that passes checkApkUpdatePackage goes straight to the installer. This
        // is the only case that returns true, and only when the installer was opened.
        if (file.exists() && Utils.checkApkUpdatePackage(App.INSTANCE, file.getAbsolutePath())) {
            boolean b = Utils.installUpdatePackage(updateBean.getVersion());
            if (App.DEBUG) {
                Log.e(TAG, "打开APK安装界面结果 ：" + b);
            }
            if (b) {
                return true;
            }
        }
        // An invalid file, or a valid one the installer could not open, is deleted so that
        // DownloadService starts from scratch.
        if (file.exists()) { //安装失败 则删除
            file.delete();
        }
        if (App.DEBUG) {
            Log.e(TAG, "开启安装失败 文件不存在、apk 不合法");
        }

        // The URL and versionName extras tell DownloadService what to fetch and how to name the
        // file that the DOWNLOAD_FINSH branch later installs.
        Intent intent = new Intent(App.INSTANCE, DownloadService.class);
        intent.putExtra("url", updateBean.getAddressLink());
        intent.putExtra("versionName", updateBean.getVersion());
        App.INSTANCE.startService(intent);
        // Marks a download as in progress for isDownloadingNow. The method still returns false
        // because nothing has been installed yet.
        App.mDownLoadStatus = 1;
        return false;
    }


    /**
     * Reads the shared status that updateDownload sets to 1. It reports true only for that exact
     * value.
     */
    public boolean isDownloadingNow() {
        return App.mDownLoadStatus == 1;
    }

    public void showLoadingView(Context context) {
        // Any earlier loading view is closed first, so at most one is shown and the field always
        // refers to the one on screen.
        dismissLoadingView();
        // The view is attached to the last resumed activity when one is known, and otherwise to
        // the caller's context.
        mLoadingView = LoadingView
                .create(mActivityLifecycleCallback.getCurActivity() == null ? context :
                        mActivityLifecycleCallback.getCurActivity())
                .setLabel(context.getString(R.string.upgrade_loading))
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);
        mLoadingView.show();
    }

    private void dismissLoadingView() {
        if (mLoadingView != null) {
            mLoadingView.dismiss();
            mLoadingView = null;
        }
    }

    /**
     * Unregisters the receiver, releases both displays, drops pending messages and clears the
     * handler. After this, parseResponse ignores replies until getInstance runs init again.
     */
    public void destory() {
        if (mReceiver != null) {
            LocalBroadcastManager.getInstance().unregisterReceiver(mReceiver);
            mReceiver = null;
        }

        if (mDownloadProgressDisplay != null) {
            mDownloadProgressDisplay.onDestory();
        }
        if (mAppVersionDisplay != null) {
            mAppVersionDisplay.onDestory();
        }
        // removeCallbacksAndMessages(null) clears every pending result, so no dialog or toast
        // appears after teardown.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        mContext = null;
        dismissLoadingView();
    }

    /**
     * Tracks the activity most recently resumed, so dialogs and the loading view can be attached
     * to a visible window instead of the application context.
     */
    private static class ActivityLifecycleCallBack implements Application.ActivityLifecycleCallbacks {
        private Activity mCurActivity;

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Pausing or stopping does not clear this, so the stored activity can be one that has
            // gone to the background.
            mCurActivity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Cleared only when the destroyed activity is the one stored, so destroying an older
            // activity in the back stack leaves the current reference in place.
            if (mCurActivity == activity) {
                mCurActivity = null;
            }
        }

        public Activity getCurActivity() {
            return mCurActivity;
        }
    }

    /**
     * Falls back to the application instance when no resumed activity is known, for example when a
     * passive check replies before any activity has resumed.
     */
    private Context getContext() {
        return mActivityLifecycleCallback.getCurActivity() == null ? App.INSTANCE :
                mActivityLifecycleCallback.getCurActivity();
    }

    /**
     * Default reminder rule: remind only while the "isBoot" preference is true, and clear it once
     * a check has been dispatched.
     */
    private static class BootCompletePolicy implements IRemindPolicy {

        @Override
        public boolean whetherToRemind() {
            return Utils.getBooleanSp("isBoot");
        }

        @Override
        public void closeRemind() {
            Utils.putBooleanSp("isBoot", false);
        }
    }
}
