package stubs.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The backend stand-in's device binding (see Backend): which device is bound to which user, from
 * the users of data/core/users.json. The binding QR code's URL, opened by the phone of a signed-in
 * user, binds the device; the head unit asks for its user's profile.
 */
final class CoreRoutes {

    private CoreRoutes() {
    }

    /** The bindings of the stand-in last started: device id -> user id. */
    static Map<String, String> bindings;

    static void register(Backend b) {
        Map<String, String> bindings = CoreRoutes.bindings = new ConcurrentHashMap<>();

        // SCAN_BIND_DEVICE_URL, the binding QR code: the phone's user (userId, else the first user)
        b.route("/device/bind/scan", call -> {
            Map<String, String> p = call.params();
            String deviceId = p.get("deviceId");
            if (deviceId == null || deviceId.isEmpty()) return answer("1", "deviceId missing", null);
            JSONObject user = user(p.get("userId"));
            if (user == null) return answer("2", "no such user", null);
            bindings.put(deviceId, user.getString("userId"));
            return answer("0", "bind", new JSONObject().put("deviceId", deviceId).put("userId", user.getString("userId")));
        });

        // BIND_GET_USER_INFO_URL: the profile of the user this device is bound to
        b.route("/device/bind/user", call -> {
            JSONObject req = call.json();
            String deviceId = req.optString("deviceId");
            if (deviceId.isEmpty()) return answer("1", "deviceId missing", null);
            String userId = bindings.get(deviceId);
            JSONObject user = userId == null ? null : user(userId);
            if (user == null) return answer("0", "success", new JSONObject().put("returnStatus", "unbind"));
            JSONObject data = new JSONObject(user.toString()).put("returnStatus", "bind");
            data.remove("userId");
            return answer("0", "success", data);
        });
    }

    /** The user of that id; the first one for a null id. */
    static JSONObject user(String userId) throws Exception {
        JSONArray users = new JSONArray(Backend.readData("core/users.json"));
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            if (userId == null || userId.equals(u.getString("userId"))) return u;
        }
        return null;
    }

    static JSONObject answer(String code, String msg, JSONObject data) throws Exception {
        JSONObject o = Backend.answer(code, msg);
        return data == null ? o : o.put("data", data);
    }
}
