/*
 * Shows a login page with a QR code built from a server-supplied string, then has the login client
 * poll for the result of that code. onCreate adapts the screen, fetches the shared LoginClient and
 * calls initView, which wires listeners, builds the clickable agreement text and applies the login
 * type. onResume requests a fresh code each time the page becomes visible, and onPause and
 * onDestroy cancel polling. Polling runs only once a code image is shown and the agreement box is
 * checked; toggling the box stops polling, or restarts it with the stored code. A successful login
 * shows a countdown dialog whose dismissal finishes the activity.
 */
package cn.mellator.user.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.mellator.user.AccountManager;
import cn.mellator.user.account.LoginClient;
import cn.mellator.user.bean.Token;
import cn.mellator.user.bean.UserBean;
import cn.mellator.user.net.ImageLoader;
import cn.mellator.user.response.LoginQrCodeResponse;
import cn.mellator.user.response.LoginResponse;
import cn.mellator.user.util.ScreenAdapter;
import cn.mellator.user.util.Util;

import com.quamedex.bases.system.SystemEnv;
import com.quamedex.bases.utils.DFLog;
import com.quamedex.bases.utils.NetworkUtil;
import com.quamedex.bases.utils.ViewUtil;
import com.quamedex.user.R;

public class LoginActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "LoginActivity";
    // 0: WeChat login, 1: app login
    private static int mCurrentLoginType;
    private TextView mChangeLoginTv;
    private TextView mLoginTitle;
    private TextView mLoginDesc;
    private ImageView mLoginQrCode;
    private CheckBox mAgreementCheckBox;
    private TextView mReadAgreementFirst;
    private LinearLayout mRefreshQrCodeLl;
    private TextView mQrCoreErrorTv;
    /**
     * Code of the QR image now on screen, set only when its bitmap was built; kept so checking the
     * agreement box later can start polling without a new request, and cleared on login.
     */
    private String mCode;
    private ImageView mMarketingContent;
    private ProgressBar mProgressBar;
    /**
     * Assigned in onCreate before initView runs; initView, the response callbacks and every
     * lifecycle method below dereference it.
     */
    private LoginClient mLoginClient;
    private ImageView logoIv;

    /**
     * Must run after mLoginClient is set, because it ends by requesting the marketing picture
     * through it.
     */
    private void initView() {
        mChangeLoginTv = (TextView) findViewById(R.id.change_login_type);
        mLoginTitle = (TextView) findViewById(R.id.account_login_title);
        mLoginDesc = (TextView) findViewById(R.id.account_login_desc);
        mLoginQrCode = (ImageView) findViewById(R.id.account_login_qr_code);
        mAgreementCheckBox = (CheckBox) findViewById(R.id.account_agreement_check);
        mReadAgreementFirst = (TextView) findViewById(R.id.account_read_first);
        mRefreshQrCodeLl = (LinearLayout) findViewById(R.id.account_refresh_qr_code_ll);
        mQrCoreErrorTv = (TextView) findViewById(R.id.account_load_qr_core_error);
        TextView mAgreement = (TextView) findViewById(R.id.account_agreement_agree);
        mMarketingContent = (ImageView) findViewById(R.id.account_marketing_content);
        mProgressBar = (ProgressBar) findViewById(R.id.pb);
        logoIv = (ImageView) findViewById(R.id.ar_code_logo);

        mAgreementCheckBox.setOnCheckedChangeListener(this);
        mChangeLoginTv.setOnClickListener(this);
        mRefreshQrCodeLl.setOnClickListener(this);
        findViewById(R.id.account_back).setOnClickListener(this);
        // Syncs the hint with the box's initial state, since the checked-change listener only
        // reports later changes.
        mReadAgreementFirst.setVisibility(mAgreementCheckBox.isChecked() ? View.GONE : View.VISIBLE);
        // Applies the static type chosen by a starter method; setLoginType forces 0 when
        // SystemEnv.isTopWaySystem() is false.
        setLoginType(mCurrentLoginType);

        String agreementString = getString(R.string.account_agreement);
        SpannableStringBuilder spannableString = new SpannableStringBuilder(getString(R.string.account_agreement));
        // indexOf finds the first 《…》 pair for the privacy link and lastIndexOf below finds the
        // last pair for the service link, so the string resource needs two bracketed titles; with
        // only one pair both spans cover the same text.
        int privacyStart = agreementString.indexOf("《");
        int privacyEnd = agreementString.indexOf("》");
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                DFLog.d(TAG, "onClick privacy");
                Intent intent = new Intent(LoginActivity.this, AgreementActivity.class);
                intent.putExtra("url", "http://h5.web.vendor.example/h5/protocol/user_usePrivacy.html");
                intent.putExtra("title", getString(R.string.account_agreement_privacy));
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Fixed link colour with no underline, replacing the default link look.
                ds.setColor(Color.parseColor("#1E84E4"));
                ds.setUnderlineText(false);
            }
        };
        // The span end is exclusive, so +1 makes the closing 》 part of the link.
        spannableString.setSpan(privacySpan, privacyStart, privacyEnd + 1, 0);
        int protoStart = agreementString.lastIndexOf("《");
        int protoEnd = agreementString.lastIndexOf("》");
        ClickableSpan agreementSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                DFLog.d(TAG, "onClick service");
                Intent intent = new Intent(LoginActivity.this, AgreementActivity.class);
                intent.putExtra("url", "http://h5.web.vendor.example/h5/protocol/useragreement.html");
                intent.putExtra("title", getString(R.string.account_agreement_service));
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#1E84E4"));
                ds.setUnderlineText(false);
            }
        };
        spannableString.setSpan(agreementSpan, protoStart, protoEnd + 1, 0);
        // LinkMovementMethod is what routes taps to ClickableSpan.onClick; without it the spans
        // are only drawn.
        mAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        mAgreement.setText(spannableString, TextView.BufferType.SPANNABLE);

        // Loads asynchronously; a null bitmap or an error leaves the view as the layout defines
        // it.
        mLoginClient.requestMarketingPic(new ImageLoader.ImageListener() {
            @Override
            public void onResponse(Bitmap response, boolean isImmediate) {
                if (response != null) {
                    mMarketingContent.setImageBitmap(response);
                }
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.change_login_type) {
            // Flips between 0 and 1, then fetches a code for the new type; the switch view is
            // hidden whenever setLoginType forces 0.
            setLoginType(mCurrentLoginType == 0 ? 1 : 0);
            showQrCode();
        } else if (vid == R.id.account_refresh_qr_code_ll) {
            showQrCode();
        } else if (vid == R.id.account_back) {
            finish();
        }
    }

    /**
     * Shared by QR polling and the user-info request. UI work is posted through runOnUiThread
     * because these callbacks are not assumed to arrive on the main thread.
     */
    private LoginResponse mLoginResponse = new LoginResponse.Stub() {
        @Override
        public void onLogin(Token fdToken) {
            DFLog.d(TAG, "onLogin %s", fdToken);
            // Maps type 0 to 1 and type 1 to 2, the same mapping onResume passes to onLoginPage.
            mLoginClient.getLoginTrack().onLoginSuccess(mCurrentLoginType == 0 ? 1 : 2);
            mLoginClient.cancelGetScanLoginResponse();
            // Clearing the code means a later checkbox toggle cannot restart polling with a code
            // that was already used.
            mCode = null;
            // Passes this same callback, so the result arrives in onGetUserInfo, which only logs
            // it.
            mLoginClient.getUserInfo(this);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // LoginSuccessView counts down and dismisses the dialog; the override finishes
                    // the page once it is dismissed, by countdown or by the close button.
                    new BaseDialog(LoginActivity.this
                            , new LoginSuccessView(LoginActivity.this, getString(R.string.account_login_success)) {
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

        @Override
        public void onGetUserInfo(UserBean user) {
            DFLog.d(TAG, "onGetUserInfo %s", user);
        }

        @Override
        public void onServerError(String rspCode) {
            DFLog.e(TAG, "login onServerError %s", rspCode);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Without network, polling stops and the refresh panel shows the network
                    // error. With network, only "CD008034" cancels polling and requests a new
                    // code; any other code is only logged.
                    if (!NetworkUtil.isNetworkAvailable(LoginActivity.this)) {
                        DFLog.e(TAG, "无网络");
                        mRefreshQrCodeLl.setVisibility(View.VISIBLE);
                        mLoginClient.cancelGetScanLoginResponse();
                        mQrCoreErrorTv.setText(getString(R.string.account_net_error));
                    } else {
                        if ("CD008034".equals(rspCode)) {
                            mLoginClient.cancelGetScanLoginResponse();
                            showQrCode();
                        }
                    }
                }
            });
        }
    };

    /**
     * The client keeps polling with this code until cancelGetScanLoginResponse is called or a
     * login result arrives.
     */
    private void loopLoginResponse(String code) {
        mLoginClient.getScanLoginResponse(code, mLoginResponse);
    }

    /**
     * Writes the static field, so the chosen type is still set for the next launch in the same
     * process. Example: called with 1 where isTopWaySystem() is false, it stores 0 and hides the
     * switch view.
     */
    private void setLoginType(int type) {
        if (!SystemEnv.isTopWaySystem()) {
            mCurrentLoginType = 0;
            ViewUtil.hideViews(mChangeLoginTv);
        } else {
            mCurrentLoginType = type;
            ViewUtil.showViews(mChangeLoginTv);
        }
        if (mCurrentLoginType == 0) {
            mLoginTitle.setText(getString(R.string.account_wechat_login));
            mChangeLoginTv.setText(getString(R.string.account_app_login));
            mLoginDesc.setText(getString(R.string.account_wechat_login_desc));
        } else {
            mLoginTitle.setText(getString(R.string.account_app_login));
            mChangeLoginTv.setText(getString(R.string.account_wechat_login));
            mLoginDesc.setText(getString(R.string.account_app_login_desc));
        }
    }

    /**
     * Hides the code image, logo and refresh panel behind the progress bar, then requests a code
     * for the current type; both outcomes update the views on the UI thread.
     */
    private void showQrCode() {
        mProgressBar.setVisibility(View.VISIBLE);
        mLoginQrCode.setVisibility(View.GONE);
        logoIv.setVisibility(View.GONE);
        mRefreshQrCodeLl.setVisibility(View.GONE);
        mLoginClient.getLoginQrCode(mCurrentLoginType, new LoginQrCodeResponse.Stub() {
            @Override
            public void onError(String rspCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressBar.setVisibility(View.GONE);
                        mRefreshQrCodeLl.setVisibility(View.VISIBLE);
                        // "CD007015" selects the not-authorised message; every other error code
                        // shows the network-error text.
                        if ("CD007015".equals(rspCode)) {
                            mQrCoreErrorTv.setText(getString(R.string.account_not_auth));
                        } else {
                            mQrCoreErrorTv.setText(getString(R.string.account_net_error));
                        }
                    }
                });
            }

            @Override
            public void onGetQrCode(String qrCode, String code, int expiredTime) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressBar.setVisibility(View.GONE);
                        DFLog.d(TAG, "onGetQrCode %s %s %s", qrCode, code, expiredTime);
                        Bitmap bitmap = null;
                        // Both branches build the same square image from qrCode and differ only in
                        // the logo drawn over it. A type other than 0 or 1 leaves the bitmap null,
                        // which leads to the refresh panel.
                        if (mCurrentLoginType == 0) {
                            bitmap = Util.createQRImage(qrCode
                                    , (int) getResources().getDimension(R.dimen.login_qrcode_width)
                                    , (int) getResources().getDimension(R.dimen.login_qrcode_width)
                                    , null);
                            logoIv.setImageDrawable(getResources().getDrawable(R.drawable.account_wechat_logo));
                        } else if (mCurrentLoginType == 1) {
                            bitmap = Util.createQRImage(qrCode
                                    , (int) getResources().getDimension(R.dimen.login_qrcode_width)
                                    , (int) getResources().getDimension(R.dimen.login_qrcode_width)
                                    , null);
                            logoIv.setImageDrawable(getResources().getDrawable(R.drawable.account_quamedex_logo));
                        }
                        if (bitmap != null) {
                            mLoginQrCode.setVisibility(View.VISIBLE);
                            logoIv.setVisibility(View.VISIBLE);
                            mCode = code;
                            mLoginQrCode.setImageBitmap(bitmap);
                            // Unchecked, the code is stored but not polled; onCheckedChanged
                            // starts polling with mCode once the agreement is accepted.
                            if (mAgreementCheckBox.isChecked()) {
                                loopLoginResponse(code);
                            }
                        } else {
                            mProgressBar.setVisibility(View.GONE);
                            mRefreshQrCodeLl.setVisibility(View.VISIBLE);
                        }

                    }
                });
            }
        });
    }

    /**
     * Both starters set the static type before launching; FLAG_ACTIVITY_NEW_TASK lets a
     * non-activity Context start the page.
     */
    public static void startByAppLogin(Context context) {
        mCurrentLoginType = 1;
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startByWeChatLogin(Context context) {
        mCurrentLoginType = 0;
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Width/height picks the adaptation: 1920x1080 gives 1.78, above 1.7, so match(this, 600,
        // 1); 1280x800 gives 1.6, so match(this, 1024, 0). It runs before setContentView inflates
        // the layout.
        int width = Util.getScreenWidth(this);
        int height = Util.getScreenHeight(this);
        float scale = (float) width / (float) height;
        if (scale > 1.7f) {
            ScreenAdapter.match(this, 600, 1);
        } else {
            ScreenAdapter.match(this, 1024, 0);
        }
        DFLog.d(TAG, "onCreate");
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.account_activity_login);
        mLoginClient = AccountManager.get().getLoginClient();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DFLog.e(TAG, "onDestroy");
        // Stops polling and undoes the screen adaptation set in onCreate.
        mLoginClient.cancelGetScanLoginResponse();
        ScreenAdapter.cancelMatch(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DFLog.d(TAG, "onPause");
        // Polling stops whenever the page leaves the foreground; onResume then requests a new
        // code, so a code shown before a pause is not polled again.
        mLoginClient.cancelGetScanLoginResponse();
        mLoginClient.getLoginTrack().onLoginPageFinish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        DFLog.d(TAG, "onResume");
        mLoginClient.getLoginTrack().onLoginPage(mCurrentLoginType == 0 ? 1 : 2);
        showQrCode();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        mReadAgreementFirst.setVisibility(isChecked ? View.GONE : View.VISIBLE);
        // Unchecking stops polling. Checking resumes it only while a code is stored; before the
        // first code or after a login, mCode is null and nothing starts.
        if (!isChecked) {
            mLoginClient.cancelGetScanLoginResponse();
        } else if (mCode != null) {
            loopLoginResponse(mCode);
        }
    }
}
