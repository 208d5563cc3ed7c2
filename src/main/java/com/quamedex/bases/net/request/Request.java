/*
 * Holds one HTTP request's settings, such as method, URL, parameters, body provider, parser and
 * cache mode, plus its cancellation state. request() sends it through the HttpUtils singleton,
 * which binds the manager that cancel later uses to withdraw it. Cancelling first clears the
 * callback and sets a flag under a lock, so isCanceled gives a consistent answer from any thread.
 */
package com.quamedex.bases.net.request;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Request {

    public interface Filter {
        boolean apply(Request request);
    }

    /**
     * Package-private fields are written from within this package and read through the accessors
     * below; the defaults are GET, main-thread callbacks, a StringParser and network-only caching.
     */
    String[] excludeCacheKeys;
    String requestMethod = "GET";
    Object tag;
    String url;
    RequestCallback callback;
    boolean callbackOnMainThread = true;
    RequestOption requestOption;
    Map<String, Object> params;
    Class<?> clazz;
    IParser parser = new StringParser();
    IRequestBodyProvider bodyProvider;
    private boolean mCanceled = false;
    private final Object mLock = new Object();
    private IRequestManager mRequestManager;
    CacheMode cacheMode = CacheMode.ONLY_NETWORK;

    /**
     * Package-private, so outside code obtains instances through Builder.
     */
    Request() {

    }

    protected void markCanceled() {
        synchronized (mLock) {
            // After this, callback() returns null and isCanceled() returns true.
            callback = null;
            mCanceled = true;
        }
    }

    protected Request setRequestManager(IRequestManager requestManager) {
        this.mRequestManager = requestManager;
        return this;
    }

    public byte[] body() {
        // Serialized anew on each call; null when no provider is set.
        return bodyProvider == null ? null : bodyProvider.toStream(this, params);
    }

    public String bodyContentType() {
        return bodyProvider == null ? "application/json; charset=utf-8" : bodyProvider.contentType();
    }

    public IRequestBodyProvider bodyProvider() {
        return bodyProvider;
    }

    public RequestCallback callback() {
        return callback;
    }

    public void cancel() {
        markCanceled();
        // A request never passed to HttpUtils has no manager, so it is only marked cancelled;
        // otherwise the manager is asked to drop exactly this instance, matched by identity.
        if (null != mRequestManager) {
            mRequestManager.cancel(new Filter() {
                @Override
                public boolean apply(Request input) {
                    return input == Request.this;
                }
            });
        }
    }

    public Class<?> clazz() {
        return clazz;
    }

    public CacheMode getCacheMode() {
        return cacheMode;
    }

    public List<String> getExcludeCacheKeys() {
        // Arrays.asList gives a fixed-size list backed by the array, so writes through it change
        // excludeCacheKeys.
        return excludeCacheKeys == null ? Collections.<String>emptyList() : Arrays.asList(excludeCacheKeys);
    }

    public Map<String, Object> getParams() {
        // Read-only view: callers see later changes to params but cannot modify it.
        return params == null ? Collections.<String, Object>emptyMap() : Collections.unmodifiableMap(params);
    }

    public boolean isCallbackOnMainThread() {
        return callbackOnMainThread;
    }

    public boolean isCanceled() {
        synchronized (mLock) {
            return mCanceled;
        }
    }

    public IParser parser() {
        return parser;
    }

    public void request() {
        HttpUtils.get().request(this);
    }

    public IRequestManager requestManager() {
        return mRequestManager;
    }

    public String requestMethod() {
        return requestMethod;
    }

    public RequestOption requestOption() {
        return requestOption;
    }

    public Object tag() {
        return tag;
    }

    @Override
    public String toString() {
        return "Request{" +
                "mRequestMethod='" + requestMethod + '\'' +
                ", mUrl='" + url + '\'' +
                ", mTag=" + tag +
                ", mRequestCallback=" + callback +
                ", mCallbackOnMainThread=" + callbackOnMainThread +
                ", mRequestOption=" + requestOption +
                ", mCanceled=" + mCanceled +
                ", mLock=" + mLock +
                ", mRequestManager=" + mRequestManager +
                '}';
    }

    public String url() {
        return url;
    }

    public static class Builder extends BaseBuilder {

        @Override
        protected Request createRequest() {
            return new Request();
        }
    }

}
