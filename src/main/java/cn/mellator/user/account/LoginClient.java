/*
 * Keeps one bound connection to an account service chosen by an IRule, forwards account calls to
 * LoginClientImpl, and mirrors the service's user, token and logout events into UserMgr. The
 * constructor registers for service-init broadcasts and connectivity changes. onServiceInit calls
 * connect, which asks the rule for a target by serviceBindIndex, unbinds any previous service and
 * binds the new one. When the service connects, the binder goes to LoginClientImpl, recorded login
 * listeners (or mStub) are re-added, local user data is synced to the service, and the pending
 * init listener hears success. If the binder dies, the connection state is cleared and connect
 * runs again.
 */
package cn.mellator.user.account;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;

import cn.mellator.user.AccountManager;
import cn.mellator.user.IAccountManager;
import cn.mellator.user.IAccountManagerResponse;
import cn.mellator.user.bean.Token;
import cn.mellator.user.bean.UserBean;
import cn.mellator.user.net.ImageLoader;
import cn.mellator.user.response.LoginQrCodeResponse;
import cn.mellator.user.response.LoginResponse;
import cn.mellator.user.response.LogoutResponse;
import cn.mellator.user.response.TokenRefreshResponse;
import cn.mellator.user.track.ITrack;

import com.quamedex.bases.utils.DFLog;
import com.quamedex.bases.utils.NetworkUtil;

/**
 * Implementing ServiceInitListener is how a service-init broadcast reaches connect; nothing binds
 * until then.
 */
public final class LoginClient implements ServiceInitListener {

    private static final String TAG = "LoginClient";
    private Context mContext;
    private IRule mRule;
    private UserMgr mUserMgr;
    private LoginClientImpl mLoginClientImpl;

    private IAccountManager mIAccountManager;

    private ITrack mITrack;

    private boolean currentPidIsService;//通过服务端初始化

    //连接的服务名称 用户验证是否是当前应用
    private String mConnectPackageName;

    private String lastBindServiceName;//上次绑定的服务名称
    /**
     * Passed to the rule as the candidate index; checkSameServiceBindTime raises it after repeated
     * rapid attempts at one package and resets it after a quiet gap.
     */
    private int serviceBindIndex = 0; //超时搜索计数
    private int mDieCounter = 0;     //服务死亡次数
    /**
     * Updated on every checkSameServiceBindTime call, so it holds the time of the last bind
     * attempt and is what the 3000 ms window is measured from.
     */
    private long lastDieTime = 0;     //最后一次服务死亡时间

    /**
     * 权限响应集合
     */
    private final RemoteCallbackList<IAccountManagerResponse>
            mResponses = new RemoteCallbackList<>();
    /**
     * Set by requestAuth and consumed once by initResultCallback, which nulls it, so success or
     * error is delivered at most once per requestAuth call.
     */
    private AccountManager.InitListener mInitListener;

    //绑定成功 记录状态，是否是当前进城进行绑定，对逻辑区分
    private boolean isServiceBind;

    //统计鉴权和登录接口回调
    private final IAccountManagerResponse.Stub mStub = new IAccountManagerResponse.Stub() {

        @Override
        public void onError(String code, String msg) {
        }

        @Override
        public void onGetUser(final UserBean userBean) {
            DFLog.d(TAG, "onGetUser %s", userBean);

            mUserMgr.saveUser(userBean);
        }

        @Override
        public void onLogin(Token token) {
            DFLog.d(TAG, "onLoginSuccess %s", token);

            mUserMgr.saveTokenBean(token);
        }

        @Override
        public void onLoginOut() {
            DFLog.d(TAG, "onLoginOut");
            // A logout reported by the service clears the local user data, keeping the local copy
            // in step with the service.
            mUserMgr.clear();
        }

        @Override
        public void onTokenRefresh(Token token) {
            DFLog.d(TAG, "onTokenRefresh %s", token);
            mUserMgr.saveTokenBean(token);
        }

    };

    //服务连接
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            DFLog.d(TAG, "onServiceConnected %s", name.getPackageName());

            mConnectPackageName = name.getPackageName();

            // Assigned before repairLoginListener runs, because addLoginListener does nothing
            // while mIAccountManager is null; setBinder likewise must precede syncData2Service.
            mIAccountManager = IAccountManager.Stub.asInterface(service);
            mLoginClientImpl.setBinder(mIAccountManager);

            try {
                // If the service process dies, mRecipient clears the state and reconnects; on
                // failure to link, the connection still proceeds without that recovery.
                service.linkToDeath(mRecipient, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // True when the connected service is this app's own. The network receiver starts the
            // track task only when this is true.
            currentPidIsService = TextUtils.equals(mContext.getPackageName(), name.getPackageName());

            if (currentPidIsService) {
                DFLog.d(TAG, "current pid service");
            }

            //连接成功后，恢复登录接口回调
            repairLoginListener();

            //同步用户数据到服务
            mLoginClientImpl.syncData2Service();

            //通知连接成功
            initResultCallback(true, null, null);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            DFLog.e(TAG, "onServiceDisconnected %s", name.getPackageName());
        }
    };

    private final IBinder.DeathRecipient mRecipient = new IBinder.DeathRecipient() {

        @Override
        public void binderDied() {
            DFLog.e(TAG, "binderDied");
            //设置为空 方便新的绑定
            if (isServiceBind) {
                mContext.unbindService(mServiceConnection);
            }
            setConnectEmpty();
            //监听到服务死亡，尝试重新绑定
            connect();

        }
    };

    /**
     * The constructor does not bind; binding waits for an init broadcast. The network receiver
     * registered here is unregistered in destroy.
     */
    public LoginClient(Context context, IRule rule, ITrack ITrack) {
        this.mContext = context;
        this.mRule = rule;
        this.mITrack = ITrack;

        ServiceInitBroadcast.get(context).addInitListener(this);

        mUserMgr = UserMgr.get(mContext);
        mLoginClientImpl = new LoginClientImpl(mContext, mUserMgr);

        registerNetChangeBroadcast();
    }

    /**
     * Counts rapid rebinds to the same package. Each call within 3000 ms of the previous call
     * increments mDieCounter. The third increment advances serviceBindIndex by one and resets the
     * counter. For example, binds at t=0, 1s, 2s and 2.5s leave the counter at 1, 2 and 3, so the
     * fourth bind makes the rule be asked for index+1. A gap over 3000 ms resets both the counter
     * and the index to 0; a different package resets the counter only.
     */
    private void checkSameServiceBindTime(ComponentName name) {
        DFLog.e(TAG, "lastBindService %s currentBindService %s", lastBindServiceName, name.getPackageName());

        if (TextUtils.equals(name.getPackageName(), lastBindServiceName)) {
            DFLog.e(TAG, "同个服务时间差 %s", System.currentTimeMillis() - lastDieTime);
            if (System.currentTimeMillis() - lastDieTime <= 3000) {
                if ((++mDieCounter) >= 3) {
                    DFLog.e(TAG, "短时间内同时绑定同个服务3次");
                    serviceBindIndex++;
                    mDieCounter = 0;
                }
            } else {
                DFLog.e(TAG, "normal bind");
                serviceBindIndex = 0;
                mDieCounter = 0;
            }
        } else {
            DFLog.e(TAG, "normal bind");
            // Within 3000 ms a different package is the next candidate after rapid failures, so the
            // index stays and the candidates run out instead of starting over.
            if (System.currentTimeMillis() - lastDieTime > 3000) {
                serviceBindIndex = 0;
            }
            mDieCounter = 0;
        }

        // Recorded after the checks, so the next call compares against this attempt.
        lastBindServiceName = name.getPackageName();
        lastDieTime = System.currentTimeMillis();
    }

    /**
     * Calls success or error on the pending listener and then drops it; with no pending listener,
     * because requestAuth was never called or the result was already reported, nothing happens.
     */
    private void initResultCallback(boolean result, String errorCode, String errorMsg) {
        if (mInitListener != null) {
            if (result) {
                mInitListener.success();
            } else {
                mInitListener.error(errorCode, errorMsg);
            }
            mInitListener = null;
        }
    }

    private void registerNetChangeBroadcast() {
        IntentFilter netChangeFilter = new IntentFilter();
        netChangeFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        mContext.registerReceiver(mNetBroadcastReceiver, netChangeFilter);
    }

    private final BroadcastReceiver mNetBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                // Every connectivity broadcast with the network up starts a new thread running
                // mITrack, but only while the connected service is this app's own package.
                if (NetworkUtil.isNetworkAvailable(context) && currentPidIsService) {
                    //当前pid 是服务则会初始化
                    DFLog.d(TAG, "current pid is service %s", context.getPackageName());
                    new Thread(mITrack).start();
                }
            }
        }
    };

    /**
     * 移除所有登录回调
     */
    private void removeAllRemoteCallback() {
        // Walks a broadcast snapshot of mResponses and hands each item to removeLoginListener,
        // which unregisters it locally and from the service.
        if (mResponses != null) {
            int callbackCount = mResponses.beginBroadcast();
            for (int i = 0; i < callbackCount; i++) {
                removeLoginListener(mResponses.getBroadcastItem(i));
            }
            mResponses.finishBroadcast();
        }
    }

    /**
     * Re-adds each recorded listener to the newly connected service; when none are recorded, mStub
     * is added instead, so at least one listener always follows the service's events.
     */
    private void repairLoginListener() {
        if (mResponses != null) {
            //修复登录回调
            int callbackCount = mResponses.beginBroadcast();
            if (callbackCount > 0) {
                for (int i = 0; i < callbackCount; i++) {
                    addLoginListener(mResponses.getBroadcastItem(i));
                }
            } else {
                addLoginListener(mStub);
            }

            mResponses.finishBroadcast();
        } else {
            addLoginListener(mStub);
        }
    }

    /**
     * Clears the binder here and in LoginClientImpl, which also drops its queued messages, and
     * resets the package and bind flag so the next connect treats any target as new.
     */
    private void setConnectEmpty() {
        mLoginClientImpl.unBind();
        mIAccountManager = null;
        mConnectPackageName = null;
        isServiceBind = false;
    }

    /**
     * Unlinks the death recipient before unbinding, so a later death of that service process no
     * longer triggers binderDied and an unwanted reconnect.
     */
    private void unBindService() {
        DFLog.d(TAG, "unBindService %s bind state %s", mConnectPackageName, isServiceBind);

        if (isServiceBind) {
            if (mIAccountManager != null) {
                mIAccountManager.asBinder().unlinkToDeath(mRecipient, 0);
            }
            mContext.unbindService(mServiceConnection);
        }
        setConnectEmpty();
    }

    /**
     * Records the listener and passes it to the service; while disconnected the call is dropped
     * entirely and the listener is not recorded, so repairLoginListener will not restore it later.
     */
    public synchronized void addLoginListener(IAccountManagerResponse response) {
        if (mIAccountManager != null) {
            try {
                DFLog.d(TAG, "addLoginListener %s", response);
                mResponses.register(response);
                mIAccountManager.addLoginResponse(response);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void cancelGetScanLoginResponse() {
        mLoginClientImpl.cancelGetScanLoginResponse();
    }

    /**
     * 绑定规则给出的目标服务，绑定失败时重试
     */
    public synchronized void connect() {
        if (mRule == null) {
            throw new IllegalStateException("service bind need rule");
        }

        final Intent targetIntent = mRule.getTargetServiceIntent(mContext, serviceBindIndex);

        DFLog.d(TAG, "mConnectBindPackageName %s", mConnectPackageName);
        if (targetIntent != null && targetIntent.getComponent() != null) {
            // Counted before the early return, so repeated attempts at one package are tracked
            // even when no bind follows.
            checkSameServiceBindTime(targetIntent.getComponent());

            if (TextUtils.equals(mConnectPackageName, targetIntent.getComponent().getPackageName())) {
                DFLog.d(TAG, "target service == current service");
                return;
            }

            // Drops the current binding before binding the new target, so at most one service is
            // bound at a time.
            unBindService();

            isServiceBind = mContext.bindService(targetIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
            DFLog.d(TAG, "bind new service %s", isServiceBind);
            if (!isServiceBind) {
                connect();
            }
        } else {
            initResultCallback(false, "-1", "Not Fount Target Intent");
        }

    }

    /**
     * The receiver is registered once in the constructor, so a second destroy would make
     * unregisterReceiver throw IllegalArgumentException.
     */
    public void destroy() {
        unBind();
        mContext.unregisterReceiver(mNetBroadcastReceiver);
    }

    public Token getCacheToken() {
        return mLoginClientImpl.getCacheToken();
    }

    public UserBean getCacheUser() {
        return mLoginClientImpl.getCacheUser();
    }

    /**
     * 获取登录二维码
     *
     * @param type
     *            二维码类型
     */
    public void getLoginQrCode(int type, LoginQrCodeResponse lisener) {
        mLoginClientImpl.getLoginQrCode(type, lisener);
    }

    public ITrack getLoginTrack() {
        return mITrack;
    }

    /**
     * 获取登录信息
     *
     * @param resultCode
     *            扫码二维码结果code
     */
    public void getScanLoginResponse(String resultCode, LoginResponse lisener) {
        mLoginClientImpl.getScanLoginResponse(resultCode, lisener);
    }

    /**
     * 获取登录用户信息
     */
    public void getUserInfo(LoginResponse lisener) {
        mLoginClientImpl.getUserInfo(lisener);
    }

    /**
     * @return 返回sdk 是否已经鉴权
     */
    public boolean isAuth() {
        return mLoginClientImpl.isAuth();
    }

    public void loginOut(LogoutResponse logoutResponse) {
        mLoginClientImpl.loginOut(logoutResponse);
    }

    @Override
    public void onServiceInit(Intent intent) {
        if (intent.getExtras() != null) {
            DFLog.d(TAG, "onServiceInit %s", intent.getExtras().get("packageName"));
        }
        //远程服务初始化 绑定服务
        connect();
    }

    public void refreshToken(TokenRefreshResponse response) {
        mLoginClientImpl.refreshToken(response);
    }

    /**
     * Like addLoginListener, a no-op while disconnected, so the listener then also stays in
     * mResponses.
     */
    public synchronized void removeLoginListener(IAccountManagerResponse response) {
        if (mIAccountManager != null) {
            try {
                DFLog.d(TAG, "removeLoginListener %s", response);
                mResponses.unregister(response);
                mIAccountManager.removeLoginResponse(response);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 保存 appKey 与初始化回调
     */
    public void requestAuth(String appKey, AccountManager.InitListener lisener) {
        mLoginClientImpl.requestAuth(appKey, lisener);
        mInitListener = lisener;
    }

    public void requestMarketingPic(ImageLoader.ImageListener listener) {
        mLoginClientImpl.requestMarketingPic(listener);
    }

    public void unBind() {

        DFLog.e(TAG, "client unbind");

        // Listeners must be removed first, because removeLoginListener does nothing once
        // unBindService has cleared mIAccountManager.
        removeAllRemoteCallback();
        unBindService();

    }
}
