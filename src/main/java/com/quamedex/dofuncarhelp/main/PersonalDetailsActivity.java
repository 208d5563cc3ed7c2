/*
 * Shows the user's profile screen: name and avatar, vehicle brand, model and plate, three
 * remaining-time bars, and a completeness percentage. onCreate builds the views, wires the clicks
 * and asks the presenter to load the locally stored profile. Results come back through the
 * contract callbacks showSuccess and showError. showSuccess fills each section in a fixed order,
 * and those steps set the completeness flags that setCompletePercent then adds up. The update
 * button reloads through the presenter while a spin animation plays, and the change button opens a
 * QR code panel that the close button hides.
 */
package com.quamedex.dofuncarhelp.main;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.quamedex.dofuncarhelp.main.R;
import com.quamedex.dofuncarhelp.api.QuameDexApiConstant;
import com.quamedex.dofuncarhelp.app.QuamedexApplication;
import com.quamedex.dofuncarhelp.bean.PersonalInfoBean;
import com.quamedex.dofuncarhelp.bean.SimInfo;
import com.quamedex.dofuncarhelp.contract.PersonalDetailsContract;
import com.quamedex.dofuncarhelp.net.HttpManager;
import com.quamedex.dofuncarhelp.presenter.PersonalDetailsPresenter;
import com.quamedex.bases.utils.DFLog;
import com.quamedex.dofuncarhelp.utils.LogUtils;
import com.quamedex.dofuncarhelp.utils.PreferencesUtils;
import com.quamedex.dofuncarhelp.utils.StringUtil;
import com.quamedex.dofuncarhelp.utils.TextUtil;
import com.quamedex.dofuncarhelp.utils.ToolsUtil;
import com.quamedex.dofuncarhelp.view.widget.ProgressView;

import java.util.List;

public class PersonalDetailsActivity extends Activity implements View.OnClickListener, PersonalDetailsContract.View {

    private static final String TAG = PersonalDetailsActivity.class.getSimpleName();

    /**
     * Guards updateUserData against repeat taps: it is true from the start to the end of the
     * update animation.
     */
    private Boolean isUpdate = false;

    /**
     * Bars for the driving licence, the driver licence and insurance, in that order;
     * setProgressViewBar fills them.
     */
    private ProgressView drivingLicensePv, driverLicensePv, insurancePv;

    private RelativeLayout noVehicleInfoLayout, vehicleInfoLayout, examinationInfoLayout, completePercentLayout;

    private RelativeLayout popupQRCodeView;

    private ImageView iconImg, imageviewVehicleIcon, infoChangeImageView, infoUpdateImageView;

    private TextView nameTv, vehicleType, vehiclePlate, vehicleNetworkVersion;

    private ImageView userInfoChangeQRCore;

    private TextView textViewVersionLocal;

    /**
     * 线性插值器
     */
    private LinearInterpolator linearInterpolator;

    /**
     * 动画效果
     */
    private Animation anim;

    /**
     * 三种红色进度颜色
     */
    int[] redColors = new int[]{Color.parseColor("#942131"),
            Color.parseColor("#CB3447"), Color.parseColor("#E0394B")};

    /**
     * 三种蓝色进度颜色
     */
    int[] blueColors = new int[]{Color.parseColor("#01556F"),
            Color.parseColor("#158DBE"), Color.parseColor("#00A5E4")};

    private TextView personalInfoCompletePercent;

    /**
     * 个人资料四部分各自是否完善
     */
    private boolean personal_info_complete = false, vehicle_info_complete = false, plate_info_complete = false, annual_examination_complete = false;

    /**
     * Built at field-init time with this activity as both context and view, so the presenter
     * exists before onCreate calls it.
     */
    private PersonalDetailsPresenter mPersonalDetailsPresenter = new PersonalDetailsPresenter(this, this);

    /**
     * The translucent status bar flag is applied only on KitKat and later, before setContentView.
     * initView must run before initEvent, because initEvent attaches listeners to the fields that
     * initView assigns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_personal_content);

        initView();
        initEvent();
        mPersonalDetailsPresenter.loadLocalPersonalInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 检查车机网络版本（SIM卡、WIFI）
     */
    private void checkVehicleNetworkVersion() {
        // A null list selects the WiFi label; any non-null list, even an empty one, selects the
        // network label.
        List<SimInfo> simInfoList = SimCardReadManager.newInstance().getAllSimCard();
        if (simInfoList == null) {
            vehicleNetworkVersion.setText(StringUtil.getStringFromRes(R.string.wifi_version));
        } else {
            vehicleNetworkVersion.setText(StringUtil.getStringFromRes(R.string.network_version));
        }
    }

    private void initEvent() {
        textViewVersionLocal.setOnClickListener(this);
        infoChangeImageView.setOnClickListener(this);
        infoUpdateImageView.setOnClickListener(this);
        popupQRCodeView.setOnClickListener(this);
        findViewById(R.id.back_img).setOnClickListener(this);
        checkVehicleNetworkVersion();
    }

    /**
     * 初始化进度条控件
     */
    private void initProgressView() {
        //-------行驶证------
        drivingLicensePv.setMaxCount(100);
        // Each bar starts at 0 of 100 and reads "unapproved" until real data replaces it.
        drivingLicensePv.setCurrentCountWithAnimation(0);
        drivingLicensePv.setText(StringUtil.getStringFromRes(R.string.unapproved));

        //-------驾驶证------
        driverLicensePv.setMaxCount(100);
        driverLicensePv.setCurrentCountWithAnimation(0);
        driverLicensePv.setText(StringUtil.getStringFromRes(R.string.unapproved));

        //-------保险------
        insurancePv.setMaxCount(100);
        insurancePv.setCurrentCountWithAnimation(0);
        insurancePv.setText(StringUtil.getStringFromRes(R.string.unapproved));
    }

    private void initView() {
        drivingLicensePv = (ProgressView) findViewById(R.id.progressview_driving_license);
        driverLicensePv = (ProgressView) findViewById(R.id.progressview_driver_license);
        insurancePv = (ProgressView) findViewById(R.id.progressview_insurance);

        iconImg = (ImageView) findViewById(R.id.imageView_user_icon);
        nameTv = (TextView) findViewById(R.id.details_name);
        vehicleType = (TextView) findViewById(R.id.vehicle_type);
        vehiclePlate = (TextView) findViewById(R.id.vehicle_plate);

        imageviewVehicleIcon = (ImageView) findViewById(R.id.personal_vehicle_icon);

        infoChangeImageView = (ImageView) findViewById(R.id.personal_change);
        infoUpdateImageView = (ImageView) findViewById(R.id.personal_info_update);

        examinationInfoLayout = (RelativeLayout) findViewById(R.id.annual_examination_info_layout);
        vehicleInfoLayout = (RelativeLayout) findViewById(R.id.have_personal_info_layout);
        noVehicleInfoLayout = (RelativeLayout) findViewById(R.id.no_personal_info_layout);

        popupQRCodeView = (RelativeLayout) findViewById(R.id.popup_qrcode_view);

        personalInfoCompletePercent = (TextView) findViewById(R.id.personal_percent);

        completePercentLayout = (RelativeLayout) findViewById(R.id.personal_info_complete_percent_layout);

        vehicleNetworkVersion = (TextView) findViewById(R.id.vehicle_network_version);

        findViewById(R.id.img_person_info_close).setOnClickListener(this);
        userInfoChangeQRCore = (ImageView) findViewById(R.id.img_code);

        textViewVersionLocal = (TextView) findViewById(R.id.textView_version_local);

        initProgressView();
    }

    /***
     * 设置年审信息
     */
    private void setAnnualExaminationInfo(final PersonalInfoBean mPersonalInfoBean) {
        // All three bars read from the same examined-info object; any bar with data entered sets
        // annual_examination_complete in setProgressViewBar.
        LogUtils.e("获取到的年审信息数据 " + mPersonalInfoBean.getExaminedInfoBean().toString());
        //-------行驶证------
        setProgressViewBar(drivingLicensePv, mPersonalInfoBean.getExaminedInfoBean().getDrivingLicenseTotalTime(),
                mPersonalInfoBean.getExaminedInfoBean().getDrivingLicenseRemainTime());

        //-------驾驶证------
        setProgressViewBar(driverLicensePv, mPersonalInfoBean.getExaminedInfoBean().getDriverLicenseTotalTime(),
                mPersonalInfoBean.getExaminedInfoBean().getDriverLicenseRemainTime());

        //-------保险------
        setProgressViewBar(insurancePv, mPersonalInfoBean.getExaminedInfoBean().getInsuranceTotalTime(),
                mPersonalInfoBean.getExaminedInfoBean().getInsuranceRemainTime());
    }

    /**
     * Weights are 20 each for personal, vehicle and plate info, and 40 for the yearly check, so
     * all four true gives exactly 100. Example: name and plate only gives 40%.
     */
    private void setCompletePercent() {
        completePercentLayout.setVisibility(View.VISIBLE);
        int percent = 0;
        if (personal_info_complete) {
            LogUtils.e(TAG, "个人信息完善");
            percent += 20;
        }

        if (vehicle_info_complete) {
            LogUtils.e(TAG, "车辆信息完善");
            percent += 20;
        }

        if (plate_info_complete) {
            LogUtils.e(TAG, "车牌信息完善");
            percent += 20;
        }

        if (annual_examination_complete) {
            LogUtils.e(TAG, "年审信息完善");
            percent += 40;
        }


        // At 100 the percent panel is hidden and a "UserInfoComplete" flag is saved in
        // preferences; any lower value shows the number with a percent sign.
        if (percent == 100) {
            completePercentLayout.setVisibility(View.INVISIBLE);
            PreferencesUtils.putBoolean(QuamedexApplication.getAppContext(), "UserInfoComplete", true);
        } else {
            completePercentLayout.setVisibility(View.VISIBLE);
            personalInfoCompletePercent.setText(percent + "%");
        }
    }

    /***
     * 设置用户信息
     */
    private void setPersonalInfo(final PersonalInfoBean mPersonalInfoBean) {
        // A non-empty name both fills the label and marks the personal part complete; the avatar
        // does not count towards completeness.
        String userName = mPersonalInfoBean.getUserName();
        String userImageUrl = mPersonalInfoBean.getAvatar();

        if (!TextUtil.isEmptyOrNull(userName)) {
            personal_info_complete = true;
            nameTv.setText(userName);
        }

        if (!TextUtil.isEmptyOrNull(userImageUrl)) {
            // The image loader's callback may fire first with an empty container, so only a
            // non-null bitmap replaces the icon; errors leave the default image.
            HttpManager.getInstance().getImageLoader().get(userImageUrl, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    Bitmap bitmap = response.getBitmap();
                    if (bitmap != null) {
                        iconImg.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
        }
    }

    /***
     * 显示车辆信息
     */
    private void setVehicleInfo(final PersonalInfoBean mPersonalInfoBean) {
        LogUtils.e("获取到的用户资料 " + mPersonalInfoBean.toString());
        String brandid = mPersonalInfoBean.getBrandid();
        String vehicleTypeInfo = mPersonalInfoBean.getBrandname();
        String vehicleModelname = mPersonalInfoBean.getModelname();
        String vehiclePlateInfo = mPersonalInfoBean.getLicenceno();

        // Brand name, model name and brand id must all be non-empty to count as vehicle info; the
        // plate is checked on its own below, so either one can reveal the vehicle layout.
        if (!TextUtil.isEmptyOrNull(vehicleTypeInfo) && !TextUtil.isEmptyOrNull(vehicleModelname) && !TextUtil.isEmptyOrNull(brandid)) {
            vehicle_info_complete = true;
            vehicleType.setText(vehicleTypeInfo + " " + vehicleModelname);

            // The brand icon address is the image base URL plus "b", the brand id and ".jpg"; for
            // brand id 12 the path ends in "b12.jpg".
            final String url = QuameDexApiConstant.ConstantApi.LARGE_IMGURL + "b" + brandid + ".jpg";
            DFLog.e(TAG, "汽车图标 " + url);

            HttpManager.getInstance().getImageLoader().get(url, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    Bitmap bitmap = response.getBitmap();
                    if (bitmap != null) {
                        imageviewVehicleIcon.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });

            showVehicleInfoLayout();
        }

        if (!TextUtil.isEmptyOrNull(vehiclePlateInfo)) {
            plate_info_complete = true;
            vehiclePlate.setText(vehiclePlateInfo);
            showVehicleInfoLayout();
        }
    }

    /***
     * 设置进度条状态
     * @param totalTime
     * @param currentTime
     */
    private void setProgressViewBar(ProgressView pv, float totalTime, float currentTime) {
        //是否录入年审信息
        if (totalTime == -1 && currentTime == 0) {
            // A total of -1 together with a remaining time of 0 means no data was entered. The bar
            // is reset to an empty 0/0 state, and the method returns before
            // annual_examination_complete is set.
            pv.setText(StringUtil.getStringFromRes(R.string.unapproved));
            pv.setScore(-1);
            pv.setMaxCount(0);
            pv.setCurrentCount(0);
            pv.refresh();
            return;
        }

        LogUtils.e(TAG, "total " + totalTime + " remain " + currentTime);

        // No time left: the bar shows "expired", is drawn fully in the brightest red (1 of 1), and
        // its score is -1.
        if (currentTime <= 0) {
            pv.setText(StringUtil.getStringFromRes(R.string.expired));
            pv.setScore(-1);
            pv.setColor(redColors[2]);
            pv.setMaxCount(1);
            pv.setCurrentCount(1);
        } else if (currentTime > 0) {

            // The bar fills with the elapsed share. Example: total 365 and remaining 100 give a
            // score of 100 days and a fill of 265 of 365. If the remaining time exceeds the total,
            // say 30 and 40, elapsed is -10 and the fill is clamped to 0.
            float elapsedTime = totalTime - currentTime;

            int day_no = (int) currentTime;
            pv.setScore(day_no);
            pv.setColor(blueColors[2]);
            pv.setMaxCount(totalTime);
            if (elapsedTime < 0) {
                pv.setCurrentCount(0);
            } else {
                pv.setCurrentCount(elapsedTime);
            }

        }

        pv.refresh();
        // Reached by both the expired and the in-date branches, so an expired item still counts as
        // entered data.
        annual_examination_complete = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;
            case R.id.img_person_info_close:
                showQRCore(false);
                break;
            case R.id.personal_change:
                showQRCore(true);
                break;
            case R.id.personal_info_update:
                updateUserData();
                break;
            default:
                break;
        }
    }

    /**
     * Regenerated each time the QR panel opens.
     */
    Bitmap qrCodeBitmap = null;

    /**
     * true shows the panel and builds the QR bitmap from the fixed info-change address; false only
     * hides the panel.
     */
    private void showQRCore(boolean showOrHide) {
        if (showOrHide) {
            popupQRCodeView.setVisibility(View.VISIBLE);
            qrCodeBitmap = ToolsUtil.getQRCode(QuameDexApiConstant.ConstantApi.USER_INFO_CHANGE_QRCODE, 260);
            if (qrCodeBitmap != null) {
                userInfoChangeQRCore.setImageBitmap(qrCodeBitmap);
            }
        } else {
            popupQRCodeView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 显示车辆信息
     */
    private void showVehicleInfoLayout() {
        noVehicleInfoLayout.setVisibility(View.INVISIBLE);
        vehicleInfoLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 更新个人资料
     */
    private void updateUserData() {
        // Ignores taps while an update animation is running.
        if (isUpdate) {
            return;
        }
        DFLog.e(TAG, "进入动画");

        // The animation is reloaded on every call. isUpdate is set in onAnimationStart, not here,
        // so a tap before the first frame can still get through.
        anim = AnimationUtils.loadAnimation(QuamedexApplication.getAppContext(), R.anim.updating);
        linearInterpolator = new LinearInterpolator();
        anim.setInterpolator(linearInterpolator);
        if (anim != null) { //开始动画
            if (!anim.hasStarted()) {
                infoUpdateImageView.startAnimation(anim);
            }
        }
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isUpdate = true;
                DFLog.e(TAG, "onAnimationStart");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isUpdate = false;
                DFLog.e(TAG, "onAnimationEnd");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                DFLog.e(TAG, "onAnimationRepeat");
            }
        });
        // The reload starts right away and does not wait for the animation; its result arrives
        // through showSuccess or showError.
        mPersonalDetailsPresenter.loadPersonalInfo();
    }

    @Override
    public void showLoading() {

    }

    /**
     * Any load failure is shown as the network-closed toast.
     */
    @Override
    public void showError() {
        Toast.makeText(QuamedexApplication.getAppContext(), QuamedexApplication.getAppContext().getString(R.string.network_close), Toast.LENGTH_SHORT).show();
    }

    /**
     * Order matters: the three fill steps set the completeness flags that setCompletePercent reads
     * last.
     */
    @Override
    public void showSuccess(PersonalInfoBean mPersonalInfoBean) {
        setPersonalInfo(mPersonalInfoBean);
        setVehicleInfo(mPersonalInfoBean);
        setAnnualExaminationInfo(mPersonalInfoBean);
        setCompletePercent();
    }
}
