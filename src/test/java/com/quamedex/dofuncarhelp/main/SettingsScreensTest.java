/*
 * Opens the settings-area activities under Robolectric against the shared Backend and checks what
 * each screen shows and what a click opens, starts or finishes. Each test builds its activity with
 * setup(), clicks views with performClick, then reads texts, visibilities, the latest dialog, a
 * WebView's last loaded URL, or the intents Robolectric recorded for started activities and
 * services. Work that finishes later than the click is waited for with await or awaitDialogWith,
 * and the After method lets answers still pending arrive before the next test. The personal
 * details test binds the device by opening the binding QR code's URL over HTTP before the refresh
 * can return a profile.
 */
package com.quamedex.dofuncarhelp.main;

import static com.quamedex.dofuncarhelp.CoreTestSupport.await;
import static com.quamedex.dofuncarhelp.ScreensTestSupport.text;
import static com.quamedex.upgrade.UpgradeTests.awaitDialogWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.mellator.user.AccountTestSupport;

import com.quamedex.bases.upgrade.UpgradeManager;
import com.quamedex.bases.utils.DFLog;
import com.quamedex.dofuncarhelp.CoreTestSupport;
import com.quamedex.dofuncarhelp.testIccidActivity;
import com.quamedex.dofuncarhelp.api.QuameDexApiConstant;
import com.quamedex.dofuncarhelp.utils.TestHelper;
import com.quamedex.dofuncarhelp.utils.ToolsUtil;
import com.quamedex.dofuncarhelp.utils.UpgradeUtil;
import com.quamedex.dofuncarhelp.view.widget.ProgressView;
import com.quamedex.dofuncarhelp.view.window.UsePermitProtectActivity;
import com.quamedex.upgrade.AppVersionManager;
import com.quamedex.upgrade.UpgradeTests;
import com.quamedex.upgrade.download.DownloadService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;

import stubs.backend.Backend;
import stubs.backend.ServiceRoutes;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The Backend is brought up before the application object is read, so the app's first
        // requests have something to answer them. The personal details test replaces it with a
        // fresh one.
        Backend.shared();
        app = RuntimeEnvironment.getApplication();
    }

    /** The answers still on their way arrive while the app is up. */
    @After
    public void settle() throws Exception {
        CoreTestSupport.settle();
    }

    @Test
    public void settingScreenOpensFeedbackAndAgreementDialogsAndChecksForUpdates() throws Exception {
        // the application starts UpgradeManager once a process; each test has an application of its own
        ReflectionHelpers.setStaticField(UpgradeManager.class, "INSTANCE", null);
        UpgradeManager.get().init(app);
        Activity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The version line is the version string plus " 1.0", so the test build is expected to
        // report version name 1.0. The new-version tip is still INVISIBLE because no check has run
        // yet.
        assertEquals(app.getString(R.string.version) + " 1.0", text(activity.getWindow().getDecorView(), R.id.version_name_tv));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.new_version_tip).getVisibility());

        // The feedback dialog is recognised by its feedback_img view, looked up in whatever dialog
        // was shown last.
        activity.findViewById(R.id.suggestion_tv).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.feedback_img));

        activity.findViewById(R.id.setting_privcy_statement_tv).performClick();
        // The privacy statement opens as a dialog rather than an activity. Its WebView must have
        // loaded USER_PRIVACY_URL, and html_close must dismiss the dialog, which isShowing
        // confirms.
        Dialog page = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.setting_privcy_statement), text(page.getWindow().getDecorView(), R.id.html_title_tv));
        WebView web = page.findViewById(R.id.html_webView);
        assertEquals(QuameDexApiConstant.ConstantApi.USER_PRIVACY_URL, shadowOf(web).getLastLoadedUrl());
        page.findViewById(R.id.html_close).performClick();
        assertFalse(page.isShowing());

        // the bases checker asks the update server for this app's strategy and shows the newer version
        activity.findViewById(R.id.version_update_tv).performClick();
        // The check answers after the click returns, so the test polls until a dialog holding
        // button_update appears. Its content text is the release notes of the newer version.
        Dialog update = awaitDialogWith(R.id.button_update);
        assertEquals("1. 流量查询更快\n2. 修复已知问题", text(update.getWindow().getDecorView(), R.id.textView_content));

        // The back image only finishes the activity; isFinishing is true right after the click.
        activity.findViewById(R.id.back_img).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void debugLongPressOpensTheTestCardScreenWhoseCardTheAppThenReads() {
        // The long press is tried with DFLog.DEBUG set. The finally puts it back to false whether
        // or not the assertion passes, so later tests don't run with it on.
        DFLog.DEBUG = true;
        try {
            Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
            settings.findViewById(R.id.img_ic_launcher).performLongClick();
            Intent intent = shadowOf(app).getNextStartedActivity();
            assertEquals(testIccidActivity.class.getName(), intent.getComponent().getClassName());
        } finally {
            DFLog.DEBUG = false;
        }
        // Robolectric only records the intent the long press started; it never launches it. The
        // test screen is therefore built directly.
        Activity activity = Robolectric.buildActivity(testIccidActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_test_iccid)).setText("89860118245530012345");
        // Submitting an ICCID makes SimCardReadManager report that card first, and the screen
        // shows it as the current one. Submitting an empty field afterwards clears
        // TestHelper.sSimInfos back to null.
        activity.findViewById(R.id.btn_test_iccid).performClick();
        assertEquals("89860118245530012345", SimCardReadManager.newInstance().getAllSimCard().get(0).getIccId());
        assertEquals("89860118245530012345", text(activity.getWindow().getDecorView(), R.id.tv_test_current_iccid));
        ((EditText) activity.findViewById(R.id.et_test_iccid)).setText("");
        activity.findViewById(R.id.btn_test_iccid).performClick();
        assertNull(TestHelper.sSimInfos);
    }

    @Test
    public void appSettingsShowTheNewerVersionOfTheCheckAndDownloadIt() throws Exception {
        // External storage is reported mounted for the downloaded file, FileProvider roots cached
        // by earlier tests are dropped, and the network is marked available before the check
        // starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        UpgradeTests.forgetFileProviderRoots();
        AccountTestSupport.network(true);
        UpgradeUtil.start(true);
        // The upgrade check runs before the screen exists. The test waits until AppVersionManager
        // reports an upgrade and a dialog is up, so AppSettingsActivity finds the result already
        // known and shows its notes and button at once.
        await(() -> AppVersionManager.getInstance().haveUpgrade() && ShadowDialog.getLatestDialog() != null);
        Activity activity = Robolectric.buildActivity(AppSettingsActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        assertEquals("1. 流量查询更快\n2. 修复已知问题", text(root, R.id.textView_content));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relayout_version_update).getVisibility());

        View update = activity.findViewById(R.id.button_update);
        assertEquals(View.VISIBLE, update.getVisibility());
        shadowOf(app).clearStartedServices(); // the application's background service
        // The report count is taken before the click, so this download's report is found at index
        // reports even if earlier work left entries. With 3 entries already present, the new one
        // is get(3).
        int reports = ServiceRoutes.INSTALL_REPORTS.size();
        update.performClick();
        // The click only starts DownloadService and swaps the button for the progress bar. Since
        // Robolectric just records the start, the test builds the service from the same intent and
        // runs it, passing flags 0 and start id 1.
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals(View.INVISIBLE, update.getVisibility());
        ProgressBar progress = activity.findViewById(R.id.progress);
        assertEquals(View.VISIBLE, progress.getVisibility());
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
        // The finished download brings the button back, now labelled with tv_install, and leaves
        // the progress bar at 100.
        await(() -> update.getVisibility() == View.VISIBLE);
        assertEquals(100, progress.getProgress());
        assertEquals(app.getString(R.string.tv_install), text(root, R.id.button_update));
        await(() -> ServiceRoutes.INSTALL_REPORTS.size() > reports); // the finished download, reported
        JSONObject report = ServiceRoutes.INSTALL_REPORTS.get(reports);
        assertEquals("100", report.getString("state"));
        assertEquals(app.getPackageName(), report.getString("softName"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction()); // the installer

        // The about-us tab hides the update section (GONE) and shows the about-us one. Its
        // use-protect entry opens UsePermitProtectActivity with ContentType 2, the value the
        // licence test shows selecting the privacy URL.
        activity.findViewById(R.id.tv_about_us).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.relayout_version_update).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relayout_about_us).getVisibility());
        activity.findViewById(R.id.tv_use_protect).performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(UsePermitProtectActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(2, page.getIntExtra("ContentType", 1));
    }

    @Test
    public void licencePageShowsTheLicenceUnlessThePrivacyPageIsAsked() {
        // Without a ContentType extra the page shows the licence title and loads USER_LICENSE_URL.
        Activity licence = Robolectric.buildActivity(UsePermitProtectActivity.class).setup().get();
        assertEquals(app.getString(R.string.tv_use_permit), text(licence.getWindow().getDecorView(), R.id.tv_content_title));
        assertEquals(QuameDexApiConstant.ConstantApi.USER_LICENSE_URL,
                shadowOf((WebView) licence.findViewById(R.id.content_webView)).getLastLoadedUrl());

        // ContentType 2 switches the same activity to USER_PRIVACY_URL. Its close image finishes
        // it.
        Intent intent = new Intent(app, UsePermitProtectActivity.class).putExtra("ContentType", 2);
        Activity privacy = Robolectric.buildActivity(UsePermitProtectActivity.class, intent).setup().get();
        assertEquals(QuameDexApiConstant.ConstantApi.USER_PRIVACY_URL,
                shadowOf((WebView) privacy.findViewById(R.id.content_webView)).getLastLoadedUrl());
        privacy.findViewById(R.id.img_info_close).performClick();
        assertTrue(privacy.isFinishing());
    }

    @Test
    public void personalDetailsShowTheStoredProfileAndRefreshItThroughUserManager() throws Exception {
        // stopShared then shared gives a Backend that has bound no device, so the screen opens in
        // the no-profile layout.
        CoreTestSupport.restart();
        Backend.stopShared(); // a stand-in that has bound no device yet
        Backend.shared();
        Activity activity = Robolectric.buildActivity(PersonalDetailsActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_personal_info_layout).getVisibility());

        // the phone's part binds the device; the refresh button fetches its user's profile
        HttpURLConnection phone = (HttpURLConnection) new URL(ToolsUtil.bindingQRCode()).openConnection();
        // A 200 answer to the QR code's URL means the device is now bound. Only then can the
        // refresh button return a profile, which await waits for by the shown name.
        assertEquals(200, phone.getResponseCode());
        activity.findViewById(R.id.personal_info_update).performClick();
        await(() -> "张伟".equals(text(root, R.id.details_name)));
        assertEquals("大众 朗逸 1.5L", text(root, R.id.vehicle_type));
        assertEquals("粤B12345", text(root, R.id.vehicle_plate));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.have_personal_info_layout).getVisibility());
        ProgressView driving = activity.findViewById(R.id.progressview_driving_license);
        // The driving licence gauge takes UserManager's remaining months as its score on a scale
        // of 120. That score is a count of months from now, so it is compared with UserManager
        // rather than a fixed number.
        assertEquals(UserManager.getDrivingLicenseRemainTime(), driving.getScore());
        assertEquals(120f, driving.getMaxCount(), 0f);
        // name, vehicle, plate and the examinations: complete, so the percentage goes
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.personal_info_complete_percent_layout).getVisibility());

        // the stored profile, as the screen shows it when opened again
        Activity again = Robolectric.buildActivity(PersonalDetailsActivity.class).setup().get();
        assertEquals("粤B12345", text(again.getWindow().getDecorView(), R.id.vehicle_plate));
        // personal_change shows the QR popup with a BitmapDrawable in img_code. The close image
        // hides it as INVISIBLE, not GONE.
        again.findViewById(R.id.personal_change).performClick();
        assertEquals(View.VISIBLE, again.findViewById(R.id.popup_qrcode_view).getVisibility());
        assertTrue(((ImageView) again.findViewById(R.id.img_code)).getDrawable() instanceof BitmapDrawable);
        again.findViewById(R.id.img_person_info_close).performClick();
        assertEquals(View.INVISIBLE, again.findViewById(R.id.popup_qrcode_view).getVisibility());
    }
}
