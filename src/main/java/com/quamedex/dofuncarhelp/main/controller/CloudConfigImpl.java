/*
 * Fetches remote configuration over HTTP and hands the parsed results to ConfigCenter, which
 * stores them in memory and in ACache. The constructor takes the application context, an ACache
 * and the screen size in pixels. Each of the two request methods builds its parameters, posts them
 * through HttpManager.doJson and, only when the reply's code is "0", passes part of the reply to
 * ConfigCenter. Failures are only printed or logged, so callers get no signal and any earlier
 * stored config stays in place.
 */
package com.quamedex.dofuncarhelp.main.controller;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.quamedex.dofuncarhelp.api.QuameDexApiConstant;
import com.quamedex.dofuncarhelp.app.QuamedexApplication;
import com.quamedex.dofuncarhelp.net.HttpManager;
import com.quamedex.dofuncarhelp.net.ParamBuilder;
import com.quamedex.dofuncarhelp.utils.ACache;
import com.quamedex.bases.utils.DFLog;
import com.quamedex.dofuncarhelp.utils.FileUtils;
import com.quamedex.dofuncarhelp.utils.PreferencesUtils;
import com.quamedex.dofuncarhelp.utils.ToolsUtil;
import com.quamedex.upgrade.utils.Utils;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudConfigImpl implements IConfig {

    private static final String TAG = "CloudConfigImpl";
    private Context mContext;
    private FileUtils fileUtils;
    private ACache mACache;
    private Gson gson;
    private int width = 0;
    private int high = 0;

    public CloudConfigImpl() {
        mContext = QuamedexApplication.getAppContext();
        mACache = ACache.get(mContext);
        fileUtils = new FileUtils();
        getScreenHeight();
    }

    /**
     * Reads both width and height in pixels from the application's current display metrics, so the
     * values follow the orientation at construction time.
     */
    private void getScreenHeight() {
        DisplayMetrics displayMetrics = QuamedexApplication.getAppContext().getResources().getDisplayMetrics();
        width = displayMetrics.widthPixels;
        high = displayMetrics.heightPixels;
    }

    /**
     * 获取云控配置信息
     */
    @Override
    public void getAuthConfig() {
        // The model becomes the platform parameter, so no request is sent when it is empty.
        String model = ToolsUtil.getModel();
        if (TextUtils.isEmpty(model)) {
            return;
        }
        // Model SP9832A is reported to the server as TS8; every other model is sent unchanged.
        if (model.equals("SP9832A")){
            model = "TS8";
        }
        ParamBuilder params = ParamBuilder.create()
                .add("businessTypeCode", "carHelperModulePermission")
                .add("imeiId", ToolsUtil.getDeviceId())
                .add("oemid", Utils.getOemid())
                .add("platform", model);
        HttpManager.getInstance().doJson(QuameDexApiConstant.ConstantApi.CLOUD_PERMISSION_CONTROL_URL_NEW, params.build(), new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                DFLog.json("queryPermissionConfig", response.toString());
                try {
                    String code = response.optString("code", "");
                    // Only a non-empty data.resultList reaches putRemindConfig, which replaces the
                    // cached remind list. A reply without data or resultList throws a
                    // NullPointerException inside the try, and the catch absorbs it, so the old
                    // list remains.
                    if ("0".equals(code)) {
                        JSONObject data = response.optJSONObject("data");
                        JSONArray resultList = data.optJSONArray("resultList");
                        if (resultList.length() > 0) {
                            //存储到本地
                            ConfigCenter.getInstance().putRemindConfig(resultList);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(Exception e) {
                e.printStackTrace();
            }

        });
    }

    /**
     * 获取流量卡配置信息
     */
    @Override
    public void getFlowConfig() {
        // The version sent is the stored FLOW_CONFIG_VERSION, or v1.0.0 when none is saved;
        // nothing in this class writes that preference.
        String version = PreferencesUtils.getString(QuamedexApplication.getAppContext(),
                "FLOW_CONFIG_VERSION", "v1.0.0");
        ParamBuilder paramB = ParamBuilder.create()
                .add("appId", "YOUR_APP_ID")
                .add("appKey", "YOUR_APP_KEY")
                .add("version", version)
                .add("condition", "prd")
                .add("channel", "car");
        HttpManager.getInstance().doJson(QuameDexApiConstant.ConstantApi.GET_FLOW_AB_URL, paramB.build(), new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                DFLog.json("appConfigGet ", response.toString());
                try {
                    // getString throws JSONException when code, data or kvData is missing, and the
                    // catch absorbs it. data and kvData are read as text and parsed again, so
                    // either a JSON string or a nested object works, because getString returns an
                    // object's text form. A parsed kvData replaces the flow config through
                    // putFlowConfigData.
                    String code = response.getString("code");
                    if ("0".equals(code)) {
                        JSONObject jsonObject = new JSONObject(response.getString("data"));
                        JSONObject kvData = new JSONObject(jsonObject.getString("kvData"));
                        ConfigCenter.getInstance().putFlowConfigData(kvData);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(Exception e) {
                DFLog.d(TAG, "请求流量配置结果 onFail %s", new Object[]{e.toString()});
            }
        });
    }

    /**
     * Sends no request and stores nothing.
     */
    @Override
    public void getSimTipConfig() {

    }

}
