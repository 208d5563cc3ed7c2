package com.quamedex.upgrade;

import static com.quamedex.dofuncarhelp.CoreTestSupport.await;

import android.app.Dialog;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/** What the update libraries' tests share. */
public final class UpgradeTests {
    private UpgradeTests() {
    }

    /** FileProvider keeps each authority's folders for the process; each test has folders of its own. */
    public static void forgetFileProviderRoots() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(android.support.v4.content.FileProvider.class, "sCache")).clear();
    }

    /** The latest dialog, once it is showing and holds the view of the given id. */
    public static Dialog awaitDialogWith(int id) throws InterruptedException {
        await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(id) != null;
        });
        return ShadowDialog.getLatestDialog();
    }
}
