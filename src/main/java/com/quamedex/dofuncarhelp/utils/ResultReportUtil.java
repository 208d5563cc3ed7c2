/*
 * Sends one install result to the update server as string form fields. Each report is tagged with
 * this app's version code, the OEM id, the device id and the device model, so the server can tell
 * which terminal reported which state.
 */
package com.quamedex.dofuncarhelp.utils;

import android.content.Context;

import com.quamedex.upgrade.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class ResultReportUtil {
    private static final String TAG = "ResultReportUtil";

    /**
     * apk安装结果上报
     *
     * @param context
     * @param code     安装结果
     * @param softName 包名
     * @param callback
     */
    public static void resultReport(Context context, int code, String softName, HttpUtils.Callback callback) {
        int version = ToolsUtil.getVerCode(context);//本地版本号
        String oemid = Utils.getOemid();
        String imeid = ToolsUtil.getDeviceId();//设备号
        String model = ToolsUtil.getModel();//终端型号
        Map<String, String> params = new HashMap<>();
        params.put("softName", softName);
        // The numbers are turned into strings with + "" because the map holds only strings. The
        // state field carries the raw installer return code unchanged.
        params.put("terminalVersion", version + "");
        params.put("oemId", oemid);
        params.put("state", code + "");
        params.put("imeiId", imeid);
        params.put("platCode", model);
        String url = "http://update.carhelp.example:80/terminal/software/update/result";
        HttpUtils.post(params,url, callback);
    }
}
