package com.qihoo360.replugin;

import android.content.Context;

/**
 * Stand-in for Qihoo360 RePlugin's plug-in side (not served by any registry): the members
 * bases.utils.RePluginCtxFetcher calls. No RePlugin host loads this app, so no host is initialised
 * and there are no host or plug-in contexts.
 */
public class RePlugin {
    public static boolean isHostInitialized() {
        return false;
    }

    public static Context getHostContext() {
        return null;
    }

    public static Context getPluginContext() {
        return null;
    }
}
