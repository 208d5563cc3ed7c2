package com.quamedex.bases.net.request;

import java.util.Map;

/**
 * Turns a 200 response body into the result handed to the request's callback.
 */
public interface IParser<T> {
    T parse(Request request, byte[] data, Map<String, String> responseHeaders, Class<?> clazz);
}
