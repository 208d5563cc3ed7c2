/*
 * Runs the app's main screen: a bottom tab bar of text views that switches between five fragments
 * in one content container, plus a car-settings tab that launches another app or the system
 * settings. onCreate reads the screen size, builds the views, requests runtime permissions,
 * registers a broadcast receiver and starts the upgrade check. Once READ_PHONE_STATE is granted,
 * the SIM card list decides the first tab: personal center if a SIM is present, remote manager if
 * not. Every tab switch goes through setDefaultFragment, which hides each fragment created so far,
 * shows or lazily adds the chosen one, restyles the tab icons through changeTextviewColor, and
 * commits. Broadcasts link the screen to other components: "bindDevice" opens the binding tab, the
 * binding tab and onStop send enter and drop-out actions, and the refresh icon sends
 * "refresh.data" while a spin animation plays.
 */
package com.quamedex.dofuncarhelp.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import com.quamedex.dofuncarhelp.app.QuamedexApplication;
import com.quamedex.dofuncarhelp.bean.CardStateBean;
import com.quamedex.dofuncarhelp.bean.SimInfo;
import com.quamedex.bases.utils.DFLog;
import com.quamedex.dofuncarhelp.utils.FixInputMethodManagerImpl;
import com.quamedex.upgrade.download.LocalBroadcastManager;
import com.quamedex.dofuncarhelp.utils.LogUtils;
import com.quamedex.dofuncarhelp.utils.PermissionUtils;
import com.quamedex.dofuncarhelp.utils.PreferencesUtils;
import com.quamedex.dofuncarhelp.utils.UpgradeUtil;
import com.quamedex.dofuncarhelp.newChat.CloudNewsFragment;
import com.quamedex.dofuncarhelp.view.DeviceBindingFragment;
import com.quamedex.dofuncarhelp.view.NewDeviceInfoFragment;
import com.quamedex.dofuncarhelp.view.NewPersonalCenterFragment;
import com.quamedex.dofuncarhelp.view.RemoteManagerFragment;

import java.util.List;

/**
 * Acts as the one click listener for all six tab views and the refresh icon, and onClick
 * dispatches on the view id.
 */
public class MainActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "MainActivity";
    private TextView remoteManagerTextView;
    private TextView personalCenterTextView;
    private TextView deviceBindingTextView;
    private TextView carSettingTextView;
    private TextView deviceInfoTextView;
    private TextView cloudNewsTextView;
    private Context context;
    /**
     * Set in onCreate before checkPermission runs, because the already-granted path reaches
     * setDefaultFragment, which begins a transaction on this manager.
     */
    private FragmentManager fragmentManager;
    /**
     * Each fragment field stays null until its tab is first chosen, then holds that instance for
     * reuse; hideFragment and setDefaultFragment use null to mean "never added".
     */
    private DeviceBindingFragment mDeviceBindingFragment;
    private NewPersonalCenterFragment mNewPersonalCenterFragment;
    /**
     * When this is null, the personal-center tab label falls back to tv_pay_flow_recharge in
     * setDefaultFragment.
     */
    private CardStateBean mCardStateBean;
    private CloudNewsFragment mCloudNewsFragment;
    private NewDeviceInfoFragment mNewDeviceInfoFragment;
    private RemoteManagerFragment remoteManagerFragment;
    private int operator;
    private HomeReceiver homeReceiver;
    private String currentStatus = "3";
    /**
     * The *TextViewStatus methods compare against CLICKABLE only, so any other string, UNCLICKABLE
     * included, selects the normal grey style.
     */
    private static final String CLICKABLE = "Clickable";
    private static final String UNCLICKABLE = "Unclickable";
    /**
     * Written through setNullUrl.
     */
    public String url = "";
    private Animation anim;
    private LinearInterpolator llp;
    /**
     * True from onAnimationStart to onAnimationEnd of the refresh spin; updateUserData returns at
     * once while it is true, so taps during the spin send no extra refresh broadcast.
     */
    private Boolean isUpdate = false;

    private static final int UPDATE_VERSION = 1;
    /**
     * Static so other classes can read it without a reference to this activity; getScreen
     * overwrites it each time a MainActivity is created.
     */
    public static boolean SCREEN_WIDTH_HEIGHT;//标志当前屏幕宽高
    /**
     * Matched in onRequestPermissionsResult to tell this request apart from others routed to the
     * activity.
     */
    private static final int MY_PERMISSIONS_REQUEST_CODE = 100;
    /**
     * All four must be granted for checkPermission to skip the request and go straight to the SIM
     * check.
     */
    private String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    /**
     * Display height in pixels from onCreate; a value of exactly 360 makes every tab icon 28x28
     * pixels instead of its own size.
     */
    private int height;

    /**
     * 申请权限
     *
     * @see PermissionUtils
     */
    private void checkPermission() {
        // Fast path: with every permission already granted, the SIM check runs at once. Otherwise
        // a request is made only on API 23+ for an app targeting 23+; below either level neither
        // the request nor localJudgeIccid runs, so no tab fragment is chosen here.
        boolean permissionAllGranted = PermissionUtils.checkPermissionAllGranted(permissions);
        if (!permissionAllGranted) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Starts at 0 so a failed package lookup keeps the target below M and skips the
                // request.
                int targetSdkVersion = 0;
                try {
                    final PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
                    targetSdkVersion = info.applicationInfo.targetSdkVersion;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                //如果targetSdkVersion >= 23,执行ActivityCompat.requestPermissions()
                if (targetSdkVersion >= Build.VERSION_CODES.M) {
                    DFLog.d(TAG, "申请权限");
                    // The user's answer arrives later in onRequestPermissionsResult, which starts
                    // the SIM check once READ_PHONE_STATE is granted.
                    ActivityCompat.requestPermissions(MainActivity.this,
                            permissions,
                            MY_PERMISSIONS_REQUEST_CODE);
                }
            }
        } else {
            localJudgeIccid();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        DFLog.d(TAG, "onRequestPermissionsResult");

        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CODE:
                // An empty result array occurs when the request is interrupted; returning leaves
                // the screen with no fragment added.
                if (grantResults.length <= 0) return;
                // Walks results in step with the permissions array. A denial at any index finishes
                // the activity, but grants earlier in the array have already acted: with results
                // granted, granted, denied for storage, phone and fine location, localJudgeIccid
                // runs at index 1 and finish runs at index 2.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        DFLog.d(TAG, "同意授权权限 %s", permissions[i]);
                        if (Manifest.permission.READ_PHONE_STATE.equals(permissions[i])) {
                            DFLog.d("获取读取卡号权限");
                            localJudgeIccid();
                        }
                    } else {
                        finish();
                        // Uses the application context because the activity has just been told to
                        // finish.
                        Toast.makeText(QuamedexApplication.getAppContext(), "请设置允许权限后才可以使用哦!", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            default:
                // Other request codes go to the platform's default handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Picks the opening tab from the SIM list: a non-empty list selects choice 1 (personal
     * center), while null or empty selects choice 5 (remote manager). It needs fragmentManager and
     * the tab views, so it must not run before initView.
     */
    private void localJudgeIccid() {
        //获取SIM卡信息
        List<SimInfo> sim = SimCardReadManager.newInstance().getAllSimCard();

        if (sim != null && sim.size() > 0) {
            setDefaultFragment(1, currentStatus);//显示个人中心
        } else {
            //如果sim卡是未插卡的状态，跳转到远控fragment
            setDefaultFragment(5, "");
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Height is captured before setContentView so the icon sizing in the *TextViewStatus
        // methods can use it from the first tab switch.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        height = dm.heightPixels;
        //设置状态栏透明
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_main);
        fragmentManager = getFragmentManager();

        // Views must exist before checkPermission, since with all permissions granted it reaches
        // setDefaultFragment synchronously, and that touches the tab text views.
        initView();
        checkPermission();  //权限申请
        // Registered after the first tab is chosen; "bindDevice" broadcasts sent before this point
        // are not received.
        registerHomeReceiver();  //启动广播监听

        // Version-result broadcasts that arrive later are only logged by HomeReceiver.
        updateApp();
    }

    @SuppressLint("WrongViewCast")
    private void initView() {
        remoteManagerTextView = (TextView) findViewById(R.id.remote_manager_textview);
        personalCenterTextView = (TextView) findViewById(R.id.personal_center_textview);
        deviceBindingTextView = (TextView) findViewById(R.id.device_binding_textview);
        carSettingTextView = (TextView) findViewById(R.id.car_setting_textview);
        deviceInfoTextView = (TextView) findViewById(R.id.device_info_textview);
        cloudNewsTextView = (TextView) findViewById(R.id.cloud_news_textview);
        remoteManagerTextView.setOnClickListener(this);
        personalCenterTextView.setOnClickListener(this);
        deviceBindingTextView.setOnClickListener(this);
        carSettingTextView.setOnClickListener(this);
        deviceInfoTextView.setOnClickListener(this);
        cloudNewsTextView.setOnClickListener(this);
        // The refresh icon shares the activity's onClick and is handled by the imv_main_refresh
        // case.
        findViewById(R.id.imv_main_refresh).setOnClickListener(this);
        // Set true here and false in onDestroy, so other components can read from preferences
        // whether this screen exists.
        PreferencesUtils.putBoolean(this, "isMainActivityShow", true);
        getScreen();//获取当前屏幕宽高
    }

    private void getScreen() {
        Point pt = new Point();
        getWindowManager().getDefaultDisplay().getSize(pt);
        // Exact width match in pixels: a width of 768 sets the flag true, while 800 or 720 set it
        // false.
        if (pt.x == 768) {
            SCREEN_WIDTH_HEIGHT = true;
        } else {
            SCREEN_WIDTH_HEIGHT = false;
        }
        Log.e(TAG, "the screen size is " + SCREEN_WIDTH_HEIGHT + " x " + pt.x + " y " + pt.y);
    }

    /**
     * Highlights exactly one tab and greys the others for codes 1 to 5, the same codes
     * setDefaultFragment uses. The car-setting tab is greyed in every case, and any other code
     * leaves all styles unchanged.
     */
    private void changeTextviewColor(int choose) {
        switch (choose) {
            case 5:
                remoteManagerTextViewStatus(CLICKABLE);
                personalCenterTextViewStatus(UNCLICKABLE);
                deviceBindingTextViewStatus(UNCLICKABLE);
                carSettingTextViewStatus(UNCLICKABLE);
                deviceInfoTextViewStatus(UNCLICKABLE);
                cloudnewsTextViewStatus(UNCLICKABLE);
                break;
            case 1:
                personalCenterTextViewStatus(CLICKABLE);
                deviceBindingTextViewStatus(UNCLICKABLE);
                carSettingTextViewStatus(UNCLICKABLE);
                deviceInfoTextViewStatus(UNCLICKABLE);
                cloudnewsTextViewStatus(UNCLICKABLE);
                remoteManagerTextViewStatus(UNCLICKABLE);
                break;

            case 2:
                deviceBindingTextViewStatus(CLICKABLE);
                personalCenterTextViewStatus(UNCLICKABLE);
                carSettingTextViewStatus(UNCLICKABLE);
                deviceInfoTextViewStatus(UNCLICKABLE);
                cloudnewsTextViewStatus(UNCLICKABLE);
                remoteManagerTextViewStatus(UNCLICKABLE);

                break;

            case 3:

                deviceInfoTextViewStatus(CLICKABLE);
                deviceBindingTextViewStatus(UNCLICKABLE);
                personalCenterTextViewStatus(UNCLICKABLE);
                carSettingTextViewStatus(UNCLICKABLE);
                cloudnewsTextViewStatus(UNCLICKABLE);
                remoteManagerTextViewStatus(UNCLICKABLE);
                break;

            case 4:

                cloudnewsTextViewStatus(CLICKABLE);
                carSettingTextViewStatus(UNCLICKABLE);
                deviceInfoTextViewStatus(UNCLICKABLE);
                deviceBindingTextViewStatus(UNCLICKABLE);
                personalCenterTextViewStatus(UNCLICKABLE);
                remoteManagerTextViewStatus(UNCLICKABLE);
                break;
        }
    }

    //个人中心
    private void personalCenterTextViewStatus(String status) {
        // Highlighted state uses colour FFBB49 and the _click icon, and the normal state uses
        // light grey and the plain icon; the other five status methods follow the same pattern.
        if (status.equals(CLICKABLE)) {
            personalCenterTextView.setTextColor(Color.parseColor("#FFBB49"));
            Drawable drawable = getResources().getDrawable(
                    R.mipmap.person_center_click);
            // On a display exactly 360 pixels high the icon is forced to 28x28; elsewhere it uses
            // its minimum size. Bounds matter because setCompoundDrawables draws with the
            // drawable's current bounds rather than its intrinsic size.
            if(height==360){
                /// 这一步必须要做,否则不会显示.
                drawable.setBounds(0, 0, 28, 28);
            }else{
                /// 这一步必须要做,否则不会显示.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
            }

            personalCenterTextView.setCompoundDrawables(null, drawable, null, null);
        } else {
            personalCenterTextView.setTextColor(Color.parseColor("#FFDDDDDD"));
            Drawable drawable = getResources().getDrawable(
                    R.mipmap.person_center);
            if(height==360){
                /// 这一步必须要做,否则不会显示.
                drawable.setBounds(0, 0, 28, 28);
            }else{
                /// 这一步必须要做,否则不会显示.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
            }
            personalCenterTextView.setCompoundDrawables(null, drawable, null, null);
        }
    }

    //云资讯
    private void cloudnewsTextViewStatus(String status) {
        // Same highlight and normal styling as the personal-center tab, applied to the cloud-news
        // tab with its own pair of icons.
        if (status.equals(CLICKABLE)) {
            cloudNewsTextView.setTextColor(Color.parseColor("#FFBB49"));
            Drawable drawable = getResources().getDrawable(
                    R.mipmap.cloud_news_click_img);
            if(height==360){
                /// 这一步必须要做,否则不会显示.
                drawable.setBounds(0, 0, 28, 28);

            }else{
                /// 这一步必须要做,否则不会显示.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
            }
            cloudNewsTextView.setCompoundDrawables(null, drawable, null, null);
        } else {
            cloudNewsTextView.setTextColor(Color.parseColor("#FFDDDDDD"));
            Drawable drawable = getResources().getDrawable(
                    R.mipmap.cloud_news_img);
            if(height==360){
                /// 这一步必须要做,否则不会显示.
                drawable.setBounds(0, 0, 28, 28);
            }else{
                /// 这一步必须要做,否则不会显示.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
            }
            cloudNewsTextView.setCompoundDrawables(null, drawable, null, null);
        }
    }

    //设备信息
    private void deviceInfoTextViewStatus(String status) {
        // Styles the device-info tab; called with CLICKABLE only for choice 3.
        if (status.equals(CLICKABLE)) {
            deviceInfoTextView.setTextColor(Color.parseColor("#FFBB49"));
            Drawable drawable = getResources().getDrawable(
                    R.mipmap.device_info_click);
            if(height==360){
                /// 这一步必须要做,否则不会显示.
                drawable.setBounds(0, 0, 28, 28);

            }else{
                /// 这一步必须要做,否则不会显示.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
            }

            deviceInfoTextView.setCompoundDrawables(null, drawable, null, null);
        } else {
            deviceInfoTextView.setTextColor(Color.parseColor("#FFDDDDDD"));
            Drawable drawable = getResources().getDrawable(
                    R.mipmap.device_info);
            if(height==360){
                /// 这一步必须要做,否则不会显示.
                drawable.setBounds(0, 0, 28, 28);
            }else{
                /// 这一步必须要做,否则不会显示.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
            }

            deviceInfoTextView.setCompoundDrawables(null, drawable, null, null);

        }
    }

    //设备绑定
    private void deviceBindingTextViewStatus(String status) {
        // Styles the device-binding tab; called with CLICKABLE only for choice 2.
        if (status.equals(CLICKABLE)) {
            deviceBindingTextView.setTextColor(Color.parseColor("#FFBB49"));
            Drawable drawable = getResources().getDrawable(
                    R.mipmap.device_bind_click);
            if(height==360){
                /// 这一步必须要做,否则不会显示.
                drawable.setBounds(0, 0, 28, 28);
            }else{
                /// 这一步必须要做,否则不会显示.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
            }

            deviceBindingTextView
                    .setCompoundDrawables(null, drawable, null, null);
        } else {
            deviceBindingTextView.setTextColor(Color.parseColor("#FFDDDDDD"));
            Drawable drawable = getResources()
                    .getDrawable(R.mipmap.device_bind);
            if(height==360){
                /// 这一步必须要做,否则不会显示.
                drawable.setBounds(0, 0, 28, 28);
            }else{
                /// 这一步必须要做,否则不会显示.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
            }

            deviceBindingTextView
                    .setCompoundDrawables(null, drawable, null, null);
        }
    }

    //车辆设置
    private void carSettingTextViewStatus(String status) {
        // Every branch of changeTextviewColor passes UNCLICKABLE here, because the car-setting tab
        // opens another app rather than a fragment.
        if (status.equals(CLICKABLE)) {
            carSettingTextView.setTextColor(Color.parseColor("#FFBB49"));
            Drawable drawable = getResources().getDrawable(
                    R.mipmap.car_setting_click_img);
            if(height==360){
                /// 这一步必须要做,否则不会显示.
                drawable.setBounds(0, 0, 28, 28);
            }else{
                /// 这一步必须要做,否则不会显示.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
            }

            carSettingTextView.setCompoundDrawables(null, drawable, null, null);
        } else {
            carSettingTextView.setTextColor(Color.parseColor("#FFDDDDDD"));
            Drawable drawable = getResources().getDrawable(
                    R.mipmap.car_setting_img);
            if(height==360){
                /// 这一步必须要做,否则不会显示.
                drawable.setBounds(0, 0, 28, 28);
            }else{
                /// 这一步必须要做,否则不会显示.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
            }
            carSettingTextView.setCompoundDrawables(null, drawable, null, null);
        }
    }

    /**
     * Styles the remote-manager tab; called with CLICKABLE only for choice 5.
     */
    private void remoteManagerTextViewStatus(String status) {
        if (status.equals(CLICKABLE)) {
            remoteManagerTextView.setTextColor(Color.parseColor("#FFBB49"));
            Drawable drawable = getResources().getDrawable(
                    R.mipmap.img_remote_bg_click);
            if(height==360){
                /// 这一步必须要做,否则不会显示.
                drawable.setBounds(0, 0, 28, 28);
            }else{
                /// 这一步必须要做,否则不会显示.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
            }

            remoteManagerTextView.setCompoundDrawables(null, drawable, null, null);
        } else {
            remoteManagerTextView.setTextColor(Color.parseColor("#FFDDDDDD"));
            Drawable drawable = getResources().getDrawable(
                    R.mipmap.img_remote_bg_normal);
            if(height==360){
                /// 这一步必须要做,否则不会显示.
                drawable.setBounds(0, 0, 28, 28);
            }else{
                /// 这一步必须要做,否则不会显示.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
            }
            remoteManagerTextView.setCompoundDrawables(null, drawable, null, null);
        }
    }

    //根据选择情况显示相应 fragment
    private void setDefaultFragment(int choose, String cardStatus) {
        // One transaction per switch: all existing fragments are hidden first, so only the chosen
        // one is visible after commit. A code outside 1 to 5 still hides everything and commits,
        // leaving the content area empty.
        FragmentTransaction fragmentTransaction =
                fragmentManager.beginTransaction();
        hideFragment(fragmentTransaction);
        switch (choose) {
            // Choices 5 and 1 swap the visibility of the remote-manager and personal-center tabs,
            // so only one of the two appears in the bar at a time.
            case 5:
                personalCenterTextView.setVisibility(View.GONE); //个人中心不显示
                remoteManagerTextView.setVisibility(View.VISIBLE);  //远控显示
                if (remoteManagerFragment != null) {
                    fragmentTransaction.show(remoteManagerFragment);
                } else {
                    // First selection adds the fragment under a tag; later selections only show
                    // the stored instance.
                    remoteManagerFragment = new RemoteManagerFragment();
                    //添加到内容区之中去
                    fragmentTransaction.add(R.id.content_fragment, remoteManagerFragment,
                            "remoteManagerFragment_tag");
                }
                changeTextviewColor(5);
                break;
            case 1:
                remoteManagerTextView.setVisibility(View.GONE); //远控不显示
                personalCenterTextView.setVisibility(View.VISIBLE);  //个人中心显示
                // The tab label depends on mCardStateBean: an actualsupplier of "06" or "07" shows
                // app_name_ali, and anything else, or a null bean, shows tv_pay_flow_recharge.
                if (mCardStateBean != null) {
                    String actualsupplier = mCardStateBean.getActualsupplier();  //获取actualsupplier值
                    //以下为支付宝订单支付标识
                    if ("06".equals(actualsupplier) || "07".equals(actualsupplier)) {
                        personalCenterTextView.setText(getResources().getString(R.string.app_name_ali));  //个人中心tv显示
                    } else {
                        personalCenterTextView.setText(getResources().getString(R.string.tv_pay_flow_recharge));  //个人中心tv显示
                    }
                } else {
                    personalCenterTextView.setText(getResources().getString(R.string.tv_pay_flow_recharge));  //个人中心tv显示
                }
                if (mNewPersonalCenterFragment != null) {
                    fragmentTransaction.show(mNewPersonalCenterFragment);
                } else {
                    mNewPersonalCenterFragment = new NewPersonalCenterFragment();
                    //添加到内容区之中去
                    fragmentTransaction.add(R.id.content_fragment, mNewPersonalCenterFragment,
                            "mPersonalCenterFragment_tag");
                }
                changeTextviewColor(1);
                break;
            case 2:
                if (mDeviceBindingFragment != null)
                    fragmentTransaction.show(mDeviceBindingFragment);
                else {
                    mDeviceBindingFragment = new DeviceBindingFragment();
                    //添加到内容区之中去
                    fragmentTransaction.add(R.id.content_fragment, mDeviceBindingFragment,
                            "mDeviceBindingFragment_tag");
                }
                changeTextviewColor(2);
                // The enter broadcast is sent before this transaction commits, and it is sent
                // again on every selection of the binding tab.
                enterBindDeviceBroat();
                break;

            // 设备信息
            case 3:
                if (mNewDeviceInfoFragment != null)
                    fragmentTransaction.show(mNewDeviceInfoFragment);
                else {
                    mNewDeviceInfoFragment = new NewDeviceInfoFragment();
                    // 添加到内容区之中去
                    fragmentTransaction.add(R.id.content_fragment, mNewDeviceInfoFragment,
                            "mNewDeviceInfoFragment_tag");
                }

                changeTextviewColor(3);
                break;

            // 云资讯
            case 4:
                if (mCloudNewsFragment != null)
                    fragmentTransaction.show(mCloudNewsFragment);
                else {
                    mCloudNewsFragment = new CloudNewsFragment();
                    // 添加到内容区之中去
                    fragmentTransaction.add(R.id.content_fragment, mCloudNewsFragment,
                            "mCloudNewsFragment_tag");
                }
                changeTextviewColor(4);
                break;

        }
        // Skips the commit once the activity is destroyed. commitAllowingStateLoss lets a switch
        // triggered after onSaveInstanceState, such as one from HomeReceiver, go through without
        // throwing.
        if (!isDestroyed())
            fragmentTransaction.commitAllowingStateLoss();
    }


    //隐藏所有fragment
    private void hideFragment(FragmentTransaction ft) {
        // A null field means that fragment was never added, so there is nothing to hide.
        if (remoteManagerFragment != null) {
            ft.hide(remoteManagerFragment);
        }
        if (mNewPersonalCenterFragment != null) {
            ft.hide(mNewPersonalCenterFragment);
        }

        if (mNewDeviceInfoFragment != null) {
            ft.hide(mNewDeviceInfoFragment);
        }

        if (mDeviceBindingFragment != null) {
            ft.hide(mDeviceBindingFragment);
        }

        if (mCloudNewsFragment != null) {
            ft.hide(mCloudNewsFragment);
        }

    }

    @Override
    public void onClick(View v) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        hideFragment(fragmentTransaction);
        switch (v.getId()) {
            case R.id.car_setting_textview:
                PackageManager pm = getPackageManager();
                // Scans the installed packages for the car-setting app; GET_UNINSTALLED_PACKAGES
                // also lists apps whose data was kept after uninstall.
                List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);//获取所有安装过的app
                PackageInfo packageInfo = null;

                for (PackageInfo pi : packages) {
                    if (pi.packageName.equals("com.quamedex.carsetting")) {
                        packageInfo = pi;
                        break;
                    }
                }

                // When found, its named activity is launched with an explicit component; a launch
                // failure is caught and only logged.
                if (packageInfo != null) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        ComponentName comp = new ComponentName(packageInfo.packageName,
                                "com.quamedex.carsetting.ui.MainActivity");
                        intent.setComponent(comp);
                        startActivity(intent);
                    } catch (Exception e) {
                        LogUtils.e(TAG, "Fail to open carsetting");
                    }
                } else {
                    // Without the package, the system Settings screen opens instead.
                    startActivity(new Intent(Settings.ACTION_SETTINGS));
                }
                break;

            case R.id.device_info_textview:
                setDefaultFragment(3, "");
                break;

            case R.id.device_binding_textview:
                setDefaultFragment(2, "");
                break;

            case R.id.cloud_news_textview:
                setDefaultFragment(4, "");
                break;

            case R.id.remote_manager_textview:
                // Tab choices reach the fragments only through setDefaultFragment, which builds
                // and commits its own transaction.
                setDefaultFragment(5, currentStatus);
                break;

            case R.id.personal_center_textview:
                setDefaultFragment(1, currentStatus);
                break;

            case R.id.imv_main_refresh:
                // Refresh is guarded inside updateUserData against repeats while the spin plays.
                updateUserData();
                break;
        }

    }

    /**
     * Replaces url with the given value, whatever it is.
     */
    public void setNullUrl(String url) {
        this.url = url;
    }

    //注册广播
    private void registerHomeReceiver() {
        // The same receiver instance is registered with the system and with the upgrade package's
        // LocalBroadcastManager, so onDestroy must unregister it from both.
        homeReceiver = new HomeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // "bindDevice" is received only through the system registration, while the version-result
        // action is registered in both places.
        intentFilter.addAction("bindDevice");
        //注册监听版本更新广播
        intentFilter.addAction("upgrade.intent.action.QUERY_VERSION_RESULT");
        registerReceiver(homeReceiver, intentFilter);
        //同时注册本地广播监听版本更新结果
        LocalBroadcastManager.getInstance().registerReceiver(
                homeReceiver, new IntentFilter("upgrade.intent.action.QUERY_VERSION_RESULT"));

    }

    /**
     * The action string must match the receiving side exactly; exceptions from sending are printed
     * and ignored.
     */
    private void dropOutBindDeviceBroat() {
        try {
            Intent intent = new Intent();
            intent.setAction("dofuncarhelp.drop.out.bindDevice");
            sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Paired with dropOutBindDeviceBroat; this action is spelled "dofuncaehelp", and receivers
     * must use that exact string.
     */
    private void enterBindDeviceBroat() {
        try {
            Intent intent = new Intent();
            intent.setAction("dofuncaehelp.enter.bindDevice");
            sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // getIntent keeps returning the launching intent, so an activity started with FRAGMENTTYPE
        // 2 reopens the binding tab on every resume, not only the first.
        Intent intent = getIntent();
        int FragmentType = intent.getIntExtra("FRAGMENTTYPE", 0);
        DFLog.d(TAG, "---FRAGMENTTYPE--onResume- %d", FragmentType);
        if (FragmentType == 2) {
            setDefaultFragment(2, "");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null check is enough because registration in onCreate always creates the receiver
        // before registering it twice.
        if (homeReceiver != null) {
            unregisterReceiver(homeReceiver);
            LocalBroadcastManager.getInstance().unregisterReceiver(homeReceiver);
        }
        PreferencesUtils.putBoolean(this, "isMainActivityShow", false);
        // Passes this activity so the helper can act on references tied to it as the activity goes
        // away.
        FixInputMethodManagerImpl.fixInputMethodManagerLeak(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (null != outState) {
            // Dropping saved fragment state means a recreated activity starts with no restored
            // fragments. The fields are null again after recreation and setDefaultFragment adds
            // new instances, so restored ones would sit duplicated in content_fragment.
            outState.remove("android:fragments");
        }
    }

    //广播
    public class HomeReceiver extends BroadcastReceiver {

        /**
         * An inner class, so it can call the activity's setDefaultFragment directly. It runs on
         * the main thread, which the fragment transaction requires.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            DFLog.d(TAG, "------收到广播-------- %s", action);
            // Switches to the binding tab, which also sends the enter broadcast again.
            if ("bindDevice".equals(action)) {
                setDefaultFragment(2, "");
            } else if ("upgrade.intent.action.QUERY_VERSION_RESULT".equals(action)) {  //检出新版本
                // The version result is only logged; no upgrade action is taken here.
                LogUtils.e(TAG, "onReceive: " + intent.getParcelableExtra("result"));

            }
        }
    }

    @Override
    protected void onStop() {
        //退出界面的时候 解绑界面
        dropOutBindDeviceBroat();
        super.onStop();
    }

    @SuppressLint("WrongConstant")
    private void updateApp() {
        // Passes false to the upgrade helper.
        UpgradeUtil.start(false);
    }

    private void updateUserData() {
        // isUpdate is set in onAnimationStart, not here, so the guard takes effect once the spin
        // has actually begun.
        if (isUpdate) return;
        LogUtils.e(TAG, "------------进入动画");
        // A linear interpolator keeps the spin at constant speed instead of the default ease in
        // and out.
        anim = AnimationUtils.loadAnimation(QuamedexApplication.getAppContext(),
                R.anim.updating);
        llp = new LinearInterpolator();
        anim.setInterpolator(llp);
        if (anim != null) {
                // Looks up the refresh icon inside the tab_bar view.
                findViewById(R.id.tab_bar).findViewById(R.id.imv_main_refresh).startAnimation(anim);
        }
        // startAnimation only schedules the spin, which begins on the view's next draw, so a
        // listener attached right after still receives onAnimationStart.
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isUpdate = true;
                LogUtils.e(TAG, "onAnimationStart");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isUpdate = false;
                LogUtils.e(TAG, "onAnimationEnd");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                LogUtils.e(TAG, "onAnimationRepeat");
            }

        });
        // The refresh request is sent at once, without waiting for the animation to start or
        // finish.
        Intent intent = new Intent();
        intent.setAction("refresh.data");
        sendBroadcast(intent);
    }

}
