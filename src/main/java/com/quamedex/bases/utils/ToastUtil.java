/*
 * Shows short toasts from any thread and keeps the last created Toast in a static field so a later
 * call can cancel it. Every overload funnels into the Context/String/boolean variant. The
 * resource-id overloads first resolve the text with AppUtils.getString and then show it with the
 * application context.
 */
package com.quamedex.bases.utils;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public class ToastUtil {
	private static Toast toast;

	public static void showToast(final Context context, final String message) {
		showToast(context, message, false);
	}

	public static void showToast(final String message) {
		showToast(message, false);
	}

	public static void showToast(final String message, boolean cancelCurrent) {
		showToast(AppUtils.getApplication(), message, cancelCurrent);
	}

	public static void showToast(final Context context, final String message, boolean cancelCurrent) {
		// Cancellation runs at once on the calling thread, even when the new toast is posted to
		// the main looper below.
		if (cancelCurrent) {
			if (toast != null) {
				toast.cancel();
			}
		}
		if (AppUtils.isMainThread()) {
			toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
			toast.show();
		} else {
			new Handler(context.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
					toast.show();
				}
			});
		}
	}

	public static void showToast(final Context context, final int resId) {
		showToast(context, resId, false);
	}

	public static void showToast(final Context context, final int resId, boolean cancelCurrent) {
		String message = AppUtils.getString(context, resId);
		showToast(message, cancelCurrent);
	}

	public static void showToast(final int resId) {
		// Unlike the String overloads, this one cancels the current toast by default.
		showToast(resId, true);
	}

	public static void showToast(final int resId, boolean cancelCurrent) {
		showToast(AppUtils.getApplication(), resId, cancelCurrent);
	}
}
