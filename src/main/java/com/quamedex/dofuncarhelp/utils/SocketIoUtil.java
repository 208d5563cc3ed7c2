/*
 * Keeps one Socket.IO client that carries the device id, OEM id and a fixed province in its query
 * string, and turns pushed navigation messages into stored records, server reports and a popup
 * window. setURL has to run first: it builds the socket, queues message 104 so the main-thread
 * handler creates the window, registers the listeners, connects and loads the message ids already
 * on disk. "connectMsg" events carry a batch (analysisJsonLogin) and "wechatMeetMsg" events carry
 * one message (parseJSONWithJSONObject). Both paths skip any messageId already present in the
 * stored list, number new records from a "navigationId" preference counter, append them to
 * NavigationData.json, report them with optionState "99" and post message 103 to show them.
 * onDestroy disconnects, removes the listeners and drops the socket.
 */
package com.quamedex.dofuncarhelp.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.quamedex.bases.utils.DFLog;
import com.quamedex.dofuncarhelp.api.QuameDexApiConstant;
import com.quamedex.dofuncarhelp.app.QuamedexApplication;
import com.quamedex.dofuncarhelp.bean.NavigationBean;
import com.quamedex.dofuncarhelp.net.HttpManager;
import com.quamedex.dofuncarhelp.view.window.CloudNewsBombWindow;
import com.quamedex.upgrade.utils.Utils;
import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocketIoUtil {
    private String TAG = "SocketIoUtil";
    /**
     * Process-wide singleton slot, filled lazily by getInstance.
     */
    public static SocketIoUtil mSocketIoUtil;
    /**
     * Overwritten by every getInstance call, so it holds the context from the latest caller.
     */
    public static Context mContext;
    private Socket mSocket;
    private String URL = "";
    private String imeiId = "";
    private String oemId = "";
    /**
     * Sent as the provinceName query parameter; nothing in this class changes it.
     */
    private String previnceName = "广东";
    public boolean isConnected;

    /**
     * Assigned only when the handler processes message 104; until then a 103 message finds it null
     * and shows nothing.
     */
    private CloudNewsBombWindow mCloudNewsBombWindow;

    private SocketIoUtil() {
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance; the context is
     * replaced even when the instance already exists.
     */
    public static synchronized SocketIoUtil getInstance(Context context) {
        mContext = context;
        if (mSocketIoUtil == null)
            mSocketIoUtil = new SocketIoUtil();
        return mSocketIoUtil;
    }

    public void setURL() {
        imeiId = ToolsUtil.getDeviceId();
        oemId = Utils.getOemid();
        Log.e(TAG, "--imeiId---=" + imeiId);

        // Example: with device id D and OEM id O the URL is SOCKETIO_URL followed by
        // "imeiId=D&oemId=O&provinceName=广东", so SOCKETIO_URL must already end with a query
        // separator.
        URL = QuameDexApiConstant.ConstantApi.SOCKETIO_URL
                + "imeiId=" + imeiId
                + "&oemId=" + oemId
                + "&provinceName=" + previnceName;

        mSocket = null;//先置空
        try {
            mSocket = IO.socket(URL);
        } catch (URISyntaxException e) {
            // A malformed URL is rethrown unchecked, so the window message, the connection and
            // queryData are skipped.
            throw new RuntimeException(e);
        }
        LogUtils.e("setURL", "-------URL--" + URL);
        // Window creation is only queued on the main looper here, so socket events that arrive
        // before it runs meet a null window.
        Message message = new Message();
        message.what = 104;
        mhandler.sendMessage(message);
        socketConn();
        // Loads the ids of stored messages before any push is handled.
        queryData();
    }

    /**
     * Registers the listeners and connects only while the socket is not connected; mSocket must be
     * non-null, so setURL has to run first and again after onDestroy.
     */
    public void socketConn() {
        if (!mSocket.connected()) {
            Log.e("socketConn", "-----socketConn--接口注册---");
            // 失败连接
            mSocket.on("connect_error", onConnectError);
            // 连接超时
            mSocket.on("connect_timeout", onConnectError);
            // 成功连接
            mSocket.on(Socket.EVENT_CONNECT, onConnet);
            //离线接客注册
            mSocket.on("connectMsg", onLogin);
            //在线接客注册
            mSocket.on("wechatMeetMsg", onLoginMsg);
            //连接服务器
            mSocket.connect();
        }
        // connect() starts the handshake asynchronously, so this logs the state before the outcome
        // is known.
        LogUtils.e("SocketIoUtil", "-------connect--" + mSocket.connected());
    }


    /* Socket.on(String event, Emitter.Listener fn)
    event--注册的方法名称
    fn--回调函数（接收到推送消息调用该函数）*/
    //离线接客注册监听
    public Emitter.Listener onLogin = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // Each argument is stringified and parsed on its own as a batch payload.
            for (Object obj : args) {
                LogUtils.e("onLogin", "-----onLogin-----=" + obj);
                analysisJsonLogin(String.valueOf(obj));
            }
        }
    };
    //在线接客注册监听
    public Emitter.Listener onLoginMsg = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // Each argument is stringified and handled as one online message.
            for (Object obj : args) {
                LogUtils.e("onLoginMsg", "-----onLoginMsg-----=" + obj);
                parseJSONWithJSONObject(String.valueOf(obj));
            }
        }
    };

    //成功连接监听
    public Emitter.Listener onConnet = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // Logs the array reference, not its contents.
            LogUtils.e("onConnet", "----------=" + args);
        }
    };

    //失败连接监听
    public Emitter.Listener onConnectError = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // Connection errors and timeouts lead to no action.
            for (Object obj : args) {
            }
        }
    };

    public void onDestroy() {
        LogUtils.e("SocketIoUtil", "-------onDestroy---");
        if (mSocket != null) {
            LogUtils.e("SocketIoUtil", "-------onDestroy-mSocket != null--");
            // Disconnects before removing listeners, then close() and nulling the field release
            // the socket; later pushes need a new setURL.
            mSocket.disconnect();
            mSocket.off("connect_error", onConnectError);
            mSocket.off("connect_timeout", onConnectError);
            mSocket.off("connect", onConnet);
            mSocket.off("connectMsg", onLogin);
            mSocket.off("wechatMeetMsg", onLoginMsg);
            mSocket.close();
            mSocket = null;
        }
    }

    //在线推送--车机助手
    public void parseJSONWithJSONObject(String jsonData) {
        LogUtils.e("parseJSONWithJSONObject", "车机助手-推送-在线:" + jsonData);
        // Refreshes the id list from disk before parsing, although filterData reloads it again.
        queryData();//加载列表数据
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            JSONObject jsonobj = new JSONObject();
            // getString throws JSONException when "msg" is missing, which lands in the catch
            // below.
            String message = jsonObject.getString("msg");
            // Only this exact success text continues; any other message is dropped without
            // logging.
            if (!TextUtils.isEmpty(message) && message.equals("处理成功")) {
                NavigationBean bean = parseVersionResponse(jsonObject);
                if (bean == null) {
                    Log.e(TAG, "解析为空");
                    return;
                }
                LogUtils.e(TAG, "--bean.getAddress()--=" + bean.getAddress());
                // Messages without an address are ignored entirely.
                if (!TextUtils.isEmpty(bean.getAddress())) {
                    // Counter example: stored value 5 gives this record id 6 and saves 6; the
                    // number is used up even when filterData then rejects the message.
                    int id = PreferencesUtils.getInt(QuamedexApplication.getAppContext(), "navigationId", 0);
                    id++;
                    PreferencesUtils.putInt(QuamedexApplication.getAppContext(), "navigationId", id);
                    jsonobj.put("id", id);
                    jsonobj.put("imeiId", bean.getImeiId());
                    jsonobj.put("latCode", bean.getLatCode());
                    jsonobj.put("lngCode", bean.getLngCode());
                    jsonobj.put("oemId", bean.getOemId());
                    jsonobj.put("shareTime", bean.getShareTime());
                    jsonobj.put("location", bean.getAddress());
                    // The business code is stored as received here, unlike the offline path, which
                    // maps it to a label.
                    jsonobj.put("business", bean.getType());
                    jsonobj.put("openId", bean.getOpenId());//公众id
                    jsonobj.put("messageId", bean.getMessageId());//消息id
                    jsonobj.put("reportedStatus", bean.getReportedStatus());
                    DFLog.e(TAG, "--id--=" + jsonobj.getString("id"));
                    DFLog.e(TAG, "--imeiId--=" + jsonobj.getString("imeiId"));
                    DFLog.e(TAG, "--latCode--=" + jsonobj.getString("latCode"));
                    DFLog.e(TAG, "--lngCode--=" + jsonobj.getString("lngCode"));
                    DFLog.e(TAG, "--oemId--=" + jsonobj.getString("oemId"));
                    DFLog.e(TAG, "--shareTime--=" + jsonobj.getString("shareTime"));
                    DFLog.e(TAG, "--location--=" + jsonobj.getString("location"));
                    DFLog.e(TAG, "--business--=" + jsonobj.getString("business"));
                    DFLog.e(TAG, "--openId--=" + jsonobj.getString("openId"));
                    DFLog.e(TAG, "--messageId--=" + jsonobj.getString("messageId"));

                    //过滤表--判断消息id相同则不再添加到列表
                    if (filterData(bean.getMessageId())) {
                        FileStorageManager.getInstance().insert("NavigationData.json", jsonobj, true);
                        //发起上报
                        RecSmsToPost("99", jsonobj.getString("openId"), jsonobj.getString("messageId"), jsonobj.getString("shareTime"));

                        // The bean goes to the main thread, where the popup is reopened with it.
                        Message msg = new Message();
                        msg.what = 103;
                        msg.obj = bean;
                        mhandler.sendMessage(msg);
                    } else {
                        DFLog.e(TAG, "--在线--数据库文件已存在----");
                    }
                }
            }
        } catch (JSONException e) {
            DFLog.e(TAG, "车机助手-推送:JSONObject解析出错!!");
            e.printStackTrace();
        }
    }

    /**
     * Builds a bean from the "body" object; because the bean is created before any field is read,
     * a missing key is swallowed and the bean comes back filled only up to that key, and null is
     * returned only for a null response. shareTime fills both shareTime and time_hour, and
     * reportedStatus always starts as "00".
     */
    private NavigationBean parseVersionResponse(JSONObject response) {
        NavigationBean updateInfo = null;
        try {
            if (response != null) {
                updateInfo = new NavigationBean();
                JSONObject body = response.getJSONObject("body");
                updateInfo.setImeiId(body.getString("imeiId"));
                updateInfo.setLatCode(body.getString("latCode"));
                updateInfo.setLngCode(body.getString("lngCode"));
                updateInfo.setShareTime(body.getString("shareTime"));
                updateInfo.setAddress(body.getString("location"));
                updateInfo.setTime_hour(body.getString("shareTime"));
                updateInfo.setOpenId(body.getString("openId"));//公众id
                updateInfo.setMessageId(body.getString("messageId"));//消息id
                updateInfo.setType(body.getString("business"));
                updateInfo.setOemId(body.getString("oemId"));
                updateInfo.setReportedStatus("00");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return updateInfo;
    }

    //离线解析Json数据
    private void analysisJsonLogin(String jsonData) {
        DFLog.e("analysisJsonLogin", "车机助手-推送-离线:" + jsonData);
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            String message = jsonObject.getString("msg");
            if (!TextUtils.isEmpty(message) && message.equals("处理成功")) {
                // This try wraps the whole loop, so a failure in one entry, such as a missing key,
                // stops the remaining entries.
                try {
                    JSONObject jsonobject = jsonObject.getJSONObject("body");
                    //获取Array
                    JSONArray jsonArray = jsonobject.getJSONArray("wechatMeetInfoList");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        NavigationBean bean = new NavigationBean();
                        //获取Array索引值
                        JSONObject json_data = jsonArray.getJSONObject(i);
                        bean.setImeiId(json_data.getString("imeiId"));
                        bean.setOemId(json_data.getString("oemId"));
                        bean.setLatCode(json_data.getString("latCode"));
                        bean.setLngCode(json_data.getString("lngCode"));
                        bean.setShareTime(json_data.getString("shareTime"));
                        bean.setAddress(json_data.getString("location"));
                        bean.setTime_hour(json_data.getString("shareTime"));
                        bean.setOpenId(json_data.getString("openId"));//公众id
                        bean.setMessageId(json_data.getString("messageId"));//消息id
                        bean.setReportedStatus("00");
                        String btype = json_data.getString("business");
                        // Maps "mp_wechat_meet" and "mp_appoint_avigraph" to their labels;
                        // anything else, including an empty code, becomes the generic navigation
                        // label.
                        if (!TextUtils.isEmpty(btype) && btype.equals("mp_wechat_meet")) {
                            bean.setType("微信接人");
                        } else if (!TextUtils.isEmpty(btype) && btype.equals("mp_appoint_avigraph")) {
                            bean.setType("预约导航");
                        } else {
                            bean.setType("导航");
                        }
                        // The raw entry is what gets stored, with id and reportedStatus added, so
                        // the file keeps the business code while the bean shown carries the label.
                        if (filterData(json_data.getString("messageId"))) {
                            //获取本地缓存编号
                            int id = PreferencesUtils.getInt(QuamedexApplication.getAppContext(), "navigationId", 0);
                            id++;
                            PreferencesUtils.putInt(QuamedexApplication.getAppContext(), "navigationId", id);
                            json_data.put("id", id);
                            json_data.put("reportedStatus", "00");
                            FileStorageManager.getInstance().insert("NavigationData.json", json_data, true);
                            //发起上报
                            RecSmsToPost("99", json_data.getString("openId"), json_data.getString("messageId"), json_data.getString("shareTime"));

                            Message msg = new Message();
                            msg.what = 103;
                            msg.obj = bean;
                            mhandler.sendMessage(msg);
                        } else {
                            DFLog.e(TAG, "--离线--数据库文件已存在----");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                DFLog.e(TAG, "车机助手-推送:JSONObject-处理失败");
            }
        } catch (JSONException e) {
            DFLog.e(TAG, "车机助手-推送:JSONObject解析出错!!");
            e.printStackTrace();
        }
    }

    /**
     * Bound to the main looper so that window work runs on the UI thread whichever thread the
     * socket callbacks use.
     */
    private Handler mhandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 103://推送接送列表窗口
                    // Closes any open popup first so that the new message replaces it rather than
                    // stacking.
                    if (mCloudNewsBombWindow != null) {
                        mCloudNewsBombWindow.closeBombBox();
                    }
                    if (mCloudNewsBombWindow != null) {
                        // -101 is passed through to openBombBox unchanged.
                        mCloudNewsBombWindow.openBombBox((NavigationBean) msg.obj, -101);
                    }
                    break;
                case 104://初始化窗口
                    // Creates the window with the application context, not the context given to
                    // getInstance.
                    mCloudNewsBombWindow = CloudNewsBombWindow.getInstance(QuamedexApplication.getAppContext());
                    break;

            }
        }
    };

    // 已保存消息的messageId列表
    private List<String> list = new ArrayList<String>();

    /**
     * Clears the list on every call, so ids of records removed from the file disappear too; a
     * record without messageId is skipped by the caught exception.
     */
    private void queryData() {
        DFLog.e(TAG, "----queryData----");
        List<JSONObject> list_histroy = new ArrayList<>();
        list_histroy = FileStorageManager.getInstance().queryData(CLOUD_NEWS_FILE_PATH);
        if (list_histroy == null || list_histroy.size() == 0) {
            list.clear();
        } else {
            list.clear();
            for (int i = 0; i < list_histroy.size(); i++) {
                try {
                    String id = list_histroy.get(i).getString("messageId");
                    list.add(id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        DFLog.e(TAG, "----queryData-list.size---=" + list.size());
    }

    //过滤表
    private Boolean filterData(String messId) {
        queryData();
        if (list.size() > 0) {
            for (String id : list) {
                DFLog.e(TAG, "---filterData---messId" + messId + "--id--=" + id);
                if (messId.equals(id)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Sends the device id, message id, open id, state and share time as a JSON request; failures
     * are only logged and nothing is retried.
     */
    private void RecSmsToPost(String state, String openId, String messageId, String shareTime) {
        Map<String, String> param = new HashMap<>();
        param.put("imeiId", ToolsUtil.getDeviceId());
        param.put("messageId", messageId);
        param.put("openId", openId);
        param.put("optionState", state);
        param.put("shareTime", shareTime);

        HttpManager.getInstance().doJson(QuameDexApiConstant.ConstantApi.MEET_MESSGAE_URL, param, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                DFLog.d(TAG, "--RecSmsToPost-- %s", result.toString());
            }

            @Override
            public void onFail(Exception e) {
                DFLog.e(TAG, "--RecSmsToPost-- %s", e);
            }
        });
    }

    /**
     * Computed once when the class loads, from the disk cache directory at that moment; queryData
     * reads this path.
     */
    public static final String CLOUD_NEWS_FILE_PATH = FileUtils.getDiskCacheDir() + File.separator + "NavigationData.json";
}
