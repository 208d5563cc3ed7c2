/*
 * Checks the login page's reports. Pausing LoginActivity posts one event, which AccountRoutes
 * records. With the Backend stopped, the event is kept as a file in the track folder of the app's
 * external cache. A connectivity broadcast after the Backend is back sends that event and deletes
 * the file.
 */
package cn.mellator.user;

import static cn.mellator.user.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import cn.mellator.user.view.LoginActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;

import stubs.backend.AccountRoutes;
import stubs.backend.Backend;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LoginTrackTest {

    /**
     * Counts the entries in the folder, giving 0 when the folder does not exist, since list then
     * returns null.
     */
    private static int kept(File dir) {
        String[] files = dir.list();
        return files == null ? 0 : files.length;
    }

    @Test
    public void loginPageReportsArePostedAndAFailedOneIsSentWhenTheNetworkComesBack() throws Exception {
        Application app = AccountTestSupport.startApp();
        // A baseline count, so only this page's reports are checked.
        int received = AccountRoutes.statistics().size();
        ActivityController<LoginActivity> page = Robolectric.buildActivity(LoginActivity.class).setup();

        page.pause();
        waitFor("the report", () -> AccountRoutes.statistics().size() == received + 1);
        JSONObject event = AccountRoutes.statistics().get(received);
        assertEquals(app.getPackageName(), event.getString("packageName"));
        assertEquals("0", event.getString("loginStatus"));
        assertEquals("1", event.getString("defaultLoginWay"));

        // Resumes the page first so that the next pause reports again.
        page.resume();
        Backend.stopShared();
        page.pause();
        File track = new File(app.getExternalCacheDir(), ".roadbox/track"); // the app's own cache, not shared storage
        // The report that could not be posted must show up as one kept file.
        waitFor("the kept report", () -> kept(track) == 1);

        Backend.shared();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("the kept report sent", () -> kept(track) == 0);
        // Exactly one more event arrives, the kept one, sent on reconnect.
        assertEquals(received + 2, AccountRoutes.statistics().size());
    }
}
