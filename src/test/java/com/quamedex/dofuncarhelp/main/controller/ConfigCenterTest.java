/*
 * Checks that ConfigCenter keeps what it is given across CoreTestSupport.restart, which plays a
 * process restart. The first test reads the bundled flow and reminder configuration, overrides it
 * with server-shaped JSON and expects the override to survive a restart. The second stores card
 * state and card flow beans, reads them back after a restart, and expects them gone once cleared.
 * The third expects the chosen SIM to come back only while its ICCID is still among the active
 * subscriptions. After every restart the tests call getInstance again, so each assertion reads the
 * restored instance rather than the old one.
 */
package com.quamedex.dofuncarhelp.main.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.SubscriptionManager;

import com.google.gson.Gson;
import com.quamedex.dofuncarhelp.CoreTestSupport;
import com.quamedex.dofuncarhelp.bean.CardFlowBean;
import com.quamedex.dofuncarhelp.bean.CardStateBean;
import com.quamedex.dofuncarhelp.bean.FlowConfigBean;
import com.quamedex.dofuncarhelp.main.SimCardReadManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

@RunWith(RobolectricTestRunner.class)
public class ConfigCenterTest {

    @Before
    public void setUp() {
        CoreTestSupport.restart();
    }

    @Test
    public void configurationComesFromTheAssetsUntilTheServersIsCached() throws Exception {
        ConfigCenter center = ConfigCenter.getInstance();
        FlowConfigBean flow = center.getFlowConfigData();
        assertEquals("流量包：当月有效，月底清零", flow.getFlowPkgDes());
        assertEquals("流量已用完，请及时充值", flow.getNoflowRemindConf().get(0).getReminderContent());
        assertEquals("ON", center.getSpecificRemindConfig("bind_auth_popup").getPerValue());

        // The key is the server's full config name; the next assertion shows the getter exposing
        // it as getFlowPkgDes.
        center.putFlowConfigData(new JSONObject().put("config.quamedex.carhelp.flow.package.description", "云端说明"));
        // The remind configuration is an array of perCode/perValue pairs, and this one entry
        // switches bind_auth_popup from ON to OFF.
        center.putRemindConfig(new JSONArray().put(new JSONObject().put("perCode", "bind_auth_popup").put("perValue", "OFF")));
        assertEquals("云端说明", center.getFlowConfigData().getFlowPkgDes());
        assertEquals("OFF", center.getSpecificRemindConfig("bind_auth_popup").getPerValue());

        // Restarting here shows that both server values were written to storage, not only held in
        // memory.
        CoreTestSupport.restart();
        center = ConfigCenter.getInstance();
        assertEquals("云端说明", center.getFlowConfigData().getFlowPkgDes());
        assertEquals("OFF", center.getSpecificRemindConfig("bind_auth_popup").getPerValue());
        // The cached array replaces the remind list as a whole, so a code it lacks reads as null
        // instead of coming from the assets.
        assertNull(center.getSpecificRemindConfig("bind_auth_popup_frequency"));
    }

    @Test
    public void cardStateAndFlowSurviveARestartUntilCleared() {
        Gson gson = new Gson();
        ConfigCenter center = ConfigCenter.getInstance();
        // Gson's fromJson(String) parses leniently, which is why the single-quoted JSON with
        // unquoted keys works here.
        center.putCardState(gson.fromJson("{actualiccid:'89860318245510012345',actualsupplier:'01',operator:'3'}", CardStateBean.class));
        // useFlow and allFlow are strings while overFlow is a number; 512 used of 2048 gives the
        // useFlowPercent of 25.0 read back below.
        center.putCardFlowData(gson.fromJson("{configVersion:'v1.2.0',resultMap:{overFlow:1536,useFlow:'512',allFlow:'2048',"
                + "useFlowPercent:25.0,cardStatus:'1'},resultList:[{name:'2G月包',status:'1',type:'2',day:'12',unlimited:true}]}", CardFlowBean.class));
        CoreTestSupport.restart();

        center = ConfigCenter.getInstance();
        assertEquals("01", center.getCardState().getActualsupplier());
        CardFlowBean flow = center.getCardFlowData();
        assertEquals("v1.2.0", flow.getConfigVersion());
        assertEquals(1536, flow.getResultMap().getOverFlow());
        assertEquals(25.0f, flow.getResultMap().getUseFlowPercent(), 0f);
        assertEquals("2G月包", flow.getResultList().get(0).getName());

        // Both stores are cleared, and the restart shows the getters then return null, so the
        // stored copies are removed too.
        center.clearCardState();
        center.clearCardFlowInfo();
        CoreTestSupport.restart();
        assertNull(ConfigCenter.getInstance().getCardState());
        assertNull(ConfigCenter.getInstance().getCardFlowData());
    }

    @Test
    public void theChosenCardStaysCurrentOnlyWhileItIsInserted() {
        // The Robolectric shadow lets the test choose which SIMs the SubscriptionManager reports
        // as active.
        ShadowSubscriptionManager sims = shadowOf(RuntimeEnvironment.getApplication().getSystemService(SubscriptionManager.class));
        sims.setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).setIccId("A").setMnc("11").buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).setIccId("B").setMnc("01").buildSubscriptionInfo());
        // The default data subscription is card B, but the stored choice is slot 0's card A, so
        // the first assertion shows the stored choice winning while A is inserted.
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(2);
        ConfigCenter.getInstance().setCurrentSimInfo(SimCardReadManager.newInstance().getAllSimCard().get(0));
        CoreTestSupport.restart();
        assertEquals("A", ConfigCenter.getInstance().getCurrentSimInfo().getIccId());

        // With A removed only B is left, and after the restart the current SIM becomes B, the card
        // still inserted.
        sims.setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).setIccId("B").setMnc("01").buildSubscriptionInfo());
        CoreTestSupport.restart();
        assertEquals("B", ConfigCenter.getInstance().getCurrentSimInfo().getIccId());
    }
}
