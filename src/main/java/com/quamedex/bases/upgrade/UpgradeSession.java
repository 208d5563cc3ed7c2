/*
 * Holds one upgrade run: a checker, a result notifier, an optional download worker, a listener, a
 * pop policy and the request config, all filled in through the nested Builder, whose build()
 * requires the checker and notifier and binds both to the session. startSession() moves the state
 * to start and then starts the checker, and the ILifeCycle callbacks move the string state on
 * through check start, check finish and finish. stopSession() cancels the checker and runs
 * whichever finish callbacks the current state has not reached yet. onSessionFinish() unbinds the
 * worker and notifier from the session, and the state is written through a synchronized setter.
 */
package com.quamedex.bases.upgrade;

import android.text.TextUtils;

import com.quamedex.bases.utils.DFLog;
import com.quamedex.bases.utils.Objects;

public final class UpgradeSession implements ILifeCycle {

    /**
     * States run in the order idle, start, upgrade_check_start, upgrade_check_finish, finish, each
     * set by one of the callbacks below; stopSession() branches on them.
     */
    private static final String STATE_IDLE = "idle";
    private static final String STATE_START = "start";
    private static final String STATE_UPGRADE_CHECK_START = "upgrade_check_start";
    private static final String STATE_UPGRADE_CHECK_FINISH = "upgrade_check_finish";
    private static final String STATE_FINISH = "finish";

    /*更新检查*/
    private UpgradeChecker mUpgradeChecker;
    /*结果通知*/
    private UpgradeCheckNotifier mCheckNotifier;
    /*下载*/
    private DownloadWorker mDownloadWorker;
    private Object mTag;
    /*更新检查监听*/
    private UpgradeCheckListener mUpgradeCheckListener;
    /*更新弹框策略*/
    private UpgradePopPolicy mPopPolicy;
    /*请求配置*/
    private RequestConfig mRequestConfig;
    /*当前状态*/
    private String mState = STATE_IDLE;
    /*是否为主动检查*/
    private boolean mActiveCheck = false;

    /**
     * Package-private, so callers outside the package go through Builder, which checks the
     * required parts.
     */
    UpgradeSession(RequestConfig requestConfig) {
        this.mRequestConfig = requestConfig;
    }

    private synchronized void setState(String state) {
        this.mState = state;
    }

    public UpgradeCheckNotifier checkNotifier() {
        return mCheckNotifier;
    }

    /**
     * If the Builder was given no worker, a CommonDownloadWorker is created on first use and bound
     * to this session; later calls return that same instance.
     */
    public DownloadWorker downloadWorker() {
        if (mDownloadWorker == null) {
            mDownloadWorker = new CommonDownloadWorker();
            mDownloadWorker.setSession(this);
        }
        if (mDownloadWorker == null) {
            mDownloadWorker = new CommonDownloadWorker();
        }
        return mDownloadWorker;
    }

    public RequestConfig getRequestConfig() {
        return mRequestConfig;
    }

    public boolean isActiveCheck() {
        return mActiveCheck;
    }

    /**
     * The state is set to start before the checker runs, so a stopSession() during the check sees
     * at least start. mUpgradeChecker must already be set, which build() checks.
     */
    void startSession() {
        onSessionStart();
        mUpgradeChecker.startCheck();
    }

    /**
     * After cancelling, the session is finished according to how far it got: from start it only
     * finishes; from upgrade_check_start it first runs onUpgradeCheckFinish(), so the listener
     * still gets onFinish(), and then finishes; from upgrade_check_finish it finishes. In idle or
     * finish it does nothing more.
     */
    void stopSession() {
        mUpgradeChecker.cancelCheck();
        if (TextUtils.equals(mState, STATE_START)) {
            onSessionFinish();
        } else if (TextUtils.equals(mState, STATE_UPGRADE_CHECK_START)) {
            onUpgradeCheckFinish();
            onSessionFinish();
        } else if (TextUtils.equals(mState, STATE_UPGRADE_CHECK_FINISH)) {
            onSessionFinish();
        }
    }

    @Override
    public void onSessionFinish() {
        DFLog.d("onSessionFinish()");
        // The finish guard makes repeated calls harmless: unbinding happens only on the first
        // transition into finish.
        if (!TextUtils.equals(mState, STATE_FINISH)) {
            setState(STATE_FINISH);
            if (mDownloadWorker != null) {
                mDownloadWorker.setSession(null);
            }
            if (mCheckNotifier != null) {
                mCheckNotifier.setSession(null);
                mCheckNotifier.setResultListener(null);
            }
        }
    }

    @Override
    public void onSessionStart() {
        DFLog.d("onSessionStart()");
        setState(STATE_START);
    }

    @Override
    public void onUpgradeCheckFinish() {
        DFLog.d("onUpgradeCheckFinish()");
        setState(STATE_UPGRADE_CHECK_FINISH);
        if (mUpgradeCheckListener != null) {
            mUpgradeCheckListener.onFinish();
        }
    }

    @Override
    public void onUpgradeCheckStart() {
        DFLog.d("onUpgradeCheckStart()");
        setState(STATE_UPGRADE_CHECK_START);
        if (mUpgradeCheckListener != null) {
            mUpgradeCheckListener.onStart();
        }
    }

    public UpgradePopPolicy popPolicy() {
        return mPopPolicy;
    }

    public Object tag() {
        return mTag;
    }

    public interface TagFilter {

        boolean apply(Object object);

    }

    public interface UpgradeCheckListener {

        void onFinish();

        void onStart();

    }

    /**
     * Writes straight into the session it wraps, so every setter call changes the same instance
     * that build() returns.
     */
    public static class Builder {

        private UpgradeSession mSession;

        public Builder(RequestConfig requestConfig) {
            mSession = new UpgradeSession(requestConfig);
        }

        /**
         * Checker and notifier are checked with requireNonNull, with the given messages, and each
         * is then bound to the session; the download worker, listener, policy and tag may stay
         * null.
         */
        public UpgradeSession build() {
            Objects.requireNonNull(mSession.mUpgradeChecker, "upgradeChecker == null.")
                    .setSession(mSession);
            Objects.requireNonNull(mSession.mCheckNotifier, "upgradeCheckNotifier == null.")
                    .setSession(mSession);
            return mSession;
        }

        public Builder checkType(boolean active) {
            this.mSession.mActiveCheck = active;
            return this;
        }

        /**
         * A non-null worker is bound at once. Passing null leaves downloadWorker() to create the
         * default worker later.
         */
        public Builder downloadWorker(DownloadWorker downloadWorker) {
            mSession.mDownloadWorker = downloadWorker;
            if (downloadWorker != null) {
                downloadWorker.setSession(mSession);
            }
            return this;
        }

        public Builder popPolicy(UpgradePopPolicy policy) {
            this.mSession.mPopPolicy = policy;
            return this;
        }

        public Builder tag(Object tag) {
            this.mSession.mTag = tag;
            return this;
        }

        public Builder upgradeCheckListener(UpgradeCheckListener listener) {
            mSession.mUpgradeCheckListener = listener;
            return this;
        }

        public Builder upgradeCheckNotifier(UpgradeCheckNotifier notifier) {
            this.mSession.mCheckNotifier = notifier;
            return this;
        }

        public Builder upgradeChecker(UpgradeChecker checker) {
            this.mSession.mUpgradeChecker = checker;
            return this;
        }

    }

}
