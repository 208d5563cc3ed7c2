/*
 * Reads and writes typed values in one private preferences file, named by NAME and opened through
 * whatever context is passed. Each put uses its own editor and commits at once, returning commit's
 * result, which is true when the value was written. The calling thread waits for that write.
 */
package com.quamedex.dofuncarhelp.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, in one preferences file.
 */
public class PreferencesUtils {

    private static final String NAME = "dofuncarhelp";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * Null when the key is absent.
     */
    public static String getString(Context context, String key) {
        return getString(context, key, null);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return sp(context).getString(key, defaultValue);
    }

    /**
     * Two puts in a row are two separate writes to disk.
     */
    public static boolean putString(Context context, String key, String value) {
        return sp(context).edit().putString(key, value).commit();
    }

    /**
     * A key stored with another type makes a getter throw ClassCastException rather than return
     * the default.
     */
    public static int getInt(Context context, String key, int defaultValue) {
        return sp(context).getInt(key, defaultValue);
    }

    public static boolean putInt(Context context, String key, int value) {
        return sp(context).edit().putInt(key, value).commit();
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return sp(context).getLong(key, defaultValue);
    }

    public static boolean putLong(Context context, String key, long value) {
        return sp(context).edit().putLong(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return sp(context).getBoolean(key, defaultValue);
    }

    public static boolean putBoolean(Context context, String key, boolean value) {
        return sp(context).edit().putBoolean(key, value).commit();
    }
}
