/*
 * Shows the app-upgrade dialog and turns it into a download-progress view while a download runs.
 * showVersionInfo builds a new dialog on each call by running initView, initEvent and
 * applyAppVersionInfo in that order, then shows and sizes it. The ProgressDisplay callbacks
 * onUpdate and onStateChange then fill the progress widgets and close the dialog on finish or
 * error. Two flags, mDialogShowNow and mShowProgressNow, gate show() so the progress layout is
 * switched in once per open dialog. The dismiss listener resets both flags and drops every view
 * reference.
 */
package com.quamedex.upgrade.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quamedex.dofuncarhelp.main.R;
import com.quamedex.upgrade.AppVersionManager;
import com.quamedex.upgrade.bean.VUpdateBean;
import com.quamedex.upgrade.download.DownState;
import com.quamedex.upgrade.utils.App;
import com.quamedex.upgrade.utils.Utils;

public class AppVersionDisplayImpl implements AppVersionDisplay, ProgressDisplay {
    private static final String TAG = AppVersionDisplayImpl.class.getSimpleName();

    /**
     * Set once show() has swapped in the progress widgets, so later DOWN callbacks do not repeat
     * the swap.
     */
    private boolean mShowProgressNow = false;

    /**
     * True between showVersionInfo and dismissal; show() does nothing while it is false.
     */
    private boolean mDialogShowNow = false;
    private Dialog mDialog;
    private View mRootView;
    private ImageView mIvClose;
    private Button mBtnUpdate;
    private TextView mTvUpdateTitle;
    private TextView mTvUpdateHint;
    private TextView mTvVersion;
    private TextView mTvContent;
    private Context mContext;
    private TextView mTvDownloading;
    private TextView mTvDownloadPercent;
    private TextView mTvDownloadingProgress;
    private TextView mTvVersionBottom;
    private ProgressBar mProgress;
    private ImageView mIvIcon;
    private TextView mTvDownloaded;
    private boolean mUpdate;
    private VUpdateBean mVUpdateBean;

    @Override
    public void attchContext(Context context) {

    }

    @Override
    public void showVersionInfo(Context context, VUpdateBean vupdateBean) {
        mContext = context;
        mVUpdateBean = vupdateBean;
        // An update is offered only when the server's code is a number above the installed one: a
        // code of "12" against installed 11 gives true, while "11", an empty code or a null bean
        // gives false.
        if (mVUpdateBean == null
                || TextUtils.isEmpty(mVUpdateBean.getSoftCode())
                || Utils.parseInt(mVUpdateBean.getSoftCode()) <= Utils.getVerCode(mContext)) {
            mUpdate = false;
        } else {
            mUpdate = true;
        }
        // The order matters: initEvent and applyAppVersionInfo use the views and dialog that
        // initView creates.
        initView();
        initEvent();
        applyAppVersionInfo();
        mDialog.show();
        // Adding 0.5 before the int cast rounds the dimension to the nearest pixel, so 622.6 px
        // becomes 623 rather than 622.
        int width = (int) (mContext.getResources().getDimension(R.dimen.u_w_622) + 0.5f);
        int height = (int) (mContext.getResources().getDimension(R.dimen.u_h_370) + 0.5f);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        mRootView.setLayoutParams(params);
        // Set only after the dialog is showing, so the show() call below is allowed to run.
        mDialogShowNow = true;
        mShowProgressNow = false;
        // If a download is already running when the dialog reopens, it starts directly in the
        // progress layout.
        if (AppVersionManager.getInstance().isDownloadingNow()) {
            show();
        }
        if (App.DEBUG) {
            Log.e(TAG, "App 版本显示实现---- : ");
        }
    }

    @Override
    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    private void initView() {
        mRootView = LayoutInflater.from(mContext).inflate(
                R.layout.upgrade_app_layout, null, false);
        mIvIcon = (ImageView) mRootView.findViewById(R.id.imageView_update_icon);
        mIvClose = (ImageView) mRootView.findViewById(R.id.imageView_close);
        mBtnUpdate = (Button) mRootView.findViewById(R.id.button_update);
        mTvUpdateTitle = (TextView) mRootView.findViewById(R.id.textView_title);
        mTvVersion = (TextView) mRootView.findViewById(R.id.textView_version);
        mTvContent = (TextView) mRootView.findViewById(R.id.textView_content);
        mTvDownloading = (TextView) mRootView.findViewById(R.id.tv_downloading);
        mTvDownloaded = (TextView) mRootView.findViewById(R.id.tv_downloaded);
        mTvDownloadPercent = (TextView) mRootView.findViewById(R.id.tv_download_percent);
        mTvDownloadingProgress = (TextView) mRootView.findViewById(R.id.tv_download_progress);
        mProgress = (ProgressBar) mRootView.findViewById(R.id.progress);
        mTvVersionBottom  = (TextView) mRootView.findViewById(R.id.tv_version_bottom);

        mTvUpdateHint  = (TextView) mRootView.findViewById(R.id.textView_update_hint);

        // The old dialog's dismiss listener is removed first. Otherwise that listener would null
        // the views just inflated above.
        if (mDialog != null) {
            mDialog.setOnDismissListener(null);
            mDialog.dismiss();
        }
        mDialog = new Dialog(mContext, R.style.UpgradeDialogStyle);
        mDialog.setContentView(mRootView);
        // Forced upgrade only takes effect when an update is due and the flag equals "true" in any
        // case; the dialog then cannot be cancelled and the close icon is hidden.
        if (mUpdate) {
            // 强制更新无法关闭Dialog
            if ("true".equalsIgnoreCase(mVUpdateBean.getForcedUpgrade())) {
                mDialog.setCancelable(false);
                mIvClose.setVisibility(View.INVISIBLE);
            }
        }
        Window window = mDialog.getWindow();
        if (window != null) {
            // A non-Activity context has no window token, so the dialog is raised as a system
            // alert window instead.
            if (!(mContext instanceof Activity)) {
                window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
        }
        Utils.setViewVisibility(mUpdate, mBtnUpdate, mTvVersion);
        Utils.hideViews(mTvDownloading, mTvDownloadingProgress, mProgress, mTvDownloaded, mTvDownloadPercent);
    }

    private void initEvent() {
        mBtnUpdate.setOnClickListener(mUpdateListener);
        mIvClose.setOnClickListener(mUpdateListener);
        mDialog.setOnDismissListener(mDismissListener);
        // The fullscreen flag is applied on each show of the dialog's window.
        mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (mDialog != null && mDialog.getWindow() != null) {
                    mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
        });
    }

    /**
     * Apply the app version information.
     */
    private void applyAppVersionInfo() {
        // App name and icon are set in both cases. The current version name goes to the top text
        // when updating, and to the bottom text when already up to date.
        Utils.AppInfo appInfo = Utils.getAppInfo(mContext);
        if (mUpdate && mVUpdateBean != null) {
            // 需要更新
            mTvContent.setText(mVUpdateBean.getContent());
            mTvVersion.setText(String.format(App.INSTANCE.getString(R.string.upgrade_current_version),
                    Utils.getVerName(App.INSTANCE)));
        } else {
            // 已经是最新版本
            mTvUpdateHint.setVisibility(View.INVISIBLE);
            mTvContent.setText(mContext.getString(R.string.upgrade_no_updates_required));
            mTvVersionBottom.setText(String.format(App.INSTANCE.getString(R.string.upgrade_current_version), Utils.getVerName(App.INSTANCE)));
        }
        mTvVersionBottom.setVisibility(mUpdate ? View.GONE : View.VISIBLE);
        mTvUpdateTitle.setText(appInfo.getAppName());
        mIvIcon.setImageDrawable(appInfo.getDrawable());
    }

    @Override
    public void onUpdate(int progress) {

        // 如果进度条不为空
        if (mProgress != null) {
            // The maximum is fixed at 100, so callers pass a percentage; the text view shows the
            // bare number, for example "42".
            mProgress.setMax(100);
            mProgress.setProgress(progress);
        }
        if(mTvDownloadingProgress != null){
            mTvDownloadingProgress.setText(String.valueOf(progress));
        }

    }

    @Override
    public void onStateChange(DownState state, Object object) {
        // States are compared by their getState() codes. START and STOP change nothing here.
        if (DownState.START.getState() == state.getState()) {
            // nothing to do on start
        } else if (DownState.DOWN.getState() == state.getState()) {
            // The first DOWN event switches to the progress layout; show() itself also checks that
            // a dialog is open.
            if (!mShowProgressNow) {
                show();
            }
            if (App.DEBUG) {
                Log.e(TAG, "mShowProgressNow : " + mShowProgressNow);
            }

        } else if (DownState.FINISH.getState() == state.getState()) {
            // 下载完成
            if (mDialog != null) {
                // Dismissing on FINISH or ERROR fires mDismissListener, which clears all view
                // fields.
                mDialog.dismiss();
            }

        } else {
            if (DownState.STOP.getState() == state.getState()) {

            } else if (DownState.ERROR.getState() == state.getState()) {
                // error 取消Dialog
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            }
        }
    }

    @Override
    public void onDestory() {
        // The context is dropped before dismissal; later click or toast paths then see a null
        // context.
        mContext = null;
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    @Override
    public void show() {
        // Returns early when the progress layout is already shown or no dialog is open.
        if (mShowProgressNow || !mDialogShowNow) {
            return;
        }
        // 隐藏下载按钮
        Utils.hideViews(mBtnUpdate);
        // 显示进度时 显示的子View
        Utils.showViews(mTvDownloadingProgress, mProgress, mTvDownloading, mTvDownloaded, mTvDownloadPercent);
        if (App.DEBUG) {
            Log.e(TAG, "进度显示 show");
        }
        if (mProgress != null) {
            // The flag is only set while the progress bar still exists, that is, before the
            // dismiss listener has cleared it.
            mShowProgressNow = true;
        }
    }

    /**
     * Dialog事件监听
     */
    private DialogInterface.OnDismissListener mDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // Resets both flags and drops the dialog, views, bean and context, so callbacks after
            // dismissal hit the null checks elsewhere.
            mContext = null;
            mShowProgressNow = false;
            mDialogShowNow = false;
            if (App.DEBUG) {
                Log.e(TAG, "Dialog关闭监听");
            }
            mRootView = null;
            mDialog = null;
            mIvClose = null;
            mBtnUpdate = null;
            mTvUpdateTitle = null;
            mTvVersion = null;
            mTvContent = null;
            mContext = null;
            mTvDownloading = null;
            mTvDownloadingProgress = null;
            mProgress = null;
            mIvIcon = null;
            mTvDownloaded = null;
            mVUpdateBean = null;
            mTvDownloadPercent = null;
            mTvVersionBottom = null;
            mTvUpdateHint = null;
        }
    };

    /**
     * View点击事件监听
     */
    private View.OnClickListener mUpdateListener = new View.OnClickListener() {
        @Override
        public void onClick(android.view.View v) {
            int id = v.getId();
            if (id == R.id.button_update) {
                if (App.DEBUG) {
                    Log.e(TAG, "点击更新");
                }
                // 点击更新
                if (mVUpdateBean != null) {
                    // An empty download address shows an error toast and starts nothing.
                    if (TextUtils.isEmpty(mVUpdateBean.getAddressLink())) {
                        Toast.makeText(mContext, R.string.upgrade_address_error, Toast.LENGTH_SHORT).show();
                    } else {
                        // When updateDownload returns false, the dialog switches to the progress
                        // layout right away.
                        if (!AppVersionManager.getInstance().updateDownload(mVUpdateBean)) {
                            show();
                        }
                    }
                }
            } else if (id == R.id.imageView_close) {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        }


    };
}
