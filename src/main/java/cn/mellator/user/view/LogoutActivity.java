/*
 * Confirmation page for signing out: back and the "think" button only close it, while the logout
 * button calls loginOut. loginOut requires network and ignores repeats within three seconds, then
 * asks the shared login client to log out. Success reuses LoginSuccessView as a countdown dialog
 * that finishes the page; failure shows a toast with the server's message. onCreate applies the
 * same aspect-ratio screen adaptation as the login page, and onDestroy undoes it.
 */
package cn.mellator.user.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;

import cn.mellator.user.AccountManager;
import cn.mellator.user.response.LogoutResponse;
import cn.mellator.user.util.ScreenAdapter;
import cn.mellator.user.util.Util;

import com.quamedex.bases.utils.DFLog;
import com.quamedex.bases.utils.NetworkUtil;
import com.quamedex.bases.utils.ToastUtil;
import com.quamedex.user.R;

public class LogoutActivity extends Activity implements View.OnClickListener {

    private void initView() {
        findViewById(R.id.account_back).setOnClickListener(this);
        findViewById(R.id.account_logout_btn).setOnClickListener(this);
        findViewById(R.id.account_logout_think_btn).setOnClickListener(this);
    }

    /**
     * Time of the last request that was sent; it starts at 0, so the first click always passes the
     * guard.
     */
    private long lastClickTime;

    private void loginOut() {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            ToastUtil.showToast(getString(R.string.account_logout_network_unavailable));
            return;
        }
        // Clicks within 3000 ms of the last request are dropped: after a request at t, a click at
        // t+2000 is ignored and one at t+3500 sends again. The timer updates only after the
        // network check passes.
        if (System.currentTimeMillis() - lastClickTime < 3000) {
            return;
        }
        ToastUtil.showToast(getString(R.string.account_logout_ing));
        lastClickTime = System.currentTimeMillis();
        AccountManager.get().getLoginClient().loginOut(new LogoutResponse.Stub() {
            @Override
            public void onLogoutFailure(String rspMessage) {
                // The failure text is the string resource with rspMessage appended, shown on the
                // UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(getString(R.string.account_logout_failure) + rspMessage);
                    }
                });

            }

            @Override
            public void onLogoutSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reuses the countdown dialog with logout text; finish runs once it is
                        // dismissed. A page already closed by back or 'think' has no window for it.
                        if (isFinishing()) {
                            return;
                        }
                        new BaseDialog(LogoutActivity.this
                                , new LoginSuccessView(LogoutActivity.this, getString(R.string.account_logout_success)) {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                super.onDismiss(dialog);
                                finish();
                            }
                        })
                                .show();
                    }
                });

            }
        });
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity Context open the page.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, LogoutActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.account_back || vid == R.id.account_logout_think_btn) {
            finish();
        } else if (vid == R.id.account_logout_btn) {
            loginOut();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int width = Util.getScreenWidth(this);
        int height = Util.getScreenHeight(this);
        float scale = (float) width / (float) height;
        // Uses the same 1.7 threshold as the login page: 1920x1080 gives 1.78 and match(this, 600,
        // 1); 1280x800 gives 1.6 and match(this, 1024, 0).
        DFLog.d("LogoutActivity", "onCreate %s", scale);
        if (scale > 1.7f) {
            ScreenAdapter.match(this, 600, 1);
        } else {
            ScreenAdapter.match(this, 1024, 0);
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.account_activity_logout);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the match applied in onCreate.
        ScreenAdapter.cancelMatch(this);
    }
}
