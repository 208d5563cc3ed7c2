/*
 * Robolectric tests of the device binding flow against a backend test server that has bound no
 * device when each test starts. BindDeviceActivity and AutoActivateDeviceActivity draw the binding
 * URL as a QR code and poll the backend. phoneScans requests that URL as a phone would, which
 * binds the device, and each screen must then show its success view. Further tests cover the
 * authentication screen's exit confirmation and the guide's three flippable pages with their dot
 * indicators. CoreTestSupport.restart runs before each test and settle after it, so no state or
 * pending reply carries over.
 */
package com.quamedex.dofuncarhelp.view.window;

import static com.quamedex.dofuncarhelp.CoreTestSupport.await;
import static com.quamedex.dofuncarhelp.ScreensTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.quamedex.dofuncarhelp.CoreTestSupport;
import com.quamedex.dofuncarhelp.bean.SimInfo;
import com.quamedex.dofuncarhelp.main.MainActivity;
import com.quamedex.dofuncarhelp.main.R;
import com.quamedex.dofuncarhelp.utils.FileUtils;
import com.quamedex.dofuncarhelp.utils.PreferencesUtils;
import com.quamedex.dofuncarhelp.utils.TestHelper;
import com.quamedex.dofuncarhelp.utils.ToolsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;

import stubs.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class BindingScreensTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // stopShared before shared gives each test a new backend, so no binding made by an earlier
        // test survives.
        CoreTestSupport.restart();
        Backend.stopShared(); // a stand-in that has bound no device yet
        Backend.shared();
        app = RuntimeEnvironment.getApplication();
    }

    /** The phone's part: it opens the URL of the binding QR code. */
    private static void phoneScans() throws Exception {
        // Requesting the same URL the QR code shows is what tells the backend the device is bound;
        // any status other than 200 fails the test at once.
        HttpURLConnection phone = (HttpURLConnection) new URL(ToolsUtil.bindingQRCode()).openConnection();
        assertEquals(200, phone.getResponseCode());
    }

    /** The answers still on their way arrive while the app is up. */
    @After
    public void settle() throws Exception {
        CoreTestSupport.settle();
    }

    @Test
    public void bindingScreenPollsUntilThePhoneHasBoundTheDeviceThenCloses() throws Exception {
        // The bindCode extra is the text the screen turns into its QR image.
        Intent intent = new Intent(app, BindDeviceActivity.class).putExtra("bindCode", ToolsUtil.bindingQRCode());
        Activity activity = Robolectric.buildActivity(BindDeviceActivity.class, intent).setup().get();
        assertTrue(((ImageView) activity.findViewById(R.id.imv_binding_code)).getDrawable() instanceof BitmapDrawable);
        activity.findViewById(R.id.tv_auth_guide).performClick();
        // The guide is started for a result, so it appears in the for-result queue rather than the
        // plain started-activity queue.
        assertEquals(AuthGuideActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // Half a second gives the screen's poll a chance to hit the backend while nothing is
        // bound; idle() then runs any reply it posted, and the binding layout must still be
        // showing.
        Thread.sleep(500); // a poll while unbound changes nothing
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relayout_binding_device).getVisibility());

        phoneScans();
        View success = activity.findViewById(R.id.relayout_bind_success);
        // await rather than a single check, because the poll that sees the binding answers from
        // another thread at its own pace.
        await(() -> success.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.relayout_binding_device).getVisibility());
        assertEquals(app.getString(R.string.tv_device_activate_success), text(success, R.id.tv_activate_success));
        // The bound state is also persisted as a file under the SD card root, which this test
        // requires to exist.
        assertTrue(new File(FileUtils.SDCardRoot, "activateData/isBind").isFile());

        // Six seconds on the main looper's clock covers the delay after which the success screen
        // closes itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void activationScreenOffersBothCardsPollsUntilBoundAndOpensTheMainScreen() throws Exception {
        // The customized package name is filled into the heading text asserted below.
        PreferencesUtils.putString(app, "CustomizedPackName", "畅享");
        // TestHelper.sSimInfos is static, so the two cards set here, the second one in use, would
        // outlive this test unless the finally block put null back.
        TestHelper.sSimInfos = Arrays.asList(card("89860318245510012345", false), card("89860118245520012345", true));
        try {
            Intent intent = new Intent(app, AutoActivateDeviceActivity.class).putExtra("bindCode", ToolsUtil.bindingQRCode());
            Activity activity = Robolectric.buildActivity(AutoActivateDeviceActivity.class, intent).setup().get();
            View root = activity.getWindow().getDecorView();
            assertEquals("微信扫码绑定设备，免费领取畅享流量套餐", text(root, R.id.tv_activate_device_text));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.sim_ll).getVisibility());
            // Only the card in use gets a background drawable; the other card's stays null.
            assertNull(activity.findViewById(R.id.sim1_tv).getBackground());
            assertNotNull(activity.findViewById(R.id.sim2_tv).getBackground()); // the card in use
            // Delaying opens the exit confirmation, and cancelling hides it again without leaving
            // the screen.
            activity.findViewById(R.id.tv_activate_delay).performClick();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.relayout_exit_activate_window).getVisibility());
            activity.findViewById(R.id.dailog_cancel_btn).performClick();
            assertEquals(View.GONE, activity.findViewById(R.id.relayout_exit_activate_window).getVisibility());

            phoneScans();
            View success = activity.findViewById(R.id.relayout_activate_success);
            await(() -> success.getVisibility() == View.VISIBLE);
            assertEquals(app.getString(R.string.tv_device_activate_success), text(success, R.id.tv_activate_success));
            activity.findViewById(R.id.imv_activate_success_close).performClick();
            Intent main = shadowOf(activity).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
            // The main screen is started with FLAG_ACTIVITY_NEW_TASK, and the activation screen
            // finishes itself.
            assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
            assertTrue(activity.isFinishing());
        } finally {
            TestHelper.sSimInfos = null;
        }
    }

    /**
     * Builds a SimInfo holding only the two fields the activation screen reads here: the card id
     * and whether it is the one in use.
     */
    private static SimInfo card(String iccid, boolean inUse) {
        SimInfo info = new SimInfo();
        info.setIccId(iccid);
        info.setUse(inUse);
        return info;
    }

    @Test
    public void authenticationScreenShowsItsCodeAndAsksBeforeLeaving() {
        // Any URL serves, since the screen only draws it as a QR code.
        Intent intent = new Intent(app, AuthenticationActivity.class).putExtra("bindCode", "http://h5.carhelp.example/auth");
        Activity activity = Robolectric.buildActivity(AuthenticationActivity.class, intent).setup().get();
        assertTrue(((ImageView) activity.findViewById(R.id.imv_auth_code)).getDrawable() instanceof BitmapDrawable);
        View exit = activity.findViewById(R.id.relayout_exit_auth_window);
        // The first delay followed by continue must hide the confirmation and keep the screen
        // open; the second delay followed by not-now must finish it.
        activity.findViewById(R.id.tv_auth_delay).performClick();
        assertEquals(View.VISIBLE, exit.getVisibility());
        activity.findViewById(R.id.btn_continue_auth).performClick();
        assertEquals(View.GONE, exit.getVisibility());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.tv_auth_delay).performClick();
        activity.findViewById(R.id.btn_not_auth).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void guideFlipsItsPagesWithTheirDotsAndGoesBack() {
        Activity activity = Robolectric.buildActivity(AuthGuideActivity.class).setup().get();
        ViewFlipper pages = activity.findViewById(R.id.in_view_flipper);
        LinearLayout dots = activity.findViewById(R.id.main_linear);
        // Three pages match three dots, and only the dot of the displayed page is enabled,
        // starting with the first.
        assertEquals(3, pages.getChildCount());
        assertEquals(3, dots.getChildCount());
        assertTrue(dots.getChildAt(0).isEnabled());

        // From x 600 to x 100 is a right-to-left swipe, which shows the next page and moves the
        // enabled dot with it.
        fling(pages, 600, 100); // right to left: the next page
        assertEquals(1, pages.getDisplayedChild());
        assertFalse(dots.getChildAt(0).isEnabled());
        assertTrue(dots.getChildAt(1).isEnabled());
        fling(pages, 100, 600); // left to right: back again
        assertEquals(0, pages.getDisplayedChild());
        assertTrue(dots.getChildAt(0).isEnabled());

        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Synthesizes a horizontal swipe at y 300: a down event, then five moves spaced 10 ms apart,
     * each a fifth of the distance further along, then an up event at 50 ms. For example, from 600
     * to 100 the moves land at 500, 400, 300, 200 and 100. Every event shares the down time, so
     * the flipper's gesture detector treats them as one gesture.
     */
    private static void fling(View view, float fromX, float toX) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        for (int i = 1; i <= 5; i++) {
            float x = fromX + (toX - fromX) * i / 5;
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE, x, 300, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, toX, 300, 0));
    }
}
