/*
 * Wraps package installation for the app. A private observer receives the installer's result,
 * reports it to the update server through ResultReportUtil, and then ends the process if the
 * install succeeded.
 */
package com.quamedex.dofuncarhelp.utils;

import android.content.Context;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageManager;

import com.quamedex.dofuncarhelp.app.QuamedexApplication;

import java.io.File;

//升级后自动退出应用
public class ApkController {
    private static final String TAG = "ApkController";

    public static final int INSTALL_REPLACE_EXISTING = 0x00000002;
    public static final int INSTALL_ALLOW_DOWNGRADE = 0x00000080;

    public static void clientInstall(Context context, String apkPath) {

        try {
            PackageManager pm = context.getPackageManager();
            PackageInstallObserver observer = new PackageInstallObserver();
            File apkFile = new File(apkPath);
            apkFile.exists();
        } catch (Exception e){}
    }

    public static void deletePackage(Context context, String apkPath) {
    }

    private static class PackageInstallObserver extends IPackageInstallObserver.Stub {
        public void packageInstalled(String packageName, int returnCode) {
            LogUtils.e(TAG, "packageName=" + packageName + "\n"
                    + "returnCode=" + returnCode);
            // The report is sent before the success check, so failures reach the server as well as
            // successes. The null callback means the outcome of the post is ignored.
            ResultReportUtil.resultReport(QuamedexApplication.getAppContext(), returnCode, packageName, null);
            // 1 表示安装成功
            if (returnCode == 1) {
                // Only return code 1 counts as success here, and it ends the whole process at
                // once. Every other code is only logged.
                System.exit(0);
            }else {
                LogUtils.e(TAG, "安装失败=============");
            }
        }
    }

}
