/*
 * Shows the sim_change_dialog layout as a full-screen translucent overlay window through
 * WindowManager, with no click handling of its own, so it stays up until closeBombBox is called.
 * The constructor builds the layout parameters once. openBombBox does nothing while the view is
 * attached; otherwise addView inflates a layout when none is held and attaches it. closeBombBox
 * cancels the timer field when it is set, detaches the view, and drops both the view and the
 * context.
 */
package com.quamedex.dofuncarhelp.view.window;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.quamedex.dofuncarhelp.main.R;

/**
 * 展示SIM卡变更的弹出框
 */
public class SimChangeFlowDialog {
	private WindowManager.LayoutParams layoutParams;
	private WindowManager windowManager;
	private View view;
	@SuppressWarnings("FieldCanBeLocal")
	private double stateHeight ;
	private int viewX = 0;
	private int viewY = 0;
	private static final String TAG = "SimChangeFlowDialo";
	private CountDownTimer mCountDownTimer ;
	private LayoutInflater inflater;

	public SimChangeFlowDialog(Context context) {
		this.context = context;
		// 25 dp rounded up to whole pixels; a density of 2.0 gives 50.
		stateHeight = Math.ceil(25f * this.context.getResources().getDisplayMetrics().density);
		inflater = LayoutInflater.from(context);
		initBombBox();
	}


	private Context context;


	public void addView() {

		if (view == null) {
			view = inflater.inflate(R.layout.sim_change_dialog, null);
		}
		// The parent check keeps an already attached view from being added a second time.
		if (view.getParent() == null) {
			windowManager.addView(view, layoutParams);
		}
	}


	public void closeBombBox() {
		if(mCountDownTimer != null){
			mCountDownTimer.cancel();
		}
		if (view != null && view.getParent() != null) {
			windowManager.removeView(view);
			context = null;
			view = null;
		}
	}

	/**
	 * Reads context, so it can only run before closeBombBox has cleared that field.
	 */
	public void initBombBox() {

		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		layoutParams = new WindowManager.LayoutParams();
		layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		layoutParams.flags = WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES
				| WindowManager.LayoutParams.FLAG_FULLSCREEN;
		layoutParams.x = viewX;
		layoutParams.y = viewY;
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT; // 两个最重要的参数
		layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT; // 两个最重要的参数
		layoutParams.format = PixelFormat.TRANSLUCENT;
		layoutParams.gravity = Gravity.CENTER;

		/*
		 * 这里是用来执行窗口进出的动画效果
		 */
		layoutParams.windowAnimations = R.style.WindowManagerAnimation;
		layoutParams.flags = WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES
				| WindowManager.LayoutParams.FLAG_FULLSCREEN;
	}

	public void openBombBox() {

		if (view != null) {
			if (view.getParent() != null) {
				return;
			}
		}
		viewX = 0;
		viewY = 0;
		addView();
	}



}
