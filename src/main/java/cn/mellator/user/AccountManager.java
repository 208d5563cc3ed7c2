/*
 * Holds one process-wide account facade that, once init has run with an Application and a config,
 * builds a LoginClient, sets the API domain, asks the login service for authorization and installs
 * the shared HTTP setup with a token authenticator. The init flag flips to true only when the
 * requestAuth callback reports success. Until then, calls that pass through checkSdkInit only log
 * an error and do nothing. Login, logout and listener calls are forwarded to that one LoginClient,
 * and the login and logout screens are opened with the stored Application as context.
 */
package cn.mellator.user;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import cn.mellator.user.account.BindServiceRule;
import cn.mellator.user.account.ClientConfig;
import cn.mellator.user.account.LoginClient;
import cn.mellator.user.account.ServiceInitBroadcast;
import cn.mellator.user.account.UserMgr;
import cn.mellator.user.bean.Token;
import cn.mellator.user.bean.UserBean;
import cn.mellator.user.net.TokenAuthenticator;
import cn.mellator.user.response.LoginResponse;
import cn.mellator.user.response.LogoutResponse;
import cn.mellator.user.response.TokenRefreshResponse;
import cn.mellator.user.track.ITrack;
import cn.mellator.user.track.LoginTrack;
import cn.mellator.user.util.Api;
import cn.mellator.user.util.FileUtils;
import cn.mellator.user.util.ScreenAdapter;
import cn.mellator.user.util.Util;
import cn.mellator.user.view.LoginActivity;
import cn.mellator.user.view.LogoutActivity;

import com.quamedex.bases.net.request.CommonRequestManager;
import com.quamedex.bases.net.request.HttpUtils;
import com.quamedex.bases.net.request.RequestOption;
import com.quamedex.bases.utils.DFLog;

/**
 * 用户登录管理
 */
public class AccountManager {

    private static final String TAG = "AccountManager";

    /**
     * volatile so that the double-checked locking in get hands other threads a fully built
     * instance, not a half-constructed one.
     */
    private volatile static AccountManager INSTANCE;

    private AccountManager() {
    }

    public static AccountManager get() {
        // The outer null check skips the lock once the instance exists; the inner check, made
        // under the lock, stops two threads that both saw null from each creating an instance.
        if (null == INSTANCE) {
            synchronized (AccountManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AccountManager();
                }
            }
        }
        return INSTANCE;
    }

    private LoginClient mLoginClient;

    /**
     * Written only by the requestAuth callbacks in init: true on success, false on error. It stays
     * false between an init call and the callback's reply.
     */
    private boolean initState;

    private Application mContext;

    /**
     * Every request gets an Origin-Flag header of car, and the authenticator wraps UserMgr for
     * mContext, so this relies on init assigning mContext before calling it.
     */
    private void initHttpUtils() {
        RequestOption requestOption = RequestOption.getDefault();
        requestOption.addRequestHeader("Origin-Flag", "car");
        CommonRequestManager commonRequestManager = new CommonRequestManager();
        commonRequestManager.setAuthenticator(new TokenAuthenticator(UserMgr.get(mContext)));
        HttpUtils.get().init(requestOption, commonRequestManager,false);
    }

    /**
     * 添加登录监听器
     */
    public void addLoginListener(IAccountManagerResponse loginListener) {
        if (checkSdkInit()) {
            mLoginClient.addLoginListener(loginListener);
        }
    }

    public boolean checkSdkInit() {
        if (!initState) {
            DFLog.e("AccountManager", "sdk not init");
            return false;
        }
        return true;
    }

    /**
     * 本地缓存token
     */
    public Token getCacheToken() {
        // No init check here: mLoginClient is created only in init, so this requires init to have
        // run at least once. The same holds for isLogin, refreshToken and unBind.
        return mLoginClient.getCacheToken();
    }

    /**
     * 本地缓存user
     */
    public UserBean getCacheUser() {
        return mLoginClient.getCacheUser();
    }

    /**
     * 获取LoginClient
     */
    public LoginClient getLoginClient() {
        return mLoginClient;
    }

    public void getUserInfo(LoginResponse loginResponse) {
        if (checkSdkInit()) {
            mLoginClient.getUserInfo(loginResponse);
        }
    }

    public void goLoginOutActivity() {
        Token token = getCacheToken();
        // A missing token object and an empty token string both count as logged out, which opens
        // the login screen; any non-empty token opens the logout screen. isLogin applies the same
        // test.
        if (token == null || TextUtils.isEmpty(token.getToken())) {
            LoginActivity.startByWeChatLogin(mContext);
        } else {
            LogoutActivity.start(mContext);
        }
    }

    public boolean goPersonalCenter() {
        return Util.openApplication(mContext, "cn.mellator.travel");
    }

    public void init(Application context, String appId, ClientConfig config) {
        // Uses a default LoginTrack built from the host package name, with no init listener.
        init(context, appId, config, new LoginTrack(context, context.getPackageName()), null);
    }

    /**
     * 是否登录
     */
    public boolean isLogin() {
        Token token = mLoginClient.getCacheToken();
        return token != null && !TextUtils.isEmpty(token.getToken());
    }

    /**
     * 跳转登录页，通过应用登录
     */
    public void loginByQuameDexApp() {
        if (checkSdkInit()) {
            LoginActivity.startByAppLogin(mContext);
        }
    }

    /**
     * 跳转登录页，通过微信登录
     */
    public void loginByWeChat() {
        if (checkSdkInit()) {
            LoginActivity.startByWeChatLogin(mContext);
        }
    }

    public void loginOut(LogoutResponse logoutResponse) {
        if (checkSdkInit()) {
            mLoginClient.loginOut(logoutResponse);
        }
    }

    public void refreshToken(TokenRefreshResponse tokenRefreshResponse) {
        mLoginClient.refreshToken(tokenRefreshResponse);
    }

    /**
     * 移除监听
     */
    public void removeLoginListener(IAccountManagerResponse loginListener) {
        if (checkSdkInit()) {
            mLoginClient.removeLoginListener(loginListener);
        }
    }

    /**
     * 解绑
     */
    public void unBind() {
        mLoginClient.destroy();
    }

    /**
     * 初始化
     */
    public void init(Application context, String appId, ClientConfig config, InitListener initListener) {
        init(context, appId, config, new LoginTrack(context, context.getPackageName()), initListener);
    }

    /**
     * 初始化
     */
    public void init(Application context, String appId, ClientConfig config, ITrack track, InitListener initListener) {
        // Only a repeat call that carries a listener returns early. With a null listener, an
        // already initialised manager runs the whole setup again and reuses its existing
        // LoginClient.
        if (initState && initListener != null) {
            initListener.success();
            return;
        }
        if (context == null) {
            throw new IllegalArgumentException("context must have");
        }
        if (config == null) {
            throw new IllegalArgumentException("config must have");
        }
        if (track == null) {
            track = new LoginTrack(context, context.getPackageName());
        }
        ScreenAdapter.setup(context);
        String domainName = config.getDomainName();
        // When enabled, stored user properties override the log flag and the domain. If LOG is
        // absent the flag becomes false, and if DOMAIN_NAME is absent the config's domain is kept.
        if (config.getReadExternalStorageConfigEnable()) {
            DFLog.DEBUG = Boolean.parseBoolean(FileUtils.readUserProp("LOG", "false"));
            domainName = FileUtils.readUserProp("DOMAIN_NAME", domainName);
        }
        Api.init(domainName);
        Log.i(TAG, "LOG " + DFLog.DEBUG + " DOMAIN " + domainName);
        // Created only once, so later init calls keep the first LoginClient and its track even
        // when a different track is passed.
        if (mLoginClient == null) {
            mLoginClient = new LoginClient(context, new BindServiceRule(), track);
        }
        this.mContext = context;
        // requestAuth reports through this callback, so initState may still be false when the
        // broadcast and HTTP setup below run.
        mLoginClient.requestAuth(appId, new InitListener() {
            @Override
            public void error(String code, String message) {
                initState = false;
                if (initListener != null) {
                    initListener.error(code, message);
                }
            }

            @Override
            public void success() {
                initState = true;
                if (initListener != null) {
                    initListener.success();
                }
            }
        });
        ServiceInitBroadcast.get(mContext).broadcastServiceInit();
        initHttpUtils();
    }

    public interface InitListener {
        void error(String code, String message);

        void success();
    }

}
