/*
 * Runs one upgrade check from start to install against the upgrade routes of the shared Backend.
 * UpgradeManager is reset and inited with this test's application, and an activity is set up
 * before UpgradeCheckHelper.check runs. The test then waits for the dialog and taps update to
 * download. It waits until the button is visible again and a report has arrived, then taps again
 * and checks the install intent.
 */
package com.quamedex.bases.upgrade.impl.universal;

import static com.quamedex.dofuncarhelp.CoreTestSupport.await;
import static com.quamedex.upgrade.UpgradeTests.awaitDialogWith;
import static com.quamedex.upgrade.UpgradeTests.forgetFileProviderRoots;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.quamedex.bases.upgrade.UpgradeManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubs.backend.Backend;
import stubs.backend.UpgradeRoutes;

@RunWith(RobolectricTestRunner.class)
public class UpgradeCheckHelperTest {

    @Test
    public void checkShowsTheDialogThenDownloadsInstallsAndReports() throws Exception {
        Backend.shared();
        // REPORTS is a static list shared between tests; clearing it makes its last entry this
        // test's report.
        UpgradeRoutes.REPORTS.clear();
        Application app = RuntimeEnvironment.getApplication();
        // The application starts UpgradeManager once a process; each test has an application of its own.
        ReflectionHelpers.setStaticField(UpgradeManager.class, "INSTANCE", null);
        UpgradeManager.get().init(app);
        forgetFileProviderRoots();
        Robolectric.buildActivity(Activity.class).setup();

        UpgradeCheckHelper.check(true, new CommonChecker.Builder().strategyId("dofuncarhelp").build());
        Dialog dialog = awaitDialogWith(R.id.button_update);
        assertEquals("1. 流量查询更快\n2. 修复已知问题", ((TextView) dialog.findViewById(R.id.textView_content)).getText().toString());

        View update = dialog.findViewById(R.id.button_update);
        update.performClick();
        // Both conditions together mean the download finished and its report was posted.
        await(() -> update.getVisibility() == View.VISIBLE && !UpgradeRoutes.REPORTS.isEmpty());
        // The newest report is the last one in the list.
        JSONObject report = UpgradeRoutes.REPORTS.get(UpgradeRoutes.REPORTS.size() - 1);
        assertEquals("YOUR_APP_ID", report.getString("appId"));
        assertEquals("dofuncarhelp", report.getString("strategyId"));

        // The second tap installs the downloaded file: a VIEW intent on the FileProvider's content
        // URI, with read permission granted.
        update.performClick();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("com.quamedex.dofuncarhelp.main.FileProvider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
