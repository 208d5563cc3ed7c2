/*
 * Shows a single shared overlay window listing saved navigation destinations, read from a JSON
 * cache file and shown in reverse file order, with a 15-second countdown that closes it.
 * openBombBox (also reached through showNaviWindow) loads the records with getData, attaches the
 * view with addView and starts the countdown; openBoxDelete reuses the same view to confirm
 * deleting records selected in a TreeMap. Every click goes through one listener: navigating reads
 * a preferred package name from a system file, falls back to the installed apps or an app picker,
 * and launches the chosen app by intent. When the record on screen is the pushed message, closing,
 * cancelling, timing out and navigating report a state through the presenter before closeBombBox
 * clears that message.
 */
package com.quamedex.dofuncarhelp.view.window;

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
import com.quamedex.bases.utils.DFLog;
import com.quamedex.dofuncarhelp.utils.FileStorageManager;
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

public class CloudNewsBombWindow implements WeChatPickPersonContract.View {
    private final static String TAG = "WeChatRechargeBomBox";
    /**
     * Cache file that getData reads the records from; deleteData deletes from the path built with
     * "/", which is the same file on Android, where File.separator is "/".
     */
    public static final String CLOUD_NEWS_FILE_PATH = FileUtils.getDiskCacheDir() + File.separator + "NavigationData.json";
    private RelativeLayout navigation_layout, navigtion_app_layout;
    private Button cancel_bt, navigation_bt, bt_not_app_ok;
    private TextView tvCountDown, address_tv, navigation_reminder_tv, tv_delete_app;
    private ImageView ivClose, up_img, down_img;
    /**
     * Static listener stored by upList and shared by every instance; no code here calls it.
     */
    public static UpCloudNewInterface upCloudNewInterface;
    private Context context;
    private View view;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private LayoutInflater inflater;
    private CountDownTimer mCountDownTimer;
    /**
     * Window offsets passed to layoutParams in addView; both open methods reset them to 0 before
     * every show.
     */
    private int viewX = 0, viewY = 0;
    /**
     * Lazily created singleton; getInstance keeps the Context of the first call for the life of
     * the process.
     */
    private static CloudNewsBombWindow mCloudNewsBombWindow;
    /**
     * Records in reverse file order; list index 0 is the last record in the file, and position
     * indexes into this list.
     */
    private List<NavigationBean> list = new ArrayList<>();
    /**
     * Holds the same records as list but keeps file order, because only list is reversed in
     * getData.
     */
    private List<NavigationBean> upList = new ArrayList<>();
    /**
     * bean is the record on screen and the one every navigate or report acts on; messageBean is
     * the pushed message, set by showNaviWindow and cleared by closeBombBox.
     */
    private NavigationBean bean = new NavigationBean(), messageBean;
    /**
     * Index of bean in list, kept in the range 0 to list.size() - 1 by getData, getUpNews and
     * getDownNews.
     */
    private int position = 0;
    /**
     * Package names matched against the preferred package in goNavigation and checked with
     * AMapUtil.isInstallByRead; they map to app ids 1, 2 and 3 in appList and the navigtionAppID
     * preference.
     */
    private String autonaviMap = "com.autonavi.amapauto", tencentMap = "com.tencent.wecarnavi", baiduMap = "com.baidu.BaiduMap";
    private TextView amapauto_tv, wecarnavi_tv, baiduMap_tv;
    private Timer mTimer;
    /**
     * Selection flags keyed by list index, supplied by openBoxDelete; a true value marks that
     * record for deletion.
     */
    private TreeMap<Integer, Boolean> map = new TreeMap<>();
    /**
     * Chooses between navigation mode (false, set by openBombBox) and delete-confirmation mode
     * (true, set by openBoxDelete); the cancel and navigation buttons act on it.
     */
    private boolean IS_DELETE = false;
    private Drawable draw;
    // 调用方包名
    private static final String KEY_CALLER_PACK_NAME = "com.quamedex.dofuncarhelp.main";
    /**
     * Rounded-up pixel size of 25 dp; at a density of 1.5 this is ceil(37.5) = 38.
     */
    private double stateHeight;

    // 接口对应的key
    private static final String KEY_FUNCTION = "method";
    private static final String KEY_PARAMS = "param";

    // 发送给百度地图的参数
    private static final String SERVICE_KEY_PACKAGE_NAME = "package_name";
    private static final String SERVICE_KEY_SDK_VERSION = "version";
    private static final String SERVICE_KEY_ACTION = "content";
    private static final String SERVICE_KEY_TRANSACTION = "transaction";

    // 正常启动地图是使用的intent
    private static final String REQUEST_ACTION = "com.baidu.baidumaps.opencontrol.ACTION.REQUEST";

    // 目前SDK的版本
    private static final String SDK_VERSION = "1.0.0";

    // 地图SDK所在的Service, 具体的包名和class名
    private static final String BAIDU_MAP_PACKAGE = "com.baidu.BaiduMap";
    private static final String SDK_SERVICE_CLASS = "com.baidu.mapframework.opencontrol.service.OpenControlService";

    /**
     * One listener for every clickable child, so each case is keyed by view id; the picker cases
     * save their app id so openMoreApp can launch that app next time without showing the picker.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.close_img:    //关闭
                    // The report must come before closeBombBox, because closeBombBox sets
                    // messageBean to null and markMeetMessage then returns without reporting.
                    markMeetMessage("30",bean);
                    closeBombBox();
                    sendReceiver();
                    // Dropping the view makes the next addView inflate a fresh layout and bind its
                    // listeners again.
                    view = null;
                    break;
                case R.id.canle_bt:     //取消
                    // In delete mode there is no pushed message to report, so cancelling only
                    // closes the window and sends the list broadcast.
                    if (IS_DELETE) {
                    } else {
                        markMeetMessage("30",bean);
                    }
                    closeBombBox();
                    sendReceiver();
                    break;
                case R.id.navigation_bt: //删除/去导航
                    // In delete mode this button confirms: the selected records are removed from
                    // the file and a broadcast tells the receiver to reload its list.
                    if (IS_DELETE) {
                        //执行删除方法
                        deleteData();
                        closeBombBox();
                        LogUtils.e(TAG, "---发送跟新数据列表广播---");
                        Intent intent = new Intent();
                        intent.setAction("cloud.updata");
                        QuamedexApplication.getAppContext().sendBroadcast(intent);

                    } else {
                        markMeetMessage("20",bean);
                        //执行去导航
                        goNavigation();
                    }
                    break;
                case R.id.address_tv:   //地址
                    markMeetMessage("20",bean);
                    //执行去导航
                    goNavigation();
                    break;
                case R.id.bt_not_app:   //导航APP不存在
                    closeBombBox();
                    sendReceiver();
                    break;
                case R.id.amapauto_tv:  //高德地图
                    // Swaps the top drawable of the tapped entry; setCompoundDrawables needs
                    // bounds set first, here the drawable's own size.
                    draw = context.getResources().getDrawable(R.mipmap.sreach_gaode_map);
                    draw.setBounds(0, 0, draw.getIntrinsicWidth(), draw.getIntrinsicHeight());
                    amapauto_tv.setCompoundDrawables(null, draw, null, null);

                    // Remembers this app as id 1 so openMoreApp launches it directly when several
                    // apps are installed.
                    PreferencesUtils.putInt(context, "navigtionAppID", 1);
                    //高德地图导航
                    String newmap_uri = "androidauto://navi?sourceApplication=AIOS-Adapter&lat=" + latCode + "&lon=" + lngCode + "&dev=0&style=-1&poiname=" + address;
                    AMapUtil.startAMapActivity(context, null, "android.intent.category.DEFAULT", newmap_uri);
                    closeBombBox();
                    break;
                case R.id.wecarnavi_tv: //腾讯地图
                    draw = context.getResources().getDrawable(R.mipmap.sreach_tengxu_map);
                    draw.setBounds(0, 0, draw.getIntrinsicWidth(), draw.getIntrinsicHeight());
                    wecarnavi_tv.setCompoundDrawables(null, draw, null, null);

                    // Remembers this app as id 2 for later calls of openMoreApp.
                    PreferencesUtils.putInt(context, "navigtionAppID", 2);
                    //腾讯地图导航
                    Intent tencent = new Intent("com.tencent.wecar.navi.intentapi");
                    // The destination is given as "lat,lng", for example "31.2,121.4".
                    String tencent_uri = "Tnavi://destNavi?loc=" + latCode + "," + lngCode;
                    tencent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    tencent.setData(Uri.parse(tencent_uri));
                    QuamedexApplication.getAppContext().startActivity(tencent);
                    closeBombBox();
                    break;
                case R.id.baiduMap_tv:  //百度地图
                    draw = context.getResources().getDrawable(R.mipmap.sreach_baidu_map);
                    draw.setBounds(0, 0, draw.getIntrinsicWidth(), draw.getIntrinsicHeight());
                    baiduMap_tv.setCompoundDrawables(null, draw, null, null);

                    // Remembers this app as id 3 for later calls of openMoreApp.
                    PreferencesUtils.putInt(context, "navigtionAppID", 3);
                    //百度地图导航
                    Intent baidu_intent = new Intent();
                    baidu_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Coordinates are sent with coord_type=gcj02 in the order latitude, then
                    // longitude.
                    baidu_intent.setData(Uri.parse("baidumap://map/navi?coord_type=gcj02&location=" + latCode + "," + lngCode));
                    QuamedexApplication.getAppContext().startActivity(baidu_intent);
                    closeBombBox();
                    break;
                case R.id.up_img:       //上一条
                    getUpNews();
                    break;
                case R.id.down_img:     //下一条
                    getDownNews();
                    break;
            }
        }
    };
    //读取的ROM数据同步文件
    private BufferedReader reader = null;
    /**
     * Navigation target fields filled by goNavigation from bean and read by openMoreApp and the
     * picker cases, so goNavigation must run before either launches an app.
     */
    private String packageName = "", lngCode = "0.0", latCode = "0.0", address = "0.0";
    private List<Integer> appList = new ArrayList<>();
    /**
     * True while openMoreApp should show the picker; set to false once a remembered app has been
     * launched.
     */
    private boolean IS_APP_ID = true;
    private JSONObject json = new JSONObject();

    //检查设备中导航APP的数量
    private List<Integer> AppQuantity() {
        if (appList != null) {
            appList.clear();

            boolean amap = AMapUtil.isInstallByRead(autonaviMap);
            if (amap) {
                appList.add(1);
            }
            boolean tencent = AMapUtil.isInstallByRead(tencentMap);
            if (tencent) {
                appList.add(2);
            }
            boolean baidu = AMapUtil.isInstallByRead(baiduMap);
            if (baidu) {
                appList.add(3);
            }
        }
        Log.e(TAG, "----list_app:" + appList.size());
        return appList;
    }

    //通知后台标记抢单状态
    private void RecSmsToPost(String optionState, String openId, String messageId, String shareTime) {
        // Builds the request body from the device id and the given message fields and sends it as
        // JSON; the result is only logged, so a failure leaves nothing changed here.
        Map<String, Object> map = new HashMap<>();
        map.put("imeiId", ToolsUtil.getDeviceId());
        map.put("messageId", messageId);
        map.put("openId", openId);
        map.put("optionState", optionState);
        map.put("shareTime", shareTime);

        HttpManager.getInstance().doJson(QuameDexApiConstant.ConstantApi.MEET_MESSGAE_URL, map, new HttpManager.HttpCallback() {
            @Override
            public void onFail(Exception e) {
                DFLog.e(TAG, "--RecSmsToPost-- %s", e);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                DFLog.d(TAG, "--RecSmsToPost-- %s", jsonObject.toString());
            }
        });
    }

    //读取文件获取导航信息
    private void getData(int num) {
        // Reloads every record from the cache file; a null or empty result clears both lists.
        List<JSONObject> jsonObjectList = FileStorageManager.getInstance().queryData(CLOUD_NEWS_FILE_PATH);

        if (jsonObjectList != null && jsonObjectList.size() != 0) {
            list.clear();
            upList.clear();
            //取出文件中每一条数据封装成NavigationBean对象，并且加入到list集合中
            for (int i = 0; i < jsonObjectList.size(); i++) {
                NavigationBean messageInfo = new NavigationBean();
                try {
                    messageInfo.setAddress(jsonObjectList.get(i).getString("wmmLocation"));
                    messageInfo.setImeiId(jsonObjectList.get(i).getString("wmmImeiid"));
                    messageInfo.setOemId(jsonObjectList.get(i).getString("wmmOemid"));
                    messageInfo.setLatCode(jsonObjectList.get(i).getString("wmmLatcode"));
                    messageInfo.setLngCode(jsonObjectList.get(i).getString("wmmLngcode"));
                    messageInfo.setTime_hour(jsonObjectList.get(i).getString("wmmSharetime"));
                    messageInfo.setShareTime(jsonObjectList.get(i).getString("wmmSharetime"));
                    messageInfo.setType(jsonObjectList.get(i).getString("wmmBusiness"));
                    messageInfo.setOpenId(jsonObjectList.get(i).getString("wmmUserid"));
                    messageInfo.setMessageId(jsonObjectList.get(i).getString("wmmId"));
                    messageInfo.setReportedStatus(jsonObjectList.get(i).getString("reportedStatus"));
                    list.add(messageInfo);
                    upList.add(messageInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            list.clear();
            upList.clear();
        }

        if (list.size() > 0) {
            Collections.reverse(list);
        }
        if (list.size() > 0) {
            // -101 selects the first shown record; any other num in range selects that index, and
            // an out-of-range num leaves bean and position as they were. With 5 records, num 2
            // shows list[2] and num 7 keeps the previous record.
            if (num == -101) {
                bean = list.get(0);
                position = 0;
            } else {
                if (num >= 0 && num <= list.size() - 1) {
                    bean = list.get(num);
                    position = num;
                }
            }
        }
        LogUtils.e(TAG, "-----getData----position--=" + position + "-----list.size()--=" + list.size());
    }

    //前移搜索历史记录
    private void getUpNews() {
        // Moves one record toward index 0 and updates the arrows: the up arrow is dimmed at index
        // 0. With 3 records at position 2, one tap gives position 1 with both arrows active.
        LogUtils.e(TAG, "-----getUpNews----position--=" + position);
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

            } else {
                if (position == 0) {
                    up_img.setImageResource(R.mipmap.navigation_up_un_img);
                    down_img.setImageResource(R.mipmap.navigation_down_ing);
                }
            }
        }

        // Any arrow tap restarts the countdown at the full 15 seconds; cancel is needed so that
        // two timers do not run at once.
        mCountDownTimer.cancel();
        countDownTime();
    }

    //后移搜索历史记录
    private void getDownNews() {
        // Moves one record toward the end of list; the down arrow is dimmed at the last index.
        // With one record or none, nothing moves.
        Log.e(TAG, "-----getDownNews----position--=" + position);
        if (list.size() > 1) {
            if (position < list.size() - 1) {
                position++;
                bean = list.get(position);
                address_tv.setText(bean.getAddress());
                if (position == (list.size() - 1)) {
                    down_img.setImageResource(R.mipmap.navigation_down_un_ing);
                    up_img.setImageResource(R.mipmap.navigation_up_img);
                } else {
                    up_img.setImageResource(R.mipmap.navigation_up_img);
                    down_img.setImageResource(R.mipmap.navigation_down_ing);
                }

            } else {
                if (position == (list.size() - 1)) {
                    down_img.setImageResource(R.mipmap.navigation_down_un_ing);
                    up_img.setImageResource(R.mipmap.navigation_up_img);
                }
            }
        }
        mCountDownTimer.cancel();
        countDownTime();
    }

    //去导航
    private void goNavigation() {
        // Resets the target to "0.0" so a null bean sends no coordinates left over from an earlier
        // record.
        lngCode = "0.0";
        latCode = "0.0";
        address = "0.0";
        try {
            // The first line of this system file names the preferred navigation package; if it
            // cannot be read, packageName keeps its last value and the fallback branches decide.
            reader = new BufferedReader(new FileReader("/data/tw/navi_name"));
            packageName = reader.readLine();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                reader = null;
            }
        }
        if (bean != null) {
            lngCode = bean.getLngCode();
            latCode = bean.getLatCode();
            address = bean.getAddress();
        }
        LogUtils.e("goNavigation", "---lngCode--=" + lngCode + "--latCode--=" + latCode + "---address---" + address);
        Log.e(TAG, "----packageName:" + packageName);
        // A preferred app that is installed is launched directly; otherwise any other installed
        // app goes through openMoreApp, and with none installed the countdown stops and the error
        // view is shown.
        if (packageName != null && !packageName.isEmpty()) {
            if (packageName.equals(autonaviMap)) {
                boolean amap = AMapUtil.isInstallByRead(autonaviMap);
                if (amap) {
                    //高德地图导航
                    String newmap_uri = "androidauto://navi?sourceApplication=AIOS-Adapter&lat=" + latCode + "&lon=" + lngCode + "&dev=0&style=-1&poiname=" + address;
                    AMapUtil.startAMapActivity(context, null, "android.intent.category.DEFAULT", newmap_uri);
                    closeBombBox();
                } else {
                    // AppQuantity must run first, because openMoreApp reads the appList it fills.
                    if (AppQuantity().size() > 0) {
                        openMoreApp();
                    } else {
                        mCountDownTimer.cancel();
                        deleteOrNotApp();
                    }
                }
            } else if (packageName.equals(tencentMap)) {
                boolean tencent = AMapUtil.isInstallByRead(tencentMap);
                if (tencent) {
                    //腾讯地图导航
                    try {
                        Intent intent = new Intent("com.tencent.wecar.navi.intentapi");
                        String tencent_uri = "Tnavi://destNavi?loc=" + latCode + "," + lngCode;
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse(tencent_uri));
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    closeBombBox();
                } else {
                    if (AppQuantity().size() > 0) {
                        openMoreApp();
                    } else {
                        mCountDownTimer.cancel();
                        deleteOrNotApp();
                    }
                }
            } else if (packageName.equals(baiduMap)) {
                boolean baidu = AMapUtil.isInstallByRead(baiduMap);
                if (baidu) {
                    //百度地图导航
                    try {
                        Intent baidu_intent = new Intent();
                        baidu_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        baidu_intent.setData(Uri.parse("baidumap://map/navi?coord_type=gcj02&location=" + latCode + "," + lngCode));
                        context.startActivity(baidu_intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    closeBombBox();
                } else {
                    if (AppQuantity().size() > 0) {
                        openMoreApp();
                    } else {
                        mCountDownTimer.cancel();
                        deleteOrNotApp();
                    }
                }
            } else {
                if (AppQuantity().size() > 0) {
                    openMoreApp();
                } else {
                    mCountDownTimer.cancel();
                    deleteOrNotApp();
                }
            }
        } else {
            // With no preferred package the picker logic runs without checking the count;
            // openMoreApp still shows the error view when appList is empty and no known app is
            // installed.
            AppQuantity();
            openMoreApp();
        }
        // Runs on every path, whether an app was launched, the picker shown or the error view set.
        sendReceiver();
    }

    //删除方法
    private void deleteData() {
        // Unboxing map.get(i) throws when an index has no entry; the catch skips that index, so it
        // counts as not selected.
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                try {
                    boolean isDelete = map.get(i);
                    LogUtils.e(TAG, "----deleteData----=" + isDelete);
                    if (isDelete) {
                        LogUtils.e("deleteData", "--deleteData-i-=" + i + "--ID--=" + list.get(i).getMessageId());
                        try {
                            // Each selected record is removed from the file by its message id; a
                            // failure on one record does not stop the others.
                            FileStorageManager.getInstance().delete(FileUtils.getDiskCacheDir() + "/NavigationData.json", list.get(i).getMessageId());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    //检查是否有选中要删除的数据
    private boolean isDeleteData() {
        // Returns true as soon as any index from 0 to list.size() - 1 maps to true; missing keys
        // are skipped by the catch.
        boolean isDelete = false;
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                try {
                    boolean select = map.get(i);
                    if (select) {
                        isDelete = true;
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        return isDelete;
    }

    /**
     * Swaps the navigation content for a message view, which has three states: delete mode with a
     * selection (confirm and cancel buttons), delete mode without one (only the OK button), and no
     * usable navigation app (only the OK button). It must run after addView, since addView makes
     * the navigation content visible again.
     */
    private void deleteOrNotApp() {
        address_tv.setVisibility(View.GONE);
        up_img.setVisibility(View.GONE);
        down_img.setVisibility(View.GONE);
        navigation_layout.setVisibility(View.GONE);
        tv_delete_app.setVisibility(View.VISIBLE);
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
            navigation_reminder_tv.setText(StringUtil.getStringFromRes(R.string.tv_navi_error));
            tv_delete_app.setText(StringUtil.getStringFromRes(R.string.tv_no_support_app));
            cancel_bt.setVisibility(View.GONE);
            navigation_bt.setVisibility(View.GONE);
            bt_not_app_ok.setVisibility(View.VISIBLE);
        }
    }

    private void openMoreApp() {
        // Each call starts ready to show the picker; only a remembered app launched in it hides it.
        IS_APP_ID = true;
        // The id saved by the picker clicks; 0 when none has been saved, which matches no app and
        // so shows the picker.
        int appId = PreferencesUtils.getInt(context, "navigtionAppID", 0);
        // With two or more apps installed, the remembered app is launched if it is among them,
        // otherwise the picker lists exactly the installed ones. With appList [1, 3] and a saved
        // id of 3, the third app opens and no picker appears.
        if (appList.size() > 1) {
            for (int i = 0, j = appList.size(); i < j; i++) {
                int id = appList.get(i);
                if (id == appId) {
                    if (id == 1) {
                        //应用存在，跳转高德地图
                        String newmap_uri = "androidauto://navi?sourceApplication=AIOS-Adapter&lat=" + latCode + "&lon=" + lngCode + "&dev=0&style=-1&poiname=" + address;
                        AMapUtil.startAMapActivity(context, null, "android.intent.category.DEFAULT", newmap_uri);
                        closeBombBox();
                    } else if (id == 2) {
                        try {
                            Intent intent = new Intent("com.tencent.wecar.navi.intentapi");
                            String tencent_uri = "Tnavi://destNavi?loc=" + latCode + "," + lngCode;
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setData(Uri.parse(tencent_uri));
                            context.startActivity(intent);
                        } catch (Exception e) {
                            try {
                                e.printStackTrace();

                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                        closeBombBox();
                    } else if (id == 3) {
                        //百度地图导航
                        try {
                            Intent baidu_intent = new Intent();
                            baidu_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            baidu_intent.setData(Uri.parse("baidumap://map/navi?coord_type=gcj02&location=" + latCode + "," + lngCode));
                            context.startActivity(baidu_intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        closeBombBox();
                    }
                    IS_APP_ID = false;
                }
            }
            if (IS_APP_ID) {
                // Hides the confirm buttons so that only the app entries and the close control
                // remain.
                navigtion_app_layout.setVisibility(View.VISIBLE);
                cancel_bt.setVisibility(View.GONE);
                navigation_bt.setVisibility(View.GONE);
                navigation_reminder_tv.setText(StringUtil.getStringFromRes(R.string.tv_select_navi_app));
                for (int i = 0, j = appList.size(); i < j; i++) {
                    int id = appList.get(i);
                    if (id == 1) {
                        amapauto_tv.setVisibility(View.VISIBLE);
                    }
                    if (id == 2) {
                        wecarnavi_tv.setVisibility(View.VISIBLE);
                    }
                    if (id == 3) {
                        baiduMap_tv.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            //判断导航软件，跳转
            if (AMapUtil.isInstallByRead(autonaviMap)) {//高德
                String newmap_uri = "androidauto://navi?sourceApplication=AIOS-Adapter&lat=" + latCode + "&lon=" + lngCode + "&dev=0&style=-1&poiname=" + address;
                AMapUtil.startAMapActivity(context, null, "android.intent.category.DEFAULT", newmap_uri);
                closeBombBox();
            } else if (AMapUtil.isInstallByRead(tencentMap)) {//腾讯
                Intent tencent = new Intent("com.tencent.wecar.navi.intentapi");
                String tencent_uri = "Tnavi://destNavi?loc=" + latCode + "," + lngCode;
                tencent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                tencent.setData(Uri.parse(tencent_uri));
                try {
                    QuamedexApplication.getAppContext().startActivity(tencent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                closeBombBox();
            } else if (AMapUtil.isInstallByRead(baiduMap)) {//百度
                try {
                    JSONObject content = new JSONObject();
                    // Coordinates go in as the strings held in lngCode and latCode, with an empty
                    // destination name.
                    content.put("longitude", lngCode);
                    content.put("latitude", latCode);
                    content.put("destName", "");
                    sendRequest("navToLoc", content);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                closeBombBox();
            } else {
                // No known navigation app is installed, so the countdown stops to keep the error
                // message on screen until the user dismisses it.
                mCountDownTimer.cancel();
                deleteOrNotApp();
            }
        }
    }

    //发送广播
    private void sendReceiver() {
        // Sent on close, cancel, timeout and after navigating so that listeners can refresh their
        // record list.
        Intent intent = new Intent();
        intent.setAction("UP_DATA_LIST_ACTION");
        QuamedexApplication.getAppContext().sendBroadcast(intent);
    }

    private void countDownTime() {
        //倒计时控件为空时返回
        if (tvCountDown == null) {
            return;
        }
        // Counts down 15 seconds and shows whole seconds, since integer division truncates: 9400
        // ms left shows "9s". When it finishes, it reports and closes just as the close button
        // does.
        mCountDownTimer = new CountDownTimer(15000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvCountDown.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                markMeetMessage("30",bean);
                closeBombBox();
                sendReceiver();
                // Dropping the view means the next show inflates a new layout.
                view = null;
            }
        }.start();
    }


    /**
     * Creates the instance on the first call only; later callers get the same window, whatever
     * Context they pass.
     */
    public static CloudNewsBombWindow getInstance(Context context) {
        //只有第一次会走此逻辑
        if (mCloudNewsBombWindow == null) {
            mCloudNewsBombWindow = new CloudNewsBombWindow(context);
        }
        return mCloudNewsBombWindow;
    }

    /**
     * 不允许创建
     */
    private CloudNewsBombWindow(Context context) {
        this.context = context;
        // Inflater and window setup must exist before the presenter, and before any openBombBox
        // call that reaches addView.
        stateHeight = Math.ceil(25 * context.getResources().getDisplayMetrics().density);
        inflater = LayoutInflater.from(context);
        initBombBox();
        mWeChatPickPersonPresenter = new WeChatPickPersonPresenter(context, this);
    }

    /**
     * 升级推送的列表监听
     */
    public static void upList(UpCloudNewInterface upCloudNewInterface1) {
        // Stores the listener in the static field, so it replaces any earlier one for every
        // caller.
        upCloudNewInterface = upCloudNewInterface1;
    }


    public void addView() {
        LogUtils.e("WeChatRechargeBomBox", "---------------------启动弹窗-----");

        // Inflates and binds listeners only when no view is cached, so repeated shows reuse the
        // same widgets and their last text.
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
        // Full-screen, centred and translucent; x and y come from viewX and viewY, which are
        // always 0 when the open methods call this.
        layoutParams.x = viewX;
        layoutParams.y = viewY;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.windowAnimations = R.style.WindowManagerAnimation;

        //视图尚未附加到窗口时才添加
        if (view.getParent() == null) {
            windowManager.addView(view, layoutParams);
        }

        if (bean != null) {
            //当前位置
            address_tv.setText(bean.getAddress());
            String type = bean.getType();
            // A record whose type is "mp_wechat_meet" gets the navigation_reminder text; any other
            // type, or none, gets tv_navigation_reminder.
            if (TextUtils.isEmpty(type) || !type.equals("mp_wechat_meet")) {
                navigation_reminder_tv.setText(StringUtil.getStringFromRes(R.string.tv_navigation_reminder));
            } else {
                navigation_reminder_tv.setText(StringUtil.getStringFromRes(R.string.navigation_reminder));
            }
            // The arrows show the edges: the up arrow is dimmed at index 0 and the down arrow at
            // the last index; with a single record both are dimmed.
            if (list.size() > 1) {
                if (position == 0) {
                    up_img.setImageResource(R.mipmap.navigation_up_un_img);
                    down_img.setImageResource(R.mipmap.navigation_down_ing);
                } else if (position == (list.size() - 1)) {
                    up_img.setImageResource(R.mipmap.navigation_up_img);
                    down_img.setImageResource(R.mipmap.navigation_down_un_ing);
                } else {
                    up_img.setImageResource(R.mipmap.navigation_up_img);
                    down_img.setImageResource(R.mipmap.navigation_down_ing);
                }
            } else {
                up_img.setImageResource(R.mipmap.navigation_up_un_img);
                down_img.setImageResource(R.mipmap.navigation_down_un_ing);
            }
        }

        // Puts the navigation content back in view every time the window is shown, since
        // deleteOrNotApp and openMoreApp may have hidden it earlier.
        address_tv.setVisibility(View.VISIBLE);
        up_img.setVisibility(View.VISIBLE);
        down_img.setVisibility(View.VISIBLE);
        navigation_layout.setVisibility(View.VISIBLE);
        tv_delete_app.setVisibility(View.GONE);
        cancel_bt.setVisibility(View.VISIBLE);
        navigation_bt.setVisibility(View.VISIBLE);
        bt_not_app_ok.setVisibility(View.GONE);

        //导航选择
        navigation_bt.setText(StringUtil.getStringFromRes(R.string.tv_navigation));
        navigtion_app_layout.setVisibility(View.GONE);
    }

    //关闭
    public void closeBombBox() {
        // Clearing messageBean stops later reports, so any markMeetMessage call must come before
        // this method.
        messageBean = null;
        //取消计时器
        if (mTimer != null) {
            mTimer.cancel();
        }
        //视图已附加到窗口时移除并停止倒计时
        if (view != null && view.getParent() != null) {
            windowManager.removeView(view);
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
            }
        }
    }

    //初始化弹窗
    public void initBombBox() {
        // Only builds the window manager handle and base parameters; size, position and animation
        // are set in addView on each show.
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        //设置窗口的类型(系统级别)
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        //设置窗口标志：不获取焦点
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES;

    }

    //打开弹窗
    public void openBombBox(NavigationBean messageBean, int num) {

        //悬浮窗已经显示时不再进行后续逻辑
        if (view == null || view.getParent() == null) {

            IS_DELETE = false;
            getData(num);
            viewX = 0;
            viewY = 0;
            addView();
            countDownTime();
        }
    }

    /**
     * 打开删除窗口
     *
     * @param map
     */
    public void openBoxDelete(TreeMap<Integer, Boolean> map) {
        //悬浮窗已经显示时不再进行后续逻辑
        if (view == null || view.getParent() == null) {
            // Sets delete mode and the selection before getData and addView, then deleteOrNotApp
            // replaces the content; no countdown is started, so this window stays until a button
            // is pressed.
            IS_DELETE = true;
            this.map = map;
            getData(0);
            viewX = 0;
            viewY = 0;
            addView();
            deleteOrNotApp();
        }
    }

    private void sendRequest(String func, JSONObject params) {
        try {
            // The service receives the method name and its parameters as one JSON string, for
            // example {"method":"navToLoc","param":{...}}.
            JSONObject content = new JSONObject();
            // 请求的接口的关键字
            content.put(KEY_FUNCTION, func);
            // 请求传送的参数
            content.put(KEY_PARAMS, params);
            // 请求接口用的Intent
            Intent request = new Intent();
            // 请求接口用的Action
            request.setAction(REQUEST_ACTION);
            // Targets the service class by explicit package and class name, so no other app
            // receives the request.
            request.setPackage(BAIDU_MAP_PACKAGE);

            // Service对应的class
            request.setClassName(BAIDU_MAP_PACKAGE, SDK_SERVICE_CLASS);

            // 发送给接口对应的包名
            request.putExtra(SERVICE_KEY_PACKAGE_NAME, KEY_CALLER_PACK_NAME);
            // 发送给接口的SDK版本
            request.putExtra(SERVICE_KEY_SDK_VERSION, SDK_VERSION);
            // 发送给接口的action值
            request.putExtra(SERVICE_KEY_ACTION, content.toString());
            // 发送给接口的transaction
            request.putExtra(SERVICE_KEY_TRANSACTION, "t" + System.currentTimeMillis() + func);
            // 调用Service
            QuamedexApplication.getAppContext().startService(request);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private WeChatPickPersonPresenter mWeChatPickPersonPresenter;

    @Override
    public void showNaviWindow(NavigationBean messageBean, int num) {
        // Saving the pushed message first lets markMeetMessage tell it apart from records picked
        // from history.
        this.messageBean = messageBean;
        openBombBox(messageBean, num);
    }

    /**
     * Reports only while a pushed message is set and the given record has the same message id;
     * browsing to another record, or closing first, sends nothing. The state passed is "20" for
     * navigating and "30" for close, cancel and timeout.
     */
    private void markMeetMessage(String state, NavigationBean messageBean) {
        if (this.messageBean == null) {
            DFLog.d(TAG, "当前是在历史记录选择的导航");
            return;
        }
        if (messageBean == null) return;
        if (!TextUtils.equals(this.messageBean.getMessageId(), messageBean.getMessageId())) {
            DFLog.d(TAG, "当前是在历史记录选择的导航");
            return;
        }
        if (mWeChatPickPersonPresenter != null) {
            mWeChatPickPersonPresenter.markMeetMessage(state, messageBean);
        }
    }
}
