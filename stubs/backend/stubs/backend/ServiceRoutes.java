package stubs.backend;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the servers of the background service and the older helpers, which can't be had
 * here: the module permissions and flow configuration of the cloud configuration server, the WeChat
 * activation QR ticket, the older version query and install report of the update server, and the
 * push server of shared destinations. That one is a real socket.io server (netty-socketio), to which
 * this stand-in relays the socket.io path. Answers come from data/service/cloud.json, the update
 * catalogue data/upgrade/software.json and what the request sends.
 */
public final class ServiceRoutes {

    /** The install results reported, oldest first. */
    public static final List<JSONObject> INSTALL_REPORTS = Collections.synchronizedList(new ArrayList<>());
    /** The paths of the older version queries, oldest first. */
    public static final List<String> VERSION_QUERIES = Collections.synchronizedList(new ArrayList<>());

    /** Device id -> its WeChat device id, given out by the activation code path. */
    private static final Map<String, String> WX_DEVICES = new ConcurrentHashMap<>();
    /** Device (imeiId) -> the destinations shared while it was not connected. */
    private static final Map<String, List<JSONObject>> OFFLINE = new ConcurrentHashMap<>();
    private static final String VERSION = "/terminal/software/version/";
    private static SocketIOServer push;
    private static int pushPort;

    static void register(Backend b) {
        b.route("/cloud/permission", ServiceRoutes::permissions);
        b.route("/cloud/flow/config", ServiceRoutes::flowConfig);
        b.route("/device/activate/code", ServiceRoutes::activateCode);
        b.route(VERSION + "*", ServiceRoutes::version);
        b.route("/terminal/software/update/result", ServiceRoutes::installResult);
        b.route("/socket.io/*", ServiceRoutes::relay);
    }

    private static JSONObject data() throws Exception {
        return new JSONObject(Backend.readData("service/cloud.json"));
    }

    private static JSONObject answer(String code, String msg) throws Exception {
        return new JSONObject().put("code", code).put("msg", msg);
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

    /** ".../<softName>_<model>/<versionCode>/<province>/<oemId>.json": the newer version, if any. */
    private static Object version(Backend.Call call) throws Exception {
        String path = call.path();
        VERSION_QUERIES.add(path);
        String[] parts = path.substring(VERSION.length()).split("/");
        if (parts.length != 4 || !parts[3].endsWith(".json")) return answer("CD001003", "bad path");
        JSONObject software = new JSONObject(Backend.readData("upgrade/software.json")).getJSONObject("software");
        int cut = parts[0].lastIndexOf('_');
        JSONObject soft = software.optJSONObject(cut > 0 ? parts[0].substring(0, cut) : parts[0]);
        if (soft == null) return answer("CD001013", "no such software");
        int current;
        try {
            current = Integer.parseInt(parts[1]);
        } catch (NumberFormatException e) {
            return answer("CD001004", "version is not a number");
        }
        if (current >= Integer.parseInt(soft.getString("softCode"))) return answer("CD003001", "up to date");
        String file = soft.getString("file");
        JSONObject body = new JSONObject();
        for (String key : new String[]{"softTitle", "softCode", "version", "content"}) body.put(key, soft.getString(key));
        body.put("softName", parts[0]);
        body.put("softSize", String.valueOf(Backend.data("upgrade/" + file).length()));
        body.put("addressLink", "http://" + call.uri.getHost() + "/terminal/software/apk/" + file);
        return answer("CD000001", "success").put("body", body);
    }

    private static Object installResult(Backend.Call call) throws Exception {
        JSONObject report = fields(call);
        String error = missing(report, "softName", "terminalVersion", "state", "imeiId");
        if (error != null) return answer("CD001003", error);
        INSTALL_REPORTS.add(report);
        return answer("CD000001", "success");
    }

    /**
     * The phone's part: a destination shared with the device (imeiId). A connected device gets it
     * at once as "wechatMeetMsg"; otherwise it waits for the device's next connection, which gets
     * all that waited as "connectMsg".
     */
    public static synchronized void share(String imeiId, JSONObject destination) throws Exception {
        SocketIOServer server = push();
        if (server.getRoomOperations(imeiId).getClients().isEmpty()) {
            OFFLINE.computeIfAbsent(imeiId, id -> new ArrayList<>()).add(destination);
        } else {
            server.getRoomOperations(imeiId).sendEvent("wechatMeetMsg",
                    answer("0", "处理成功").put("body", destination).toString());
        }
    }

    /** Whether the device (imeiId) is connected to the push server. */
    public static boolean connected(String imeiId) throws Exception {
        return !push().getRoomOperations(imeiId).getClients().isEmpty();
    }

    private static synchronized SocketIOServer push() throws Exception {
        if (push == null) {
            try (ServerSocket free = new ServerSocket(0)) {
                pushPort = free.getLocalPort();
            }
            Configuration config = new Configuration();
            config.setHostname("127.0.0.1");
            config.setPort(pushPort);
            push = new SocketIOServer(config);
            push.addConnectListener(client -> {
                String imeiId = client.getHandshakeData().getSingleUrlParam("imeiId");
                client.joinRoom(imeiId);
                List<JSONObject> waiting = OFFLINE.remove(imeiId);
                if (waiting != null) {
                    try {
                        JSONObject body = new JSONObject().put("wechatMeetInfoList", new JSONArray(waiting));
                        client.sendEvent("connectMsg", answer("0", "处理成功").put("body", body).toString());
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }
            });
            push.start();
        }
        return push;
    }

    /** Hands a socket.io request on to the push server as it came, and its answer back. */
    private static Object relay(Backend.Call call) throws Exception {
        push();
        String query = call.uri.getRawQuery();
        URL url = new URL("http://127.0.0.1:" + pushPort + call.uri.getRawPath() + (query == null ? "" : "?" + query));
        HttpURLConnection c = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
        c.setRequestMethod(call.method);
        if (call.header("Content-Type") != null) c.setRequestProperty("Content-Type", call.header("Content-Type"));
        if (call.body.length > 0) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(call.body);
            }
        }
        int status = c.getResponseCode();
        InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
        byte[] body = in == null ? new byte[0] : Backend.readAll(in);
        return new Backend.Reply(status, String.valueOf(c.getContentType()), body);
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
