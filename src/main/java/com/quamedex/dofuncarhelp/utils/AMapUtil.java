package com.quamedex.dofuncarhelp.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.quamedex.dofuncarhelp.app.QuamedexApplication;

/**
 * AMap Auto (com.autonavi.amapauto), the head unit's navigation app.
 */
public class AMapUtil {

    private static final String AMAP_PACKAGE = "com.autonavi.amapauto";

    public static boolean isInstallByRead(String packageName) {
        return ToolsUtil.isAppExists(QuamedexApplication.getAppContext(), packageName);
    }

    /**
     * Opens AMap Auto at the given uri (its "androidauto://" scheme); a null action means
     * ACTION_VIEW.
     */
    public static void startAMapActivity(Context context, String action, String category, String uri) {
        Intent intent = new Intent(action == null ? Intent.ACTION_VIEW : action);
        if (category != null) {
            intent.addCategory(category);
        }
        intent.setData(Uri.parse(uri));
        intent.setPackage(AMAP_PACKAGE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
