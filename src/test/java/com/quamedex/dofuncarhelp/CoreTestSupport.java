package com.quamedex.dofuncarhelp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.RequestQueue;
import com.quamedex.dofuncarhelp.main.SimCardReadManager;
import com.quamedex.dofuncarhelp.main.controller.ConfigCenter;
import com.quamedex.dofuncarhelp.net.HttpManager;

import org.joor.Reflect;

import java.util.function.BooleanSupplier;

import stubs.backend.Backend;

/** What the core tests share: a fresh start of the process-wide singletons, and waiting for answers. */
public final class CoreTestSupport {

    private CoreTestSupport() {
    }

    /** As after a restart of the app: the singletons are made again from the new application. */
    public static void restart() {
        Reflect.onClass(ConfigCenter.class).set("INSTANCE", null);
        Reflect.onClass(SimCardReadManager.class).set("sSimCardReadManager", null);
        newHttpClient();
    }

    /** No HTTP client whose answers to an earlier test would still arrive: its requests are cancelled. */
    public static void newHttpClient() {
        HttpManager http = Reflect.onClass(HttpManager.class).get("sInstance");
        if (http != null) {
            Reflect.on(http).<RequestQueue>get("mQueue").cancelAll(request -> true);
            Reflect.onClass(HttpManager.class).set("sInstance", null);
        }
    }

    /**
     * Lets the answers still on their way arrive while the screens are up: runs the main looper until
     * the stand-in has been quiet for 300 ms, at most 5 s.
     */
    public static void settle() throws Exception {
        long end = System.currentTimeMillis() + 5_000;
        while (!Backend.shared().quietFor(300) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        newHttpClient();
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
