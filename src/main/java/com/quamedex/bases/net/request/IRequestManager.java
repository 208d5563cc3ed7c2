/*
 * Sends requests, cancels those a Request.Filter selects, and accepts a RequestOption
 * configuration.
 */
package com.quamedex.bases.net.request;

public interface IRequestManager {
    void request(Request request);

    void cancel(Request.Filter filter);

    void onConfig(RequestOption option);
}
