package stubs.backend;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.io.File;
import java.nio.file.Files;

/**
 * The backend stand-in's paths of the screens and windows that no code of the app opens (see
 * Backend): the binding and authentication polls of the activation screens, answered from the
 * device bindings of CoreRoutes; the licence and privacy pages; the car-insurance pages of the ad
 * service, a plain page that never reports a payment; the pictures of the overlay windows.
 */
final class ScreensRoutes {

    private ScreensRoutes() {
    }

    static void register(Backend b) {
        // LOOP_BIND_STATUS_URL + deviceId: bound once the phone has opened the binding QR code
        b.route("/device/bind/status/*", call -> {
            boolean bound = CoreRoutes.bindings.containsKey(last(call));
            return new JSONObject().put("code", "CD000001").put("msg", "success")
                    .put("body", new JSONObject().put("bindStatus", bound).put("giveFlowStatus", false));
        });

        // LOOP_AUTH_STATUS_URL + deviceId: the phone's user is authenticated by the binding
        b.route("/device/auth/status/*", call -> {
            boolean bound = CoreRoutes.bindings.containsKey(last(call));
            return new JSONObject().put("code", "0").put("msg", "success").put("data", new JSONObject()
                    .put("authStatus", bound).put("handleStatus", bound).put("giveFlowStatus", false));
        });

        // USER_LICENSE_URL, USER_PRIVACY_URL
        b.route("/protocol/*", call -> page(last(call), null, null));

        // KKB_CAR_INSURANCE_WEBVIEW_URL / _OFFLINE_CODE_URL + partner + "/" + deviceId
        Backend.Handler insurance = call -> {
            String[] parts = call.path().split("/");
            if (parts.length < 4) return new Backend.Reply(404, "text/plain", new byte[0]);
            return page("insurance.html", parts[2], parts[3]);
        };
        b.route("/web/*", insurance);
        b.route("/offline/*", insurance);

        // the overlay windows' pictures
        b.route("/ad/*", call -> {
            File file = Backend.data("screens/" + last(call));
            return file.isFile() && file.getName().endsWith(".png")
                    ? new Backend.Reply(200, "image/png", Files.readAllBytes(file.toPath()))
                    : new Backend.Reply(404, "text/plain", new byte[0]);
        });
    }

    private static String last(Backend.Call call) {
        String path = call.path();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** An html page of data/screens, with {partner} and {device} filled in. */
    private static Object page(String name, String partner, String device) throws Exception {
        if (!name.endsWith(".html") || !Backend.data("screens/" + name).isFile()) {
            return new Backend.Reply(404, "text/plain", new byte[0]);
        }
        String html = Backend.readData("screens/" + name);
        if (partner != null) html = html.replace("{partner}", partner).replace("{device}", device);
        return new Backend.Reply(200, "text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
