/*
 * Receives either the request's parsed result or the exception that ended it.
 */
package com.quamedex.bases.net.request;

public interface RequestCallback<T> {
    void onSuccess(T result);

    void onError(Exception e);
}
