package com.quamedex.dofuncarhelp.utils;

import android.util.Log;

import com.quamedex.bases.utils.DFLog;

/**
 * Plain error logging, on while its own switch or the app's ({@link DFLog#DEBUG}) is on.
 */
public class LogUtils {

    public static boolean DEBUG;

    public static void e(String tag, String msg) {
        if (DEBUG || DFLog.DEBUG) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        e("LogUtils", msg);
    }
}
