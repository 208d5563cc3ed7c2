/*
 * Shares one connectivity broadcast receiver among any number of listeners across the app. Adding
 * the first listener registers the receiver on the application context, and removing the last one
 * unregisters it. A flag tracks registration so that neither step happens twice. On each
 * connectivity broadcast, current availability is checked and passed to every non-null listener.
 */
package com.quamedex.dofuncarhelp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.quamedex.dofuncarhelp.app.QuamedexApplication;
import com.quamedex.dofuncarhelp.utils.ToolsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * discription 网络状态变化管理
 */
public class NetworkChangeManager {
    //是否已注册网络变化广播
    private boolean mRegisterNetworkChangeReceiver;
    /**
     * Being volatile, together with the double-checked lock in getInstance, makes the lazily built
     * singleton visible to all threads once it is published.
     */
    private static volatile NetworkChangeManager mInstance;
    private List<OnNetworkChangeListener> mNetworkChangeListeners;

    private NetworkChangeManager() {

    }

    public static NetworkChangeManager getInstance() {
        if (mInstance == null) {
            synchronized (NetworkChangeManager.class) {
                if (mInstance == null) {
                    mInstance = new NetworkChangeManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Checks the action again so that only connectivity changes notify listeners; availability is
     * read fresh from the application context rather than taken from the intent.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                notifyNetworkChange(ToolsUtil
                        .isNetworkAvailable(QuamedexApplication.getAppContext()));
            }
        }
    };

    private void notifyNetworkChange(boolean isAvaliable) {
        if (mNetworkChangeListeners != null) {
            // Iterates over a copy, so a listener that adds or removes listeners during its
            // callback does not disturb this loop.
            List<OnNetworkChangeListener> listeners = new ArrayList<>(mNetworkChangeListeners);
            int size = listeners.size();
            for (int i = 0; i < size; i++) {
                OnNetworkChangeListener l = listeners.get(i);
                if (l != null) {
                    l.onNetworkChange(isAvaliable);
                }
            }
        }
    }

    private void registerNetworkChangeReceiver() {
        // The flag keeps registerReceiver from being called again for each listener added after
        // the first.
        if (!mRegisterNetworkChangeReceiver) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            QuamedexApplication.getAppContext().registerReceiver(mReceiver, filter);
            mRegisterNetworkChangeReceiver = true;
        }
    }

    private void unregisterNetworkChangeReceiver() {
        if (mRegisterNetworkChangeReceiver) {
            QuamedexApplication.getAppContext().unregisterReceiver(mReceiver);
            mRegisterNetworkChangeReceiver = false;
        }
    }

    public void addOnNetworkChangeListener(OnNetworkChangeListener l) {
        if (l != null) {
            if (mNetworkChangeListeners == null) {
                mNetworkChangeListeners = new ArrayList<>();
            }
            // The list accepts duplicates: a listener added twice is notified twice and needs two
            // removals before the receiver is unregistered.
            mNetworkChangeListeners.add(l);
            registerNetworkChangeReceiver();
        }
    }

    public void removeOnNetworkChangeListener(OnNetworkChangeListener l) {
        if (l != null && mNetworkChangeListeners != null) {
            mNetworkChangeListeners.remove(l);
            // Only an empty list triggers unregistering, and the flag stops a second
            // unregisterReceiver call when the list is already empty.
            if (mNetworkChangeListeners.size() == 0) {
                unregisterNetworkChangeReceiver();
            }
        }
    }

    /**
     * 网络变化
     */
    public interface OnNetworkChangeListener {
        void onNetworkChange(boolean isNetworkAvailable);
    }
}
