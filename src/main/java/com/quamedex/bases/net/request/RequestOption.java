/*
 * Carries request headers and connect, read and write timeouts, each 8000 by default, with mostly
 * chainable setters. getDefault yields an option whose only header is Charset=UTF-8, and HttpUtils
 * uses it as the global option when none is given.
 */
package com.quamedex.bases.net.request;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RequestOption {

    private static Map<String, String> genDefaultRequestProperty() {
        Map<String, String> map = new HashMap<>();
        map.put("Charset", "UTF-8");
        return map;
    }

    public static RequestOption getDefault() {
        RequestOption option = new RequestOption();
        option.addRequestHeaders(genDefaultRequestProperty());
        return option;
    }

    /**
     * Package-private so HttpUtils can merge into it directly; stays null until a header is added.
     */
    Map<String, String> requestHeaders;
    private int mConnectTimeOut = 8000;
    private int mReadTimeout = 8000;
    private int mWriteTimeout = 8000;
    private boolean mExcludeGlobalOption = false;

    public void addRequestHeader(String key, String value) {
        // Same effect as addRequestProperty, but returns nothing.
        if (requestHeaders == null) {
            requestHeaders = new HashMap<>();
        }
        requestHeaders.put(key, value);
    }

    public RequestOption addRequestHeaders(Map<String, String> requestHeaders) {
        if (this.requestHeaders == null) {
            this.requestHeaders = new HashMap<>();
        }
        // putAll overwrites existing keys, so later values win; a null map throws
        // NullPointerException.
        this.requestHeaders.putAll(requestHeaders);
        return this;
    }

    public RequestOption addRequestProperty(String key, String value) {
        if (requestHeaders == null) {
            requestHeaders = new HashMap<>();
        }
        requestHeaders.put(key, value);
        return this;
    }

    public int connectTimeOut() {
        return mConnectTimeOut;
    }

    public RequestOption excludeGlobalOption() {
        mExcludeGlobalOption = true;
        return this;
    }

    public int readTimeout() {
        return mReadTimeout;
    }

    public Map<String, String> requestHeaders() {
        // Returns a read-only view, or an empty map when no header was ever added, so callers need
        // no null check.
        return requestHeaders == null ? Collections.<String, String>emptyMap() : Collections.unmodifiableMap(requestHeaders);
    }

    public RequestOption setConnectTimeOut(int connectTimeOut) {
        mConnectTimeOut = connectTimeOut;
        return this;
    }

    public RequestOption setReadTimeout(int readTimeout) {
        mReadTimeout = readTimeout;
        return this;
    }

    /**
     * Unlike the other setters this returns nothing, so it cannot be chained.
     */
    public void setWriteTimeout(int writeTimeout) {
        mWriteTimeout = writeTimeout;
    }

    public int writeTimeout() {
        return mWriteTimeout;
    }
}
