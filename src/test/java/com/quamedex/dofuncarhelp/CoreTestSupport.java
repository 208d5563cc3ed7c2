package com.quamedex.dofuncarhelp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quamedex.dofuncarhelp.main.SimCardReadManager;
import com.quamedex.dofuncarhelp.main.controller.ConfigCenter;
import com.quamedex.dofuncarhelp.net.HttpManager;

import org.joor.Reflect;

import java.util.function.BooleanSupplier;

/** What the core tests share: a fresh start of the process-wide singletons, and waiting for answers. */
public final class CoreTestSupport {

    private CoreTestSupport() {
    }

    /** As after a restart of the app: the singletons are made again from the new application. */
    public static void restart() {
        Reflect.onClass(ConfigCenter.class).set("INSTANCE", null);
        Reflect.onClass(SimCardReadManager.class).set("sSimCardReadManager", null);
        Reflect.onClass(HttpManager.class).set("sInstance", null);
    }

    /** Runs the main looper (where Volley and bindService answer) until done, for at most 10 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue("no answer in 10 s", done.getAsBoolean());
    }
}
