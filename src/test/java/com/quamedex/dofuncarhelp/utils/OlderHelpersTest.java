package com.quamedex.dofuncarhelp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.quamedex.dofuncarhelp.CoreTestSupport;
import cn.mellator.user.AccountTestSupport;
import com.quamedex.dofuncarhelp.comparator.MapKeyComparator;
import com.quamedex.dofuncarhelp.receiver.NetworkChangeManager;
import com.quamedex.dofuncarhelp.view.UIHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

import stubs.backend.Backend;
import stubs.backend.ServiceRoutes;

@RunWith(RobolectricTestRunner.class)
public class OlderHelpersTest {

    @Test
    public void networkListenersHearEachChangeUntilRemoved() {
        Context app = RuntimeEnvironment.getApplication();
        List<Boolean> heard = new ArrayList<>();
        NetworkChangeManager.OnNetworkChangeListener listener = heard::add;
        NetworkChangeManager.getInstance().addOnNetworkChangeListener(listener);

        AccountTestSupport.network(true);
        broadcast(app);
        AccountTestSupport.network(false);
        broadcast(app);
        NetworkChangeManager.getInstance().removeOnNetworkChangeListener(listener);
        broadcast(app);

        assertEquals(List.of(true, false), heard);
    }

    private static void broadcast(Context app) {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void installResultReachesTheUpdateServer() throws Exception {
        Backend.shared();
        Context app = RuntimeEnvironment.getApplication();
        AtomicReference<String> answer = new AtomicReference<>();
        ResultReportUtil.resultReport(app, 99, "com.quamedex.dofuncarhelp.main", new HttpUtils.Callback() {
            @Override
            public void onResponse(String response) {
                answer.set(response);
            }

            @Override
            public void onFailure(String error) {
                answer.set(error);
            }
        });
        CoreTestSupport.await(() -> answer.get() != null);

        assertEquals("CD000001", new JSONObject(answer.get()).getString("code"));
        JSONObject report = ServiceRoutes.INSTALL_REPORTS.get(ServiceRoutes.INSTALL_REPORTS.size() - 1);
        assertEquals("99", report.getString("state"));
        assertEquals("com.quamedex.dofuncarhelp.main", report.getString("softName"));
        assertEquals(ToolsUtil.getDeviceId(), report.getString("imeiId"));
        assertEquals(String.valueOf(ToolsUtil.getVerCode(app)), report.getString("terminalVersion"));
    }

    @Test
    public void uiHelperWidensTouchAreasAndColoursPressedText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        View child = new View(activity);
        child.setClickable(true);
        parent.addView(child, new FrameLayout.LayoutParams(20, 20));
        activity.setContentView(parent);
        shadowOf(Looper.getMainLooper()).idle();

        UIHelper.expandViewTouchDelegate(child, 10);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(parent.getTouchDelegate().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 28, 28, 0)));
        assertFalse(parent.getTouchDelegate().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 32, 32, 0)));

        ColorStateList colors = UIHelper.getTextSelector(Color.RED, Color.BLUE);
        assertEquals(Color.RED, colors.getColorForState(new int[]{android.R.attr.state_pressed}, 0));
        assertEquals(Color.BLUE, colors.getColorForState(new int[0], 0));
    }

    @Test
    public void mapKeysSortCaseSensitively() {
        TreeMap<String, Integer> map = new TreeMap<>(new MapKeyComparator());
        map.put("b", 1);
        map.put("a", 2);
        map.put("B", 3);
        assertEquals("[B, a, b]", map.keySet().toString());
    }
}
