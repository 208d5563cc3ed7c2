/*
 * Shows a full-screen translucent overlay window through WindowManager that offers activate-now,
 * continue-pay and close actions. The constructor gets the window service and builds the layout
 * parameters once. openBombBox calls addView, which inflates the layout and wires its three
 * buttons only when no view is held, and attaches the view only when it has no parent. Either
 * callback button reports through the ActivateCallBack and then calls closeBombBox, which detaches
 * the view and drops both the view and the context, so the next open inflates a fresh layout.
 * setActtvateCallBack must run before either callback button can be pressed.
 */
package com.quamedex.dofuncarhelp.view.window;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.quamedex.dofuncarhelp.main.R;
import com.quamedex.dofuncarhelp.view.widget.ActivateCallBack;

/**
 * 未认证确认窗口
 */
public class NoAuthenticationWarningDailog {
	private WindowManager.LayoutParams layoutParams;
	private WindowManager windowManager;
	private View view;
	private double stateHeight ;
	/**
	 * Copied into layoutParams only once, inside initBombBox, so later changes to these fields do
	 * not move a window whose parameters are already built.
	 */
	private int viewX = 0;
	private int viewY = 0;
	private static final String TAG = "NoAuthenticationWarningDailog";
	private ActivateCallBack activateCallBack ;
	private LayoutInflater inflater;

	public NoAuthenticationWarningDailog(Context context) {
		this.context = context;
		// Rounds 25 dp up to whole pixels; with density 1.5 this gives ceil(37.5) = 38.
		stateHeight = Math.ceil(25f * this.context.getResources().getDisplayMetrics().density);
		inflater = LayoutInflater.from(context);
		initBombBox();
	}

	private Context context;


	public void addView() {
		if (view == null) {
			view = inflater.inflate(R.layout.no_authentication_warning_dialog, null);
			view.findViewById(R.id.btn_activate_now).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					activateCallBack.activateCallBack();
					closeBombBox();
				}
			});
			view.findViewById(R.id.img_pay_close).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closeBombBox();
				}
			});

			view.findViewById(R.id.btn_continue_pay).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activateCallBack.continuePay();
					closeBombBox();
				}
			});
		}
		// Attaches only when the view has no parent, so calling addView while the window is
		// showing never adds it twice.
		if (view.getParent() == null) {
			windowManager.addView(view, layoutParams);
		}
	}


	public void closeBombBox() {
		if (view != null && view.getParent() != null) {
			windowManager.removeView(view);
			// With context cleared, initBombBox can no longer run on this instance; a later
			// addView still works because the inflater and window manager are kept.
			context = null;
			view = null;
		}
	}

	public void initBombBox() {

		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		layoutParams = new WindowManager.LayoutParams();
		// A system-level window type, which lets the overlay sit above other apps and requires the
		// overlay-drawing permission.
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

	public void setActtvateCallBack(ActivateCallBack activateCallBack) {
		this.activateCallBack = activateCallBack ;
	}



}
