/*
 * Shows the user's head picture and an activation label, and lets the user refresh data, report
 * SIM changes or open a personal-settings fragment. Work arrives by three paths: BindReceiver
 * turns broadcasts into messages on a main-looper Handler, the Handler fetches or redraws stored
 * personal info, and AccountManager callbacks repaint the head and label through runOnUiThread.
 * onCreateView must run first, since it sets view, context and the widgets every path touches.
 * onDestroy unregisters the receiver, empties and nulls the Handler, and removes the login
 * listener.
 */
package com.quamedex.dofuncarhelp.view;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.mellator.user.AccountManager;
import cn.mellator.user.IAccountManagerResponse;
import cn.mellator.user.bean.Token;
import cn.mellator.user.bean.UserBean;
import cn.mellator.user.response.LoginResponse;
import cn.mellator.user.response.TokenRefreshResponse;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.quamedex.bases.device.Device;
import com.quamedex.dofuncarhelp.api.QuameDexApiConstant;
import com.quamedex.dofuncarhelp.app.QuamedexApplication;
import com.quamedex.dofuncarhelp.bean.PersonalInfoBean;
import com.quamedex.dofuncarhelp.contract.NewFlowRechargeContract;
import com.quamedex.dofuncarhelp.main.IUserManager;
import com.quamedex.dofuncarhelp.main.R;
import com.quamedex.dofuncarhelp.main.UserManager;
import com.quamedex.dofuncarhelp.net.HttpManager;
import com.quamedex.dofuncarhelp.net.ParamBuilder;
import com.quamedex.bases.utils.DFLog;
import com.quamedex.dofuncarhelp.utils.FileUtils;
import com.quamedex.dofuncarhelp.utils.HttpUtils;
import com.quamedex.dofuncarhelp.utils.LogUtils;
import com.quamedex.dofuncarhelp.utils.PreferencesUtils;
import com.quamedex.dofuncarhelp.utils.TextUtil;
import com.quamedex.dofuncarhelp.utils.ToolsUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteManagerFragment extends Fragment implements View.OnClickListener, NewFlowRechargeContract.FlowContentFragment {
    private static final String TAG = "RemoteManagerFragment";
    private TextView tvActivated;
    private BindReceiver bindReciver;
    private RelativeLayout relayoutRemoteBind;
    private ImageView imvRemoteHead, imvSetting, imvRefreshData;
    private FileUtils fileUtils = new FileUtils();
    private View view;
    private Context context;
    /**
     * Last value read from fileUtils.getBindStatus in updatePersonInfo; it decides between loading
     * the avatar and wiping stored data.
     */
    private boolean isBindFinish = false;

    private PersonalInfoBean personInfoBean;
    private LinearInterpolator llp;
    private Animation anim;
    /**
     * True from the refresh animation's start until its end; updateUserData returns early while it
     * is set.
     */
    private Boolean isUpdate = false;
    /**
     * Runs on the main looper, so every case may touch views: 520 parses a JSON user payload, 260
     * redraws from stored info, 521 wipes the head and stored data, and 4 asks the server for user
     * info when the network is up.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 520:
                    String data = (String) msg.obj;
                    // An empty 520 payload ends here with no redraw at all.
                    if (TextUtils.isEmpty(data)) return;
                    JSONObject json = null;
                    try {
                        json = new JSONObject(data);
                        DFLog.e(TAG, "------获取绑定状态成功!---json.toString=" + json.toString());
                        // Only a non-null bean is saved; if parsing throws or yields null, the
                        // redraw below still runs from whatever was stored before.
                        personInfoBean = ToolsUtil.jsonToPersonInfobean(json);
                        if (personInfoBean != null) {
                            ToolsUtil.calculateAnnualExamined(personInfoBean);
                            DFLog.e(TAG, "----名称=" + personInfoBean.getUserName());
                            DFLog.e(TAG, "----avtor=" + personInfoBean.getAvatar());
                            //保存信息到本地
                            UserManager.getInstance().savePersonalInfo(personInfoBean);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    //显示信息
                    updatePersonInfo();
                    setHeadState();
                    break;
                case 260:
                    // The flow text BindReceiver puts in msg.obj is not read; this case only
                    // repaints from stored data.
                    updatePersonInfo();
                    setHeadState();
                    break;
                //删除头像和信息
                case 521:
                    // After the wipe, setHeadState may paint the head again from the
                    // AccountManager cache.
                    imvRemoteHead.setImageResource(R.mipmap.img_remote_head);
                    UserManager.getInstance().deleteAllData();
                    fileUtils.deleteHead();
                    setHeadState();
                    break;
                case 4:
                    // Message 4 comes from the refresh.data broadcast that updateUserData sends.
                    if (HttpUtils.isAvailable(QuamedexApplication.getAppContext())) {
                        //获取网络成功才可以
                        requestUserInfo();
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.network_close), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };
    /**
     * Created on the first head click and reused afterwards; ReturnFlwoFragmnet hides it.
     */
    private NewPersonalSettingInfoFragment mNewPersonalSettingInfoFragment;
    /**
     * Kept so onDestroy can remove the same stub that was registered.
     */
    private IAccountManagerResponse loginListener;

    private void initView(){
        // Must run after view is inflated in onCreateView.
        relayoutRemoteBind=view.findViewById(R.id.relayout_remote_user_info);
        imvRemoteHead = (ImageView) view.findViewById(R.id.imv_remote_user_headPicture);
        imvRefreshData=view.findViewById(R.id.imv_main_refresh);
        tvActivated=view.findViewById(R.id.tv_user_has_activate);
        imvRefreshData.setOnClickListener(this);
        imvRemoteHead.setOnClickListener(this);
    }

    private void listenUserLogin() {
        // Callbacks arrive through a binder stub, so every view change is posted to the UI thread.
        // The listener is removed in onDestroy.
        AccountManager.get().addLoginListener(loginListener = new IAccountManagerResponse.Stub() {
            @Override
            public void onLogin(Token token) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadHeadImg();
                        tvActivated.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onLoginOut() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        tvActivated.setVisibility(View.VISIBLE);
                        imvRemoteHead.setImageResource(R.mipmap.imv_defalut_head);
                    }
                });
            }

            @Override
            public void onTokenRefresh(Token token) {

            }

            @Override
            public void onError(String errCode, String errMsg) {

            }

            @Override
            public void onGetUser(UserBean userBean) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadHeadImg();
                        tvActivated.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    /**
     * Loads the cached user's face path, only when both exist, through Volley's ImageLoader.
     * Volley may call onResponse first with isImmediate true and a null bitmap while the request
     * runs, then again with the result, hence the null check. Each bitmap received is shown and
     * written to head.png; errors leave the current image.
     */
    private void loadHeadImg() {
        if(AccountManager.get().getCacheUser()!=null&&AccountManager.get().getCacheUser().getUserFacePath()!=null) {
            HttpManager.getInstance().getImageLoader().get(AccountManager.get().getCacheUser().getUserFacePath(), new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    Bitmap bitmap = response.getBitmap();
                    if (bitmap != null) {
                        imvRemoteHead.setImageBitmap(bitmap);
                        FileUtils.saveHeadPictrue("head.png", bitmap);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
        }
    }

    /**
     * 注册广播
     */
    private void registerBrocastReceiver() {
        // Registered on the hosting activity, which is why onDestroy unregisters through
        // getActivity().
        bindReciver = new BindReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("activate_state");
        filter.addAction("quamedex.intent.receive.flow");
        filter.addAction("refresh.data");
        getActivity().registerReceiver(bindReciver, filter);
    }

    /**
     * 获取用户信息---服务器
     */
    private void requestUserInfo() {
        DFLog.e(TAG, "----请求绑定状态----------------");
        // onSuccess ignores the bean it gets and redraws from what UserManager has stored;
        // onNoBind resets the head to the unbound image; a failure leaves the screen as it was.
        UserManager.getInstance().getUserData(new IUserManager.UserDataCallback() {
            @Override
            public void onSuccess(PersonalInfoBean bean) {
                //显示信息
                updatePersonInfo();
                setHeadState();
            }

            @Override
            public void onNoBind() {
                imvRemoteHead.setImageResource(R.mipmap.img_remote_head);
                setHeadState();
            }

            @Override
            public void onFailure() {
            }
        });
    }

    /**
     * 头像设置
     */
    private void setHeadState() {
        // This callback re-runs setHeadState once the SDK reports it is initialised, so a call
        // made before init still takes effect later; so does the login listener, dropped before init.
        QuamedexApplication.setSdkInit(new QuamedexApplication.SdkInit() {
            @Override
            public void sdkIsInit() {
                listenUserLogin();
                setHeadState();
            }

            @Override
            public void sdkFailInit() {

            }
        });

        // Counts as logged in only when the cached token, its token string and the cached user are
        // all non-null; for example, a cached token whose string is null falls to the else branch
        // and shows the label and default head.
        if(AccountManager.get().getCacheToken()!=null&&AccountManager.get().getCacheToken().getToken()!=null&&AccountManager.get().getCacheUser()!=null){
            DFLog.d(TAG,"setHeadState: %s",AccountManager.get().getCacheUser());

            // A null or empty face path shows the default head instead of starting a download.
            if(AccountManager.get().getCacheUser().getUserFacePath()!=null&&!AccountManager.get().getCacheUser().getUserFacePath().isEmpty()){
                loadHeadImg();
            }else {
                imvRemoteHead.setImageResource(R.mipmap.imv_defalut_head);
            }

            tvActivated.setVisibility(View.GONE);
        }else {
            tvActivated.setVisibility(View.VISIBLE);
            imvRemoteHead.setImageResource(R.mipmap.imv_defalut_head);
        }

        // Asks the account service for fresh user info after the cached state has been painted;
        // its callbacks post to the UI thread before touching views.
        AccountManager.get().getUserInfo(new LoginResponse() {
            @Override
            public IBinder asBinder() {
                return null;
            }

            @Override
            public void onLogin(Token token) {

            }

            @Override
            public void onServerError(String s) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A server error resets the display only when the network is up, so being
                        // offline keeps the cached look.
                        if(ToolsUtil.isNetworkAvailable(context)){
                            tvActivated.setVisibility(View.VISIBLE);
                            imvRemoteHead.setImageResource(R.mipmap.imv_defalut_head);
                        }
                    }
                });
            }

            @Override
            public void onGetUserInfo(UserBean userBean) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadHeadImg();
                    }
                });
            }
        });
    }


    /**
     * 有头像和信息加载
     */
    private void updatePersonInfo() {
        // Both values come from UserManager's stored personal info, read before the bind status is
        // checked.
        String name = UserManager.getInstance().getPersonalInfo().getUserName();
        String avatorUrl = UserManager.getInstance().getPersonalInfo().getAvatar();
        DFLog.d(TAG, "------userName= %s", name);
        DFLog.d(TAG, "------isBindFinish= %s", fileUtils.getBindStatus());
        //获取绑定状态
        isBindFinish = fileUtils.getBindStatus();

        // Bound with an avatar URL: download it, show it and save it to head.png. Bound without a
        // URL: return, leaving the head untouched. Not bound: queue message 521.
        if (isBindFinish) {
            if (TextUtil.isEmptyOrNull(avatorUrl)) {
                return;
            } else {
                HttpManager.getInstance().getImageLoader().get(avatorUrl, new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        Bitmap bitmap = response.getBitmap();
                        if (bitmap != null) {
                            imvRemoteHead.setImageBitmap(bitmap);
                            FileUtils.saveHeadPictrue("head.png", bitmap);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
            }
        } else {
            //删除头像和信息
            mHandler.sendEmptyMessage(521);
        }
    }

    @Override
    public void ReturnFlwoFragmnet() {
        if(mNewPersonalSettingInfoFragment!=null){
            getFragmentManager().beginTransaction().hide(mNewPersonalSettingInfoFragment).commit();
        }
    }

    /**
     * Turns broadcasts into Handler messages so the follow-up work runs on the main looper.
     */
    public class BindReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("refresh.data")) {
                // onDestroy nulls mHandler, so a refresh broadcast arriving afterwards is dropped
                // here.
                if (mHandler == null) return;
                mHandler.sendEmptyMessage(4);
            }else if(action.equals("quamedex.intent.receive.flow")){
                String flowInfo = intent.getStringExtra("FlowInfo");
                Message message = new Message();
                message.what = 260;
                message.obj = flowInfo;
                mHandler.sendMessage(message);
            }
        }
    }

    /**
     * Reports SIM changes only when a token string is cached. The simCard0 and simCard1
     * preferences hold "0" when nothing is pending, and a successful report with code "0" resets
     * both so a later refresh does not report again.
     */
    private void updateSimCard(){
        if(AccountManager.get().getCacheToken()==null||TextUtils.isEmpty(AccountManager.get().getCacheToken().getToken()))
            return;

        String Carf1 = PreferencesUtils.getString(context, "simCard0", "0");
        String Carf2 = PreferencesUtils.getString(context, "simCard1", "0");

        // For example, simCard0 still "0" but simCard1 holding another value is enough to report;
        // both "0" skips the request.
        if (!Carf1.equals("0") || !Carf2.equals("0")) {
            if(ToolsUtil.isNetworkAvailable(context)){

                // The list stays empty, so cardListStr is sent as the text [].
                final ArrayList<String> list = new ArrayList<>();

                ParamBuilder builder = ParamBuilder.create()
                        .add("cid", Device.INSTANCE.getUniqueId())
                        .add("plat", Build.MODEL)
                        .add("cardListStr", list.toString());

                HttpManager.getInstance().doJson(QuameDexApiConstant.ConstantApi.SIMCARD_CHANEGE_REPORT, builder.build(), new HttpManager.HttpCallback() {
                    @Override
                    public void onFail(Exception e) {
                        DFLog.d(TAG, e.toString());
                        // Throwable.toString gives the bare class name only when the message is
                        // null, so this matches an AuthFailureError without a message; it
                        // refreshes the token and calls updateSimCard again once a new one
                        // arrives.
                        if (e.toString().equals("com.android.volley.AuthFailureError")) {
                            DFLog.d(TAG, "onFail: tokenOut");
                            AccountManager.get().refreshToken(new TokenRefreshResponse() {
                                @Override
                                public IBinder asBinder() {
                                    return null;
                                }

                                @Override
                                public void onGetTokenFailure(String s) {

                                }

                                @Override
                                public void onGetToken(Token token) {
                                    updateSimCard();
                                }
                            });
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        if (response.optString("code").equals("0")) {
                            DFLog.d(TAG,"卡号上报成功 %s",response.toString());
                            PreferencesUtils.putString(context, "simCard0", "0");
                            PreferencesUtils.putString(context, "simCard1", "0");
                        }

                    }
                });
            }else {
                // Offline, the preferences are left unchanged, so the next refresh or onCreateView
                // tries again.
                Toast.makeText(getActivity(), getResources().getString(R.string.network_close_sim_change), Toast.LENGTH_LONG).show();

            }
        }
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.imv_main_refresh:
                updateUserData();
                updateSimCard();
                break;
            case R.id.imv_remote_user_headPicture:
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction ftr = fragmentManager.beginTransaction();

                // Added to R.id.container only once; later clicks just show the existing instance.
                if(mNewPersonalSettingInfoFragment==null){
                    mNewPersonalSettingInfoFragment = new NewPersonalSettingInfoFragment();
                    mNewPersonalSettingInfoFragment.CallBack(this);
                    ftr.add(R.id.container, mNewPersonalSettingInfoFragment);
                }

                ftr.show(mNewPersonalSettingInfoFragment).commit();
                break;
        }
    }

    private void updateUserData(){
        // isUpdate becomes true only in onAnimationStart, so it blocks repeat clicks while the
        // spin is running.
        if (isUpdate) return;
        DFLog.e(TAG,"------------进入动画");
        anim = AnimationUtils.loadAnimation(QuamedexApplication.getAppContext(), R.anim.updating);
        llp = new LinearInterpolator();
        anim.setInterpolator(llp);

        if (anim != null && !anim.hasStarted()) {
            imvRefreshData.startAnimation(anim);
        }
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isUpdate = true;
                LogUtils.e(TAG,"onAnimationStart");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isUpdate = false;
                LogUtils.e(TAG,"onAnimationEnd");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                LogUtils.e(TAG,"onAnimationRepeat");
            }
        });

        // The fragment's own BindReceiver catches this and posts message 4, which calls
        // requestUserInfo; the animation runs on its own and does not wait for that request.
        Intent intent = new Intent();
        intent.setAction("refresh.data");
        getActivity().sendBroadcast(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: view and context are set before initView, initView runs before any step
        // that touches widgets, and updateSimCard reads context.
        view = inflater.inflate(R.layout.remote_manager_framgent, container, false);
        context = getActivity();
        initView();
        updatePersonInfo();
        registerBrocastReceiver();
        setHeadState();
        updateSimCard();
        listenUserLogin();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bindReciver != null) {
            getActivity().unregisterReceiver(bindReciver);
        }
        // Clearing queued messages before nulling the Handler stops a pending 521 or 4 from
        // running after destroy.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        AccountManager.get().removeLoginListener(loginListener);
    }
}
