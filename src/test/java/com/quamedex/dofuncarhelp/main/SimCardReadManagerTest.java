/*
 * Checks how SimCardReadManager turns the telephony services' subscriptions and the Jtcard service
 * into SimInfo entries, and which entry ConfigCenter holds as the current card. Each test starts
 * from CoreTestSupport.restart(). insertTwoSims reports two cards whose default data subscription
 * is the one in slot 1. The Jtcard test binds a JtcardService through Robolectric's bindService
 * mapping, switches its card through the handed interface, then writes a .jtcard_id file that
 * changes what getAllSimCard returns.
 */
package com.quamedex.dofuncarhelp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.telephony.SubscriptionManager;

import com.jtcard.JtcardService;
import com.jtcardSdk.JtcardSDKInterface;
import com.quamedex.dofuncarhelp.CoreTestSupport;
import com.quamedex.dofuncarhelp.bean.SimInfo;
import com.quamedex.dofuncarhelp.main.controller.ConfigCenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SimCardReadManagerTest {

    private static final String SLOT0 = "89860318245510012345";
    private static final String SLOT1 = "89860118245520012345";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        CoreTestSupport.restart();
    }

    /** Two SIMs as the telephony services report them; the one in slot 1 carries data. */
    private void insertTwoSims() {
        // Subscription ids 1 and 2 sit in slots 0 and 1. Making id 2 the default data subscription
        // is why only the slot 1 entry is in use and why ConfigCenter's current card is SLOT1.
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).setIccId(SLOT0)
                        .setCarrierName("中国电信").setMnc("11").buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).setIccId(SLOT1)
                        .setCarrierName("中国联通").setMnc("01").buildSubscriptionInfo());
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(2);
    }

    @Test
    public void listsTheDevicesSimsAndPicksTheDataCard() {
        insertTwoSims();

        // The list follows slot order: index 0 is SLOT0 in slot 0, index 1 is SLOT1 in slot 1.
        List<SimInfo> sims = SimCardReadManager.newInstance().getAllSimCard();

        assertEquals(2, sims.size());
        assertEquals(SLOT0, sims.get(0).getIccId());
        assertEquals(0, sims.get(0).getSimSlotIndex());
        assertFalse(sims.get(0).isUse());
        assertEquals(SLOT1, sims.get(1).getIccId());
        assertEquals(1, sims.get(1).getSimSlotIndex());
        assertTrue(sims.get(1).isUse());
        assertEquals(SLOT1, ConfigCenter.getInstance().getCurrentSimInfo().getIccId());
    }

    @Test
    public void withNoSimTheListIsEmptyAndNoCardIsCurrent() {
        assertTrue(SimCardReadManager.newInstance().getAllSimCard().isEmpty());
        assertNull(ConfigCenter.getInstance().getCurrentSimInfo());
    }

    @Test
    public void theMultiNetworkCardFollowsTheJtcardService() throws Exception {
        insertTwoSims();
        // A package named com.jtcardSdk is installed and its service intent is mapped to a
        // JtcardService binder, so bindJtCard has something to connect to. The interface arrives
        // through the callback after bindJtCard returns true, hence the await.
        PackageInfo jtcardApp = new PackageInfo();
        jtcardApp.packageName = "com.jtcardSdk";
        shadowOf(app.getPackageManager()).installPackage(jtcardApp);
        JtcardService.sTelecomIccid = "89860321000000000031";
        JtcardService.sUnicomIccid = "89860121000000000021";
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.jtcard.JtcardService").setPackage("com.jtcardSdk"),
                new ComponentName("com.jtcardSdk", "com.jtcard.JtcardService"), new JtcardService().onBind(null));
        SimCardReadManager manager = SimCardReadManager.newInstance();
        final JtcardSDKInterface[] handed = new JtcardSDKInterface[1];

        assertTrue(manager.bindJtCard(app, jtcard -> handed[0] = jtcard));
        CoreTestSupport.await(() -> handed[0] != null);

        // The card entry depends on which card the service is on. After switchCard(2) it is the
        // unicom ICCID with carrier name "2" and multi-card set; after switchCard(1) it is the
        // telecom ICCID with carrier name "3".
        handed[0].switchCard(2);
        SimInfo card = manager.getAllSimCard().get(0);
        assertEquals("89860121000000000021", card.getIccId());
        assertEquals("2", card.getCarrierName());
        assertTrue(card.isMultiCard());

        handed[0].switchCard(1);
        card = manager.getAllSimCard().get(0);
        assertEquals("89860321000000000031", card.getIccId());
        assertEquals("3", card.getCarrierName());

        // Once ID=0 is written to .jtcard_id in external storage, the manager stops listing the
        // Jtcard entry. It returns one entry, the device's data card SLOT1.
        try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), ".jtcard_id"))) {
            out.write("ID=0\n".getBytes("UTF-8"));
        }
        List<SimInfo> sims = manager.getAllSimCard();
        assertEquals(1, sims.size());
        assertEquals(SLOT1, sims.get(0).getIccId());
    }
}
