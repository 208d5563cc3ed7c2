/*
 * Checks permissions against the application context, so the answer holds for the app as a whole
 * and needs no screen.
 */
package com.quamedex.dofuncarhelp.utils;

import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.quamedex.dofuncarhelp.app.QuamedexApplication;

public class PermissionUtils {

    /**
     * True when the app holds every one of the permissions.
     */
    public static boolean checkPermissionAllGranted(String[] permissions) {
        // Stops at the first missing permission; an empty array gives true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(QuamedexApplication.getAppContext(), permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
