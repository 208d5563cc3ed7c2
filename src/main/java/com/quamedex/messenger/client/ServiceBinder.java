/*
 * Process-wide registry that binds services by action through explicit intents and tracks the
 * resulting Connection objects. boundConnections gets a connection as soon as the system accepts
 * the bind. connections gets it only when the Connection reports onServiceConnected. Unbinding
 * checks both maps, so a binding still waiting for its service is released too.
 */
package com.quamedex.messenger.client;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.quamedex.messenger.AppUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceBinder {

    private static final String TAG = "ServiceBinder";
    private static final String TWCORE_SERVICE_ACTION = "com.tw.core.model.MessageService";
    /**
     * Connection fills and empties this map itself. bindService checks only this map to decide
     * whether an action is already connected.
     */
    public ConcurrentHashMap<String, Connection> connections = new ConcurrentHashMap<>();
    /**
     * Keyed by action string. Holds every connection whose binding started, until it is unbound.
     */
    private final ConcurrentHashMap<String, Connection> boundConnections = new ConcurrentHashMap<>();

    private static class InstanceHolder {
        static ServiceBinder instance = new ServiceBinder();
    }

    public static ServiceBinder getInstance() {
        return InstanceHolder.instance;
    }


    public boolean bindService(Context context, String action, IServiceConnectCallback serviceConnectCallback) {
        // An action that is already connected is not bound again. The callback receives the
        // existing connection synchronously.
        if (connections.containsKey(action)) {
            Log.d(TAG, action + " is bind");
            if (serviceConnectCallback != null)
                serviceConnectCallback.onConnectSuccess(connections.get(action));
            return true;
        }
        // If getExplicitIntent returns null, no bind is attempted and false is returned.
        Intent intent = AppUtils.getExplicitIntent(context, new Intent(action));
        if (intent != null) {
            Connection connection = new Connection(context, action, this, serviceConnectCallback);
            if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                boundConnections.put(action, connection);
                Log.d(TAG, action + " bind success");
                return true;
            }
        }
        Log.e(TAG, action + " bind error");
        return false;
    }

    public boolean bindTwCoreService(Context context, IServiceConnectCallback serviceConnectCallback) {
        return bindService(context, TWCORE_SERVICE_ACTION, serviceConnectCallback);
    }

    public void unBindAll(Context context) {
        Iterator<Map.Entry<String, Connection>> iterator = connections.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Connection> entry = iterator.next();
            Connection connection = entry.getValue();
            context.unbindService(connection);
            // Removing the key here stops the second loop from unbinding the same action again.
            boundConnections.remove(entry.getKey());
            iterator.remove();
        }
        for (Connection connection : boundConnections.values()) {
            context.unbindService(connection);
        }
        boundConnections.clear();
    }

    public void unBindService(Context context, String action) {
        Connection connection = connections.get(action);
        // Removing from boundConnections first means a binding that has not yet connected is still
        // found and unbound.
        Connection bound = boundConnections.remove(action);
        if (connection == null) {
            connection = bound;
        }
        if (connection != null) {
            context.unbindService(connection);
            connections.remove(action);
            Log.d(TAG, action + " unbind success");
        }
    }

    public void unBindTwCoreService(Context context) {
        unBindService(context, TWCORE_SERVICE_ACTION);
    }
}
