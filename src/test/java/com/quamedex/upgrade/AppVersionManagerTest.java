/*
 * Robolectric tests for AppVersionManager's version check and the download-and-install flow it
 * starts, run against the shared Backend's upgrade routes. check() starts activeInspect and waits
 * for the dialog that holds the update button. pressUpdate presses that button and returns the
 * DownloadService intent, which the tests then run themselves with Robolectric.buildService.
 * Results reach the test as LocalBroadcastManager broadcasts collected in heard, and each test
 * that registers the receiver unregisters it in finally. The update button ignores a press within
 * a second of the last one, so tests that press it sleep a second before pressing again or before
 * ending.
 */
package com.quamedex.upgrade;

import static com.quamedex.dofuncarhelp.CoreTestSupport.await;
import static com.quamedex.upgrade.UpgradeTests.awaitDialogWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.quamedex.dofuncarhelp.main.R;
import com.quamedex.upgrade.bean.VUpdateBean;
import com.quamedex.upgrade.download.DownloadService;
import com.quamedex.upgrade.download.LocalBroadcastManager;
import com.quamedex.upgrade.utils.FileUtils;
import com.quamedex.upgrade.utils.Utils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubs.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class AppVersionManagerTest {
    /**
     * The backend accepts this id and secret pair; any other secret gets the illegal-request
     * answer, as the toast test shows.
     */
    private static final String APP_ID = "YOUR_APP_ID";
    private static final String SECRET = "YOUR_APP_SECRET";

    private Application app;
    /**
     * New for each test, holding the broadcasts in arrival order, so the last entry is the most
     * recent progress.
     */
    private final List<Intent> heard = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            heard.add(intent);
        }
    };

    @Before
    public void setUp() throws Exception {
        Backend.shared();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Returns only once the result dialog is showing, whether or not its update button is visible.
     */
    private Dialog check(String secret) throws Exception {
        AppVersionManager.getInstance().activeInspect(app, Utils.getAppUpgradeName(), "", APP_ID, secret);
        return awaitDialogWith(R.id.button_update);
    }

    /**
     * Presses the dialog's update button with storage mounted and the download's progress heard
     * (unregistered by the caller); gives the intent that starts the download service.
     */
    private Intent pressUpdate(Dialog dialog) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        UpgradeTests.forgetFileProviderRoots();
        LocalBroadcastManager.getInstance().registerReceiver(receiver, new IntentFilter("upgrade.intent.action.UPDATE_PROGRESS"));
        // Cleared so that getNextStartedService gives the service started by the press and nothing
        // started earlier.
        shadowOf(app).clearStartedServices(); // the application's background service
        dialog.findViewById(R.id.button_update).performClick();
        return shadowOf(app).getNextStartedService();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void newerVersionShowsItsDialogAndTellsTheApp() throws Exception {
        // This broadcast carries the parsed VUpdateBean as "result" and the "haveUpgrade" flag.
        IntentFilter filter = new IntentFilter("upgrade.intent.action.QUERY_VERSION_RESULT");
        LocalBroadcastManager.getInstance().registerReceiver(receiver, filter);
        try {
            Dialog dialog = check(SECRET);
            assertEquals(View.VISIBLE, dialog.findViewById(R.id.button_update).getVisibility());
            assertEquals("DofunCarHelp", text(dialog, R.id.textView_title));
            // The installed version is 1.0, the backend offers 1.1, and the dialog shows the
            // installed one.
            assertEquals(app.getString(R.string.upgrade_current_version, "1.0"), text(dialog, R.id.textView_version));
            assertEquals("1. 流量查询更快\n2. 修复已知问题", text(dialog, R.id.textView_content));
            // The broadcast can arrive after the dialog appears, so the test waits for it.
            await(() -> !heard.isEmpty());
            VUpdateBean bean = heard.get(0).getParcelableExtra("result");
            assertEquals("1.1", bean.getVersion());
            assertTrue(heard.get(0).getBooleanExtra("haveUpgrade", false));
            assertTrue(AppVersionManager.getInstance().haveUpgrade());
        } finally {
            LocalBroadcastManager.getInstance().unregisterReceiver(receiver);
        }
    }

    @Test
    public void currentVersionIsToldNoUpdateIsNeeded() throws Exception {
        // Raising the installed versionCode to 2 makes the check find nothing newer: the update
        // button is hidden, and the no-updates text and bottom version line are shown.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        Dialog dialog = check(SECRET);
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.button_update).getVisibility());
        assertEquals(app.getString(R.string.upgrade_no_updates_required), text(dialog, R.id.textView_content));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_version_bottom).getVisibility());
    }

    @Test
    public void refusedOrImpossibleChecksToast() throws Exception {
        // The refusal comes back from the backend asynchronously, so the test waits for its toast.
        AppVersionManager.getInstance().activeInspect(app, Utils.getAppUpgradeName(), "", APP_ID, "wrong secret");
        await(() -> app.getString(R.string.upgrade_illegal_request).equals(ShadowToast.getTextOfLatestToast()));

        // With no active network, the check toasts at once without a request, so no wait is
        // needed.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AppVersionManager.getInstance().activeInspect(app, Utils.getAppUpgradeName(), "", APP_ID, SECRET);
        assertEquals(app.getString(R.string.upgrade_network_error_check), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateButtonDownloadsThenInstalls() throws Exception {
        try {
            Dialog dialog = check(SECRET);
            Intent started = pressUpdate(dialog);
            assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
            // The service is run by hand with the intent from the press, using flags 0 and start
            // id 1, which performs the download.
            Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);

            // The install activity starts only after the download completes, which the test waits
            // for.
            await(() -> shadowOf(app).peekNextStartedActivity() != null);
            Intent install = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals("content", install.getData().getScheme()); // a file: Uri may not leave the app from N on
            File apk = Utils.getDownLoadFile("1.1", false);
            // The saved file must be exactly as long as the one the backend serves.
            assertEquals(Backend.data("upgrade/dofuncarhelp_1.1.apk").length(), apk.length());
            assertFalse(heard.isEmpty());
            // The last progress broadcast reports 100, and the finished download has dismissed the
            // dialog.
            assertEquals(100, heard.get(heard.size() - 1).getIntExtra("progress", 0));
            assertFalse(dialog.isShowing());

            Thread.sleep(1000); // the update button ignores presses within a second of the last
            // With 1.1 already downloaded, pressing update again starts no service and goes
            // straight to the install activity.
            check(SECRET).findViewById(R.id.button_update).performClick();
            assertNull(shadowOf(app).getNextStartedService());
            assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
        } finally {
            LocalBroadcastManager.getInstance().unregisterReceiver(receiver);
        }
    }

    @Test
    public void secondCheckReplacesTheShowingDialog() throws Exception {
        Dialog first = check(SECRET);
        // The second check dismisses the first dialog instead of stacking on it, and closing the
        // second leaves none showing.
        Dialog second = check(SECRET);
        assertNotSame(first, second);
        assertFalse(first.isShowing());
        second.findViewById(R.id.imageView_close).performClick();
        assertFalse(second.isShowing());
        assertFalse(first.isShowing());
    }

    @Test
    public void savedOffsetBeyondTheFileRestartsAndProgressStaysWithin100() throws Exception {
        try {
            Dialog dialog = check(SECRET);
            Intent started = pressUpdate(dialog);
            long size = Backend.data("upgrade/dofuncarhelp_1.1.apk").length();
            // A saved record for this download address claims twice the file's size, so with a
            // file of S bytes the offset is 2S.
            JSONObject stale = new JSONObject().put("downloadUrl", started.getStringExtra("url")).put("finished", 2 * size);
            // Written where the download service keeps its records, before it starts, so the
            // service reads the stale record on its first run.
            FileUtils.writeDataToFile(FileUtils.getDiskCacheDir() + "/threadmanager/thread.json", stale.toString(), false);
            Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);

            await(() -> shadowOf(app).peekNextStartedActivity() != null);
            assertFalse(heard.isEmpty());
            // Each progress value stays at or below 100 despite the stale offset, and the file
            // ends up at its true size, so the download started over.
            for (Intent progress : heard) {
                int value = progress.getIntExtra("progress", 0);
                assertTrue("progress " + value, value <= 100);
            }
            assertEquals(100, heard.get(heard.size() - 1).getIntExtra("progress", 0));
            assertEquals(size, Utils.getDownLoadFile("1.1", false).length());
        } finally {
            LocalBroadcastManager.getInstance().unregisterReceiver(receiver);
            Thread.sleep(1000); // the update button ignores presses within a second of the last, also in later tests
        }
    }
}
