/*
 * Static view helpers: cancelling a shared Toast either outright or only when its message text
 * matches, enlarging a child's touch area through its parent's TouchDelegate, divider and
 * pressed-color drawables, screen location, a main-thread check, null-to-empty strings and
 * clearing backgrounds up the parent chain. mToast is the only state the helpers share, and this
 * class only reads it.
 */
package com.quamedex.dofuncarhelp.view;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.text.TextUtils;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;
import android.widget.Toast;

public class UIHelper {
	private static Toast mToast;

	public static void cancelToast() {
		if (mToast != null)
			mToast.cancel();
	}

	/**
	 * Cancels only when the toast view is a ViewGroup holding a TextView with the platform message
	 * id whose text equals the argument; a null or empty argument never cancels.
	 */
	public static void cancelToastByText(String text) {
		if (mToast != null) {
			View v = mToast.getView();
			if (v instanceof ViewGroup) {
				View vc = ((ViewGroup) v).findViewById(android.R.id.message);
				if (vc != null && vc instanceof TextView) {
					if (!TextUtils.isEmpty(text)) {
						CharSequence charSequence = ((TextView) vc).getText();
						if (text.equals(charSequence)) {
							mToast.cancel();
						}
					}
				}
			}
		}
	}

	/**
	 * Work is posted to the parent so it runs after layout, when getHitRect returns real bounds in
	 * the parent's coordinates. A parent holds a single TouchDelegate, so expanding a second child
	 * of the same parent replaces the first.
	 */
	public static void expandViewTouchDelegate(final View view, final int top,
			final int bottom, final int left, final int right) {

		((View) view.getParent()).post(new Runnable() {
			@Override
			public void run() {
				Rect bounds = new Rect();
				view.setEnabled(true);
				view.getHitRect(bounds);

				// Top and left are subtracted and bottom and right added, so positive values grow
				// outward: a hit rect of (10,10,50,50) with distance 20 becomes (-10,-10,70,70).
				bounds.top -= top;
				bounds.bottom += bottom;
				bounds.left -= left;
				bounds.right += right;

				TouchDelegate touchDelegate = new TouchDelegate(bounds, view);

				if (View.class.isInstance(view.getParent())) {
					((View) view.getParent()).setTouchDelegate(touchDelegate);
				}
			}
		});
	}

	public static void expandViewTouchDelegate(final View view,
			final int distance) {
		expandViewTouchDelegate(view, distance, distance, distance, distance);
	}

	public static Drawable getDividerDrawable(int orientation, int color,
			int dividerWidth) {
		GradientDrawable mDivider = new GradientDrawable();
		// Orientation 0 gives a drawable dividerWidth tall and zero wide; any other value gives
		// one dividerWidth wide and zero tall.
		if (orientation == 0) {
			mDivider.setSize(0, dividerWidth);
		} else {
			mDivider.setSize(dividerWidth, 0);
		}
		mDivider.setColor(color);
		return mDivider;
	}

	public static int[] getLocationOnScreen(View v) {
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		return location;
	}

	public static ColorStateList getTextSelector(int mPressTxtColor,
			int mNormalTxtColor) {
		// ColorStateList uses the first state set that matches, and the empty set matches every
		// state, so it must stay last as the normal color.
		int[] colors = new int[] { mPressTxtColor, mNormalTxtColor };
		int[][] states = new int[2][];
		states[0] = new int[] { android.R.attr.state_pressed };
		states[1] = new int[] {};
		ColorStateList mStateListColors = new ColorStateList(states, colors);
		return mStateListColors;
	}

	public static boolean isMainThread() {
		// A thread without a Looper gets null from myLooper, so it counts as not main.
		return Looper.getMainLooper() == Looper.myLooper();
	}

	public static String preventNull(String str) {
		if (null == str)
			return "";
		return str;
	}
	
	/**
	 * Recursion stops at the first parent that is not a View, such as the view root, after
	 * clearing every view below it.
	 */
	public static void setParentBackgroundTransparent(ViewGroup viewGroup) {
		if(viewGroup != null) {
			viewGroup.setBackgroundColor(Color.TRANSPARENT);
			ViewParent vp = viewGroup.getParent();
			if(vp != null && vp instanceof View){
				setParentBackgroundTransparent((ViewGroup)vp);
			}
		}
	}

	private static int sStatusBarHeight = -1;
}
