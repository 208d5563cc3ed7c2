/*
 * Robolectric tests of the cloud news feature on a landscape screen. A destination pushed to
 * MessengerService is stored in NavigationData.json and its state reported to the backend, where
 * CloudnewsRoutes records it. The destination then appears in an overlay with a countdown and in
 * the tab's list, newest first. The list can page through the overlay and delete rows in
 * management mode. Navigation starts through whichever of three navigation packages are installed,
 * with a picker when the choice is open and a remembered preference when it is not. restart runs
 * both before and after each test, resetting static state and pointing both classes' file path at
 * this test's cache folder.
 */
package com.quamedex.dofuncarhelp.view.window;

import static com.quamedex.dofuncarhelp.CoreTestSupport.await;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import com.quamedex.dofuncarhelp.CoreTestSupport;
import com.quamedex.dofuncarhelp.main.MainActivity;
import com.quamedex.dofuncarhelp.main.R;
import com.quamedex.dofuncarhelp.newChat.CloudNewsFragment;
import com.quamedex.dofuncarhelp.utils.FileStorageManager;
import com.quamedex.dofuncarhelp.utils.FileUtils;
import com.quamedex.dofuncarhelp.utils.PreferencesUtils;
import com.quamedex.messenger.MessageDeliver;
import com.quamedex.messenger.server.MessengerService;

import org.joor.Reflect;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.backend.Backend;
import stubs.backend.CloudnewsRoutes;
import sun.misc.Unsafe;

/**
 * Landscape at 1024 by 600 dp with mdpi density, the screen size the list and overlay layouts are
 * tested against.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class CloudNewsTest {

    /**
     * Package names of the three navigation apps the picker knows; the tests install and remove
     * them to change which choices are offered.
     */
    private static final String AMAP = "com.autonavi.amapauto", TENCENT = "com.tencent.wecarnavi",
            BAIDU = "com.baidu.BaiduMap";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Full path of the destinations file in this test's cache folder, set by restart and read back
     * through ids.
     */
    private String file;
    /**
     * The news list found once the tab is opened by startOnCloudNews.
     */
    private ListView list;

    /**
     * As after a restart of the app: a new overlay with its presenter, and the destinations file in
     * this test's app folders (the classes make its path once per process, and each test has folders
     * of its own).
     */
    @Before
    @After
    public void restart() throws Exception {
        // settle comes first so that replies from the previous test land before the app state is
        // reset under them.
        CoreTestSupport.settle();
        CoreTestSupport.restart();
        // The list of app message receivers is static, so receivers registered by an earlier
        // test's activities would otherwise still get pushes.
        MessageDeliver.sIAppMessages.clear();
        // Clearing the static overlay instance makes the next showing build a new overlay and
        // presenter.
        Reflect.onClass(CloudNewsBombWindow.class).set("mCloudNewsBombWindow", null);
        // The path fields are static and set once per process. Writing them through Unsafe at the
        // field's static base and offset replaces the value whatever the field's modifiers, so
        // both classes use this test's file.
        Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        Unsafe unsafe = (Unsafe) theUnsafe.get(null);
        file = FileUtils.getDiskCacheDir() + File.separator + "NavigationData.json";
        for (Class<?> type : asList(CloudNewsFragment.class, CloudNewsBombWindow.class)) {
            Field path = type.getField("CLOUD_NEWS_FILE_PATH");
            unsafe.putObject(unsafe.staticFieldBase(path), unsafe.staticFieldOffset(path), file);
        }
    }

    /** The app started from its launcher activity, its cloud news tab opened once. */
    private void startOnCloudNews() throws Exception {
        Backend.shared();
        // The permissions are granted before launch, so the activity starts as it would on a
        // device where they were already given.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        idle();
        activity.findViewById(R.id.cloud_news_textview).performClick();
        idle();
        list = activity.findViewById(R.id.news_recyclerView);
        // Drains every activity and service the launch itself started, so later reads of those
        // queues see only what the test's taps started.
        while (shadowOf(app).getNextStartedActivity() != null || shadowOf(app).getNextStartedService() != null) {
            // what the start itself launched
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Every destination shares the coordinates 22.6098 and 114.0294, which the navigation
     * assertions later expect to find in the intents; the user id is derived from the record id.
     */
    private static JSONObject destination(String id, String address, String shareTime, String business) throws Exception {
        return new JSONObject().put("wmmId", id).put("wmmLocation", address).put("wmmImeiid", "860123456789012")
                .put("wmmOemid", "1").put("wmmLatcode", "22.6098").put("wmmLngcode", "114.0294")
                .put("wmmSharetime", shareTime).put("wmmBusiness", business).put("wmmUserid", "o-" + id);
    }

    /** Destinations that earlier pushes left in the file, oldest first. */
    private static void stored(JSONObject... destinations) throws Exception {
        for (JSONObject d : destinations) {
            // Each record gets reportedStatus "00" before it is inserted, in the order given.
            FileStorageManager.getInstance().insert("NavigationData.json", d.put("reportedStatus", "00"), true);
        }
    }

    /** Another app (the device's push service) binds MessengerService and hands on an EMQ message 0901. */
    private void push(JSONObject destination) throws Exception {
        // A one-slot array lets the connection callback hand the service's Messenger out of the
        // anonymous class.
        Messenger[] service = new Messenger[1];
        app.bindService(new Intent().setClassName(app, MessengerService.class.getName()), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service[0] = new Messenger(binder);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // Robolectric delivers onServiceConnected through the main looper, so service[0] stays
        // null until this idle runs.
        idle();
        Bundle data = new Bundle();
        // The push is a Bundle whose "data" string is JSON: msgId 0901, the record id as taskId,
        // and the whole destination as a JSON string under "content".
        data.putString("data", new JSONObject().put("msgId", "0901").put("taskId", destination.getString("wmmId"))
                .put("content", destination.toString()).toString());
        // The message is sent with what 9999, and the following idle lets the service handle it on
        // the main thread.
        service[0].send(Message.obtain(null, 9999, data));
        idle();
    }

    /** The overlay on the screen, or null. */
    private static View overlay() {
        // WindowManagerGlobal keeps the root view of every added window in mViews. The overlay is
        // the shown root containing navigation_bt, which the reminder, the picker and the delete
        // confirmation all have.
        for (View root : Reflect.on(WindowManagerGlobal.getInstance()).<List<View>>get("mViews")) {
            if (root.isShown() && root.findViewById(R.id.navigation_bt) != null) return root;
        }
        return null;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The overlay's countdown. */
    private static int seconds(View overlay) {
        // The countdown reads like "15s"; dropping the "s" leaves the number of seconds.
        return Integer.parseInt(text(overlay, R.id.time_tv).replace("s", ""));
    }

    private static void tap(View parent, int id) {
        parent.findViewById(id).performClick();
        idle();
    }

    /** The ids of the stored destinations, in the file's order. */
    private List<String> ids() {
        List<String> ids = new ArrayList<>();
        List<JSONObject> records = FileStorageManager.getInstance().queryData(file);
        // queryData can return null, for example before any record exists, and the result is then
        // an empty list.
        if (records != null) for (JSONObject r : records) ids.add(r.optString("wmmId"));
        return ids;
    }

    /** The rows' addresses as the list shows them, once the list shows that many. */
    private List<String> rows(int count) throws Exception {
        // await, because the adapter fills and the list lays out its children after the file is
        // read, not at once.
        await(() -> list.getAdapter().getCount() == count && list.getChildCount() == count);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < count; i++) rows.add(text(list.getChildAt(i), R.id.address_tv));
        return rows;
    }

    /** Taps a row once the list shows that many. */
    private void tapRow(int row, int count) throws Exception {
        rows(count);
        list.getChildAt(row).performClick();
        idle();
    }

    /** The host's part: another app installed on the device. */
    private void install(String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** The last activity started. */
    private Intent started() {
        // Drains the queue of started activities and keeps the last one, since one tap can start
        // more than one activity.
        Intent intent = shadowOf(app).getNextStartedActivity();
        while (shadowOf(app).peekNextStartedActivity() != null) intent = shadowOf(app).getNextStartedActivity();
        return intent;
    }

    @Test
    public void aPushedDestinationIsStoredReportedAndShownUntilClosedOrItsCountdownEnds() throws Exception {
        startOnCloudNews();

        // A push must both store the record and report state "99" to the backend, and the overlay
        // shows its address with the reminder text of its business type.
        push(destination("m1", "深圳北站", "20260301093000", "mp_wechat_meet"));
        assertEquals(asList("m1"), ids());
        await(() -> CloudnewsRoutes.states("m1").equals(asList("99")));
        View overlay = overlay();
        assertEquals("深圳北站", text(overlay, R.id.address_tv));
        assertEquals("好友发来接人位置", text(overlay, R.id.navigation_reminder_tv));
        // The countdown drops one per second, so five seconds of looper time takes it from left to
        // left minus 5.
        int left = seconds(overlay);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(left - 5, seconds(overlay));

        tap(overlay, R.id.close_img);
        assertNull(overlay());
        // Closing the overlay by hand reports "30" after "99", and the record now shows as a row
        // in the list.
        await(() -> CloudnewsRoutes.states("m1").equals(asList("99", "30")));
        assertEquals(asList("深圳北站"), rows(1));

        push(destination("m2", "宝安机场", "20260301100000", "mp_appoint_avigraph"));
        assertEquals("收到导航目的地", text(overlay(), R.id.navigation_reminder_tv));
        // Fifteen seconds runs the countdown out; the overlay removes itself and reports the same
        // "30" as a manual close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertNull(overlay());
        await(() -> CloudnewsRoutes.states("m2").equals(asList("99", "30")));
        // The newer push is listed first.
        assertEquals(asList("宝安机场", "深圳北站"), rows(2));
    }

    @Test
    public void theListShowsTheNewestFirstPurgesThoseThreeDaysOlderAndATapPagesInTheOverlay() throws Exception {
        // The first record is older than the others by more than the purge window, so opening the
        // tab removes it from the file, while the file keeps the rest in insertion order.
        stored(destination("old", "罗湖口岸", "20260225093000", "mp_wechat_meet"),
                destination("a", "世界之窗", "20260227120000", ""),
                destination("b", "宝安机场", "20260301080000", "mp_appoint_avigraph"),
                destination("c", "深圳北站", "20260301093000", "mp_wechat_meet"));
        startOnCloudNews();

        assertEquals(asList("a", "b", "c"), ids());
        // The list reverses the file's order, newest first, and each row's remind_tv names its
        // business type, with the plain label for an empty business.
        assertEquals(asList("深圳北站", "宝安机场", "世界之窗"), rows(3));
        assertEquals(asList("微信接人", "预约导航", "导航"), asList(text(list.getChildAt(0), R.id.remind_tv),
                text(list.getChildAt(1), R.id.remind_tv), text(list.getChildAt(2), R.id.remind_tv)));
        // hour_tv shows wmmSharetime as month, day, hour and minute, with the fixed spacing
        // asserted.
        assertEquals("03月01日     09:30", text(list.getChildAt(0), R.id.hour_tv));

        // Tapping row 1 opens the overlay on that record. down_img pages to the older row and
        // up_img to the newer, so one down and two ups end on row 0. Paging after ten seconds
        // restarts the countdown, which is why seconds is at least left.
        tapRow(1, 3);
        View overlay = overlay();
        assertEquals("宝安机场", text(overlay, R.id.address_tv));
        int left = seconds(overlay);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        tap(overlay, R.id.down_img);
        assertEquals("世界之窗", text(overlay, R.id.address_tv));
        tap(overlay, R.id.up_img);
        tap(overlay, R.id.up_img);
        assertEquals("深圳北站", text(overlay, R.id.address_tv));
        assertTrue(seconds(overlay) >= left);
    }

    @Test
    public void managementModeDeletesTheSelectedRowsAfterTheOverlayAsks() throws Exception {
        stored(destination("a", "世界之窗", "20260301070000", ""),
                destination("b", "宝安机场", "20260301080000", ""),
                destination("c", "深圳北站", "20260301093000", ""));
        startOnCloudNews();
        View tab = list.getRootView();
        rows(3);

        // Management mode shows a selection box on each row.
        tap(tab, R.id.management_tv);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.is_sreach_img).getVisibility());
        // Row 0 is selected through its box and row 2 by tapping the row, and both count as
        // selected.
        tap(list.getChildAt(0), R.id.is_sreach_img);
        list.getChildAt(2).performClick();
        idle();
        tap(tab, R.id.delete_more_img);
        View overlay = overlay();
        assertEquals("确定删除所选记录吗？", text(overlay, R.id.tv_delete));
        // In the delete confirmation the navigation_bt button confirms, so only the unselected
        // record b stays in the file and list.
        tap(overlay, R.id.navigation_bt);
        assertNull(overlay());
        assertEquals(asList("b"), ids());
        assertEquals(asList("宝安机场"), rows(1));

        // Select-all followed by a confirmed delete leaves the file and the list empty.
        tap(tab, R.id.all_sreach_tv);
        tap(tab, R.id.delete_more_img);
        tap(overlay(), R.id.navigation_bt);
        assertEquals(asList(), ids());
        rows(0);
    }

    @Test
    public void navigationReportsAndThePickerOffersTheInstalledAppsAndRemembersTheChoice() throws Exception {
        // With two of the three navigation packages installed, the picker must offer exactly those
        // two.
        install(AMAP);
        install(TENCENT);
        startOnCloudNews();
        push(destination("n1", "深圳北站", "20260301093000", "mp_wechat_meet"));
        await(() -> CloudnewsRoutes.states("n1").equals(asList("99")));

        tap(overlay(), R.id.navigation_bt);
        // Tapping navigate reports "20" after "99" before the picker appears.
        await(() -> CloudnewsRoutes.states("n1").equals(asList("99", "20")));
        assertEquals("请选择导航应用", text(overlay(), R.id.navigation_reminder_tv));
        assertEquals(View.VISIBLE, overlay().findViewById(R.id.amapauto_tv).getVisibility());
        assertEquals(View.VISIBLE, overlay().findViewById(R.id.wecarnavi_tv).getVisibility());
        assertEquals(View.GONE, overlay().findViewById(R.id.baiduMap_tv).getVisibility());
        tap(overlay(), R.id.wecarnavi_tv);
        Intent tencent = started();
        assertEquals("com.tencent.wecar.navi.intentapi", tencent.getAction());
        // The chosen package is started with its own action and a URI carrying the record's
        // latitude and longitude.
        assertEquals(Uri.parse("Tnavi://destNavi?loc=22.6098,114.0294"), tencent.getData());
        assertNull(overlay());

        // A second navigation from the list goes straight to the remembered package without the
        // picker, and no further state is reported for the record.
        tapRow(0, 1);
        tap(overlay(), R.id.navigation_bt);
        assertEquals("com.tencent.wecar.navi.intentapi", started().getAction());
        assertNull(overlay());
        assertEquals(asList("99", "20"), CloudnewsRoutes.states("n1"));
    }

    @Test
    public void withOneAppItsOwnIntentStartsWithNoneTheNoAppPanelShowsAndAGoneChoiceBringsThePickerBack() throws Exception {
        // The record is only stored, not pushed, and no navigation package is installed, so
        // navigating shows the no-app panel.
        stored(destination("p1", "科技园南门", "20260301093000", ""));
        startOnCloudNews();

        tapRow(0, 1);
        tap(overlay(), R.id.navigation_bt);
        assertEquals(app.getString(R.string.tv_no_support_app), text(overlay(), R.id.tv_delete));
        tap(overlay(), R.id.bt_not_app);
        assertNull(overlay());

        install(BAIDU);
        tapRow(0, 1);
        tap(overlay(), R.id.navigation_bt);
        // With BAIDU the only package installed, navigation is a started service rather than an
        // activity, with a JSON command in its "content" extra.
        Intent baidu = shadowOf(app).getNextStartedService();
        assertEquals(new ComponentName(BAIDU, "com.baidu.mapframework.opencontrol.service.OpenControlService"),
                baidu.getComponent());
        JSONObject content = new JSONObject(baidu.getStringExtra("content"));
        assertEquals("navToLoc", content.getString("method"));
        assertEquals("22.6098", content.getJSONObject("param").getString("latitude"));

        // Swapping the only package for AMAP yields an activity intent whose poiname query
        // parameter is the record's address.
        shadowOf(app.getPackageManager()).removePackage(BAIDU);
        install(AMAP);
        tapRow(0, 1);
        tap(overlay(), R.id.navigation_bt);
        assertEquals("科技园南门", started().getData().getQueryParameter("poiname"));

        // AMap chosen earlier, then gone: with two others the picker shows again
        install(TENCENT);
        // With stored id 1 and two packages installed, navigation goes straight to AMAP, as the
        // next assert shows.
        PreferencesUtils.putInt(app, "navigtionAppID", 1);
        tapRow(0, 1);
        tap(overlay(), R.id.navigation_bt);
        assertEquals(AMAP, started().getPackage());
        // Once the remembered package is removed and two others are installed, the picker shows
        // again with both of them.
        shadowOf(app.getPackageManager()).removePackage(AMAP);
        install(BAIDU);
        tapRow(0, 1);
        tap(overlay(), R.id.navigation_bt);
        assertEquals(View.VISIBLE, overlay().findViewById(R.id.navigtion_app_layout).getVisibility());
        assertEquals(View.VISIBLE, overlay().findViewById(R.id.wecarnavi_tv).getVisibility());
        assertEquals(View.VISIBLE, overlay().findViewById(R.id.baiduMap_tv).getVisibility());
    }
}
