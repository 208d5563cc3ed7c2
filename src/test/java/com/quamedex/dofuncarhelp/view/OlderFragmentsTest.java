/*
 * Hosts the fragments in a bare Activity through show(), which sets up the activity, adds the
 * fragment to its content view, runs the transaction and idles the main looper before returning
 * the view. The device info fragment is checked against shadowed storage, memory and card state,
 * then read again on resume after the SIM is removed. The HTML personal center is checked for the
 * URL it loads, its refresh on the "refresh.data" broadcast and the panel its argument selects.
 * The flow list is checked against a package file written to storage and against the pay screen it
 * opens. setUp inserts one SIM, turns the network on and starts a fresh shared Backend with no
 * device bound.
 */
package com.quamedex.dofuncarhelp.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quamedex.dofuncarhelp.CoreTestSupport;
import cn.mellator.user.AccountTestSupport;
import com.quamedex.dofuncarhelp.bean.CardStateBean;
import com.quamedex.dofuncarhelp.bean.FlowRechargePackagesBean;
import com.quamedex.dofuncarhelp.main.R;
import com.quamedex.dofuncarhelp.main.UserManager;
import com.quamedex.dofuncarhelp.main.controller.ConfigCenter;
import com.quamedex.dofuncarhelp.utils.FileUtils;
import com.quamedex.dofuncarhelp.utils.ToolsUtil;
import com.quamedex.dofuncarhelp.view.window.FlowRechargePayActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.net.HttpURLConnection;
import java.net.URL;

import stubs.backend.Backend;

/** The older screens that nothing opens, hosted as a screen would host them. */
@RunWith(RobolectricTestRunner.class)
public class OlderFragmentsTest {

    private static final String ICCID = "89860318245510012345";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * show() replaces this with each new activity, and tests use it for started activities and
     * lifecycle calls.
     */
    private ActivityController<Activity> host;

    @Before
    public void setUp() throws Exception {
        CoreTestSupport.restart();
        Backend.stopShared(); // a stand-in that has bound no device yet
        Backend.shared();
        AccountTestSupport.network(true);
        CoreTestSupport.insertSim(ICCID);
    }

    private View show(Fragment fragment) {
        host = Robolectric.buildActivity(Activity.class).setup();
        // android.R.id.content is the activity's root content frame, so the fragment fills the
        // screen as a screen's own fragment would.
        host.get().getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        // Running the commit now means getView is non-null when show() returns.
        host.get().getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment.getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The answers still on their way arrive while the app is up. */
    @After
    public void settle() throws Exception {
        CoreTestSupport.settle();
    }

    @Test
    public void deviceInfoShowsTheDeviceItsCardAndUse() {
        ConfigCenter.getInstance().putCardState(new Gson().fromJson("{actualsupplier:'01'}", CardStateBean.class));
        // the device's storage (16 GB, 4 GB free) and memory (4 GB, 1 GB free)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With Robolectric's 4096-byte blocks, 4194304 blocks make 16 GiB and the 1048576 free
        // ones make 4 GiB, shown as "4.0GB".
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4194304, 1048576, 1048576);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 1 GiB available of 4 GiB makes 3 GiB used, which the memory row shows as 75%.
        memory.totalMem = 4L << 30;
        memory.availMem = 1L << 30;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        View view = show(new DeviceInfoFragment());

        // Under Robolectric Build's model reads "robolectric".
        assertEquals("平台：robolectric", text(view, R.id.platform_info_tv));
        assertEquals("设备号：" + ToolsUtil.getDeviceId(), text(view, R.id.device_num_textview));
        assertEquals("ICCID：" + ICCID, text(view, R.id.iccid_textview));
        assertEquals(app.getString(R.string.quamedex_card), text(view, R.id.tv_quamedex_card));
        assertEquals("4.0GB", text(view, R.id.residue_space_textview));
        assertEquals("75%", text(view, R.id.memory_textview));
        // CPU load changes from run to run, so only the digits-and-percent form is checked.
        assertTrue(text(view, R.id.cpu_textview).matches("\\d+%"));

        // the card taken out: shown again as none
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos();
        // Both the subscription list and the stored card state are emptied, and the pause and
        // resume make the fragment read them again.
        ConfigCenter.getInstance().clearCardState();
        host.pause().resume();
        assertEquals("ICCID：无", text(view, R.id.iccid_textview));
        assertEquals("", text(view, R.id.tv_quamedex_card));
        host.pause().stop().destroy();
    }

    @Test
    public void htmlPersonalCenterLoadsTheSignedRechargePageAndRefreshesWithTheUser() throws Exception {
        HtmlPersonalCenterFragment fragment = new HtmlPersonalCenterFragment();
        Bundle args = new Bundle();
        // Key "3" selects the web view panel, which loads the recharge page.
        args.putString("personalFragmentKey", "3");
        fragment.setArguments(args);
        View view = show(fragment);
        WebView page = view.findViewById(R.id.personal_center_webview);
        // The URL carries the inserted ICCID, an app id and a 32-hex-digit sig, so only its shape
        // is matched.
        assertTrue(shadowOf(page).getLastLoadedUrl().matches("http://h5\\.carhelp\\.example/flow/recharge\\?iccid="
                + ICCID + "&appid=YOUR_APP_ID&sig=[0-9a-f]{32}"));
        assertEquals(View.VISIBLE, view.findViewById(R.id.webview_relayout).getVisibility());

        // the phone binds the device; the refresh asks for the user and loads the page without its cache
        HttpURLConnection phone = (HttpURLConnection) new URL(ToolsUtil.bindingQRCode()).openConnection();
        assertEquals(200, phone.getResponseCode());
        // The broadcast starts the refresh: the user lookup, plus a cache clear on the WebView
        // before the reload.
        app.sendBroadcast(new Intent("refresh.data"));
        CoreTestSupport.await(() -> "张伟".equals(UserManager.getUserName()));
        assertTrue(shadowOf(page).wasClearCacheCalled());
        host.pause().stop().destroy();
    }

    @Test
    public void htmlPersonalCenterPanelsOpenTheBindingTabAndTheNetworkSettings() {
        HtmlPersonalCenterFragment fragment = new HtmlPersonalCenterFragment();
        Bundle args = new Bundle();
        // Key "0" shows the recharge panel with its binding button and hides the web view.
        args.putString("personalFragmentKey", "0");
        fragment.setArguments(args);
        View view = show(fragment);
        assertEquals(View.VISIBLE, view.findViewById(R.id.flowRechange_relayout).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.webview_relayout).getVisibility());
        view.findViewById(R.id.tv_binding_device).performClick();
        // The binding button sends a "bindDevice" broadcast, read here as the newest broadcast.
        assertEquals("bindDevice", shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());

        fragment = new HtmlPersonalCenterFragment();
        // Key "1" selects the network panel, whose button opens the wireless settings from the
        // host activity.
        args.putString("personalFragmentKey", "1");
        fragment.setArguments(args);
        view = show(fragment);
        assertEquals(View.VISIBLE, view.findViewById(R.id.network_relayout).getVisibility());
        view.findViewById(R.id.tv_open_setting).performClick();
        // host now refers to the second activity, since show() set it again.
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(host.get()).getNextStartedActivity().getAction());
    }

    /**
     * Builds one package entry in which only code, name, totalData and reserve vary; price, cycle
     * and type are the same for all.
     */
    private static JSONObject pack(String code, String name, String totalData, String reserve) throws Exception {
        return new JSONObject().put("packageCode", code).put("packageName", name).put("totalData", totalData)
                .put("packageCycle", "1").put("packageDesc", "当月有效").put("packageType", "1").put("salesMoney", "30")
                .put("originalPrice", "50").put("recommendStatus", "1").put("reserve", reserve);
    }

    @Test
    public void personalFlowListShowsTheCachedPackagesAndAsksThePayScreenForOne() throws Exception {
        ConfigCenter.getInstance().putCardState(new Gson().fromJson("{actualsupplier:'01'}", CardStateBean.class));
        // Two main and two overlay packages; the first overlay's totalData of 1024 is shown as
        // "1G" below.
        JSONObject packages = new JSONObject()
                .put("main", new JSONArray().put(pack("P1", "月包 3G", "3072", "主套餐")).put(pack("P2", "畅享", "999999", "主套餐")))
                .put("overlay", new JSONArray().put(pack("O1", "加油包", "1024", "")).put(pack("O2", "加油包", "2048", "")))
                .put("promotions", new JSONArray());
        // The file is written before show(), so the fragment finds the package list when it builds
        // its view.
        new FileUtils().insert(FileUtils.SDCardRoot + "activateData/flowList", packages.toString(), false);
        View view = show(new PersonalFlowListFragment());

        GridView main = view.findViewById(R.id.gridView_flow_package);
        GridView overlay = view.findViewById(R.id.gridView_flow_overlay);
        assertEquals(2, main.getAdapter().getCount());
        assertEquals(2, overlay.getAdapter().getCount());
        assertEquals(View.GONE, view.findViewById(R.id.relayout_muisc_package).getVisibility());
        assertEquals(ConfigCenter.getInstance().getFlowConfigData().getMainPkgDes(), text(view, R.id.mian_package_context));
        assertEquals("1G", text(overlay.getAdapter().getView(0, null, overlay), R.id.tv_flow_introduction));

        // The network is turned off before the click, yet the pay screen still opens with the
        // chosen package.
        AccountTestSupport.network(false);
        main.getAdapter().getView(0, null, main).findViewById(R.id.relayout_item).performClick();
        Intent pay = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(FlowRechargePayActivity.class.getName(), pay.getComponent().getClassName());
        // The chosen package travels as a Parcelable "bean" inside the "payBean" bundle extra.
        FlowRechargePackagesBean chosen = pay.getBundleExtra("payBean").getParcelable("bean");
        assertEquals("P1", chosen.getPackageCode());
        // rows scrolled out and shown again for the next package
        for (GridView grid : new GridView[]{main, overlay}) {
            // getView(1, row of position 0) reuses a row built for the first package, and its
            // click must then choose the second package, P2 or O2.
            grid.getAdapter().getView(1, grid.getAdapter().getView(0, null, grid), grid).findViewById(R.id.relayout_item).performClick();
            chosen = shadowOf(host.get()).getNextStartedActivity().getBundleExtra("payBean").getParcelable("bean");
            assertEquals(grid == main ? "P2" : "O2", chosen.getPackageCode());
        }
        host.pause().stop().destroy();
    }
}
