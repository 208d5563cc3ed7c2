/*
 * Carries out account operations for LoginClient through the IAccountManager binder that
 * LoginClient sets with setBinder and clears with unBind. Methods that call the service return
 * early while no binder is set, and RemoteExceptions are only printed, so callers then get null,
 * false or no callback. Scan-login results are polled on the main thread every 3 seconds through
 * mHandler until cancelled or the binder is cleared. The app key saved by requestAuth is sent with
 * QR-code, user-info and marketing-picture requests; the picture URL comes from an HTTP call and
 * is loaded with ImageLoader.
 */
package cn.mellator.user.account;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import cn.mellator.user.AccountManager;
import cn.mellator.user.IAccountManager;
import cn.mellator.user.bean.Token;
import cn.mellator.user.bean.UserBean;
import cn.mellator.user.net.BitmapCache;
import cn.mellator.user.net.ImageLoader;
import cn.mellator.user.response.LoginQrCodeResponse;
import cn.mellator.user.response.LoginResponse;
import cn.mellator.user.response.LogoutResponse;
import cn.mellator.user.response.TokenRefreshResponse;
import cn.mellator.user.util.Api;

import com.quamedex.bases.net.request.HttpUtils;
import com.quamedex.bases.net.request.Request;
import com.quamedex.bases.net.request.RequestCallback;
import com.quamedex.bases.utils.DFLog;

import org.json.JSONArray;
import org.json.JSONObject;

class LoginClientImpl {
    /**
     * Message code for the scan-result poll; it is the only what value mHandler acts on.
     */
    private static final int LOOP_LOGIN_RESPONSE = 100;
    private static final String TAG = "LoginClientImpl";
    private IUser mUserMgr;
    private Context mContext;
    private ImageLoader mImageLoader;
    /**
     * Non-null while polling is wanted; cancelGetScanLoginResponse sets it to null, and mHandler
     * stops rescheduling once it sees null.
     */
    private String mGetLoginResultCode;
    private String mAppKey;
    private LoginResponse mLoginResponse;
    /**
     * Set by setBinder on connection and cleared by unBind; the null checks on it decide whether
     * any remote call is made.
     */
    private IAccountManager mIAccountManager;

    public LoginClientImpl(Context context, IUser userMgr) {
        this.mContext = context;
        this.mUserMgr = userMgr;
        mImageLoader = new ImageLoader(new BitmapCache(context));

    }

    /**
     * After normal dispatch, a poll message sends the saved code and listener to the service and
     * reschedules itself 3 s later. With a null code the chain ends; with a null binder nothing is
     * rescheduled either, so after a reconnect polling resumes only when getScanLoginResponse is
     * called again.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);

            if (msg.what == LOOP_LOGIN_RESPONSE) {
                if (mGetLoginResultCode == null) {
                    removeMessages(LOOP_LOGIN_RESPONSE);
                } else {
                    if (mIAccountManager != null) {
                        try {
                            mIAccountManager.requestScanLoginResult(mGetLoginResultCode, mLoginResponse);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }

                        sendEmptyMessageDelayed(LOOP_LOGIN_RESPONSE, 3 * 1000);
                    }
                }

            }
        }
    };

    private void loopRequestAuth() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (mIAccountManager != null) {
                        break;
                    }
                }

                try {
                    DFLog.d(TAG, "mIAccountManager %s", mIAccountManager);
                    mIAccountManager.requestAuth(mAppKey, mContext.getPackageName());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Nulling the code and removing pending messages together end polling; the handler's null
     * check stops a message that is already being handled from rescheduling.
     */
    public void cancelGetScanLoginResponse() {
        mGetLoginResultCode = null;
        if (mHandler != null) {
            mHandler.removeMessages(LOOP_LOGIN_RESPONSE);
        }
    }

    /**
     * Reads the token from the service and writes it to the local store, so the local copy follows
     * the service; when disconnected or on failure it returns null and leaves the store untouched.
     */
    public Token getCacheToken() {
        DFLog.e(TAG, "getCacheToken %s", mIAccountManager);

        if (mIAccountManager != null) {
            try {
                Token tokenBean = mIAccountManager.getCacheToken();
                mUserMgr.saveTokenBean(tokenBean);
                return tokenBean;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Same pattern as getCacheToken: the service's user is saved locally before being returned,
     * and null means disconnected or failed.
     */
    public UserBean getCacheUser() {
        DFLog.e(TAG, "getCacheUser %s", mIAccountManager);

        if (mIAccountManager != null) {
            try {
                UserBean userBean = mIAccountManager.getCacheUser();
                mUserMgr.saveUser(userBean);
                return userBean;
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }
        return null;
    }

    /**
     * 获取登录二维码
     *
     * @param type
     *            二维码类型
     */
    public void getLoginQrCode(int type, LoginQrCodeResponse lisener) {
        DFLog.e(TAG, "getLoginQrCode type %s appKey %s %s", type, mAppKey, mIAccountManager);

        if (mIAccountManager != null) {
            try {
                mIAccountManager.getLoginQRCode(type, mAppKey, mContext.getPackageName(), lisener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 获取登录信息，每 3 秒轮询一次扫码结果
     *
     * @param resultCode
     *            扫码二维码结果code
     */
    public void getScanLoginResponse(String resultCode, LoginResponse lisener) {
        mLoginResponse = lisener;
        mGetLoginResultCode = resultCode;
        mHandler.removeMessages(LOOP_LOGIN_RESPONSE);
        mHandler.sendEmptyMessageDelayed(LOOP_LOGIN_RESPONSE, 3 * 1000);
    }

    public void getUserInfo(LoginResponse lisener) {
        DFLog.e(TAG, "getUserInfo %s", mIAccountManager);

        if (mIAccountManager != null) {
            try {
                mIAccountManager.getLoginUserInfo(mAppKey, mContext.getPackageName(), lisener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * @return 返回sdk 是否已经鉴权
     */
    public boolean isAuth() {
        DFLog.e(TAG, "isAuth %s", mIAccountManager);

        if (mIAccountManager != null) {
            try {
                return mIAccountManager.isAuth();
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }
        return false;
    }

    public void loginOut(LogoutResponse logoutResponse) {
        DFLog.e(TAG, "loginOut %s", mIAccountManager);

        if (mIAccountManager != null) {
            try {
                mIAccountManager.loginOut(logoutResponse);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }
    }

    public void refreshToken(TokenRefreshResponse lisener) {
        DFLog.d(TAG, "refreshToken %s", mIAccountManager);

        if (mIAccountManager != null) {
            try {
                mIAccountManager.refreshToken(lisener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 保存 appKey
     */
    public void requestAuth(String appKey, AccountManager.InitListener lisener) {
        mAppKey = appKey;

    }

    /**
     * Builds a GET URL from the base with the encoded app key and the current orientation as
     * screen, for example screen=2 in landscape. On a response whose code is "0", the first entry
     * of data.pics, if non-empty, is loaded into listener through ImageLoader; any other response,
     * parse failure or network error only prints, and listener is not called.
     */
    public void requestMarketingPic(final ImageLoader.ImageListener listener) {
        StringBuilder url = new StringBuilder(Api.MARKETING_CONTENT_URL);
        url.append("appKey=").append(Uri.encode(mAppKey));

        url.append("&").append("screen=").append(mContext.getResources().getConfiguration().orientation);

        Request loginRequest = new Request.Builder()
                .method("GET")
                .url(url.toString())
                .callback(new RequestCallback<String>() {
                    @Override
                    public void onError(Exception e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onSuccess(String response) {
                        DFLog.d(TAG, "线程 %s", Thread.currentThread().getName());
                        DFLog.d(TAG, "requestMarketingPic onSuccess %s", response);
                        try {
                            JSONObject resultJson = new JSONObject(response);
                            if ("0".equals(resultJson.optString("code"))) {
                                JSONObject dataJson = resultJson.optJSONObject("data");
                                if (dataJson != null) {
                                    JSONArray picsJson = dataJson.optJSONArray("pics");
                                    if (picsJson != null && picsJson.length() > 0) {
                                        String pic = picsJson.optString(0);
                                        if (!TextUtils.isEmpty(pic)) {
                                            mImageLoader.get(pic, listener);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).build();

        HttpUtils.get().request(loginRequest);

    }

    /**
     * Called by LoginClient on connection; from here the methods that return early on a null
     * binder start reaching the service.
     */
    public void setBinder(IAccountManager accountManager) {
        mIAccountManager = accountManager;
    }


    /**
     * Pushes the locally stored user and token to the newly connected service, so a fresh service
     * instance starts with this app's login state.
     */
    public void syncData2Service() {
        if (mIAccountManager != null) {
            try {

                DFLog.d(TAG, "syncData %s", mUserMgr.getTokenBean());
                DFLog.d(TAG, "syncData %s", mUserMgr.getUser());

                mIAccountManager.syncData(mUserMgr.getUser(), mUserMgr.getTokenBean());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clearing the binder and every pending handler message stops scan polling;
     * mGetLoginResultCode is left as it is, so polling restarts only through getScanLoginResponse.
     */
    public void unBind() {
        mIAccountManager = null;

        mHandler.removeCallbacksAndMessages(null);

    }
}
