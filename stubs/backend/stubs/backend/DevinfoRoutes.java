package stubs.backend;

import java.io.File;
import java.nio.file.Files;

/**
 * The backend stand-in's image host for the users' head pictures (see Backend): the avatar URLs of
 * data/core/users.json, which the remote manager downloads, served from data/devinfo/avatar/. The card
 * check, data flow and SIM change report that the device tabs call are PersonalRoutes'.
 */
final class DevinfoRoutes {

    private DevinfoRoutes() {
    }

    static void register(Backend b) {
        b.route("/avatar/*", call -> {
            File file = Backend.data("devinfo/avatar/" + call.path().substring("/avatar/".length()));
            if (!file.isFile()) return new Backend.Reply(404, "text/plain", new byte[0]);
            return new Backend.Reply(200, "image/png", Files.readAllBytes(file.toPath()));
        });
    }
}
