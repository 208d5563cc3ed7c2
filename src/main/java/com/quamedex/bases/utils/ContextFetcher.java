/*
 * Picks where the host and plugin Android contexts come from, once, when the class loads. If the
 * RePlugin class can be loaded, calls go to RePluginCtxFetcher; otherwise both calls return the
 * application from AppUtils.
 */
package com.quamedex.bases.utils;

import android.content.Context;

public class ContextFetcher {

    private static IFetcher sFetcher;

    static {
        // The fetcher is chosen a single time here, and each later call goes through sFetcher.
        try {
            Class.forName("com.qihoo360.replugin.RePlugin");
            sFetcher = new RePluginCtxFetcher();
        } catch (Exception e) {
            sFetcher = new NormalCtxFetcher();
        }
    }

    public static Context getHostContext() {
        return sFetcher.getHostContext();
    }

    public static Context getPluginContext() {
        return sFetcher.getPluginContext();
    }

    interface IFetcher{
        Context getHostContext();

        Context getPluginContext();
    }

    private static class NormalCtxFetcher implements IFetcher {
        @Override
        public Context getHostContext() {
            return AppUtils.getApplication();
        }

        @Override
        public Context getPluginContext() {
            return AppUtils.getApplication();
        }
    }


}
