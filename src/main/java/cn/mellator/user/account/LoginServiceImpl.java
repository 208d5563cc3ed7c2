/*
 * Carries out the account calls of a login service: requesting a login QR code, polling for the
 * login result, fetching the user profile, refreshing the token and logging out, each as an HTTP
 * request whose JSON reply becomes a call on a caller-supplied callback. Token and user live in
 * the IUser store given at construction, so tokens saved by polling or refresh are what later
 * calls read. The calls depend on each other in order: tryRequestLoginResult takes the login key
 * that getLoginQrCode delivers, and getUserInfo, refreshToken and loginOut fail through their
 * callback while no token string is stored.
 */
package cn.mellator.user.account;

import android.content.Context;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.RemoteException;
import android.text.TextUtils;

import cn.mellator.user.bean.SimInfo;
import cn.mellator.user.bean.Token;
import cn.mellator.user.bean.UserBean;
import cn.mellator.user.response.LoginQrCodeResponse;
import cn.mellator.user.response.LoginResponse;
import cn.mellator.user.response.LogoutResponse;
import cn.mellator.user.response.TokenRefreshResponse;
import cn.mellator.user.util.Api;
import cn.mellator.user.util.SimCardUtil;
import cn.mellator.user.util.Util;

import com.quamedex.bases.device.Device;
import com.quamedex.bases.net.request.HttpUtils;
import com.quamedex.bases.net.request.JsonBody;
import com.quamedex.bases.net.request.Request;
import com.quamedex.bases.net.request.RequestCallback;
import com.quamedex.bases.net.request.RequestOption;
import com.quamedex.bases.system.SystemEnv;
import com.quamedex.bases.system.SystemProperties;
import com.quamedex.bases.utils.DFLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginServiceImpl {

    private static final String TAG = "LoginServiceImpl";

    private Context mContext;

    /**
     * Token and user store shared by every request here; requests read the token from it and
     * success handlers write their results back into it.
     */
    private IUser mIUser;

    /**
     * The context supplies the package manager, SIM query and screen size; the user store receives
     * every token and profile this class produces.
     */
    public LoginServiceImpl(Context context, IUser user) {
        mContext = context;
        mIUser = user;
    }

    /**
     * Adopts a token handed over by another caller only if it is newer than the stored one: with a
     * stored tokenTime of 1000, an incoming 1000 is ignored and 1001 is saved, and with nothing
     * stored any non-null token is saved. The user is saved along with it only when the token
     * string is non-empty, so an empty token can replace the stored token while the cached user
     * stays. synchronized keeps two concurrent hand-overs from both passing the comparison against
     * the same stored token.
     */
    public synchronized void compareTokenTime(final UserBean userBean, Token token) {
        if (token == null)
            return;
        Token current = mIUser.getTokenBean();
        long tokenTime = token.getTokenTime();
        // The caller's package is looked up from the binder calling pid for logging only; it plays
        // no part in the decision.
        if (DFLog.DEBUG) {
            DFLog.d(TAG, "compareTokenTime this %s %s", mContext.getPackageName(), current);
            DFLog.d(TAG, "compareTokenTime other %s %s", Util.getAppPackageNameByPid(mContext, Binder.getCallingPid()), token);
        }
        if (current != null && tokenTime <= current.getTokenTime()) {
            DFLog.d(TAG, "无新的token");
            return;
        } else {
            DFLog.d(TAG, "新的token %s", token);
            mIUser.saveTokenBean(token);
            if (!TextUtils.isEmpty(token.getToken())) {
                mIUser.saveUser(userBean);
            }
        }
    }

    public Token getCacheToken(){
        return mIUser.getTokenBean();
    }

    public UserBean getCacheUser(){
        return mIUser.getUser();
    }

    /**
     * Requests a login QR code for the given login type. The server receives the caller's package
     * name and its SHA-1 signature, the device id, model, screen size, system version and SIM
     * list; a successful reply supplies the QR content, a login key for tryRequestLoginResult and
     * an expiry value.
     */
    public void getLoginQrCode(@LoginType final int type, final String appKey, String packageName,
                               final LoginQrCodeResponse callback) {
        if (callback == null) {
            DFLog.e(TAG, "response is null");
            return;
        }
        int callingUid = Binder.getCallingUid();
        DFLog.d(TAG, "calling uid %s", callingUid);
        // Android gives installed apps uids from 10000 upward; for such callers the package name
        // comes from the uid and the packageName argument is ignored, so the argument only counts
        // for callers with lower uids.
        if (callingUid >= 10000) {
            packageName = mContext.getPackageManager().getNameForUid(callingUid);
        }
        // An empty name, whether from the argument or from a uid that maps to none, ends the call
        // with an error callback and no request.
        if (!TextUtils.isEmpty(packageName)) {
            final String sign = Util.getSha1ByPackageName(mContext, packageName);
            final String finalPackageName = packageName;
            DFLog.d(TAG, "packageName %s\n sha1 %s\n appKey %s\n", finalPackageName, sign, appKey);
            // A null SIM query leaves cardList out of the body entirely, while an empty list sends
            // an empty array.
            List<SimInfo> simInfos = SimCardUtil.querySimInfo(mContext);
            JSONArray jsonArray = null;
            if (simInfos != null) {
                jsonArray = new JSONArray();
                for (SimInfo simInfo : simInfos) {
                    jsonArray.put(simInfo.transformJson());
                }
            }
            Map<String, Object> body = new HashMap<>();
            body.put("cid", Device.INSTANCE.getUniqueId());
            body.put("type", type);
            body.put("appKey", appKey);
            body.put("appSign", sign);
            body.put("packageName", finalPackageName);
            body.put("supdCode", SystemEnv.isTopWaySystem() ? "TOPWAY" : "other");
            body.put("plat",android.os.Build.MODEL);
            // Sent as width x height, for example "1280x720".
            body.put("resolution", Util.getScreenWidth(mContext)+"x"+Util.getScreenHeight(mContext));

            //版本信息
            String version = SystemProperties.get("ro.tw.version", "unKnow");
            if (version != null){
                body.put("sysVersion", version);
            }
            if (jsonArray != null)
                body.put("cardList", jsonArray);
            // Unlike the other requests here, this one is sent with request() on the built Request
            // and asks for its callback on the main thread.
            new Request.Builder()
                    .method("POST")
                    .url(Api.LOGIN_QRCORE_URL)
                    .body(new JsonBody(body))
                    .callbackOnMainThread(true)
                    .callback(new RequestCallback<String>() {
                        @Override
                        public void onError(Exception e) {
                            e.printStackTrace();
                            try {
                                // The exception message, which may be null, becomes the error
                                // text.
                                callback.onError(e.getMessage());
                            } catch (RemoteException remoteException) {
                                remoteException.printStackTrace();
                            }
                        }

                        @Override
                        public void onSuccess(String s) {
                            DFLog.d(TAG, "getLoginQrCode onSuccess %s", s);
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                // The top-level code is read as a string; any value other than "0"
                                // is passed to onError unchanged.
                                String code = jsonObject.optString("code");
                                //0成功！其他失败
                                if ("0".equals(code)) {
                                    JSONObject data = jsonObject.optJSONObject("data");
                                    // With code "0" but no data object, neither callback method
                                    // runs.
                                    if (data != null) {
                                        String qrCode = data.optString("qrcode");
                                        // The login key is the data object's own code field,
                                        // distinct from the top-level status code read above.
                                        String loginKey = data.optString("code");
                                        // optInt yields 0 when expiresIn is missing or not
                                        // numeric.
                                        int expiresIn = data.optInt("expiresIn");
                                        callback.onGetQrCode(qrCode, loginKey, expiresIn);
                                    }
                                } else {
                                    callback.onError(code);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                try {
                                    callback.onError("-1");
                                } catch (RemoteException remoteException) {
                                    remoteException.printStackTrace();
                                }
                            }
                        }
                    })
                    .build()
                    .request();

        } else {
            DFLog.e(TAG, "Cant not find package name by %s", callingUid);
            try {
                callback.onError("package name is empty");
            } catch (RemoteException remoteException) {
                remoteException.printStackTrace();
            }
        }
    }

    /**
     * 获取当前最新
     */
    public void getUserInfo(String appKey, String packageName,
                            final LoginResponse callback) {
        // Fetches the user's name and avatar URL for the stored token and caches them through the
        // IUser store before passing them to onGetUserInfo. The token is read before the callback
        // check, and a missing or empty token string fails with onServerError before any package
        // lookup.
        Token tokenBean = mIUser.getTokenBean();

        if (callback == null) {
            DFLog.e(TAG, "response is null");
            return;
        }

        if (tokenBean == null || TextUtils.isEmpty(tokenBean.getToken())) {
            DFLog.e(TAG, "token is empty");
            try {
                callback.onServerError("token is empty");
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return;
        }

        int callingUid = Binder.getCallingUid();
        DFLog.d(TAG, "calling uid %s", callingUid);
        // Same rule as getLoginQrCode: callers with app uids are identified by their uid's package
        // name.
        if (callingUid >= 10000) {
            packageName = mContext.getPackageManager().getNameForUid(callingUid);
        }
        if (!TextUtils.isEmpty(packageName)) {
            String sign = Util.getSha1ByPackageName(mContext, packageName);
            DFLog.d(TAG, "packageName %s\n sha1 %s\n appKey %s\n", packageName, sign, appKey);

            // Parameters follow the base URL directly, with no separator added here; appKey and
            // packageName are URI-encoded, while sign, cid and token go in as they are.
            StringBuilder url = new StringBuilder(Api.QUERY_USER_INFO_URL);

            RequestOption requestConfig = RequestOption.getDefault();
            // The token travels twice: as the Authorization header and as the token query
            // parameter.
            requestConfig.addRequestHeader("Authorization", tokenBean.getToken());
            url
                    .append("appKey=").append(Uri.encode(appKey)).append("&")
                    .append("appSign=").append(sign).append("&")
                    .append("packageName=").append(Uri.encode(packageName)).append("&")
                    .append("cid=").append(Device.INSTANCE.getUniqueId()).append("&")//当前设备 cid
                    .append("token=").append(tokenBean.getToken());
            Request request = new Request.Builder()
                    .method("GET")
                    .url(url.toString())
                    .requestConfig(requestConfig)
                    .callback(new RequestCallback<String>() {
                        @Override
                        public void onError(Exception e) {
                            e.printStackTrace();
                            try {
                                callback.onServerError(e.getMessage());
                            } catch (RemoteException remoteException) {
                                remoteException.printStackTrace();
                            }
                        }

                        @Override
                        public void onSuccess(String s) {
                            DFLog.d(TAG, "getUserInfo onSuccess %s", s);
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                String code = jsonObject.optString("code");
                                if ("0".equals(code)) {
                                    JSONObject data = jsonObject.optJSONObject("data");
                                    // With code "0" but no data object, neither callback method
                                    // runs and nothing is saved.
                                    if (data != null) {
                                        String picUrl = data.optString("avatarUrl");
                                        String name = data.optString("name");
                                        final UserBean userBean = new UserBean()
                                                .setUserFacePath(picUrl)
                                                .setUserName(name);
                                        // The cached user is replaced by one holding only name and
                                        // avatar URL, and it is saved before the callback so
                                        // getCacheUser already returns it when onGetUserInfo runs.
                                        mIUser.saveUser(userBean);
                                        callback.onGetUserInfo(userBean);
                                    }
                                } else {
                                    callback.onServerError(code);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                try {
                                    callback.onServerError("-1");
                                } catch (RemoteException remoteException) {
                                    remoteException.printStackTrace();
                                }
                            }
                        }
                    })
                    .build();
            DFLog.d(TAG, "request %s", request);
            HttpUtils.get().request(request);
        } else {
            DFLog.e(TAG, "Cant not find package name by %s", callingUid);
            try {
                callback.onServerError("package name is empty");
            } catch (RemoteException remoteException) {
                remoteException.printStackTrace();
            }
        }
    }

    /**
     * 退出登录
     */
    public void loginOut(final LogoutResponse callback) {
        // Tells the server to end the session for this device, sending the stored token as
        // Authorization and the device id as cid. Unlike the other methods, callback may be null
        // and every call on it is guarded. Neither outcome changes the stored token or user; this
        // method only reports the result.
        Token tokenBean = mIUser.getTokenBean();
        if (tokenBean == null || TextUtils.isEmpty(tokenBean.getToken())) {
            DFLog.e(TAG, "token is empty %s", tokenBean);
            if (callback != null) {
                try {
                    callback.onLogoutFailure("token is empty");
                } catch (RemoteException remoteException) {
                    remoteException.printStackTrace();
                }
            }
            return;
        }

        StringBuilder url = new StringBuilder(Api.LOGIN_OUT_URL);

        // cid is appended straight after the base URL with no separator.
        url.append("cid=").append(Device.INSTANCE.getUniqueId());

        RequestOption requestConfig = RequestOption.getDefault();
        requestConfig.addRequestHeader("Authorization", tokenBean.getToken());

        Request request = new Request.Builder()
                .method("GET")
                .url(url.toString())
                .requestConfig(requestConfig)
                .callback(new RequestCallback<String>() {
                    @Override
                    public void onError(Exception e) {
                        // Transport errors report the exception message without logging the stack
                        // trace.
                        if (callback != null){
                            try {
                                callback.onLogoutFailure(e.getMessage());
                            } catch (RemoteException remoteException) {
                                remoteException.printStackTrace();
                            }
                        }

                    }

                    @Override
                    public void onSuccess(String s) {
                        try {
                            DFLog.d(TAG, "loginOut success %s", s);
                            JSONObject jsonObject = new JSONObject(s);
                            String code = jsonObject.optString("code");
                            // Either of these two codes counts as a successful logout; any other
                            // code goes to onLogoutFailure.
                            if ("0".equals(code) || "CD004028".equals(code)) {
                                if (callback != null) {
                                    callback.onLogoutSuccess();
                                }
                            } else {
                                if (callback != null) {
                                    callback.onLogoutFailure(code);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (callback != null) {
                                try {
                                    callback.onLogoutFailure("-1");
                                } catch (RemoteException remoteException) {
                                    remoteException.printStackTrace();
                                }
                            }
                        }
                    }
                })
                .build();
        HttpUtils.get().request(request);
    }

    /**
     * 请求最新token
     */
    public void refreshToken(final TokenRefreshResponse callback) {
        // Exchanges the stored refresh token for a new token pair. The callback is required, and a
        // missing or empty token string fails before any request; the refresh token is appended as
        // stored.
        Token tokenBean = mIUser.getTokenBean();
        if (callback == null) {
            DFLog.e(TAG, "response is null");
            return;
        }
        if (tokenBean == null || TextUtils.isEmpty(tokenBean.getToken())) {
            try {
                callback.onGetTokenFailure("token is empty");
            } catch (RemoteException remoteException) {
                remoteException.printStackTrace();
            }
            DFLog.e(TAG, "token is empty");
            return;
        }
        DFLog.d(TAG, "refreshToken");
        StringBuilder url = new StringBuilder(Api.REFRESH_TOKEN_URL);

        url.append("refreshToken=").append(tokenBean.getRefreshToken());

        RequestOption requestConfig = RequestOption.getDefault();
        // The current access token goes in the Authorization header alongside the refresh token
        // parameter.
        requestConfig.addRequestHeader("Authorization", tokenBean.getToken());

        Request request = new Request.Builder()
                .method("GET")
                .url(url.toString())
                .requestConfig(requestConfig)
                .callback(new RequestCallback<String>() {
                    @Override
                    public void onError(Exception e) {
                        e.printStackTrace();
                        try {
                            callback.onGetTokenFailure(e.getMessage());
                        } catch (RemoteException remoteException) {
                            remoteException.printStackTrace();
                        }
                    }

                    @Override
                    public void onSuccess(String s) {
                        DFLog.d(TAG, "refreshToken onSuccess");
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            String code = jsonObject.optString("code");
                            if ("0".equals(code)) {
                                JSONObject data = jsonObject.optJSONObject("data");
                                // With code "0" but no data object, no callback method runs and
                                // the stored token stays.
                                if (data != null) {
                                    String newToken = data.optString("token");
                                    String refreshToken = data.optString("refresh_token");
                                    int expiresIn = data.optInt("expiresIn");
                                    // The new Token is stamped with the local time of receipt, so
                                    // compareTokenTime treats it as newer than any token stamped
                                    // earlier; expiresIn becomes the expire time, 0 if absent.
                                    final Token result = new Token()
                                            .setToken(newToken)
                                            .setExpireTime(expiresIn)
                                            .setRefreshToken(refreshToken)
                                            .setTokenTime(System.currentTimeMillis());
                                    // Saved before the callback, so getCacheToken already returns
                                    // the new token inside onGetToken.
                                    mIUser.saveTokenBean(result);
                                    callback.onGetToken(result);
                                }
                            } else {
                                callback.onGetTokenFailure(code);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            try {
                                callback.onGetTokenFailure("-1");
                            } catch (RemoteException remoteException) {
                                remoteException.printStackTrace();
                            }
                        }
                    }
                })
                .build();
        HttpUtils.get().request(request);
    }

    /**
     * 尝试登录
     *
     * @param callback 登录的 callback
     */
    public void tryRequestLoginResult(final String loginKey, final LoginResponse callback) {
        // Asks once whether the QR login for loginKey has completed; each call makes a single
        // request with no retry, and any non-"0" code goes to onServerError unchanged.
        if (callback == null) {
            DFLog.e(TAG, "response is null");
            return;
        }
        DFLog.d(TAG, "tryRequestLoginResult %s", loginKey);
        final StringBuilder url = new StringBuilder(Api.POLL_LOGIN_STATE_URL);
        // loginKey is the login key delivered by getLoginQrCode's onGetQrCode and is appended
        // unencoded right after the base URL.
        url.append("code=").append(loginKey);
        // Sent without an Authorization header, unlike the token-based requests.
        Request request = new Request.Builder()
                .method("GET")
                .url(url.toString())
                .callback(new RequestCallback<String>() {
                    @Override
                    public void onError(Exception e) {
                        e.printStackTrace();
                        try {
                            callback.onServerError(e.getMessage());
                        } catch (RemoteException remoteException) {
                            remoteException.printStackTrace();
                        }
                    }

                    @Override
                    public void onSuccess(String s) {
                        DFLog.d(TAG, "getLoginQrCode onSuccess");
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            String code = jsonObject.optString("code");
                            if ("0".equals(code)) {
                                JSONObject data = jsonObject.optJSONObject("data");
                                if (data != null) {
                                    String token = data.optString("token");
                                    String refreshToken = data.optString("refresh_token");
                                    int expiresIn = data.optInt("expiresIn");
                                    // Built like refreshToken's result: stamped with the receipt
                                    // time and saved before onLogin, so the store already holds it
                                    // when the callback runs. The user profile is not fetched
                                    // here; getUserInfo does that.
                                    final Token result = new Token()
                                            .setToken(token)
                                            .setExpireTime(expiresIn)
                                            .setRefreshToken(refreshToken)
                                            .setTokenTime(System.currentTimeMillis());
                                    //保存
                                    mIUser.saveTokenBean(result);
                                    callback.onLogin(result);
                                }
                            } else {
                                callback.onServerError(code);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            try {
                                callback.onServerError("-1");
                            } catch (RemoteException remoteException) {
                                remoteException.printStackTrace();
                            }
                        }
                    }
                })
                .build();
        HttpUtils.get().request(request);
    }

    /**
     * 请求认证
     */
    public void requestAuth(String appKey, String packageName) {

    }

}
