package stubs.backend;

import static stubs.backend.Backend.unauthorized;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the account server (cn.mellator.user's Api paths), a plain sign-in stand-in: it issues a
 * code per QR request, a poll for a code it issued answers once with a token for the user of
 * data/account/account.json (the phone's scan is not rebuilt), a JWT whose subject is that user's id; an
 * unknown code answers CD008034. The other
 * answers follow from the token the request carries; a path that needs one answers 401 to a missing or
 * stale one. Statistics reports (zipStr: gzip + Base64 of the JSON) are kept in {@link #statistics()}.
 */
public final class AccountRoutes {

    private static final Map<String, Boolean> CODES = new ConcurrentHashMap<>();
    /** live token -> its refresh token */
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();
    private static final List<JSONObject> STATISTICS = new ArrayList<>();
    private static final Set<String> EXPIRED = ConcurrentHashMap.newKeySet();
    private static final byte[] KEY = UUID.randomUUID().toString().getBytes(StandardCharsets.US_ASCII);

    private AccountRoutes() {
    }

    static void register(Backend b) {
        CODES.clear();
        TOKENS.clear();
        EXPIRED.clear();
        b.route("/account/car/getQrcode", call -> {
            String code = UUID.randomUUID().toString().replace("-", "");
            CODES.put(code, true);
            return ok(new JSONObject().put("code", code).put("expiresIn", config().getInt("qrExpiresIn"))
                    .put("qrcode", "http://account.vendor.example/account/scan?code=" + code));
        });
        b.route("/account/car/loginPolling", call -> {
            if (CODES.remove(String.valueOf(call.query.get("code"))) == null) {
                return new JSONObject().put("code", "CD008034").put("msg", "qrcode invalid");
            }
            return ok(issueToken());
        });
        b.route("/account/car/refreshtoken", call -> {
            String refresh = call.query.get("refreshToken");
            for (Map.Entry<String, String> e : TOKENS.entrySet()) {
                if (e.getValue().equals(refresh)) {
                    TOKENS.remove(e.getKey());
                    return ok(issueToken());
                }
            }
            return unauthorized();
        });
        b.route("/account/user/queryUserInfo", call -> {
            if (!signedIn(call.header("Authorization"))) return unauthorized();
            return ok(config().getJSONObject("user"));
        });
        b.route("/account/car/loginOut", call -> {
            if (TOKENS.remove(String.valueOf(call.header("Authorization"))) == null) return unauthorized();
            return new JSONObject().put("code", "0");
        });
        b.route("/account/car/adInfo", call -> ok(new JSONObject().put("pics", config().getJSONArray("pics"))));
        b.route("/account/pic/*", call -> Files.readAllBytes(
                Backend.data("account/" + call.path().substring("/account/pic/".length())).toPath()));
        b.route("/accountStatistics/accountUserStatistics", call -> {
            byte[] zipped = Base64.getDecoder().decode(call.json().getString("zipStr"));
            byte[] text = new GZIPInputStream(new ByteArrayInputStream(zipped)).readAllBytes();
            JSONArray list = new JSONObject(new String(text, StandardCharsets.UTF_8)).getJSONArray("list");
            synchronized (STATISTICS) {
                for (int i = 0; i < list.length(); i++) STATISTICS.add(list.getJSONObject(i));
            }
            return new JSONObject().put("code", "0");
        });
    }

    /** The statistics events received so far. */
    public static List<JSONObject> statistics() {
        synchronized (STATISTICS) {
            return new ArrayList<>(STATISTICS);
        }
    }

    /** Whether the token is one this stand-in issued and that is still live. */
    static boolean signedIn(String token) {
        return token != null && TOKENS.containsKey(token) && !EXPIRED.contains(token);
    }

    /** The user (sub) that the token was issued to. */
    static String subject(String token) throws Exception {
        byte[] payload = Base64.getUrlDecoder().decode(token.split("\\.")[1]);
        return new JSONObject(new String(payload, StandardCharsets.UTF_8)).getString("sub");
    }

    /** Ends the token's lifetime now; its refresh token stays good. */
    public static void expire(String token) {
        EXPIRED.add(token);
    }

    /** A JWT for the data file's user, signed with this run's key. */
    private static JSONObject issueToken() throws Exception {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        long now = System.currentTimeMillis() / 1000;
        String body = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(new JSONObject().put("sub", config().getJSONObject("user").getString("userId"))
                .put("iat", now).put("exp", now + config().getInt("tokenExpiresIn")).put("jti", UUID.randomUUID().toString())
                .toString().getBytes(StandardCharsets.UTF_8));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(KEY, "HmacSHA256"));
        String token = body + "." + b64.encodeToString(mac.doFinal(body.getBytes(StandardCharsets.US_ASCII)));
        String refresh = UUID.randomUUID().toString();
        TOKENS.put(token, refresh);
        return new JSONObject().put("token", token).put("refresh_token", refresh)
                .put("expiresIn", config().getInt("tokenExpiresIn"));
    }

    private static JSONObject config() throws Exception {
        return new JSONObject(Backend.readData("account/account.json"));
    }

    private static JSONObject ok(JSONObject data) throws Exception {
        return new JSONObject().put("code", "0").put("data", data);
    }
}
