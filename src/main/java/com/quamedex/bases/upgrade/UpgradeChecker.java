/*
 * Base for a source of upgrade results. startCheck tells the session and an optional listener that
 * checking began, then calls the subclass check, and the subclass hands its result to
 * transmitResult. That method moves to the main thread, ends the check and dispatches the result.
 * It then either shows the notifier's dialog on the current activity or finishes the session.
 */
package com.quamedex.bases.upgrade;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

import com.quamedex.bases.utils.DFLog;

public abstract class UpgradeChecker {
    protected UpgradeSession session;
    private ICheckListener mCheckListener;

    public interface ICheckListener {
        void onUpgradeCheckStart();

        void onUpgradeCheckFinish();
    }

    public abstract void check();

    public abstract RequestConfig getRequestConfig();

    public abstract void cancelCheck();

    final void startCheck() {
        session.onUpgradeCheckStart();
        if (mCheckListener != null) {
            mCheckListener.onUpgradeCheckStart();
        }
        // Start is signalled before check runs, and transmitResult posts its work, so the finish
        // follows even when check reports at once.
        check();
    }

    final void setSession(UpgradeSession session) {
        this.session = session;
    }

    public void setCheckListener(ICheckListener checkListener) {
        mCheckListener = checkListener;
    }

    public final void transmitResult(final String name, final BaseBean result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // name is used only in this log line; a session cleared before the task runs drops
                // the result.
                DFLog.d("%s transmitResult  session = %s", name, session);
                if (session == null)
                    return;
                session.onUpgradeCheckFinish();
                session.checkNotifier().dispatchResult(result);
                // A pop policy that refuses the result finishes the session with no dialog, after
                // the notifier has already received the result.
                if (session.popPolicy() != null && !session.popPolicy().allowPop(session, result)) {
                    DFLog.d("拦截更新弹窗弹出");
                    session.onSessionFinish();
                    return;
                }
                if (Utils.isValid(UpgradeManager.get().getCurrentActivity())) {
                    Dialog dialog = session.checkNotifier().create(UpgradeManager.get().getCurrentActivity());
                    if (dialog != null) {
                        dialog.setOnDismissListener(session.checkNotifier());
                        dialog.setOnShowListener(session.checkNotifier());
                        // Returns early when the dialog was shown; its dismissal ends the session.
                        // Every other path falls through to onSessionFinish.
                        if (Utils.safeShowDialog(dialog)) {
                            if (session.popPolicy() != null) {
                                session.popPolicy().onPop();
                            }
                            return;
                        }
                    }
                }
                session.onSessionFinish();
            }
        });
    }
}
