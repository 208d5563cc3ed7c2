package stubs.backend;

import static stubs.backend.Backend.answer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the servers of the background service and of the download's install report, which
 * can't be had here: the module permissions and flow configuration of the cloud configuration server,
 * the WeChat activation QR ticket and the install report of the update server. Answers come from
 * data/service/cloud.json and what the request sends.
 */
public final class ServiceRoutes {

    /** The install results reported, oldest first. */
    public static final List<JSONObject> INSTALL_REPORTS = Collections.synchronizedList(new ArrayList<>());

    /** Device id -> its WeChat device id, given out by the activation code path. */
    private static final Map<String, String> WX_DEVICES = new ConcurrentHashMap<>();

    static void register(Backend b) {
        b.route("/cloud/permission", ServiceRoutes::permissions);
        b.route("/cloud/flow/config", ServiceRoutes::flowConfig);
        b.route("/device/activate/code", ServiceRoutes::activateCode);
        b.route("/terminal/software/update/result", ServiceRoutes::installResult);
    }

    private static JSONObject data() throws Exception {
        return new JSONObject(Backend.readData("service/cloud.json"));
    }

    /** The request's fields, from a JSON body or from query and form parameters. */
    private static JSONObject fields(Backend.Call call) throws Exception {
        String type = call.header("Content-Type");
        return type != null && type.contains("json") ? call.json() : new JSONObject(call.params());
    }

    private static String missing(JSONObject req, String... names) {
        for (String name : names) {
            if (req.optString(name).isEmpty()) return name + " is empty";
        }
        return null;
    }

    /** The permission list of the business type for the platform, else its default list. */
    private static Object permissions(Backend.Call call) throws Exception {
        JSONObject req = fields(call);
        String error = missing(req, "businessTypeCode", "imeiId", "platform");
        if (error != null) return answer("1", error);
        JSONObject types = data().getJSONObject("permissions");
        JSONObject lists = types.optJSONObject(req.getString("businessTypeCode"));
        JSONArray list = lists == null ? new JSONArray()
                : lists.has(req.getString("platform")) ? lists.getJSONArray(req.getString("platform"))
                : lists.getJSONArray("default");
        return answer("0", "success").put("data", new JSONObject().put("resultList", list));
    }

    /** The flow configuration of the condition, for a known app id and key. */
    private static Object flowConfig(Backend.Call call) throws Exception {
        JSONObject req = fields(call);
        String error = missing(req, "appId", "appKey", "condition");
        if (error != null) return answer("1", error);
        JSONObject data = data();
        if (!req.getString("appKey").equals(data.getJSONObject("flowApps").optString(req.getString("appId")))) {
            return answer("401", "illegal app");
        }
        JSONObject config = data.getJSONObject("flowConfig").optJSONObject(req.getString("condition"));
        if (config == null) return answer("404", "no such condition");
        return answer("0", "success").put("data", config);
    }

    /** A QR ticket for the device and card; the device keeps the WeChat device id it was given. */
    private static Object activateCode(Backend.Call call) throws Exception {
        JSONObject req = fields(call);
        String error = missing(req, "deviceId", "iccId");
        if (error != null) return answer("CD001003", error);
        String deviceId = req.getString("deviceId");
        String wxDeviceId = WX_DEVICES.computeIfAbsent(deviceId, id -> "wx" + md5(id).substring(0, 14));
        String ticket = "http://we.qq.example/q/" + md5(wxDeviceId + req.getString("iccId")).substring(0, 16);
        JSONObject body = new JSONObject().put("wxDeviceId", wxDeviceId).put("qrticket", ticket);
        return answer("CD000001", "success").put("body", body);
    }

    private static Object installResult(Backend.Call call) throws Exception {
        JSONObject report = fields(call);
        String error = missing(report, "softName", "terminalVersion", "state", "imeiId");
        if (error != null) return answer("CD001003", error);
        INSTALL_REPORTS.add(report);
        return answer("CD000001", "success");
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
