/*
 * Expects UpgradeUtil.start(false) to remind of a newer version only once per process. The first
 * call, answered by the shared Backend, shows a dialog with the update button visible; a second
 * call shows nothing new.
 */
package com.quamedex.dofuncarhelp.utils;

import static com.quamedex.upgrade.UpgradeTests.awaitDialogWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.quamedex.dofuncarhelp.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class UpgradeUtilTest {

    @Test
    public void startRemindsOfANewerVersionOncePerAppStart() throws Exception {
        Backend.shared();
        UpgradeUtil.start(false);
        Dialog dialog = awaitDialogWith(R.id.button_update);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.button_update).getVisibility());
        dialog.dismiss();

        UpgradeUtil.start(false);
        // With no dialog to wait for, the test sleeps and idles the main looper so any late dialog
        // would be posted, then checks that the latest dialog is the dismissed one.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
