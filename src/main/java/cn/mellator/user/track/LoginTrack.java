/*
 * Records one login-page visit as a flat string map and sends it to the account statistics
 * endpoint. Failed reports are kept on disk for a later retry. onLoginPage starts a fresh record,
 * onLoginSuccess overwrites its outcome fields, and onLoginPageFinish posts it inside a JSON
 * object whose list array holds the record. These are expected in that order, because the later
 * two use the map the first creates. When the request errors or the reply code is not "0", each
 * record goes to its own file in the track directory. run reads every file there, posts them in
 * one list, and deletes those files after a reply with code "0".
 */
package cn.mellator.user.track;

import android.app.Application;
import android.util.Pair;

import cn.mellator.user.util.Api;
import cn.mellator.user.util.FileUtils;
import cn.mellator.user.util.LocalData;
import cn.mellator.user.util.TimeUtil;
import cn.mellator.user.util.Util;

import com.quamedex.bases.device.Device;
import com.quamedex.bases.net.request.JsonBody;
import com.quamedex.bases.net.request.Request;
import com.quamedex.bases.net.request.RequestCallback;
import com.quamedex.bases.utils.DFLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginTrack extends ITrack {

    private static final String TAG = "LoginTrack";

    private Application mContext;
    private String mPackageName;

    /**
     * The current visit's record. Each onLoginPage replaces it, so onLoginPageFinish reports only
     * the latest visit.
     */
    private HashMap<String, String> paramMap;
    /**
     * Held by the live report, its callbacks and run, so writing cache files and reading or
     * deleting them do not interleave.
     */
    private final Object mObject = new Object();

    public LoginTrack(Application context, String packageName) {
        mContext = context;
        mPackageName = packageName;
    }

    /**
     * Adds the device id under cid, compresses the whole JSON text with Util.compress, and posts
     * it as the single zipStr field. The outcome arrives only through callback. A failure while
     * building the request is only printed.
     */
    private void realReport(JSONObject jsonObject, RequestCallback<String> callback) {
        try {

            jsonObject.put("cid", Device.INSTANCE.getUniqueId());
            DFLog.d(TAG, "realReport %s", jsonObject.toString());

            HashMap<String, Object> params = new HashMap<>();
            params.put("zipStr", Util.compress(jsonObject.toString()));

            Request.Builder builder = new Request.Builder();
            Request request = builder.method("POST").url(Api.ACCOUNT_STATISTICS_URL).body(
                    new JsonBody(params)).callback(callback).build();
            request.request();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoginPage(int loginWay) {
        paramMap = new HashMap<>();
        // loginStatus and actualLoginWay start at 0 until onLoginSuccess overwrites them, so a
        // page closed without logging in reports status 0.
        paramMap.put("loginStatus", "0");
        paramMap.put("packageName", mPackageName);
        paramMap.put("defaultLoginWay", String.valueOf(loginWay));
        paramMap.put("actualLoginWay", "0");
        // The time is formatted to the second. It also serves as the cache file name when a reply
        // code is not 0.
        String format = TimeUtil.getFormatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
        paramMap.put("time", format);

        DFLog.d(TAG, "onLoginPage %s", paramMap);
    }

    @Override
    public void onLoginPageFinish() {
        //在线上报 如果失败 再写入缓存
        synchronized (mObject) {
            // The final list lets both callbacks cache exactly the records that were sent.
            final List<JSONObject> reportList = new ArrayList<>();
            reportList.add(new JSONObject(paramMap));
            // 使用两层结构包装数据发送
            JSONObject jo = new JSONObject();
            try {
                // Example: a visit with default way 2 and no login is sent as a list holding one
                // object with loginStatus 0, defaultLoginWay 2, actualLoginWay 0, plus packageName
                // and time.
                jo.put("list", new JSONArray(reportList));
                DFLog.d(TAG, "onLoginPageFinish %s", jo.toString());
                realReport(jo, new RequestCallback<String>() {
                    @Override
                    public void onError(Exception e) {
                        DFLog.d(TAG, "online report onError %s", e);
                        synchronized (mObject) {
                            // 暂存起来
                            for (JSONObject jsonObject : reportList) {
                                DFLog.d(TAG, "write file %s", jsonObject.toString());
                                // On a network error the file is named by the current millisecond,
                                // not by the record's time field.
                                FileUtils.writeDataToFile(LocalData.getTrackFile(mContext).getAbsolutePath() + "/" + System.currentTimeMillis(),
                                        jsonObject.toString(), false);
                            }
                        }
                    }

                    @Override
                    public void onSuccess(String data) {
                        DFLog.d(TAG, "online report onSuccess %s", data);
                        String code = null;
                        try {
                            JSONObject returnObject = new JSONObject(data);
                            code = returnObject.optString("code");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // A missing or unparsable reply leaves code null, which also counts as a
                        // failure and caches the record.
                        if (!"0".equals(code)) {
                            synchronized (mObject) {
                                // 暂存起来
                                for (JSONObject jsonObject : reportList) {
                                    // Uses the record's time text as the file name, falling back
                                    // to the current millisecond when the field is absent.
                                    String name = jsonObject.optString("time", String.valueOf(System.currentTimeMillis()));
                                    DFLog.d(TAG, "write file %s", jsonObject.toString());
                                    FileUtils.writeDataToFile(LocalData.getTrackFile(mContext).getAbsolutePath() + "/" + name,
                                            jsonObject.toString(), false);
                                }
                            }
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onLoginSuccess(int loginWay) {
        // Requires onLoginPage first, since paramMap is created there. The time is moved to the
        // moment of success.
        paramMap.put("actualLoginWay", String.valueOf(loginWay));
        String format = TimeUtil.getFormatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
        paramMap.put("time", format);
        paramMap.put("loginStatus", "1");
        DFLog.d(TAG, "onLoginSuccess %s", loginWay);
    }

    @Override
    public void run() {
        synchronized (mObject) {
            final List<Pair<File, JSONObject>> cacheList = new ArrayList<>();
            // 上传离线缓存
            File trackFile = LocalData.getTrackFile(mContext);
            DFLog.d(TAG, "begin upload cache track");
            // A missing track directory, or a null from listFiles, leaves nothing to send.
            if (trackFile.exists() && trackFile.isDirectory()) {
                File[] files = trackFile.listFiles();
                if (null != files) {
                    for (File file : files) {
                        String text = FileUtils.readFileByPath(file.getAbsolutePath());
                        // A missing file reads as an empty string, which fails JSON parsing and is
                        // skipped, as is any file that is not a JSON object. Skipped files stay in
                        // the directory.
                        if (null != text) {
                            try {
                                JSONObject jsonObject = new JSONObject(text);
                                DFLog.d(TAG, "track cache data %s", jsonObject);
                                cacheList.add(new Pair<>(file, jsonObject));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            // All parsed records go out in one request, in the same list wrapper as the live
            // report.
            if (cacheList.size() > 0) {
                // 使用两层结构包装数据发送
                JSONObject jo = new JSONObject();
                try {
                    JSONArray jsonArray = new JSONArray();
                    for (Pair<File, JSONObject> pair : cacheList) {
                        jsonArray.put(pair.second);
                    }
                    jo.put("list", jsonArray);
                    realReport(jo, new RequestCallback<String>() {
                        @Override
                        public void onError(Exception e) {
                            // Nothing is deleted on error, so the next run sends the same files
                            // again.
                            synchronized (mObject) {
                                DFLog.d(TAG, "offline report onError %s", e);
                            }
                        }

                        @Override
                        public void onSuccess(String data) {
                            synchronized (mObject) {
                                try {
                                    DFLog.d(TAG, "offline report onSuccess %s", data);
                                    JSONObject returnObject = new JSONObject(data);
                                    // Deletes only on reply code 0, and only the files read before
                                    // sending. Records cached after this run began are kept for
                                    // the next one.
                                    if ("0".equals(returnObject.optString("code"))) {
                                        for (Pair<File, JSONObject> entry : cacheList) {
                                            boolean deleted = entry.first.delete();
                                            DFLog.d(TAG, "%s %s", entry.first.getPath(), deleted);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
