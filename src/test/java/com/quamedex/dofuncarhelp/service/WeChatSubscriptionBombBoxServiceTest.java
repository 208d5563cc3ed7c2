/*
 * Drives the background service that the application starts, under Robolectric. start() builds the
 * service from the intent the application queued and checks its foreground notification.
 * networkUp() plays the default-network callbacks, and lastBroadcast() finds the newest broadcast
 * with a given action. The tests expect network arrival to lead to the card check, the launcher's
 * flow broadcast, the activation id and the bind reminder time. They also expect the mute
 * broadcast to hold back that reminder until unmute, and the card-info request to be answered with
 * numeric operator and supplier codes. setUp inserts one SIM and turns the network on before any
 * service exists.
 */
package com.quamedex.dofuncarhelp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.gson.Gson;
import com.quamedex.dofuncarhelp.CoreTestSupport;
import cn.mellator.user.AccountTestSupport;
import com.quamedex.dofuncarhelp.bean.CardStateBean;
import com.quamedex.dofuncarhelp.main.controller.ConfigCenter;
import com.quamedex.dofuncarhelp.utils.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class WeChatSubscriptionBombBoxServiceTest {

    /** A company card of the stand-in's data, neither activated nor real-named. */
    private static final String ICCID = "89860118245520012345";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        CoreTestSupport.restart();
        Backend.shared();
        AccountTestSupport.network(true);
        CoreTestSupport.insertSim(ICCID);
    }

    /** The service the application started, created as the system does, in the foreground. */
    private WeChatSubscriptionBombBoxService start() {
        // getNextStartedService takes the intent off Robolectric's queue, so each test calls
        // start() once.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(WeChatSubscriptionBombBoxService.class.getName(), started.getComponent().getClassName());
        // create() runs only onCreate, and the foreground notification checked next is already
        // posted by then.
        WeChatSubscriptionBombBoxService service =
                Robolectric.buildService(WeChatSubscriptionBombBoxService.class, started).create().get();
        assertEquals("出行服务", shadowOf(service).getLastForegroundNotification().extras.getString("android.title"));
        return service;
    }

    /** The system tells the service's network callback that the default network is up. */
    private void networkUp() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Every registered callback gets onAvailable with the active network, as the system would
        // deliver it on connect.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(cm.getActiveNetwork());
        }
    }

    private Intent lastBroadcast(String action) {
        Intent last = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // The loop keeps overwriting, so the latest matching broadcast wins, and null means
            // none was sent.
            if (action.equals(intent.getAction())) last = intent;
        }
        return last;
    }

    @Test
    public void onTheNetworkItLoadsPermissionsChecksTheCardFeedsTheLauncherAndAsksForTheUser() throws Exception {
        start();
        networkUp();

        // the launcher's data comes from the timer a few seconds after the card check
        CoreTestSupport.await(() -> lastBroadcast("quamedex.intent.receive.flow") != null
                && lastBroadcast("quamedex.intent.receive.flow").getStringExtra("FlowInfo").contains("\"supplier\":\"02\""));
        // The card check has picked the inserted SIM and stored its state; the supplier "02"
        // matches the flow broadcast waited for above.
        assertEquals(ICCID, ConfigCenter.getInstance().getCurrentSimInfo().getIccId());
        assertEquals("02", ConfigCenter.getInstance().getCardState().getActualsupplier());
        // not bound, the card neither activated nor authenticated: the activation code is fetched and,
        // as the permissions allow, the reminder's time noted
        CoreTestSupport.await(() -> PreferencesUtils.getLong(app, "auto_bind_window", 0) != 0);
        // The activation step stores a device id beginning with "wx".
        assertTrue(PreferencesUtils.getString(app, "wxDeviceID", "").startsWith("wx"));
        // This description differs from the assets' text checked in ConfigCenterTest, so the
        // server's flow configuration has been stored.
        assertEquals("流量套餐按月计费", ConfigCenter.getInstance().getFlowConfigData().getFlowPkgDes());
        // The restart shows that the server's remind list, with its 3600 frequency, was persisted.
        CoreTestSupport.restart();
        assertEquals("3600", ConfigCenter.getInstance().getSpecificRemindConfig("bind_auth_popup_frequency").getPerValue());
    }

    @Test
    public void theVoiceAssistantsMuteHoldsBackTheBindReminder() throws Exception {
        start();
        // The broadcast is delivered on the main looper, so idling runs the receiver before the
        // network comes up.
        app.sendBroadcast(new Intent("com.unisound.intent.action.DO_MUTE"));
        shadowOf(Looper.getMainLooper()).idle();
        networkUp();
        // The wait for the device id shows the network step ran, and the bind window still at 0
        // shows the reminder was held back.
        CoreTestSupport.await(() -> !PreferencesUtils.getString(app, "wxDeviceID", "").isEmpty());
        assertEquals(0, PreferencesUtils.getLong(app, "auto_bind_window", 0));

        app.sendBroadcast(new Intent("com.unisound.intent.action.DO_UNMUTE"));
        PreferencesUtils.putLong(app, "auto_activate_window", 0);
        networkUp();
        // After unmute, a second network event does set the bind window.
        CoreTestSupport.await(() -> PreferencesUtils.getLong(app, "auto_bind_window", 0) != 0);
    }

    @Test
    public void topWayAskingForTheCardGetsItsOperatorAndSupplier() throws Exception {
        start();
        // The service replies to operator '1' with Operator 3 and to actualsupplier "02" with
        // SupplierName 2.
        ConfigCenter.getInstance().putCardState(new Gson().fromJson("{operator:'1',actualsupplier:'02'}", CardStateBean.class));
        // The QuameDexCard preference is echoed back unchanged in the reply.
        PreferencesUtils.putInt(app, "QuameDexCard", 1);
        app.sendBroadcast(new Intent("topway.intent.receive.quamedex.card.info"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent reply = lastBroadcast("quamedex.intent.receive.topway.card");
        assertEquals(1, reply.getIntExtra("QuameDexCard", -1));
        assertEquals(3, reply.getIntExtra("Operator", -1));
        assertEquals(2, reply.getIntExtra("SupplierName", -1));

        // With no card state stored, both codes are answered as 0.
        ConfigCenter.getInstance().clearCardState();
        app.sendBroadcast(new Intent("topway.intent.receive.quamedex.card.info"));
        shadowOf(Looper.getMainLooper()).idle();
        reply = lastBroadcast("quamedex.intent.receive.topway.card");
        assertEquals(0, reply.getIntExtra("Operator", -1));
        assertEquals(0, reply.getIntExtra("SupplierName", -1));
    }
}
