/*
 * Keeps one shared instance that asks the backend about the SIM card in use and hands results to
 * callers through callback interfaces. queryCardBelong decides whether an ICCID belongs to the
 * service, stores the card state in ConfigCenter and preferences, and clears it otherwise.
 * queryCardRemainFlow fetches remaining data and passes it to sendBroadcastToLauncher, which also
 * reads the stored card state, so the card lookup should have run first for the broadcast to
 * report a service card. Activation QR tickets, real-name checks and free-data offers are separate
 * requests. The card and flow queries replay a cached response on CacheVolleyError through the
 * same parser used on success.
 */
package com.quamedex.dofuncarhelp.main.controller;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.mellator.user.AccountManager;
import cn.mellator.user.bean.Token;
import cn.mellator.user.response.TokenRefreshResponse;

import com.quamedex.bases.device.Device;
import com.quamedex.bases.utils.ToastUtil;
import com.quamedex.dofuncarhelp.api.QuameDexApiConstant;
import com.quamedex.dofuncarhelp.app.QuamedexApplication;
import com.quamedex.dofuncarhelp.bean.CardFlowBean;
import com.quamedex.dofuncarhelp.bean.CardStateBean;
import com.quamedex.dofuncarhelp.bean.NewCardFreeFlowBean;
import com.quamedex.dofuncarhelp.bean.SimInfo;
import com.quamedex.dofuncarhelp.main.UserManager;
import com.quamedex.dofuncarhelp.net.CacheVolleyError;
import com.quamedex.dofuncarhelp.net.HttpManager;
import com.quamedex.dofuncarhelp.net.ParamBuilder;
import com.quamedex.dofuncarhelp.utils.ACache;
import com.quamedex.bases.utils.DFLog;
import com.quamedex.dofuncarhelp.utils.DeviceInfoUtil;
import com.quamedex.dofuncarhelp.utils.FileUtils;
import com.quamedex.dofuncarhelp.utils.HttpUtils;
import com.quamedex.dofuncarhelp.utils.PreferencesUtils;
import com.quamedex.dofuncarhelp.utils.TextUtil;
import com.quamedex.dofuncarhelp.utils.ToolsUtil;
import com.quamedex.upgrade.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Of its methods, queryActivateCode, queryCardBelong, queryCardRemainFlow and getBrandConfig are
 * the IControl overrides; the rest are public helpers reached directly through getInstance.
 */
public class CardControlCenter implements IControl {
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static CardControlCenter INSTANCE;
    private static final String TAG = "CardControlCenter";
    /**
     * Used only to read the launcher version sent as carversion in queryCardBelong.
     */
    private FileUtils fileUtils = new FileUtils();
    /**
     * Shared by every response parser below to map the "data" payloads onto the bean classes.
     */
    Gson gson = new Gson();
    private ACache mACache;

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private CardControlCenter() {
        mACache = ACache.get(QuamedexApplication.getAppContext());
    }

    /**
     * Returns "unknow" only when no card state is stored; with a stored state, its actualsupplier
     * is returned as is, even if empty.
     */
    public static String getCardSupplier() {
        String supplier = "unknow";
        CardStateBean cardState = ConfigCenter.getInstance().getCardState();
        if (cardState != null) {
            supplier = cardState.getActualsupplier();
        }
        return supplier;
    }

    /**
     * Synchronized so two threads calling this before any instance exists still end up with a
     * single instance.
     */
    public static synchronized CardControlCenter getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new CardControlCenter();
        }
        return INSTANCE;
    }

    /**
     * LX卡：检测实名制
     */
    public void getLXCardRealNameState(String iccId, final Context context, final RealNameCallback callback) {
        // Only a positive answer is stored, so after one true result no request is made and the
        // callback gets true at once, while a false result is checked again on every call.
        boolean boolean_realName_state = PreferencesUtils.getBoolean(context, "LXCard_Real_Name_State", false);
        if (!boolean_realName_state) {
            // The ICCID is appended to the query string as given, next to a fixed operator value.
            String url = QuameDexApiConstant.ConstantApi.CHECK_REAL_NAME + "?operator=3&iccid=" + iccId;
            HttpManager.getInstance().doGet(url, new HttpManager.HttpCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    DFLog.json("实名验证情况 %s", jsonObject.toString());
                    String code = jsonObject.optString("code");
                    // For any code other than "0" the callback reports false.
                    if ("0".equals(code)) {
                        // optBoolean yields false when "data" is missing or not a boolean, so such
                        // a reply counts as not verified.
                        boolean data = jsonObject.optBoolean("data");
                        if (data) {
                            PreferencesUtils.putBoolean(context, "LXCard_Real_Name_State", true);
                        }
                        if (callback != null)
                            callback.onRealName(data);
                    } else if (callback != null) {
                        callback.onRealName(false);
                    }
                }

                @Override
                public void onFail(Exception e) {
                    // A network failure reports false but does not change the stored flag, so the
                    // next call retries.
                    e.printStackTrace();
                    if (callback != null)
                        callback.onRealName(false);
                }
            });
        } else {
            if (callback != null)
                callback.onRealName(true);
        }

    }

    @Override
    public void queryActivateCode(final ActivateCodeCallback callback, String wxDeviceId) {
        // The current network type string is what the backend receives as isWiFi.
        String isWiFi = HttpUtils.getCurrentNetType(QuamedexApplication.getAppContext());
        final String deviceId = ToolsUtil.getDeviceId();
        String oemId = Utils.getOemid();
        SimInfo currentSimInfo = ConfigCenter.getInstance().getCurrentSimInfo();
        Map<String, String> params = new HashMap<>();
        // With no SIM info, "0" is sent as the ICCID instead of skipping the request.
        params.put("iccId", currentSimInfo == null ? "0" : currentSimInfo.getIccId());
        params.put("deviceId", deviceId);
        params.put("oemId", oemId);//车厂定制的OEMid
        params.put("isWiFi", isWiFi);
        params.put("wxDeviceId", wxDeviceId);

        HttpManager.getInstance().doJson(QuameDexApiConstant.ConstantApi.GET_ACTIVATE_CODE_URL, params, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                DFLog.d(TAG, "请求激活二维码 %s", jsonObject.toString());
                // getString and getJSONObject throw when a key is missing; the catch below then
                // sends control on to onError.
                try {
                    String status = jsonObject.getString("code");
                    if ("CD000001".equals(status)) {//成功
                        JSONObject body = jsonObject.getJSONObject("body");
                        String wxDeviceId = body.getString("wxDeviceId");
                        String qrTicket = body.getString("qrticket");
                        // The returned wxDeviceId is saved even when the ticket turns out empty
                        // and the call ends in onError.
                        if (!TextUtils.isEmpty(wxDeviceId)) {
                            PreferencesUtils.putString(QuamedexApplication.getAppContext(), "wxDeviceID", wxDeviceId);
                        }
                        if (!TextUtils.isEmpty(qrTicket)) {
                            if (callback != null) {
                                callback.onSuccess(qrTicket);
                            }
                            // This return is the only way to skip onError, so a non-success code,
                            // an empty ticket or a parse exception all end in onError.
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    callback.onError();
                }
            }

            @Override
            public void onFail(Exception e) {
                e.printStackTrace();
                callback.onError();
            }
        });
    }

    @Override
    public void queryCardBelong(final String iccid, boolean urgent, final CardCallback callback) {
        // The same "0" placeholder that queryActivateCode sends for a missing SIM is treated here
        // like an empty ICCID: no request is made.
        if ("0".equals(iccid) || TextUtil.isEmptyOrNull(iccid)) {
            DFLog.e(TAG, "取不到ICCID值", new Object[0]);
            if (callback != null)
                callback.onNoQuameDexCard();
            return;
        }
        // urgent skips the cache check below and always asks the backend.
        if (!urgent) {
            // 判断本地缓存 若与当前保存的一致 则不再次请求后台
            CardStateBean cardState = ConfigCenter.getInstance().getCardState();
            SimInfo currentSimInfo = ConfigCenter.getInstance().getCurrentSimInfo();
            // Cached state is reused only when its ICCID is a prefix of the requested one and the
            // requested ICCID equals the current SIM's exactly; for example stored "8986001" with
            // requested and current "89860012345" returns the cached state without a request.
            if (cardState != null && !TextUtil.isEmptyOrNull(cardState.getIccid())
                    && iccid.startsWith(cardState.getIccid()) && currentSimInfo != null &&
                    TextUtils.equals(iccid, currentSimInfo.getIccId())) {
                DFLog.d(TAG, "与原先ICCID一致 不查卡信息", new Object[0]);
                if (callback != null) {
                    callback.onQuameDexCard(cardState);
                }
                return;
            }
        }

        String version = fileUtils.getLuancherVersion();
        Map<String, String> params = ParamBuilder
                .create()
                .add("iccid", iccid)
                .add("channel", "car")
                .add("carversion", version)
                .add("deviceId", ToolsUtil.getDeviceId()).build();
        HttpManager.getInstance().doJson(QuameDexApiConstant.ConstantApi.JUDGEMENT_QUAMEDEX_CARD_URL, params, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                DFLog.d(TAG, "判断当前流量使用卡" + jsonObject.toString());
                handleData(jsonObject);
            }

            // Shared by onSuccess and the cached-response path in onFail, so a replayed cache
            // entry updates the same state and preferences as a live reply.
            private void handleData(JSONObject jsonObject) {
                String code = jsonObject.optString("code");
                if ("0".equals(code)) {
                    try {
                        // If "data" is absent, the exception from toString on null is caught below
                        // and neither callback method runs.
                        JSONObject resultData = jsonObject.optJSONObject("data");
                        CardStateBean cardStateInfo = gson.fromJson(resultData.toString(), CardStateBean.class);
                        // Set to true before storing; when a callback is present, the same object
                        // is later set to whether this ICCID equals the standby ICCID.
                        cardStateInfo.setDefaultDataCard(true);
                        String actualSupplier = cardStateInfo.getActualsupplier();
                        // Only these two supplier codes trigger the icon; nothing in this branch
                        // hides it for other suppliers.
                        if ("06".equals(actualSupplier) || "07".equals(actualSupplier)) {
                            ToolsUtil.showAliIcon();
                        }
                        ConfigCenter.getInstance().putCardState(cardStateInfo);
                        // Marks in preferences that a service card was recognised.
                        PreferencesUtils.putInt(QuamedexApplication.getAppContext(), "QuameDexCard", 1);
                        PreferencesUtils.putBoolean(QuamedexApplication.getAppContext(), "isCustomized", Boolean.valueOf(cardStateInfo.getIsCustomized()));
                        //激活引导设置参数
                        String autoActivateRemindDay = cardStateInfo.getAutoActivateRemindDay();
                        // Long.valueOf throws on a null or non-numeric string, for example "3"
                        // stores 3 but "" aborts; the exception skips the remaining preferences
                        // and the callback.
                        PreferencesUtils.putLong(QuamedexApplication.getAppContext(), "autoActivateRemindDay", Long.valueOf(autoActivateRemindDay));
                        String mainActivateRemindDay = cardStateInfo.getMainActivateRemindDay();
                        PreferencesUtils.putLong(QuamedexApplication.getAppContext(), "mainActivateRemindDay", Long.valueOf(mainActivateRemindDay));
                        String activateWindowOverTimeMinute = cardStateInfo.getActivateWindowOverTimeMinute();
                        PreferencesUtils.putLong(QuamedexApplication.getAppContext(), "activateWindowOverTimeMinute", Long.valueOf(activateWindowOverTimeMinute));
                        String activateStatusFrequencyMinute = cardStateInfo.getActivateStatusFrequencyMinute();
                        PreferencesUtils.putLong(QuamedexApplication.getAppContext(), "activateStatusFrequencyMinute", Long.valueOf(activateStatusFrequencyMinute));
                        //定制属性
                        String customizedPackName = resultData.optString("customizedPackName", "");
                        String packageimg = resultData.optString("packageimg", "");
                        String themeShowImg = resultData.optString("themeShowImg", "");
                        PreferencesUtils.putString(QuamedexApplication.getAppContext(), "themeShowImg", themeShowImg);
                        PreferencesUtils.putString(QuamedexApplication.getAppContext(), "packageimg", packageimg);
                        PreferencesUtils.putString(QuamedexApplication.getAppContext(), "CustomizedPackName", customizedPackName);
                        if (callback != null) {
                            // The flag handed to the caller reflects whether the queried ICCID is
                            // the standby one, not the value stored first.
                            boolean isUse = DeviceInfoUtil.getStandbyIccid().equals(iccid);
                            DFLog.d(TAG, "onSuccess-保存ICCID: %s -- %s", DeviceInfoUtil.getStandbyIccid(), iccid);
                            cardStateInfo.setDefaultDataCard(isUse);
                            callback.onQuameDexCard(cardStateInfo);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Card state is cleared before the broadcast so the launcher receives
                    // isQuameDexCard=false together with zeroed flow fields.
                    ConfigCenter.getInstance().clearCardState();
                    ConfigCenter.getInstance().clearCardFlowInfo();
                    ConfigCenter.getInstance().clearCardFlowConfig();
                    sendBroadcastToLauncher(null);
                    // Callers learn of the non-service result only after all three stores are
                    // cleared and the default broadcast has gone out.
                    if (callback != null)
                        callback.onNoQuameDexCard();
                }
            }

            @Override
            public void onFail(Exception e) {
                // A CacheVolleyError carries the cached response body; it is decoded as UTF-8 and
                // parsed like a live reply, and if decoding or parsing fails the network error
                // callback runs instead.
                if (e instanceof CacheVolleyError) {
                    try {
                        String CacheData = new String(((CacheVolleyError) e).cache.data, "utf-8");
                        handleData(new JSONObject(CacheData));
                        return;
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                if (callback != null)
                    callback.onError("卡信息读取失败，请检查网络", null);

            }
        });
    }


    @Override
    public void queryCardRemainFlow(final CardFlowCallback callback, String iccid) {
        // An ICCID of "0" returns without any callback, so callers get no answer in that case.
        if ("0".equals(iccid))
            return;
        // business and version are fixed request values; only the ICCID varies.
        Map<String, String> params = ParamBuilder
                .create()
                .add("business", "flow_find_card_info")
                .add("iccid", iccid)
                .add("channel", "car")
                .add("version", "v2")
                .build();
        HttpManager.getInstance().doJson(QuameDexApiConstant.ConstantApi.GET_QUAMEDEX_REMAIN_FLOW_URL, params, new HttpManager.HttpCallback() {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                DFLog.d(TAG, "请求流量信息  %s", jsonObject.toString());
                handleData(jsonObject);
            }

            private void handleData(JSONObject jsonObject) {
                String code = jsonObject.optString("code");
                if ("0".equals(code)) {
                    // optString gives "" when "data" is missing, and Gson turns that into null, in
                    // which case the broadcast carries defaults, the callback receives null and no
                    // version is saved.
                    String resultData = jsonObject.optString("data");
                    CardFlowBean cardFlowBean = gson.fromJson(resultData, CardFlowBean.class);
                    // Stored before broadcasting so other readers of ConfigCenter see the same
                    // figures the launcher receives.
                    ConfigCenter.getInstance().putCardFlowData(cardFlowBean);
                    sendBroadcastToLauncher(cardFlowBean);
                    if (callback != null)
                        callback.onGetCardFlowData(cardFlowBean);
                    //保存流量配置版本号
                    if (cardFlowBean != null)
                        PreferencesUtils.putString(QuamedexApplication.getAppContext(), "FLOW_CONFIG_VERSION", cardFlowBean.getConfigVersion());
                } else {
                    if (callback != null)
                        callback.onError("流量信息请求失败", code);
                }
            }

            @Override
            public void onFail(Exception e) {
                e.printStackTrace();
                DFLog.e(TAG, "请求流量信息失败 " + e, new Object[]{});
                // Same cache fallback as in queryCardBelong; only encoding and JSON errors are
                // caught, and either leads to the network error message.
                if (e instanceof CacheVolleyError) {
                    try {
                        String CacheData = new String(((CacheVolleyError) e).cache.data, "utf-8");
                        handleData(new JSONObject(CacheData));
                        return;
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
                if (callback != null)
                    callback.onError("请求流量信息失败，请检查网络", null);

            }
        });
    }


    @Override
    public void getBrandConfig() {

    }

    /**
     *新版免费流量
     */
    public  void queryNewCardFreeFlow(CardFreeFlowCallback callback,String iccid) {
        // start is signalled before the request and again on each retry made after a token
        // refresh, since that retry re-enters this method.
        callback.start();
        // The device unique id is sent as cid alongside the ICCID.
        String cid = Device.INSTANCE.getUniqueId();
        String url = QuameDexApiConstant.ConstantApi.FREE_FLOW_DRAW + "?iccid=" + iccid + "&cid=" + cid;
        DFLog.d(TAG, "queryNewCardFreeFlow: "+url);
        HttpManager.getInstance().doGet(url, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(JSONObject t) {
                DFLog.d(TAG, "onSuccess: %s", t);
                // optString never returns null; a missing or empty "data" makes Gson return null,
                // which leads to noFreeFlow.
                String data = t.optString("data");
                if(data!=null && data!=null) {
                    NewCardFreeFlowBean freeFlowBean = gson.fromJson(data, NewCardFreeFlowBean.class);
                    DFLog.d(TAG, "onSuccess: %s", freeFlowBean);
                    if (freeFlowBean!=null) {
                        DFLog.d(TAG, "onSuccess: %s ", t);
                        callback.hasFreeFlow(freeFlowBean);
                    } else {
                        DFLog.d(TAG, "nofreeflow");
                        callback.noFreeFlow();
                    }
                }
            }

            @Override
            public void onFail(Exception e) {
                // if has no token or token is over time ,refresh it and get again
                if(e.toString().equals("com.android.volley.AuthFailureError")){
                    // 0 registers a listener that refreshes once the account SDK reports ready, 1
                    // refreshes at once, 2 only shows the SDK failure toast; in case 2, in the
                    // default case and when the SDK fails to start, the callback hears nothing.
                    int sdkInit = QuamedexApplication.getSdkInit();
                    switch (sdkInit) {
                        case 0:
                            DFLog.d(TAG, "sdknotInit: %s", sdkInit);
                            QuamedexApplication.setSdkInit(new QuamedexApplication.SdkInit() {
                                @Override
                                public void sdkIsInit() {
                                    DFLog.d(TAG, "sdkIsInit: %s", sdkInit);
                                    refreshToken();
                                }
                                @Override
                                public void sdkFailInit() {
                                    ToastUtil.showToast("账户体系sdk初始化失败");
                                }
                            });
                            break;
                        case 1:
                            DFLog.d(TAG, "sdkInit:  %s", sdkInit);
                            refreshToken();
                            break;
                        case 2:
                            ToastUtil.showToast("账户体系sdk初始化失败");
                            break;
                         default:
                             break;
                    }
                DFLog.d(TAG, "onFail: 请求失败 %s", e);
                } else {
                    callback.onFail();
                }
            }

            // On a new token the whole query is run again with the same callback and ICCID; a
            // refresh failure ends in onFail.
            final void refreshToken() {
                AccountManager.get().refreshToken(new TokenRefreshResponse.Stub() {
                    @Override
                    public void onGetToken(Token token) {
                        DFLog.d(TAG, "onGetToken: Has token");
                        queryNewCardFreeFlow(callback,iccid);
                    }

                    @Override
                    public void onGetTokenFailure(String msg) {
                        callback.onFail();
                        DFLog.d(TAG, "onGetTokenFailure: 请求失败 %s", msg);
                    }
                });
            }
        });
    }

    /**
     * 新版免费流量 未登录时
     */
    public  void queryNewCardFreeFlowNoLogin(CardFreeFlowCallbackNoLogin callback, String cardList){

        // The card list is placed into the query string unchanged.
        String url = QuameDexApiConstant.ConstantApi.FREE_FLOW_DRAW_NO_LOGIN + "?" + "cardList=" + cardList;
        DFLog.d(TAG, "queryNewCardFreeFlow: "+url);
        HttpManager.getInstance().doGet(url, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(JSONObject t) {
                String data = t.optString("data");
                // An empty payload or a null parse result calls neither callback method.
                if(data!=null && !data.isEmpty()) {
                    List<NewCardFreeFlowBean> listFreeFlowBean=gson.fromJson(data, new TypeToken<List<NewCardFreeFlowBean>>(){}.getType());
                    if (listFreeFlowBean!=null) {
                        callback.onSuccess(listFreeFlowBean);
                    }
                }
            }

            @Override
            public void onFail(Exception e) {
                // Any request failure maps to onError with no retry or token refresh.
                callback.onError();
            }
        });
    }

    /**
     * 发送流量信息广播
     */
    public void sendBroadcastToLauncher(CardFlowBean cardFlowBean) {
        // Everything sits in one try block: any exception, such as a non-numeric flow string, is
        // logged and no broadcast is sent.
        try {
            // These defaults go out whenever the bean or its resultMap is null, as on the
            // non-service path of queryCardBelong.
            int overFlow = 0;//剩余流量
            String unlimitflow = "00";//是否为无限流量
            String useFlow = "0";//使用流量
            String allFlow = "0";//总流量
            String supplier = "0";//供应商
            String time = "0";//时间
            float usePrecent = 0;//用了多少百分比
            String cardStatus = "0";//流量状态
            String operator = "0";//运营商

            String headPictruePath = FileUtils.getHeadPictruePath();
            CardStateBean cardState = ConfigCenter.getInstance().getCardState();
            String nickName = "";
            // Boolean.valueOf gives true only for the string "true" in any case; any other value,
            // null included, gives false.
            Boolean isActivated = false;
            boolean isQuameDexCard = false;
            if (cardState != null) {
                // Presence of cached card state alone decides isQuameDexCard.
                isActivated = Boolean.valueOf(cardState.getIsActivateFinish());
                isQuameDexCard = true;
            }
            if (cardFlowBean != null && cardFlowBean.getResultMap() != null) {
                overFlow = cardFlowBean.getResultMap().getOverFlow();
                unlimitflow = cardFlowBean.getResultMap().getUnlimitflow();
                useFlow = cardFlowBean.getResultMap().getUseFlow();
                allFlow = cardFlowBean.getResultMap().getAllFlow();
                supplier = cardFlowBean.getResultMap().getSupplier();
                time = cardFlowBean.getResultMap().getTime();
                usePrecent = cardFlowBean.getResultMap().getUseFlowPercent();
                cardStatus = cardFlowBean.getResultMap().getCardStatus();
                operator = cardFlowBean.getResultMap().getOperator();
            }
            // Values are parsed as floats and truncated toward zero, for example useFlow "12.7"
            // becomes 12 and a percentage of 87.6 becomes 87; a non-numeric string throws and
            // cancels the broadcast.
            int overFlow1 = Float.valueOf(overFlow).intValue();
            int useFlow1 = Float.valueOf(useFlow).intValue();
            int allFlow1 = Float.valueOf(allFlow).intValue();
            int usePrecent1 = Float.valueOf(usePrecent).intValue();
            nickName = UserManager.getInstance().getPersonalInfo().getUserName();
            // A null or empty user name is sent as "" so the key is always present.
            if (TextUtils.isEmpty(nickName)) nickName = "";
            JSONObject jsonObject = new JSONObject();
            // The same truncated remaining value goes out twice, as overFlow and remainFlow, both
            // as strings, while useFlow, allFlow and useFlowPercent are sent as numbers.
            jsonObject.put("overFlow", "" + overFlow1);
            jsonObject.put("useFlow", useFlow1);
            jsonObject.put("allFlow", allFlow1);
            jsonObject.put("unlimitflow", unlimitflow);
            jsonObject.put("supplier", supplier);
            jsonObject.put("time", time);
            jsonObject.put("useFlowPercent", usePrecent1);
            jsonObject.put("cardStatus", cardStatus);
            jsonObject.put("operator", operator);
            jsonObject.put("remainFlow", "" + overFlow1);
            jsonObject.put("headImgPath", headPictruePath);
            jsonObject.put("isActivatedFinish", isActivated);
            jsonObject.put("isQuameDexCard", isQuameDexCard);
            jsonObject.put("nickName", nickName);
            // Reads the image saved by queryCardBelong; it is "" until a card lookup has stored
            // one.
            String themeShowImg = PreferencesUtils.getString(QuamedexApplication.getAppContext(), "themeShowImg", "");
            jsonObject.put("themeShowImg", themeShowImg);
            Intent intent = new Intent();
            // Receivers depend on this action name and on the JSON text under the "FlowInfo"
            // extra.
            intent.setAction("quamedex.intent.receive.flow");
            intent.putExtra("FlowInfo", jsonObject.toString());
            QuamedexApplication.getAppContext().sendBroadcast(intent);
            DFLog.d(TAG, "----发送流量信息广播----内容, %s", jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
            DFLog.e(TAG, "" + e, new Object[]{});
        }
    }
}
