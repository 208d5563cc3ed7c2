/*
 * Robolectric tests that open each of the app's overlay windows and dialogs, then drive it by
 * clicks and by advancing the main looper's clock. Each test checks what the window shows, which
 * callback or activity it triggers, and that it leaves the screen afterwards. Every test starts
 * from CoreTestSupport.restart() and the shared Backend, which serves the pictures some windows
 * load. settle() after each test lets pending answers arrive. awaitWindow and shownWindow give the
 * view currently shown as a window, and shownWindow gives null once a window has been closed.
 */
package com.quamedex.dofuncarhelp.view.window;

import static com.quamedex.dofuncarhelp.ScreensTestSupport.awaitWindow;
import static com.quamedex.dofuncarhelp.ScreensTestSupport.shownWindow;
import static com.quamedex.dofuncarhelp.ScreensTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.quamedex.dofuncarhelp.CoreTestSupport;
import com.quamedex.dofuncarhelp.bean.CarErrorConfigBean;
import com.quamedex.dofuncarhelp.bean.NewCardFreeFlowBean;
import com.quamedex.dofuncarhelp.main.MainActivity;
import com.quamedex.dofuncarhelp.main.R;
import com.quamedex.dofuncarhelp.utils.ACache;
import com.quamedex.dofuncarhelp.utils.PreferencesUtils;
import com.quamedex.dofuncarhelp.view.widget.ActivateCallBack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class OverlayWindowsTest {
    /**
     * Base address of the pictures the tests name; each test appends a file name, and the drawable
     * type the window ends up with shows whether that picture was loaded.
     */
    private static final String PICTURES = "http://img.carhelp.example/ad/";

    private Application app;
    /**
     * JUnit builds a new instance per test, so this list starts empty in each test and holds the
     * callback names in the order the buttons fired them.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Records which of the two callback methods a window's buttons invoke, so one string
     * comparison checks both the choice and the order.
     */
    private final ActivateCallBack callBack = new ActivateCallBack() {
        @Override
        public void activateCallBack() {
            calls.add("activate");
        }

        @Override
        public void continuePay() {
            calls.add("pay");
        }
    };

    @Before
    public void setUp() throws Exception {
        // Resets core state so nothing from an earlier test carries over, then obtains the shared
        // backend that the windows' picture requests reach.
        CoreTestSupport.restart();
        Backend.shared();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Runs every main-looper task that falls due within the given span of virtual time, which is
     * what advances the windows' countdowns; tick(1) turns a 10 s label into 9 s.
     */
    private static void tick(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The answers still on their way arrive while the app is up. */
    @After
    public void settle() throws Exception {
        CoreTestSupport.settle();
    }

    @Test
    public void specialCardWindowShowsThePictureOfTheCarErrorConfiguration() throws Exception {
        // The picture address sits at body.kvData.cardsSpecial; the parsed bean is put into ACache
        // under "CardErrorConfig" before the window is obtained, so opening it can find the
        // address.
        String config = "{\"body\":{\"kvData\":{\"cardsSpecial\":\"" + PICTURES + "special.png\"}}}";
        ACache.get(app).put("CardErrorConfig", new Gson().fromJson(config, CarErrorConfigBean.class));
        SpecialBombWindow window = SpecialBombWindow.getInstance(app);
        window.openBombBox();
        View view = awaitWindow();
        // The image holds a BitmapDrawable only once the picture from the backend has loaded into
        // it.
        assertTrue(((ImageView) view.findViewById(R.id.special_img)).getDrawable() instanceof BitmapDrawable);
        assertTrue(SpecialBombWindow.isOpenSpecialBombWindow);
        // Opening the window is expected to have sent SHOW_WINDOW as its most recent broadcast.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("quamedex.intent.SHOW_WINDOW", sent.get(sent.size() - 1).getAction());

        // Closing must both remove the view from its window and clear the static open flag.
        view.findViewById(R.id.close_img).performClick();
        assertNull(view.getParent());
        assertFalse(SpecialBombWindow.isOpenSpecialBombWindow);
    }

    @Test
    public void bindingReminderCountsDownAndItsButtonActivates() throws Exception {
        // This window reads its background picture address from the "packageimg" preference.
        PreferencesUtils.putString(app, "packageimg", PICTURES + "package.png");
        MainRemindActivateDeviceWindow window = new MainRemindActivateDeviceWindow(app);
        window.setActtvateCallBack(callBack);
        window.openBombBox();
        View view = awaitWindow();
        assertTrue(view.findViewById(R.id.layout_binding_bg).getBackground() instanceof BitmapDrawable);
        // The pattern accepts any count from 0 to 19 seconds, so the check holds even if the
        // countdown has already moved on before the text is read.
        assertTrue(text(view, R.id.tv_start_activate).matches("立即绑定\\(1?[0-9]s\\)"));
        view.findViewById(R.id.tv_start_activate).performClick();
        // Only the activate callback fires, and the window closes on the press.
        assertEquals("[activate]", calls.toString());
        assertNull(view.getParent());

        // a picture that can't be had: the plain background; the countdown closes it
        PreferencesUtils.putString(app, "packageimg", PICTURES + "missing.png");
        new MainRemindActivateDeviceWindow(app).openBombBox();
        View second = awaitWindow();
        // Eleven seconds lets this window's countdown run out, so it closes with no press.
        tick(11);
        assertNull(second.getParent());
    }

    @Test
    public void noAuthenticationWarningHandsEachButtonToItsCallback() {
        NoAuthenticationWarningDailog dialog = new NoAuthenticationWarningDailog(app);
        dialog.setActtvateCallBack(callBack);
        dialog.openBombBox();
        shownWindow().findViewById(R.id.btn_continue_pay).performClick();
        assertNull(shownWindow());
        // A new dialog is needed because the first one closed when its button was pressed.
        dialog = new NoAuthenticationWarningDailog(app);
        dialog.setActtvateCallBack(callBack);
        dialog.openBombBox();
        shownWindow().findViewById(R.id.btn_activate_now).performClick();
        // The first dialog's continue button gave "pay" and the second dialog's activate button
        // gave "activate", in that order.
        assertEquals("[pay, activate]", calls.toString());
        assertNull(shownWindow());
    }

    @Test
    public void flowWarningsCountDownAndTheirButtonOpensTheMainScreen() {
        // Each warning is opened twice: once to be closed by its button, and once to be left until
        // its countdown closes it.
        new OutOfFlowDialog(app).openBombBox();
        rechargeRightNowOpensTheMainScreen();
        new OutOfFlowDialog(app).openBombBox();
        // Ten seconds is the full countdown, since one second after opening the label reads 9s.
        tick(10);
        assertNull(shownWindow());

        new FlowLackWarningDailog(app).openBombBox();
        rechargeRightNowOpensTheMainScreen();
        new FlowLackWarningDailog(app).openBombBox();
        tick(10);
        assertNull(shownWindow());
    }

    /**
     * Expects a warning to be showing; after one second its label must read 9s, and the press must
     * start MainActivity and close the window.
     */
    private void rechargeRightNowOpensTheMainScreen() {
        View view = shownWindow();
        tick(1);
        assertEquals("立即充值(9s)", text(view, R.id.tv_recharge_right_now));
        view.findViewById(R.id.tv_recharge_right_now).performClick();
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertNull(shownWindow());
    }

    @Test
    public void changedSimWindowOffersTheNewCardsFreeFlow() {
        // The "3GB" value appears between asterisks in the shown text, and the address is handed
        // on as the "url" extra.
        NewCardFreeFlowBean data = new NewCardFreeFlowBean("免费领取", "3GB", "http://h5.carhelp.example/flow", "0", "0");
        // The second argument reaches the started activity unchanged as its "iccid" extra.
        new SimCardChangeFlowDialog(app).openBombBox(data, "89860118245520012345");
        View view = shownWindow();
        assertEquals("当前流量卡自带的免费流量*3GB*，还未领取", text(view, R.id.sim_change_free_flow));
        // Confirming starts RealNameAuthentication with the bean's address and the card number,
        // then closes the dialog.
        view.findViewById(R.id.sim_change_confirml).performClick();
        Intent realName = shadowOf(app).getNextStartedActivity();
        assertEquals(RealNameAuthentication.class.getName(), realName.getComponent().getClassName());
        assertEquals("http://h5.carhelp.example/flow", realName.getStringExtra("url"));
        assertEquals("89860118245520012345", realName.getStringExtra("iccid"));
        assertNull(shownWindow());

        new SimCardChangeFlowDialog(app).openBombBox(data, "89860118245520012345");
        // Cancelling only closes the dialog, and no activity is started.
        shownWindow().findViewById(R.id.sim_change_cancel).performClick();
        assertNull(shownWindow());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void simChangeWindowShowsUntilClosed() {
        SimChangeFlowDialog dialog = new SimChangeFlowDialog(app);
        dialog.openBombBox();
        assertNotNull(shownWindow().findViewById(R.id.sim_change_confirml));
        // The window goes away only through closeBombBox, with no countdown or click involved.
        dialog.closeBombBox();
        assertNull(shownWindow());
    }
}
