/*
 * Drives MainActivity in a 1024x600 landscape configuration. Each test sets up memory, storage and
 * a telephony service, optionally a SIM, and grants or withholds PERMISSIONS. It then checks which
 * fragment content_fragment shows, the tab colours, broadcasts and started activities. shown()
 * asserts that exactly one of the five tagged fragments is added and visible. start() and tap()
 * idle the main looper so that posted work is done before the asserts. tearDown lets network
 * answers settle and clears the static overlay and messenger state, so the next test starts
 * afresh.
 */
package com.quamedex.dofuncarhelp.main;

import static com.quamedex.upgrade.UpgradeTests.awaitDialogWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.quamedex.dofuncarhelp.CoreTestSupport;
import com.quamedex.dofuncarhelp.newChat.CloudNewsFragment;
import com.quamedex.dofuncarhelp.view.DeviceBindingFragment;
import com.quamedex.dofuncarhelp.view.NewDeviceInfoFragment;
import com.quamedex.dofuncarhelp.view.NewPersonalCenterFragment;
import com.quamedex.dofuncarhelp.view.RemoteManagerFragment;
import com.quamedex.dofuncarhelp.view.window.CloudNewsBombWindow;
import com.quamedex.messenger.MessageDeliver;

import org.joor.Reflect;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubs.backend.Backend;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class MainActivityTest {

    /**
     * The order matters: the denial test's results array refuses index 1, READ_PHONE_STATE.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Compared as ints with getCurrentTextColor; SELECTED marks the active tab and NORMAL every
     * other one.
     */
    private static final int SELECTED = Color.parseColor("#FFBB49");
    private static final int NORMAL = Color.parseColor("#FFDDDDDD");

    private final Application app = RuntimeEnvironment.getApplication();

    /** The device: memory, storage and a telephony service per card, as a head unit reports them. */
    @Before
    public void setUp() throws Exception {
        // Clears the ConfigCenter and SimCardReadManager singletons and the HTTP client, so they
        // are built again from this test's application.
        CoreTestSupport.restart();
        Backend.shared();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 2 GiB total and 1 GiB available.
        memory.totalMem = 2L << 30;
        memory.availMem = 1L << 30;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        // Data directory with 4,194,304 blocks in all and 2,097,152 both free and available.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 4 << 20, 2 << 20, 2 << 20);
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        // Subscription id 1 resolves to this same service, matching the id insertSim() gives the
        // card.
        shadowOf(telephony).setTelephonyManagerForSubscriptionId(1, telephony);
    }

    /**
     * The cloud news tab leaves a process-wide overlay whose presenter takes the messenger's
     * messages; as after the app's end, neither stays for the next test.
     */
    @After
    public void tearDown() throws Exception {
        CoreTestSupport.settle();
        // Drops the messages the overlay's presenter registered, so they don't reach a later test.
        MessageDeliver.sIAppMessages.clear();
        Reflect.onClass(CloudNewsBombWindow.class).set("mCloudNewsBombWindow", null);
    }

    private void insertSim() {
        // One active subscription, id 1, in slot 0; tests that skip this leave the list empty,
        // which is what selects the no-SIM layout.
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).setIccId("89860318245510012345")
                        .setCarrierName("中国电信").buildSubscriptionInfo());
    }

    private ActivityController<MainActivity> start(Intent intent) {
        // setup() takes the activity through create, start and resume; the idle then runs what
        // those steps posted.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private ActivityController<MainActivity> startGranted() {
        // Granting before launch keeps the activity from asking; start() alone leaves them refused
        // and triggers the request with code 100.
        shadowOf(app).grantPermissions(PERMISSIONS);
        return start(new Intent(app, MainActivity.class));
    }

    /** The fragment shown in content_fragment; every other one there is hidden. */
    private static Fragment shown(MainActivity activity) {
        List<Fragment> visible = new ArrayList<>();
        for (String tag : new String[]{"mPersonalCenterFragment_tag", "remoteManagerFragment_tag",
                "mDeviceBindingFragment_tag", "mNewDeviceInfoFragment_tag", "mCloudNewsFragment_tag"}) {
            Fragment f = activity.getFragmentManager().findFragmentByTag(tag);
            if (f != null && f.isAdded() && !f.isHidden()) visible.add(f);
        }
        // Fails if a tab switch leaves two fragments shown or none.
        assertEquals(1, visible.size());
        // The visible fragment must sit directly inside content_fragment.
        assertEquals(R.id.content_fragment, ((View) visible.get(0).getView().getParent()).getId());
        return visible.get(0);
    }

    private static int colour(MainActivity activity, int tab) {
        return ((TextView) activity.findViewById(tab)).getCurrentTextColor();
    }

    private static void tap(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        // Every broadcast the app has sent so far; the checks only look for an action's presence.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) actions.add(intent.getAction());
        return actions;
    }

    @Test
    public void withASimTheStartShowsThePersonalCenterAndHighlightsItsTab() {
        insertSim();
        MainActivity activity = startGranted().get();

        assertTrue(shown(activity) instanceof NewPersonalCenterFragment);
        assertEquals(SELECTED, colour(activity, R.id.personal_center_textview));
        assertEquals(NORMAL, colour(activity, R.id.device_info_textview));
        // With a SIM the remote manager tab is hidden entirely.
        assertEquals(View.GONE, activity.findViewById(R.id.remote_manager_textview).getVisibility());
    }

    @Test
    public void withoutSimTheStartShowsTheRemoteManager() {
        MainActivity activity = startGranted().get();

        assertTrue(shown(activity) instanceof RemoteManagerFragment);
        assertEquals(SELECTED, colour(activity, R.id.remote_manager_textview));
        // Without a SIM it is the personal centre tab that is gone.
        assertEquals(View.GONE, activity.findViewById(R.id.personal_center_textview).getVisibility());
    }

    @Test
    public void aRefusedPermissionToastsAndFinishes() {
        insertSim();
        MainActivity activity = start(new Intent(app, MainActivity.class)).get();
        // Without granted permissions the start requests them with code 100.
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);

        int[] results = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        // One denied result among four is enough to end the activity.
        activity.onRequestPermissionsResult(100, PERMISSIONS, results);

        assertTrue(activity.isFinishing());
        assertEquals("请设置允许权限后才可以使用哦!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachTabShowsItsFragmentHidesTheLastAndTakesTheColour() {
        insertSim();
        MainActivity activity = startGranted().get();
        Fragment personalCenter = shown(activity);

        tap(activity, R.id.device_info_textview);
        assertTrue(shown(activity) instanceof NewDeviceInfoFragment);
        assertTrue(personalCenter.isHidden());
        assertEquals(SELECTED, colour(activity, R.id.device_info_textview));
        assertEquals(NORMAL, colour(activity, R.id.personal_center_textview));

        tap(activity, R.id.cloud_news_textview);
        assertTrue(shown(activity) instanceof CloudNewsFragment);
        assertEquals(SELECTED, colour(activity, R.id.cloud_news_textview));
        assertEquals(NORMAL, colour(activity, R.id.device_info_textview));

        tap(activity, R.id.device_binding_textview);
        assertTrue(shown(activity) instanceof DeviceBindingFragment);
        assertEquals(SELECTED, colour(activity, R.id.device_binding_textview));

        tap(activity, R.id.personal_center_textview);
        // assertSame shows the first fragment is shown again rather than created anew.
        assertSame(personalCenter, shown(activity));
        assertEquals(SELECTED, colour(activity, R.id.personal_center_textview));
        assertEquals(NORMAL, colour(activity, R.id.device_binding_textview));
    }

    @Test
    public void theBindingTabOpensOnItsBroadcastAndExtraAndAnnouncesEntryAndExit() {
        insertSim();
        ActivityController<MainActivity> controller = startGranted();
        // The entry broadcast is sent only when the binding tab opens, not at start.
        assertFalse(broadcasts().contains("dofuncaehelp.enter.bindDevice"));

        // A broadcast with action "bindDevice" switches to the binding tab and sends the entry
        // action with its spelling as it stands.
        app.sendBroadcast(new Intent("bindDevice"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(controller.get()) instanceof DeviceBindingFragment);
        assertEquals(SELECTED, colour(controller.get(), R.id.device_binding_textview));
        assertTrue(broadcasts().contains("dofuncaehelp.enter.bindDevice"));

        // Stopping while the binding tab is shown sends the exit broadcast.
        controller.pause().stop();
        assertTrue(broadcasts().contains("dofuncarhelp.drop.out.bindDevice"));

        // The FRAGMENTTYPE extra 2 opens the binding tab directly at start.
        MainActivity second = start(new Intent(app, MainActivity.class).putExtra("FRAGMENTTYPE", 2)).get();
        assertTrue(shown(second) instanceof DeviceBindingFragment);
    }

    @Test
    public void theTabBarsRefreshAsksTheTabsToReload() {
        MainActivity activity = startGranted().get();

        // The refresh button is looked up inside tab_bar, so a same-id view elsewhere is not hit.
        View refresh = activity.findViewById(R.id.tab_bar).findViewById(R.id.imv_main_refresh);
        refresh.performClick();
        assertTrue(broadcasts().contains("refresh.data"));
        // The click also starts an animation on the button.
        assertNotNull(refresh.getAnimation());
    }

    @Test
    public void carSettingStartsTheCarSettingAppWhenInstalledElseTheSystemSettings() {
        MainActivity activity = startGranted().get();

        tap(activity, R.id.car_setting_textview);
        // Without the package installed, the tap falls back to the system settings.
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        PackageInfo carSetting = new PackageInfo();
        carSetting.packageName = "com.quamedex.carsetting";
        // Once the package exists, the tap launches its explicit launcher activity instead.
        shadowOf(app.getPackageManager()).installPackage(carSetting);
        tap(activity, R.id.car_setting_textview);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName("com.quamedex.carsetting", "com.quamedex.carsetting.ui.MainActivity"),
                started.getComponent());
        assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER));
    }

    @Test
    public void theStartChecksForANewerVersion() throws Exception {
        insertSim();
        startGranted();

        // No check is called here: starting the activity alone brings up the update dialog.
        Dialog dialog = awaitDialogWith(R.id.button_update);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.button_update).getVisibility());
        assertNotNull(((TextView) dialog.findViewById(R.id.textView_content)).getText());
    }
}
