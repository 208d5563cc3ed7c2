/*
 * Decides whether a request that got an HTTP 401 is retried, using the token UserMgr holds.
 * authenticate reads the cached Token and compares it with the Authorization header the failed
 * request carried. A null, empty or identical token ends the retry with null. A different token
 * goes into a copy of the request whose headers, timeouts, params, body, parser, callback and
 * cache settings all come from the original.
 */
package cn.mellator.user.net;

import android.text.TextUtils;

import cn.mellator.user.account.UserMgr;
import cn.mellator.user.bean.Token;

import com.quamedex.bases.net.impl.Authenticator;
import com.quamedex.bases.net.request.Request;
import com.quamedex.bases.net.request.RequestOption;
import com.quamedex.bases.utils.DFLog;

import java.util.List;
import java.util.Map;

/**
 * Answers HTTP 401: when the cached token is not the one the request carried (it was refreshed or
 * the request had none), the request is sent again with it; otherwise the request fails.
 */
public class TokenAuthenticator implements Authenticator {

    private static final String TAG = "TokenAuthenticator";

    /**
     * Read on every 401, so a token replaced since the request was sent is used by the next
     * failure.
     */
    private final UserMgr mUserMgr;

    public TokenAuthenticator(UserMgr userMgr) {
        mUserMgr = userMgr;
    }

    @Override
    public Request authenticate(Request request) {
        Token token = mUserMgr.getTokenBean();
        RequestOption sent = request.requestOption();
        // Example: sent "abc" and cached "abc" returns null, since a retry would repeat the 401;
        // cached "xyz" resends with "xyz".
        if (token == null || TextUtils.isEmpty(token.getToken())
                || token.getToken().equals(sent.requestHeaders().get("Authorization"))) {
            DFLog.e(TAG, "no newer token for %s", request.url());
            return null;
        }
        RequestOption option = new RequestOption().addRequestHeaders(sent.requestHeaders())
                .setConnectTimeOut(sent.connectTimeOut()).setReadTimeout(sent.readTimeout());
        option.setWriteTimeout(sent.writeTimeout());
        // Added after the copied headers so the cached token is applied last; it goes in raw,
        // matching the equality check above.
        option.addRequestHeader("Authorization", token.getToken());
        Request.Builder builder = new Request.Builder();
        for (Map.Entry<String, Object> param : request.getParams().entrySet()) {
            builder.addParam(param.getKey(), param.getValue());
        }
        List<String> excludeKeys = request.getExcludeCacheKeys();
        DFLog.d(TAG, "resend %s with the cached token", request.url());
        return builder.method(request.requestMethod()).tag(request.tag()).url(request.url())
                .body(request.bodyProvider()).beanClass(request.clazz()).parser(request.parser())
                .callback(request.callback()).callbackOnMainThread(request.isCallbackOnMainThread())
                .requestConfig(option).excludeCacheKeys(excludeKeys.toArray(new String[0]))
                .setCacheMode(request.getCacheMode()).build();
    }
}
