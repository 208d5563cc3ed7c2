/*
 * Reads and writes string, boolean, int and long values in one private preferences file, which is
 * looked up again from the given context on every call. Writes go through apply, so a following
 * get sees the value at once while the disk write finishes later.
 */
package com.quamedex.bases.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to the bases' shared preferences file.
 */
public class SpUtils {
    /**
     * Every method uses this one file name; changing it leaves values stored under the old name
     * unreachable.
     */
    private static final String SP_NAME = "bases_sp";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String def) {
        return sp(context).getString(key, def);
    }

    public static void putString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    /**
     * Unlike the other getters, there is no caller-supplied default: a missing key yields false.
     */
    public static boolean getBoolean(Context context, String key) {
        return sp(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int def) {
        return sp(context).getInt(key, def);
    }

    public static void putInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key, long def) {
        return sp(context).getLong(key, def);
    }

    public static void putLong(Context context, String key, long value) {
        sp(context).edit().putLong(key, value).apply();
    }
}
