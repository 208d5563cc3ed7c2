package stubs.backend;

import static stubs.backend.Backend.answer;
import static stubs.backend.Backend.unauthorized;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The backend stand-in's card and flow-recharge paths (see Backend), for the personal center: whether a
 * card is one of the service's (data/core/cards.json: supplier, operator, activation, real-name and
 * binding flags, the data used this cycle, the packages bought, a free-data offer), its data flow
 * computed from the packages in force today, the package groups on sale for its supplier
 * (data/personal/packages.json), free data and real name, the SIM change reports of signed-in users,
 * and a billing stand-in: a pay request makes an order with its WeChat and Alipay codes, and an
 * order's status always answers unpaid.
 */
public final class PersonalRoutes {

    private static final List<JSONObject> REPORTS = new ArrayList<>();
    private static final Map<String, JSONObject> ORDERS = new ConcurrentHashMap<>();
    private static final AtomicLong ORDER_NUMBERS = new AtomicLong(20240001);
    private static final DateTimeFormatter DAY = DateTimeFormatter.ISO_LOCAL_DATE;

    private PersonalRoutes() {
    }

    public static void register(Backend b) {
        synchronized (REPORTS) {
            REPORTS.clear();
        }
        ORDERS.clear();
        b.route("/card/belong", PersonalRoutes::belong);
        b.route("/card/flow", PersonalRoutes::flow);
        b.route("/card/realname", call -> {
            JSONObject card = card(call.query.get("iccid"));
            return card == null ? answer("1", "not our card") : answer("0", "success").put("data", card.getBoolean("realName"));
        });
        b.route("/card/package/v2/list", PersonalRoutes::packages);
        b.route("/card/freeflow/draw", call -> {
            if (!AccountRoutes.signedIn(call.header("Authorization"))) return unauthorized();
            JSONObject card = card(call.query.get("iccid"));
            if (card == null) return answer("1", "not our card");
            return card.has("offer") ? answer("0", "success").put("data", offer(card)) : answer("0", "no offer");
        });
        b.route("/card/freeflow/draw/nologin", call -> {
            JSONArray list = new JSONArray();
            for (String iccid : call.query.getOrDefault("cardList", "").split(",")) {
                JSONObject card = card(iccid);
                list.put(card != null && card.has("offer") ? offer(card)
                        : new JSONObject().put("formatInfo", "").put("packageInfo", "").put("url", "")
                        .put("authStatus", "0").put("receiveStatus", "0"));
            }
            return answer("0", "success").put("data", list);
        });
        b.route("/card/change/report", PersonalRoutes::report);
        b.route("/pay/qrcode", PersonalRoutes::pay);
        b.route("/pay/status/*", call -> {
            JSONObject order = ORDERS.get(call.path().substring("/pay/status/".length()));
            if (order == null) return answer("1", "no such order");
            order.put("polls", order.optInt("polls") + 1);
            return answer("0", "success").put("data", new JSONObject().put("orderNum", order.getString("orderNum"))
                    .put("orderPayStatus", false));
        });
    }

    /** The SIM change reports received so far: cid, plat, the user (the token's subject) and cards. */
    public static List<JSONObject> reports() {
        synchronized (REPORTS) {
            return new ArrayList<>(REPORTS);
        }
    }

    /** The orders made so far, by order number; "polls" counts the status queries of each. */
    public static Map<String, JSONObject> orders() {
        return ORDERS;
    }

    /** JUDGEMENT_QUAMEDEX_CARD_URL: the card's state for one of the service's cards. */
    private static Object belong(Backend.Call call) throws Exception {
        String iccid = call.json().optString("iccid");
        JSONObject card = card(iccid);
        if (card == null) return answer("1", "not our card");
        JSONObject state = new JSONObject(data().getJSONObject("cardSettings").toString())
                .put("actualiccid", iccid)
                .put("supplier", card.getString("supplier"))
                .put("actualsupplier", card.getString("supplier"))
                .put("operator", card.getString("operator"))
                .put("cardType", card.getString("cardType"))
                .put("isActivateFinish", String.valueOf(card.getBoolean("activated")))
                .put("isAuthFinish", String.valueOf(card.getBoolean("realName")))
                .put("isBindFinish", String.valueOf(card.getBoolean("bound")));
        return answer("0", "success").put("data", state);
    }

    /**
     * GET_QUAMEDEX_REMAIN_FLOW_URL: the bought packages with their state today (status "1" in force,
     * "0" not yet, "2" over), the cycle and days left of those in force, and the data flow: their total,
     * the data used, what remains.
     */
    private static Object flow(Backend.Call call) throws Exception {
        String iccid = call.json().optString("iccid");
        JSONObject card = card(iccid);
        if (card == null) return answer("1", "not our card");
        LocalDate today = LocalDate.now();
        JSONArray bought = card.getJSONArray("packages");
        JSONArray list = new JSONArray();
        long total = 0;
        boolean unlimited = false;
        String cycle = "";
        for (int i = 0; i < bought.length(); i++) {
            JSONObject p = bought.getJSONObject(i);
            LocalDate start = LocalDate.parse(p.getString("start"), DAY);
            LocalDate end = LocalDate.parse(p.getString("end"), DAY);
            String status = today.isBefore(start) ? "0" : today.isAfter(end) ? "2" : "1";
            String time = start.format(DAY) + "~" + end.format(DAY);
            if ("1".equals(status)) {
                total += p.getLong("total");
                unlimited |= p.optBoolean("unlimited");
                cycle = time;
            }
            list.put(new JSONObject().put("name", p.getString("name")).put("type", p.getString("type"))
                    .put("status", status).put("time", time).put("unlimited", p.optBoolean("unlimited"))
                    .put("day", String.valueOf(Math.max(0, ChronoUnit.DAYS.between(today, end) + 1))));
        }
        long used = Math.min(card.getLong("usedFlow"), total);
        JSONObject map = new JSONObject()
                .put("allFlow", String.valueOf(total))
                .put("useFlow", String.valueOf(used))
                .put("overFlow", total - used)
                .put("useFlowPercent", total == 0 ? 0 : used * 100f / total)
                .put("unlimitflow", unlimited ? "01" : "00")
                .put("supplier", card.getString("supplier"))
                .put("operator", card.getString("operator"))
                .put("cardStatus", card.getBoolean("activated") ? "1" : "0")
                .put("time", cycle);
        return answer("0", "success").put("data", new JSONObject().put("configVersion", "v1.0.0")
                .put("cardSuffix", card.getString("iccid").substring(iccid.length())).put("resultMap", map).put("resultList", list));
    }

    /** NWE_GET_QUAMEDEX_PACKAGE: the package groups on sale for the card's supplier, and the buy page's code. */
    private static Object packages(Backend.Call call) throws Exception {
        JSONObject card = card(call.query.get("iccid"));
        if (card == null) return answer("1", "not our card").put("data", JSONObject.NULL);
        return answer("0", "success").put("data", new JSONObject().put("buyQrCode", data().getString("buyQrCode"))
                .put("list", groups(card)));
    }

    private static JSONArray groups(JSONObject card) throws Exception {
        JSONArray groups = new JSONArray();
        JSONArray all = data().getJSONArray("groups");
        for (int i = 0; i < all.length(); i++) {
            JSONObject group = new JSONObject(all.getJSONObject(i).toString());
            if (group.getJSONArray("suppliers").toString().contains("\"" + card.getString("supplier") + "\"")) {
                group.remove("suppliers");
                groups.put(group);
            }
        }
        return groups;
    }

    /** SIMCARD_CHANEGE_REPORT, for a signed-in user: cid, plat and the cards (iccid, card_slot, is_use). */
    private static Object report(Backend.Call call) throws Exception {
        String token = call.header("Authorization");
        if (!AccountRoutes.signedIn(token)) return unauthorized();
        JSONObject req = call.json();
        if (req.optString("cid").isEmpty() || req.optString("plat").isEmpty()) return answer("1", "cid or plat missing");
        JSONArray cards = new JSONArray(req.optString("cardListStr", "[]"));
        for (int i = 0; i < cards.length(); i++) {
            JSONObject c = cards.getJSONObject(i);
            if (c.optString("iccid").isEmpty() || c.optString("card_slot").isEmpty() || c.optString("is_use").isEmpty()) {
                return answer("1", "card " + i + " incomplete");
            }
        }
        synchronized (REPORTS) {
            REPORTS.add(new JSONObject().put("cid", req.getString("cid")).put("plat", req.getString("plat"))
                    .put("user", AccountRoutes.subject(token)).put("cards", cards));
        }
        return answer("0", "success");
    }

    /**
     * GET_PAY_QR_CODE_URL: an order for a package on sale to the card, with its WeChat and Alipay codes.
     * A card that is not real-named is refused (CD000001 with the reason).
     */
    private static Object pay(Backend.Call call) throws Exception {
        JSONObject req = call.json();
        JSONObject card = card(req.optString("iccid"));
        if (card == null) return answer("1", "not our card");
        if (!card.getBoolean("realName")) return answer("CD000001", "该卡未实名认证，请先完成实名认证后再购买");
        String packageId = new JSONObject(req.optString("params", "{}")).optString("packageId");
        JSONObject pkg = null;
        JSONArray groups = groups(card);
        for (int i = 0; i < groups.length() && pkg == null; i++) {
            JSONArray list = groups.getJSONObject(i).getJSONArray("list");
            for (int j = 0; j < list.length(); j++) {
                if (list.getJSONObject(j).getString("packageCode").equals(packageId)) pkg = list.getJSONObject(j);
            }
        }
        if (pkg == null) return answer("2", "no such package");
        String orderNum = String.valueOf(ORDER_NUMBERS.incrementAndGet());
        String payUrl = data().getString("payUrl");
        JSONObject order = new JSONObject().put("orderNum", orderNum).put("iccid", card.getString("iccid"))
                .put("packageId", packageId).put("money", pkg.getString("salesMoney")).put("deviceNo", req.optString("deviceNo"))
                .put("wxQrcode", payUrl + "wx?order=" + orderNum).put("aliQrcode", payUrl + "ali?order=" + orderNum);
        ORDERS.put(orderNum, order);
        return answer("0", "success").put("data", new JSONObject().put("orderNum", orderNum)
                .put("wxQrcode", order.getString("wxQrcode")).put("aliQrcode", order.getString("aliQrcode")));
    }

    /** The card's free-data offer: the real-name page's address, and where it stands (0 done, 1 not yet). */
    private static JSONObject offer(JSONObject card) throws Exception {
        JSONObject offer = card.getJSONObject("offer");
        return new JSONObject().put("formatInfo", offer.getString("formatInfo")).put("packageInfo", offer.getString("packageInfo"))
                .put("url", data().getString("authUrl") + card.getString("iccid"))
                .put("authStatus", card.getBoolean("realName") ? "0" : "1")
                .put("receiveStatus", offer.getBoolean("received") ? "0" : "1");
    }

    /**
     * The service's card of that ICCID, or null; a device that reads 19 of the 20 digits asks with
     * those, and the flow answer's cardSuffix gives the rest.
     */
    static JSONObject card(String iccid) throws Exception {
        JSONArray cards = new JSONArray(Backend.readData("core/cards.json"));
        for (int i = 0; i < cards.length(); i++) {
            String known = cards.getJSONObject(i).getString("iccid");
            if (known.equals(iccid) || iccid != null && iccid.length() == 19 && known.startsWith(iccid)) {
                return cards.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject data() throws Exception {
        return new JSONObject(Backend.readData("personal/packages.json"));
    }
}
