package stubs.backend;

import static stubs.backend.Backend.answer;

import org.json.JSONObject;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the two update servers, which can't be had here: AppVersionManager's version
 * query (a signed JSON POST), the bases checker's upinfo GET and upresult report, and the APK
 * downloads with byte ranges. Answers come from data/upgrade/software.json and the packages
 * beside it, compared with what the request sends.
 */
public final class UpgradeRoutes {

    /** The upgrade reports received (upresult bodies), oldest first. */
    public static final List<JSONObject> REPORTS = Collections.synchronizedList(new ArrayList<>());

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    static void register(Backend b) {
        b.route("/terminal/software/update/car/android/", UpgradeRoutes::query);
        b.route("/dsps/upgradeauto/upinfo", UpgradeRoutes::upinfo);
        b.route("/dsps/upgradeauto/upresult", UpgradeRoutes::upresult);
        b.route("/terminal/software/apk/*", UpgradeRoutes::apk);
        b.route("/dsps/upgradeauto/apk/*", UpgradeRoutes::apk);
    }

    private static JSONObject catalogue() throws Exception {
        return new JSONObject(Backend.readData("upgrade/software.json"));
    }

    /** The entry named exactly, or by the name's part before "_<model>". */
    private static JSONObject find(JSONObject entries, String name) throws Exception {
        if (entries.has(name)) return entries.getJSONObject(name);
        int i = name.lastIndexOf('_');
        return i > 0 ? entries.optJSONObject(name.substring(0, i)) : null;
    }

    private static Object query(Backend.Call call) throws Exception {
        JSONObject req = call.json();
        for (String field : new String[]{"softName", "terminalVersion", "appid", "sig"}) {
            if (req.optString(field).isEmpty()) return answer("CD001003", field + " is empty");
        }
        JSONObject cat = catalogue();
        String secret = cat.getJSONObject("apps").optString(req.getString("appid"), null);
        if (secret == null || !req.getString("sig").equals(sign(req, secret))) {
            return answer("CD001007", "illegal request");
        }
        int current;
        try {
            current = Integer.parseInt(req.getString("terminalVersion"));
        } catch (NumberFormatException e) {
            return answer("CD001004", "terminalVersion is not a number");
        }
        JSONObject soft = find(cat.getJSONObject("software"), req.getString("softName"));
        if (soft == null) return answer("CD001013", "no such software");
        if (current >= Integer.parseInt(soft.getString("softCode"))) return answer("CD003001", "up to date");
        JSONObject body = new JSONObject(soft.toString());
        body.put("softName", req.getString("softName"));
        body.put("softSize", String.valueOf(Backend.data("upgrade/" + body.remove("file")).length()));
        body.put("addressLink", "http://" + call.uri.getHost() + "/terminal/software/apk/" + soft.getString("file"));
        return answer("CD000001", "success").put("body", body);
    }

    /** md5 of each field but appid and sig as key then value, in key order, then the secret. */
    private static String sign(JSONObject req, String secret) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (String key : new TreeSet<>(req.keySet())) {
            if (!key.equals("appid") && !key.equals("sig")) sb.append(key).append(req.get(key));
        }
        byte[] digest = MessageDigest.getInstance("MD5").digest(sb.append(secret).toString().getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    private static Object upinfo(Backend.Call call) throws Exception {
        String strategy = call.query.get("strategyId");
        if (strategy == null || strategy.isEmpty()) return answer("400", "strategyId is empty");
        JSONObject found = find(catalogue().getJSONObject("strategies"), strategy);
        if (found == null) return answer("404", "no such strategy");
        int flag;
        try {
            flag = Integer.parseInt(call.query.get("flag"));
        } catch (NumberFormatException e) {
            return answer("400", "flag is not a number");
        }
        if (flag >= Integer.parseInt(found.getString("flag"))) return answer("200", "up to date");
        JSONObject data = new JSONObject(found.toString());
        data.put("path", "http://" + call.uri.getHost() + "/dsps/upgradeauto/apk/" + data.remove("file"));
        return answer("200", "success").put("data", data);
    }

    private static Object upresult(Backend.Call call) throws Exception {
        JSONObject report = call.json();
        for (String field : new String[]{"appId", "cid", "strategyId"}) {
            if (report.optString(field).isEmpty()) return answer("400", field + " is empty");
        }
        REPORTS.add(report);
        return answer("200", "success");
    }

    /** The package named by the path's last part; a Range of "bytes=a-" or "bytes=a-b" gets 206. */
    private static Object apk(Backend.Call call) throws Exception {
        String path = call.path();
        File file = Backend.data("upgrade/" + path.substring(path.lastIndexOf('/') + 1));
        if (!file.isFile() || !file.getName().endsWith(".apk")) return new Backend.Reply(404, "text/plain", new byte[0]);
        byte[] all = Files.readAllBytes(file.toPath());
        String range = call.header("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m == null || !m.matches()) {
            return new Backend.Reply(200, "application/vnd.android.package-archive", all).header("Accept-Ranges", "bytes");
        }
        int start = Integer.parseInt(m.group(1));
        int end = m.group(2).isEmpty() ? all.length - 1 : Math.min(Integer.parseInt(m.group(2)), all.length - 1);
        if (start >= all.length || start > end) {
            return new Backend.Reply(416, "text/plain", new byte[0]).header("Content-Range", "bytes */" + all.length);
        }
        byte[] part = new byte[end - start + 1];
        System.arraycopy(all, start, part, 0, part.length);
        return new Backend.Reply(206, "application/vnd.android.package-archive", part)
                .header("Accept-Ranges", "bytes")
                .header("Content-Range", "bytes " + start + "-" + end + "/" + all.length);
    }
}
