/*
 * Lets this package's Header list build a Volley NetworkResponse: toVolley copies each header, in
 * order, into a Volley Header before the superclass constructor runs.
 */
package com.quamedex.bases.net.impl;

import java.util.ArrayList;
import java.util.List;

/**
 * Volley's response, built from this package's headers.
 */
public class NetworkResponse extends com.android.volley.NetworkResponse {
    public NetworkResponse(int statusCode, byte[] data, boolean notModified, long networkTimeMs, List<Header> allHeaders) {
        super(statusCode, data, notModified, networkTimeMs, toVolley(allHeaders));
    }

    private static List<com.android.volley.Header> toVolley(List<Header> headers) {
        // Sized to the input so the copy allocates once.
        List<com.android.volley.Header> list = new ArrayList<>(headers.size());
        for (Header header : headers) {
            list.add(new com.android.volley.Header(header.getName(), header.getValue()));
        }
        return list;
    }
}
