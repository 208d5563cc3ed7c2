/*
 * Settings screen with three tabs (update, feedback, about) that setShowContent switches between.
 * On create it checks AppVersionManager for an upgrade and parses the cached server response into
 * a VUpdateBean, which shows the upgrade button. Tapping the button installs an already verified
 * APK or starts a download. HomeReceiver listens for local broadcasts from the upgrade module and
 * passes progress through the Handler to the progress bar. At the end of the download it swaps the
 * progress views back for an install button. The receiver is registered in onCreate and
 * unregistered in onDestroy; the agreement and privacy links open UsePermitProtectActivity only
 * when the network is available.
 */
package com.quamedex.dofuncarhelp.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quamedex.dofuncarhelp.app.QuamedexApplication;
import com.quamedex.dofuncarhelp.utils.HttpUtils;
import com.quamedex.dofuncarhelp.utils.LogUtils;
import com.quamedex.dofuncarhelp.utils.PreferencesUtils;
import com.quamedex.dofuncarhelp.utils.ResultReportUtil;
import com.quamedex.dofuncarhelp.utils.ToolsUtil;
import com.quamedex.dofuncarhelp.view.window.UsePermitProtectActivity;
import com.quamedex.upgrade.AppVersionManager;
import com.quamedex.upgrade.bean.VUpdateBean;
import com.quamedex.upgrade.download.LocalBroadcastManager;
import com.quamedex.upgrade.utils.App;
import com.quamedex.upgrade.utils.Utils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class AppSettingsActivity extends Activity implements View.OnClickListener {
    private ImageView imvBack;
    private TextView tvCheckUpdate, tvFeedBack,  tvAboutUs,tvUsedPremit,tvUseProtect;
    private RelativeLayout relayoutUpdate, relayoutFeedback, relayoutAboutUs;
    private TextView tvVersionInfo,tvVersionUpgradeContent;
    private Button btnUpgrade;
    private String TAG = "AppSettingsActivity";
    /**
     * Kept in a field so onDestroy can unregister this exact instance.
     */
    private HomeReceiver homeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Only a display of exactly 768 wide by 864 high keeps the default window; every other
        // size goes full screen, and the flags are set before setContentView.
        if (dm.heightPixels == 864 && dm.widthPixels == 768) {
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(R.layout.activity_app_settings);

        // The order is required: initView must fill the view fields before checkNewVersion,
        // because parseResponse writes to tvVersionUpgradeContent and btnUpgrade and would hit
        // null fields otherwise.
        initView();
        registerHomeReceiver();
        checkNewVersion();
    }

    private void initView() {
        imvBack = (ImageView) findViewById(R.id.setting_back_img);
        tvCheckUpdate = (TextView) findViewById(R.id.tv_check_update);
        tvFeedBack = (TextView) findViewById(R.id.tv_idea_feedback);
        tvAboutUs = (TextView) findViewById(R.id.tv_about_us);
        tvUsedPremit = (TextView) findViewById(R.id.tv_used_permit);//使用协议
        tvUseProtect = (TextView) findViewById(R.id.tv_use_protect);//隐私保护

        relayoutUpdate = (RelativeLayout) findViewById(R.id.relayout_version_update);
        relayoutFeedback = (RelativeLayout) findViewById(R.id.relayout_idea_feedback);
        relayoutAboutUs = (RelativeLayout) findViewById(R.id.relayout_about_us);
        tvVersionInfo = (TextView) findViewById(R.id.tv_version_info);
        tvVersionUpgradeContent=(TextView)findViewById(R.id.textView_content);
        btnUpgrade=(Button)findViewById(R.id.button_update);
        // The download progress views are looked up here but only shown once a download starts
        // from onClick.
        mTvDownloading = (TextView) findViewById(R.id.tv_downloading);
        mTvDownloaded = (TextView) findViewById(R.id.tv_downloaded);
        mTvDownloadPercent = (TextView) findViewById(R.id.tv_download_percent);
        mTvDownloadingProgress = (TextView) findViewById(R.id.tv_download_progress);
        mProgress = (ProgressBar) findViewById(R.id.progress);

        //划线
        tvUsedPremit.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // setFlags replaced the whole paint flag set with underline only, so anti-aliasing has to
        // be added after it; setting it first would be wiped out.
        tvUsedPremit.getPaint().setAntiAlias(true);//抗锯齿

        tvUseProtect.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvUseProtect.getPaint().setAntiAlias(true);//抗锯齿

        imvBack.setOnClickListener(this);
        tvCheckUpdate.setOnClickListener(this);
        tvFeedBack.setOnClickListener(this);
        tvAboutUs.setOnClickListener(this);
        tvUsedPremit.setOnClickListener(this);
        tvUseProtect.setOnClickListener(this);
        btnUpgrade.setOnClickListener(this);

        // The screen always opens on the update tab.
        setShowContent(1);
        // Label text is the resource prefix followed by the version name that ToolsUtil reports
        // for this app.
        tvVersionInfo.setText(getResources().getString(R.string.tv_setting_version) + ToolsUtil.getVerName(this));
    }
    private void registerHomeReceiver() {
        homeReceiver = new HomeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // These action strings must match the sender's strings character for character, including
        // the spelling of DOWNLOAD_FINSH, or onReceive never sees them.
        intentFilter.addAction("upgrade.intent.action.QUERY_VERSION_RESULT");
        intentFilter.addAction("upgrade.intent.action.UPDATE_PROGRESS");
        intentFilter.addAction("upgrade.intent.action.DOWNLOAD_FINSH");
        intentFilter.addAction("upgrade.intent.action.DOWNLOAD_ERROR");
        // Registered with the upgrade module's own LocalBroadcastManager, so only broadcasts sent
        // through that manager arrive here.
        LocalBroadcastManager.getInstance().registerReceiver(homeReceiver, intentFilter);
    }

    private void checkNewVersion(){
        // When an upgrade is reported, the last server response cached under "upgradeContent" is
        // parsed again. An empty or missing cache leaves the content text and button as the layout
        // set them.
        if(AppVersionManager.getInstance().haveUpgrade()){
            String content = PreferencesUtils.getString(this, "upgradeContent","");
            if(!TextUtils.isEmpty(content)){
                parseResponse(content);
            }
        }else {
            tvVersionUpgradeContent.setText(getResources().getString(R.string.upgrade_no_updates_required));
        }
    }
    /**
     * Fills vUpdateBean and the upgrade UI only when the response code equals "CD000001". Any
     * other code leaves the screen unchanged.
     */
    private void parseResponse(String response) {
        if (App.DEBUG) {
            Log.e("AppVersionManager", "response:" + response);
        }
        try {
            // Every field except softCompileTime is read with getString, which throws on a missing
            // key. The catch then leaves vUpdateBean created but only partly filled, and the
            // button may not have been made visible yet. softCompileTime uses optString and
            // becomes an empty string when absent.
            JSONObject jsonObject = new JSONObject(response);
            JSONObject jsonObject1 = null;
            if ("CD000001".equals(jsonObject.getString("code"))) {
                jsonObject1 = jsonObject.getJSONObject("body");
                vUpdateBean = new VUpdateBean();
                vUpdateBean.setEnglishName(jsonObject1.getString("englishName"));
                vUpdateBean.setSoftTitle(jsonObject1.getString("softTitle"));
                vUpdateBean.setSoftName(jsonObject1.getString("softName"));
                vUpdateBean.setSoftSize(jsonObject1.getString("softSize"));
                vUpdateBean.setAddressLink(jsonObject1.getString("addressLink"));
                vUpdateBean.setSoftCode(jsonObject1.getString("softCode"));
                vUpdateBean.setVersion(jsonObject1.getString("version"));
                vUpdateBean.setContent(jsonObject1.getString("content"));
                vUpdateBean.setSoftCompileTime(jsonObject1.optString("softCompileTime"));
                tvVersionUpgradeContent.setText(jsonObject1.getString("content"));
                btnUpgrade.setVisibility(View.VISIBLE);
                // If the APK for this version is already on disk and passes checkApkUpdatePackage,
                // the button reads install, so onClick installs it instead of downloading it
                // again.
                File file = Utils.getDownLoadFile(vUpdateBean.getVersion(), false);
                if (file.exists() && (Utils.checkApkUpdatePackage(App.INSTANCE, file.getAbsolutePath()))) {
                    btnUpgrade.setText(getResources().getString(R.string.tv_install));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (App.DEBUG) {
            Log.e("HttpRequestUtil", "response : "+response);
        }
    }
    /**
     * Message code that the receiver posts and the handler matches; it has no other use.
     */
    private final int INT_UPDATE_PROGRESS = 4;//进度条

    /**
     * The no-argument Handler binds to the thread that builds the activity, the main thread, so
     * views can be touched in handleMessage even though the broadcast path hands progress over
     * through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case INT_UPDATE_PROGRESS:
                    int progress = msg.arg1;
                    if (mProgress != null) {
                        // The maximum is fixed at 100, so arg1 is treated as a percent; for
                        // example, progress 42 puts the bar at 42 of 100 and the text reads "42".
                        mProgress.setMax(100);
                        mProgress.setProgress(progress);
                    }
                    if (mTvDownloadingProgress != null) {
                        mTvDownloadingProgress.setText(String.valueOf(progress));
                    }
                    break;
            }
        }
    };
    private ProgressBar mProgress;

    /**
     * Inner, non-static class, so it reaches the activity's view fields and handler directly.
     */
    public class HomeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // QUERY_VERSION_RESULT is only logged. This check is a separate if, so the chain below
            // still runs but matches none of its branches for that action.
            if ((intent.getAction()).equals("upgrade.intent.action.QUERY_VERSION_RESULT")) {
                LogUtils.e(TAG, "onReceive: " + intent.getParcelableExtra("result"));
            }
            if ("upgrade.intent.action.UPDATE_PROGRESS".equals(intent.getAction())) {
                Message msg = new Message();
                msg.what = INT_UPDATE_PROGRESS;
                // Defaults to 0 when the broadcast carries no "progress" extra.
                msg.arg1 = intent.getIntExtra("progress", 0);
                handler.sendMessage(msg);
            } else if ("upgrade.intent.action.DOWNLOAD_FINSH".equals(intent.getAction())) {
                String versionName = intent.getStringExtra("versionName");
                // The installer is launched by the version name from the broadcast. The views then
                // return to a single install button, so a later tap takes the installed-package
                // path in onClick.
                Utils.installUpdatePackage(versionName);
                if (App.DEBUG) {
                    Log.e(TAG, "onReceive: DOWNLOAD_FINSH : ");
                }
                Utils.hideViews(mTvDownloadingProgress, mProgress, mTvDownloading, mTvDownloaded, mTvDownloadPercent);
                Utils.showViews(btnUpgrade);
                btnUpgrade.setText(getResources().getString(R.string.tv_install));
                // The finish is reported with code 100 and the app's package name.
                ResultReportUtil.resultReport(context,100, ToolsUtil.getAppPackageName(context),null);

            } else if ("upgrade.intent.action.DOWNLOAD_ERROR".equals(intent.getAction())) {
                if (App.DEBUG) {
                    Log.e(TAG, "onReceive: DOWNLOAD_ERROR : ");
                }
                // On error only code 99 is reported; the progress views stay visible and the
                // upgrade button stays hidden.
                ResultReportUtil.resultReport(context,99, ToolsUtil.getAppPackageName(context),null);
            }
        }
    }

    /* AppVersionManager ***********************************/
   private TextView mTvDownloading,mTvDownloaded,mTvDownloadPercent,mTvDownloadingProgress;
    /**
     * Null until parseResponse reaches the code check; taps on the upgrade button do nothing while
     * it is null.
     */
    private VUpdateBean vUpdateBean;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_back_img:
                finish();
                break;
            case R.id.tv_check_update:
                // Tabs 1 to 3 map to update, feedback and about in setShowContent.
                setShowContent(1);
                break;
            case R.id.tv_idea_feedback:
                setShowContent(2);
                break;
            case R.id.tv_about_us:
                setShowContent(3);
                break;
            case R.id.tv_used_permit://使用协议url
                // Both legal pages need the network; the ContentType extra is 1 for the usage
                // agreement and 2 for the privacy page, and without a connection only a toast
                // appears.
                if (HttpUtils.isAvailable(QuamedexApplication.getAppContext())) {
                    LogUtils.e(TAG, "---tv_used_permit");
                    Intent permitIntent = new Intent(this, UsePermitProtectActivity.class);
                    permitIntent.putExtra("ContentType",1);
                    startActivity(permitIntent);
                } else {
                    Toast.makeText(AppSettingsActivity.this, getResources().getString(R.string.network_close), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_use_protect: //隐私保护
                if (HttpUtils.isAvailable(QuamedexApplication.getAppContext())) {
                    LogUtils.e(TAG, "---tv_use_protect");
                    Intent protectIntent = new Intent(this, UsePermitProtectActivity.class);
                    protectIntent.putExtra("ContentType",2);
                    startActivity(protectIntent);
                } else {
                    Toast.makeText(AppSettingsActivity.this, getResources().getString(R.string.network_close), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.button_update: //升级apk
                if(vUpdateBean != null){
                    File file = Utils.getDownLoadFile(vUpdateBean.getVersion(), false);
                    // A verified package already on disk is installed straight away, and the break
                    // skips the download below.
                    if(file.exists() && (Utils.checkApkUpdatePackage(App.INSTANCE, file.getAbsolutePath()))){
                        boolean installResult = Utils.installUpdatePackage(vUpdateBean.getVersion());
                        if (App.DEBUG) {
                            Log.e(TAG, "打开APK安装界面结果 ："+installResult);
                        }
                        break;
                    }
                    //异步更新
                    boolean netActive = HttpUtils.isAvailable(QuamedexApplication.getAppContext());
                    // With a connection the download starts and the button is swapped for the
                    // progress views, which HomeReceiver swaps back on finish; without one only a
                    // toast appears and nothing changes.
                    if(netActive) {
                        AppVersionManager.getInstance().updateDownload(vUpdateBean);
                        Utils.hideViews(btnUpgrade);
                        Utils.showViews(mTvDownloadingProgress, mProgress, mTvDownloading, mTvDownloaded, mTvDownloadPercent);
                    }else {
                        Toast.makeText(AppSettingsActivity.this, getResources().getString(R.string.network_close), Toast.LENGTH_SHORT).show();
                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     * Resets every tab first, then highlights one: 1 is update, 2 is feedback, 3 is about. Any
     * other value leaves all three panels hidden and no tab highlighted.
     */
    private void setShowContent(int flags) {
        initTextView();
        switch (flags) {
            case 1:
                // Highlight is translucent black (#33000000) over the base #252525 that
                // initTextView sets.
                tvCheckUpdate.setBackgroundColor(Color.parseColor("#33000000"));
                relayoutUpdate.setVisibility(View.VISIBLE);
                break;
            case 2:
                tvFeedBack.setBackgroundColor(Color.parseColor("#33000000"));
                relayoutFeedback.setVisibility(View.VISIBLE);
                break;
            case 3:
                tvAboutUs.setBackgroundColor(Color.parseColor("#33000000"));
                relayoutAboutUs.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void initTextView() {
        tvCheckUpdate.setBackgroundColor(Color.parseColor("#252525"));
        tvFeedBack.setBackgroundColor(Color.parseColor("#252525"));
        tvAboutUs.setBackgroundColor(Color.parseColor("#252525"));
        relayoutFeedback.setVisibility(View.GONE);
        relayoutUpdate.setVisibility(View.GONE);
        relayoutAboutUs.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered so the local manager stops delivering to views of a
        // destroyed activity.
        if (homeReceiver != null) {
            LocalBroadcastManager.getInstance().unregisterReceiver(homeReceiver);
        }
    }
}
