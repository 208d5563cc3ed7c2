/*
 * Keeps the bound user's profile for this device: getUserData asks the server whether the device
 * is bound, and the answer, live or cached, flows through handleData. A bound answer is turned
 * into a PersonalInfoBean, persisted field by field through PreferencesUtils and handed to the
 * callback. An unbound answer resets those same keys. The static getters, getPersonalInfo,
 * savePersonalInfo and deleteAllData all share one set of preference keys, so a key renamed in one
 * place must be renamed in every other.
 */
package com.quamedex.dofuncarhelp.main;

import com.android.volley.NetworkResponse;
import com.quamedex.dofuncarhelp.api.QuameDexApiConstant;
import com.quamedex.dofuncarhelp.app.QuamedexApplication;
import com.quamedex.dofuncarhelp.bean.PersonalInfoBean;
import com.quamedex.dofuncarhelp.net.CacheVolleyError;
import com.quamedex.dofuncarhelp.net.HttpManager;
import com.quamedex.dofuncarhelp.net.ParamBuilder;
import com.quamedex.bases.utils.DFLog;
import com.quamedex.dofuncarhelp.utils.FileUtils;
import com.quamedex.dofuncarhelp.utils.LogUtils;
import com.quamedex.dofuncarhelp.utils.PreferencesUtils;
import com.quamedex.dofuncarhelp.utils.ToolsUtil;

import org.json.JSONObject;

public class UserManager implements IUserManager {

    private static final String TAG = UserManager.class.getSimpleName();
    /**
     * Used only on the handleData path, to record the bind status and, on an unbind answer, to
     * call deleteHead.
     */
    private FileUtils fileUtils = new FileUtils();

    /**
     * The private constructor means instances only come from getInstance.
     */
    private UserManager() {
    }

    /**
     * The holder class is initialised the first time getInstance touches it, and JVM class
     * initialisation runs once, so every caller gets the same instance without explicit locking.
     */
    private static class InstanceHolder {
        static UserManager instance = new UserManager();
    }

    public static UserManager getInstance() {
        return UserManager.InstanceHolder.instance;
    }

    /**
     * Each string getter reads the key that savePersonalInfo writes and returns null when the key
     * was never written or was reset by deleteAllData.
     */
    public static String getModelName() {
        return PreferencesUtils.getString(QuamedexApplication.getAppContext(), "modelName", null);
    }

    public static String getLicenceNo() {
        return PreferencesUtils.getString(QuamedexApplication.getAppContext(), "licenceNo", null);
    }

    public static String getBrandId() {
        return PreferencesUtils.getString(QuamedexApplication.getAppContext(), "brandId", null);
    }

    public static String getBrandName() {
        return PreferencesUtils.getString(QuamedexApplication.getAppContext(), "brandName", null);
    }

    public static String getUserName() {
        return PreferencesUtils.getString(QuamedexApplication.getAppContext(), "nickName", null);
    }

    public static String getAvater() {
        return PreferencesUtils.getString(QuamedexApplication.getAppContext(), "avatar", null);
    }

    /**
     * The int getters default to 0 when a key was never written. After deleteAllData the total
     * getters return -1 and the remain getters return 0, so a cleared store differs from an empty
     * one.
     */
    public static int getDrivingLicenseTotalTime() {
        return PreferencesUtils.getInt(QuamedexApplication.getAppContext(), "EDrivingTotal", 0);
    }

    public static int getDrivingLicenseRemainTime() {

        return PreferencesUtils.getInt(QuamedexApplication.getAppContext(), "EDrivingRemain", 0);
    }

    public static int getDriverLicenseTotalTime() {
        return PreferencesUtils.getInt(QuamedexApplication.getAppContext(), "EDriverTotal", 0);
    }

    public static int getDrivierLicenseRemainTime() {
        return PreferencesUtils.getInt(QuamedexApplication.getAppContext(), "EDriverRemain", 0);
    }

    public static int getInsuranceTotalTime() {
        return PreferencesUtils.getInt(QuamedexApplication.getAppContext(), "EInsuranceTotal", 0);
    }

    public static int getInsuranceRemainTime() {
        return PreferencesUtils.getInt(QuamedexApplication.getAppContext(), "EInsuranceRemain", 0);
    }


    @Override
    public void getUserData(final UserDataCallback callback) {

        // The request carries a fixed business and channel value plus this device's id from
        // ToolsUtil.
        final ParamBuilder builder = ParamBuilder.create()
                .add("business", "binding_the_user_info")
                .add("channel", "car")
                .add("deviceId", ToolsUtil.getDeviceId());


        HttpManager.getInstance().doJson(QuameDexApiConstant.ConstantApi.BIND_GET_USER_INFO_URL, builder.build(),
                new HttpManager.HttpCallback() {

                    // Response "code" "0" with data.returnStatus "bind" takes the success path.
                    // Code "0" with any other status clears stored data and calls onNoBind.
                    // Missing data, or any code other than "0", calls onNoBind but leaves stored
                    // values untouched. For example, {"code":"1"} gives onNoBind and the old
                    // profile can still be read.
                    private void handleData(JSONObject jsonObject) {
                        final String code = jsonObject.optString("code");
                        if ("0".equals(code)) {
                            //正常 看 data 里面returnStatus 是否是 bind
                            final JSONObject dataObject = jsonObject.optJSONObject("data");
                            if (dataObject != null) {

                                final String status = dataObject.optString("returnStatus");
                                if ("bind".equals(status)) {
                                    //绑定
                                    fileUtils.insertBindStatus(true);
                                    // The bean is parsed from the whole response, not from
                                    // dataObject. If parsing yields null, the bind flag is already
                                    // set to true, nothing is saved and no callback method is
                                    // invoked.
                                    final PersonalInfoBean infoBean = ToolsUtil.jsonToPersonInfobean(jsonObject);
                                    if (infoBean != null) {
                                        // calculateAnnualExamined runs on the bean before
                                        // savePersonalInfo, so whatever it sets is what gets
                                        // persisted and passed to onSuccess.
                                        ToolsUtil.calculateAnnualExamined(infoBean);
                                        savePersonalInfo(infoBean);

                                        if (callback != null) {
                                            callback.onSuccess(infoBean);
                                        }
                                    }
                                } else {
                                    //未绑定
                                    fileUtils.insertBindStatus(false);
                                    fileUtils.deleteHead();
                                    deleteAllData();
                                    if (callback != null) {
                                        callback.onNoBind();
                                    }
                                }

                            } else {
                                if (callback != null) {
                                    callback.onNoBind();
                                }
                            }
                        } else {
                            if (callback != null) {
                                callback.onNoBind();
                            }
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        // Logs the full JSON response at debug level before any parsing.
                        DFLog.d(TAG, "getUserData %s", jsonObject.toString());
                        handleData(jsonObject);
                    }

                    @Override
                    public void onFail(Exception e) {
                        e.printStackTrace();
                        // A CacheVolleyError carries the last cached response, which goes through
                        // the same handler as a live one. Any other exception turns into onFailure.
                        if (e instanceof CacheVolleyError) {
                            final NetworkResponse response = ((CacheVolleyError) e).cache;
                            // If the cached response or its data is null, the resulting exception
                            // lands in the catch below and becomes onFailure, just like a body
                            // that is not valid JSON.
                            try {
                                // The cached bytes are decoded as UTF-8 before being parsed back
                                // into a JSONObject.
                                String jsonString = new String(response.data, "utf-8");
                                final JSONObject jsonObject = new JSONObject(jsonString);
                                handleData(jsonObject);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                                if (callback != null) {
                                    callback.onFailure();
                                }
                            }
                        } else if (callback != null) {
                            callback.onFailure();
                        }
                    }
                });

    }

    /**
     * Each value is written under the key its static getter reads. getExaminedInfoBean must be
     * non-null: otherwise a NullPointerException is thrown after the six strings are already
     * stored, leaving the examined counters from the previous save.
     */
    public void savePersonalInfo(PersonalInfoBean infoBean) {
        PreferencesUtils.putString(QuamedexApplication.getAppContext(), "modelName", infoBean.getModelname());
        PreferencesUtils.putString(QuamedexApplication.getAppContext(), "licenceNo", infoBean.getLicenceno());
        PreferencesUtils.putString(QuamedexApplication.getAppContext(), "brandId", infoBean.getBrandid());
        PreferencesUtils.putString(QuamedexApplication.getAppContext(), "brandName", infoBean.getBrandname());
        PreferencesUtils.putString(QuamedexApplication.getAppContext(), "nickName", infoBean.getUserName());
        PreferencesUtils.putString(QuamedexApplication.getAppContext(), "avatar", infoBean.getAvatar());

        PreferencesUtils.putInt(QuamedexApplication.getAppContext(), "EDrivingTotal", infoBean.getExaminedInfoBean().getDrivingLicenseTotalTime());
        PreferencesUtils.putInt(QuamedexApplication.getAppContext(), "EDrivingRemain", infoBean.getExaminedInfoBean().getDrivingLicenseRemainTime());


        PreferencesUtils.putInt(QuamedexApplication.getAppContext(), "EDriverTotal", infoBean.getExaminedInfoBean().getDriverLicenseTotalTime());
        PreferencesUtils.putInt(QuamedexApplication.getAppContext(), "EDriverRemain", infoBean.getExaminedInfoBean().getDriverLicenseRemainTime());


        PreferencesUtils.putInt(QuamedexApplication.getAppContext(), "EInsuranceTotal", infoBean.getExaminedInfoBean().getInsuranceTotalTime());
        PreferencesUtils.putInt(QuamedexApplication.getAppContext(), "EInsuranceRemain", infoBean.getExaminedInfoBean().getInsuranceRemainTime());
    }

    /**
     * Builds fresh objects from preferences on every call, with no network access. Changes made to
     * the returned bean are not stored unless it is passed to savePersonalInfo.
     */
    public PersonalInfoBean getPersonalInfo() {
        final PersonalInfoBean infoBean = new PersonalInfoBean();
        infoBean.setUserName(getUserName());
        infoBean.setModelname(getModelName());
        infoBean.setLicenceno(getLicenceNo());
        infoBean.setAvatar(getAvater());
        infoBean.setBrandid(getBrandId());
        infoBean.setBrandname(getBrandName());

        final PersonalInfoBean.ExaminedInfoBean infoBean1 = new PersonalInfoBean.ExaminedInfoBean();
        infoBean1.setDrivingLicenseTotalTime(getDrivingLicenseTotalTime());
        infoBean1.setDrivingLicenseRemainTime(getDrivingLicenseRemainTime());

        infoBean1.setDriverLicenseTotalTime(getDriverLicenseTotalTime());
        infoBean1.setDriverLicenseRemainTime(getDrivierLicenseRemainTime());

        infoBean1.setInsuranceTotalTime(getInsuranceTotalTime());
        infoBean1.setInsuranceRemainTime(getInsuranceRemainTime());

        infoBean.setExaminedInfoBean(infoBean1);
        return infoBean;
    }

    /**
     * Overwrites every key savePersonalInfo writes rather than removing them. The strings become
     * null, the totals -1 and the remains 0.
     */
    public void deleteAllData() {
        PreferencesUtils.putString(QuamedexApplication.getAppContext(), "modelName", null);
        PreferencesUtils.putString(QuamedexApplication.getAppContext(), "licenceNo", null);
        PreferencesUtils.putString(QuamedexApplication.getAppContext(), "brandId", null);
        PreferencesUtils.putString(QuamedexApplication.getAppContext(), "brandName", null);
        PreferencesUtils.putString(QuamedexApplication.getAppContext(), "nickName", null);
        PreferencesUtils.putString(QuamedexApplication.getAppContext(), "avatar", null);

        // A total of -1 is what the getters report after a reset, unlike their default of 0. The
        // log call at the end reads brandName back, which shows null once the reset has been
        // stored.
        PreferencesUtils.putInt(QuamedexApplication.getAppContext(), "EDrivingTotal", -1);
        PreferencesUtils.putInt(QuamedexApplication.getAppContext(), "EDrivingRemain", 0);


        PreferencesUtils.putInt(QuamedexApplication.getAppContext(), "EDriverTotal", -1);
        PreferencesUtils.putInt(QuamedexApplication.getAppContext(), "EDriverRemain", 0);


        PreferencesUtils.putInt(QuamedexApplication.getAppContext(), "EInsuranceTotal", -1);
        PreferencesUtils.putInt(QuamedexApplication.getAppContext(), "EInsuranceRemain", 0);
        LogUtils.e(TAG, "删除后的数据 " + getBrandName());
    }
}
