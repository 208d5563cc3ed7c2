/*
 * Resolves the process's Application once, when the class loads, by calling hidden platform
 * methods through reflection. Also holds a shared download status with its two values.
 */
package com.quamedex.upgrade.utils;

import android.app.Application;
import android.util.Log;

import java.lang.reflect.Method;

public class App {

    public static Application INSTANCE = null;
    public static int mDownLoadStatus;
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_DOWNLOADING = 1;
    public static boolean DEBUG=false;

    static {
        // A null result from the first lookup is turned into an exception so that control falls
        // through to ActivityThread.currentApplication. If both lookups fail, INSTANCE stays null.
        // DEBUG is read here, during class loading, so setting it later does not affect these
        // logs.
        try {
            Class<?> clazz = Class.forName("android.app.AppGlobals");
            Method method = clazz.getMethod("getInitialApplication");
            INSTANCE = (Application) method.invoke(null);
            if (INSTANCE == null)
            throw new IllegalStateException("Static initialization of Applications must be on main thread.");
        } catch (Exception ignored) {
            if (DEBUG)
                Log.e("App", "Failed to get current application from AppGlobals." + ignored.getMessage());
            try {
                Class<?> clazz = Class.forName("android.app.ActivityThread");
                Method method = clazz.getMethod("currentApplication");
                INSTANCE = (Application) method.invoke(null);
            } catch (Exception ignored2) {
                if (DEBUG)
                    Log.e("App", "Failed to get current application from ActivityThread." + ignored.getMessage());
            }
        }
    }
}
