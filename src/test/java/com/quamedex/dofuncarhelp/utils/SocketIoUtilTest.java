package com.quamedex.dofuncarhelp.utils;

import android.app.Application;
import android.view.View;
import android.view.WindowManager;

import com.quamedex.dofuncarhelp.CoreTestSupport;
import com.quamedex.dofuncarhelp.main.R;
import com.quamedex.dofuncarhelp.presenter.WeChatPickPersonPresenter;
import com.quamedex.dofuncarhelp.view.window.CloudNewsBombWindow;

import org.joor.Reflect;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

import stubs.backend.Backend;
import stubs.backend.ServiceRoutes;

@RunWith(RobolectricTestRunner.class)
public class SocketIoUtilTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** As in a new process: no socket, no destination window, whose presenter hears messages. */
    @Before
    @After
    public void newProcess() {
        CloudNewsBombWindow window = Reflect.onClass(CloudNewsBombWindow.class).get("mCloudNewsBombWindow");
        if (window != null) {
            Reflect.on(window).<WeChatPickPersonPresenter>get("mWeChatPickPersonPresenter").destroy();
        }
        Reflect.onClass(CloudNewsBombWindow.class).set("mCloudNewsBombWindow", null);
        SocketIoUtil.mSocketIoUtil = null;
    }

    private static JSONObject destination(String messageId, String location) throws Exception {
        return new JSONObject().put("messageId", messageId).put("location", location)
                .put("imeiId", ToolsUtil.getDeviceId()).put("oemId", "-1").put("latCode", "32.04")
                .put("lngCode", "118.78").put("shareTime", String.valueOf(System.currentTimeMillis()))
                .put("openId", "o-1001").put("business", "mp_wechat_meet");
    }

    /** The message ids of the stored destinations, as the cloud news list reads them. */
    private static List<String> stored() {
        List<String> ids = new ArrayList<>();
        List<JSONObject> records = FileStorageManager.getInstance().queryData(SocketIoUtil.CLOUD_NEWS_FILE_PATH);
        if (records != null) {
            for (JSONObject record : records) ids.add(record.optString("wmmId"));
        }
        return ids;
    }

    /**
     * Whether the destination window shows. (What it shows comes from the path it took when its
     * class was loaded, which is another test's folder when another test loaded it first.)
     */
    private boolean shown() {
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(WindowManager.class));
        for (View view : wm.getViews()) {
            if (view.findViewById(R.id.address_tv) != null && view.getParent() != null) return true;
        }
        return false;
    }

    private static boolean connected() {
        try {
            return ServiceRoutes.connected(ToolsUtil.getDeviceId());
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void destinationsSharedWhileAwayAndOnlineAreStoredAndShown() throws Exception {
        Backend.shared();
        ServiceRoutes.share(ToolsUtil.getDeviceId(), destination("m-away", "南京南站"));
        SocketIoUtil socket = SocketIoUtil.getInstance(app);
        socket.setURL();
        try {
            CoreTestSupport.await(() -> connected() && stored().contains("m-away") && shown());

            ServiceRoutes.share(ToolsUtil.getDeviceId(), destination("m-online", "新街口"));
            CoreTestSupport.await(() -> stored().contains("m-online") && shown());
        } finally {
            socket.onDestroy();
        }
    }
}
