/*
 * Handles navigation pushes that arrive over the messenger channel. A push with the expected
 * message id is parsed from JSON, saved to a local file, turned into a NavigationBean, reported
 * back to the server and shown in the view's navigation window. The presenter registers itself
 * with MessageDeliver when it is constructed and unregisters in destroy. bindService connects to
 * the core message service by intent action, and markMeetMessage posts a meet-message status for a
 * bean to the server.
 */
package com.quamedex.dofuncarhelp.presenter;

import android.content.Context;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.quamedex.dofuncarhelp.api.QuameDexApiConstant;
import com.quamedex.dofuncarhelp.bean.NavigationBean;
import com.quamedex.dofuncarhelp.contract.WeChatPickPersonContract;
import com.quamedex.dofuncarhelp.net.HttpManager;
import com.quamedex.bases.utils.DFLog;
import com.quamedex.dofuncarhelp.utils.FileStorageManager;
import com.quamedex.dofuncarhelp.utils.ToolsUtil;
import com.quamedex.messenger.EmqMessage;
import com.quamedex.messenger.MessageDeliver;
import com.quamedex.messenger.client.Connection;
import com.quamedex.messenger.client.IMessageApplyCallback;
import com.quamedex.messenger.client.IServiceConnectCallback;
import com.quamedex.messenger.client.ServiceBinder;
import com.quamedex.messenger.server.IAppMessage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * discription 微信接人
 */

public class WeChatPickPersonPresenter implements WeChatPickPersonContract.Presenter, IAppMessage, IMessageApplyCallback {

    private final static String TAG = "WeChatPickPersonPresenter";
    /**
     * receiveMqMessage handles only MQ messages whose msgId equals this value and ignores all
     * others.
     */
    private final static String MSG_ID = "0901";
    /**
     * Intent action that bindService uses to bind the message service.
     */
    private final static String ACTION = "com.tw.core.model.MessageService";
    private Context mContext;
    private WeChatPickPersonContract.View mView;

    public WeChatPickPersonPresenter(Context context, WeChatPickPersonContract.View view) {
        mContext = context;
        mView = view;
        // Registration happens once per instance, and destroy is its only counterpart, so each
        // presenter must be destroyed to be unregistered.
        MessageDeliver.get().register(this);
    }

    @Override
    public void bindService() {
        // The connect callback only logs; the Connection object is not kept.
        ServiceBinder.getInstance().bindService(mContext, ACTION, new IServiceConnectCallback() {
            @Override
            public void onConnectSuccess(Connection connection) {
                DFLog.d(TAG, "链接");
            }
        });
    }

    @Override
    public void destroy() {
        MessageDeliver.get().unRegister(this);
    }

    @Override
    public void markMeetMessage(String optionState, NavigationBean navigationBean) {
        // The request body holds the device id, the bean's message id, open id and share time,
        // plus the caller's option state. The response is only logged, and failures are logged
        // without being retried or shown.
        Map<String, Object> map = new HashMap<>();
        map.put("imeiId", ToolsUtil.getDeviceId());
        map.put("messageId", navigationBean.getMessageId());
        map.put("openId", navigationBean.getOpenId());
        map.put("optionState", optionState);
        map.put("shareTime", navigationBean.getShareTime());
        HttpManager.getInstance().doJson(QuameDexApiConstant.ConstantApi.MEET_MESSGAE_URL, map, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                DFLog.d(TAG, "--RecSmsToPost-- %s", response.toString());
            }

            @Override
            public void onFail(Exception e) {
                DFLog.e(TAG, "--RecSmsToPost-- %s", e);
            }
        });
    }

    @Override
    public int[] getMessageId() {
        return new int[]{9999};
    }

    @Override
    public void onApply(Message message) {

    }

    @Override
    public void receiveMessage(Message message) {

    }

    @Override
    public void receiveMqMessage(Messenger reMessenger, EmqMessage emqMessage) {
        try {
            // TextUtils.equals is null-safe, so a message with no msgId is skipped rather than
            // throwing.
            if (TextUtils.equals(emqMessage.msgId, MSG_ID)) {
                JSONObject jsonObject = new JSONObject(emqMessage.content);
                DFLog.json("导航数据", jsonObject.toString());
                // The status field is added before storing and parsing, so both the saved file
                // entry and the bean's reported status carry "00".
                jsonObject.put("reportedStatus", "00");
                // Any JSONException from building or updating the object skips the rest, so
                // nothing is stored, reported or shown, and the catch only prints the stack trace.
                FileStorageManager.getInstance().insert("NavigationData.json", jsonObject, true);
                NavigationBean navigationBean = parseNavigationResponse(jsonObject);
                if (navigationBean != null) {
                    // The server is told "99" for each parsed push before the view is updated, and
                    // showing the window also needs a non-null view.
                    markMeetMessage("99", navigationBean);
                    if (mView != null) {
                        mView.showNaviWindow(navigationBean, -101);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void receiveAppMessage(Messenger req, String action) {

    }


    /**
     * 解析导航返回的消息
     */
    private NavigationBean parseNavigationResponse(JSONObject jsonObject) {
        // Every field is read with optString, so a missing key does not throw.
        if (jsonObject != null) {
            NavigationBean navigationBean = new NavigationBean();
            navigationBean.setImeiId(jsonObject.optString("wmmImeiid"));
            navigationBean.setLatCode(jsonObject.optString("wmmLatcode"));
            navigationBean.setLngCode(jsonObject.optString("wmmLngcode"));
            navigationBean.setShareTime(jsonObject.optString("wmmSharetime"));
            navigationBean.setTime_hour(jsonObject.optString("wmmSharetime"));
            navigationBean.setAddress(jsonObject.optString("wmmLocation"));
            navigationBean.setOpenId(jsonObject.optString("wmmUserid"));
            navigationBean.setMessageId(jsonObject.optString("wmmId"));
            navigationBean.setType(jsonObject.optString("wmmBusiness"));
            navigationBean.setOemId(jsonObject.optString("wmmOemid"));
            navigationBean.setReportedStatus(jsonObject.optString("reportedStatus"));
            // The type label comes from the business field, replacing the wmmBusiness value set
            // above. For example, "mp_wechat_meet" and "mp_appoint_avigraph" each map to their own
            // label, and anything else, including a missing field, gets the generic label.
            String business = jsonObject.optString("business");
            if (!TextUtils.isEmpty(business) && business.equals("mp_wechat_meet")) {
                navigationBean.setType("微信接人");
            } else if (!TextUtils.isEmpty(business) && business.equals("mp_appoint_avigraph")) {
                navigationBean.setType("预约导航");
            } else {
                navigationBean.setType("导航");
            }
            return navigationBean;
        }
        // Null input yields null, which the caller checks before reporting or showing anything.
        return null;
    }
}
