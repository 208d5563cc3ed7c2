/*
 * Starts the app from MainActivity in a landscape tablet configuration and drives three tabs
 * through their views. The device info tab is checked against shadowed system properties, memory,
 * storage and two SIMs whose telephony state changes while the tab is shown. The binding tab's QR
 * code is decoded with ZXing and opened as a phone would open it, after which a refresh loads the
 * user and saves the head picture. Another test opens the settings from the remote tab's head
 * picture, and the last reports a SIM change stored in preferences after renewing an expired
 * token. setUp resets the account process, the core and the CardControlCenter singleton, leaves
 * the device unbound, and grants storage, phone and location permissions.
 */
package com.quamedex.dofuncarhelp.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellator.user.AccountManager;
import cn.mellator.user.AccountTestSupport;
import cn.mellator.user.bean.Token;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.quamedex.bases.device.Device;
import com.quamedex.dofuncarhelp.CoreTestSupport;
import com.quamedex.dofuncarhelp.main.MainActivity;
import com.quamedex.dofuncarhelp.main.R;
import com.quamedex.dofuncarhelp.main.UserManager;
import com.quamedex.dofuncarhelp.main.controller.CardControlCenter;
import com.quamedex.dofuncarhelp.utils.FileUtils;
import com.quamedex.dofuncarhelp.utils.PreferencesUtils;
import com.quamedex.dofuncarhelp.utils.ToolsUtil;

import org.joor.Reflect;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Collections;

import stubs.backend.Backend;
import stubs.backend.AccountRoutes;
import stubs.backend.PersonalRoutes;

/** The device info, device binding and remote manager tabs, with the app started from MainActivity. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class DeviceTabsTest {

    /** One of the service's cards (core/cards.json). */
    private static final String CARD = "89860318245510012345";
    /**
     * Twenty digits but not one of the service's cards, so its type row stays empty.
     */
    private static final String OTHER_CARD = "89860000000000000009";

    private Application app;

    @Before
    public void setUp() throws Exception {
        AccountTestSupport.newProcess();
        CoreTestSupport.restart();
        // Clearing the singleton through reflection makes each test build a new CardControlCenter
        // against its own app.
        Reflect.onClass(CardControlCenter.class).set("INSTANCE", null);
        Backend.stopShared(); // a stand-in that has bound no device yet
        app = AccountTestSupport.startApp();
        // The permissions are granted before any activity is set up, so the checks the app makes
        // at start see them.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private static View view(Fragment fragment, int id) {
        return fragment.getView().findViewById(id);
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) view(fragment, id)).getText().toString();
    }

    private static Bitmap bitmap(ImageView image) {
        // Any other drawable type gives null, which lets callers poll until a real bitmap appears.
        return image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap() : null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the image shows the stand-in's head picture (32 px; the placeholders have 96). */
    private static void awaitServedPicture(ImageView image) throws InterruptedException {
        // Volley's ImageLoader hands its answers on 100 ms later, so the main looper's clock moves on
        CoreTestSupport.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return bitmap(image) != null && bitmap(image).getWidth() == 32;
        });
    }

    private static File headPicture() {
        // The downloaded head picture is saved here, and the tests take the file's presence as
        // proof that the picture was written.
        return new File(Environment.getExternalStorageDirectory(), "headPicture/head.png");
    }

    private TelephonyManager sim(int subId) {
        // Reflect calls TelephonyManager's non-public (Context, int) constructor to get a manager
        // for one subscription. Registering it with the shadow makes
        // createForSubscriptionId(subId) return this same object.
        TelephonyManager manager = Reflect.onClass(TelephonyManager.class).create(app, subId).get();
        shadowOf(app.getSystemService(TelephonyManager.class)).setTelephonyManagerForSubscriptionId(subId, manager);
        return manager;
    }

    private static ServiceState service(int state, String operator) {
        ServiceState s = new ServiceState();
        s.setState(state);
        // Both the long and the short operator name are set to the given name.
        s.setOperatorName(operator, operator, "46011");
        return s;
    }

    /** The answers still on their way arrive while the app is up. */
    @After
    public void settle() throws Exception {
        CoreTestSupport.settle();
    }

    @Test
    public void deviceInfoShowsTheDeviceAndEachSimAsTelephonyReportsThem() throws Exception {
        // These two properties feed the system version and baseband rows checked below.
        ShadowSystemProperties.override("ro.tw.version", "TW.2.5a");
        ShadowSystemProperties.override("gsm.version.baseband", "MOLY.LR12A");
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 1 GiB available of 2 GiB total gives the 50% at the end of the RAM row.
        memory.totalMem = 2L << 30;
        memory.availMem = 1L << 30;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        // registerStats takes a block count of 4096 with 1024 free and 1024 available, so 1024 of
        // 4096 gives the 25% on the storage row.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 4096, 1024, 1024);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // the SIMs arrive after the start (with them at start, the personal center opens instead)
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).setIccId(CARD.substring(0, 19)).buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).setIccId(OTHER_CARD).buildSubscriptionInfo());
        // The managers are made after the subscriptions exist, so each subscription id maps to its
        // own shadowed manager; the tab later registers a listener on them.
        TelephonyManager sim1 = sim(1);
        TelephonyManager sim2 = sim(2);

        activity.findViewById(R.id.device_info_textview).performClick();
        idle();
        // The fragment is looked up by tag once idle() has committed the tab's transaction.
        Fragment tab = activity.getFragmentManager().findFragmentByTag("mNewDeviceInfoFragment_tag");
        // SIM 1 reads 19 digits: the card's suffix completes its row
        CoreTestSupport.await(() -> text(tab, R.id.tv_iccid).equals("ICCID：" + CARD));
        assertEquals("本公司流量卡", text(tab, R.id.tv_card_type));
        assertEquals("ICCID：" + OTHER_CARD, text(tab, R.id.tv_iccid2));
        assertEquals("", text(tab, R.id.tv_card2_type));
        assertEquals("平台：" + Build.MODEL, text(tab, R.id.tv_platform_info));
        // Passing the text as the message shows the actual row when the suffix does not match.
        assertTrue(text(tab, R.id.tv_ram_useful), text(tab, R.id.tv_ram_useful).endsWith("（50%）"));
        assertTrue(text(tab, R.id.tv_storage_useful), text(tab, R.id.tv_storage_useful).endsWith("（25%）"));
        assertEquals("系统版本：TW.2.5a", text(tab, R.id.tv_system_edi));
        assertEquals("收音模块：四合一", text(tab, R.id.tv_sound_rec_info));
        assertEquals("基带版本：MOLY.LR12A", text(tab, R.id.tv_base_band_info));
        assertEquals("设备号：" + Device.INSTANCE.getUniqueId(), text(tab, R.id.tv_device_num));
        assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName,
                text(tab, R.id.tv_this_soft_info));

        // Service state and signal set on the shadow are pushed to the registered listener, so the
        // rows update without reopening the tab.
        shadowOf(sim1).setServiceState(service(ServiceState.STATE_IN_SERVICE, "中国电信"));
        CellSignalStrengthLte lte = CellSignalStrengthLteBuilder.newBuilder().setRsrp(-95).build();
        // SignalStrength's constructor taking the six cell parts is not public, so Reflect creates
        // it; only the LTE part carries a value, an RSRP of -95, shown as -95dBm.
        shadowOf(sim1).setSignalStrength(Reflect.onClass(SignalStrength.class).create(new CellSignalStrengthCdma(),
                new CellSignalStrengthGsm(), new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(), lte,
                new CellSignalStrengthNr()).<SignalStrength>get());
        // The data state is delivered by calling the listener directly: connected on LTE reads as
        // 已连接 with network type 4G.
        shadowOf(sim1).getListener().onDataConnectionStateChanged(TelephonyManager.DATA_CONNECTED,
                TelephonyManager.NETWORK_TYPE_LTE);
        shadowOf(sim2).setServiceState(service(ServiceState.STATE_OUT_OF_SERVICE, ""));

        assertEquals("运营商：中国电信", text(tab, R.id.tv_operator_sim1));
        assertEquals("服务状态：服务中", text(tab, R.id.tv_service_stat_sim1));
        assertTrue(text(tab, R.id.tv_signal_strength_sim1), text(tab, R.id.tv_signal_strength_sim1).startsWith("信号强度：-95dBm"));
        assertEquals("数据连接：已连接", text(tab, R.id.tv_mobile_stat_sim1));
        assertEquals("网络类型：4G", text(tab, R.id.tv_mobile_type_sim1));
        assertEquals("运营商：未知", text(tab, R.id.tv_operator_sim2));
        assertEquals("服务状态：无服务", text(tab, R.id.tv_service_stat_sim2));
        // Out of service, the signal row reads 0 instead of a dBm value.
        assertEquals("信号强度：0", text(tab, R.id.tv_signal_strength_sim2));

        shadowOf(sim1).setServiceState(service(ServiceState.STATE_OUT_OF_SERVICE, "中国电信"));
        assertEquals("服务状态：无服务", text(tab, R.id.tv_service_stat_sim1));
        // The LTE strength set earlier is still on SIM 1, yet out of service its signal row drops
        // to 0 as well.
        assertEquals("信号强度：0", text(tab, R.id.tv_signal_strength_sim1));

        // The version row starts an external update activity by explicit component name, checked
        // here without running it.
        view(tab, R.id.ll_version_info).performClick();
        Intent fota = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.abupdate.fota_demo_iot.view.activity.CarActivity", fota.getComponent().getClassName());
    }

    @Test
    public void theBindingTabsQrCodeBindsTheDeviceAndTheRefreshShowsItsUser() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Fragment remote = activity.getFragmentManager().findFragmentByTag("remoteManagerFragment_tag");

        activity.findViewById(R.id.device_binding_textview).performClick();
        idle();
        Fragment binding = activity.getFragmentManager().findFragmentByTag("mDeviceBindingFragment_tag");
        // bitmap() returns null for a non-bitmap drawable, and the pixel reads below would then
        // throw.
        Bitmap code = bitmap((ImageView) view(binding, R.id.imv_binding_code));
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // The ARGB pixels are copied row by row into the luminance source; PURE_BARCODE tells the
        // reader the image holds only the code, so no detection step is needed.
        String url = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(
                code.getWidth(), code.getHeight(), pixels))), Collections.singletonMap(DecodeHintType.PURE_BARCODE, true)).getText();
        // iccid=null because no SIM is inserted in this test.
        assertTrue(url, url.contains("deviceId=" + Device.INSTANCE.getUniqueId() + "&iccid=null"));

        // the phone's part: it opens the URL of the binding QR code
        assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
        // The refresh asks for the user, and the wait below lasts until the remote tab shows the
        // served 32 px picture.
        activity.findViewById(R.id.imv_main_refresh).performClick();

        awaitServedPicture((ImageView) view(remote, R.id.imv_remote_user_headPicture));
        assertEquals("张伟", UserManager.getUserName());
        assertTrue(headPicture().isFile());
    }

    @Test
    public void remoteManagerFollowsTheBindingAndOpensTheSettings() throws Exception {
        // A nickname and a head file are left from an earlier user, and the start is expected to
        // remove both while the device is unbound.
        PreferencesUtils.putString(app, "nickName", "上一位用户");
        File oldHead = new File(FileUtils.SDCardRoot, "headPicture/head.png");
        oldHead.getParentFile().mkdirs();
        assertTrue(oldHead.createNewFile());

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Fragment remote = activity.getFragmentManager().findFragmentByTag("remoteManagerFragment_tag");
        ImageView head = (ImageView) view(remote, R.id.imv_remote_user_headPicture);
        idle();

        assertFalse(oldHead.exists());
        assertNull(UserManager.getUserName());
        // When unbound, the remote tab shows the default head resource.
        assertEquals(R.mipmap.imv_defalut_head, shadowOf(head.getDrawable()).getCreatedFromResId());

        HttpURLConnection phone = (HttpURLConnection) new URL(ToolsUtil.bindingQRCode()).openConnection();
        assertEquals(200, phone.getResponseCode());
        // This time the refresh is the remote tab's own button, not the activity's.
        view(remote, R.id.imv_main_refresh).performClick();
        awaitServedPicture(head);
        assertTrue(headPicture().isFile());

        // The head picture opens the personal settings fragment in the container, and its back
        // button hides it rather than removing it.
        head.performClick();
        idle();
        Fragment settings = activity.getFragmentManager().findFragmentById(R.id.container);
        assertTrue(settings instanceof NewPersonalSettingInfoFragment);
        assertTrue(settings.isVisible());
        settings.getView().findViewById(R.id.back_tv).performClick();
        idle();
        assertTrue(settings.isHidden());
    }

    @Test
    public void aPendingSimChangeIsReportedOnRefreshWithARenewedToken() throws Exception {
        // The token is expired right after sign-in, so the refresh's authenticated call has to
        // renew it, which the last assertion checks.
        Token token = AccountTestSupport.signIn();
        AccountRoutes.expire(token.getToken());
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Fragment remote = activity.getFragmentManager().findFragmentByTag("remoteManagerFragment_tag");
        idle();
        // At start no SIM change has been reported.
        assertTrue(PersonalRoutes.reports().isEmpty());

        // Slot 0 is recorded as holding CARD although no SIM is inserted, which is the change the
        // refresh reports.
        PreferencesUtils.putString(app, "simCard0", CARD);
        view(remote, R.id.imv_main_refresh).performClick();

        // Once reported, both slots are stored as "0" and the report lists no cards, matching the
        // empty slots.
        CoreTestSupport.await(() -> "0".equals(PreferencesUtils.getString(app, "simCard0", null)));
        assertEquals("0", PreferencesUtils.getString(app, "simCard1", null));
        assertEquals(1, PersonalRoutes.reports().size());
        JSONObject report = PersonalRoutes.reports().get(0);
        assertEquals(Device.INSTANCE.getUniqueId(), report.getString("cid"));
        assertEquals(Build.MODEL, report.getString("plat"));
        assertEquals(0, report.getJSONArray("cards").length());
        assertFalse(token.getToken().equals(AccountManager.get().getCacheToken().getToken()));
    }
}
