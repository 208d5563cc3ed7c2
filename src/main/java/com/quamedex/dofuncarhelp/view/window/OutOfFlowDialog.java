/*
 * Shows a full-screen translucent overlay window through WindowManager with a close icon and a
 * recharge button whose label counts down from ten seconds. openBombBox returns early while the
 * view is attached. Otherwise addView inflates the layout when none is held, rewires both click
 * listeners on every call and attaches the view, and then countDownTime starts a ten-second timer
 * that closes the window when it ends. The recharge button opens MainActivity in a new task and
 * closes the overlay. closeBombBox cancels any running timer before detaching, then drops the view
 * and the context.
 */
package com.quamedex.dofuncarhelp.view.window;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamedex.dofuncarhelp.main.MainActivity;
import com.quamedex.dofuncarhelp.main.R;

/**
 * 主要展示流量为0的弹出框
 */
public class OutOfFlowDialog {
	private WindowManager.LayoutParams layoutParams;
	private WindowManager windowManager;
	private View view;
	private double stateHeight ;
	private int viewX = 0;
	private int viewY = 0;
	private static final String TAG = "OutOfFlowDialog";
	private ImageView imvCloseWindow ;
	private TextView tvRechargeNow ;
	private CountDownTimer mCountDownTimer ;
	private LayoutInflater inflater;

	public OutOfFlowDialog(Context context) {
		this.context = context;
		stateHeight = Math.ceil(25f * this.context.getResources().getDisplayMetrics().density);
		inflater = LayoutInflater.from(context);
		initBombBox();
	}

	private Context context;

	private void countDownTime(){
		if(tvRechargeNow == null){
			return;
		}
		// Runs for 10000 ms with a tick every 1000 ms; a tick with 7400 ms left shows (7s),
		// because the seconds come from integer division.
		mCountDownTimer = new CountDownTimer(10000, 1000) {
			@Override
			public void onFinish() {
				closeBombBox();
				// Cleared here as well, so the next open inflates a fresh layout even when the
				// view had already been detached and closeBombBox left it set.
				view = null ;
			}

			@Override
			public void onTick(long millisUntilFinished) {
					tvRechargeNow.setText(String.valueOf("立即充值" + "(" + millisUntilFinished / 1000 + "s)"));
			}
		}.start();
	}

	private void initBombBox() {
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

	public void addView() {

		if (view == null) {
			view = inflater.inflate(R.layout.dialog_flow_out, null);
			imvCloseWindow = (ImageView) view.findViewById(R.id.imv_flow_less_close);
			tvRechargeNow = (TextView) view.findViewById(R.id.tv_recharge_right_now);

		}
		// setOnClickListener replaces any earlier listener, so rewiring on each call leaves one
		// handler per button.
		imvCloseWindow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				closeBombBox();
			}
		});
		tvRechargeNow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent  = new Intent(v.getContext(),MainActivity.class) ;
				// Needed because the view's context may not be an Activity, and starting an
				// activity from a non-Activity context requires a new task.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				v.getContext().startActivity(intent);
				closeBombBox();
			}
		});
		if (view.getParent() == null) {
			windowManager.addView(view, layoutParams);
		}
	}


	public void closeBombBox() {
		// Cancelling first stops the countdown from updating the label or firing onFinish after
		// the window is dismissed.
		if(mCountDownTimer != null){
			mCountDownTimer.cancel();
		}

		if (view != null && view.getParent() != null) {
			windowManager.removeView(view);
			context = null;
			view = null;
		}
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
		// Runs after addView so tvRechargeNow has already been looked up; otherwise countDownTime
		// would return without starting a timer.
		countDownTime();
	}



}
