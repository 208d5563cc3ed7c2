/*
 * Shows a full-screen overlay through WindowManager that lists navigation destinations read from a
 * local JSON cache, lets the user page through them, and passes the chosen coordinates to one of
 * three in-car map apps by intent. There are two entry points. showNaviWindow/openBombBox opens
 * normal mode with a 15-second countdown, and openBoxDelete opens a delete-confirmation mode; both
 * reload the list with getData and attach the view with addView. One click listener routes every
 * button, and goNavigation/openMoreApp decide which map app to start from a device file, the
 * installed apps and a saved preference. The single lazily created instance keeps list, position,
 * bean and messageBean between openings, and messageBean decides whether markMeetMessage reports
 * anything.
 */
package com.quamedex.dofuncarhelp.newChat;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamedex.dofuncarhelp.api.QuameDexApiConstant;
import com.quamedex.dofuncarhelp.app.QuamedexApplication;
import com.quamedex.dofuncarhelp.bean.NavigationBean;
import com.quamedex.dofuncarhelp.contract.WeChatPickPersonContract;
import com.quamedex.dofuncarhelp.main.R;
import com.quamedex.dofuncarhelp.net.HttpManager;
import com.quamedex.dofuncarhelp.presenter.WeChatPickPersonPresenter;
import com.quamedex.dofuncarhelp.receiver.UpCloudNewInterface;
import com.quamedex.dofuncarhelp.utils.AMapUtil;
import com.quamedex.dofuncarhelp.utils.DFLog;
import com.quamedex.dofuncarhelp.utils.FileUtils;
import com.quamedex.dofuncarhelp.utils.LogUtils;
import com.quamedex.dofuncarhelp.utils.PreferencesUtils;
import com.quamedex.dofuncarhelp.utils.StringUtil;
import com.quamedex.dofuncarhelp.utils.ToolsUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信导航弹框
 */
public class CloudNewsBombWindow implements WeChatPickPersonContract.View {
    private static final String TAG = "WeChatRechargeBomBox";
    /**
     * Lazily created by getInstance; the Context given on the first call is kept for the life of
     * the instance.
     */
    private static CloudNewsBombWindow mCloudNewsBombWindow;
    private Context context;
    private WindowManager windowManager;
    private LayoutInflater inflater;

    /**
     * Set in the constructor to 25 dp rounded up to whole pixels, e.g. density 1.5 gives
     * ceil(37.5) = 38.
     */
    private double stateHeight;
    private ImageView ivClose;
    private ImageView down_img;
    private ImageView up_img;
    private Button cancel_bt;
    private Button navigation_bt;
    private TextView navigation_reminder_tv;
    private Button bt_not_app_ok;
    private RelativeLayout navigation_layout;
    private TextView tv_delete_app;
    private RelativeLayout navigtion_app_layout;
    private TextView amapauto_tv;
    private TextView wecarnavi_tv;
    private TextView baiduMap_tv;
    /**
     * addView copies viewX and viewY into layoutParams.x/y, and both open paths reset them to 0
     * before each attach.
     */
    private int viewX = 0;
    private int viewY = 0;
    private TextView address_tv;
    private View view;
    /**
     * Holds the icon most recently applied by one of the app-picker clicks.
     */
    private Drawable draw;
    private Timer mTimer;
    private TextView tvCountDown;
    private CountDownTimer mCountDownTimer;
    /**
     * Cached entries in reverse file order, so index 0 is the last record in the file; position
     * and the delete-selection map both index into this list.
     */
    private List<NavigationBean> list = new ArrayList<>();
    /**
     * The same entries as list but in file order, rebuilt together with it by getData.
     */
    private List<NavigationBean> upList = new ArrayList<>();
    private WeChatPickPersonPresenter mWeChatPickPersonPresenter;
    /**
     * The entry delivered through showNaviWindow; closeBombBox clears it, and markMeetMessage
     * reports only while it matches the displayed entry.
     */
    private NavigationBean messageBean;
    /**
     * The entry currently on screen; getData and paging replace it, and goNavigation reads its
     * coordinates and address.
     */
    private NavigationBean bean = new NavigationBean(); //第一次显示地址
    /**
     * Index of bean within list, used to pick the enabled or disabled arrow images.
     */
    private int position = 0;
    /**
     * These package names are compared with the package read in goNavigation and checked for
     * installation; elsewhere they appear as IDs 1, 2 and 3 in appList and in the "navigtionAppID"
     * preference.
     */
    private String autonaviMap = "com.autonavi.amapauto";//高德
    private String tencentMap = "com.tencent.wecarnavi";//腾讯
    private String baiduMap = "com.baidu.BaiduMap";//百度
    /**
     * Selection flags keyed by list index, supplied by openBoxDelete; a missing key counts as not
     * selected because unboxing null throws and the catch skips it.
     */
    private TreeMap<Integer, Boolean> map = new TreeMap<>();
    /**
     * True while the window shows delete confirmation, which changes what the cancel and
     * navigation buttons do.
     */
    private boolean IS_DELETE = false;
    /**
     * Cache file read by getData; deleteData builds the same path by appending
     * "/NavigationData.json".
     */
    public static final String CLOUD_NEWS_FILE_PATH = FileUtils.getDiskCacheDir() + File.separator + "NavigationData.json";
    /**
     * These keys and values make up the start-service request that sendRequest sends to the Baidu
     * map service component.
     */
    private static final String KEY_FUNCTION = "method";
    private static final String KEY_PARAMS = "param";
    private static final String KEY_CALLER_PACK_NAME = "com.quamedex.dofuncarhelp.main";
    private static final String SERVICE_KEY_PACKAGE_NAME = "package_name";
    private static final String SERVICE_KEY_SDK_VERSION = "version";
    private static final String SERVICE_KEY_TRANSACTION = "transaction";
    private static final String SERVICE_KEY_ACTION = "content";
    private static final String BAIDU_MAP_PACKAGE = "com.baidu.BaiduMap";
    private static final String SDK_SERVICE_CLASS = "com.baidu.mapframework.opencontrol.service.OpenControlService";
    private static final String SDK_VERSION = "1.0.0";
    private static final String REQUEST_ACTION = "com.baidu.baidumaps.opencontrol.ACTION.REQUEST";

    /**
     * A single listener attached by addView to every clickable view, dispatched by view ID.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.close_img:
                    // The close icon reports state "30" before closing, because closeBombBox
                    // clears messageBean and a later report would be skipped; nulling view makes
                    // the next addView inflate a fresh layout.
                    markMeetMessage("30", bean);
                    closeBombBox();
                    sendReceiver();
                    view = null;
                    break;
                case R.id.address_tv://地址跳转导航
                    // Tapping the address reports "20" and then navigates, the same as the
                    // navigation button in normal mode.
                    markMeetMessage("20", bean);
                    goNavigation();
                    break;
                case R.id.up_img: //上一条
                    getUpNews();
                    break;
                case R.id.down_img: //下一条
                    getDownNews();
                    break;
                case R.id.canle_bt: //取消选择
                    // In delete mode nothing is reported, because the shown entry is not a
                    // delivered message.
                    if (!IS_DELETE) {
                        markMeetMessage("30", bean);
                    }
                    closeBombBox();
                    sendReceiver();
                    break;
                case R.id.navigation_bt: //点击导航
                    // In delete mode this button confirms: the selected entries are removed from
                    // the cache file and the window closes.
                    if (IS_DELETE) {
                        deleteData();
                        closeBombBox();
                        //发送更新数据
                        LogUtils.e(TAG, "---发送跟新数据列表广播---");
                        // After the deletion a "cloud.updata" broadcast is sent in place of
                        // UP_DATA_LIST_ACTION.
                        Intent intent = new Intent();
                        intent.setAction("cloud.updata");
                        QuamedexApplication.getAppContext().sendBroadcast(intent);
                    } else {
                        markMeetMessage("20", bean);
                        goNavigation();
                    }
                    break;
                // This button only appears in the no-app and nothing-selected layouts, so it just
                // closes and broadcasts.
                case R.id.bt_not_app://没有使用地图软件OK
                    closeBombBox();
                    sendReceiver();
                    break;
                case R.id.amapauto_tv:
                    // Each picker choice highlights its icon, starts its app with the
                    // latCode/lngCode/address set by the preceding goNavigation, and closes the
                    // window.
                    draw = context.getResources().getDrawable(R.mipmap.sreach_gaode_map);
                    /// 这一步必须要做,否则不会显示.
                    draw.setBounds(0, 0, draw.getIntrinsicWidth(), draw.getIntrinsicHeight());
                    amapauto_tv.setCompoundDrawables(null, draw, null, null);
                    // Stores ID 1, 2 or 3 so that openMoreApp launches this app directly next time
                    // without showing the picker.
                    PreferencesUtils.putInt(context, "navigtionAppID", 1);
                    // The AMap URI carries lat, lon and poiname, e.g.
                    // lat=31.2&lon=121.4&poiname=<address>.
                    String uriString = "androidauto://navi?sourceApplication=AIOS-Adapter&lat="
                            + latCode + "&lon=" + lngCode + "&dev=0&style=-1&poiname=" + address;
                    AMapUtil.startAMapActivity(context, null, Intent.CATEGORY_DEFAULT, uriString);
                    closeBombBox();
                    break;
                case R.id.wecarnavi_tv:
                    draw = context.getResources().getDrawable(R.mipmap.sreach_tengxu_map);
                    /// 这一步必须要做,否则不会显示.
                    draw.setBounds(0, 0, draw.getIntrinsicWidth(), draw.getIntrinsicHeight());
                    wecarnavi_tv.setCompoundDrawables(null, draw, null, null);
                    PreferencesUtils.putInt(context, "navigtionAppID", 2);
                    // Tencent is reached through an explicit action plus a Tnavi URI whose loc is
                    // "lat,lng".
                    Intent intent = new Intent("com.tencent.wecar.navi.intentapi");
                    String uriTx = "Tnavi://destNavi?loc=" + latCode + "," + lngCode;
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse(uriTx));
                    QuamedexApplication.getAppContext().startActivity(intent);
                    closeBombBox();
                    break;
                case R.id.baiduMap_tv:
                    draw = context.getResources().getDrawable(R.mipmap.sreach_baidu_map);
                    /// 这一步必须要做,否则不会显示.
                    draw.setBounds(0, 0, draw.getIntrinsicWidth(), draw.getIntrinsicHeight());
                    baiduMap_tv.setCompoundDrawables(null, draw, null, null);
                    PreferencesUtils.putInt(context, "navigtionAppID", 3);
                    // Baidu is reached by URI alone, with coordinates declared as gcj02 and given
                    // in "lat,lng" order.
                    Intent intentBdao = new Intent();
                    String uriBdao = "baidumap://map/navi?coord_type=gcj02&location=" + latCode + "," + lngCode;
                    intentBdao.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intentBdao.setData(Uri.parse(uriBdao));
                    QuamedexApplication.getAppContext().startActivity(intentBdao);
                    closeBombBox();
                    break;
            }
        }
    };

    /**
     * Private; instances come only from getInstance.
     */
    private CloudNewsBombWindow(Context context) {
        this.context = context;
        // Converts 25 dp to pixels using the display density.
        stateHeight = Math.ceil(25 * context.getResources().getDisplayMetrics().density);
        inflater = LayoutInflater.from(context);
        initBombBox();
        // The presenter is created last, with this object as its view, so that its showNaviWindow
        // callback can open the window.
        mWeChatPickPersonPresenter = new WeChatPickPersonPresenter(context, this);
    }

    /**
     * Not synchronized; once the instance exists, later calls ignore their context argument.
     */
    public static CloudNewsBombWindow getInstance(Context context) {
        if (mCloudNewsBombWindow == null) {
            mCloudNewsBombWindow = new CloudNewsBombWindow(context);
        }
        return mCloudNewsBombWindow;
    }

    /**
     * Open only during goNavigation's file read; the finally block closes it and resets it to
     * null.
     */
    private BufferedReader br = null;
    /**
     * First line of /data/tw/navi_name; it keeps its previous value if opening the file throws,
     * and becomes null if the file is empty.
     */
    private String packageName = "";
    /**
     * goNavigation resets these three values to "0.0" and then copies them from bean; the picker
     * clicks reuse whatever is left here.
     */
    private String lngCode = "0.0";
    private String latCode = "0.0";
    private String address = "0.0";
    public static UpCloudNewInterface upCloudNewInterface;

    /**
     * Replaces any previously stored callback in the static field.
     */
    public static void upList(UpCloudNewInterface upCloudNewInterface) {
        CloudNewsBombWindow.upCloudNewInterface = upCloudNewInterface;
    }

    /**
     * IDs of installed map apps (1 AMap, 2 Tencent, 3 Baidu) rebuilt by AppQuantity; openMoreApp
     * reads it, so AppQuantity has to run first.
     */
    private List<Integer> appList = new ArrayList<>();
    /**
     * openMoreApp sets this to true and clears it when it finds an installed app matching the
     * saved preference; if it stays true, the picker is shown.
     */
    private boolean IS_APP_ID = true;

    //倒计时
    private void countDownTime() {
        // The countdown needs the inflated time label, so it does nothing before addView has run.
        if (tvCountDown == null) {
            return;
        }
        // A 15-second countdown ticking once a second; integer division truncates, so 14,600 ms
        // remaining shows "14s".
        mCountDownTimer = new CountDownTimer(15000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Updates the remaining-seconds label.
                tvCountDown.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                // On timeout the window behaves as if closed: state "30" is reported, the window
                // is removed and the list broadcast is sent.
                markMeetMessage("30", bean);
                closeBombBox();
                sendReceiver();
                view = null;
            }
        };
        mCountDownTimer.start();
    }

    public void initBombBox() {
        // Runs once from the constructor; addView later fills in size, position, format and
        // animation on these same params.
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        // The system-level overlay type lets the window sit above other apps, and
        // FLAG_NOT_FOCUSABLE keeps key input going to the app underneath.
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES;
    }

    private JSONObject json = new JSONObject();

    public void openBombBox(NavigationBean msg, int type) {
        // Acts only when the window is not attached, either never inflated or removed; while it is
        // showing, the call is ignored.
        if (view == null) {
            IS_DELETE = false;
            getData(type);
            viewX = 0;
            viewY = 0;
            addView();
            countDownTime();
        } else if (view.getParent() == null) {
            IS_DELETE = false;
            getData(type);
            viewX = 0;
            viewY = 0;
            addView();
            countDownTime();
        }
    }

    /**
     * Same attach guard as openBombBox, but it stores the selection map, loads with type 0 so the
     * first entry is shown, starts no countdown and switches to the delete layout.
     */
    public void openBoxDelete(TreeMap<Integer, Boolean> booleanMap) {
        if (view == null) {
            IS_DELETE = true;
            map = booleanMap;
            getData(0);
            viewX = 0;
            viewY = 0;
            addView();
            // Has to run after addView, because addView resets every view to the normal navigation
            // layout.
            deleteOrNotApp();
        } else if (view.getParent() == null) {
            IS_DELETE = true;
            map = booleanMap;
            getData(0);
            viewX = 0;
            viewY = 0;
            addView();
            deleteOrNotApp();
        }
    }

    /**
     * 删除数据
     */
    private void deleteData() {
        // For each index flagged true in map, removes the matching message id from the cache file;
        // a deletion failure is printed and the loop continues.
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                try {
                    // A missing key unboxes null and throws, and the outer catch skips that index.
                    boolean b = map.get(i);
                    LogUtils.e(TAG, "----deleteData----=" + b);
                    if (b) {
                        LogUtils.e("deleteData", "--deleteData-i-=" + i + "--ID--=" + list.get(i).getMessageId());
                        try {
                            // This is the same file as CLOUD_NEWS_FILE_PATH, because the Android
                            // path separator is "/".
                            FileStorageManager.getInstance().delete(FileUtils.getDiskCacheDir() + "/NavigationData.json", list.get(i).getMessageId());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 判断是否有选中的条目
     */
    private boolean isDeleteData() {
        // Returns true at the first index flagged true; missing keys are skipped through the
        // catch, and an empty list gives false.
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                try {
                    if (map.get(i)) {
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    public void closeBombBox() {
        // Clearing messageBean first means any markMeetMessage call made after closing is ignored.
        messageBean = null;
        if (mTimer != null) {
            mTimer.cancel();
        }
        // Removing only when attached makes repeated calls harmless; the countdown is cancelled
        // only on that path, and the view itself is kept for reuse.
        if (null != view) {
            if (null != view.getParent()) {
                windowManager.removeView(view);
                // Cancelling stops a pending onFinish from closing and reporting a second time.
                if (null != mCountDownTimer) {
                    mCountDownTimer.cancel();
                }
            }
        }
    }

    public void addView() {
        LogUtils.e(TAG, "---------------------启动弹窗-----");
        // Inflation and listener wiring happen only when no view exists, either the first time or
        // after a close that nulled it.
        if (view == null) {
            view = inflater.inflate(R.layout.navigation_reminder_view, null);
            ivClose = (ImageView) view.findViewById(R.id.close_img);
            tvCountDown = (TextView) view.findViewById(R.id.time_tv);
            address_tv = (TextView) view.findViewById(R.id.address_tv);
            up_img = (ImageView) view.findViewById(R.id.up_img);
            down_img = (ImageView) view.findViewById(R.id.down_img);
            cancel_bt = (Button) view.findViewById(R.id.canle_bt);
            navigation_bt = (Button) view.findViewById(R.id.navigation_bt);
            navigation_reminder_tv = (TextView) view.findViewById(R.id.navigation_reminder_tv);
            bt_not_app_ok = (Button) view.findViewById(R.id.bt_not_app);
            navigation_layout = (RelativeLayout) view.findViewById(R.id.navigation_layout);
            tv_delete_app = (TextView) view.findViewById(R.id.tv_delete);
            navigtion_app_layout = (RelativeLayout) view.findViewById(R.id.navigtion_app_layout);
            amapauto_tv = (TextView) view.findViewById(R.id.amapauto_tv);
            wecarnavi_tv = (TextView) view.findViewById(R.id.wecarnavi_tv);
            baiduMap_tv = (TextView) view.findViewById(R.id.baiduMap_tv);
            amapauto_tv.setOnClickListener(onClickListener);
            wecarnavi_tv.setOnClickListener(onClickListener);
            baiduMap_tv.setOnClickListener(onClickListener);
            ivClose.setOnClickListener(onClickListener);
            address_tv.setOnClickListener(onClickListener);
            up_img.setOnClickListener(onClickListener);
            down_img.setOnClickListener(onClickListener);
            cancel_bt.setOnClickListener(onClickListener);
            navigation_bt.setOnClickListener(onClickListener);
            bt_not_app_ok.setOnClickListener(onClickListener);
        }
        // The position and full-screen size are reapplied on every call.
        layoutParams.x = viewX;
        layoutParams.y = viewY;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.windowAnimations = R.style.WindowManagerAnimation;

        // WindowManager throws if a view that is already attached is added again.
        if (view.getParent() == null) {
            windowManager.addView(view, layoutParams);
        }
        // Shows the current entry and chooses the reminder text from its type.
        if (bean != null) {
            address_tv.setText(bean.getAddress());
            String type = bean.getType();
            // The type "mp_wechat_meet" selects the navigation_reminder string; every other or
            // empty type selects tv_navigation_reminder.
            if (!TextUtils.isEmpty(type) && type.equals("mp_wechat_meet")) {
                navigation_reminder_tv.setText(StringUtil.getStringFromRes(R.string.navigation_reminder));
            } else {
                navigation_reminder_tv.setText(StringUtil.getStringFromRes(R.string.tv_navigation_reminder));
            }
            // Arrow images reflect position. With 3 entries, position 0 disables up, position 2
            // disables down and position 1 enables both; a single entry disables both. The arrows
            // stay clickable, and the paging methods check bounds themselves.
            if (list.size() > 1) {
                if (position == 0) {
                    up_img.setImageResource(R.mipmap.navigation_up_un_img);
                    down_img.setImageResource(R.mipmap.navigation_down_ing);
                } else if (position == list.size() - 1) {
                    down_img.setImageResource(R.mipmap.navigation_down_un_ing);
                    up_img.setImageResource(R.mipmap.navigation_up_img);
                } else {
                    up_img.setImageResource(R.mipmap.navigation_up_img);
                    down_img.setImageResource(R.mipmap.navigation_down_ing);
                }
            } else {
                up_img.setImageResource(R.mipmap.navigation_up_un_img);
                down_img.setImageResource(R.mipmap.navigation_down_un_ing);
            }
        }
        // Resets the layout to normal mode on every call; callers that need the delete or no-app
        // layout call deleteOrNotApp afterwards.
        address_tv.setVisibility(View.VISIBLE);
        up_img.setVisibility(View.VISIBLE);
        down_img.setVisibility(View.VISIBLE);
        navigation_layout.setVisibility(View.VISIBLE);
        tv_delete_app.setVisibility(View.GONE);
        cancel_bt.setVisibility(View.VISIBLE);
        navigation_bt.setVisibility(View.VISIBLE);
        bt_not_app_ok.setVisibility(View.GONE);
        navigation_bt.setText(StringUtil.getStringFromRes(R.string.tv_navigation));
        navigtion_app_layout.setVisibility(View.GONE);
    }

    /**
     * 判断删除还是展示没有使用地图软件
     */
    private void deleteOrNotApp() {
        // Hides the address and paging controls and shows the message line, in one of three
        // variants: delete with a selection, delete with nothing selected, or no supported map
        // app.
        address_tv.setVisibility(View.GONE);
        up_img.setVisibility(View.GONE);
        down_img.setVisibility(View.GONE);
        navigation_layout.setVisibility(View.GONE);
        tv_delete_app.setVisibility(View.VISIBLE);
        // With something selected, the navigation button is relabelled to confirm, and the click
        // listener turns it into deleteData.
        if (IS_DELETE) {
            if (isDeleteData()) {
                navigation_reminder_tv.setText(StringUtil.getStringFromRes(R.string.tv_sure_delete));
                tv_delete_app.setText(StringUtil.getStringFromRes(R.string.tv_wheather_delete));
                navigation_bt.setText(StringUtil.getStringFromRes(R.string.tv_not_app_ok));
                cancel_bt.setVisibility(View.VISIBLE);
                navigation_bt.setVisibility(View.VISIBLE);
                bt_not_app_ok.setVisibility(View.GONE);
            } else {
                navigation_reminder_tv.setText(StringUtil.getStringFromRes(R.string.tv_sure_delete));
                tv_delete_app.setText(StringUtil.getStringFromRes(R.string.tv_no_select_delete));
                cancel_bt.setVisibility(View.GONE);
                navigation_bt.setVisibility(View.GONE);
                bt_not_app_ok.setVisibility(View.VISIBLE);
            }
        } else {
            // Reached from navigation when no supported map app is installed; only the acknowledge
            // button remains.
            navigation_reminder_tv.setText(StringUtil.getStringFromRes(R.string.tv_navi_error));
            tv_delete_app.setText(StringUtil.getStringFromRes(R.string.tv_no_support_app));
            cancel_bt.setVisibility(View.GONE);
            navigation_bt.setVisibility(View.GONE);
            bt_not_app_ok.setVisibility(View.VISIBLE);
        }
    }

    private WindowManager.LayoutParams layoutParams;

    /**
     * 读本地文件
     */
    private void getData(int type) {
        // Rebuilds list and upList from every cached record; a record missing any of the read keys
        // throws JSONException and is skipped entirely.
        List<JSONObject> datas =
                FileStorageManager.getInstance().queryData(CLOUD_NEWS_FILE_PATH);
        // An empty or missing file empties both lists but leaves bean and position as they were.
        if (datas == null || datas.size() == 0) {
            list.clear();
            upList.clear();
        } else {
            list.clear();
            upList.clear();
            for (int i = 0; i < datas.size(); i++) {
                NavigationBean navigation = new NavigationBean();
                try {
                    // wmmSharetime fills both the time_hour and shareTime fields.
                    navigation.setAddress(datas.get(i).getString("wmmLocation"));
                    navigation.setImeiId(datas.get(i).getString("wmmImeiid"));
                    navigation.setOemId(datas.get(i).getString("wmmOemid"));
                    navigation.setLatCode(datas.get(i).getString("wmmLatcode"));
                    navigation.setLngCode(datas.get(i).getString("wmmLngcode"));
                    navigation.setTime_hour(datas.get(i).getString("wmmSharetime"));
                    navigation.setShareTime(datas.get(i).getString("wmmSharetime"));
                    navigation.setType(datas.get(i).getString("wmmBusiness"));
                    navigation.setOpenId(datas.get(i).getString("wmmUserid"));
                    navigation.setMessageId(datas.get(i).getString("wmmId"));
                    String reportedStatus = datas.get(i).getString("reportedStatus");
                    navigation.setReportedStatus(reportedStatus);
                    list.add(navigation);
                    upList.add(navigation);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // After reversing, records A, B, C in the file become list C, B, A.
        if (list.size() > 0) {
            Collections.reverse(list);
        }
        // With list C, B, A: type -101 selects C at position 0, and type 1 selects B; an
        // out-of-range type such as 5 leaves bean and position unchanged.
        if (list.size() > 0) {
            if (type == -101) {
                bean = list.get(0);
                position = 0;
            } else {
                // Type 0 from openBoxDelete falls into this branch and selects the first entry.
                if (type >= 0 && type <= list.size() - 1) {
                    bean = list.get(type);
                    position = type;
                }
            }
        }
        LogUtils.e(TAG, "-----getData----position--=" + position + "-----list.size()--=" + list.size());
    }

    /**
     * 上一条
     */
    private void getUpNews() {
        LogUtils.e(TAG, "-----getUpNews----position--=" + position);
        // Moves one step toward index 0 and refreshes the address and arrows; at index 0 it only
        // refreshes the arrows.
        if (list.size() > 1) {
            if (position > 0) {
                position--;
                bean = list.get(position);
                address_tv.setText(bean.getAddress());
                if (position == 0) {
                    up_img.setImageResource(R.mipmap.navigation_up_un_img);
                    down_img.setImageResource(R.mipmap.navigation_down_ing);
                } else {
                    up_img.setImageResource(R.mipmap.navigation_up_img);
                    down_img.setImageResource(R.mipmap.navigation_down_ing);
                }
            } else if (position == 0) {
                up_img.setImageResource(R.mipmap.navigation_up_un_img);
                down_img.setImageResource(R.mipmap.navigation_down_ing);
            }
        }
        // Any paging click restarts the full 15-second countdown; it relies on the countdown
        // already existing, which openBombBox ensures.
        mCountDownTimer.cancel();
        countDownTime();
    }

    /**
     * 下一条
     */
    private void getDownNews() {
        Log.e(TAG, "-----getDownNews----position--=" + position);
        // Mirror of getUpNews, moving toward the last index.
        if (list.size() > 1) {
            if (position < list.size() - 1) {
                position++;
                bean = list.get(position);
                address_tv.setText(bean.getAddress());
                if (position == list.size() - 1) {
                    down_img.setImageResource(R.mipmap.navigation_down_un_ing);
                    up_img.setImageResource(R.mipmap.navigation_up_img);
                } else {
                    up_img.setImageResource(R.mipmap.navigation_up_img);
                    down_img.setImageResource(R.mipmap.navigation_down_ing);
                }
            } else if (position == list.size() - 1) {
                down_img.setImageResource(R.mipmap.navigation_down_un_ing);
                up_img.setImageResource(R.mipmap.navigation_up_img);
            }
        }
        // Restarts the countdown in the same way as upward paging.
        mCountDownTimer.cancel();
        countDownTime();
    }

    /**
     * 前往导航页面
     */
    private void goNavigation() {

        // Resets the coordinates so that a null bean leads to navigation with the "0.0" defaults.
        lngCode = "0.0";
        latCode = "0.0";
        address = "0.0";
        try {
            // Reads the preferred navigation package from the first line of this device file; if
            // it fails, the exception is printed and packageName keeps its old value.
            br = new BufferedReader(new FileReader("/data/tw/navi_name"));
            packageName = br.readLine();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                br = null;
            }
        }
        // Copies the destination of the displayed entry, which the picker clicks in the listener
        // also reuse later.
        if (bean != null) {
            lngCode = bean.getLngCode();
            latCode = bean.getLatCode();
            address = bean.getAddress();
        }
        LogUtils.e("goNavigation", "---lngCode--=" + lngCode + "--latCode--=" + latCode + "---address---" + address);
        Log.e(TAG, "----packageName:" + packageName);
        // If the named package is a supported, installed app, it is launched directly. Otherwise,
        // with no supported app installed, the countdown stops and the no-app layout is shown;
        // with at least one installed, openMoreApp chooses.
        if (!TextUtils.isEmpty(packageName)) {
            if (packageName.equals(autonaviMap) && AMapUtil.isInstallByRead(autonaviMap)) {
                String uriString = "androidauto://navi?sourceApplication=AIOS-Adapter&lat="
                        + latCode + "&lon=" + lngCode + "&dev=0&style=-1&poiname=" + address;
                AMapUtil.startAMapActivity(context, null, Intent.CATEGORY_DEFAULT, uriString);
                closeBombBox();
            } else if (packageName.equals(tencentMap) && AMapUtil.isInstallByRead(tencentMap)) {
                Intent intent = new Intent("com.tencent.wecar.navi.intentapi");
                String uri = "Tnavi://destNavi?loc=" + latCode + "," + lngCode;
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse(uri));
                context.startActivity(intent);
                closeBombBox();
            } else if (packageName.equals(baiduMap) && AMapUtil.isInstallByRead(baiduMap)) {
                Intent intentBdao = new Intent();
                String uriBdao = "baidumap://map/navi?coord_type=gcj02&location=" + latCode + "," + lngCode;
                intentBdao.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intentBdao.setData(Uri.parse(uriBdao));
                context.startActivity(intentBdao);
                closeBombBox();
            } else {
                // AppQuantity also rebuilds appList, which openMoreApp then reads.
                int appQuantity = AppQuantity().size();
                if (appQuantity > 0) {
                    openMoreApp();
                } else {
                    mCountDownTimer.cancel();
                    deleteOrNotApp();
                }
            }
        } else {
            // Called for its side effect of rebuilding appList before openMoreApp.
            AppQuantity();
            openMoreApp();
        }
        // The list-refresh broadcast is sent on every outcome, including when the picker or no-app
        // layout is left showing.
        sendReceiver();
    }

    /**
     * 几个导航应用软件
     */
    private List<Integer> AppQuantity() {
        // Checks the three apps in fixed order and returns the shared field itself, e.g. AMap and
        // Baidu installed gives [1, 3].
        if (appList != null) {
            appList.clear();
            if (AMapUtil.isInstallByRead(autonaviMap)) {//安装高德地图
                appList.add(1);
            }
            if (AMapUtil.isInstallByRead(tencentMap)) {//腾讯地图
                appList.add(2);
            }
            if (AMapUtil.isInstallByRead(baiduMap)) {//百度地图
                appList.add(3);
            }
        }
        Log.e(TAG, "----list_app:" + appList.size());
        return appList;
    }

    /**
     * 多个地图
     */
    private void openMoreApp() {
        // The default preference 0 matches no app ID, so without a saved choice the picker is
        // shown when several apps are installed.
        int packageID = PreferencesUtils.getInt(context, "navigtionAppID", 0);
        IS_APP_ID = true;
        // With two or more installed apps the saved choice wins. For example, appList [2, 3] with
        // saved 3 launches Baidu by URI and skips the picker, while saved 1 matches nothing and
        // shows the picker.
        if (appList.size() > 1) {
            int appSize = appList.size();
            for (int i = 0; i < appSize; i++) {
                int appId = appList.get(i);
                // Launches the app whose ID matches the saved preference and records that a match
                // was found.
                if (appId == packageID) {
                    if (appId == 1) {
                        String uriString = "androidauto://navi?sourceApplication=AIOS-Adapter&lat="
                                + latCode + "&lon=" + lngCode + "&dev=0&style=-1&poiname=" + address;
                        AMapUtil.startAMapActivity(context, null, Intent.CATEGORY_DEFAULT, uriString);
                        closeBombBox();
                    } else if (appId == 2) {
                        Intent intent = new Intent("com.tencent.wecar.navi.intentapi");
                        String uri = "Tnavi://destNavi?loc=" + latCode + "," + lngCode;
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse(uri));
                        context.startActivity(intent);
                        closeBombBox();
                    } else if (appId == 3) {
                        Intent intentBdao = new Intent();
                        String uriBdao = "baidumap://map/navi?coord_type=gcj02&location=" + latCode + "," + lngCode;
                        intentBdao.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intentBdao.setData(Uri.parse(uriBdao));
                        context.startActivity(intentBdao);
                        closeBombBox();
                    }
                    IS_APP_ID = false;
                }

            }
            // The picker leaves the countdown running, so an unanswered picker still closes on
            // timeout; only the entries of installed apps are made visible.
            if (IS_APP_ID) {
                navigtion_app_layout.setVisibility(View.VISIBLE);
                cancel_bt.setVisibility(View.GONE);
                navigation_bt.setVisibility(View.GONE);
                navigation_reminder_tv.setText(StringUtil.getStringFromRes(R.string.tv_select_navi_app));
                for (int i = 0; i < appSize; i++) {
                    int appID = appList.get(i);
                    if (appID == 1) {
                        amapauto_tv.setVisibility(View.VISIBLE);
                    }
                    if (appID == 2) {
                        wecarnavi_tv.setVisibility(View.VISIBLE);
                    }
                    if (appID == 3) {
                        baiduMap_tv.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            // With at most one installed app, the first installed one in the order AMap, Tencent,
            // Baidu is launched.
            if (AMapUtil.isInstallByRead(autonaviMap)) {
                String uriString = "androidauto://navi?sourceApplication=AIOS-Adapter&lat="
                        + latCode + "&lon=" + lngCode + "&dev=0&style=-1&poiname=" + address;
                AMapUtil.startAMapActivity(context, null, Intent.CATEGORY_DEFAULT, uriString);
                closeBombBox();
            } else if (AMapUtil.isInstallByRead(tencentMap)) {
                Intent intent = new Intent("com.tencent.wecar.navi.intentapi");
                String uriTx = "Tnavi://destNavi?loc=" + latCode + "," + lngCode;
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse(uriTx));
                QuamedexApplication.getAppContext().startActivity(intent);
                closeBombBox();
            } else if (AMapUtil.isInstallByRead(baiduMap)) {
                // On this path Baidu is started through its service request with a navToLoc method
                // and an empty destName, not by the URI intent.
                try {
                    JSONObject params = new JSONObject();
                    params.put("longitude", lngCode);
                    params.put("latitude", latCode);
                    params.put("destName", "");
                    sendRequest("navToLoc", params);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                closeBombBox();
            } else {
                // No supported app is installed, so the countdown stops and the error layout stays
                // until the acknowledge button is pressed.
                mCountDownTimer.cancel();
                deleteOrNotApp();
            }
        }
    }

    /**
     * 消息意图处理
     */
    private void markMeetMessage(String optionState, NavigationBean bean) {
        // Reports only when the window was opened through showNaviWindow and still shows that same
        // message; entries reached by paging, or windows opened after a close, report nothing.
        if (messageBean == null) {
            DFLog.d(TAG, "当前是在历史记录选择的导航");
            return;
        }

        if (bean == null) {
            return;
        }

        // Message ids are compared with TextUtils.equals, so two null ids count as equal.
        if (!TextUtils.equals(messageBean.getMessageId(), bean.getMessageId())) {
            DFLog.d(TAG, "当前是在历史记录选择的导航");
            return;
        }

        // The option state and the entry are passed to the presenter unchanged.
        if (mWeChatPickPersonPresenter != null) {
            mWeChatPickPersonPresenter.markMeetMessage(optionState, bean);
        }
    }

    /**
     * 上报消息处理状态
     */
    private void RecSmsToPost(String optionState, String openId, String messageId, String shareTime) {
        // Posts device id, message id, open id, state and share time as JSON through HttpManager;
        // the results are only logged.
        Map<String, String> params = new HashMap<>();
        params.put("imeiId", ToolsUtil.getDeviceId());
        params.put("messageId", messageId);
        params.put("openId", openId);
        params.put("optionState", optionState);
        params.put("shareTime", shareTime);
        HttpManager.getInstance().doJson(QuameDexApiConstant.ConstantApi.MEET_MESSGAE_URL, params, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                DFLog.d(TAG, "--RecSmsToPost-- %s", result.toString());
            }

            @Override
            public void onFail(Exception e) {
                DFLog.e(TAG, "--RecSmsToPost-- %s", e);
            }
        });
    }

    /**
     * 发送刷新列表广播
     */

    private void sendReceiver() {
        // A broadcast with no extras, sent after each close, cancel or timeout and at the end of
        // every goNavigation.
        Intent intentBg = new Intent();
        //action要与要接收的广播的action一致
        intentBg.setAction("UP_DATA_LIST_ACTION");
        //发送广播
        QuamedexApplication.getAppContext().sendBroadcast(intentBg);
    }

    /**
     * 百度地图 导航
     */
    private void sendRequest(String methodName, JSONObject params) {
        try {
            // Builds {"method": name, "param": params}, which is sent as a string in the "content"
            // extra.
            JSONObject requestJson = new JSONObject();
            requestJson.put(KEY_FUNCTION, methodName);
            requestJson.put(KEY_PARAMS, params);

            String action = requestJson.toString();

            Intent intent = new Intent();
            intent.setAction(REQUEST_ACTION);
            intent.setPackage(BAIDU_MAP_PACKAGE);
            intent.setClassName(BAIDU_MAP_PACKAGE, SDK_SERVICE_CLASS);
            intent.putExtra(SERVICE_KEY_PACKAGE_NAME, KEY_CALLER_PACK_NAME);
            intent.putExtra(SERVICE_KEY_SDK_VERSION, SDK_VERSION);
            intent.putExtra(SERVICE_KEY_ACTION, action);
            // The transaction id is "t", then the current time in milliseconds, then the method
            // name, which keeps successive requests distinct.
            intent.putExtra(SERVICE_KEY_TRANSACTION,
                    "t" + System.currentTimeMillis() + methodName);
            // The service is addressed explicitly by package and class; any failure is only
            // printed, and the caller closes the window regardless.
            QuamedexApplication.getAppContext().startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void showNaviWindow(NavigationBean bean, int position) {
        // messageBean is set before opening so that reports for this entry can go out. position is
        // passed as the type, where -101 selects the newest entry. If the window is already
        // attached, messageBean is still replaced but the display does not change.
        messageBean = bean;
        openBombBox(bean, position);
    }
}
