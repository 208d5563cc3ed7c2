/*
 * Checks HttpUtils end to end against routes of the shared Backend, with a CommonRequestManager as
 * its manager. setUp registers an echo route and a private route that answers 401 unless
 * Authorization is "Bearer new". It then inits HttpUtils with a default RequestOption carrying
 * Origin-Flag "car". send() attaches a callback that stores the result or the exception. It then
 * sleeps and idles the main looper until that callback has run, for about 5 s at most.
 */
package com.quamedex.bases.net.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quamedex.bases.net.impl.Authenticator;

import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

    private final CommonRequestManager mManager = new CommonRequestManager();

    @Before
    public void setUp() throws IOException {
        Backend backend = Backend.shared();
        // Echoes what reached it; /bases/private wants the renewed token.
        backend.route("/bases/echo", call -> call.method + " " + call.header("Origin-Flag") + " "
                + call.header("Charset") + " " + call.header("Content-Type") + " " + call.text());
        backend.route("/bases/private", call -> "Bearer new".equals(call.header("Authorization"))
                ? "welcome" : new Backend.Reply(401, "text/plain", new byte[0]));
        RequestOption option = RequestOption.getDefault();
        option.addRequestHeader("Origin-Flag", "car");
        // Origin-Flag in this global option is expected on every request, though no test sets it
        // per request.
        HttpUtils.get().init(option, mManager, false);
    }

    /** Sends the request and idles the main looper until its callback has run. */
    private static Object send(Request.Builder builder) throws InterruptedException {
        AtomicReference<Object> answer = new AtomicReference<>();
        Request request = builder.callback(new RequestCallback<String>() {
            @Override
            public void onSuccess(String result) {
                answer.set(result);
            }

            @Override
            public void onError(Exception e) {
                answer.set(e);
            }
        }).build();
        HttpUtils.get().request(request);
        // At most 500 rounds of 10 ms; if no callback ran, null is returned and the caller's
        // assert fails.
        for (int i = 0; i < 500 && answer.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answer.get();
    }

    @Test
    public void getAndJsonPostReachTheServerWithTheGlobalHeaders() throws Exception {
        Request.Builder get = new Request.Builder();
        get.url("http://api.example/bases/echo");
        // Charset arrives without being set here; a GET has no Content-Type or body, hence "null "
        // at the end.
        assertEquals("GET car UTF-8 null ", send(get));

        Request.Builder post = new Request.Builder();
        post.url("http://api.example/bases/echo").method("POST")
                .body(new JsonBody(Collections.<String, Object>singletonMap("name", "car")));
        // JsonBody turns the map into {"name":"car"} and sends it as application/json;
        // charset=utf-8.
        assertEquals("POST car UTF-8 application/json; charset=utf-8 " + new JSONObject().put("name", "car"),
                send(post));
    }

    @Test
    public void unauthorizedAsksTheAuthenticatorAndOtherStatusesFail() throws Exception {
        mManager.setAuthenticator(new Authenticator() {
            @Override
            public Request authenticate(Request request) {
                // Copies the failed request's headers, so Origin-Flag also goes with the retry,
                // then adds the renewed token.
                RequestOption option = new RequestOption().addRequestHeaders(request.requestOption().requestHeaders());
                option.addRequestHeader("Authorization", "Bearer new");
                Request.Builder retry = new Request.Builder();
                // Reusing the original callback lets the retry's answer reach send()'s
                // AtomicReference.
                retry.url(request.url()).requestConfig(option).callback(request.callback());
                return retry.build();
            }
        });
        Request.Builder builder = new Request.Builder();
        builder.url("http://api.example/bases/private");
        // The first try gets 401; only the authenticator's retry gets "welcome".
        assertEquals("welcome", send(builder));

        Request.Builder missing = new Request.Builder();
        missing.url("http://api.example/bases/missing");
        // No route matches, so the 404 must come back as an IOException through onError, without
        // the authenticator answering it.
        Object answer = send(missing);
        assertTrue(String.valueOf(answer), answer instanceof IOException
                && ((IOException) answer).getMessage().endsWith("responseCode = 404"));
    }
}
