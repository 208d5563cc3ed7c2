/*
 * Gives a request body's content type and its bytes, built from the request and optional
 * parameters.
 */
package com.quamedex.bases.net.request;

import android.support.annotation.Nullable;

import java.util.Map;

public interface IRequestBodyProvider {

    String contentType();

    byte[] toStream(Request request, @Nullable Map<String, Object> paramMap);

}
