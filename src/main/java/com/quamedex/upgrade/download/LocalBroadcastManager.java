package com.quamedex.upgrade.download;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import com.quamedex.upgrade.utils.App;

/**
 * The app's one in-process broadcast bus: the support library's LocalBroadcastManager of the
 * application, reached without a Context. Receivers hear broadcasts on the main thread.
 */
public final class LocalBroadcastManager {
    private static final LocalBroadcastManager INSTANCE = new LocalBroadcastManager();

    private LocalBroadcastManager() {
    }

    public static LocalBroadcastManager getInstance() {
        return INSTANCE;
    }

    private static android.support.v4.content.LocalBroadcastManager manager() {
        return android.support.v4.content.LocalBroadcastManager.getInstance(App.INSTANCE);
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        manager().registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        manager().unregisterReceiver(receiver);
    }

    public boolean sendBroadcast(Intent intent) {
        return manager().sendBroadcast(intent);
    }
}
