/*
 * Static helpers around the running Android application: resolving and caching the process's
 * Application object, reading the app's package name, version, label and icon from PackageManager,
 * reading string resources, and reporting the preferred locale. The cached Application in INSTANCE
 * is probed for when the class loads, can be replaced by init(), and is probed again by
 * getApplication() while it is still null. getString(int), getLanguage() and getLocaleList() read
 * INSTANCE directly. The PackageManager and resource lookups catch lookup failures and return
 * fallbacks such as "", -1 or an empty AppInfo.
 */
package com.quamedex.bases.utils;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.Locale;

public class AppUtils {
    /**
     * Returns "" instead of throwing when context is null; getVerCode and getVerName pass this
     * result straight to getPackageInfo.
     */
    public static String getAppPackageName(Context context) {
        if (context != null) {
            return context.getPackageName();
        }

        return "";
    }

    /**
     * Process-wide cached Application shared by getApplication, getString(int), getLanguage and
     * getLocaleList; it stays null until internalInit or init succeeds.
     */
    private static Application INSTANCE;

    static {
        // Resolves INSTANCE as soon as the class is loaded, so callers can skip init when the
        // framework lookup works.
        internalInit();
    }

    public static Application getApplication() {
        // Probes again only when the class-load attempt left INSTANCE null; the result may still
        // be null.
        if (INSTANCE == null) {
            internalInit();
            DFLog.d("AppUtils", "AppUtils getApplication re init = %s", INSTANCE);
        }
        return INSTANCE;
    }

    public static void init(Context context) {
        // Replaces whatever the probe found with the given context's application context, cast to
        // Application.
        INSTANCE = (Application) context.getApplicationContext();
    }

    public static boolean isMainThread() {
        //是不是和调用的线程都是一个
        return Looper.getMainLooper() == Looper.myLooper();
    }

    public static AppInfo getAppInfo(Context context) {
        // On NameNotFoundException the returned AppInfo keeps null fields, which its name and
        // package getters turn into "".
        AppInfo info = new AppInfo();
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            String versionName = packageInfo.versionName;
            int versionCode = packageInfo.versionCode;
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            info.drawable = applicationInfo.loadIcon(pm);
            info.packageName = applicationInfo.packageName;
            info.appName = (String) applicationInfo.loadLabel(pm);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * synchronized so that the static initializer and concurrent getApplication calls probe one at
     * a time; the INSTANCE == null check turns later calls into no-ops once a probe has succeeded.
     */
    private static synchronized void internalInit() {
        if(INSTANCE == null){
            // First source is the framework call compiled against directly; a non-null result ends
            // the search.
            Application application = ActivityThread.currentApplication();
            if(application != null){
                INSTANCE = application;
                return;
            }
            try {
                try {
                    Method method = Class.forName("android.app.AppGlobals").getMethod("getInitialApplication");
                    application = (Application) method.invoke(null);
                    // A null result is turned into an exception so that it reaches the same
                    // ActivityThread fallback as a reflection failure.
                    if (application == null) {
                        throw new IllegalStateException("Static initialization of Applications must be on main thread.");
                    }
                } catch (final Exception e) {
                    DFLog.e("Failed to get current application from AppGlobals. %s", e.getMessage());
                    try {
                        final Method method = Class.forName("android.app.ActivityThread").getMethod("currentApplication");
                        application = (Application) method.invoke(null);
                    } catch (final Exception ex) {
                        DFLog.e("Failed to get current application from ActivityThread. %s", ex.getMessage());
                    }
                }
            } finally {
                // Runs on every path, so INSTANCE takes the last lookup's result, which is null
                // when every source failed.
                INSTANCE = application;
            }
        }
    }


    /**
     * Plain holder for an app's icon, label and package name; its fields are package-private so
     * getAppInfo can assign them directly.
     */
    public static class AppInfo {
        Drawable drawable;
        String appName;
        String packageName;

        public AppInfo() {

        }

        public Drawable getDrawable() {
            return drawable;
        }

        public String getAppName() {
            return appName == null ? "" : appName;
        }

        public String getPackageName() {
            return packageName == null ? "" : packageName;
        }

        public void setDrawable(Drawable drawable) {
            this.drawable = drawable;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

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
    }

    public static String getString(Context context, int resId) {
        String tempString = "";
        try {
            // Any failure, including a null context or an unknown resId, is caught and yields "".
            tempString = context.getResources().getString(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tempString;
    }

    public static String getString(int resId) {
        // Passes the cached Application, so this returns "" while INSTANCE is null, because
        // getString(Context, int) catches the resulting exception.
        return getString(INSTANCE, resId);
    }

    /**
     * 获得版本号
     *
     * @return 版本号
     */
    public static int getVerCode(Context context) {
        // -1 marks a package that PackageManager could not find.
        int verCode = -1;
        try {
            String packageName = getAppPackageName(context);
            verCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
            DFLog.d("AppUtils", " appVerCode = %s", verCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verCode;
    }

    /**
     * 获得版本名称
     *
     * @return 版本名称
     */
    public static String getVerName(Context context) {
        String verName = "";
        try {
            verName = context.getPackageManager().getPackageInfo(
                    getAppPackageName(context), 0).versionName;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return verName;
    }

    public static String getLanguage() {
        String lang = "";
        // M is API 23, so the LocaleList path runs on API 24 and later; both branches produce a
        // language_country string such as "zh_CN".
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            Locale locale = getLocaleList();
            if (locale != null) {
                lang = locale.getLanguage() + "_" + locale.getCountry();
            }
        } else {
            lang = INSTANCE.getResources().getConfiguration().locale.toString();
        }
        return lang;
    }

    /**
     * 通过反射调用 android 24 上的多国语 api，取首选语言
     */
    public static Locale getLocaleList() {
        Locale locale;
        try {
            // Reached through reflection so Configuration.getLocales from API 24 is called without
            // a compile-time reference; index 0 is the first, most preferred locale.
            Configuration cfg = INSTANCE.getResources().getConfiguration();
            Method getLocales = Configuration.class.getDeclaredMethod("getLocales");
            getLocales.setAccessible(true);
            Object localeList = getLocales.invoke(cfg);
            Method get = localeList.getClass().getDeclaredMethod("get", int.class);
            get.setAccessible(true);
            locale = (Locale) get.invoke(localeList, 0);

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a null INSTANCE or a platform without getLocales, falls back
            // to the JVM default locale.
            locale = Locale.getDefault();
        }
        return locale;
    }
}
