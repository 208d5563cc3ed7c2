/*
 * Fetches card state, remaining data flow, user data and recharge package lists for one card
 * through CardControlCenter, UserManager and HttpManager, and pushes each answer to the
 * FlowRechargeView it was given. Callbacks check flowRechargeView for null before use, because
 * viewDestroy clears it and answers arriving after that then skip their view updates. mIccid is
 * the card key most requests read when they are issued, so changeIccid must run before refreshData
 * for new requests to target the new card. Package lists are also written to preferences and to
 * files so a later failed request can fall back to them. nullUrl keeps the last buy QR code for
 * geturl.
 */
package com.quamedex.dofuncarhelp.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.mellator.user.AccountManager;
import cn.mellator.user.bean.Token;
import cn.mellator.user.response.TokenRefreshResponse;

import com.android.volley.NetworkResponse;
import com.quamedex.bases.device.Device;
import com.quamedex.dofuncarhelp.api.QuameDexApiConstant;
import com.quamedex.dofuncarhelp.app.QuamedexApplication;
import com.quamedex.dofuncarhelp.bean.CardFlowBean;
import com.quamedex.dofuncarhelp.bean.CardStateBean;
import com.quamedex.dofuncarhelp.bean.FlowBuyPackgeListBean;
import com.quamedex.dofuncarhelp.bean.FlowRechargePackagesBean;
import com.quamedex.dofuncarhelp.bean.NewCardFreeFlowBean;
import com.quamedex.dofuncarhelp.bean.PersonalInfoBean;
import com.quamedex.dofuncarhelp.contract.NewFlowRechargeContract;
import com.auth0.android.jwt.JWT;
import com.quamedex.dofuncarhelp.main.IUserManager;
import com.quamedex.dofuncarhelp.main.R;
import com.quamedex.dofuncarhelp.main.UserManager;
import com.quamedex.dofuncarhelp.main.controller.CardControlCenter;
import com.quamedex.dofuncarhelp.main.controller.ConfigCenter;
import com.quamedex.dofuncarhelp.main.controller.IControl;
import com.quamedex.dofuncarhelp.net.CacheVolleyError;
import com.quamedex.dofuncarhelp.net.HttpManager;
import com.quamedex.dofuncarhelp.net.ParamBuilder;
import com.quamedex.bases.utils.DFLog;
import com.quamedex.dofuncarhelp.utils.FileUtils;
import com.quamedex.dofuncarhelp.utils.PreferencesUtils;
import com.quamedex.dofuncarhelp.utils.StringUtil;
import com.quamedex.dofuncarhelp.utils.ToolsUtil;
import com.quamedex.dofuncarhelp.view.widget.ActivateCallBack;
import com.quamedex.dofuncarhelp.view.window.NoAuthenticationWarningDailog;
import com.quamedex.dofuncarhelp.view.window.RealNameAuthentication;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Serves both as the contract presenter and as the ActivateCallBack that the no-authentication
 * dialog calls, which leads on to requestBindCode.
 */
public class NewFlowRechargePresenterImpl implements NewFlowRechargeContract.FlowRechargePresenter, ActivateCallBack {
    String TAG = "NewFlowRechargePresenterImpl";
    Context mContext;
    private NewFlowRechargeContract.FlowRechargeView flowRechargeView;
    /**
     * Card id sent with each request, read at the moment the request is built;
     * getNewFlowPackageList copies it into a final local, so its file fallback and file write use
     * the card the request was made for even if changeIccid runs meanwhile.
     */
    private String mIccid;

    /**
     * Used by reportSimCardChange to serialize the card list; getNewFlowPackageList parses with a
     * Gson of its own.
     */
    private Gson gson;

    /**
     * Writes package lists under FileUtils.SDCardRoot + "activateData/" and reads the per-card
     * copy back when getNewFlowPackageList fails without a cached response.
     */
    private FileUtils fileUtils = new FileUtils();

    public NewFlowRechargePresenterImpl(Context context, NewFlowRechargeContract.FlowRechargeView flowRechargeView, String iccid) {
        this.flowRechargeView = flowRechargeView;
        this.mContext = context;
        this.mIccid = iccid;
        gson = new Gson();
    }

    @Override
    public void refreshData() {
        if (AccountManager.get().getCacheToken() != null && !TextUtils.isEmpty(AccountManager.get().getCacheToken().getToken()))
            requestFreeFlowOrRealName();
        requestJudgmentICCID();
        requestUserInfo();
        getFlowUseStatus();
        getFlowPackageList();
        getNewFlowPackageList();
    }

    @Override
    public void changeIccid(String iccid) {
        this.mIccid = iccid;
    }

    @Override
    public void getFlowUseStatus() {
        CardControlCenter.getInstance().queryCardRemainFlow(new IControl.CardFlowCallback() {
            @Override
            public void onGetCardFlowData(CardFlowBean cardFlowBean) {
                if (flowRechargeView != null) {
                    flowRechargeView.updateFlowInfo(cardFlowBean);
                }
            }

            @Override
            public void onError(String s, String s1) {
                if (flowRechargeView != null) {
                    flowRechargeView.showToast(s1 != null ? s + s1 : s);
                    flowRechargeView.getCardFlowFailure();
                }
            }
        },mIccid);
    }

    @Override
    public void getNewFlowPackageList() {
        final String iccid = mIccid;
        String url = QuameDexApiConstant.ConstantApi.NWE_GET_QUAMEDEX_PACKAGE+"?iccid="+mIccid+"&source=car";
        DFLog.d(TAG, "queryNewCardFreeFlow: %s", url);
        HttpManager.getInstance().doGet(url, new HttpManager.HttpCallback() {
            @Override
            public void onFail(Exception e) {
                DFLog.e(TAG,"获取流量套餐数据失败 "+e);
                // A CacheVolleyError carries the last cached HTTP response; its body is decoded as
                // UTF-8 and its data handled as a fresh answer's is.
                if (e instanceof CacheVolleyError) {
                    NetworkResponse cache = ((CacheVolleyError) e).cache;
                    try {
                        String cacheData = new String(cache.data, "utf-8");
                        DFLog.d(TAG, "onFail: %s", cacheData);

                        // A body that is not JSON, or an exception thrown inside handleData, ends
                        // in the catch below and is reported as getRechargePackageFailure.
                        handleData(new JSONObject(cacheData).optString("data"));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        if (flowRechargeView != null) {
                            flowRechargeView.getRechargePackageFailure();
                        }
                    }
                }else{
                    // no cached response: fall back to the package list stored on disk
                    String flowList = fileUtils.getFlowListIccid(iccid);
                    // A missing or empty disk copy gives the view neither a list nor a failure
                    // callback.
                    if(!TextUtils.isEmpty(flowList)){
                        handleData(flowList);
                    }
                }
            }

            {
                ConfigCenter.getInstance().getCurrentSimInfo();
            }

            @Override
            public void onSuccess(JSONObject response) {
                DFLog.d(TAG, "请求流量套餐成功 %s", response.toString());
                // The code field is read but not checked, so the data of any answer reaches
                // handleData, unlike getFlowPackageList, which requires "0".
                String code = response.optString("code");
                String data1 = response.optString("data");
                handleData(data1);
            }

            // Stores the raw string in the "cacheFlowPackage" preference and in
            // activateData/<iccid> before any check, so "null" and "[]" are stored too.
            // getFlowPackageList writes the same preference key, so whichever answer is handled
            // last is the one kept there.
            private void handleData(String data) {
                PreferencesUtils.putString(QuamedexApplication.getAppContext(),"cacheFlowPackage",data);
                String filePath = FileUtils.SDCardRoot + "activateData/" + iccid;
                fileUtils.insert(filePath, data, false);
                // For a JSON null value, optString yields the text "null", which is caught here
                // together with an empty array "[]".
                if(data == null || data.equals("null") || data.equals("[]")){
                    return;
                }
                FlowBuyPackgeListBean flowBuyPackgeListBean = new Gson().fromJson(data, FlowBuyPackgeListBean.class);
                // Only the first entry of the list is used, and its package list is passed both as
                // the normal list and as the promotions list.
                if(flowBuyPackgeListBean.getList()!=null && flowBuyPackgeListBean.getList().size()>0){
                    List<FlowRechargePackagesBean> flowRecommendBeans = flowBuyPackgeListBean.getList().get(0).getFlowRechargePackagesBeanList();
                    List<FlowRechargePackagesBean> promotionsBeanList = flowBuyPackgeListBean.getList().get(0).getFlowRechargePackagesBeanList();
                    if (flowRecommendBeans != null && flowRechargeView != null) {
                        flowRechargeView.updateFlowPackageList(flowRecommendBeans);
                        flowRechargeView.updateFlowPromotionsPackageList(promotionsBeanList);
                    }
                    // The QR code is replaced only when the answer has one, so an answer without
                    // it leaves the previous nullUrl in place.
                    if(flowBuyPackgeListBean.getBuyQrCode() != null) {
                        nullUrl = flowBuyPackgeListBean.getBuyQrCode();
                    }
                }
            }
        });
    }

    /**
     * Last buy QR code from getNewFlowPackageList; empty until one arrives. geturl returns it.
     */
    public String nullUrl = "";

    @Override
    public void getFlowPackageList(){
        CardStateBean currentSimInfo = ConfigCenter.getInstance().getCardState();

        String cardType = "";
        if(currentSimInfo    != null){
            cardType = currentSimInfo.getCardType();
        }
        ParamBuilder paramBuilder = ParamBuilder.create().add("business","flow_all_package_type").add("channel","car").add("cardType",cardType).add("iccid",mIccid);
        HttpManager.getInstance().doJson(QuameDexApiConstant.ConstantApi.GET_QUAMEDEX_PACKAGE, paramBuilder.build(), new HttpManager.HttpCallback() {
            @Override
            public void onFail(Exception e) {
                DFLog.e(TAG,"获取流量套餐数据失败old "+e);
                if (e instanceof CacheVolleyError) {
                    NetworkResponse cache = ((CacheVolleyError) e).cache;
                    try {
                        DFLog.d(TAG, "onFail: %s", cache);
                        JSONObject jsonObject = new JSONObject(new String(cache.data, "utf-8"));
                        handleData(jsonObject);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        if (flowRechargeView != null) {
                            flowRechargeView.getRechargePackageFailure();
                        }
                    }
                }
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                DFLog.d(TAG, "请求流量套餐成功 %s", jsonObject.toString());
                handleData(jsonObject);
            }

            // Needs code "0"; the data is stored under the same "cacheFlowPackage" key as the new
            // list and in the file activateData/flowList, which all cards share. The promotions
            // list is read from the static ToolsUtil.flowRecommendBeanList after the
            // getFlowPackageBean call.
            private void handleData(JSONObject response) {
                String code = response.optString("code");
                if ("0".equals(code)) {
                    String data = response.optString("data");
                    PreferencesUtils.putString(QuamedexApplication.getAppContext(),"cacheFlowPackage",data);
                    String filePath = FileUtils.SDCardRoot + "activateData/" + "flowList";
                    fileUtils.insert(filePath,data,false);
                    List<FlowRechargePackagesBean> flowRecommendBeans = ToolsUtil.getFlowPackageBean(data);
                    List<FlowRechargePackagesBean> flowRecommendBeanList = ToolsUtil.flowRecommendBeanList;
                    if (flowRecommendBeans != null && flowRechargeView != null) {
                        flowRechargeView.updateFlowPackageList(flowRecommendBeans);
                        flowRechargeView.updateFlowPromotionsPackageList(flowRecommendBeanList);
                    }
                } else {
                    if (flowRechargeView != null) {
                        flowRechargeView.getRechargePackageFailure();
                        flowRechargeView.showToast("获取充值套餐失败" + code);
                    }
                }
            }
        });
    }

    @Override
    public void viewDestroy() {
        flowRechargeView = null;
    }

    @Override
    public void showNoAuthenticationWindow() {
        NoAuthenticationWarningDailog noAuthenticationWarningDailog = new NoAuthenticationWarningDailog(mContext);
        noAuthenticationWarningDailog.openBombBox();
        noAuthenticationWarningDailog.setActtvateCallBack(this);
    }

    @Override
    public void activateCallBack() {
        requestBindCode();
    }

    @Override
    public void requestBindCode() {
        DFLog.d(TAG, "requestBindCode");
        if (AccountManager.get().getCacheToken() != null && !TextUtils.isEmpty(AccountManager.get().getCacheToken().getToken())) {
            DFLog.d(TAG, "请求绑定二维码 %s", QuameDexApiConstant.ConstantApi.GET_ACTIVATE_CODE_URL);
            if (ToolsUtil.isNetworkAvailable(QuamedexApplication.getAppContext())) {
                if (AccountManager.get().getCacheToken() != null && AccountManager.get().getCacheToken().getToken() != null) {
                    if (flowRechargeView != null) {
                        flowRechargeView.showLoadWindow();
                    }
                    String wxDeviceID = PreferencesUtils.getString(QuamedexApplication.getAppContext(), "wxDeviceID", "");
                    CardControlCenter.getInstance().queryNewCardFreeFlow(new IControl.CardFreeFlowCallback() {
                        @Override
                        public void hasFreeFlow(NewCardFreeFlowBean newCardFreeFlowBean) {
                            if (flowRechargeView != null) {
                                flowRechargeView.dismissLoadWindow();
                            }
                            Intent intent = new Intent(mContext, RealNameAuthentication.class);
                            intent.putExtra("formatInfo", newCardFreeFlowBean.getFormatInfo());
                            intent.putExtra("packageInfo", newCardFreeFlowBean.getPackageInfo());
                            intent.putExtra("url", newCardFreeFlowBean.getUrl());
                            intent.putExtra("authStatus", newCardFreeFlowBean.getAuthStatus());
                            intent.putExtra("receiveStatus", newCardFreeFlowBean.getReceiveStatus());
                            intent.putExtra("iccid",mIccid);
                            // Lets startActivity work when mContext is not an Activity context,
                            // since such a context needs a new task.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);
                        }

                        @Override
                        public void noFreeFlow() {
                            if (flowRechargeView != null) {
                                flowRechargeView.dismissLoadWindow();
                            }
                        }

                        @Override
                        public void onFail() {
                            if (flowRechargeView != null) {
                                flowRechargeView.dismissLoadWindow();
                            }
                        }

                        // Left empty because the loading window was already shown before the
                        // query.
                        @Override
                        public void start() {

                        }
                    },mIccid);
                } else {
                    AccountManager.get().goLoginOutActivity();
                    return;
                }
            } else {
                if (flowRechargeView != null) {
                    flowRechargeView.showToast(StringUtil.getStringFromRes(R.string.network_close));
                }
            }
        } else {
            AccountManager.get().goLoginOutActivity();
            return;
        }
    }

    @Override
    public void requestJudgmentICCID() {
        CardControlCenter.getInstance().queryCardBelong(mIccid, true, new IControl.CardCallback() {
            @Override
            public void onQuameDexCard(CardStateBean cardStateBean) {
                if (flowRechargeView != null) {
                    flowRechargeView.dismissLoadWindow();
                    flowRechargeView.handlerCardData(cardStateBean);
                }
            }

            @Override
            public void onNoQuameDexCard() {
                if (flowRechargeView != null) {
                    flowRechargeView.dismissLoadWindow();
                    flowRechargeView.noQuameDexCard();
                }
            }

            @Override
            public void onError(String s, String s1) {
                if (flowRechargeView != null) {
                    flowRechargeView.dismissLoadWindow();
                    if (s1 == null) {
                        flowRechargeView.showToast(s);
                        flowRechargeView.getCardInfoFailure();
                    } else {
                        flowRechargeView.showToast(s + s1);
                    }

                }
            }
        });
    }

    @Override
    public void requestUserInfo() {
        UserManager.getInstance().getUserData(new IUserManager.UserDataCallback() {
            @Override
            public void onSuccess(PersonalInfoBean personalInfoBean) {
                if (flowRechargeView != null) {
                    flowRechargeView.handlerUserData(personalInfoBean);
                }
            }

            @Override
            public void onFailure() {

            }

            @Override
            public void onNoBind() {
                if (flowRechargeView != null) {
                    flowRechargeView.deviceNoBind();
                }
            }

        });
    }

    @Override
    public void requestFreeFlowNoLogin(String iccid) {
        CardControlCenter.getInstance().queryNewCardFreeFlowNoLogin(new IControl.CardFreeFlowCallbackNoLogin() {
            @Override
            public void onSuccess(List<NewCardFreeFlowBean> list) {
                if (list.size() == 1) {
                    PreferencesUtils.putString(mContext, "card1freeflow", list.get(0).getPackageInfo());
                    PreferencesUtils.putString(mContext, "card2freeflow", "");
                } else {
                    PreferencesUtils.putString(mContext, "card1freeflow", list.get(0).getPackageInfo());
                    PreferencesUtils.putString(mContext, "card2freeflow", list.get(1).getPackageInfo());
                }
                String card1 = PreferencesUtils.getString(mContext, "card1freeflow", "");
                String card2 = PreferencesUtils.getString(mContext, "card2freeflow", "");
                if (flowRechargeView != null) {
                    flowRechargeView.freeFlowNoLogin();
                }

            }

            @Override
            public void onError() {

            }
        }, iccid);
    }

    @Override
    public void reportSimCardChange(Map<String, String> cardInfo1, Map<String, String> cardInfo2) {
        Log.d("yzm", "reportSimCardChange: ");
        if (ToolsUtil.isNetworkAvailable(mContext)) {
            List list = new ArrayList();
            // List contents: [c1] when only cardInfo1 is given, [c1, c2] when both are, and []
            // when cardInfo1 is null, even if cardInfo2 is not.
            if (cardInfo1 != null && cardInfo2 == null) {
                list.add(cardInfo1);
            } else if (cardInfo1 != null && cardInfo2 != null) {
                list.add(cardInfo1);
                list.add(cardInfo2);
            }
            final String listStr = gson.toJson(list);
            ParamBuilder paramBuilder = ParamBuilder.create()
                    .add("cid", Device.INSTANCE.getUniqueId())
                    .add("plat", Build.MODEL)
                    .add("cardListStr", listStr);
            HttpManager.getInstance().doJson(QuameDexApiConstant.ConstantApi.SIMCARD_CHANEGE_REPORT, paramBuilder.build(), new HttpManager.HttpCallback() {
                @Override
                public void onSuccess(JSONObject jo) {
                    String code = jo.optString("code");
                    if (code.equals("0")) {
                        DFLog.d(TAG, "卡号上报成功 %s", jo.toString());
                        String simcard0 = null;
                        String simcard1 = null;
                        // A missing slot is stored as "0", e.g. only cardInfo1 gives simCard0 =
                        // its iccid and simCard1 = "0"; when cardInfo1 is null but cardInfo2 is
                        // not, no branch matches and both are stored as null.
                        if (cardInfo1 == null && cardInfo2 == null) {
                            simcard0 = "0";
                            simcard1 = "0";
                        } else if (cardInfo1 != null && cardInfo2 == null) {
                            simcard0 = cardInfo1.get("iccid");
                            simcard1 = "0";
                        } else if (cardInfo1 != null && cardInfo2 != null) {
                            simcard0 = cardInfo1.get("iccid");
                            simcard1 = cardInfo2.get("iccid");
                        }
                        // Parses the cached login token as a JWT; its subject claim is saved as
                        // "wxuid".
                        JWT jwt = new JWT(AccountManager.get().getCacheToken().getToken());
                        PreferencesUtils.putString(mContext, "simCard0", simcard0);
                        PreferencesUtils.putString(mContext, "simCard1", simcard1);
                        PreferencesUtils.putString(mContext, "wxuid", jwt.getSubject());
                    }
                }

                @Override
                public void onFail(Exception e) {
                    DFLog.d(TAG, e.toString());
                    // token expired: refresh it and report again
                    if (e.toString().equals("com.android.volley.AuthFailureError")) {
                        AccountManager.get().refreshToken(new TokenRefreshResponse() {
                            @Override
                            public void onGetToken(Token token) {
                                reportSimCardChange(cardInfo1, cardInfo2);
                            }

                            @Override
                            public void onGetTokenFailure(final String s) {

                            }

                            @Override
                            public IBinder asBinder() {
                                return null;
                            }


                        });
                    }
                }
            });
        } else {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.network_close_sim_change), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void requestFreeFlowOrRealName() {

        if (ToolsUtil.isNetworkAvailable(mContext)) {
            CardControlCenter.getInstance().queryNewCardFreeFlow(new IControl.CardFreeFlowCallback() {
                @Override
                public void hasFreeFlow(NewCardFreeFlowBean newCardFreeFlowBean) {
                    if (flowRechargeView != null) {
                        flowRechargeView.handlerRealNameAuthentication(newCardFreeFlowBean);
                    }
                }

                @Override
                public void noFreeFlow() {
                    if (flowRechargeView != null) {
                        flowRechargeView.handlerIsRealName();
                    }
                }

                @Override
                public void onFail() {
                    if (flowRechargeView != null) {
                        flowRechargeView.dismissLoadWindow();
                    }
                }

                @Override
                public void start() {
                    DFLog.d(TAG, "star: ");
                    if (flowRechargeView != null) {
                        flowRechargeView.showLoadWindow();
                    }
                }
            },mIccid);
        } else {
            if (flowRechargeView != null) {
                DFLog.d(TAG, "requestFreeFlowOrRealName: ");
                flowRechargeView.dismissLoadWindow();
                flowRechargeView.noInterNetRealName();
            }
        }
    }

    @Override
    public void goFlowBuy() {

        // Payment continues only for a QuameDex card. For other cards the loading window is dismissed
        // and nothing else happens.
        CardControlCenter.getInstance().queryCardBelong(mIccid, true, new IControl.CardCallback() {
            @Override
            public void onQuameDexCard(CardStateBean cardStateBean) {
                if (flowRechargeView != null) {
                    flowRechargeView.dismissLoadWindow();
                }
                // continuePay checks the view reference itself, so calling it after dismissing is
                // harmless when the view is gone.
                continuePay();

            }

            @Override
            public void onNoQuameDexCard() {
                if (flowRechargeView != null) {
                    flowRechargeView.dismissLoadWindow();
                }
            }

            @Override
            public void onError(String s, String s1) {
                if (flowRechargeView != null) {
                    flowRechargeView.dismissLoadWindow();
                    flowRechargeView.showToast(s1 != null ? s + s1 : s);
                }

            }
        });
    }

    @Override
    public String geturl() {
        return nullUrl;
    }

    @Override
    public void continuePay() {
        if (flowRechargeView != null) {
            flowRechargeView.continuePay();
        }
    }
}
