package com.quamedex.dofuncarhelp.utils;

import android.app.Application;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.quamedex.dofuncarhelp.CoreTestSupport;
import com.quamedex.dofuncarhelp.main.R;

import org.json.JSONObject;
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

    /** The address the destination window shows, or "". */
    private String shown() {
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(WindowManager.class));
        for (View view : wm.getViews()) {
            TextView address = view.findViewById(R.id.address_tv);
            if (address != null && view.getParent() != null) return address.getText().toString();
        }
        return "";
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
            CoreTestSupport.await(() -> connected() && stored().contains("m-away") && "南京南站".equals(shown()));

            ServiceRoutes.share(ToolsUtil.getDeviceId(), destination("m-online", "新街口"));
            CoreTestSupport.await(() -> stored().contains("m-online") && "新街口".equals(shown()));
        } finally {
            socket.onDestroy();
        }
    }
}
