package com.quamedex.dofuncarhelp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.telephony.SubscriptionManager;

import com.android.volley.RequestQueue;
import com.quamedex.dofuncarhelp.main.SimCardReadManager;
import com.quamedex.dofuncarhelp.main.controller.ConfigCenter;
import com.quamedex.dofuncarhelp.net.HttpManager;

import org.joor.Reflect;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.backend.Backend;

/** What the core tests share: a fresh start of the process-wide singletons, a SIM, requests and waiting for answers. */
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

    /** The answer of one request: the JSONObject of onSuccess or the Exception of onFail. */
    public static Object answer(String url, Map<String, String> params) throws InterruptedException {
        final Object[] answer = new Object[1];
        HttpManager.HttpCallback callback = new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                answer[0] = response;
            }

            @Override
            public void onFail(Exception e) {
                answer[0] = e;
            }
        };
        if (params == null) {
            HttpManager.getInstance().doGet(url, callback);
        } else {
            HttpManager.getInstance().doJson(url, params, callback);
        }
        await(() -> answer[0] != null);
        return answer[0];
    }

    /** One China Telecom SIM in slot 0, the one that carries data. */
    public static void insertSim(String iccid) {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).setIccId(iccid)
                        .setCarrierName("中国电信").setMnc("11").buildSubscriptionInfo());
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(1);
    }
}
