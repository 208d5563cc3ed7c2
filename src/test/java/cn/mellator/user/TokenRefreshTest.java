/*
 * Checks token handling after a QR sign-in. refreshToken stores the new token in the cache and
 * passes it to the callback, and requests made through Request and through the HTTP manager carry
 * the cached token. A 401 is retried with the cached token when the request carried an older one,
 * and is reported as an error when the cached token itself is refused. Each test starts the app
 * and signs in first, keeping that first token for comparison.
 */
package cn.mellator.user;

import static cn.mellator.user.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import cn.mellator.user.bean.Token;
import cn.mellator.user.bean.UserBean;
import cn.mellator.user.response.LoginResponse;
import cn.mellator.user.response.TokenRefreshResponse;
import cn.mellator.user.util.Api;

import com.quamedex.bases.net.request.Request;
import com.quamedex.bases.net.request.RequestCallback;
import com.quamedex.bases.net.request.RequestOption;
import com.quamedex.dofuncarhelp.CoreTestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stubs.backend.Backend;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TokenRefreshTest {

    private Token first;

    @Before
    public void signIn() throws Exception {
        AccountTestSupport.startApp();
        first = AccountTestSupport.signIn();
    }

    /**
     * Refreshes and waits for onGetToken; a failure leaves got null, so waitFor fails after its
     * timeout.
     */
    private Token refresh() throws Exception {
        Token[] got = {null};
        AccountManager.get().refreshToken(new TokenRefreshResponse.Stub() {
            @Override
            public void onGetToken(Token token) {
                got[0] = token;
            }

            @Override
            public void onGetTokenFailure(String message) {
            }
        });
        waitFor("the new token", () -> got[0] != null);
        return got[0];
    }

    @Test
    public void refreshStoresTheNewTokenAndTellsTheCallback() throws Exception {
        Token renewed = refresh();

        assertNotEquals(first.getToken(), renewed.getToken());
        assertEquals(renewed.getToken(), AccountManager.get().getCacheToken().getToken());
        assertEquals(renewed.getRefreshToken(), AccountManager.get().getCacheToken().getRefreshToken());
    }

    @Test
    public void a401WithAStaleTokenIsSentAgainWithTheCachedOne() throws Exception {
        // After the refresh the first token is stale, and the cache holds the new one.
        refresh();
        RequestOption option = RequestOption.getDefault();
        // Sends the stale token by hand, so the first answer is a 401; a code of "0" below shows
        // the request was sent again with the cached token.
        option.addRequestHeader("Authorization", first.getToken());
        String[] answer = {null};
        new Request.Builder().url(Api.QUERY_USER_INFO_URL).requestConfig(option).callback(new RequestCallback<String>() {
            @Override
            public void onError(Exception e) {
                // Errors are recorded too, so the wait ends and parsing the text as JSON fails
                // instead of timing out.
                answer[0] = "error " + e.getMessage();
            }

            @Override
            public void onSuccess(String s) {
                answer[0] = s;
            }
        }).build().request();

        waitFor("the answer", () -> answer[0] != null);
        assertEquals("0", new JSONObject(answer[0]).getString("code"));
    }

    @Test
    public void httpManagerRequestsCarryTheCachedToken() throws Exception {
        // No header is set here, so a code of "0" shows the cached token was added to the request.
        Object answer = CoreTestSupport.answer(Api.QUERY_USER_INFO_URL, null);
        assertEquals("0", ((JSONObject) answer).getString("code"));
    }

    @Test
    public void a401WithTheCachedTokenFails() throws Exception {
        // A restarted Backend no longer accepts the issued tokens, so even the cached one gets a
        // 401, with nothing newer to retry with.
        Backend.stopShared();
        Backend.shared();
        String[] error = {null};

        AccountManager.get().getUserInfo(new LoginResponse.Stub() {
            @Override
            public void onLogin(Token token) {
            }

            @Override
            public void onGetUserInfo(UserBean userBean) {
            }

            @Override
            public void onServerError(String errMsg) {
                error[0] = errMsg;
            }
        });

        waitFor("the error", () -> error[0] != null);
        // The message itself is the assertion text, so a failure shows what arrived.
        assertTrue(error[0], error[0].contains("401"));
    }
}
