/*
 * Acts as a process-wide front for whichever IRequestManager is installed through init, and is
 * itself an IRequestManager, so callers submit and cancel through it. A request passing through
 * request either gets the global RequestOption or has the global headers merged into its own. It
 * is then bound to the installed manager, logged when debug logging is on, and handed to that
 * manager. cancel is forwarded unchanged, and init must run before request or cancel, or they
 * throw IllegalStateException.
 */
package com.quamedex.bases.net.request;

import com.quamedex.bases.utils.DFLog;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils implements IRequestManager {

    private static final String TAG = "HttpUtils";
    /**
     * Holder idiom: the JVM creates INSTANCE lazily and only once, when get first touches this
     * class.
     */
    private static class InstanceHolder {
        private static HttpUtils INSTANCE = new HttpUtils();
    }

    /**
     * Backend that does the real work; it is null until init, which checkInit enforces.
     */
    private IRequestManager mIRequestManager;
    private RequestOption mGlobalRequestOption;

    private HttpUtils() {

    }

    public static HttpUtils get() {
        return InstanceHolder.INSTANCE;
    }

    private void checkInit() {
        if (mIRequestManager == null) {
            throw new IllegalStateException("mIRequestManager must not be null! Call init()...");
        }
    }

    public void init(IRequestManager requestManager) {
        init(RequestOption.getDefault(), requestManager, false);
    }

    public void init(RequestOption option, IRequestManager requestManager, boolean cancelPending) {
        if (requestManager == null) {
            throw  new IllegalArgumentException("requestManager can not be null!");
        }
        mGlobalRequestOption = option != null ? option : RequestOption.getDefault();
        // With cancelPending, every request of the manager being replaced is cancelled first,
        // since the filter accepts all; on the first init there is nothing to cancel.
        if (cancelPending && null != mIRequestManager) {
            mIRequestManager.cancel(new Request.Filter() {
                @Override
                public boolean apply(Request input) {
                    return true;
                }
            });
        }
        mIRequestManager = requestManager;
        // The new manager receives the global option once here; later request calls do not
        // reconfigure it.
        mIRequestManager.onConfig(mGlobalRequestOption);
    }

    private RequestOption getGlobalRequestOption () {
        if (null == mGlobalRequestOption) {
            mGlobalRequestOption = RequestOption.getDefault();
        }
        return mGlobalRequestOption;
    }

    /**
     * Configuration reaches the backend in init, so this proxy ignores it.
     */
    @Override
    public void onConfig(RequestOption option) {
        DFLog.d(TAG, "Proxy is do nothing in here.");
        //do nothing
    }

    @Override
    public void cancel(Request.Filter filter) {
        checkInit();
        mIRequestManager.cancel(filter);
    }

    @Override
    public void request(Request request) {
        checkInit();
        RequestOption option = getGlobalRequestOption();
        // A request with no option of its own shares the global option object itself, not a copy.
        if (request.requestOption == null) {
            request.requestOption = option;
        } else {
            Map<String, String> requestHeaders = option.requestHeaders();
            if (requestHeaders.size() > 0) {
                Map<String, String> thisHeaders = request.requestOption.requestHeaders;
                if (thisHeaders != null) {
                    // Global headers only fill gaps: a key the request already set keeps its
                    // value, e.g. a request Charset of ISO-8859-1 stays, while a global header it
                    // lacks is added.
                    for (Map.Entry<String, String> entry : requestHeaders.entrySet()) {
                        if (!thisHeaders.containsKey(entry.getKey())) {
                            thisHeaders.put(entry.getKey(), entry.getValue());
                        }
                    }
                } else {
                    request.requestOption.requestHeaders = new HashMap<>(requestHeaders);
                }
            }
        }
        // Binding the manager here lets Request.cancel reach the backend later.
        request.setRequestManager(mIRequestManager);
        if (DFLog.DEBUG) {
            logRequestParams(request);
        }
        mIRequestManager.request(request);
    }

    private void logRequestParams(Request request) {
        IRequestBodyProvider bodyProvider = request.bodyProvider();
        byte[] params = request.body();
        String logPrefix = "";
        StringBuilder sb = new StringBuilder();
        String body = "Empty/Null params";
        if (null != params) {
            try {
                // The body is built again by body(); JSON bodies are decoded with their own
                // charset and re-indented by two spaces, others are read as UTF-8, and a decoding
                // failure puts the error message in the log instead.
                if (bodyProvider instanceof JsonBody) {
                    logPrefix = "json request";
                    body = new JSONObject(new String(params, ((JsonBody)bodyProvider).getCharset())).toString(2);
                } else {
                    body = new String(params, "UTF-8");
                }
            } catch (JSONException | UnsupportedEncodingException e) {
                e.printStackTrace();
                body = "get params error:" + e.getMessage();
            }
        }

        sb.append("\n").append(logPrefix).append(":\n");
        sb.append("\t").append(request.requestMethod()).append("\turl:").append(request.url()).append("\n");
        sb.append("\t").append("tag:").append(request.tag()).append("\n");
        sb.append("\t").append("headers:").append("\n");
        for (Map.Entry<String, String> entry : request.requestOption().requestHeaders().entrySet()) {
            sb.append("\t\t").append(entry.getKey()).append("=").append(entry.getValue()).append("\n");
        }
        sb.append("\tparams:\n").append(body);

        DFLog.d(TAG, sb.toString());
    }
}
