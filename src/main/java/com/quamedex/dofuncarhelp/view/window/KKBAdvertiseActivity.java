/*
 * Shows a car-insurance advertisement as a full-screen activity. With a network it loads a web
 * page into the WebView; without one it shows a QR code for an offline URL. Both URLs are a base
 * constant followed by the partner id and the device id. The page reports payment through a
 * JavaScript bridge that sets payment_done and starts a three-second timer that finishes the
 * activity. After that, back or close ends the activity instead of going back a page, and a
 * broadcast with action "add_advertise_action" also finishes it.
 */
package com.quamedex.dofuncarhelp.view.window;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quamedex.dofuncarhelp.api.QuameDexApiConstant;
import com.quamedex.dofuncarhelp.main.R;
import com.quamedex.dofuncarhelp.utils.HttpUtils;
import com.quamedex.dofuncarhelp.utils.LogUtils;
import com.quamedex.dofuncarhelp.utils.ToolsUtil;

public class KKBAdvertiseActivity extends Activity {

    private String TAG = "KKBAdvertiseActivity";

    private RelativeLayout relayoutAdvertiseWebViewMain, relayoutAdvertiseOfflineMain;

    private ImageView imvOfflinePayCode, imvClose;

    private String requestUrl;

    private BroadcastReceiver mainReceiver;

    private WebView contentWebView;

    private String partner_id = "YOUR_PARTNER_ID";

    /**
     * Volatile because the JavaScript bridge writes it on its own thread, while the close button
     * and back key read it on the UI thread.
     */
    private volatile boolean payment_done = false;

    private CountDownTimer paySuccessOverTimer;

    private boolean isNetVersion = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        LogUtils.e(TAG, "-----onCreate()--------");
        // Every screen except exactly 768 wide by 864 high gets the fullscreen flag, which must be
        // set before setContentView.
        if (displayMetrics.heightPixels != 864 || displayMetrics.widthPixels != 768) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

        }
        setContentView(R.layout.activity_advertise_window);
        if (ToolsUtil.ISCOUNT) {

        }
        initView();
        // Registered after the views exist; the matching unregister is in onDestroy.
        registerReceiver();
    }

    private void registerReceiver() {
        mainReceiver = new MainReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("add_advertise_action");
        registerReceiver(mainReceiver, filter);
    }

    private void initView() {
        contentWebView = (WebView) findViewById(R.id.content_webView);

        relayoutAdvertiseWebViewMain = (RelativeLayout) findViewById(R.id.layout_advertise_webView_main);
        relayoutAdvertiseOfflineMain = (RelativeLayout) findViewById(R.id.layout_advertise_offline_main);

        imvOfflinePayCode = (ImageView) findViewById(R.id.imv_insurance_pay_code);
        imvClose = (ImageView) findViewById(R.id.imv_advertise_close);

        imvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With page history the close button acts like back until payment is reported, and
                // only then finishes. With no history, or no WebView after onDestroy, it finishes
                // at once.
                if (contentWebView != null && contentWebView.canGoBack()) {
                    LogUtils.e(TAG, "---返回上一级---payment_done:" + payment_done);
                    if (payment_done) {
                        finish();
                    } else {
                        contentWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                        contentWebView.goBack();
                    }
                } else {
                    finish();
                }

            }
        });

        // Only one of the two layouts is visible at a time, and requestUrl starts as the base
        // constant that the chosen load method extends.
        if (HttpUtils.isAvailable(KKBAdvertiseActivity.this)) {
            isNetVersion = true;
            relayoutAdvertiseWebViewMain.setVisibility(View.VISIBLE);
            relayoutAdvertiseOfflineMain.setVisibility(View.GONE);
            requestUrl = QuameDexApiConstant.ConstantApi.KKB_CAR_INSURANCE_WEBVIEW_URL;
            loadWebView();
        } else {
            isNetVersion = false;
            relayoutAdvertiseWebViewMain.setVisibility(View.GONE);
            relayoutAdvertiseOfflineMain.setVisibility(View.VISIBLE);
            requestUrl = QuameDexApiConstant.ConstantApi.KKB_CAR_INSURANCE_OFFLINE_CODE_URL;
            loadOfflineContent();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @SuppressWarnings("deprecation")
    private void loadWebView() {
        // No separator is added between the base and partner_id. For example, base ".../pay/" with
        // partner "P" and device "D" gives ".../pay/P/D".
        requestUrl = requestUrl + partner_id + "/" + ToolsUtil.getDeviceId();
        LogUtils.e(TAG, "-----请求链接的url----url=" + requestUrl);
        contentWebView.loadUrl(requestUrl);
        WebSettings settings = contentWebView.getSettings();
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        //设置字体的大小
        settings.setTextSize(WebSettings.TextSize.NORMAL);
        //设置缓存
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setJavaScriptEnabled(true);
        // The page calls window.androidInterface.payment_done() to reach JsInterface.
        contentWebView.addJavascriptInterface(new JsInterface(), "androidInterface");

        contentWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) { //处理网页跳转
                // Returning true after loading the URL in the same WebView keeps followed links
                // inside this activity instead of opening a browser.
                view.loadUrl(url);
                return true;
            }
        });
        contentWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                LogUtils.e(TAG, "-----newProgress:" + newProgress);
            }
        });

        contentWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                LogUtils.e(TAG, "-----onReceivedSslError:");
                // Cancelling aborts any load whose certificate fails, so such a page stays blank
                // instead of loading.
                handler.cancel();
            }

        });

    }

    private void startLoopOverTime() {
        // A repeated payment callback replaces the running timer, so the three seconds restart
        // instead of two timers both finishing.
        if (paySuccessOverTimer != null) {
            paySuccessOverTimer.cancel();
        }
        // Runs for 3000 ms with 1000 ms ticks that do nothing; only onFinish acts.
        paySuccessOverTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                finish();
            }
        };
        paySuccessOverTimer.start();
    }

    private void loadOfflineContent() {
        requestUrl = requestUrl + partner_id + "/" + ToolsUtil.getDeviceId();
        LogUtils.e(TAG, "-----请求链接的url----url=" + requestUrl);
        // The QR bitmap encodes the full offline URL at a requested size of 220.
        imvOfflinePayCode.setImageBitmap(ToolsUtil.getQRCode(requestUrl, 220));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ToolsUtil.ISCOUNT) {

        }
        // Cancelled so a pending payment timer cannot call finish on a destroyed activity.
        if (paySuccessOverTimer != null) {
            paySuccessOverTimer.cancel();
        }

        if (contentWebView != null) {
            LogUtils.e(TAG, "清除缓存");
            ((ViewGroup) contentWebView.getParent()).removeView(contentWebView);
            // The WebView is removed from its parent before destroy, and nulling the field makes
            // the close button's null check skip it afterwards.
            contentWebView.destroy();
            contentWebView = null;
        }
        if (mainReceiver != null) {
            unregisterReceiver(mainReceiver);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key follows the same rules as the close button: go back a page before payment,
        // finish after it. Any other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && contentWebView.canGoBack()) {
            LogUtils.e(TAG, "---返回上一级---payment_done:" + payment_done);
            if (payment_done) {
                finish();
            } else {
                contentWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                contentWebView.goBack();
            }
            return true;
        }
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // Back with no page history ends the activity.
        finish();
        return true;
    }

    private class MainReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the single registered action closes the activity.
            if (intent.getAction().equals("add_advertise_action")) {
                finish();
            }
        }
    }

    private class JsInterface {
        public JsInterface() {
        }

        /**
         * 需要在此方法上添加注解@JavascriptInterface 不然无法调用
         */
        @JavascriptInterface
        public void payment_done() {
            // Set before the timer starts, so a back or close during the three seconds already
            // finishes instead of going back.
            payment_done = true;
            LogUtils.e(TAG, "---JS回调内容!!!!!");
            if (ToolsUtil.ISCOUNT) {

            }
            // The bridge calls in on its own thread, which has no looper for the timer.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startLoopOverTime();
                }
            });
        }
    }


}
