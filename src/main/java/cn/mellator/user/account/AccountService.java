/*
 * Runs as a bound Android service that exposes account operations to other processes. It relays
 * each result both to the caller's own callback and to every listener registered through
 * addLoginResponse. onCreate sets up the user store, the login model built on it and a connection
 * object, and binds that connection. Binder methods delegate to the login model and wrap the
 * caller's callback in a local Stub. When the result arrives, the Stub forwards it to the caller
 * first and then broadcasts it through mResponses. Login and logout events also reach
 * mTwAccountConnect before the listeners.
 */
package cn.mellator.user.account;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import cn.mellator.user.IAccountManager;
import cn.mellator.user.IAccountManagerResponse;
import cn.mellator.user.bean.Token;
import cn.mellator.user.bean.UserBean;
import cn.mellator.user.response.LoginQrCodeResponse;
import cn.mellator.user.response.LoginResponse;
import cn.mellator.user.response.LogoutResponse;
import cn.mellator.user.response.TokenRefreshResponse;

import com.quamedex.bases.utils.DFLog;

public class AccountService extends Service {
    private static final String TAG = "AccountService";
    private LoginServiceImpl mLoginModel;
    private IUser mUserMgr;
    /**
     * RemoteCallbackList keys listeners by their binder, drops them when their process dies, and
     * needs every beginBroadcast paired with finishBroadcast.
     */
    private RemoteCallbackList<IAccountManagerResponse> mResponses = new RemoteCallbackList<>();
    private TwAccountConnect mTwAccountConnect;

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind " + intent);
        // Each AccountBinder works on this service's fields, so listeners added through one binder
        // also receive broadcasts triggered through another.
        return new AccountBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DFLog.d(TAG, "onCreate");
        mUserMgr = UserMgr.get(this);
        mLoginModel = new LoginServiceImpl(this, mUserMgr);
        mTwAccountConnect = new TwAccountConnect();
        // Bound in onCreate so the connection exists before any binder method can dispatch to it.
        mTwAccountConnect.bind(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "onUnbind");
        // Returning true asks the system to call onRebind, rather than onBind, when clients bind
        // again after all have unbound.
        return true;
    }

    private class AccountBinder extends IAccountManager.Stub {

        @Override
        public void addLoginResponse(IAccountManagerResponse response) {
            // Null listeners are ignored, but the count is still logged.
            if (null != response) {
                mResponses.register(response);
            }
            DFLog.d(TAG,"addLoginResponse mResponses %s",mResponses.getRegisteredCallbackCount());
        }

        @Override
        public Token getCacheToken() {
            DFLog.d(TAG, "getCacheToken");
            return mLoginModel.getCacheToken();
        }

        @Override
        public UserBean getCacheUser() {
            DFLog.d(TAG, "getCacheUser");
            return mLoginModel.getCacheUser();
        }

        @Override
        public void getLoginQRCode(int codeSize, String return_type,
                                   String return_auth_list, LoginQrCodeResponse callback) {
            DFLog.d(TAG, "getLoginQRCode %s", codeSize);
            mLoginModel.getLoginQrCode(codeSize, return_type,
                    return_auth_list, callback);
        }

        @Override
        public void getLoginUserInfo(String ip, String scan_code, LoginResponse callback) {
            DFLog.d(TAG, "getLoginUserInfo %s", callback);
            // The wrapper forwards user info and server errors to the caller's callback, when one
            // is given, and also broadcasts user info to every listener.
            mLoginModel.getUserInfo(ip, scan_code, new LoginResponse.Stub() {
                @Override
                public void onLogin(Token token) {

                }

                @Override
                public void onGetUserInfo(UserBean userInfo) throws RemoteException {
                    if (null != callback) {
                        callback.onGetUserInfo(userInfo);
                    }
                    // beginBroadcast takes a snapshot and returns its size; finishBroadcast must
                    // follow, or the next beginBroadcast throws IllegalStateException.
                    int N = mResponses.beginBroadcast();
                    DFLog.d(TAG,"分发数 %s",N);
                    for (int i = 0; i < N; i++) {
                        try {
                            mResponses.getBroadcastItem(i).onGetUser(userInfo);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    mResponses.finishBroadcast();
                }

                @Override
                public void onServerError(String reason) throws RemoteException {
                    if (null != callback) {
                        callback.onServerError(reason);
                    }
                    // Only this exact reason code triggers the same logout dispatch as a
                    // successful loginOut; any other error reaches only the caller.
                    if ("CD004028".equals(reason)) {
                        loginOutDispatch();
                    }
                }
            });
        }

        @Override
        public boolean isAuth() {
            DFLog.d(TAG, "isAuth");
            // 未做鉴权，始终通过
            return true;
        }


        /**
         * The connection is told first, then every registered listener receives onLogin with the
         * same token.
         */
        private void loginDispatch(Token token) {
            mTwAccountConnect.onLogin(token);
            int N = mResponses.beginBroadcast();
            DFLog.d(TAG,"分发数 %s",N);
            for (int i = 0; i < N; i++) {
                try {
                    mResponses.getBroadcastItem(i).onLogin(token);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mResponses.finishBroadcast();
        }

        /**
         * Same order as loginDispatch: the connection first, then every listener receives
         * onLoginOut.
         */
        private void loginOutDispatch() {
            mTwAccountConnect.onLoginOut();
            int N = mResponses.beginBroadcast();
            DFLog.d(TAG,"分发数 %s",N);
            for (int i = 0; i < N; i++) {
                try {
                    mResponses.getBroadcastItem(i).onLoginOut();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mResponses.finishBroadcast();
        }

        @Override
        public void loginOut(LogoutResponse callback) {
            DFLog.d(TAG, "loginOut %s", callback);
            // Only a successful logout is broadcast; a failure reaches the caller's callback
            // alone.
            mLoginModel.loginOut(new LogoutResponse.Stub() {
                @Override
                public void onLogoutSuccess() throws RemoteException {
                    if (null != callback) {
                        callback.onLogoutSuccess();
                    }
                    loginOutDispatch();
                }

                @Override
                public void onLogoutFailure(String reason) throws RemoteException {
                    if (null != callback) {
                        callback.onLogoutFailure(reason);
                    }
                }
            });
        }

        @Override
        public void refreshToken(TokenRefreshResponse callback) {
            // A new token goes to the caller and then to every listener as onTokenRefresh; a
            // failure with reason CD004028 also triggers the logout dispatch.
            mLoginModel.refreshToken(new TokenRefreshResponse.Stub() {
                @Override
                public void onGetToken(Token token) throws RemoteException {
                    if (null != callback) {
                        callback.onGetToken(token);
                    }

                    int N = mResponses.beginBroadcast();
                    DFLog.d(TAG,"分发数 %s",N);
                    for (int i = 0; i < N; i++) {
                        try {
                            mResponses.getBroadcastItem(i).onTokenRefresh(token);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    mResponses.finishBroadcast();
                }

                @Override
                public void onGetTokenFailure(String reason) throws RemoteException {
                    if (null != callback) {
                        callback.onGetTokenFailure(reason);
                    }
                    if ("CD004028".equals(reason)) {
                        loginOutDispatch();
                    }
                }
            });
        }

        @Override
        public void removeLoginResponse(IAccountManagerResponse response) {
            if (null != response) {
                // Removal is keyed by binder, so a different proxy object for the same listener
                // still removes it.
                mResponses.unregister(response);
            }
            DFLog.d(TAG,"removeLoginResponse mResponses %s",mResponses.getRegisteredCallbackCount());
        }

        @Override
        public void requestAuth(String packageName, String appId) {
            DFLog.d(TAG, "requestAuth %s", appId);
            mLoginModel.requestAuth(packageName, appId);
        }

        @Override
        public void requestScanLoginResult(String scan_code, LoginResponse callback) {
            // A token from the scan result goes to the caller and then through loginDispatch to
            // the connection and listeners; server errors reach only the caller.
            mLoginModel.tryRequestLoginResult(scan_code, new LoginResponse.Stub() {
                @Override
                public void onLogin(Token token) throws RemoteException {
                    if (null != callback) {
                        callback.onLogin(token);
                    }
                    loginDispatch(token);
                }

                @Override
                public void onGetUserInfo(UserBean userInfo) {

                }

                @Override
                public void onServerError(String reason) throws RemoteException {
                    if (null != callback) {
                        callback.onServerError(reason);
                    }
                }

            });
        }


        @Override
        public void syncAuthPackageName(String destPackageName) {
            DFLog.d(TAG, "syncAuthPackageName %s", destPackageName);
        }

        @Override
        public void syncData(UserBean userInfo, Token userToken) {
            // Both values go to the login model, which decides what to keep by comparing token
            // times.
            mLoginModel.compareTokenTime(userInfo, userToken);
        }

        @Override
        public void syncUser(String uid) {
            DFLog.d(TAG, "syncUser %s", uid);
        }
    }
}
