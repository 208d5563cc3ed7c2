/*
 * Static helpers for the upgrade flow: check that a downloaded APK's version code reaches a
 * target, start the system installer for an APK file, and show or dismiss a dialog only while the
 * Activity behind it is alive. That Activity is found by unwrapping the dialog's context chain.
 */
package com.quamedex.bases.upgrade;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.ContextThemeWrapper;

import com.quamedex.bases.android.FileProvider;
import com.quamedex.bases.utils.AppUtils;
import com.quamedex.bases.utils.DFLog;

import java.io.File;

public class Utils {

    /**
     * Compare apk package version
     *
     * @param context   context
     * @param path      upgrade path
     * @param targetVer target version
     * @return true or false
     */
    public static boolean checkApkUpdatePackage(Context context, String path, int targetVer) {
        // Stays false if the archive cannot be parsed, so that getPackageArchiveInfo returns null,
        // or if anything throws. For example, an archive with versionCode 12 passes a target of 12
        // but fails a target of 13.
        boolean result = false;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
            if (info != null) {
                int upgradePkgVerCode = info.versionCode;
                result = (upgradePkgVerCode >= targetVer);
                DFLog.e(" info != null  upgradePkgVerCode : %s, targetVerCode = %s, result = %s", upgradePkgVerCode, targetVer, result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Extract the root Activity from a Dialog.
     *
     * @param dialog a Dialog
     * @return an Activity
     */
    private static Activity getActivity(Dialog dialog) {
        // Unwraps ContextThemeWrapper base contexts until an Activity turns up. Activity is tested
        // first because it is itself a ContextThemeWrapper. Any other kind of context ends the
        // walk with null.
        Activity activity = null;
        Context context = dialog.getContext();
        while (true) {
            if (context instanceof Activity) {
                activity = (Activity) context;
                break;
            } else if (context instanceof ContextThemeWrapper) {
                context = ((ContextThemeWrapper) context).getBaseContext();
            } else {
                break;
            }
        }
        return activity;
    }

    /**
     * Open apk file to install app
     *
     * @param apkFile file
     * @return true or false
     */
    public static boolean installUpdatePackage(File apkFile) {
        // Returns true as soon as the installer Activity is started, not when installation
        // succeeds; any exception gives false.
        boolean result = false;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The intent is started from the host context, which need not be an Activity, and that
            // requires FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String authority = String.format("%s.FileProvider", AppUtils.getAppPackageName(UpgradeManager.get().getHostContext()));
                uri = FileProvider.getUriForFile(UpgradeManager.get().getHostContext(), authority, apkFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(apkFile);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            UpgradeManager.get().getHostContext().startActivity(intent);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean isValid(Activity activity) {
        return activity != null && !activity.isFinishing();
    }

    /**
     * Dismiss an Dialog safety.
     *
     * @param dialog a Dialog
     */
    public static void safeDismissDialog(Dialog dialog) {
        // Nothing happens unless the dialog is showing and an unfinished Activity is reachable
        // from its context.
        if (dialog != null && dialog.isShowing()) {
            Activity activity = getActivity(dialog);
            if (activity != null && !activity.isFinishing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Show an Dialog safety.
     *
     * @param dialog an Dialog
     * @return true or false
     */
    public static boolean safeShowDialog(Dialog dialog) {
        // Returns false for a null dialog, one that is already showing, or one with no live
        // Activity reachable; otherwise it shows the dialog and returns true.
        if (dialog == null || dialog.isShowing()) {
            DFLog.d("Dialog shown failed:%s", "The Dialog is not valid!", new Object[0]);
            return false;
        }
        Activity activity = getActivity(dialog);
        if (!isValid(activity)) {
            DFLog.d("Dialog shown failed:%s", "The Dialog bind's Activity was recycled or finished!", new Object[0]);
            return false;
        }
        dialog.show();
        return true;
    }

}
