/*
 * Exercises the HTTP layer against a local Backend, where answer sends a request and returns
 * either the parsed reply or the error object. The first test records a successful user-info
 * reply, stops the server, and expects the same request to fail with a CacheVolleyError that
 * carries the earlier bytes. The user lookups then still read the name. The second expects
 * failures with no cached answer to reach the caller as Volley's own error classes. setUp starts a
 * fresh shared Backend and tearDown stops it, so no server outlives a test.
 */
package com.quamedex.dofuncarhelp.net;

import static com.quamedex.dofuncarhelp.CoreTestSupport.answer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quamedex.dofuncarhelp.CoreTestSupport;
import com.quamedex.dofuncarhelp.api.QuameDexApiConstant;
import com.quamedex.dofuncarhelp.app.QuamedexApplication;
import com.quamedex.dofuncarhelp.bean.PersonalInfoBean;
import com.quamedex.dofuncarhelp.main.UserManager;
import com.quamedex.dofuncarhelp.main.UserManagerTest;
import com.quamedex.dofuncarhelp.utils.PreferencesUtils;
import com.quamedex.dofuncarhelp.utils.ToolsUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import stubs.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest {

    private static final String USER_URL = QuameDexApiConstant.ConstantApi.BIND_GET_USER_INFO_URL;

    @Before
    public void setUp() throws Exception {
        CoreTestSupport.restart();
        Backend.stopShared();
        Backend.shared();
    }

    @After
    public void tearDown() {
        Backend.stopShared();
    }

    /**
     * Both calls in the first test build identical parameters, so the offline request is the same
     * request as the online one.
     */
    private static Map<String, String> userParams() {
        return ParamBuilder.create().add("business", "binding_the_user_info").add("channel", "car")
                .add("deviceId", ToolsUtil.getDeviceId()).build();
    }

    @Test
    public void anAnswerGivenBeforeIsReplayedFromTheCacheWhileTheServerIsDown() throws Exception {
        // Binding first makes the user-info reply carry a user name.
        answer(ToolsUtil.bindingQRCode(), null); // the phone binds this device
        JSONObject online = (JSONObject) answer(USER_URL, userParams());
        assertEquals("张伟", online.getJSONObject("data").getString("userName"));

        Backend.stopShared();

        // cache.data holds the raw body of the earlier reply; it is decoded as UTF-8 and compared
        // as re-serialized JSON text.
        CacheVolleyError offline = (CacheVolleyError) answer(USER_URL, userParams());
        assertEquals(online.toString(), new JSONObject(new String(offline.cache.data, "UTF-8")).toString());
        // With the stored nickname cleared, both lookups still return the name, so it comes from
        // the cached reply.
        PreferencesUtils.putString(QuamedexApplication.getAppContext(), "nickName", null);
        assertEquals("张伟", ((PersonalInfoBean) UserManagerTest.userData()).getUserName());
        assertEquals("张伟", UserManager.getUserName());
    }

    @Test
    public void failuresWithoutACachedAnswerReachTheCallerAsVolleyGivesThem() throws Exception {
        // Volley maps the 401 status to AuthFailureError; with no message, its toString is the
        // bare class name.
        Backend.shared().route("/test/auth", call -> new Backend.Reply(401, "text/plain", "token expired".getBytes()));
        assertEquals("com.android.volley.AuthFailureError", answer("http://api.carhelp.example/test/auth", null).toString());

        Backend.stopShared();
        // A device id never sent before has nothing cached, so the stopped server gives a plain
        // NoConnectionError.
        Object never = answer(USER_URL, ParamBuilder.create().add("deviceId", "never-asked").build());
        assertFalse(never instanceof CacheVolleyError);
        assertTrue(never instanceof com.android.volley.NoConnectionError);
    }
}
