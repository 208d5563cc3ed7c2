/*
 * Gives ContextFetcher the RePlugin contexts when the host is initialized, and falls back to the
 * application from AppUtils otherwise.
 */
package com.quamedex.bases.utils;

import android.content.Context;

import com.qihoo360.replugin.RePlugin;

class RePluginCtxFetcher implements ContextFetcher.IFetcher {

    /**
     * True only if reflection found isHostInitialized, so the getters never call that method when
     * it is absent.
     */
    private final boolean mHost;

    public RePluginCtxFetcher() {
        boolean host = false;
        try {
            // Older RePlugin versions lack isHostInitialized
            RePlugin.class.getMethod("isHostInitialized");
            host = true;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        mHost = host;
    }

    @Override
    public Context getHostContext() {
        // Short-circuit order matters: isHostInitialized runs only after mHost has confirmed that
        // the method exists.
        return mHost && RePlugin.isHostInitialized() ? RePlugin.getHostContext() : AppUtils.getApplication();
    }

    @Override
    public Context getPluginContext() {
        return mHost && RePlugin.isHostInitialized() ?
                RePlugin.getPluginContext() : AppUtils.getApplication();
    }
}
