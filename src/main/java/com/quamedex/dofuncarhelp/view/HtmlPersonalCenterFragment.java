/*
 * Shows one of three panels (a flow-recharge web page, a recharge prompt or a no-network notice),
 * picked by the "personalFragmentKey" argument. The web page URL carries the SIM ICCID and an MD5
 * signature. The bind button broadcasts "bindDevice". A "refresh.data" broadcast, which
 * BindDeviceActivity sends from its onDestroy, reaches BindReceiver, which posts message 4 to
 * mHandler. On the main thread that message refreshes the user info, clears the WebView cache and
 * reloads the page. The same handler also turns a JSON string into a PersonalInfoBean, stores it
 * in UserManager and saves the avatar as "head.png".
 */
package com.quamedex.dofuncarhelp.view;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.quamedex.dofuncarhelp.api.QuameDexApiConstant;
import com.quamedex.dofuncarhelp.app.QuamedexApplication;
import com.quamedex.dofuncarhelp.bean.PersonalInfoBean;
import com.quamedex.dofuncarhelp.main.IUserManager;
import com.quamedex.dofuncarhelp.main.R;
import com.quamedex.dofuncarhelp.main.SimCardReadManager;
import com.quamedex.dofuncarhelp.main.UserManager;
import com.quamedex.dofuncarhelp.net.HttpManager;
import com.quamedex.dofuncarhelp.utils.DeviceInfoUtil;
import com.quamedex.dofuncarhelp.utils.FileUtils;
import com.quamedex.dofuncarhelp.utils.HttpUtils;
import com.quamedex.dofuncarhelp.utils.LogUtils;
import cn.mellator.user.util.MD5Util;
import com.quamedex.dofuncarhelp.utils.StringUtil;
import com.quamedex.dofuncarhelp.utils.TextUtil;
import com.quamedex.dofuncarhelp.utils.ToolsUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HtmlPersonalCenterFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = "HtmlPersonalCenterFragment";
	private View view;
	public WebView personalCenterWebview;
	private ProgressBar mProgressBar;
	private RelativeLayout webviewRelayout;
	private RelativeLayout networkRelayout;
	private RelativeLayout flowRechangeRelayout;
	private TextView progressValue;
	private static final String APP_CACAHE_DIRNAME = "/webcache";
	private TextView tvBindDevice;
	private TextView openSetting;
	private FileUtils fileUtils = new FileUtils();
	private BindReceiver bindReciver;
	private boolean isBindFinish = false;
	/**
	 * Holds the bean parsed by handler message 520; it stays null until such a message is parsed
	 * successfully.
	 */
	private PersonalInfoBean personInfoBean;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A null parent with attachToRoot false returns the layout unattached, so the fragment
		// framework attaches it to the container itself.
		view = inflater.inflate(R.layout.html_personal_center_fragment, null, false);
		initView();
		// The receiver is registered on the host activity, and onDestroyView unregisters it there.
		registerBrocastReceiver();
		return view;
	}

	private void initView() {
		personalCenterWebview = (WebView) view.findViewById(R.id.personal_center_webview);
		mProgressBar = (ProgressBar) view.findViewById(R.id.pregress_bar);
		progressValue = (TextView) view.findViewById(R.id.progress_value);
		flowRechangeRelayout = (RelativeLayout) view.findViewById(R.id.flowRechange_relayout);
		networkRelayout = (RelativeLayout) view.findViewById(R.id.network_relayout);
		webviewRelayout = (RelativeLayout) view.findViewById(R.id.webview_relayout);
		openSetting = (TextView) view.findViewById(R.id.tv_open_setting);
		tvBindDevice = (TextView) view.findViewById(R.id.tv_binding_device);
		openSetting.setOnClickListener(this);
		// loadContent reads getArguments(), so the fragment must be created with an arguments
		// Bundle or this call throws.
		loadContent();
		tvBindDevice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				LogUtils.e(TAG, "---点击绑定");
				Intent intent = new Intent();
				// The broadcast goes out through the host activity with only the "bindDevice"
				// action set; whatever listens for it decides how binding starts.
				intent.setAction("bindDevice");
				getActivity().sendBroadcast(intent);
			}
		});
	}
	//请求用户信息
		private void requestUserInfo() {
			// Only onSuccess does anything, and updatePersonInfo ignores the bean passed in here:
			// it reads the avatar from UserManager's stored PersonalInfo instead.
			UserManager.getInstance().getUserData(new IUserManager.UserDataCallback() {

				@Override
				public void onSuccess(PersonalInfoBean personInfoBean) {
					updatePersonInfo();
				}

				@Override
				public void onNoBind() {
				}

				@Override
				public void onFailure() {
				}
			});
		}
		private void updatePersonInfo() {
			// An empty or null avatar URL skips the image fetch entirely, so the previously saved
			// "head.png" stays as it was.
			String imageUrl =   UserManager.getInstance().getPersonalInfo().getAvatar();
			if (!TextUtil.isEmptyOrNull(imageUrl)) {
				HttpManager.getInstance().getImageLoader().get(imageUrl, new ImageLoader.ImageListener() {
					@Override
					public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
						Bitmap bitmap  = response.getBitmap();
						if (bitmap != null) {
							// Volley's ImageLoader can call onResponse once with a null bitmap
							// before the download finishes, so the null check stops an empty image
							// from being saved.
							FileUtils.saveHeadPictrue("head.png", bitmap);
						}
						}

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
			}
		}
	public class BindReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the "refresh.data" action is handled; the work goes through the main-looper
			// handler instead of running inside the receiver callback.
			if (intent.getAction().equals("refresh.data")) {
				if (null != mHandler) {
					LogUtils.e(TAG, "------收到广播--------更新数据");
					// What 4 leads to a network check, then a user-info request, a cache clear and
					// a reload of the web page.
					mHandler.sendEmptyMessage(4);
				}
			}
		}
	}
	private void registerBrocastReceiver() {
		bindReciver = new BindReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("refresh.data");
		getActivity().registerReceiver(bindReciver, filter);
	}

	private void loadContent() {
		// "3" shows the web page, "0" the recharge prompt and "1" the no-network panel; any other
		// value or a missing key leaves all three panels as the layout inflated them.
		String keyString = (String) getArguments().get("personalFragmentKey");
		LogUtils.e(TAG, "传值 " + keyString);
		if ("3".equals(keyString)) {
			loadWebView();
		} else if("0".equals(keyString)){
			showRechangeView();
		}else if ("1".equals(keyString)) {
			showNotNetworkView();
		}
	}

	private void showNotNetworkView() {
		networkRelayout.setVisibility(View.VISIBLE);
		flowRechangeRelayout.setVisibility(View.GONE);
		webviewRelayout.setVisibility(View.GONE);
	}
	private void showRechangeView() {
		flowRechangeRelayout.setVisibility(View.VISIBLE);
		networkRelayout.setVisibility(View.GONE);
		webviewRelayout.setVisibility(View.GONE);
	}
	private void loadWebView() {
		webviewRelayout.setVisibility(View.VISIBLE);
		networkRelayout.setVisibility(View.GONE);
		flowRechangeRelayout.setVisibility(View.GONE);
		// LOAD_CACHE_ELSE_NETWORK serves any cached copy, however old, so a fresh page only comes
		// after clearWebCache, as the handler does on refresh.
		personalCenterWebview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		String iccid = SimCardReadManager.newInstance().getStandbyIccid();
		Map<String, String> params = new HashMap<String, String>();
		params.put("iccid", iccid);
		// The signature is the string from StringUtil.getSig over the single iccid parameter plus
		// a fixed suffix, hashed with MD5; the server presumably checks it against the same iccid.
		String sig = StringUtil.getSig(params) + "YOUR_SIG_SALT";
		String mySig = MD5Util.getHashMD5(sig).toString();
		// The base URL constant is expected to end where a query string can begin, because
		// "iccid=" is appended to it directly.
		String historyURL = QuameDexApiConstant.ConstantApi.GET_H5_FLOW_RECHARGE + "iccid=" + iccid
				+ "&appid=YOUR_APP_ID" + "&sig=" + mySig;
		LogUtils.e("HtmlPersonalCenterFragment", "-----请求链接的url----url=" + historyURL);
		personalCenterWebview.loadUrl(historyURL);
		WebSettings  webSettings = personalCenterWebview.getSettings();
		webSettings.setTextSize(WebSettings.TextSize.NORMAL);

		// 开启javascript支持
		webSettings.setJavaScriptEnabled(true);

		personalCenterWebview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL in this same view and returning true keeps every link inside the
				// embedded page instead of handing it to an external browser.
				view.loadUrl(url);
				return true;
			}
		});
		personalCenterWebview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				progressValue.setText(progress + "%");
				// The progress label and bar are hidden only when progress reaches 100; nothing in
				// this class shows them again for a later reload.
				if (progress == 100) {
					progressValue.setVisibility(View.GONE);
					mProgressBar.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unregisters from the same activity that registerBrocastReceiver used, then nulls the
		// field so onDestroy's null check skips a second unregister.
		if (bindReciver != null) {
			getActivity().unregisterReceiver(bindReciver);
			bindReciver = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtils.e(TAG, "---ondestroy()-");
		if (bindReciver != null) {
			getActivity().unregisterReceiver(bindReciver);
		}
		// Drops the WebView's disk cache and history and deletes the activity's WebView database
		// files.
		clearWebCache();
		// Removing all pending messages before nulling the handler stops a queued refresh from
		// running against a destroyed fragment.
		mHandler.removeCallbacksAndMessages(null);
		mHandler = null;
	}

	private void clearWebCache() {
		if (personalCenterWebview != null) {
			LogUtils.e(TAG, "清除缓存");
			personalCenterWebview.clearCache(true);
			personalCenterWebview.clearHistory();
			getActivity().deleteDatabase("WebView.db");
			getActivity().deleteDatabase("WebViewCache.db");
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case 4:
				// The refresh runs only when HttpUtils reports a network; otherwise a short
				// network-closed toast is shown.
				if (HttpUtils.isAvailable(QuamedexApplication.getAppContext())) {
					requestUserInfo();
					// The cache is cleared before loadWebView so the cache-first mode cannot serve
					// the stale page again.
					clearWebCache();
					loadWebView();
				} else {
					Toast.makeText(getActivity(), getResources().getString(R.string.network_close), Toast.LENGTH_SHORT).show();
				}
				break;
			case 520:
				String personInfo = (String) msg.obj;
				// An empty or null payload returns early, so neither parsing nor the avatar update
				// happens.
				if (TextUtils.isEmpty(personInfo)) {
					return;
				}
				JSONObject json;
				try {
					json = new JSONObject(personInfo);
					LogUtils.e(TAG, "------获取绑定状态成功!---json.toString="+json.toString());
					personInfoBean = ToolsUtil.jsonToPersonInfobean(json);
					if (null != personInfoBean) {
						// Annual-examination values are computed on the bean before it is stored,
						// so UserManager keeps the enriched copy.
						ToolsUtil.calculateAnnualExamined(personInfoBean);
					LogUtils.e(TAG, "----名称="+personInfoBean.getUserName());
					LogUtils.e(TAG, "----avtor="+personInfoBean.getAvatar());
					UserManager.getInstance().savePersonalInfo(personInfoBean);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// This runs even when JSON parsing fails, and then uses whatever PersonalInfo
				// UserManager already held.
				updatePersonInfo();
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_open_setting:
			LogUtils.e(TAG, "打开设置界面");
			// Opens the system wireless settings screen from the no-network panel so the user can
			// turn on a connection.
			Intent wifiIntent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
			getActivity().startActivity(wifiIntent);
			break;
		}
	}
}
