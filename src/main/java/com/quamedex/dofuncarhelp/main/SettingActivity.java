/*
 * Settings screen that shows the app's version name and a tip view while AppVersionManager reports
 * an upgrade. Taps open a feedback dialog or a BaseDialog with an HTML page for the user agreement
 * or the privacy statement, start an upgrade check, or close the screen. When DFLog.DEBUG is set,
 * a long press on the launcher icon opens testIccidActivity. On API 19 and above the status bar is
 * translucent.
 */
package com.quamedex.dofuncarhelp.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamedex.bases.upgrade.impl.universal.CommonChecker;
import com.quamedex.bases.upgrade.impl.universal.UpgradeCheckHelper;
import com.quamedex.dofuncarhelp.api.QuameDexApiConstant;
import com.quamedex.dofuncarhelp.app.QuamedexApplication;
import com.quamedex.dofuncarhelp.testIccidActivity;
import com.quamedex.bases.utils.DFLog;
import com.quamedex.dofuncarhelp.utils.StringUtil;
import com.quamedex.dofuncarhelp.utils.ToolsUtil;
import cn.mellator.user.view.BaseDialog;
import com.quamedex.dofuncarhelp.view.FeedbackView;
import com.quamedex.dofuncarhelp.view.HtmlShowView;
import com.quamedex.upgrade.AppVersionManager;
import com.quamedex.upgrade.utils.Utils;

public class SettingActivity extends Activity implements View.OnClickListener {
    private RelativeLayout versionTip;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = new DisplayMetrics();
        if (dm.heightPixels == 864) {
            int w = dm.widthPixels;
        }
        // FLAG_TRANSLUCENT_STATUS exists from API 19, so older devices keep the default status
        // bar; the flag is set before the content view.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_setting);
        initViews();
        initEvent();
    }

    private void initEvent() {
        findViewById(R.id.version_update_tv).setOnClickListener(this);
        findViewById(R.id.suggestion_tv).setOnClickListener(this);
        findViewById(R.id.setting_user_agreement_tv).setOnClickListener(this);
        findViewById(R.id.setting_privcy_statement_tv).setOnClickListener(this);
        findViewById(R.id.back_img).setOnClickListener(this);
        // The long-press hook is attached only in debug builds, so release builds give the icon no
        // listener.
        if (DFLog.DEBUG) {
            findViewById(R.id.img_ic_launcher).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Intent intent = new Intent(QuamedexApplication.getAppContext(), testIccidActivity.class);
                    startActivity(intent);

                    // Returning false reports the long press as not consumed.
                    return false;
                }
            });
        }
    }

    private void initViews() {
        versionTip = (RelativeLayout) findViewById(R.id.new_version_tip);
        ((TextView) findViewById(R.id.version_name_tv))
                .setText(StringUtil.getStringFromRes(R.string.version) + " " + ToolsUtil.getVerName(this));

        // INVISIBLE rather than GONE keeps the tip's space in the layout whether or not an upgrade
        // exists.
        versionTip.setVisibility(
                AppVersionManager.getInstance().haveUpgrade() ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.version_update_tv:// 版本更新
                updateApp();
                break;
            case R.id.suggestion_tv:// 意见反馈
                // Each tap builds a new dialog and view, so nothing is reused between openings.
                BaseDialog baseDialog = new BaseDialog(this, new FeedbackView(this, R.mipmap.quamedex_gzh));
                baseDialog.show();
                break;
            case R.id.setting_user_agreement_tv:// 用户使用协议
                BaseDialog baseDialog1 = new BaseDialog(this, new HtmlShowView(this,
                        StringUtil.getStringFromRes(R.string.setting_user_agreement), QuameDexApiConstant.ConstantApi.USER_LICENSE_URL));
                baseDialog1.show();
                break;
            case R.id.setting_privcy_statement_tv:// 隐私保护声明
                BaseDialog baseDialog2 = new BaseDialog(this, new HtmlShowView(this,
                        StringUtil.getStringFromRes(R.string.setting_privcy_statement), QuameDexApiConstant.ConstantApi.USER_PRIVACY_URL));
                baseDialog2.show();
                break;
            case R.id.back_img:// 返回
                this.finish();
                break;
        }

    }

    /**
     * Each tap starts a new check. The app is identified by the name from Utils.getAppUpgradeName
     * (the checker's strategy id) together with the configured id and secret.
     */
    private void updateApp() {
        UpgradeCheckHelper.check(true, new CommonChecker.Builder()
                .strategyId(Utils.getAppUpgradeName())
                .addParam("appid", "YOUR_APP_ID")
                .addParam("appSecret", "YOUR_APP_SECRET")
                .build());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
