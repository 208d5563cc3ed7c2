/*
 * Callback handed the Connection once a service connection succeeds.
 */
package com.quamedex.messenger.client;

public interface IServiceConnectCallback {
    void onConnectSuccess(Connection connection);
}
