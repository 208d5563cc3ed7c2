/*
 * Drives the personal centre screen for the current SIM: its ICCID and operator, a data-usage
 * ring, the bought-package list, a recommended-package grid, the login avatar and a
 * real-name/free-flow banner. onCreateView runs initView and then initState. initState picks the
 * SIM through loadCardIccid, which also creates the presenter, and fires the first requests. The
 * presenter answers through the FlowRechargeView callbacks, which redraw the screen. mSimInfo,
 * mCardState and the isAuthFinish/isActivate pair are shared by those callbacks. The flags are
 * also saved per SIM slot in preferences, so the offline path can restore them.
 */
package com.quamedex.dofuncarhelp.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.mellator.user.AccountManager;
import cn.mellator.user.IAccountManagerResponse;
import cn.mellator.user.bean.Token;
import cn.mellator.user.bean.UserBean;
import cn.mellator.user.response.LoginResponse;
import cn.mellator.user.view.BaseDialog;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.quamedex.bases.utils.ViewUtil;
import com.quamedex.dofuncarhelp.app.AppConstant;
import com.quamedex.dofuncarhelp.app.QuamedexApplication;
import com.quamedex.dofuncarhelp.bean.CardFlowBean;
import com.quamedex.dofuncarhelp.bean.CardStateBean;
import com.quamedex.dofuncarhelp.bean.FlowBuyPackageBean;
import com.quamedex.dofuncarhelp.bean.FlowRechargePackagesBean;
import com.quamedex.dofuncarhelp.bean.NewCardFreeFlowBean;
import com.quamedex.dofuncarhelp.bean.PersonalInfoBean;
import com.quamedex.dofuncarhelp.bean.SimInfo;
import com.quamedex.dofuncarhelp.contract.ChildFragmentController;
import com.quamedex.dofuncarhelp.contract.NewFlowRechargeContract;
import com.auth0.android.jwt.JWT;
import com.quamedex.dofuncarhelp.main.MainActivity;
import com.quamedex.dofuncarhelp.main.R;
import com.quamedex.dofuncarhelp.main.SimCardReadManager;
import com.quamedex.dofuncarhelp.main.UserManager;
import com.quamedex.dofuncarhelp.main.controller.CardControlCenter;
import com.quamedex.dofuncarhelp.main.controller.ConfigCenter;
import com.quamedex.dofuncarhelp.main.controller.IControl;
import com.quamedex.dofuncarhelp.net.HttpManager;
import com.quamedex.dofuncarhelp.presenter.NewFlowRechargePresenterImpl;
import com.quamedex.bases.utils.DFLog;
import com.quamedex.dofuncarhelp.utils.FileUtils;
import com.quamedex.dofuncarhelp.utils.FixInputMethodManagerImpl;
import com.quamedex.dofuncarhelp.utils.HttpUtils;
import com.quamedex.dofuncarhelp.utils.LogUtils;
import com.quamedex.dofuncarhelp.utils.PreferencesUtils;
import com.quamedex.dofuncarhelp.utils.StringUtil;
import com.quamedex.dofuncarhelp.utils.TextUtil;
import com.quamedex.dofuncarhelp.utils.ToolsUtil;
import com.quamedex.dofuncarhelp.view.adapter.FlowBuyPackageAdapter;
import com.quamedex.dofuncarhelp.view.adapter.FlowPackageRecommenAdapter;
import com.quamedex.dofuncarhelp.view.widget.ActivateCallBack;
import com.quamedex.dofuncarhelp.view.widget.FullGridView;
import com.quamedex.dofuncarhelp.view.window.AuthenticationActivity;
import com.quamedex.dofuncarhelp.view.window.FlowRechargePayActivity;
import com.jtcardSdk.JtcardSDKInterface;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One object serves several roles: the presenter's view, the callback target for the three child
 * fragments, the SIM reader's multi-card callback, the switch-card dialog's callback and the
 * real-name query's callback.
 */
public class NewPersonalCenterFragment extends StateFragment implements View.OnClickListener,
        NewFlowRechargeContract.FlowRechargeView,
        NewFlowRechargeContract.FlowListFragment,
        NewFlowRechargeContract.FlowContentFragment, SimCardReadManager.MultiCardCallBack,
        SwitchCardView.SwitchCardCallback, IControl.RealNameCallback {
    private static final String TAG = "NewPersonalCenter";

    /**
     * Root of the inflated layout; presenter callbacks look up the banner text view through it
     * long after onCreateView.
     */
    private View view;
    private Animation anim;

    private ImageView imgPerson, ImvRefreshData, imvUserHead, imgMoreOffer;
    private ListView buyPackageRc;
    private FullGridView flowPackageRc;
    private TextView tvUsedFlow, tviccid, tvUnlimitedFlow, tvAvailableFlow;
    private TextView tvramainigFlowPrifix, tvAvailableFlowPrifix, tvramainigFlow;
    private TextView tvUpdateFlowTime, tvCycleTime, tvCycleTimeNumber, tvIccidPrefix, tvNoPackage, tvActivated;
    private TextView tvActivationStatus, sim1Tv, sim2Tv, signalOriginTv;
    private LinearLayout simSignalOrigin, simLl;
    private ImageView realNameTip;
    private RelativeLayout cycleLayout, relayoutNoAuthentication, cycleUserLayout, packageListRl;
    private LinearInterpolator linearInterpolator;
    private CircleProgress mCircleProgress;
    /**
     * Suffix appended to the ICCID label; reset to empty on every flow update so a suffix from an
     * earlier card cannot linger.
     */
    private String cardSuffix = "";
    /**
     * Kept so onDestroyView can remove exactly the instance that listenUserLogin added.
     */
    private IAccountManagerResponse loginListener;

    private List<FlowRechargePackagesBean> flowPackageList = new ArrayList<>();
    /**
     * Backing list handed to the bought-package adapter; it is cleared and refilled in place
     * rather than replaced.
     */
    private List<FlowBuyPackageBean> flowBuyPackageList = new ArrayList<>();
    private FlowPackageRecommenAdapter flowPackageAdapter;
    private FlowBuyPackageAdapter flowBuyPackageAdapter;
    /**
     * True from the refresh animation's start to its end; updateUserData returns early while it is
     * set, so repeated taps cannot stack refreshes.
     */
    private Boolean isUpdate = false;
    /**
     * Set when a grid package is tapped and read by continuePay when it builds the pay page's
     * extras.
     */
    private FlowRechargePackagesBean selectPackageBean;
    /**
     * Null means no card state is known; initState then asks the presenter to judge the ICCID
     * instead of loading flow usage, and setHeadState will not show the banner.
     */
    private CardStateBean mCardState;
    private CardFlowBean mCardFlowBean;
    private FileUtils fileUtils = new FileUtils();

    private int cardSubId = 0;
    private NewCardFreeFlowBean newCardFreeFlowBean;
    /**
     * Both flags start true, which keeps the auth page closed and the tip tile out of the grid
     * until a real-name answer says otherwise.
     */
    private boolean isAuthFinish = true;
    private boolean isActivate = true;
    private ActivateReceiver activateReciver;

    private boolean isDoMute = false;
    private ChildFragmentController fragmentController;
    private MainActivity activity;

    private SimInfo mSimInfo;
    private NewFlowRechargeContract.FlowRechargePresenter flowRechargePresenter;
    /**
     * Index 0 and 1 line up with sim1Tv and sim2Tv, which selectSim1, selectSim2 and loadCardIccid
     * rely on.
     */
    private List<SimInfo> allSimCard;
    /**
     * Filled in initView in the order sim1Tv, sim2Tv so that list index equals allSimCard index.
     */
    private List<TextView> mSimTvList = new ArrayList<>();
    /**
     * Rebuilt from scratch on each promotions update; it stays null until the first one arrives,
     * which getRechargePackageFailure checks.
     */
    private List<FlowRechargePackagesBean> flowRecommendList;

    private ViewStub mNetErrorVs, mNoQuameDexCarVs;
    private JtcardSDKInterface mJtcardSDKInterface;

    /**
     * Last answer from the real-name query; it gates the tip icon and the verify dialog shown on a
     * telecom switch.
     */
    private boolean mRealNameState;

    /**
     * Bound to the main looper so messages from the presenter and the delayed hide run on the UI
     * thread; message 531 is the only one it acts on, hiding the cycle popup.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 531) {
                cycleLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * The presenter is switched to the new ICCID before reload, so reload's requests target the
     * chosen card. Passing a non-null ICCID keeps reload from calling loadCardIccid, which would
     * overwrite the manual choice with the stored current SIM.
     */
    private void changeAndReload() {
        setCardSignalEnable(mSimInfo.isMultiCard());
        flowRechargePresenter.changeIccid(mSimInfo.getIccId());
        ViewUtil.hideViews(packageListRl);
        reload(mSimInfo.getIccId());
    }

    /**
     * Joins the ICCIDs of allSimCard with commas: cards A and B give "A,B", a single card gives
     * "A", and a null or empty list gives "". The result is the card list for the no-login
     * free-flow queries.
     */
    private String getCardlistStr() {
        List<SimInfo> list = allSimCard;

        List<String> lxCardList = new ArrayList<>();
        StringBuffer sb = new StringBuffer();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                SimInfo info = list.get(i);
                if (list.size() >= 0) {
                    if (list.size() == 1) {
                        sb.append(info.getIccId());
                    } else if (i == 0) {
                        sb.append(info.getIccId());
                    } else {
                        sb.append(",").append(info.getIccId());
                    }
                }
            }
        }
        return sb.toString();
    }

    /**
     * Stamps the device clock, such as "03-07  14:05:09" with two spaces, and saves it under
     * updateTime, so the next initState can show the last update time before any network answer
     * arrives.
     */
    private String getCurrentNetTime() {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd  HH:mm:ss");
        String date = format.format(new Date(System.currentTimeMillis()));
        PreferencesUtils.putString(QuamedexApplication.getAppContext(), "updateTime", date);
        return date;
    }

    /**
     * The view fields must already be bound, so onCreateView calls this after initView.
     * loadCardIccid runs first because setCardAupplier and the requests need mSimInfo and the
     * presenter.
     */
    @SuppressLint("SetTextI18n")
    private void initState() {
        mCardState = ConfigCenter.getInstance().getCardState();
        loadCardIccid();
        setCardAupplier();

        tvUpdateFlowTime.setText(PreferencesUtils.getString(QuamedexApplication.getAppContext(), "updateTime"));
        setHeadState();
        show();

        // The presenter exists only when loadCardIccid found a current SIM; without one the screen
        // shows local data and sends no requests.
        if (flowRechargePresenter == null) {
            return;
        }
        // With a known card state the flow usage and package list load directly; otherwise
        // requestJudgmentICCID runs first, and handlerCardData then asks for flow usage.
        if (mCardState != null) {
            flowRechargePresenter.getFlowUseStatus();
            flowRechargePresenter.getNewFlowPackageList();
        } else {
            flowRechargePresenter.requestJudgmentICCID();
        }
        // A cached non-empty token picks the logged-in real-name query; otherwise the free-flow
        // query is keyed by the comma-joined ICCIDs.
        if (AccountManager.get().getCacheToken() != null &&
                !TextUtils.isEmpty(AccountManager.get().getCacheToken().getToken())
        ) {
            flowRechargePresenter.requestFreeFlowOrRealName();
        } else {
            flowRechargePresenter.requestFreeFlowNoLogin(getCardlistStr());

        }
        flowRechargePresenter.requestUserInfo();
    }

    /**
     * Binds every view and listener. Both adapters are created around the field lists, so the
     * later in-place updates reach them.
     */
    private void initView() {


        relayoutNoAuthentication = (RelativeLayout) view.findViewById(R.id.relayout_no_authentication);
        tvActivated = (TextView) view.findViewById(R.id.tv_user_has_activate);
        imvUserHead = (ImageView) view.findViewById(R.id.imv_user_headPicture);
        imgMoreOffer = (ImageView) view.findViewById(R.id.more_offer_img);
        tviccid = (TextView) view.findViewById(R.id.iccid_number_tv);
        tvUsedFlow = (TextView) view.findViewById(R.id.prompt_flow_number_tv);
        ImvRefreshData = (ImageView) view.findViewById(R.id.imv_main_refresh);
        tvAvailableFlow = (TextView) view.findViewById(R.id.available_flow_number1_tv);
        tvramainigFlow = (TextView) view.findViewById(R.id.available_flow_number_tv);
        tvAvailableFlowPrifix = (TextView) view.findViewById(R.id.available_flow_prefix_tv);
        tvramainigFlowPrifix = (TextView) view.findViewById(R.id.ramainig_flow_prefix_tv);
        tvUnlimitedFlow = (TextView) view.findViewById(R.id.unlimitedFlow_tv);
        tvUpdateFlowTime = (TextView) view.findViewById(R.id.update_flow_time_tv);
        tvCycleTime = (TextView) view.findViewById(R.id.prompt_flow_tv_prifix);
        tvCycleTimeNumber = (TextView) view.findViewById(R.id.cycle_tv);
        cycleLayout = (RelativeLayout) view.findViewById(R.id.cycleLayout);
        tvActivationStatus = (TextView) view.findViewById(R.id.activation_status_tv);
        tvIccidPrefix = (TextView) view.findViewById(R.id.iccid_prefix_tv);
        tvNoPackage = (TextView) view.findViewById(R.id.no_package_tv);
        cycleUserLayout = (RelativeLayout) view.findViewById(R.id.cycle_layout);

        // The base fragment switches between states with these views: the content group, and the
        // two stubs passed to showErrorView and showEmptyView.
        contentView = (ViewGroup) view.findViewById(R.id.success_view);
        mNoQuameDexCarVs = (ViewStub) view.findViewById(R.id.no_quamedex_card_vs);
        mNetErrorVs = (ViewStub) view.findViewById(R.id.net_error_vs);
        simLl = (LinearLayout) view.findViewById(R.id.sim_ll);
        sim1Tv = (TextView) view.findViewById(R.id.sim1_tv);
        sim2Tv = (TextView) view.findViewById(R.id.sim2_tv);
        sim1Tv.setText(StringUtil.getStringFromRes(R.string.sim1_info));
        sim2Tv.setText(StringUtil.getStringFromRes(R.string.sim2_info));
        packageListRl = (RelativeLayout) view.findViewById(R.id.package_list_rl);

        sim1Tv.setOnClickListener(this);
        sim2Tv.setOnClickListener(this);
        // Add order defines the index mapping that loadCardIccid uses to highlight the selected
        // tab.
        mSimTvList.add(sim1Tv);
        mSimTvList.add(sim2Tv);
        signalOriginTv = (TextView) view.findViewById(R.id.signal_select_tv);
        simSignalOrigin = (LinearLayout) view.findViewById(R.id.sim_signal_origin_ll);
        realNameTip = view.findViewById(R.id.signal_tip_iv);

        signalOriginTv.setOnClickListener(this);
        cycleUserLayout.setOnClickListener(this);
        realNameTip.setOnClickListener(this);


        // When the "isCustomized" preference is set, the banner gets the fixed resource text;
        // onHiddenChanged repeats this.
        if (PreferencesUtils.getBoolean(QuamedexApplication.getAppContext(), "isCustomized", false)) {
            TextView tvHitGetMeal = view.findViewById(R.id.tv_click_receive);
            tvHitGetMeal.setText(getString(R.string.tv_hit_get_meal));

        }

        mCircleProgress = (CircleProgress) view.findViewById(R.id.flow_progress_bar);
        ImvRefreshData.setOnClickListener(this);
        mCircleProgress.setOnClickListener(this);
        relayoutNoAuthentication.setOnClickListener(this);
        imvUserHead.setOnClickListener(this);
        imgMoreOffer.setOnClickListener(this);
        buyPackageRc = (ListView) view.findViewById(R.id.buy_package_recycler_view);
        flowPackageRc = (FullGridView) view.findViewById(R.id.package_recycler_view);
        flowBuyPackageAdapter = new FlowBuyPackageAdapter(flowBuyPackageList, context);
        buyPackageRc.setAdapter(flowBuyPackageAdapter);
        flowPackageAdapter = new FlowPackageRecommenAdapter(context);
        flowPackageRc.setAdapter(flowPackageAdapter);
        /**
         * 跳转支付界面
         */
        flowPackageAdapter.setOnClickListener(new FlowPackageRecommenAdapter.MyOnclickListener() {

            @Override
            public void onClick(FlowRechargePackagesBean tipBean) {

                selectPackageBean = tipBean;
                DFLog.d("套餐显示", "选中的套餐 %s",selectPackageBean.toString());
                // HttpUtils.isAvailable false means no network, so the purchase check is skipped
                // and continuePay opens the pay page directly.
                if (!HttpUtils.isAvailable(context)) {
                    continuePay();
                } else {
                    showLoading();
                    flowRechargePresenter.goFlowBuy();
                }

            }

            @Override
            public void onClickImage(int nResID) {

                // The get_flow_package tile is the tip that updateFlowPromotionsPackageList
                // inserts when isActivate is false; tapping it requests a bind code, whose answer
                // reaches showBindQrCode.
                if (nResID == R.mipmap.get_flow_package) {
                    flowRechargePresenter.requestBindCode();
                } else if (nResID == R.mipmap.bind_device_img) {
                    goBindFragment();
                }
            }

            // Announces the bind request as a "bindDevice" broadcast rather than switching screens
            // itself.
            private void goBindFragment() {

                Intent intent = new Intent();
                intent.setAction("bindDevice");
                context.sendBroadcast(intent);
            }

            @Override
            public void isFinish(boolean isfinish) {

            }
        });

    }

    /**
     * The listener is a binder stub, so callbacks may arrive off the main thread; view changes are
     * posted to the UI thread. It is removed with the view, so a gone tab is told nothing.
     */
    private void listenUserLogin() {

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
                        imvUserHead.setImageResource(R.mipmap.imv_defalut_head);
                    }
                });

            }

            @Override
            public void onTokenRefresh(Token token) {
            }

            @Override
            public void onError(String s, String s1) {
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
     * Resolves the SIM to show and sets up everything tied to it. The stored current SIM is used,
     * except that slot 0 is replaced by the reader's first card when the reader has any. A
     * multi-card SIM also starts a real-name query answered by onRealName. If no current SIM is
     * stored, nothing here runs and the presenter stays null.
     */
    private void loadCardIccid() {
        mSimInfo = ConfigCenter.getInstance().getCurrentSimInfo();
        allSimCard = SimCardReadManager.newInstance().getAllSimCard();
        if (mSimInfo != null) {
            if (mSimInfo.getSimSlotIndex() == 0 && allSimCard != null && allSimCard.size() > 0) {
                mSimInfo = allSimCard.get(0);
            }
            DFLog.d(TAG, "loadCardIccid %s", mSimInfo.getIccId());
            if (mSimInfo.isMultiCard()) {
                CardControlCenter.getInstance().getLXCardRealNameState(mSimInfo.getIccId(), context, this);
            }
            // The presenter is created once and later only retargeted, so its pending state and
            // view binding survive SIM switches.
            if (flowRechargePresenter == null) {
                flowRechargePresenter = new NewFlowRechargePresenterImpl(context, this, mSimInfo.getIccId());
            } else {
                flowRechargePresenter.changeIccid(mSimInfo.getIccId());
            }

            // The SIM tabs appear only with two or more cards; the one whose ICCID equals the
            // chosen SIM gets the selected background.
            if (allSimCard != null && allSimCard.size() > 1) {
                ViewUtil.showViews(simLl);
                // Fixed at two because there are exactly two tab views; a third card has no tab.
                for (int i = 0; i < 2; i++) {
                    if (TextUtils.equals(allSimCard.get(i).getIccId(), mSimInfo.getIccId())) {
                        mSimTvList.get(i).setBackground(getResources().getDrawable(R.drawable.sim_selected_bg));
                    } else {
                        mSimTvList.get(i).setBackground(null);
                    }
                }
            } else {
                ViewUtil.hideViews(simLl);
            }
            setCardSignalEnable(mSimInfo.isMultiCard());
        }
    }

    /**
     * 获取用户头像
     */
    private void loadHeadImg() {
        // Runs only with a cached user that has a face path. The Volley listener can be called
        // with a null bitmap first, such as on a cache miss; only a real bitmap is shown and saved
        // as head.png. Errors keep the current image.
        if (AccountManager.get().getCacheUser() != null &&
                AccountManager.get().getCacheUser().getUserFacePath() != null) {
            HttpManager.getInstance().getImageLoader().get(AccountManager.get().getCacheUser().getUserFacePath(), new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    Bitmap bitmap = response.getBitmap();
                    if (bitmap != null) {
                        imvUserHead.setImageBitmap(bitmap);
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
     * Operator codes "1", "2" and "3" pick the mobile, unicom and telecom string resources. Any
     * other code makes the row visible but leaves its old text.
     */
    private void realSetOperator(String mOperator) {
        simSignalOrigin.setVisibility(View.VISIBLE);
        if ("1".equals(mOperator)) {
            signalOriginTv.setText(StringUtil.getStringFromRes(R.string.china_mobile));
        } else if ("2".equals(mOperator)) {
            signalOriginTv.setText(StringUtil.getStringFromRes(R.string.china_unicom));
        } else if ("3".equals(mOperator)) {
            signalOriginTv.setText(StringUtil.getStringFromRes(R.string.china_telecom));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imv_user_headPicture:
                // Opens the child fragment at index 2 in the id_fragment container, which
                // RetuenFlwoFragment or ReturnFlwoFragmnet hide again.
                fragmentController.showFragment(2);
                break;
            case R.id.cycle_layout:
                // Shows the cycle popup and posts message 531 three seconds later to hide it; each
                // tap queues its own hide, so an early message from an earlier tap can hide it
                // sooner.
                cycleLayout.setVisibility(View.VISIBLE);
                mHandler.sendEmptyMessageDelayed(531, 3000);
                break;
            case R.id.imv_main_refresh:
                // updateUserData spins the icon and broadcasts refresh.data, which
                // ActivateReceiver turns into reload(null); updateSimCard reports any SIM change
                // for the logged-in user.
                updateUserData();
                updateSimCard();
                break;
            case R.id.relayout_user_info:

                if (HttpUtils.isAvailable(QuamedexApplication.getAppContext())) {
                    flowRechargePresenter.requestBindCode();
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.network_close), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.relayout_no_authentication:
                flowRechargePresenter.requestBindCode();
                break;
            case R.id.more_offer_img:
                // Shows child fragment 0 and hands the presenter's URL to the hosting activity.
                fragmentController.showFragment(0);
                ((MainActivity) getActivity()).setNullUrl(flowRechargePresenter.geturl());
                break;
            case R.id.sim1_tv:
                selectSim1();
                break;
            case R.id.sim2_tv:
                selectSim2();
                break;
            case R.id.signal_select_tv:
                // The switch dialog gets this fragment as its callback, so a choice returns
                // through onSelectUnicom or onSelectTelecom. It also gets the card SDK interface
                // from onGetJtcardInterface.
                new BaseDialog(context, new SwitchCardView(context, this, mJtcardSDKInterface, mSimInfo.getCarrierName())).show();
                break;
            case R.id.signal_tip_iv:
                new BaseDialog(context, new RealNameVerifyView(context, mSimInfo.getIccId())).show();
                break;
        }
    }

    /**
     * Same dialog as the tip icon, but guarded because this can be called when no SIM is chosen.
     */
    @Override
    public void onClickRealName() {
        if (mSimInfo != null) {
            new BaseDialog(context, new RealNameVerifyView(context, mSimInfo.getIccId())).show();
        }
    }

    /**
     * Indexes allSimCard directly; the tabs are visible only when loadCardIccid found at least two
     * cards.
     */
    private void selectSim1() {
        sim1Tv.setBackground(getResources().getDrawable(R.drawable.sim_selected_bg));
        sim2Tv.setBackground(null);
        mSimInfo = allSimCard.get(0);
        changeAndReload();
    }

    private void selectSim2() {

        sim2Tv.setBackground(getResources().getDrawable(R.drawable.sim_selected_bg));
        sim1Tv.setBackground(null);
        mSimInfo = allSimCard.get(1);
        changeAndReload();
    }

    /**
     * The auth page opens only when both flags are false: the real-name check is not done and the
     * free package is not yet received. An empty bind code does nothing. FLAG_ACTIVITY_NEW_TASK
     * lets the launch work even if the caller's context is not an activity task.
     */
    @Override
    public void showBindQrCode(String qrNameStr) {
        if (!TextUtils.isEmpty(qrNameStr)) {
            DFLog.d(TAG, "---isAuthFinish= " + isAuthFinish);
            DFLog.e(TAG, "---isActivate=" + isActivate);
            if (!isActivate && !isAuthFinish) {
                Intent intent = new Intent(context, AuthenticationActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("bindCode", qrNameStr);
                startActivity(intent);
            }
        }
    }

    /**
     * The animation is reloaded for every refresh, and the listener clears isUpdate when it ends.
     * The refresh.data broadcast goes through the application context, which is where
     * ActivateReceiver is registered.
     */
    private void updateUserData() {
        if (isUpdate == true) {
            return;
        }
        anim = AnimationUtils.loadAnimation(QuamedexApplication.getAppContext(), R.anim.updating);
        //添加匀速效果（默认为加速减速效果）
        linearInterpolator = new LinearInterpolator();
        anim.setInterpolator(linearInterpolator);
        if (anim != null) {
            if (!anim.hasStarted()) {
                ImvRefreshData.startAnimation(anim);
            }
        }

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isUpdate = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isUpdate = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        Intent intent = new Intent();
        intent.setAction("refresh.data");
        QuamedexApplication.getAppContext().sendBroadcast(intent);
    }

    /**
     * Order matters: views, then state and presenter, then the receiver and card SDK binding, then
     * child fragment callbacks and the login listener. updateSimCard runs last because it needs
     * allSimCard and the presenter from initState.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.new_person_center_fragment, container, false);
        initView();
        initState();
        registerBroadcastReceiver();
        SimCardReadManager.newInstance().bindJtCard(context, this);
        fragmentController = new ChildFragmentController(this, R.id.id_fragment, savedInstanceState);
        fragmentController.hideFragments();
        // Registers this fragment with the three child fragments so they can call it, for example
        // to hide themselves through the Return methods.
        NewPersonalFlowListFragment.Companion.fragmentCallBack(this);
        PersonalContentFragment.CallBack(this);
        NewPersonalSettingInfoFragment.CallBack(this);
        listenUserLogin();
        activity = (MainActivity) getActivity();
        updateSimCard();
        return view;
    }

    /**
     * Runs only with a cached token. It compares the current cards with the ICCIDs saved under
     * simCard0 and simCard1 (default "0"), and the saved wxuid with the token's subject. On any
     * difference both slots are reported to the presenter. Example: saved "A" and "0", current [A,
     * B], same user. The check at i=0 passes, but at i=1 "0" differs from B, so both maps are
     * sent. Any exception in the loop is printed and dropped.
     */
    private void updateSimCard() {

        if (AccountManager.get().getCacheToken() != null &&
                !TextUtils.isEmpty(AccountManager.get().getCacheToken().getToken())
        ) {
            String wxuid = PreferencesUtils.getString(context, "wxuid", "");
            JWT jwt = new JWT(AccountManager.get().getCacheToken().getToken());

            String simCardOld = PreferencesUtils.getString(context, "simCard0", "0");
            String simCardOld2 = PreferencesUtils.getString(context, "simCard1", "0");
            List<SimInfo> allSimCard = this.allSimCard;
            try {

                if (allSimCard != null) {
                    for (int i = 0; i < allSimCard.size(); i++) {
                        SimInfo info = allSimCard.get(i);
                        if (allSimCard.size() >= 0) {
                            if (allSimCard.size() == 1) {
                                // One card is reported unless slot 0 matches, slot 1 is still "0"
                                // and the user is unchanged.
                                if (!(simCardOld.equals(allSimCard.get(0).getIccId()) && simCardOld2.equals("0") && wxuid.equals(jwt.getSubject()))) {
                                    Map<String, String> mapCard = new HashMap<>();
                                    // is_use is inverted: a card in use is sent as "0", otherwise
                                    // "1".
                                    String s = allSimCard.get(0).isUse() ? "0" : "1";
                                    mapCard.put("iccid", allSimCard.get(0).getIccId());
                                    mapCard.put("card_slot", String.valueOf(allSimCard.get(0).getSimSlotIndex()));
                                    mapCard.put("is_use", s);
                                    flowRechargePresenter.reportSimCardChange(mapCard, null);
                                }
                            } else {
                                if (i == 0) {
                                    // A mismatch on the first card reports both cards and returns,
                                    // so the second card's check cannot send the same report
                                    // again.
                                    if (!simCardOld.equals(allSimCard.get(0).getIccId()) || !wxuid.equals(jwt.getSubject())) {

                                        Map<String, String> mapCard0 = new HashMap<>();
                                        Map<String, String> mapCard1 = new HashMap<>();
                                        String s = allSimCard.get(0).isUse() ? "0" : "1";
                                        mapCard0.put("iccid", allSimCard.get(0).getIccId());
                                        mapCard0.put("card_slot", String.valueOf(allSimCard.get(0).getSimSlotIndex()));
                                        mapCard0.put("is_use", s);

                                        String s1 = allSimCard.get(1).isUse() ? "0" : "1";
                                        mapCard1.put("iccid", allSimCard.get(1).getIccId());
                                        mapCard1.put("card_slot", String.valueOf(allSimCard.get(1).getSimSlotIndex()));
                                        mapCard1.put("is_use", s1);
                                        flowRechargePresenter.reportSimCardChange(mapCard0, mapCard1);
                                        return;
                                    }
                                } else {
                                    // Reached only when the first card matched; checks the second
                                    // slot and the user again before reporting both cards.
                                    if (!simCardOld2.equals(allSimCard.get(1).getIccId()) || !wxuid.equals(jwt.getSubject())) {
                                        Map<String, String> mapCard0 = new HashMap<>();
                                        Map<String, String> mapCard1 = new HashMap<>();
                                        String s = allSimCard.get(0).isUse() ? "0" : "1";
                                        mapCard0.put("iccid", allSimCard.get(0).getIccId());
                                        mapCard0.put("card_slot", String.valueOf(allSimCard.get(0).getSimSlotIndex()));
                                        mapCard0.put("is_use", s);

                                        String s1 = allSimCard.get(1).isUse() ? "0" : "1";
                                        mapCard1.put("iccid", allSimCard.get(1).getIccId());
                                        mapCard1.put("card_slot", String.valueOf(allSimCard.get(1).getSimSlotIndex()));
                                        mapCard1.put("is_use", s1);
                                        flowRechargePresenter.reportSimCardChange(mapCard0, mapCard1);
                                    }


                                }
                                Log.d(TAG, "卡槽 " + info.getSimSlotIndex() + " 卡号 " + info.getIccId());
                            }

                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Unlimited plans hide the megabyte labels, set the ring to remainder and show cycleTime in
     * days with the remaining-days caption. Limited plans show remainder and bellow with an "M"
     * suffix, drive the ring with bellow and put stringExtra2 in the large label.
     */
    private void showFlowData(boolean unlimitedFlow, String remainder, int bellow, String stringExtra2, String cycleTime) {
        if (unlimitedFlow) {
            ViewUtil.showViews(tvUnlimitedFlow);
            ViewUtil.goneViews(tvramainigFlow, tvAvailableFlowPrifix, tvramainigFlowPrifix, tvAvailableFlow);
            mCircleProgress.setValue(Float.valueOf(remainder));
            tvUsedFlow.setText(cycleTime + "天");
            tvCycleTime.setText(getResources().getString(R.string.remaining_flow_day_tv));

        } else {
            tvAvailableFlow.setText(remainder + "M");
            tvramainigFlow.setText(bellow + "M");
            ViewUtil.goneViews(tvUnlimitedFlow);
            ViewUtil.showViews(tvramainigFlow, tvAvailableFlowPrifix, tvramainigFlowPrifix, tvAvailableFlow);
            mCircleProgress.setValue(Float.valueOf(bellow));
            tvUsedFlow.setText(stringExtra2 + "M");
            tvCycleTime.setText(getResources().getString(R.string.cycle_flow_can_use_add_tv));
        }
    }

    /**
     * Rebuilds the bought-package list and the usage display from one flow response. The package
     * with status "1" supplies the cycle text, the day count and the unlimited flag; if several
     * have it, the last one wins. A null list shows the no-package message and empties the
     * adapter.
     */
    @Override
    public void updateFlowInfo(CardFlowBean cardFlowBean) {
        showContentView();
        tvUpdateFlowTime.setText(getCurrentNetTime());
        tvCycleTimeNumber.setText("");
        mCardFlowBean = cardFlowBean;

        boolean cardTypeChinaUnicom = "03".equals(CardControlCenter.getCardSupplier());
        String cycleTime = "0";
        boolean isUnlimitedFlow = false;
        List<FlowBuyPackageBean> resultList = mCardFlowBean.getResultList();
        if (resultList != null) {
            tvNoPackage.setVisibility(View.GONE);
            flowBuyPackageList.clear();
            cardSuffix = "";
            if (mCardFlowBean.getCardSuffix() != null) {
                cardSuffix = mCardFlowBean.getCardSuffix();
            }
            tviccid.setText(mSimInfo.getIccId() + cardSuffix);
            for (FlowBuyPackageBean bean : resultList) {
                // Each bean is tagged with "true" or "false", depending on whether the card
                // supplier equals "03".
                bean.setCardTypeChinaUnicom(String.valueOf(cardTypeChinaUnicom));
                if ("1".equals(bean.getStatus())) {
                    tvCycleTimeNumber.setText(bean.getTime());
                    cycleTime = bean.getDay();
                    bean.getType();
                    isUnlimitedFlow = bean.isUnlimited();
                }
                flowBuyPackageList.add(bean);
            }
        } else {
            tvNoPackage.setVisibility(View.VISIBLE);
            flowBuyPackageList.clear();

        }
        flowBuyPackageAdapter.updateList(flowBuyPackageList);

        CardFlowBean.ResultMapBean resultMap = mCardFlowBean.getResultMap();
        if (resultMap != null) {
            DFLog.d(TAG, "resultMap %s", resultMap.toString());
            String remainder = resultMap.getUseFlow();
            String bellow = resultMap.getAllFlow();
            int stringExtra2 = resultMap.getOverFlow();
            String flowStatus = resultMap.getCardStatus();
            // The ring maximum is set only for a numeric total above zero, such as "1024" giving a
            // maximum of 1024, so a zero or non-numeric total leaves the previous maximum.
            if (StringUtil.isNumeric(bellow) && Float.valueOf(bellow) > 0) {
                mCircleProgress.setMaxValue(Float.valueOf(bellow));
            }
            showFlowData(isUnlimitedFlow, bellow, stringExtra2, remainder, cycleTime);

            // Card status "1" selects the activated text; every other status shows not activated.
            if (flowStatus.equals("1")) {
                tvActivationStatus.setText(getResources().getString(R.string.activation_card_ok_tv));
            } else {
                tvActivationStatus.setText(getResources().getString(R.string.activation_card_no_tv));
            }

        }


    }

    @Override
    public void getUsedFlowError() {
        DFLog.e(TAG, "-------iccid 无效或者网络不可用------");
    }

    /**
     * Falls back to the limited layout with zeros and an empty package list; cycleTime is unused
     * on that branch, so null is fine.
     */
    @Override
    public void getCardFlowFailure() {
        showFlowData(false, "0", 0, "0", null);
        tvNoPackage.setVisibility(View.VISIBLE);
        flowBuyPackageList.clear();
        flowBuyPackageAdapter.updateList(flowBuyPackageList);
    }

    @Override
    public void getCardInfoFailure() {
        showErrorView(mNetErrorVs);
        simSignalOrigin.setVisibility(View.GONE);
    }

    /**
     * Clearing both cached beans makes setCardAupplier show only the ICCID and keeps later
     * initState calls on the judge-ICCID path.
     */
    @Override
    public void noQuameDexCard() {
        mCardState = null;
        mCardFlowBean = null;
        setCardAupplier();
        showEmptyView(mNoQuameDexCarVs);
        simSignalOrigin.setVisibility(View.GONE);
    }

    /**
     * Marks the card verified and activated and saves both flags under the current slot's keys so
     * noInterNetRealName can restore them offline; slots other than 0 and 1 are not saved.
     */
    @Override
    public void handlerIsRealName() {
        isAuthFinish = true;
        isActivate = true;
        if (mSimInfo.getSimSlotIndex() == 0) {
            PreferencesUtils.putBoolean(QuamedexApplication.getAppContext(), "sim0IsAuthFinish", isAuthFinish);
            PreferencesUtils.putBoolean(QuamedexApplication.getAppContext(), "sim0IsActivate", isActivate);
        } else if (mSimInfo.getSimSlotIndex() == 1) {
            PreferencesUtils.putBoolean(QuamedexApplication.getAppContext(), "sim1IsAuthFinish", isAuthFinish);
            PreferencesUtils.putBoolean(QuamedexApplication.getAppContext(), "sim1IsActivate", isActivate);
        }
        relayoutNoAuthentication.setVisibility(View.GONE);
        dismissLoadWindow();
    }

    /**
     * User info is always refreshed; card state, operator and flow usage update only when the
     * response carries data.
     */
    @Override
    public void handlerCardData(CardStateBean data) {
        flowRechargePresenter.requestUserInfo();
        if (data != null) {
            mCardState = data;
            setCardAupplier();
            flowRechargePresenter.getFlowUseStatus();
        }
    }

    /**
     * Both this and deviceNoBind refresh the avatar and then request the package list, so the grid
     * reloads after either answer.
     */
    @Override
    public void handlerUserData(PersonalInfoBean data) {
        setHeadState();
        flowRechargePresenter.getNewFlowPackageList();
    }

    /**
     * Auth status "0" means verified: the banner hides and receive status "0" or "1" sets
     * isActivate true or false. Auth "1" shows the banner with a prompt; receive "1" appends the
     * package info. For example, "1"/"1" with package "1G" gives "认证并激活1G >>" and isActivate
     * false. A null bean resets both flags to true; null statuses leave them unchanged. The flags
     * and text are then saved for the slot.
     */
    @Override
    public void handlerRealNameAuthentication(NewCardFreeFlowBean newCardFreeFlowBean) {
        this.newCardFreeFlowBean = newCardFreeFlowBean;
        String textFlow = "";
        if (newCardFreeFlowBean != null && newCardFreeFlowBean.getAuthStatus() != null &&
                newCardFreeFlowBean.getReceiveStatus() != null) {
            if (newCardFreeFlowBean.getAuthStatus().equals("0")) {
                isAuthFinish = true;
                if (newCardFreeFlowBean.getReceiveStatus().equals("0")) {
                    isActivate = true;
                } else if (newCardFreeFlowBean.getReceiveStatus().equals("1")) {
                    isActivate = false;
                }
                relayoutNoAuthentication.setVisibility(View.GONE);
            } else if (newCardFreeFlowBean.getAuthStatus().equals("1")) {
                isAuthFinish = false;
                if (newCardFreeFlowBean.getReceiveStatus().equals("0")) {
                    textFlow = "点击进行认证 >>";
                    isActivate = true;
                    TextView tvHitGetMeal = view.findViewById(R.id.tv_click_receive);
                    tvHitGetMeal.setText("点击进行认证 >>");
                } else if (newCardFreeFlowBean.getReceiveStatus().equals("1")) {
                    isActivate = false;
                    textFlow = "认证并激活" + newCardFreeFlowBean.getPackageInfo() + " >>";
                    TextView tvHitGetMeal = view.findViewById(R.id.tv_click_receive);
                    tvHitGetMeal.setText(textFlow);
                }
                relayoutNoAuthentication.setVisibility(View.VISIBLE);
            }
        } else if (newCardFreeFlowBean == null) {
            isAuthFinish = true;
            isActivate = true;
        }
        if (mSimInfo.getSimSlotIndex() == 0) {
            PreferencesUtils.putBoolean(QuamedexApplication.getAppContext(), "sim0IsAuthFinish", isAuthFinish);
            PreferencesUtils.putBoolean(QuamedexApplication.getAppContext(), "sim0IsActivate", isActivate);
            PreferencesUtils.putString(QuamedexApplication.getAppContext(), "sim0textFlow", textFlow);
        } else if (mSimInfo.getSimSlotIndex() == 1) {
            PreferencesUtils.putBoolean(QuamedexApplication.getAppContext(), "sim1IsAuthFinish", isAuthFinish);
            PreferencesUtils.putBoolean(QuamedexApplication.getAppContext(), "sim1IsActivate", isActivate);
            PreferencesUtils.putString(QuamedexApplication.getAppContext(), "sim1textFlow", textFlow);
        }
        dismissLoadWindow();
    }

    /**
     * Offline fallback: restores the flags and banner text saved for the current slot, with the
     * in-memory values as defaults. The banner shows the saved text only while auth is not
     * finished.
     */
    @Override
    public void noInterNetRealName() {
        DFLog.d(TAG, "noInterNetRealName: %s", mSimInfo.getSimSlotIndex());
        String textFlow = "";
        if (mSimInfo.getSimSlotIndex() == 0) {
            isAuthFinish = PreferencesUtils.getBoolean(QuamedexApplication.getAppContext(), "sim0IsAuthFinish", isAuthFinish);
            isActivate = PreferencesUtils.getBoolean(QuamedexApplication.getAppContext(), "sim0IsActivate", isActivate);
            textFlow = PreferencesUtils.getString(QuamedexApplication.getAppContext(), "sim0textFlow", "");
        } else if (mSimInfo.getSimSlotIndex() == 1) {
            isAuthFinish = PreferencesUtils.getBoolean(QuamedexApplication.getAppContext(), "sim1IsAuthFinish", isAuthFinish);
            isActivate = PreferencesUtils.getBoolean(QuamedexApplication.getAppContext(), "sim1IsActivate", isActivate);
            textFlow = PreferencesUtils.getString(QuamedexApplication.getAppContext(), "sim1textFlow", "");
        }
        if (isAuthFinish == false) {
            TextView tvHitGetMeal = view.findViewById(R.id.tv_click_receive);
            tvHitGetMeal.setText(textFlow);
            relayoutNoAuthentication.setVisibility(View.VISIBLE);
        } else {
            relayoutNoAuthentication.setVisibility(View.GONE);

        }
        dismissLoadWindow();
    }

    /**
     * Uses the free-flow text that show() stored for slot 0 (card1freeflow) or slot 1
     * (card2freeflow). A non-empty value clears both flags and shows the activate banner; an empty
     * one leaves the flags and banner as they were.
     */
    @Override
    public void freeFlowNoLogin() {
        boolean isAuthFinish2 = false, isActivate2 = false;
        if (mSimInfo.getSimSlotIndex() == 0) {
            if (!PreferencesUtils.getString(context, "card1freeflow", "").equals("")) {
                isActivate = isActivate2;
                isAuthFinish = isAuthFinish2;
                String textFlow = "认证并激活" + PreferencesUtils.getString(context, "card1freeflow", "") + " >>";
                TextView tvHitGetMeal = view.findViewById(R.id.tv_click_receive);
                tvHitGetMeal.setText(textFlow);
                relayoutNoAuthentication.setVisibility(View.VISIBLE);
            }
        } else if (mSimInfo.getSimSlotIndex() == 1) {
            if (!PreferencesUtils.getString(context, "card2freeflow", "").equals("")) {
                isActivate = isActivate2;
                isAuthFinish = isAuthFinish2;
                String textFlow = "认证并激活" + PreferencesUtils.getString(context, "card2freeflow", "") + " >>";
                TextView tvHitGetMeal = view.findViewById(R.id.tv_click_receive);
                tvHitGetMeal.setText(textFlow);
                relayoutNoAuthentication.setVisibility(View.VISIBLE);
            }
        }

        dismissLoadWindow();
    }

    @Override
    public void getBindQrCodeFailure() {
        Toast.makeText(context, getResources().getString(R.string.tv_request_failed), Toast.LENGTH_SHORT).show();
    }


    @Override
    public void deviceNoBind() {
        setHeadState();
        flowRechargePresenter.getNewFlowPackageList();
    }

    /**
     * onDestroy sets the handler to null, so late presenter messages after destruction are dropped
     * here instead of throwing.
     */
    @Override
    public void handlerEmptyMessage(int messageWhat) {
        if (mHandler == null) {
            return;
        }
        mHandler.sendEmptyMessage(messageWhat);
    }

    @Override
    public void dismissLoadWindow() {
        dismissLoading();
    }

    @Override
    public void showLoadWindow() {
        showLoading();
    }

    /**
     * Only the adapter data is cleared; the grid container keeps its current visibility.
     */
    @Override
    public void getRechargePackageFailure() {


        if (flowRecommendList != null) {
            flowRecommendList.clear();
            flowPackageAdapter.updateData(flowRecommendList);
        }
    }

    /**
     * Hides every child fragment in the container, leaving this screen's own content.
     */
    @Override
    public void RetuenFlwoFragment() {
        fragmentController.hideFragments();
    }

    @Override
    public void ReturnFlwoFragmnet() {
        fragmentController.hideFragments();
    }

    /**
     * Prepends the get_flow_package tip tile when the card is not activated, then the server
     * packages. For example, isActivate false and three packages give four tiles. The grid
     * container is shown only for a non-empty result, so an empty answer leaves it hidden after
     * changeAndReload.
     */
    @Override
    public void updateFlowPromotionsPackageList(List<FlowRechargePackagesBean> flowPackageList) {
        showContentView();
        flowRecommendList = new ArrayList<>();
        if (!isActivate) {
            FlowRechargePackagesBean tipBean = new FlowRechargePackagesBean();
            tipBean.setTipPicSrc(R.mipmap.get_flow_package);
            tipBean.setType(AppConstant.RecommendFlowPackageType.imgType);
            flowRecommendList.add(tipBean);
        }

        flowRecommendList.addAll(flowPackageList);

        DFLog.d(TAG, "套餐个数 %s", flowRecommendList);

        if(flowRecommendList.size() > 0) {
            ViewUtil.showViews(packageListRl);
            flowPackageAdapter.updateData(flowRecommendList);
        }

    }

    /**
     * Passes the selected package, a fixed title and the presenter's URL in a bundle under
     * "payBean". The static activate callback then asks for a bind code, so activating on the pay
     * page can lead to showBindQrCode.
     */
    @Override
    public void continuePay() {

        DFLog.d(TAG, "---继续支付");
        Intent intent = new Intent(QuamedexApplication.getAppContext(), FlowRechargePayActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("bean", selectPackageBean);
        bundle.putString("name", "超值精选");
        bundle.putString("nullUrl", flowRechargePresenter.geturl());
        intent.putExtra("payBean", bundle);
        startActivity(intent);
        FlowRechargePayActivity.setActtvateCallBack(new ActivateCallBack() {
            @Override
            public void activateCallBack() {

                flowRechargePresenter.requestBindCode();
            }

            @Override
            public void continuePay() {

            }
        });
    }

    /**
     * Stores the full package list in the field and announces it by broadcast instead of redrawing
     * here.
     */
    @Override
    public void updateFlowPackageList(List<FlowRechargePackagesBean> flowPackageList) {
        this.flowPackageList.clear();
        this.flowPackageList.addAll(flowPackageList);
        Intent intent = new Intent();
        intent.setAction("quamedex.card.flow.package.list");
        QuamedexApplication.getAppContext().sendBroadcast(intent);
    }

    /**
     * The tip shows only for an unverified card in slot 0 whose carrier code is "3".
     */
    private void showRealNameTip() {
        if (!mRealNameState && mSimInfo.getSimSlotIndex() == 0 && TextUtils.equals(mSimInfo.getCarrierName(), "3")) {
            ViewUtil.showViews(realNameTip);
        }
    }

    @Override
    public void onDismiss() {

    }

    /**
     * Registered on the application context, so it also catches refresh.data sent by
     * updateUserData. Refresh needs a network: without one it only shows a toast. Otherwise it
     * calls reload(null), which re-reads the current SIM. The mute actions only toggle isDoMute.
     */
    public class ActivateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("activate_state")) {
                LogUtils.e(TAG, "------是兜风卡--------isActivate=" + intent.getBooleanExtra("activateState", false));
                /**
                 * 通知激活状态(兜风卡适用)
                 */
                intent.getBooleanExtra("activateState", false);

            } else if (action.equals("refresh.data")) {
                if (!HttpUtils.isAvailable(QuamedexApplication.getAppContext())) {
                    Toast.makeText(QuamedexApplication.getAppContext(), getResources().getString(R.string.network_close), Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(QuamedexApplication.getAppContext(), getString(R.string.tv_update_data), Toast.LENGTH_SHORT).show();
                reload(null);

            } else if (action.equals("com.unisound.intent.action.DO_MUTE")) {
                isDoMute = true;
            } else if (action.equals("com.unisound.intent.action.DO_UNMUTE")) {
                isDoMute = false;
            }
        }
    }

    /**
     * With a card state the ICCID and operator are shown, preferring the SIM's own carrier code
     * over the one from the card state. Without a card state only the SIM's ICCID is set; with
     * neither nothing changes.
     */
    private void setCardAupplier() {
        if (mCardState != null) {
            String iccid = mCardState.getIccid();
            DFLog.d(TAG, "initState: %s", iccid);
            if (!TextUtil.isEmptyOrNull(iccid)) {
                tviccid.setText(mSimInfo.getIccId());
            } else {
                tviccid.setText(mSimInfo.getIccId());
            }
            if (mSimInfo.getCarrierName() != null) {
                realSetOperator(mSimInfo.getCarrierName());
            } else {
                realSetOperator(mCardState.getOperator());
            }
        } else if (mSimInfo != null) {
            tviccid.setText(mSimInfo.getIccId());
        }
    }

    /**
     * Queries free-flow packages for all cards and caches them per card. One result sets
     * card1freeflow and clears card2freeflow; otherwise the first two results fill both.
     * freeFlowNoLogin later reads these keys. Errors leave the previous values.
     */
    public void show() {
        CardControlCenter.getInstance().queryNewCardFreeFlowNoLogin(new IControl.CardFreeFlowCallbackNoLogin() {
            @Override
            public void onSuccess(List<NewCardFreeFlowBean> newcardfreeflow) {

                if (newcardfreeflow.size() == 1) {
                    PreferencesUtils.putString(context, "card1freeflow", newcardfreeflow.get(0).getPackageInfo());
                    PreferencesUtils.putString(context, "card2freeflow", "");
                } else {
                    PreferencesUtils.putString(context, "card1freeflow", newcardfreeflow.get(0).getPackageInfo());
                    PreferencesUtils.putString(context, "card2freeflow", newcardfreeflow.get(1).getPackageInfo());
                }
                String card1freeflow = PreferencesUtils.getString(context, "card1freeflow", "");
                String card2freeflow = PreferencesUtils.getString(context, "card2freeflow", "");
            }

            @Override
            public void onError() {


            }
        }, getCardlistStr());
    }

    /**
     * Only multi-card SIMs may switch operator. Enabling adds the switch arrow and may show the
     * real-name tip; disabling removes the arrow and always hides the tip.
     */
    private void setCardSignalEnable(boolean enable) {
        if (enable) {
            Drawable drawable = context.getResources().getDrawable(R.mipmap.signal_switch);
            if (drawable != null) {
                // setCompoundDrawables draws nothing unless bounds are set, so the drawable is
                // sized to its minimum width and height first.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                signalOriginTv.setCompoundDrawables(null, null, drawable, null);
            }
            signalOriginTv.setEnabled(true);
            showRealNameTip();
        } else {
            signalOriginTv.setCompoundDrawables(null, null, null, null);
            signalOriginTv.setEnabled(false);
            ViewUtil.hideViews(realNameTip);
        }
    }

    /**
     * Registers itself to run again once the SDK finishes initialising, then with the login listener
     * that the SDK drops before that. The user-info refresh only falls back to the default avatar on
     * a server error while the network is up, so an offline device keeps the shown avatar.
     */
    private void setHeadState() {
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
        // A cached token and user hide the activated hint and show the avatar, or the default head
        // if the face path is empty; otherwise the hint and the default head are shown.
        if (AccountManager.get().getCacheToken() != null &&
                AccountManager.get().getCacheToken().getToken() != null &&
                AccountManager.get().getCacheUser() != null
        ) {
            DFLog.d(TAG, "setHeadState: %s", AccountManager.get().getCacheUser());
            if (AccountManager.get().getCacheUser().getUserFacePath() != null &&
                    !AccountManager.get().getCacheUser().getUserFacePath().isEmpty()) {

                loadHeadImg();
            } else {
                imvUserHead.setImageResource(R.mipmap.imv_defalut_head);
            }
            tvActivated.setVisibility(View.GONE);
        } else {
            tvActivated.setVisibility(View.VISIBLE);
            imvUserHead.setImageResource(R.mipmap.imv_defalut_head);
        }

        AccountManager.get().getUserInfo(new LoginResponse() {
            @Override
            public void onLogin(Token data) {

            }

            @Override
            public void onGetUserInfo(UserBean user) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadHeadImg();
                    }
                });
            }

            @Override
            public void onServerError(String info) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ToolsUtil.isNetworkAvailable(context)) {
                            tvActivated.setVisibility(View.VISIBLE);
                            imvUserHead.setImageResource(R.mipmap.imv_defalut_head);
                        }
                    }
                });
            }

            @Override
            public IBinder asBinder() {
                return null;
            }
        });

        // A finished auth hides the banner; an unfinished one shows it only when card state is
        // known, otherwise the visibility is left as it is.
        if (isAuthFinish) {
            relayoutNoAuthentication.setVisibility(View.GONE);
        } else {
            if (mCardState != null) {
                relayoutNoAuthentication.setVisibility(View.VISIBLE);
            }
        }

    }

    private void setUserInfo() {
        String userName = UserManager.getInstance().getPersonalInfo().getUserName();
        String userImg = UserManager.getInstance().getPersonalInfo().getAvatar();
        if (LogUtils.DEBUG) {
            LogUtils.e(TAG, "------userName=" + userName);
            LogUtils.e(TAG, "------avatar=" + userImg);
        }
        if (TextUtil.isEmptyOrNull(userName)) {
            return;
        }
        if (!TextUtil.isEmptyOrNull(userImg)) {
            HttpManager.getInstance().getImageLoader().get(userImg, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    Bitmap bitmap = response.getBitmap();

                }

                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
        }
    }

    /**
     * Five actions are registered on the application context. The receiver acts on refresh.data
     * and the two mute actions, and only logs activate_state.
     */
    private void registerBroadcastReceiver() {
        activateReciver = new ActivateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("activate_state");
        filter.addAction("refresh.data");
        filter.addAction("com.unisound.intent.action.DO_UNMUTE");
        filter.addAction("com.unisound.intent.action.DO_MUTE");
        filter.addAction("quamedex.intent.SHOW_FLOW");
        QuamedexApplication.getAppContext().registerReceiver(activateReciver, filter);
    }

    /**
     * Hides the banner and shows loading until new answers come; the real-name callbacks dismiss
     * it. A null ICCID re-runs loadCardIccid. The chosen SIM is then stored in ConfigCenter, so
     * later loadCardIccid calls return it. The request split by login state matches initState.
     */
    private void reload(String iccid) {
        relayoutNoAuthentication.setVisibility(View.GONE);
        showLoading();
        if (null == iccid) {
            loadCardIccid();
        }
        if (mSimInfo != null) {
            tviccid.setText(mSimInfo.getIccId());
        }
        ConfigCenter.getInstance().setCurrentSimInfo(mSimInfo);
        flowRechargePresenter.requestJudgmentICCID();
        if (AccountManager.get().getCacheToken() != null &&
                !TextUtils.isEmpty(AccountManager.get().getCacheToken().getToken())
        ) {
            flowRechargePresenter.requestFreeFlowOrRealName();
        } else {
            flowRechargePresenter.requestFreeFlowNoLogin(getCardlistStr());

        }
    }


    @Override
    public void onResume() {
        super.onResume();
        DFLog.d(TAG, "onResume");
    }

    /**
     * The card SDK binding, the login listener and the presenter follow the view's lifetime; the
     * receiver and handler are released in onDestroy.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SimCardReadManager.newInstance().unBindJtCard(context);
        AccountManager.get().removeLoginListener(loginListener);
        if (flowRechargePresenter != null) {
            flowRechargePresenter.viewDestroy();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the loading window, the receiver and all queued handler messages. The handler
        // is then nulled, which handlerEmptyMessage checks for.
        dismissLoading();
        if (activateReciver != null) {
            QuamedexApplication.getAppContext().unregisterReceiver(activateReciver);
        }
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        FixInputMethodManagerImpl.fixInputMethodManagerLeak(QuamedexApplication.getAppContext());
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

    }

    /**
     * Reapplies the customised banner text on every hide or show, which replaces any text set by
     * the real-name callbacks.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (PreferencesUtils.getBoolean(QuamedexApplication.getAppContext(), "isCustomized", false)) {
            TextView tvHitGetMeal = view.findViewById(R.id.tv_click_receive);
            tvHitGetMeal.setText(getString(R.string.tv_hit_get_meal));

        }
        DFLog.d(TAG, "onHiddenChanged %s", hidden);
    }

    /**
     * The card SDK interface arrives asynchronously after bindJtCard and is later given to the
     * switch-card dialog.
     */
    @Override
    public void onGetJtcardInterface(JtcardSDKInterface jtcardSDKInterface) {
        mJtcardSDKInterface = jtcardSDKInterface;
    }

    /**
     * A verified card hides the tip; an unverified one shows it only if showRealNameTip's slot and
     * carrier conditions also hold.
     */
    @Override
    public void onRealName(boolean isRealName) {
        mRealNameState = isRealName;
        if (!isRealName) {
            showRealNameTip();
        } else {
            ViewUtil.goneViews(realNameTip);
        }
    }

    /**
     * Unicom ("2") never needs the tip, so it is hidden at once.
     */
    @Override
    public void onSelectUnicom() {
        mSimInfo.setCarrierName("2");
        signalOriginTv.setText(StringUtil.getStringFromRes(R.string.china_unicom));
        ViewUtil.goneViews(realNameTip);
    }

    /**
     * Telecom ("3") requires real-name verification, so an unverified card opens the verify dialog
     * right away.
     */
    @Override
    public void onSelectTelecom() {
        mSimInfo.setCarrierName("3");
        signalOriginTv.setText(StringUtil.getStringFromRes(R.string.china_telecom));
        if (!mRealNameState) {
            new BaseDialog(context, new RealNameVerifyView(context, mSimInfo.getIccId())).show();
        }
    }

}
