/*
 * Drives LogoutActivity after a full sign-in through the QR flow, so that goLoginOutActivity opens
 * the logout page. The tests cover a logout that shows the success dialog and finishes the page,
 * and a page closed before the answer arrives, which still signs out but shows no dialog. They
 * also cover a logout without network, which only shows a toast.
 */
package cn.mellator.user;

import static cn.mellator.user.AccountTestSupport.clock;
import static cn.mellator.user.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import cn.mellator.user.view.LogoutActivity;

import com.quamedex.user.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LogoutActivityTest {

    /**
     * The controller is kept beside the activity so a test can step the page through pause, stop
     * and destroy.
     */
    private ActivityController<LogoutActivity> controller;
    private LogoutActivity activity;

    @Before
    public void openLogoutPage() throws Exception {
        Application app = AccountTestSupport.startApp();
        // Once signed in, goLoginOutActivity starts LogoutActivity rather than LoginActivity,
        // which the assertion below checks.
        AccountTestSupport.signIn();
        AccountManager.get().goLoginOutActivity();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LogoutActivity.class.getName(), started.getComponent().getClassName());
        controller = Robolectric.buildActivity(LogoutActivity.class, started).setup();
        activity = controller.get();
    }

    @Test
    public void logoutSignsOutClearsTheTokenAndCloses() throws Exception {
        activity.findViewById(R.id.account_logout_btn).performClick();

        waitFor("the success dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(AccountManager.get().isLogin());
        // Four seconds outlast the dialog, after which it is dismissed and the page is finishing.
        clock(4);
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closingThePageBeforeTheAnswerStillSignsOutWithoutTheDialog() throws Exception {
        activity.findViewById(R.id.account_logout_btn).performClick();
        activity.findViewById(R.id.account_logout_think_btn).performClick();
        // The page is destroyed before the sign-out answer has been processed on the main looper.
        controller.pause().stop().destroy();

        // The sign-out still completes even though the page is gone.
        waitFor("the sign-out", () -> !AccountManager.get().isLogin());
        clock(1);
        // No dialog was ever shown for the destroyed page.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void withoutNetworkItToastsAndStays() throws Exception {
        // Without the network capability the logout is not carried out: the page shows a toast,
        // the user stays signed in and the page stays open.
        AccountTestSupport.network(false);

        activity.findViewById(R.id.account_logout_btn).performClick();
        clock(3);

        assertEquals(activity.getString(R.string.account_logout_network_unavailable), ShadowToast.getTextOfLatestToast());
        assertTrue(AccountManager.get().isLogin());
        assertFalse(activity.isFinishing());
    }
}
