/*
 * Base for the object that turns an upgrade check result into a dialog and reacts to download
 * events. The checker passes results through dispatchResult, which calls the subclass and then an
 * optional listener. The dialog the subclass creates reports show and dismiss back here, and
 * dismissal ends the session. The download hooks are empty for subclasses to override, and a
 * completed download also posts a success report when getAppId is non-empty.
 */
package com.quamedex.bases.upgrade;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.quamedex.bases.net.request.HttpUtils;
import com.quamedex.bases.net.request.JsonBody;
import com.quamedex.bases.net.request.Request;
import com.quamedex.bases.net.request.RequestCallback;
import com.quamedex.bases.net.request.RequestOption;
import com.quamedex.bases.utils.DFLog;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

public abstract class UpgradeCheckNotifier implements DialogInterface.OnDismissListener, DialogInterface.OnShowListener {
    public abstract Dialog create(Activity activity);

    private ResultListener mResultListener;
    protected UpgradeSession session;

    protected abstract String getAppId();

    /**
     * Package-private entry point; the subclass handles the result before the external listener
     * sees it.
     */
    void dispatchResult(BaseBean result) {
        onReceiveResult(result);
        if (mResultListener != null) {
            mResultListener.onReceiveResult(result);
        }
    }

    public void onDownloadStart() {

    }

    public void onDownloadError(Throwable e) {

    }

    public void onDownloadPause() {

    }

    public void onDownloadProgress(long current, long total) {

    }

    public void onApkDownloadComplete(File apk) {

    }

    public void onDialogDismiss(Dialog dialog) {

    }

    public void onDialogShow(Dialog dialog) {

    }

    public abstract void onReceiveResult(BaseBean result);

    void setSession(UpgradeSession session) {
        this.session = session;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // Final, so dismissal always reaches onSessionFinish after the subclass hook; nothing
        // happens to the session when none is set.
        onDialogDismiss((Dialog) dialog);
        if (session != null) {
            session.onSessionFinish();
        }
    }

    public final void onDownloadComplete(File apk) {
        onApkDownloadComplete(apk);
        String appId = getAppId();
        if (!TextUtils.isEmpty(appId)) {
            //上报自升级成功
            RequestOption option = new RequestOption();
            // Requires a session at this point, since its request config supplies the report url,
            // the ids and the header.
            RequestConfig requestConfig = session.getRequestConfig();

            // TreeMap keeps the body keys in sorted order: appId, cid, strategyId.
            Map<String, Object> params = new TreeMap<>();
            params.put("appId", appId);
            params.put("cid", requestConfig.cid());
            params.put("strategyId", requestConfig.strategyId());
            option.addRequestHeader("Origin-Flag", requestConfig.originFlagForRequestHeader());
            // The callback runs off the main thread and only logs; the outcome of the report does
            // not change the session.
            HttpUtils.get().request(new Request.Builder()
                    .url(requestConfig.reportUrl())
                    .method("POST")
                    .body(new JsonBody(params))
                    .requestConfig(option)
                    .callbackOnMainThread(false)
                    .callback(new ReportCallBack())
                    .build());
        }
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        onDialogShow((Dialog) dialog);
    }

    public void setResultListener(ResultListener resultListener) {
        mResultListener = resultListener;
    }

    private static class ReportCallBack implements RequestCallback<String> {

        @Override
        public void onError(Exception e) {
            DFLog.d("自升级成功上报错误：" + e.getMessage());
        }

        @Override
        public void onSuccess(String result) {
            DFLog.json("自升级成功上报结果", result);
        }
    }

}
