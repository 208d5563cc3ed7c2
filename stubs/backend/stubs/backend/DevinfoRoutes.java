package stubs.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The backend stand-in's card and device paths that the device info and remote manager tabs call (see
 * Backend): whether a card is one of the company's (the cards of data/core/cards.json), a card's data
 * use and the tail of its ICCID that the device did not read (data/devinfo/cards.json), the SIM change
 * report of a signed-in device, and the users' head pictures (data/devinfo/avatar/).
 */
public final class DevinfoRoutes {

    /** The SIM change reports accepted so far, oldest first: cid, plat and the card list sent. */
    public static final List<JSONObject> REPORTS = Collections.synchronizedList(new ArrayList<>());

    private DevinfoRoutes() {
    }

    static void register(Backend b) {
        REPORTS.clear();

        // JUDGEMENT_QUAMEDEX_CARD_URL: a card whose full ICCID starts with the one the device read
        b.route("/card/belong", call -> {
            String iccid = call.json().optString("iccid");
            JSONObject card = card(iccid);
            if (card == null) return CoreRoutes.answer("1", "not a company card", null);
            JSONObject data = new JSONObject(config().getJSONObject("activateRemind").toString())
                    .put("actualiccid", iccid)
                    .put("supplier", card.getString("supplier"))
                    .put("actualsupplier", card.getString("supplier"))
                    .put("operator", card.getString("operator"))
                    .put("isCustomized", "false");
            return CoreRoutes.answer("0", "success", data);
        });

        // GET_QUAMEDEX_REMAIN_FLOW_URL: the period's data use of a company card, in MB
        b.route("/card/flow", call -> {
            String iccid = call.json().optString("iccid");
            JSONObject card = card(iccid);
            if (card == null) return CoreRoutes.answer("1", "not a company card", null);
            String full = card.getString("iccid");
            JSONObject flow = config().getJSONObject("flow").getJSONObject(full);
            long all = Long.parseLong(flow.getString("allFlow"));
            long used = Long.parseLong(flow.getString("useFlow"));
            JSONObject result = new JSONObject(flow.toString())
                    .put("overFlow", Math.max(all - used, 0))
                    .put("useFlowPercent", all > 0 ? Math.min(used * 100f / all, 100f) : 0)
                    .put("supplier", card.getString("supplier"))
                    .put("operator", card.getString("operator"));
            return CoreRoutes.answer("0", "success", new JSONObject()
                    .put("configVersion", config().getString("configVersion"))
                    .put("cardSuffix", full.substring(iccid.length()))
                    .put("resultMap", result)
                    .put("resultList", new JSONArray()));
        });

        // SIMCARD_CHANEGE_REPORT: the cards now in a device, from a signed-in user
        b.route("/card/change/report", call -> {
            if (!AccountRoutes.isLive(call.header("Authorization"))) {
                return new Backend.Reply(401, "text/plain", "unauthorized".getBytes(StandardCharsets.UTF_8));
            }
            JSONObject req = call.json();
            if (req.optString("cid").isEmpty()) return CoreRoutes.answer("1", "cid missing", null);
            JSONArray cards = new JSONArray(req.optString("cardListStr", "[]"));
            REPORTS.add(new JSONObject().put("cid", req.getString("cid")).put("plat", req.optString("plat"))
                    .put("cards", cards));
            return CoreRoutes.answer("0", "success", null);
        });

        // the users' head pictures (users.json's avatar URLs)
        b.route("/avatar/*", call -> {
            File file = Backend.data("devinfo/avatar/" + call.path().substring("/avatar/".length()));
            if (!file.isFile()) return new Backend.Reply(404, "text/plain", new byte[0]);
            return new Backend.Reply(200, "image/png", Files.readAllBytes(file.toPath()));
        });
    }

    /** The company card whose ICCID starts with the given one, or null. */
    private static JSONObject card(String iccid) throws Exception {
        if (iccid == null || iccid.isEmpty()) return null;
        JSONArray cards = new JSONArray(Backend.readData("core/cards.json"));
        for (int i = 0; i < cards.length(); i++) {
            if (cards.getJSONObject(i).getString("iccid").startsWith(iccid)) return cards.getJSONObject(i);
        }
        return null;
    }

    private static JSONObject config() throws Exception {
        return new JSONObject(Backend.readData("devinfo/cards.json"));
    }
}
