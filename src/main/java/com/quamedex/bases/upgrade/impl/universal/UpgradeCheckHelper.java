/*
 * Starts upgrade checks and tracks whether an upgrade is still pending. check wires the given
 * CommonChecker into an UpgradeSession with a default download worker, pop policy and notifier,
 * attaches an optional result listener, and opens the session through UpgradeManager. For
 * foreground checks, the session's listener shows a non-cancelable loading dialog on start and
 * dismisses it shortly after finish. hasUpgrade reads a flag stored in shared preferences, after
 * clearing it once the installed version has caught up.
 */
package com.quamedex.bases.upgrade.impl.universal;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.LayoutInflater;

import com.quamedex.bases.upgrade.ResultListener;
import com.quamedex.bases.upgrade.UpgradeManager;
import com.quamedex.bases.upgrade.UpgradeSession;
import com.quamedex.bases.upgrade.Utils;
import com.quamedex.bases.utils.AppUtils;
import com.quamedex.bases.utils.DFLog;
import com.quamedex.bases.utils.SpUtils;

public class UpgradeCheckHelper {
    /**
     * Same as the three-argument check, but with no result listener.
     */
    public static UpgradeSession check(boolean checkType, CommonChecker checker) {
        return UpgradeCheckHelper.check(checkType, checker, null);
    }

    /**
     * 判断更新版本是否已安装
     */
    private static void checkUpgrade() {
        int currCode = AppUtils.getVerCode(UpgradeManager.get().getHostContext());
        int newCode = getNewVersionCode();
        // Example: with a stored new code of 12, an installed code of 12 or higher clears the flag
        // and resets the stored code to -1. When no code is stored, the default of -1 means any
        // installed code of 0 or more clears it.
        if (currCode >= newCode) {
            SpUtils.putBoolean(UpgradeManager.get().getHostContext(), "haveUpgrade", false);
            SpUtils.putInt(UpgradeManager.get().getHostContext(), "newVersionCode", -1);
        }
    }


    public static int getNewVersionCode() {
        return SpUtils.getInt(UpgradeManager.get().getHostContext(), "newVersionCode", -1);
    }


    public static boolean hasUpgrade() {
        // Runs the cleanup first, so a stale true is not returned after the new version has been
        // installed.
        checkUpgrade();
        return SpUtils.getBoolean(UpgradeManager.get().getHostContext(), "haveUpgrade");
    }

    public static UpgradeSession check(boolean checkType, CommonChecker checker, final ResultListener listener) {
        UpgradeSession session = new UpgradeSession.Builder(checker.getRequestConfig())
                .checkType(checkType)
                .upgradeChecker(checker)
                .downloadWorker(DefaultDownloadWorkerGetter.get())
                .popPolicy(new DefaultUpgradePopPolicy())
                .upgradeCheckNotifier(new CommonCheckNotifier())
                .upgradeCheckListener(new UpgradeSession.UpgradeCheckListener() {
                    Dialog loadingDialog;

                    @Override
                    public void onStart() {
                        // When checkType is false the check runs in the background, and no loading
                        // dialog is shown.
                        if (!checkType) {
                            DFLog.d("后台检查 不弹loading");
                            return;
                        }
                        Activity activity = UpgradeManager.get().getCurrentActivity();
                        if (!Utils.isValid(activity)) {
                            return;
                        }
                        // Dismisses a dialog left from an earlier start, so only one loading
                        // dialog stays on screen.
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        loadingDialog = new Dialog(activity, R.style.UpgradeDialogStyle);
                        loadingDialog.setContentView(LayoutInflater.from(activity).inflate(R.layout.upgrade_loading, null));
                        loadingDialog.setCancelable(false);
                        Utils.safeShowDialog(loadingDialog);
                    }

                    @Override
                    public void onFinish() {
                        if (loadingDialog != null) {
                            // The no-argument Handler posts to the looper of the thread that calls
                            // onFinish. After 100 ms the dialog is dismissed, but only if an
                            // activity is still valid and the dialog is showing.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (Utils.isValid(UpgradeManager.get().getCurrentActivity())
                                            && loadingDialog.isShowing()) {
                                        try {
                                            loadingDialog.dismiss();
                                        } catch (Exception e) {
                                        }
                                    }

                                }
                            }, 100);

                        }
                    }
                }).build();
        if (listener != null) {
            session.checkNotifier().setResultListener(listener);
        }
        UpgradeManager.get().openSession(session);
        return session;
    }
}
