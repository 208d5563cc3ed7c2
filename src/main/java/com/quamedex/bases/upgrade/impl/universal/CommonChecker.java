/*
 * Builds the HTTP GET request that asks the upgrade service whether a newer version exists. A
 * Builder collects the URL, cid, strategy id, report URL, origin flag and any extra query
 * parameters and headers, and build() requires a non-empty strategy id. InternalRequestConfig
 * reads those builder fields on each call and fills in defaults for empty ones. getRequest
 * combines them with device and app details into a sorted, encoded query string and adds an
 * Origin-Flag header.
 */
package com.quamedex.bases.upgrade.impl.universal;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.quamedex.bases.net.request.Request;
import com.quamedex.bases.net.request.RequestOption;
import com.quamedex.bases.upgrade.RequestConfig;
import com.quamedex.bases.upgrade.UpgradeManager;
import com.quamedex.bases.utils.AppUtils;
import com.quamedex.bases.utils.DeviceUtils;
import com.quamedex.bases.utils.Objects;
import com.quamedex.bases.utils.SystemUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class CommonChecker extends BaseChecker {
	private Builder mBuilder;
	private RequestConfig mRequestConfig;
	public final static String RELEASE_URL = "http://gateway.vendor.example/dsps/upgradeauto/upinfo";
	public final static String RELEASE_REPORT_URL = "http://gateway.vendor.example/dsps/upgradeauto/upresult";

	public static class Builder {
		private String mUrl;
		private String mCid = null;
		private String mStrategyId = null;
		private String mReportUrl;
		private String mOriginFlag = null;
		/**
		 * Set by build(); after that, each setter that calls checkBuilded throws
		 * IllegalStateException.
		 */
		private boolean mBuild;
		private Map<String, String> mParams, mRequestHeader;

		private void checkBuilded() {
			if (mBuild) {
				throw new IllegalStateException("already build.");
			}
		}

		private void checkNotEmpty(String s, String name) {
			if (TextUtils.isEmpty(s)) {
				throw new IllegalArgumentException(name + " must not be null.");
			}
		}

		/**
		 * Extra query parameters are added after the built-in ones in getParamsMap, so a key such
		 * as "cid" given here replaces the built-in value.
		 */
		public Builder addParam(String key, String value) {
			if (mParams == null) {
				mParams = new HashMap<>();
			}
			mParams.put(key, value);
			return this;
		}

		public Builder addRequestHeader(String key, String value) {
			if (mRequestHeader == null) {
				mRequestHeader = new HashMap<>();
			}
			mRequestHeader.put(key, value);
			return this;
		}

		/**
		 * A null or empty strategy id makes this throw IllegalArgumentException.
		 */
		public CommonChecker build() {
			mBuild = true;
			checkNotEmpty(mStrategyId, "strategyId");
			return new CommonChecker(this);
		}

		public Builder cid(String cid) {
			checkBuilded();
			mCid = cid;
			return this;
		}

		public Builder originFlag(String originFlag) {
			checkBuilded();
			mOriginFlag = originFlag;
			return this;
		}

		public Builder reportUrl(String reportUrl) {
			mReportUrl = reportUrl;
			return this;
		}

		public Builder strategyId(String id) {
			checkBuilded();
			mStrategyId = id;
			return this;
		}

		public Builder url(String url) {
			checkBuilded();
			mUrl = url;
			return this;
		}
	}

	/**
	 * Holds the builder itself rather than copies of its fields, so each method returns the
	 * builder's current value, with a default substituted when that value is empty.
	 */
	private static class InternalRequestConfig implements RequestConfig {
		private Builder mRequestBuilder;

		public InternalRequestConfig(Builder requestBuilder) {
			mRequestBuilder = requestBuilder;
		}

		@Override
		public String cid() {
			String cid = mRequestBuilder.mCid;
			// A null or empty cid falls back to the device id.
			return TextUtils.isEmpty(cid) ? DeviceUtils.getDeviceId() : cid;
		}

		@Override
		public String originFlagForRequestHeader() {
			if (TextUtils.isEmpty(mRequestBuilder.mOriginFlag)) {
				return "car";
			} else {
				return mRequestBuilder.mOriginFlag;
			}
		}

		@Override
		public String reportUrl() {
			if (TextUtils.isEmpty(mRequestBuilder.mReportUrl)) {
				return RELEASE_REPORT_URL;
			}
			return mRequestBuilder.mReportUrl;
		}

		@Override
		public String requestUrl() {
			String url = mRequestBuilder.mUrl;
			if (TextUtils.isEmpty(url)) {
				return RELEASE_URL;
			}
			return url;
		}

		@Override
		public String strategyId() {
			return mRequestBuilder.mStrategyId;
		}
	}

	public CommonChecker(Builder builder) {
		mBuilder = builder;
		mRequestConfig = new InternalRequestConfig(builder);
	}

	@Override
	public String cid() {
		return mRequestConfig.cid();
	}

	private Map<String, String> getParamsMap(Context context, Builder builder) {
		// TreeMap keeps the keys in alphabetical order, so the query always lists them in a fixed
		// order: androidVersion, cid, flag, language, plat, strategyId, systemVersion, with any
		// extra keys sorted in among them.
		Map<String, String> map = new TreeMap<String, String>();
		map.put("androidVersion", Build.VERSION.RELEASE);// Android版本
		map.put("cid", cid());
		map.put("flag", String.valueOf(AppUtils.getVerCode(context)));
		map.put("language", AppUtils.getLanguage());
		map.put("plat", Build.MODEL);// 手机型号
		map.put("strategyId", builder.mStrategyId);
		String systemVersion = SystemUtils.getString(context, "ro.tw.version");
		// When the system property is missing or empty, a fixed placeholder string is sent
		// instead.
		map.put("systemVersion", TextUtils.isEmpty(systemVersion) ? "未知" : systemVersion);
		if (mBuilder.mParams != null) {
			map.putAll(mBuilder.mParams);
		}
		return map;
	}

	@Override
	public Request.Builder getRequest() {
		final Builder builder = mBuilder;
		Objects.requireNonNull(builder, "builder == null.");
		StringBuilder sb = new StringBuilder(mRequestConfig.requestUrl());
		sb.append("?");
		Map<String, String> params = getParamsMap(UpgradeManager.get().getHostContext(), builder);
		// size counts the entries still to be written, so "&" follows every pair except the last;
		// with params a=1 and b=2 the result is url?a=1&b=2.
		int size = params.size();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// encoded: a raw "未知" or a model with spaces makes the request line invalid (HTTP 400)
			sb.append(entry.getKey()).append("=").append(Uri.encode(entry.getValue()));
			if (size != 1) {
				sb.append("&");
			}
			size--;
		}
		RequestOption requestOption = new RequestOption();
		// The Origin-Flag header is always set, to "car" unless an origin flag was given, and the
		// custom headers are added after it.
		requestOption.addRequestHeader("Origin-Flag", mRequestConfig.originFlagForRequestHeader());
		if (mBuilder.mRequestHeader != null) {
			requestOption.addRequestHeaders(mBuilder.mRequestHeader);
		}
		Request.Builder request = (Request.Builder) new Request.Builder().requestConfig(requestOption).url(sb.toString());
		return request;
	}

	@Override
	public RequestConfig getRequestConfig() {
		return mRequestConfig;
	}

	@Override
	public String getStrategyId() {
		return mRequestConfig.strategyId();
	}

}
