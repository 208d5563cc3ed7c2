/*
 * Runs the launcher activity under Robolectric with SIMs set into the shadow telephony and
 * subscription services, then checks what the personal-center fragment shows and sends against the
 * routes PersonalRoutes registers on Backend's shared server. setUp resets the process-wide
 * singletons and static callbacks, starts the application, registers the routes and grants phone,
 * storage and location permissions. start then sets the SIMs, launches MainActivity and waits for
 * the card's answer. Each launched controller is recorded in started, so closeApp can destroy the
 * screens newest first and reset the singletons, letting one test play several runs of the app.
 * Helpers click through the screens and read back orders, texts, QR codes and dialogs.
 */
package com.quamedex.dofuncarhelp.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellator.user.AccountManager;
import cn.mellator.user.AccountTestSupport;
import cn.mellator.user.view.BaseDialog;
import cn.mellator.user.view.LoginActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jtcard.JtcardService;
import com.jtcardSdk.JtcardSDKInterface;
import com.quamedex.bases.device.Device;
import com.quamedex.dofuncarhelp.CoreTestSupport;
import com.quamedex.dofuncarhelp.app.QuamedexApplication;
import com.quamedex.dofuncarhelp.bean.FlowBuyPackgeBean;
import com.quamedex.dofuncarhelp.contract.NewFlowRechargeContract;
import com.quamedex.dofuncarhelp.main.MainActivity;
import com.quamedex.dofuncarhelp.main.R;
import com.quamedex.dofuncarhelp.main.SimCardReadManager;
import com.quamedex.dofuncarhelp.main.controller.CardControlCenter;
import com.quamedex.dofuncarhelp.main.controller.ConfigCenter;
import com.quamedex.dofuncarhelp.utils.FileUtils;
import com.quamedex.dofuncarhelp.utils.PreferencesUtils;
import com.quamedex.dofuncarhelp.view.adapter.NewFlowBuyPackageAdapter;
import com.quamedex.dofuncarhelp.view.window.FlowRechargePayActivity;
import com.quamedex.dofuncarhelp.view.window.RealNameAuthentication;

import org.joor.Reflect;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import stubs.backend.AccountRoutes;
import stubs.backend.Backend;
import stubs.backend.PersonalRoutes;

/**
 * The personal center's jobs, from the launcher activity on, with the SIMs as the device reports them
 * and the backend stand-in's cards (stubs/backend/data/core/cards.json).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class PersonalCenterTest {

    /** Ours: activated and real-named, 1536 MB used of a 10 GB package in force, one package over. */
    private static final String CARD = "89860318245510012345";
    /** Ours: neither activated nor real-named, 3 GB of free data on offer, its package not yet begun. */
    private static final String NEW_CARD = "89860118245520012345";
    /** The multi-network card's telecom (not real-named) and unicom profiles. */
    private static final String TELECOM = "89860321000000000031";
    private static final String UNICOM = "89860121000000000021";

    private Application app;
    /**
     * Set by start, or directly in the test with no data SIM; tests reach the presenter, child
     * fragments and the JTcard binder through it.
     */
    private NewPersonalCenterFragment center;
    /**
     * Controllers in launch order; closeApp reverses this list so the last opened screen is torn
     * down first.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    /** A new process: the singletons made afresh, the stand-in's orders and reports forgotten. */
    @Before
    public void setUp() throws Exception {
        CoreTestSupport.restart();
        // Cleared so the next access builds a new CardControlCenter instead of keeping the
        // previous test's card state.
        Reflect.onClass(CardControlCenter.class).set("INSTANCE", null);
        // Static hooks outlive a test's screens; nulling them keeps an earlier test's fragment or
        // pay screen from being called back.
        Reflect.onClass(QuamedexApplication.class).set("sSdkInitListener", null);
        Reflect.onClass(FlowRechargePayActivity.class).set("activateCallBack", null);
        app = AccountTestSupport.startApp();
        // The routes go on the shared server; the paid-order test replaces one of them and
        // registers them all again in its finally block.
        PersonalRoutes.register(Backend.shared());
        // Granted before any activity launches, so the app's permission checks pass and it reads
        // SIM and storage from the start.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * As at the app's end: the screens close, and with them the pay screen's polling; the closed tab
     * waits no more for the account SDK's start.
     */
    @After
    public void tearDown() throws Exception {
        // The listener is cleared only after the screens close, so nothing registered while they
        // ran is left for the next test.
        closeApp();
        Reflect.onClass(QuamedexApplication.class).set("sSdkInitListener", null);
    }

    /** The screens closed, and the app's singletons made afresh as the next start of its process has them. */
    private void closeApp() throws Exception {
        // Pending work is allowed to finish while the screens are still alive, before their
        // lifecycles end.
        CoreTestSupport.settle();
        // Newest first: with a pay screen open, it is destroyed before MainActivity that started
        // it.
        Collections.reverse(started);
        // The full pause, stop, destroy sequence runs each onPause, onStop and onDestroy, which is
        // what stops a pay screen's polling.
        for (ActivityController<?> controller : started) controller.pause().stop().destroy();
        // Emptied so a later closeApp or tearDown does not destroy the same controllers twice.
        started.clear();
        // Same resets as setUp, so the next start in this test sees the state a newly started
        // process would.
        CoreTestSupport.restart();
        Reflect.onClass(CardControlCenter.class).set("INSTANCE", null);
    }

    /** The SIMs as the telephony services report them, slot by slot; the one in slot 0 carries data. */
    private void insertSims(String... iccids) {
        // One TelephonyManager is registered for every subscription id, so per-subscription
        // lookups all return this same shadow.
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        SubscriptionInfo[] subs = new SubscriptionInfo[iccids.length];
        for (int i = 0; i < iccids.length; i++) {
            // Ids run from 1 and slots from 0: start(CARD, NEW_CARD) gives CARD id 1 in slot 0 and
            // NEW_CARD id 2 in slot 1, both with the same carrier name.
            subs[i] = SubscriptionInfoBuilder.newBuilder().setId(i + 1).setSimSlotIndex(i).setIccId(iccids[i])
                    .setCarrierName("中国电信").buildSubscriptionInfo();
            shadowOf(telephony).setTelephonyManagerForSubscriptionId(i + 1, telephony);
        }
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(subs);
        // Id 1 is slot 0's SIM; the test with no data SIM overrides this afterwards with
        // INVALID_SUBSCRIPTION_ID.
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(1);
    }

    private <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup() drives create, start, resume and visible, so the returned activity's views are
        // laid out and its fragments attached.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** The app from its launcher activity: the personal center, once the card's answer is in. */
    private View start(String... iccids) throws Exception {
        // The SIMs must exist before launch, because MainActivity reads them as it starts.
        insertSims(iccids);
        MainActivity main = launch(MainActivity.class, new Intent(app, MainActivity.class));
        // The fragment is found by the tag MainActivity adds it under; a null here would fail on
        // the next line.
        center = (NewPersonalCenterFragment) main.getFragmentManager().findFragmentByTag("mPersonalCenterFragment_tag");
        View tab = center.getView();
        // Either outcome ends the wait: a filled activation status means the card's answer
        // arrived, a hidden success_view means an error or not-our-card view took its place, so
        // the failure tests return too.
        CoreTestSupport.await(() -> text(tab, R.id.activation_status_tv).length() > 0
                || tab.findViewById(R.id.success_view).getVisibility() != View.VISIBLE);
        return tab;
    }

    private static String text(View root, int id) {
        // Casts without checking, so an id missing or not on a TextView fails the test with an
        // exception instead of an assertion.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void tap(View root, int id) {
        root.findViewById(id).performClick();
        // Idling the main looper runs whatever the click handler posted, so the next assertion
        // sees its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen the app starts of that type (others are passed over), started as the system would. */
    private <T extends Activity> T next(Class<T> type) throws Exception {
        // A one-element array because the lambda can only capture effectively final locals.
        Intent[] intent = {null};
        CoreTestSupport.await(() -> {
            // Drains the queue of started intents; those of other types are consumed and lost, and
            // the loop stops at the first match, leaving later intents queued.
            for (Intent i; intent[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                // Intents with no explicit component are passed over.
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) intent[0] = i;
            }
            return intent[0] != null;
        });
        // The app's own intent is reused, so its extras reach the screen as the system would
        // deliver them.
        return launch(type, intent[0]);
    }

    /** Taps the recommended package of that name. */
    private static void buy(View tab, String name) throws Exception {
        ViewGroup grid = tab.findViewById(R.id.package_recycler_view);
        View[] row = {null};
        CoreTestSupport.await(() -> {
            for (int i = 0; i < grid.getChildCount(); i++) {
                TextView title = grid.getChildAt(i).findViewById(R.id.tv_flow_introduction);
                // Every row is scanned, so when two rows share a name the last one wins.
                if (title != null && name.equals(title.getText().toString())) row[0] = grid.getChildAt(i);
            }
            return row[0] != null;
        });
        // The click goes to the row's inner relayout_item; no idle follows, since callers wait in
        // next for the started screen.
        row[0].findViewById(R.id.relayout_item).performClick();
    }

    private int flowBroadcasts() {
        int n = 0;
        // Broadcasts build up over the whole test, so callers compare this count before and after
        // an action.
        for (Intent i : shadowOf(app).getBroadcastIntents()) if ("quamedex.intent.receive.flow".equals(i.getAction())) n++;
        return n;
    }

    /** Whether a text view showing that text is on the screen under root. */
    private static boolean shows(View root, String text) {
        // isShown is false when this view or any ancestor is hidden, so hidden branches are pruned
        // from the depth-first search.
        if (!root.isShown()) return false;
        // The whole text must match exactly; a view containing it as part of longer text does not
        // count.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return true;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The text of the QR code an image shows. */
    private static String qr(ImageView image) throws Exception {
        // Only a BitmapDrawable is handled; any other drawable throws ClassCastException.
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Pixels are read row by row with a stride equal to the width, the layout
        // RGBLuminanceSource expects.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // PURE_BARCODE tells the reader the image holds only the code, unrotated; if no code is
        // found decode throws and the test fails.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(
                bitmap.getWidth(), bitmap.getHeight(), pixels))), Collections.singletonMap(DecodeHintType.PURE_BARCODE, true))
                .getText();
    }

    /** The dialog of the app's own kind (BaseDialog) shown last. */
    private static Dialog baseDialog() {
        Dialog found = null;
        // All shown dialogs are scanned and the last still showing is kept, so a dismissed tip is
        // skipped and the choice dialog shown after it is found.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof BaseDialog && d.isShowing()) found = d;
        assertNotNull("no dialog shown", found);
        return found;
    }

    private static JSONObject order() {
        Map<String, JSONObject> orders = PersonalRoutes.orders();
        // Exactly one order is required; callers inside await check orders().size() first, since
        // this assertion would otherwise throw during the wait.
        assertEquals(1, orders.size());
        return orders.values().iterator().next();
    }

    @Test
    public void aKnownCardShowsItsStateAndDataFlowAndTellsTheLauncher() throws Exception {
        View tab = start(CARD);

        assertEquals(CARD, text(tab, R.id.iccid_number_tv));
        assertEquals(app.getString(R.string.activation_card_ok_tv), text(tab, R.id.activation_status_tv));
        // CARD has used 1536 of 10240 MB, leaving 10240 - 1536 = 8704, which appears both as text
        // and as the circle's value.
        assertEquals("1536M", text(tab, R.id.prompt_flow_number_tv));
        assertEquals(app.getString(R.string.cycle_flow_can_use_add_tv), text(tab, R.id.prompt_flow_tv_prifix));
        assertEquals("10240M", text(tab, R.id.available_flow_number1_tv));
        assertEquals("8704M", text(tab, R.id.available_flow_number_tv));
        CircleProgress circle = tab.findViewById(R.id.flow_progress_bar);
        // The circle's value and maximum are private fields, read by reflection.
        assertEquals(8704f, Reflect.on(circle).<Float>get("value"), 0f);
        assertEquals(10240f, Reflect.on(circle).<Float>get("maxValue"), 0f);
        assertEquals("2020-01-01~2099-12-31", text(tab, R.id.cycle_tv));
        // Two digits, dash, two digits, two spaces, then hours, minutes and seconds.
        assertTrue(text(tab, R.id.update_flow_time_tv).matches("\\d\\d-\\d\\d  \\d\\d:\\d\\d:\\d\\d"));

        // The last flow broadcast wins, so the values checked are the newest ones sent.
        JSONObject flow = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("quamedex.intent.receive.flow".equals(i.getAction())) flow = new JSONObject(i.getStringExtra("FlowInfo"));
        }
        assertNotNull(flow);
        assertEquals(10240, flow.getInt("allFlow"));
        assertEquals(1536, flow.getInt("useFlow"));
        // remainFlow travels as a string while allFlow and useFlow are integers.
        assertEquals("8704", flow.getString("remainFlow"));
        assertTrue(flow.getBoolean("isQuameDexCard"));
    }

    @Test
    public void aCardNotOursShowsTheNotOurCardView() throws Exception {
        // An ICCID that none of the backend's cards carry.
        View tab = start("89860000000000000009");

        assertTrue(shows(tab, app.getString(R.string.no_quamedex_card)));
        assertFalse(tab.findViewById(R.id.success_view).isShown());
    }

    @Test
    public void anUnreachableServerShowsTheNetworkErrorView() throws Exception {
        // The server is stopped before launch, so every request of this start fails.
        Backend.stopShared();
        View tab = start(CARD);

        assertTrue(shows(tab, app.getString(R.string.net_error)));
        assertFalse(tab.findViewById(R.id.success_view).isShown());
    }

    @Test
    public void anOfflineStartShowsThePackagesFromTheCacheAndTheNextStartOnlineShowsThemAgain() throws Exception {
        ViewGroup grid = start(CARD).findViewById(R.id.package_recycler_view);
        // The first, online start fills the package cache on disk.
        CoreTestSupport.await(() -> grid.getChildCount() == 3);
        closeApp();
        // Stopped after the first run, so the second start can only show the three packages from
        // the cache.
        Backend.stopShared();

        ViewGroup offline = start(CARD).findViewById(R.id.package_recycler_view);
        CoreTestSupport.await(() -> offline.getChildCount() == 3);
        assertEquals("月包5G", text(offline.getChildAt(0), R.id.tv_flow_introduction));
        closeApp();

        // A third start, after the offline one, still lists all three packages.
        ViewGroup online = start(CARD).findViewById(R.id.package_recycler_view);
        CoreTestSupport.await(() -> online.getChildCount() == 3);
        assertEquals("季包30G", text(online.getChildAt(2), R.id.tv_flow_introduction));
    }

    @Test
    public void thePackagesShowAndMoreOffersListsTheCardsOtherGroupsUntilBack() throws Exception {
        View tab = start(CARD);
        ViewGroup grid = tab.findViewById(R.id.package_recycler_view);
        ViewGroup bought = tab.findViewById(R.id.buy_package_recycler_view);
        // Both lists load on their own, so the wait covers three recommended and two bought
        // packages.
        CoreTestSupport.await(() -> grid.getChildCount() == 3 && bought.getChildCount() == 2);

        assertEquals("月包5G", text(grid.getChildAt(0), R.id.tv_flow_introduction));
        assertEquals("￥30元", text(grid.getChildAt(0), R.id.tv_current_price));
        assertEquals("季包30G", text(grid.getChildAt(2), R.id.tv_flow_introduction));
        assertEquals("月包10G", text(bought.getChildAt(0), R.id.package_name_tv));
        assertEquals("当月有效", text(bought.getChildAt(0), R.id.time_label_tv));
        assertEquals("季包3G", text(bought.getChildAt(1), R.id.package_name_tv));
        // Expired packages stay in the bought list, labelled as expired.
        assertEquals("已过期", text(bought.getChildAt(1), R.id.time_label_tv));

        tap(tab, R.id.more_offer_img);
        Fragment offers = center.getChildFragmentManager().findFragmentByTag("mPersonalFlowListFragment");
        assertFalse(offers.isHidden());
        List<String> groups = new ArrayList<>();
        RecyclerView list = offers.getView().findViewById(R.id.flow_buy_recyclerView);
        // Titles come from the adapter's list rather than its views, so groups not laid out are
        // still counted.
        for (FlowBuyPackgeBean group : ((NewFlowBuyPackageAdapter) list.getAdapter()).getList()) groups.add(group.getTitle());
        assertEquals(Arrays.asList("月包", "加油包"), groups);

        tap(offers.getView(), R.id.back_tv);
        // Back hides the fragment instead of removing it, so the same instance reports isHidden.
        assertTrue(offers.isHidden());
    }

    @Test
    public void aPackageListArrivingAfterTheViewIsGoneIsStillCachedWithoutACrash() throws Exception {
        ViewGroup grid = start(CARD).findViewById(R.id.package_recycler_view);
        CoreTestSupport.await(() -> grid.getChildCount() == 3);
        // Settling first lets the first load finish its cache write before the file is deleted.
        CoreTestSupport.settle();
        File cached = new File(FileUtils.SDCardRoot + "activateData/" + CARD);
        // Deleted so that its return proves the later answer was written again.
        assertTrue(cached.delete());
        NewFlowRechargeContract.FlowRechargePresenter presenter = Reflect.on(center).get("flowRechargePresenter");

        // the tab's view gone (as in onDestroyView), the package list's answer still arrives
        presenter.viewDestroy();
        presenter.getNewFlowPackageList();
        CoreTestSupport.await(cached::exists);
        // After the file appears, the main looper runs anything the answer posted, so a crash from
        // the missing view would surface here.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(new FileUtils().getFlowListIccid(CARD).contains("月包5G"));
    }

    @Test
    public void aPackageOpensThePayScreenWithTheCodesOfItsOrderWhichWaitsWhileUnpaid() throws Exception {
        View tab = start(CARD);
        buy(tab, "月包5G");
        FlowRechargePayActivity pay = next(FlowRechargePayActivity.class);
        ImageView wechat = pay.findViewById(R.id.imv_flowPackage_wechat_pay_code);
        // Two or more polls of the same order show the unpaid screen keeps waiting instead of
        // closing.
        CoreTestSupport.await(() -> PersonalRoutes.orders().size() == 1 && order().optInt("polls") >= 2);

        JSONObject order = order();
        assertEquals(CARD, order.getString("iccid"));
        assertEquals("P1001", order.getString("packageId"));
        // Each pay code decodes to exactly the code string the server returned for this order.
        assertEquals(order.getString("wxQrcode"), qr(wechat));
        assertEquals(order.getString("aliQrcode"), qr(pay.findViewById(R.id.imv_flowPackage_alipay_pay_code)));
        assertEquals("超值精选", text(pay.getWindow().getDecorView(), R.id.tv_flowPackage_id));
        assertEquals("月包5G", text(pay.getWindow().getDecorView(), R.id.tv_flowPackage_name));
        assertEquals("30元", text(pay.getWindow().getDecorView(), R.id.tv_flowPackage_money));
        assertTrue(pay.findViewById(R.id.layout_recharge_main_remain).isShown());
        assertFalse(pay.findViewById(R.id.relayout_flow_recharge_finish).isShown());
        assertFalse(pay.isFinishing());
    }

    @Test
    public void aPaidOrderShowsTheSuccessPanelAndCloses() throws Exception {
        View tab = start(CARD);
        try {
            buy(tab, "月包10G");
            FlowRechargePayActivity pay = next(FlowRechargePayActivity.class);
            CoreTestSupport.await(() -> PersonalRoutes.orders().size() == 1 && order().optInt("polls") >= 1);
            // a pause (another window over it) stops the polls; they go on once it shows again
            ActivityController<?> screen = started.get(started.size() - 1);
            screen.pause();
            // the test's own answer: this order is paid
            Backend.shared().route("/pay/status/*", call -> new JSONObject().put("code", "0")
                    .put("data", new JSONObject().put("orderPayStatus", true)));
            screen.resume();
            CoreTestSupport.await(() -> pay.findViewById(R.id.relayout_flow_recharge_finish).isShown());

            assertFalse(pay.findViewById(R.id.layout_recharge_main_remain).isShown());
            assertEquals(app.getString(R.string.tv_pay_successful), text(pay.getWindow().getDecorView(), R.id.tv_activate_success));
            // Advances the main looper's clock by seven seconds, enough for the success panel's
            // delayed close to finish the screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
            assertTrue(pay.isFinishing());
        } finally {
            PersonalRoutes.register(Backend.shared());
        }
    }

    @Test
    public void aRefusalForAMissingRealNameOnAPackageOfMoreOffersOffersTheRealNameStep() throws Exception {
        AccountTestSupport.signIn();
        View tab = start(NEW_CARD);
        // The new card's cache file appearing means its package data has arrived before more
        // offers opens.
        CoreTestSupport.await(() -> new File(FileUtils.SDCardRoot + "activateData/" + NEW_CARD).exists());
        tap(tab, R.id.more_offer_img);
        RecyclerView groups = center.getChildFragmentManager().findFragmentByTag("mPersonalFlowListFragment").getView()
                .findViewById(R.id.flow_buy_recyclerView);
        // The outer group list and the first group's inner package list fill separately, so both
        // must have children before the click.
        CoreTestSupport.await(() -> groups.getChildCount() > 0
                && ((ViewGroup) groups.getChildAt(0).findViewById(R.id.recyclerView_flow_package)).getChildCount() > 0);
        ((ViewGroup) groups.getChildAt(0).findViewById(R.id.recyclerView_flow_package)).getChildAt(0).performClick();
        FlowRechargePayActivity pay = next(FlowRechargePayActivity.class);
        CoreTestSupport.await(() -> pay.findViewById(R.id.relayout_flow_recharge_failed_warn).isShown());

        View window = pay.getWindow().getDecorView();
        assertTrue(text(window, R.id.tv_flow_recharge_warning_content).contains("未实名"));
        assertEquals(app.getString(R.string.tv_authentication_real_name_right_now), text(window, R.id.tv_recharge_i_know));
        // The refusal comes before any order is created.
        assertTrue(PersonalRoutes.orders().isEmpty());

        tap(window, R.id.tv_recharge_i_know);
        RealNameAuthentication realName = next(RealNameAuthentication.class);
        assertEquals("http://h5.carhelp.example/card/auth?iccid=" + NEW_CARD, qr(realName.findViewById(R.id.imv_activate_qr_code)));
    }

    @Test
    public void offlineThePayScreenShowsTheBuyPagesCodeForTheCardAndPackage() throws Exception {
        View tab = start(CARD);
        ViewGroup grid = tab.findViewById(R.id.package_recycler_view);
        CoreTestSupport.await(() -> grid.getChildCount() == 3);
        // The network goes off only after the grid is loaded, so the tap works from already loaded
        // packages.
        AccountTestSupport.network(false);
        buy(tab, "季包30G");
        FlowRechargePayActivity pay = next(FlowRechargePayActivity.class);

        // Offline the code is the buy page's address carrying the card and package, P1003 being
        // the third package's id.
        assertEquals("http://h5.carhelp.example/flow/buy?iccid=" + CARD + "&packageId=P1003",
                qr(pay.findViewById(R.id.imv_flowPackage_wechat_pay_code)));
        // With no order there is only the one code, so the second pay option stays hidden.
        assertFalse(pay.findViewById(R.id.tv_pay_aliPay).isShown());
        assertTrue(PersonalRoutes.orders().isEmpty());
    }

    @Test
    public void freeDataOnOfferShowsTheBarWhichOpensRealNameAfterTheExpiredTokenIsRenewed() throws Exception {
        AccountTestSupport.signIn();
        View tab = start(NEW_CARD);
        CoreTestSupport.await(() -> tab.findViewById(R.id.relayout_no_authentication).isShown());
        assertEquals("认证并激活3G免费流量 >>", text(tab, R.id.tv_click_receive));

        String stale = AccountManager.get().getCacheToken().getToken();
        // The server now refuses the cached token, so the tap's request must renew it before the
        // real-name screen opens.
        AccountRoutes.expire(stale);
        tap(tab, R.id.relayout_no_authentication);
        RealNameAuthentication realName = next(RealNameAuthentication.class);

        // A different token shows the renewal happened along the way.
        assertNotEquals(stale, AccountManager.get().getCacheToken().getToken());
        View window = realName.getWindow().getDecorView();
        assertEquals("扫码实名认证，即可领取3G免费流量", text(window, R.id.tv_activate_flow_text));
        assertEquals(app.getString(R.string.wx_scan_authentication), text(window, R.id.wx_scan_text));
        assertEquals("http://h5.carhelp.example/card/auth?iccid=" + NEW_CARD, qr(realName.findViewById(R.id.imv_activate_qr_code)));
    }

    @Test
    public void theSimTabsSwitchTheCurrentCardAndReload() throws Exception {
        // Two SIMs show the SIM tabs; CARD in slot 0 carries data, so its figures show first.
        View tab = start(CARD, NEW_CARD);
        assertTrue(tab.findViewById(R.id.sim_ll).isShown());
        assertEquals("1536M", text(tab, R.id.prompt_flow_number_tv));

        // The second tab switches to slot 1's card and the tab reloads its data.
        tap(tab, R.id.sim2_tv);
        CoreTestSupport.await(() -> app.getString(R.string.activation_card_no_tv).equals(text(tab, R.id.activation_status_tv)));

        assertEquals(NEW_CARD, text(tab, R.id.iccid_number_tv));
        assertEquals(NEW_CARD, ConfigCenter.getInstance().getCurrentSimInfo().getIccId());
        assertEquals("0M", text(tab, R.id.available_flow_number1_tv));
    }

    @Test
    public void twoSimsWithNeitherCarryingDataStillShowThePersonalCenter() throws Exception {
        insertSims(CARD, NEW_CARD);
        // Overrides the default insertSims set, so neither SIM carries data.
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(SubscriptionManager.INVALID_SUBSCRIPTION_ID);
        MainActivity main = launch(MainActivity.class, new Intent(app, MainActivity.class));
        center = (NewPersonalCenterFragment) main.getFragmentManager().findFragmentByTag("mPersonalCenterFragment_tag");
        // A plain idle instead of start's wait, since no card answer is expected here.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(ConfigCenter.getInstance().getCurrentSimInfo());
        assertNotNull(center.getView());
        assertTrue(center.getView().isShown());
    }

    @Test
    public void theMultiNetworkCardSwitchesBetweenTelecomAndUnicomAndAsksForRealName() throws Exception {
        PackageInfo jtcardApp = new PackageInfo();
        jtcardApp.packageName = "com.jtcardSdk";
        // Registering the package makes the app see the JTcard app as installed.
        shadowOf(app.getPackageManager()).installPackage(jtcardApp);
        JtcardService.sTelecomIccid = TELECOM;
        JtcardService.sUnicomIccid = UNICOM;
        // The service's own binder, returned for the bind intent below, so the app talks to it in
        // process.
        IBinder jtcard = new JtcardService().onBind(null);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.jtcard.JtcardService").setPackage("com.jtcardSdk"),
                new ComponentName("com.jtcardSdk", "com.jtcard.JtcardService"), jtcard);
        // Switched before start, so the app's first read gives the profile this switch selects.
        JtcardSDKInterface.Stub.asInterface(jtcard).switchCard(1);
        // The SIM's own ICCID is none of the cards; the tab shows the active profile's instead.
        View tab = start("89860099000000000001");
        // Waits for both the bound interface and the real-name tip icon, which follow the bind.
        CoreTestSupport.await(() -> Reflect.on(center).get("mJtcardSDKInterface") != null
                && tab.findViewById(R.id.signal_tip_iv).isShown());
        TextView signal = tab.findViewById(R.id.signal_select_tv);
        assertEquals(TELECOM, text(tab, R.id.iccid_number_tv));
        assertEquals(app.getString(R.string.china_telecom), signal.getText().toString());
        assertTrue(signal.isEnabled());

        tap(tab, R.id.signal_tip_iv);
        Dialog tip = baseDialog();
        // The tip's text is the format string filled with the telecom profile's ICCID.
        assertEquals(String.format(app.getString(R.string.please_input_iccid), TELECOM),
                ((TextView) tip.findViewById(R.id.input_that_iccid_tv)).getText().toString());
        assertEquals("http://iotapp.iot.189.cn:9090/uapp/html5app/d_app.html", qr(tip.findViewById(R.id.real_name_qrcode_iv)));
        tip.dismiss();

        tap(tab, R.id.signal_select_tv);
        Dialog choice = baseDialog();
        choice.findViewById(R.id.china_unicom_iv).performClick();
        // Choosing a network switches the profile, so the first SIM the reader returns now carries
        // its ICCID.
        assertEquals(UNICOM, SimCardReadManager.newInstance().getAllSimCard().get(0).getIccId());
        assertEquals(app.getString(R.string.china_unicom), signal.getText().toString());

        choice.findViewById(R.id.china_telecom_iv).performClick();
        assertEquals(TELECOM, SimCardReadManager.newInstance().getAllSimCard().get(0).getIccId());
        assertEquals(app.getString(R.string.china_telecom), signal.getText().toString());
        // Switching back to telecom opens a new dialog, the real-name tip again, instead of
        // keeping the choice dialog.
        assertNotEquals(choice, baseDialog());
        assertNotNull(baseDialog().findViewById(R.id.input_that_iccid_tv));
    }

    @Test
    public void aChangeOfCardsIsReportedOnceAndRemembered() throws Exception {
        AccountTestSupport.signIn();
        View tab = start(CARD);
        // The default "0" is what the slot preference holds until the change of cards has been
        // stored.
        CoreTestSupport.await(() -> CARD.equals(PreferencesUtils.getString(app, "simCard0", "0")));

        assertEquals(1, PersonalRoutes.reports().size());
        JSONObject report = PersonalRoutes.reports().get(0);
        assertEquals(Device.INSTANCE.getUniqueId(), report.getString("cid"));
        assertEquals(Build.MODEL, report.getString("plat"));
        assertEquals("u1001", report.getString("user"));
        JSONArray cards = report.getJSONArray("cards");
        assertEquals(1, cards.length());
        assertEquals(CARD, cards.getJSONObject(0).getString("iccid"));
        assertEquals("0", cards.getJSONObject(0).getString("card_slot"));
        // Slot and use flag are sent as strings.
        assertEquals("0", cards.getJSONObject(0).getString("is_use"));
        // The empty second slot is remembered as "0".
        assertEquals("0", PreferencesUtils.getString(app, "simCard1", ""));
        assertEquals("u1001", PreferencesUtils.getString(app, "wxuid", ""));

        int flows = flowBroadcasts();
        tap(tab, R.id.imv_main_refresh);
        CoreTestSupport.await(() -> flowBroadcasts() > flows);
        // The refresh sends flow data again but no report, since the remembered cards have not
        // changed.
        assertEquals(1, PersonalRoutes.reports().size());
    }

    @Test
    public void signingInAfterAColdStartShowsTheAvatarWithoutARefresh() throws Exception {
        // a new process: the account SDK starts as the application starts it, and is bound after the tab is created
        AccountTestSupport.newProcess();
        // The application's initAccountSdk is called by reflection before the tab exists, so the
        // SDK's start can end after the tab was created.
        Reflect.on(app).call("initAccountSdk");
        View tab = start(NEW_CARD);
        AccountTestSupport.waitFor("the account SDK", () -> AccountManager.get().checkSdkInit());
        CoreTestSupport.await(() -> tab.findViewById(R.id.relayout_no_authentication).isShown());

        tap(tab, R.id.relayout_no_authentication);
        LoginActivity login = next(LoginActivity.class);
        // The login screen's views come from the user module's R class.
        View qr = login.findViewById(com.quamedex.user.R.id.account_login_qr_code);
        AccountTestSupport.waitFor("the QR code", () -> qr.getVisibility() == View.VISIBLE);
        login.findViewById(com.quamedex.user.R.id.account_agreement_check).performClick();
        // AccountTestSupport moves the login on in two steps around the user's arrival.
        AccountTestSupport.clock(3);
        AccountTestSupport.waitFor("the user", () -> AccountManager.get().getCacheUser() != null);
        AccountTestSupport.clock(4);
        // Signing in closes the login screen; the avatar must then appear in the tab without a
        // manual refresh.
        assertTrue(login.isFinishing());
        ImageView head = tab.findViewById(R.id.imv_user_headPicture);
        CoreTestSupport.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // Volley hands images on in batches
            return head.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 32;
        });
        // The activation hint stays hidden once a user is signed in.
        assertFalse(tab.findViewById(R.id.tv_user_has_activate).isShown());
    }

    @Test
    public void refreshReloadsTheHeadPictureOpensTheSettingsAndASignedInUsersAvatarShows() throws Exception {
        AccountTestSupport.signIn();
        View tab = start(CARD);
        ImageView head = tab.findViewById(R.id.imv_user_headPicture);
        // The signed-in user's avatar arrives asynchronously, hence the wait for its bitmap.
        CoreTestSupport.await(() -> head.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 32);
        assertFalse(tab.findViewById(R.id.tv_user_has_activate).isShown());

        int flows = flowBroadcasts();
        tap(tab, R.id.imv_main_refresh);
        CoreTestSupport.await(() -> flowBroadcasts() > flows);
        // Refresh confirms with a toast once the new flow data is broadcast.
        assertEquals(app.getString(R.string.tv_update_data), ShadowToast.getTextOfLatestToast());

        tap(tab, R.id.imv_user_headPicture);
        // Tapping the avatar shows the settings child fragment, found by its tag.
        Fragment settings = center.getChildFragmentManager().findFragmentByTag("mNewPersonalSettingInfoFragment");
        assertFalse(settings.isHidden());
        tap(settings.getView(), R.id.back_tv);
        // Back hides the settings again rather than removing them.
        assertTrue(settings.isHidden());
    }
}
