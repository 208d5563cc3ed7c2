package com.quamedex.dofuncarhelp.main;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import cn.mellator.user.AccountTestSupport;

import com.jtcard.JtcardService;

import org.joor.Reflect;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import stubs.backend.Backend;

/**
 * The README's start command, the host's part only (it asserts nothing, and the normal test run
 * leaves it out by its name): Robolectric as the device and the launcher. With the backend stand-in
 * up behind the proxy setting, the Jtcard stand-in service registered, a validated network, 2 GB of
 * memory, 16 GB of storage and a SIM card (-Dsim=ICCID, else the first card of the stand-in's data;
 * -Dsim=none for none), it starts the manifest's application and its launcher activity on a
 * head-unit sized screen, then prints the visible texts of the screen (with the id of each view that
 * has one) and writes a PNG of it to target/screens/. -Dtap=id,id... names views to tap in turn,
 * each followed by the same output; an activity of the app that a tap starts is started as the
 * system would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenRun {

    private final Application app = RuntimeEnvironment.getApplication();
    private final File screens = new File("target/screens");
    private int step;

    @Test
    public void run() throws Exception {
        Backend.shared();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        PackageInfo jtcardApp = new PackageInfo();
        jtcardApp.packageName = "com.jtcardSdk";
        shadowOf(app.getPackageManager()).installPackage(jtcardApp);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.jtcard.JtcardService").setPackage("com.jtcardSdk"),
                new ComponentName("com.jtcardSdk", "com.jtcard.JtcardService"), new JtcardService().onBind(null));
        insertSim(System.getProperty("sim", ""));
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 2L << 30;
        memory.availMem = 1L << 30;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 4 << 20, 2 << 20, 2 << 20);
        AccountTestSupport.network(true);

        File[] old = screens.listFiles();
        for (int i = 0; old != null && i < old.length; i++) old[i].delete();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, MainActivity.class.getName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Robolectric.buildActivity(MainActivity.class, launcher).setup();
        show("start", null);
        for (String id : System.getProperty("tap", "").split(",")) {
            if (id.trim().isEmpty()) continue;
            View view = find(id.trim());
            if (view == null) {
                System.out.println("== no view " + id + " on the screen");
                continue;
            }
            String toast = ShadowToast.getTextOfLatestToast();
            view.performClick();
            show("tap " + id.trim(), toast);
        }
    }

    /** The SIM as the telephony services report it: slot 0, the data card, its carrier's name. */
    private void insertSim(String iccid) throws Exception {
        if ("none".equals(iccid)) return;
        String operator = "";
        JSONArray cards = new JSONArray(Backend.readData("core/cards.json"));
        for (int i = 0; i < cards.length(); i++) {
            JSONObject card = cards.getJSONObject(i);
            if (iccid.isEmpty() || iccid.equals(card.getString("iccid"))) {
                iccid = card.getString("iccid");
                operator = card.optString("operator");
                break;
            }
        }
        String carrier = "1".equals(operator) ? "中国移动" : "2".equals(operator) ? "中国联通" : "中国电信";
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).setIccId(iccid)
                        .setCarrierName(carrier).buildSubscriptionInfo());
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(1);
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setTelephonyManagerForSubscriptionId(1, telephony);
        System.out.println("== SIM " + iccid + " (" + carrier + ")");
    }

    /** Lets the main looper run what the app's threads and the stand-in hand back, then prints and draws. */
    private void show(String what, String toastBefore) throws Exception {
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) start(started);
        }
        System.out.println("== " + what);
        String now = ShadowToast.getTextOfLatestToast();
        if (now != null && !now.equals(toastBefore)) System.out.println("toast: " + now);
        List<View> roots = roots();
        for (View root : roots) print(root);
        View top = roots.get(0);
        Bitmap bitmap = Bitmap.createBitmap(top.getWidth(), top.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Rect screen = new Rect(0, 0, top.getWidth(), top.getHeight()), at = new Rect();
        for (View root : roots) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
            Gravity.apply(lp.gravity, root.getWidth(), root.getHeight(), screen, lp.x, lp.y, at);
            canvas.save();
            canvas.translate(at.left, at.top);
            root.draw(canvas);
            canvas.restore();
        }
        screens.mkdirs();
        File png = new File(screens, String.format("%02d-%s.png", step++, what.replace(' ', '-')));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(" + png.getAbsolutePath() + ")");
    }

    /** An activity of this app starts as the system would start it; another app's only shows. */
    private void start(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            System.out.println("== started " + intent);
            return;
        }
        try {
            Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
            Robolectric.buildActivity(type, intent).setup();
            System.out.println("== started " + component.getShortClassName());
        } catch (Exception e) {
            System.out.println("== " + component.getShortClassName() + " failed to start: " + e);
        }
    }

    /** The windows on the screen, bottom first: activities, dialogs and overlays. */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        for (View root : Reflect.on(WindowManagerGlobal.getInstance()).<List<View>>get("mViews")) {
            if (root.isShown()) roots.add(root);
        }
        return roots;
    }

    private void print(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String text = ((TextView) view).getText().toString().replace('\n', ' ');
            System.out.println(view.getId() > 0 ? name(view) + ": " + text : text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
        }
    }

    private String name(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return "#" + view.getId();
        }
    }

    /** The top-most view of that id. */
    private View find(String id) {
        int resId = app.getResources().getIdentifier(id, "id", app.getPackageName());
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0 && resId != 0; i--) {
            View view = roots.get(i).findViewById(resId);
            if (view != null && view.isShown()) return view;
        }
        return null;
    }
}
