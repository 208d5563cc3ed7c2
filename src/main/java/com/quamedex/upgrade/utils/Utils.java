/*
 * Static helpers for an app-upgrade flow: finding the downloaded package in the external cache,
 * checking that its version code is higher than the installed one, and handing it to the system
 * installer. Around that flow sit lookups of the app's own version, label, icon and manifest
 * channel, and system properties read by reflection and cached in static fields. There are also
 * view visibility toggles, a private preferences store and an MD5 request signature.
 * installUpdatePackage opens the ".apk" name that getDownLoadFile builds, so a download has to end
 * up under that name before install is called.
 */
package com.quamedex.upgrade.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.quamedex.bases.android.FileProvider;
import com.quamedex.bases.device.Device;
import com.quamedex.dofuncarhelp.app.QuamedexApplication;
import com.quamedex.dofuncarhelp.main.R;
import com.quamedex.bases.utils.DFLog;
import com.quamedex.dofuncarhelp.utils.ToolsUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

public class Utils {

    /**
     * Written and returned only by getDeviceId; each call refreshes it.
     */
    private static String sDeviceId;

    /**
     * Returns true once the installer activity has started. Any exception before that is printed
     * and a toast is shown instead; the toast has its own try so a failure there cannot escape.
     */
    public static boolean installUpdatePackage(String version) {
        boolean value = false;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Required because the activity is started from the application context, not from an
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // From Android N on, a file: Uri may not leave the app: the installer gets the FileProvider's.
            File apk = Utils.getDownLoadFile(version, false);
            // Lets the installer read the content Uri; the flag has no effect on a plain file Uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(App.INSTANCE,
                    App.INSTANCE.getPackageName() + ".FileProvider", apk) : Uri.fromFile(apk), "application/vnd.android.package-archive");
            App.INSTANCE.startActivity(intent);
            value = true;
            // The dismiss broadcast goes out only after startActivity returned without throwing.
            Intent busProxyIntent = new Intent("action.dismiss.window");
            App.INSTANCE.sendBroadcast(busProxyIntent);
        } catch (Exception e) {

            e.printStackTrace();
            try {
                Toast.makeText(App.INSTANCE, App.INSTANCE.getString(R.string.upgrade_install_update_package_fail), Toast.LENGTH_SHORT).show();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return value;
    }

    /**
     * A null or empty argument list does nothing, but every element passed must be non-null or
     * setVisibility throws.
     */
    public static void goneViews(View... views) {
        if (views == null || views.length == 0) return;
        for (View v : views) {
            v.setVisibility(View.GONE);
        }
    }

    public static void hideViews(View... views) {
        if (views == null || views.length == 0) return;
        for (View v : views) {
            v.setVisibility(View.INVISIBLE);
        }
    }

    public static void showViews(View... views) {
        if (views == null || views.length == 0) return;
        for (View v : views) {
            v.setVisibility(View.VISIBLE);
        }
    }

    public static String getString(int stringId) {
        return App.INSTANCE.getString(stringId);
    }

    /**
     * Compares the archive's version code with the installed one, strictly greater. For example,
     * archive 12 against installed 11 gives true, and 12 against 12 gives false. An unreadable
     * archive yields null info and false. If the installed code cannot be read, getVerCode gives
     * -1, so any archive that parses counts as newer.
     */
    public static boolean checkApkUpdatePackage(Context context, String apkPath) {
        boolean value = false;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(apkPath,
                    PackageManager.GET_ACTIVITIES);
            if (info != null) {
                int version = info.versionCode;
                value = version > getVerCode(context);
                if (App.DEBUG) {
                    Log.e("-----", " info != null  version : " + version);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 获取app下载文件名
     *
     * @param version 版本号
     */
    public static File getDownLoadFile(String version, boolean isDownloading) {
        // For example, version "2.1" gives "<package>_2.1.downloading" while downloading and
        // "<package>_2.1.apk" when finished, both in the external cache directory.
        String subName = isDownloading ? ".downloading" : ".apk";
        String name = getAppPackageName(App.INSTANCE) + "_" + version + subName;
        return new File(App.INSTANCE.getExternalCacheDir(), name);
    }

    /**
     * The false branch uses INVISIBLE, so the two views keep their layout space rather than
     * collapsing.
     */
    public static void setViewVisibility(boolean visibility, View view, View view1) {
        if (visibility) {
            showViews(view, view1);
        } else {
            hideViews(view, view1);
        }
    }

    /**
     * Holds label, package and icon. The name and package getters turn null into "", but the
     * drawable can be null.
     */
    public static class AppInfo {
        String appName;
        String packageName;
        Drawable drawable;

        public AppInfo(String appName) {
            this.appName = appName;
        }

        public AppInfo(String appName, String packageName) {
            this.appName = appName;
            this.packageName = packageName;
        }

        public AppInfo(String appName, String packageName, Drawable drawable) {
            this.appName = appName;
            this.packageName = packageName;
            this.drawable = drawable;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;

        }

        public void setDrawable(Drawable drawable) {
            this.drawable = drawable;
        }

        public String getAppName() {
            return appName == null ? "" : appName;
        }

        public Drawable getDrawable() {
            return drawable;
        }

        public String getPackageName() {
            return packageName == null ? "" : packageName;
        }

        public AppInfo() {

        }
    }

    /**
     * On NameNotFoundException the returned AppInfo is left empty, so its name and package getters
     * give "" and the icon is null. The name set here is the application label, not the version
     * name.
     */
    public static AppInfo getAppInfo(Context context) {
        AppInfo appInfo = new AppInfo();
        try {
            PackageManager pkManager = context.getPackageManager();
            PackageInfo packageInfo = pkManager.getPackageInfo(context.getPackageName(), 0);
            //版本名称
            String appName = packageInfo.versionName;
            //版本号
            int versionCode = packageInfo.versionCode;

            ApplicationInfo applicationInfo = packageInfo.applicationInfo;

            Drawable appIcon = applicationInfo.loadIcon(pkManager);
            appInfo.setDrawable(appIcon);

            String packageName = applicationInfo.packageName;
            appInfo.setPackageName(packageName);

            String appName1 = (String) applicationInfo.loadLabel(pkManager);
            appInfo.setAppName(appName1);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appInfo;

    }

    /***
     *@GETVerName
     *@描述: 获取版本名称
     *@参数: context
     *@返回值:
     **/
    public static String getVerName(Context context) {
        // Stays "" if the package lookup throws.
        String verName = "";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(getAppPackageName(context), 0);
            verName = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return verName;
    }

    /**
     * A null context gives "", which later lookups by that name will not find.
     */
    public static String getAppPackageName(Context context) {
        if (context != null) {
            return context.getPackageName();
        }
        return "";
    }

    /***
     *@GETVerCode
     *@描述: 获取版本号
     *@参数: context
     *@返回值:
     **/
    public static int getVerCode(Context context) {
        // Stays -1 when the package is not found; callers comparing version codes see -1 as lower
        // than any real code.
        int versionCode = -1;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    getAppPackageName(context), 0);
            versionCode = pi.versionCode;
            if (App.DEBUG) {
                Log.e("----", " getVerCode : " + versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static String getDeviceId() {
        sDeviceId = Device.INSTANCE.getUniqueId();
        return sDeviceId;
    }

    /**
     * 获取升级apk的key
     * 产品名称
     */
    public static String getAppUpgradeName() {
        // A fixed prefix joined to the device model by an underscore; a model "X1" gives
        // "<prefix>_X1".
        String mPackageName = "dofuncarhelp" + "_" + ToolsUtil.getModel();
        DFLog.d("Utils","升级请求名称 %s",mPackageName);
        return mPackageName;
    }

    /**
     * 检测网络是否可用
     *
     * @param context
     * @return
     */
    public static boolean isAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // No active network gives null and therefore false.
        return info != null && info.isAvailable();
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info;
    }

    /***
     *@md5:
     *@描述:MD5加密
     *@参数:
     *@返回值:
     **/
    public static String md5(String string) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // Signum 1 makes the digest read as a positive number, so the hex string never starts
            // with a minus sign. A null argument throws here.
            BigInteger hash = new BigInteger(1, md5.digest(string.getBytes()));
            String hex = hash.toString(16);
            // BigInteger.toString(16) drops leading zeros. For example, a digest whose first byte
            // is 0x0a prints as 31 characters, and the zeros put back bring it to 32.
            while (hex.length() < 32) {
                hex = "0" + hex;
            }
            return hex;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when no MD5 provider exists.
        return "";
    }

    /**
     * Lazily filled caches: a non-null value, an empty string included, is kept for the life of
     * the process and not looked up again.
     */
    private static String sSystemVersion;
    private static String sPlatformName;
    private static String sSchemeTag;

    /**
     * Synchronized so the property is read once, even under concurrent first calls.
     */
    public synchronized static String getSchemeTag() {
        if (null == sSchemeTag) {
            sSchemeTag = getString(App.INSTANCE, "ro.fota.oem");
            if (App.DEBUG) {
                Log.e("Utils", "ro.fota.oem = " + sSchemeTag);
            }
        }
        return sSchemeTag;
    }

    public static String getPlatformName() {
        if (sPlatformName == null) {
            String model = Build.MODEL;
            sPlatformName = model;
        }
        return sPlatformName;
    }


    public synchronized static String getSystemVersion() {
        if (sSystemVersion == null) {
            String version = getString(App.INSTANCE, "ro.tw.version");
            sSystemVersion = version;
            if (App.DEBUG) {
                Log.e("Utils", "ro.tw.version = " + sSystemVersion);
            }
        }
        return sSystemVersion;
    }


    /**
     * Calls the static get(String) of SystemProperties through reflection. Any failure leaves the
     * result as "", and an IllegalArgumentException is logged as well.
     */
    public static String getString(Context context,
                                   String key) {
        String ret = "";
        try {
            Class SystemProperties = context.getClassLoader().loadClass(
                    "android.os.SystemProperties");
            //参数类型
            Class[] typeArgs = new Class[1];
            typeArgs[0] = String.class;
            //参数
            Object[] valueArgs = new Object[1];
            valueArgs[0] = key;
            Method get = SystemProperties.getMethod("get", typeArgs);
            // get is static, so the receiver passed to invoke is ignored.
            ret = (String) get.invoke(SystemProperties, valueArgs);
        } catch (IllegalArgumentException iAE) {
            Log.w("Utils", "key超过32个字符");
        } catch (Exception e) {
        }
        return ret;
    }

    /***
     *@GETOEMID
     *@描述:获取OEMID
     *@参数:
     *@返回值:
     **/
    public static String getOemid() {

        // Loads a device-specific class by name and calls open with a null array. Only an open
        // result of 0 leads to write and close. The write result is formatted in lowercase hex, so
        // a result of 255 gives "ff".
        try {
            Class<?> cls = Class.forName("android.tw.john.TWUtil");
            Object twutil = cls.newInstance();
            Method open = cls.getDeclaredMethod("open", short[].class);
            Integer value;
            value = (Integer) open.invoke(twutil, (Object) null);
            if (value.intValue() == 0) {
                Method write = cls.getDeclaredMethod("write", Integer.TYPE);
                String obj = String.format("%x", write.invoke(twutil, 0xFFF1));
                Method close = cls.getDeclaredMethod("close");
                close.invoke(twutil);
                if (App.DEBUG) {
                    Log.e("Utils", " Oemid = " + obj);
                }
                return obj;
            }
        } catch (NoClassDefFoundError | Exception e) {
            e.printStackTrace();
        }
        if (App.DEBUG) {
            Log.e("Utils", " 获取 Oemid 异常 默认 = " + -1);
        }
        return "-1";
    }

    public static String getChannel() {
        // Reads the CHANNEL_ID meta-data entry from the manifest. The result is null when the
        // package manager is missing, the package is not found or the key is absent.
        Context context = QuamedexApplication.getAppContext();
        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null) {
            try {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                        getAppPackageName(context), PackageManager.GET_META_DATA);
                return applicationInfo.metaData.getString("CHANNEL_ID");
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static void putIntSp(String key, int value) {
        // All four preference helpers share one private file. apply writes asynchronously, so the
        // value is visible in memory at once but may not be on disk yet.
        App.INSTANCE.getSharedPreferences("upgrade_lib", Context.MODE_PRIVATE)
                .edit().putInt(key, value).apply();
    }

    public static int getIntSp(String key) {
        // The -1 default makes a missing key look the same as a stored -1; getBooleanSp does the
        // same with false.
        return App.INSTANCE.getSharedPreferences("upgrade_lib", Context.MODE_PRIVATE)
                .getInt(key, -1);
    }

    public static void putBooleanSp(String key, boolean value) {
        App.INSTANCE.getSharedPreferences("upgrade_lib", Context.MODE_PRIVATE)
                .edit().putBoolean(key, value).apply();
    }

    public static boolean getBooleanSp(String key) {
        return App.INSTANCE.getSharedPreferences("upgrade_lib", Context.MODE_PRIVATE)
                .getBoolean(key, false);
    }

    public static int parseInt(String num) {
        return parseInt(num, 0);
    }

    public static int parseInt(String num, int defValue) {
        int val = defValue;
        try {
            // Null, blank or padded text throws NumberFormatException because parseInt does not
            // trim. For example, "12a" or " 5" both fall back to the default.
            val = Integer.parseInt(num);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return val;
    }

    public static String buildSig(
            Map<String, String> map, String skey) {
        // Concatenates key and value for every entry except appid and sig, then appends skey and
        // hashes the result with md5. For example, {ts=100, appid=7, v=2} in that order with skey
        // "k" hashes "ts100v2k". The order is the map's iteration order, so the same entries
        // iterated differently give a different signature.
        StringBuilder decompose = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (entry.getKey().equals("appid") || entry.getKey().equals("sig")) {
                continue;
            }
            decompose.append(entry.getKey()).append(entry.getValue());
        }
        decompose.append(skey);
        return Utils.md5(decompose.toString());
    }
}
