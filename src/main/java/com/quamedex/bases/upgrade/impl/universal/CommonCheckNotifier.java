/*
 * Default upgrade notifier: onReceiveResult() stores the check result, create() builds the upgrade
 * dialog from it, and the download callbacks swap the update button for a progress area and back.
 * onReceiveResult() must come before create(), which reads mUpdate and mBean, and before
 * onDialogShow(), which uses mUpgradeBean directly. Tapping update installs a cached APK if it
 * passes the version check, and otherwise deletes it and downloads again through the session's
 * download worker. Progress views appear only after onDialogShow() has run.
 */
package com.quamedex.bases.upgrade.impl.universal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quamedex.bases.upgrade.BaseBean;
import com.quamedex.bases.upgrade.DownloadWorker;
import com.quamedex.bases.upgrade.UpgradeCheckNotifier;
import com.quamedex.bases.upgrade.UpgradeManager;
import com.quamedex.bases.upgrade.Utils;
import com.quamedex.bases.utils.AppUtils;
import com.quamedex.bases.utils.CoverterUtil;
import com.quamedex.bases.utils.DFLog;
import com.quamedex.bases.utils.NetworkUtil;
import com.quamedex.bases.utils.ToastUtil;
import com.quamedex.bases.utils.ViewUtil;

import java.io.File;
import java.util.Locale;

public class CommonCheckNotifier extends UpgradeCheckNotifier {

    /**
     * Used to inflate the layout and load strings, while the host context supplies package,
     * version and app-info data.
     */
    private Context mResourceContext;

    private TextView mTvUpdateTitle;
    private TextView mTvUpdateHint;
    private TextView mTvContent;
    private TextView mTvVersion;
    private TextView mTvVersionBottom;
    private TextView mTvDownloading;
    private TextView mTvDownloaded;
    private TextView mTvDownloadPercent;
    private TextView mTvDownloadingProgress;

    private Button mBtnUpdate;

    private ImageView mIvClose;
    private ImageView mIvIcon;

    private ProgressBar mProgress;

    private Bean mBean;

    /**
     * mShowProgressNow is true while the progress views are visible and is reset by
     * showUpgradeBtn(). mDialogShowNow becomes true in onDialogShow() and lets progress views
     * appear.
     */
    private boolean mShowProgressNow = false;
    private boolean mDialogShowNow = false;

    private boolean mUpdate;
    private UpgradeBean mUpgradeBean;

    public CommonCheckNotifier() {
        mResourceContext = UpgradeManager.get().getResourcesContext();
    }

    /**
     * Needs the views bound in create(). With no update, the hint is made INVISIBLE, which keeps
     * its layout space. The content text shows the entry's description only when an update exists.
     */
    private void applyAppVersionInfo() {
        AppUtils.AppInfo appInfo = AppUtils.getAppInfo(UpgradeManager.get().getHostContext());
        mTvVersion.setText(String.format(Locale.ENGLISH, mResourceContext.getString(R.string.upgrade_current_version), AppUtils.getVerName(UpgradeManager.get().getHostContext())));
        if (mUpdate && mBean != null) {
            mTvContent.setText(mBean.getDescribe());
        } else {
            mTvUpdateHint.setVisibility(View.INVISIBLE);
        }
        mTvUpdateTitle.setText(appInfo.getAppName());
        mIvIcon.setImageDrawable(appInfo.getDrawable());
    }

    /**
     * Builds "<package>_<versionName>.apk" in the external cache dir. Backslashes become slashes
     * and only the last path segment is kept, so a version name such as "2.1/x" gives "x.apk" and
     * the file stays in the cache dir.
     */
    private File getDownLoadFile(String verName) {
        String fileName = AppUtils.getAppPackageName(UpgradeManager.get().getHostContext()) + "_" + verName + ".apk";
        fileName = new File(fileName.replace('\\', '/')).getName();
        return new File(UpgradeManager.get().getHostContext().getExternalCacheDir(), fileName);
    }

    @Override
    public String getAppId() {
        if (mUpgradeBean != null && mUpgradeBean.getResponse() != null) {
            Bean body = mUpgradeBean.getResponse().getBody();
            if (body != null) return body.getAppId();
        }
        return null;
    }

    private void initEvent(final Dialog dialog) {
        mBtnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DFLog.e("点击更新");
                if (mBean != null) {
                    // An empty download path only shows a toast; with no entry at all the tap does
                    // nothing.
                    if (TextUtils.isEmpty(mBean.getPath())) {
                        ToastUtil.showToast(R.string.upgrade_address_error);
                    } else {
                        File f = getDownLoadFile(mBean.getVersionName());
                        if (f.exists()) {
                            DFLog.d("更新包已存在");
                            // The cached archive must have a version code at least equal to the
                            // one the server reported, or it is treated as stale.
                            boolean b = Utils.checkApkUpdatePackage(UpgradeManager.get().getHostContext(), f.getAbsolutePath(), CoverterUtil.parseInt(mBean.getVersionCode()));
                            if (b) {
                                DFLog.d("通过更新包检查");
                                boolean open = Utils.installUpdatePackage(f);
                                if (open) {
                                    DFLog.d("打开更新包成功");
                                    return;
                                }
                                // Opening failed: delete the package and download it again
                                DFLog.d("打开更新包失败");
                            } else {
                                DFLog.d("更新包检查不通过");
                            }
                        } else {
                            DFLog.d("更新包不存在");
                        }
                        // Reached when the file is missing, fails the check, or the installer
                        // could not be opened. The old file is deleted and a fresh download goes
                        // to the same path.
                        f.delete();
                        DownloadWorker worker = session.downloadWorker();
                        worker.download(mBean.getPath(), getDownLoadFile(mBean.getVersionName()));
                    }
                }
            }
        });

        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only dismisses the dialog; create() hides this button for forced
                // upgrades.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    private void showProgressUI() {
        // Switches to progress views only once the dialog is on screen and they are not already
        // shown. The flag is set only if the progress bar was found, so a missing bar means the
        // switch is tried again.
        if (!mShowProgressNow && mDialogShowNow) {
            ViewUtil.hideViews(mBtnUpdate);
            ViewUtil.showViews(mTvDownloadingProgress, mProgress, mTvDownloading, mTvDownloaded, mTvDownloadPercent);
            DFLog.e("进度显示 show");
            if (mProgress != null) {
                mShowProgressNow = true;
            }
        }
    }

    /**
     * Also used at creation time: the update button is visible only when an upgrade exists, and
     * every progress view is hidden.
     */
    private void showUpgradeBtn() {
        mShowProgressNow = false;
        if (mUpdate) {
            ViewUtil.showViews(mBtnUpdate);
        } else {
            ViewUtil.hideViews(mBtnUpdate);
        }
        ViewUtil.hideViews(mTvDownloading, mTvDownloadingProgress, mProgress, mTvDownloaded, mTvDownloadPercent);
    }

    @Override
    public Dialog create(Activity activity) {
        View contentView = LayoutInflater.from(mResourceContext).inflate(R.layout.upgrade_app_layout, null, false);
        mTvUpdateHint = contentView.findViewById(R.id.textView_update_hint);
        mTvUpdateTitle = contentView.findViewById(R.id.textView_title);
        mIvIcon = contentView.findViewById(R.id.imageView_update_icon);
        mIvClose = contentView.findViewById(R.id.imageView_close);
        mBtnUpdate = contentView.findViewById(R.id.button_update);
        mTvVersion = contentView.findViewById(R.id.textView_version);
        mTvContent = contentView.findViewById(R.id.textView_content);

        mTvDownloading = contentView.findViewById(R.id.tv_downloading);
        mTvDownloaded = contentView.findViewById(R.id.tv_downloaded);
        mTvDownloadPercent = contentView.findViewById(R.id.tv_download_percent);
        mTvDownloadingProgress = contentView.findViewById(R.id.tv_download_progress);
        mProgress = contentView.findViewById(R.id.progress);
        showUpgradeBtn();
        Dialog dialog = new Dialog(activity, R.style.UpgradeDialogStyle);
        dialog.setContentView(contentView);
        // A forced upgrade makes the dialog non-cancellable and hides the close button, so the
        // user can only update.
        if (mUpdate && mBean.isForcedUpgrade()) {
            dialog.setCancelable(false);
            mIvClose.setVisibility(View.INVISIBLE);
        }
        // Click handlers and version info need the views bound above, so both come after the
        // lookups.
        initEvent(dialog);
        applyAppVersionInfo();
        return dialog;
    }

    @Override
    public void onApkDownloadComplete(File file) {
        DFLog.d("下载更新包成功 %s", file);
        showUpgradeBtn();
    }

    @Override
    public void onDialogShow(Dialog dialog) {
        // Marks the dialog as on screen, which lets later download callbacks show progress, and
        // makes its window fullscreen.
        mDialogShowNow = true;
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setAttributes(lp);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // For a failed check, the content shows the failure tip, and the toast tells a missing
        // network apart from a failed request.
        if (!mUpgradeBean.isSuccess()) {
            DFLog.d("CommonCheckNotifier", "更新失败：%s", new Object[]{mUpgradeBean.getException()});
            mTvContent.setText(R.string.upgrade_check_fail_tips);
            if (!NetworkUtil.isNetworkAvailable(UpgradeManager.get().getHostContext())) {
                ToastUtil.showToast(mResourceContext, R.string.upgrade_network_error_check);
            } else {
                ToastUtil.showToast(mResourceContext, R.string.upgrade_net_work_request_fail);
            }
        }
    }

    @Override
    public void onDownloadError(Throwable t) {
        DFLog.d("下载更新包失败 %s", t.getCause());
        showUpgradeBtn();
    }

    @Override
    public void onDownloadPause() {
        DFLog.d("下载更新包暂停");
        showUpgradeBtn();
    }

    @Override
    public void onDownloadProgress(long current, long total) {
        if (!mShowProgressNow)
            showProgressUI();
        // For example, 512 of 1024 bytes gives 50. The equality test gives 100 at completion,
        // including 0 of 0, where the division would give NaN.
        int progress = current == total ? 100 : (int) ((current * 100f) / total);
        if (mProgress != null) {
            mProgress.setMax(100);
            mProgress.setProgress(progress);
        }
        if (mTvDownloadingProgress != null) {
            mTvDownloadingProgress.setText(String.valueOf(progress));
        }
        DFLog.d("下载更新包进度 current = %s, total = %s, progress = %s", current, total, progress);
    }

    @Override
    public void onDownloadStart() {
        if (!mShowProgressNow)
            showProgressUI();
    }

    @Override
    public void onReceiveResult(BaseBean baseBean) {
        DFLog.d("onReceiveResult = %s", baseBean);
        // The cast assumes the checker sent an UpgradeBean. mBean is null when the result has no
        // response, and the dialog then offers no update.
        this.mUpgradeBean = (UpgradeBean) baseBean;
        this.mBean = mUpgradeBean.getResponse() != null ? this.mUpgradeBean.getResponse().getBody() : null;
        this.mUpdate = mUpgradeBean.isUpgrade();
    }

}
