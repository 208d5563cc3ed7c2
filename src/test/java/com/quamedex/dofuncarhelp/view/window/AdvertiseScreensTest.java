/*
 * Robolectric tests of the insurance advertisement screens. KKBAdvertiseActivity loads a web page
 * when a network is reported and shows a QR code panel when none is. The page's script bridge
 * finishes the activity, and the reminder window launches the activity. A further test reads the
 * recharge card screen's resting scroll offset. After each test, settle lets replies still pending
 * arrive before the next test starts.
 */
package com.quamedex.dofuncarhelp.view.window;

import static com.quamedex.dofuncarhelp.ScreensTestSupport.shownWindow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import cn.mellator.user.AccountTestSupport;

import com.quamedex.dofuncarhelp.api.QuameDexApiConstant;
import com.quamedex.dofuncarhelp.main.R;
import com.quamedex.dofuncarhelp.utils.ToolsUtil;
import com.quamedex.dofuncarhelp.CoreTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdvertiseScreensTest {
    /**
     * The Robolectric application, fetched anew before each test because each test gets a fresh
     * runtime.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** The answers still on their way arrive while the app is up. */
    @After
    public void settle() throws Exception {
        CoreTestSupport.settle();
    }

    @Test
    public void insurancePageOpensOnlineAndClosesOnceThePageReportsThePayment() throws Exception {
        // The activity picks its online or offline layout while it is set up, so the network state
        // has to be set before buildActivity.
        AccountTestSupport.network(true);
        Activity activity = Robolectric.buildActivity(KKBAdvertiseActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.content_webView);
        // The expected URL is the base constant, then the fixed partner segment and a slash, then
        // this device's id, with nothing else added.
        assertEquals(QuameDexApiConstant.ConstantApi.KKB_CAR_INSURANCE_WEBVIEW_URL + "YOUR_PARTNER_ID/" + ToolsUtil.getDeviceId(),
                shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_advertise_offline_main).getVisibility());

        // the paid page calls its bridge on the bridge's own thread (the stand-in's page never does; the test plays it)
        Object bridge = shadowOf(web).getJavascriptInterface("androidInterface");
        Method done = bridge.getClass().getMethod("payment_done");
        done.setAccessible(true);
        // A one-slot array lets the lambda hand back a throwable, since an exception thrown on
        // another thread never reaches JUnit by itself.
        Throwable[] failed = {null};
        Thread call = new Thread(() -> {
            try {
                done.invoke(bridge);
            } catch (Throwable e) {
                failed[0] = e;
            }
        });
        call.start();
        // join() makes the call's effects and any write to failed[0] visible here before they are
        // checked.
        call.join();
        assertNull(failed[0]);
        // Advancing the main looper three seconds runs whatever the bridge posted, immediate or
        // delayed within that span, before isFinishing is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void insurancePageShowsItsQrCodeOffline() {
        // A null active network is what sends the activity down its offline path.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity activity = Robolectric.buildActivity(KKBAdvertiseActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_advertise_offline_main).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_advertise_webView_main).getVisibility());
        assertTrue(((ImageView) activity.findViewById(R.id.imv_insurance_pay_code)).getDrawable() instanceof BitmapDrawable);
        // A key the screen does not handle must leave it open; only the close image ends it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.imv_advertise_close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void insuranceReminderOpensTheInsurancePage() {
        // A one-slot array so the anonymous callback can record that showAdvertise ran.
        final boolean[] shown = new boolean[1];
        KKBAdvertiseWindow window = new KKBAdvertiseWindow(app);
        window.setAdvertiseCallBack(new KKBAdvertiseWindow.AdvertiseStateCallBack() {
            @Override
            public void showAdvertise() {
                shown[0] = true;
            }

            @Override
            public void closeWindow() {
            }
        });
        // openBombBox adds the reminder view to the window manager, and shownWindow reads it back.
        window.openBombBox();
        View view = shownWindow();
        assertNotNull(view.findViewById(R.id.tv_advertise_show));
        view.findViewById(R.id.tv_advertise_show).performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(KKBAdvertiseActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(shown[0]);
        // A null parent after the click means the reminder view was removed from its window when
        // it launched the page.
        assertNull(view.getParent());
    }

    @Test
    public void rechargeCardScreenRestsAtItsMarginWithoutKeyboard() {
        Activity activity = Robolectric.buildActivity(RechargeCardActivity.class).setup().get();
        // idle() runs the layout and scroll work posted during setup; 10 is the offset the scroll
        // view should settle at when no keyboard is up.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, activity.findViewById(R.id.flow_card_recharge_window).getScrollY());
    }
}
