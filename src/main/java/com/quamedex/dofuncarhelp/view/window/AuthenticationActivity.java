/*
 * Shows a device-authorisation window with a QR image built from the "bindCode" string in the
 * starting Intent. onCreate sets the window mode by display size and the layout, builds the bitmap
 * if the extra is non-empty, then calls initView. initView shows the bitmap, attaches one shared
 * click listener and broadcasts "authentication.show". The listener drives a confirmation panel
 * for leaving: the delay text opens it, continue closes it, and the not-auth button closes it and
 * finishes. The guide text and the success close icon broadcast "refresh.data" and finish.
 */
package com.quamedex.dofuncarhelp.view.window;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamedex.dofuncarhelp.app.QuamedexApplication;
import com.quamedex.dofuncarhelp.main.R;
import com.quamedex.dofuncarhelp.utils.LogUtils;
import com.quamedex.dofuncarhelp.utils.ToolsUtil;

public class AuthenticationActivity extends Activity {
    private static final String TAG = "AutoActivateDeviceActivity";
    private TextView tvAuthDelay;
    private Button btnExitAuth;
    private Button btnContinuteAuth;
    private ImageView iv_qrcode;
    private RelativeLayout relaoutAuthDevice, relayoutExitAuthWindow, relayoutAuthSuccess;
    private ImageView imvAuthSuccessClose;
    private Bitmap flowBitmap;
    private String flowBitmapString;
    private TextView tvAuthSuccess;
    private TextView tvAuthSuccessCloseTimeDown;
    private TextView tvFiveMinute;

    private void initView() {
        tvAuthDelay = findViewById(R.id.tv_auth_delay);
        iv_qrcode = findViewById(R.id.imv_auth_code);
        relaoutAuthDevice = findViewById(R.id.relayout_auth_device);
        relayoutExitAuthWindow = findViewById(R.id.relayout_exit_auth_window);
        relayoutAuthSuccess = findViewById(R.id.relayout_auth_success);
        tvAuthSuccessCloseTimeDown = findViewById(R.id.tv_activate_time_down);
        tvAuthSuccess = findViewById(R.id.tv_activate_success);
        tvFiveMinute = findViewById(R.id.tv_five_minute);
        imvAuthSuccessClose = findViewById(R.id.imv_activate_success_close);
        imvAuthSuccessClose.setOnClickListener(onClickListener);
        tvAuthSuccess.setText(getResources().getString(R.string.tv_auth_success));
        btnExitAuth = findViewById(R.id.btn_not_auth);
        btnContinuteAuth = findViewById(R.id.btn_continue_auth);
        // Null when the Intent carried no "bindCode" or an empty one; in that case the image view
        // keeps whatever its layout gives it.
        if (flowBitmap != null) {
            iv_qrcode.setImageBitmap(flowBitmap);
        }
        btnContinuteAuth.setOnClickListener(onClickListener);
        btnExitAuth.setOnClickListener(onClickListener);
        tvAuthDelay.setOnClickListener(onClickListener);
        findViewById(R.id.tv_auth_guide).setOnClickListener(onClickListener);
        // Sent after all listeners are attached, once per onCreate.
        Intent intent = new Intent();
        intent.setAction("authentication.show");
        sendBroadcast(intent);
    }

    /**
     * A single listener serves all clickable views and dispatches on view id; ids not listed do
     * nothing.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Both ids share this branch: the broadcast goes through the application context,
                // so it does not depend on this activity, and then the window closes.
                case R.id.tv_auth_guide:
                case R.id.imv_activate_success_close:
                    Intent intent = new Intent();
                    intent.setAction("refresh.data");
                    QuamedexApplication.getAppContext().sendBroadcast(intent);
                    finish();
                    break;
                case R.id.btn_not_auth:
                    relayoutExitAuthWindow.setVisibility(View.GONE);
                    finish();
                    break;
                case R.id.btn_continue_auth:
                    relayoutExitAuthWindow.setVisibility(View.GONE);
                    break;
                case R.id.tv_auth_delay:
                    // The delay text only reveals the confirmation panel; leaving takes a second
                    // tap on the not-auth button, and continue hides the panel again.
                    relayoutExitAuthWindow.setVisibility(View.VISIBLE);
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        LogUtils.e(TAG, "------dm.heightPixels=-" + dm.heightPixels);
        LogUtils.e(TAG, "------dm.widthPixels=-" + dm.widthPixels);
        // Same display check as the guide screen: only an exact 864 by 768 pixel display skips
        // FLAG_FULLSCREEN.
        if (dm.heightPixels == 864 && dm.widthPixels == 768) {
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.authentication_device_window);
        if (getIntent() != null) {
            flowBitmapString = getIntent().getStringExtra("bindCode");
            // TextUtils.isEmpty covers both a missing extra (null) and an empty string, so neither
            // builds a QR bitmap; 200 is the size argument passed to ToolsUtil.getQRCode.
            if (!TextUtils.isEmpty(flowBitmapString)){
                flowBitmap = ToolsUtil.getQRCode(flowBitmapString, 200);
            }
        }
        // Must follow the bitmap step, because initView only shows flowBitmap if it is already
        // non-null.
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
