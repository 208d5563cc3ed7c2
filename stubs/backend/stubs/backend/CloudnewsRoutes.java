package stubs.backend;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the server's receipt of shared destinations (MEET_MESSGAE_URL, see Backend): the head
 * unit reports the option state of each pushed destination (99 received, 20 navigation started, 30
 * closed); every state it is sent is recorded per message id in the order it came, for
 * {@link #states(String)}.
 */
public final class CloudnewsRoutes {

    private static final Map<String, List<String>> STATES = new ConcurrentHashMap<>();

    private CloudnewsRoutes() {
    }

    static void register(Backend b) {
        STATES.clear();
        b.route("/wechat/meet/message", call -> {
            JSONObject req = call.json();
            String messageId = req.optString("messageId");
            String state = req.optString("optionState");
            if (messageId.isEmpty() || state.isEmpty()) {
                return new JSONObject().put("code", "1").put("msg", "messageId and optionState needed");
            }
            STATES.computeIfAbsent(messageId, k -> new CopyOnWriteArrayList<>()).add(state);
            return new JSONObject().put("code", "0").put("msg", "success");
        });
    }

    /** The option states received for that message, oldest first. */
    public static List<String> states(String messageId) {
        List<String> states = STATES.get(messageId);
        return states == null ? new ArrayList<>() : new ArrayList<>(states);
    }
}
