/*
 * Activity that shows a titled web page in a WebView and closes when the close image is tapped.
 * The ContentType intent extra picks the page. A value of 1, which is also the default when the
 * extra is absent, loads the licence URL with the permit title; any other value loads the privacy
 * URL with the protection title. Links opened inside the page load in the same WebView, JavaScript
 * is enabled, and load progress is logged.
 */
package com.quamedex.dofuncarhelp.view.window;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamedex.dofuncarhelp.api.QuameDexApiConstant;
import com.quamedex.dofuncarhelp.main.R;
import com.quamedex.bases.utils.DFLog;
import com.quamedex.dofuncarhelp.utils.LogUtils;

/**
 * 使用许可证服务证书
 */
public class UsePermitProtectActivity extends Activity {
	private ImageView imvClose ;
	private WebView contentWebView ;
	private TextView contentTitle ;
	private String requestUrl ;
	private String TAG  = "UsePermitProtectActivity" ;
	private int requestType = 1;


	private void initView() {
		imvClose = (ImageView)findViewById(R.id.img_info_close) ;
		contentTitle = (TextView)findViewById(R.id.tv_content_title) ;
		contentWebView = (WebView)findViewById(R.id.content_webView) ;
		imvClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if (getIntent() != null) {
			// A missing extra yields the default 1, so the licence page is shown.
			requestType = getIntent().getIntExtra("ContentType", 1);
		}
		if(requestType == 1){ //使用许可证服务证书
			requestUrl = QuameDexApiConstant.ConstantApi.USER_LICENSE_URL ;
			contentTitle.setText(getResources().getString(R.string.tv_use_permit));
		}else{ //隐私权保护
			requestUrl = QuameDexApiConstant.ConstantApi.USER_PRIVACY_URL ;
			contentTitle.setText(getResources().getString(R.string.tv_use_protect));
		}

		LogUtils.e(TAG,"-----请求链接的url----url="+requestUrl);
		contentWebView.loadUrl(requestUrl);
		WebSettings webset = contentWebView.getSettings();
		webset.setTextSize(WebSettings.TextSize.NORMAL);
		webset.setCacheMode(WebSettings.LOAD_DEFAULT);
		webset.setJavaScriptEnabled(true);
		// Loading the URL here and returning true keeps navigation inside this WebView instead of
		// passing it to another app.
		contentWebView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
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

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

		LogUtils.e(TAG, "-----onCreate()--------");
		// Full screen is applied on every display except one exactly 864 pixels tall and 768 wide.
		if (outMetrics.heightPixels != 864 || outMetrics.widthPixels != 768) {

			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

		}

		// The layout must be set before initView, because its findViewById calls need the layout
		// in place to return the views.
		setContentView(R.layout.activity_use_permit);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (contentWebView != null) {
			DFLog.e(TAG,"清除缓存");
		}
	}
}
