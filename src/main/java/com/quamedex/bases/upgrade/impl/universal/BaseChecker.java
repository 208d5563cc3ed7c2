/*
 * Abstract upgrade checker that sends the subclass's HTTP request, tagged with the session's tag,
 * and turns the JSON reply into an UpgradeBean passed on through transmitResult(). Subclasses
 * supply the request builder, a strategy id and a cid. A successful parse also stores whether an
 * upgrade exists and the new version code in shared preferences. Cancelling matches requests by
 * tag, so any request carrying an equal tag is cancelled too.
 */
package com.quamedex.bases.upgrade.impl.universal;

import android.text.TextUtils;

import com.quamedex.bases.net.request.HttpUtils;
import com.quamedex.bases.net.request.Request;
import com.quamedex.bases.net.request.RequestCallback;
import com.quamedex.bases.upgrade.UpgradeChecker;
import com.quamedex.bases.upgrade.UpgradeManager;
import com.quamedex.bases.utils.AppUtils;
import com.quamedex.bases.utils.CoverterUtil;
import com.quamedex.bases.utils.DFLog;
import com.quamedex.bases.utils.Objects;
import com.quamedex.bases.utils.SpUtils;

import org.json.JSONObject;

public abstract class BaseChecker extends UpgradeChecker implements RequestCallback<String> {

    public abstract String getStrategyId();

    public abstract String cid();

    @Override
    public void cancelCheck() {
        // Cancels every pending request whose tag equals the session's tag, including ones not
        // started by this checker.
        HttpUtils.get().cancel(new Request.Filter() {
            @Override
            public boolean apply(Request request) {
                return Objects.equals(request.tag(), session.tag());
            }
        });
    }

    public abstract Request.Builder getRequest();

    @Override
    public void check() {
        // getRequest() must not return null. Callbacks are asked not to come on the main thread,
        // so onSuccess and onError run off the UI thread.
        HttpUtils.get().request(Objects.requireNonNull(getRequest()).tag(session.tag()).callbackOnMainThread(false).callback(this).build());
    }

    @Override
    public void onError(Exception e) {
        e.printStackTrace();
        // A failed result carries the exception, and transmitResult() receives it with the label
        // "Error".
        UpgradeBean upgradeBean = new UpgradeBean(false, e);
        transmitResult("Error", upgradeBean);
    }

    @Override
    public void onSuccess(String s) {
        DFLog.json(s);
        // The result starts as successful with no upgrade; the upgrade flag is raised below only
        // when a newer version code is found.
        UpgradeBean upgradeBean = new UpgradeBean(true, null);
        try {
            JSONObject json = new JSONObject(s);
            Response response = new Response();
            response.setCode(json.optString("code"));
            response.setMsg(json.optString("msg"));
            JSONObject data = json.optJSONObject("data");

            // Stays -1 when the reply has no data object, and -1 is then what is stored as
            // "newVersionCode".
            int verCode = -1;
            if (data != null) {
                Bean bean = new Bean();
                // path is read with getString, so a missing path throws and the reply goes to
                // onError(); the other fields use optString and default to empty strings. The
                // version code comes from the "flag" key.
                bean.setPath(data.getString("path"))
                        .setName(data.optString("name"))
                        .setPackageName(data.optString("packageName"))
                        .setVersionName(data.optString("version"))
                        .setVersionCode(data.optString("flag"))
                        .setTitle(data.optString("title"))
                        .setDescribe(data.optString("describe"))
                        .setKey(data.optString("key"))
                        .setAppId(data.optString("appId"))
                        .setForcedUpgrade(data.optString("force"));
                response.setBody(bean);
                verCode = CoverterUtil.parseInt(bean.getVersionCode());
                // An upgrade needs a non-empty flag above the installed version code. For example,
                // flag "57" against installed 56 gives true, and flag "56" gives false.
                if (!TextUtils.isEmpty(bean.getVersionCode()) && verCode > AppUtils.getVerCode(UpgradeManager.get().getHostContext())) {
                    upgradeBean.setUpgrade(true);
                }
            }
            SpUtils.putBoolean(UpgradeManager.get().getHostContext(), "haveUpgrade", upgradeBean.isUpgrade());
            SpUtils.putInt(UpgradeManager.get().getHostContext(), "newVersionCode", verCode);
            upgradeBean.setResponse(response);
        } catch (Exception e) {
            // A parse failure is reported as an error, and the return keeps a "Success" result
            // from being sent as well.
            onError(e);
            return;
        }
        transmitResult("Success", upgradeBean);
    }

}
