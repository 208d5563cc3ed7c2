/*
 * Reads facts about the device and system, and caches each one in a static field on first request
 * so later calls return the stored value. System properties come through getString, which reaches
 * the hidden SystemProperties class by reflection and falls back to an empty string on any
 * failure.
 */
package com.quamedex.bases.utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Method;

public class SystemUtils {
	private static String sPlatformName;
	private static String sSystemVersion;// 系统版本号
	/**
	 * Boxed so that null marks "not yet probed"; the value records whether that class could be
	 * loaded.
	 */
	private static Boolean sIsTopWay;

	public static String getPlatformName() {
		if (sPlatformName == null) {
			sPlatformName = Build.MODEL;
		}
		return sPlatformName;
	}

	public static boolean isTopWay() {
		if (sIsTopWay == null) {
			try {
				Class.forName("android.tw.john.TWUtil");
				sIsTopWay = true;
			} catch (ClassNotFoundException e) {
				sIsTopWay = false;
			}
		}
		return sIsTopWay;
	}

	public static synchronized String getSystemVersion(Context context) {
		if (sSystemVersion == null) {
			// A failed read gives an empty string, which is non-null, so it is cached and never
			// retried.
			sSystemVersion = getString(context, "ro.tw.version");
			DFLog.d("ro.tw.version = %s", sSystemVersion);
		}
		return sSystemVersion;
	}

	public static int getSystemStatusBarHeight(Context context) {
		try {
			int identifier = context.getResources().getIdentifier(
					"status_bar_height", "dimen", "android");
			// getIdentifier returns 0 when the resource is absent; that case and any exception
			// both return -1.
			if (identifier > 0) {
				return context.getResources().getDimensionPixelSize(identifier);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	public static String getString(Context context, String key) {
		String ret = "";
		try {
			ClassLoader cl = context.getClassLoader();
			Class SystemProperties = cl
					.loadClass("android.os.SystemProperties");

			// 参数类型
			Class[] typeArgs = new Class[1];
			typeArgs[0] = String.class;
			// 参数
			Object[] valueArgs = new Object[1];
			valueArgs[0] = key;
			Method get = SystemProperties.getMethod("get", typeArgs);
			// 读取的值
			ret = (String) get.invoke(SystemProperties, valueArgs);

		} catch (IllegalArgumentException e) {
			// Only this exception type is logged, as a key-length problem; all failures return an
			// empty string.
			ret = "";
			Log.w("Utils", "key超过32个字符");
		} catch (Exception ex) {
			ret = "";

		}
		return ret;
	}
}
