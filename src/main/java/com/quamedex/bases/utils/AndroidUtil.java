/*
 * Tells whether the device's API level is at or above sdkInt; on an API 26 device, 26 gives true
 * and 27 false.
 */
package com.quamedex.bases.utils;

import android.os.Build;

public class AndroidUtil {
    public static boolean isSdkAtLeast(int sdkInt) {
        return Build.VERSION.SDK_INT >= sdkInt;
    }
}
