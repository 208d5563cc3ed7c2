/*
 * Shows flow recharge packages from a cached JSON list in four grid sections and sends the package
 * a user picks on to payment. getCaCheData parses the cache and sorts the beans into lists
 * according to the card supplier code. It then posts message 19, and mHandler refreshes the
 * adapters, hides empty sections and fills the description texts from ConfigCenter. getCaCheData
 * runs once from initView and again on each package list broadcast that CardReceiver catches. A
 * grid click stores the bean in selectPackageBean and either opens FlowRechargePayActivity at once
 * when offline, or shows a loading dialog and calls the presenter's goFlowBuy; the fragment passes
 * itself to NewFlowRechargePresenterImpl as its view, and only a few of the contract callbacks do
 * anything here.
 */
package com.quamedex.dofuncarhelp.view;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.quamedex.dofuncarhelp.app.QuamedexApplication;
import com.quamedex.dofuncarhelp.bean.CardFlowBean;
import com.quamedex.dofuncarhelp.bean.CardStateBean;
import com.quamedex.dofuncarhelp.bean.FlowRechargePackagesBean;
import com.quamedex.dofuncarhelp.bean.NewCardFreeFlowBean;
import com.quamedex.dofuncarhelp.bean.PersonalInfoBean;
import com.quamedex.dofuncarhelp.bean.SimInfo;
import com.quamedex.dofuncarhelp.contract.NewFlowRechargeContract;
import com.quamedex.dofuncarhelp.main.R;
import com.quamedex.dofuncarhelp.main.controller.CardControlCenter;
import com.quamedex.dofuncarhelp.main.controller.ConfigCenter;
import com.quamedex.dofuncarhelp.presenter.NewFlowRechargePresenterImpl;
import com.quamedex.bases.utils.DFLog;
import com.quamedex.dofuncarhelp.utils.FileUtils;
import com.quamedex.dofuncarhelp.utils.HttpUtils;
import com.quamedex.dofuncarhelp.utils.LogUtils;
import com.quamedex.dofuncarhelp.utils.ToolsUtil;
import com.quamedex.dofuncarhelp.view.adapter.FlowOverlayAdapter;
import com.quamedex.dofuncarhelp.view.adapter.FlowPackageInfoAdapter;
import com.quamedex.dofuncarhelp.view.widget.ActivateCallBack;
import com.quamedex.dofuncarhelp.view.widget.FullGridView;
import com.quamedex.dofuncarhelp.view.window.AuthenticationActivity;
import com.quamedex.dofuncarhelp.view.window.FlowRechargePayActivity;
import com.quamedex.upgrade.ui.LoadingView;

import java.util.ArrayList;
import java.util.List;

public class PersonalFlowListFragment extends Fragment implements View.OnClickListener, NewFlowRechargeContract.FlowRechargeView, ActivateCallBack {
    private static final String TAG = "NewPersonalCenterFragment";

    /**
     * Each adapter is built in initView around one of the list fields below, and updateData is
     * later called with that same list.
     */
    private FlowPackageInfoAdapter flowPackageAdapter;
    private FlowOverlayAdapter flowOverlayAdapter;
    private FlowPackageInfoAdapter muiscPackageAdapter, videoPackageAdapter;


    /**
     * These instances are never replaced, only cleared and refilled in place, because the adapters
     * keep references to them. flowPackageList holds every parsed bean; the other three hold the
     * subsets chosen for the supplier, or the overlay beans.
     */
    private List<FlowRechargePackagesBean> flowPackageList = new ArrayList();
    private List<FlowRechargePackagesBean> flowOverlayList = new ArrayList();
    private List<FlowRechargePackagesBean> flowMuiscList = new ArrayList();
    private List<FlowRechargePackagesBean> flowVideoList = new ArrayList();
    /**
     * Starts as an empty bean and is replaced by the last clicked grid item; continuePay parcels
     * whatever it holds at the moment it runs.
     */
    private FlowRechargePackagesBean selectPackageBean = new FlowRechargePackagesBean();
    /**
     * Two pairs of sections: the music and video layouts are used for suppliers "02" and "03", and
     * the main and overlay layouts for every other supplier.
     */
    private RelativeLayout mainPackageLayout,overlayPackageLayout,muiscPackageLyout,videoPackgeLayout;
    /**
     * Each case 19 branch writes one description into two of these views, pairing music with main
     * and video with overlay, so the text is right whichever pair the supplier shows.
     */
    private TextView muiscCardContext,videoCardContext,mainCardContext,overlayCardContext;
    private NewFlowRechargePresenterImpl flowRechargePresenter;
    private FileUtils fileUtils=new FileUtils();
    private CardReceiver cardReceiver ;
    /**
     * Filled by showBindQrCode; isAuthFinish keeps its previous value when ConfigCenter has no
     * card state.
     */
    boolean isBindFinish = false, isAuthFinish = false;

    /**
     * Config key of the description shown in the first and second section; set only in case 19,
     * and left unchanged by the "05" branch and by empty lists.
     */
    private String cardTypeKey1 ="",cardTypeKey2 ="";
    /**
     * Toggled by the two mute broadcasts in CardReceiver.
     */
    private boolean isDoMute = false;
    /**
     * Static, so a single value is shared by every instance and outlives each fragment; onClick
     * dereferences it, so CallBack must run before the back title can be clicked.
     */
    private static NewFlowRechargeContract.FlowListFragment flowListFragment;
    private LoadingView mLoadingView;
    private ScrollView scrollViewMain;
    private TextView tvMainpackageTable,tvMorepackageTable,tvMuiscMainTable,tvViodeoFlowTable;
    public static void CallBack( NewFlowRechargeContract.FlowListFragment flowListFragment){
        PersonalFlowListFragment.flowListFragment=flowListFragment;
    }

    /**
     * 广播的接收器，用于接收流量的套餐数据
     */


    public class CardReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on the main thread because the receiver is registered without a Handler, so
            // getCaCheData may touch views directly from here.
            String action = intent.getAction();
            if (action.equals("quamedex.card.flow.package.list")) {
                LogUtils.e(TAG,"-------CardReceiver 收到列表的广播------");
               // Re-reads the cache file instead of the intent, so the broadcast only signals that
               // the cached list changed.
               getCaCheData();
            } else if (action.equals("com.unisound.intent.action.DO_MUTE")) {
                isDoMute = true;
            } else if (action.equals("com.unisound.intent.action.DO_UNMUTE")) {
                isDoMute = false;
            }
        }
    }


    private static final int CARD_CONTEXT_SUCCESS = 0x214;
    private static final int CARD_CACHE_CONTEXT_SUCCESS = 0x216;
    private static final int CARD_CONTEXT_FAILURE = 0x215;

    /**
     * Bound to the main looper, so handleMessage updates views on the UI thread whichever thread
     * sends the message.
     */
    private  Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                // getResources needs the fragment to be attached, so this message must arrive
                // while it is attached.
                case 518:
                    Toast.makeText(QuamedexApplication.getAppContext(), getResources().getString(R.string.tv_update_failed), Toast.LENGTH_SHORT).show();
                    break;
                // getCaCheData calls flowPgType right after posting this message, so flowPgType
                // has already made the supplier's default sections visible when this case runs;
                // here an empty list turns its section back off.
                case 19:
                    // Only the sizes of flowMuiscList and flowVideoList decide visibility here.
                    // The music and video adapters are refreshed first from those lists.
                    muiscPackageAdapter.updateData(flowMuiscList);
                    videoPackageAdapter.updateData(flowVideoList);
                    // Supplier "02": the music section shows the "无限流量" beans and the video
                    // section shows all other beans, both described from the flow config data.
                    if ("02".equals(CardControlCenter.getCardSupplier())){
                        if(flowMuiscList.size()>0){
                            muiscPackageLyout.setVisibility(View.VISIBLE);
                            tvMuiscMainTable.setText("不限流量套餐");
                            if(null != ConfigCenter.getInstance().getFlowConfigData()){
                                String muiscContext = ConfigCenter.getInstance().getFlowConfigData().getFlowUnlimitedDes();
                                muiscCardContext.setText(muiscContext);
                                mainCardContext.setText(muiscContext);
                            }
                            // Recorded only when the music list is non-empty, in step with the
                            // section being shown.
                            cardTypeKey1 = "config.quamedex.carhelp.flow.unlimited.package.description";
                        }else{
                            muiscPackageLyout.setVisibility(View.GONE);
                        }
                        if(flowVideoList.size()>0){
                            videoPackgeLayout.setVisibility(View.VISIBLE);
                            tvViodeoFlowTable.setText("流量套餐");
                            cardTypeKey2 = "config.quamedex.carhelp.flow.package.description";
                            if(null != ConfigCenter.getInstance().getFlowConfigData()){
                                String videoContext = ConfigCenter.getInstance().getFlowConfigData().getFlowPkgDes();
                                videoCardContext.setText(videoContext);
                                overlayCardContext.setText(videoContext);
                            }
                        }else{
                            videoPackgeLayout.setVisibility(View.GONE);
                        }
                    }else if ("05".equals(CardControlCenter.getCardSupplier())){
                        if (flowPackageList.size() > 0) {
                            mainPackageLayout.setVisibility(View.VISIBLE);
                            flowPackageAdapter.updateData(flowPackageList);
                            tvMainpackageTable.setText("超值推荐");
                            if(null != ConfigCenter.getInstance().getFlowConfigData()){
                                String mainContext = ConfigCenter.getInstance().getFlowConfigData().getFlowUnlimitedDes();
                                muiscCardContext.setText(mainContext);
                                mainCardContext.setText(mainContext);
                            }

                        } else {
                            mainPackageLayout.setVisibility(View.GONE);
                        }
                        // The overlay beans come from the shared ToolsUtil.flowOverlayBeanList
                        // rather than from the cache; clear plus addAll keeps the instance the
                        // overlay adapter holds.
                        flowOverlayList.clear();
                        flowOverlayList.addAll(ToolsUtil.flowOverlayBeanList);
                        if (flowOverlayList != null && flowOverlayList.size() > 0) {
                            overlayPackageLayout.setVisibility(View.VISIBLE);
                            flowOverlayAdapter.updateData(flowOverlayList);
                            tvMorepackageTable.setText("更多套餐");
                            if(null != ConfigCenter.getInstance().getFlowConfigData()){
                                String overlayContext = ConfigCenter.getInstance().getFlowConfigData().getFlowPkgDes();
                                videoCardContext.setText(overlayContext);
                                overlayCardContext.setText(overlayContext);
                            }
                        } else {
                            overlayPackageLayout.setVisibility(View.GONE);
                        }
                    }else if ("03".equals(CardControlCenter.getCardSupplier())){
                        if(flowMuiscList.size()>0){
                            muiscPackageLyout.setVisibility(View.VISIBLE);
                            tvMuiscMainTable.setText("音乐套餐");
                            if(null != ConfigCenter.getInstance().getFlowConfigData()){
                                String muiscContext = ConfigCenter.getInstance().getFlowConfigData().getMusicPkgDes();
                                muiscCardContext.setText(muiscContext);
                                mainCardContext.setText(muiscContext);
                            }
                            cardTypeKey1 = "config.quamedex.carhelp.flow.music.package.description";
                        }else{
                            muiscPackageLyout.setVisibility(View.GONE);
                        }
                        if(flowVideoList.size()>0){
                            videoPackgeLayout.setVisibility(View.VISIBLE);
                            tvViodeoFlowTable.setText("至尊套餐");
                            cardTypeKey2 = "config.quamedex.carhelp.flow.video.package.description";
                            if(null != ConfigCenter.getInstance().getFlowConfigData()){
                                String videoContext = ConfigCenter.getInstance().getFlowConfigData().getVideoPkgDes();
                                videoCardContext.setText(videoContext);
                                overlayCardContext.setText(videoContext);
                            }
                        }else{
                            videoPackgeLayout.setVisibility(View.GONE);
                        }
                    }else{
                        if (flowPackageList.size() > 0) {
                            mainPackageLayout.setVisibility(View.VISIBLE);
                            flowPackageAdapter.updateData(flowPackageList);
                            if(null != ConfigCenter.getInstance().getFlowConfigData()){
                                String mainContext = ConfigCenter.getInstance().getFlowConfigData().getMainPkgDes();
                                muiscCardContext.setText(mainContext);
                                mainCardContext.setText(mainContext);
                            }
                            cardTypeKey1 = "config.quamedex.carhelp.flow.main.package.description";
                        } else {
                            mainPackageLayout.setVisibility(View.GONE);
                        }
                        flowOverlayList.clear();
                        flowOverlayList.addAll(ToolsUtil.flowOverlayBeanList);
                        if (flowOverlayList != null && flowOverlayList.size() > 0) {
                            overlayPackageLayout.setVisibility(View.VISIBLE);
                            flowOverlayAdapter.updateData(flowOverlayList);
                            if(null != ConfigCenter.getInstance().getFlowConfigData()){
                                String overlayContext = ConfigCenter.getInstance().getFlowConfigData().getOverlayPkgDes();
                                videoCardContext.setText(overlayContext);
                                overlayCardContext.setText(overlayContext);
                            }
                            cardTypeKey2 = "config.quamedex.carhelp.flow.overlay.package.description";
                        } else {
                            overlayPackageLayout.setVisibility(View.GONE);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Reads the cached JSON, rebuilds flowPackageList, and splits it into flowMuiscList and
     * flowVideoList for suppliers "03" and "02". The view refresh then happens in case 19, and
     * flowPgType sets the default section visibility.
     */
    private void getCaCheData() {
        String jsonString = fileUtils.getFlowList();
        // With a null or empty cache the lists keep their old contents, no message is posted, and
        // only flowPgType runs.
        if(!TextUtils.isEmpty(jsonString)){
            List<FlowRechargePackagesBean> cList= ToolsUtil.getFlowPackageBean(jsonString);
            // The two subset lists are cleared for every supplier, so for suppliers other than
            // "02" and "03" they end up empty.
            flowPackageList.clear();
            flowMuiscList.clear();
            flowVideoList.clear();
            flowPackageList.addAll(cList);
            // Example: five cached beans typed "音乐", "音乐", "至尊", and two others give a music list
            // of 2 and a video list of 1, and the two others are dropped.
            if("03".equals(CardControlCenter.getCardSupplier())){
                if(flowPackageList.size()>0){
                    for (int i = 0; i < flowPackageList.size(); i++) {
                        FlowRechargePackagesBean flowRechargePackagesBean=flowPackageList.get(i);
                        // Each bean's main package type must be non-null here, since equals is
                        // called on it.
                        if(flowRechargePackagesBean.getMainPackageType().equals("音乐")){
                            LogUtils.e(TAG,"-----flowRechargePackagesBean--"+flowRechargePackagesBean.toString());
                            flowMuiscList.add(flowRechargePackagesBean);
                        }else if(flowRechargePackagesBean.getMainPackageType().equals("至尊")){
                            flowVideoList.add(flowRechargePackagesBean);
                        }
                    }
                }
            }else if("02".equals(CardControlCenter.getCardSupplier())){
                if(flowPackageList.size()>0){
                    for (int i = 0; i < flowPackageList.size(); i++) {
                        FlowRechargePackagesBean flowRechargePackagesBean=flowPackageList.get(i);
                        if(flowRechargePackagesBean.getMainPackageType().equals("无限流量")){
                            flowMuiscList.add(flowRechargePackagesBean);
                        }else{
                            flowVideoList.add(flowRechargePackagesBean);
                        }
                    }
                }
            }
                // Posted rather than applied at once. Both callers run on the main thread, so case
                // 19 runs after this method and flowPgType have returned.
                Message message = new Message();
            message.what = 19;
            message.obj = cList;
            mHandler.sendMessage(message);
        }
         // Runs whether or not the cache held data, so with no cache the default sections stay
         // visible over empty grids.
         flowPgType();
    }
    /**
     * Sets which pair of sections is visible from the supplier code alone: music and video for
     * "02" and "03", main and overlay for "05" and for every other code. Case 19 may then hide a
     * section whose list is empty.
     */
    private void  flowPgType(){
        DFLog.d("NewPersonalCenterFragment", "flowPgType: %s", CardControlCenter.getCardSupplier());
        if("02".equals(CardControlCenter.getCardSupplier()) || "03".equals(CardControlCenter.getCardSupplier())){
              muiscPackageLyout.setVisibility(View.VISIBLE);
              videoPackgeLayout.setVisibility(View.VISIBLE);
                mainPackageLayout.setVisibility(View.GONE);
                overlayPackageLayout.setVisibility(View.GONE);
        }else if("05".equals(CardControlCenter.getCardSupplier())){
              muiscPackageLyout.setVisibility(View.GONE);
            videoPackgeLayout.setVisibility(View.GONE);
              mainPackageLayout.setVisibility(View.VISIBLE);
              overlayPackageLayout.setVisibility(View.VISIBLE);
        }else{
            muiscPackageLyout.setVisibility(View.GONE);
            videoPackgeLayout.setVisibility(View.GONE);
            mainPackageLayout.setVisibility(View.VISIBLE);
            overlayPackageLayout.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personal_flow_list, container, false);
        // When there is no current SIM the presenter is created with "0" as its ICCID; each click
        // replaces it with the SIM's value once one exists.
        SimInfo simInfo = ConfigCenter.getInstance().getCurrentSimInfo();
        flowRechargePresenter = new NewFlowRechargePresenterImpl(getActivity(), this,simInfo == null ?"0": simInfo.getIccId());
        // initView must run before the receiver is registered and needs the inflated view, because
        // it ends by calling getCaCheData, which writes to the layouts and adapters it sets up.
        initView(view);
        registerBrocastReceiver();
        return view;
    }
    private void initView(View view) {
        // Makes the root view clickable, so touches on empty parts of the fragment are consumed
        // here; its id never matches in onClick, so they do nothing else.
        view.setOnClickListener(this);
        TextView titleBackView = (TextView) view.findViewById(R.id.hele_title_back);
        tvMuiscMainTable = (TextView) view.findViewById(R.id.tv_muisc_package_title);
        tvViodeoFlowTable = (TextView) view.findViewById(R.id.tv_video_package_title);
        tvMainpackageTable = (TextView) view.findViewById(R.id.tv_flow_package_title);
        tvMorepackageTable = (TextView) view.findViewById(R.id.tv_flow_overlay_title);
        scrollViewMain = (ScrollView) view.findViewById(R.id.scrollView_main);
        // The layout must hold FullGridView widgets at these ids, or the casts fail.
        GridView flowPackageGridView = (FullGridView) view.findViewById(R.id.gridView_flow_package);
        GridView flowOverlayGridView = (FullGridView) view.findViewById(R.id.gridView_flow_overlay);
        GridView muiscGridView = (FullGridView)view.findViewById(R.id.gridView_muisc_package);
        GridView videoGridView = (FullGridView) view.findViewById(R.id.gridView_video_package);
        mainPackageLayout = (RelativeLayout)view.findViewById(R.id.relayout_card_package);
        overlayPackageLayout = (RelativeLayout)view.findViewById(R.id.relayout_card_overlay);
        muiscPackageLyout = (RelativeLayout)view.findViewById(R.id.relayout_muisc_package);
        videoPackgeLayout = (RelativeLayout)view.findViewById(R.id.relayout_video_package);
        muiscCardContext = (TextView)view.findViewById(R.id.muisc_package_context);
        videoCardContext = (TextView)view.findViewById(R.id.video_package_context);
        mainCardContext = (TextView)view.findViewById(R.id.mian_package_context);
        overlayCardContext = (TextView)view.findViewById(R.id.overlay_package_context);
        titleBackView.setOnClickListener(this);
        // Built around flowPackageList itself, so refilling that list and calling updateData is
        // enough to refresh this grid.
        flowPackageAdapter = new FlowPackageInfoAdapter(flowPackageList, QuamedexApplication.getAppContext());
        flowPackageGridView.setAdapter(flowPackageAdapter);
        flowPackageAdapter.setOnClickListener(new FlowPackageInfoAdapter.MyOnclickListener() {
            @Override
            public void onClick(int position) {
                // Jumps to the top before anything else, so the loading dialog or pay screen opens
                // with the list scrolled back.
                scrollViewMain.scrollTo(0,0);
                selectPackageBean = flowPackageList.get(position);
                // Offline clicks skip the presenter and go straight to continuePay with the bean
                // just stored, without a loading dialog.
                if (!HttpUtils.isAvailable(QuamedexApplication.getAppContext())) {
                    continuePay();
                    return;
                }
                showLoadingView();
                DFLog.e(TAG,"------flowPackageAdapte-----");
                // Refreshes the presenter's ICCID on each click, because it was fixed when
                // onCreateView ran and the current SIM may differ now.
                SimInfo simInfo = ConfigCenter.getInstance().getCurrentSimInfo();
                if(simInfo != null){
                    flowRechargePresenter.changeIccid(simInfo.getIccId());
                }
                flowRechargePresenter.goFlowBuy();
            }

            @Override
            public void isFinish(boolean isFinish) {
                // Called by the adapter with a flag that is ignored; the scroll happens on every
                // call.
                scrollViewMain.fullScroll(ScrollView.FOCUS_UP);//滚动至顶部
            }
        });

        flowOverlayAdapter = new FlowOverlayAdapter(flowOverlayList, QuamedexApplication.getAppContext());
        flowOverlayGridView.setAdapter(flowOverlayAdapter);
        flowOverlayAdapter.setOnClickListener(new FlowOverlayAdapter.MyOnclickListener() {
            @Override
            public void onClick(int position) {
                // Same flow as the main grid, but it does not scroll to the top first.
                selectPackageBean = flowOverlayList.get(position);
                if (!HttpUtils.isAvailable(QuamedexApplication.getAppContext())) {
                    continuePay();
                    return;
                }
                showLoadingView();
                SimInfo simInfo = ConfigCenter.getInstance().getCurrentSimInfo();
                if(simInfo != null){
                    flowRechargePresenter.changeIccid(simInfo.getIccId());
                }
                flowRechargePresenter.goFlowBuy();
            }

            @Override
            public void isFinish(boolean isFinish) {

            }
        });

        // The music and video grids repeat the main grid's click flow, with each grid reading its
        // bean from its own list.
        muiscPackageAdapter = new FlowPackageInfoAdapter(flowMuiscList, QuamedexApplication.getAppContext());
        muiscGridView.setAdapter(muiscPackageAdapter);
        muiscPackageAdapter.setOnClickListener(new FlowPackageInfoAdapter.MyOnclickListener() {
            @Override
            public void onClick(int position) {
                scrollViewMain.scrollTo(0,0);
                selectPackageBean = flowMuiscList.get(position);
                if (!HttpUtils.isAvailable(QuamedexApplication.getAppContext())) {
                    continuePay();
                    return;
                }
                showLoadingView();
                SimInfo simInfo = ConfigCenter.getInstance().getCurrentSimInfo();
                if(simInfo != null){
                    flowRechargePresenter.changeIccid(simInfo.getIccId());
                }
                flowRechargePresenter.goFlowBuy();
            }

            @Override
            public void isFinish(boolean isFinish) {
                scrollViewMain.fullScroll(ScrollView.FOCUS_UP);//滚动至顶部
            }
        });
        videoPackageAdapter = new FlowPackageInfoAdapter(flowVideoList, QuamedexApplication.getAppContext());
        videoGridView.setAdapter(videoPackageAdapter);
        videoPackageAdapter.setOnClickListener(new FlowPackageInfoAdapter.MyOnclickListener() {
            @Override
            public void onClick(int position) {
              scrollViewMain.scrollTo(0,0);
                // The position indexes flowVideoList, so it is valid only while this adapter shows
                // that list.
                selectPackageBean = flowVideoList.get(position);
                if (!HttpUtils.isAvailable(QuamedexApplication.getAppContext())) {
                    continuePay();
                    return;
                }
                showLoadingView();
                SimInfo simInfo = ConfigCenter.getInstance().getCurrentSimInfo();
                if(simInfo != null){
                    flowRechargePresenter.changeIccid(simInfo.getIccId());
                }
                flowRechargePresenter.goFlowBuy();
            }

            @Override
            public void isFinish(boolean isFinish) {
                scrollViewMain.fullScroll(ScrollView.FOCUS_UP);//滚动至顶部
            }
        });
         // Loads the cached lists once every view and adapter exists. Later refreshes come from
         // the "quamedex.card.flow.package.list" broadcast.
         getCaCheData();
    }
    /**
     * Dismisses any dialog that is already open first, so the field holds one dialog at a time and
     * rapid clicks do not stack dialogs.
     */
    public void showLoadingView() {
        dismissLoadingView();
        String mLoadingMessage =QuamedexApplication.getAppContext().getString(R.string.upgrade_loading);
        // Cancellable, so the user can close it by hand; otherwise it stays up until
        // dismissLoadWindow or the next showLoadingView.
        mLoadingView = LoadingView.create(getActivity()).setLabel(mLoadingMessage).setCancellable(true).setAnimationSpeed(2).setDimAmount(0.5f);
        mLoadingView.show();
    }

    private void dismissLoadingView() {
        if (mLoadingView != null) {
            mLoadingView.dismiss();
            mLoadingView = null;
        }
    }

    @Override
    public void onClick(View v) {
        // The root view also reaches here, but only the back title acts; it hands control to the
        // callback stored through CallBack.
        if (v.getId() == R.id.hele_title_back) {
            flowListFragment.RetuenFlwoFragment();
        }

    }

    /**
     * 注册广播接收器
     */
    private void registerBrocastReceiver() {
        // Registered on the application context rather than the activity, so it stays registered
        // until onDestroy unregisters it on that same context. A receiver left from an earlier
        // view is unregistered before a new one is registered.
        if (cardReceiver != null) {
            QuamedexApplication.getAppContext().unregisterReceiver(cardReceiver);
        }
        cardReceiver = new CardReceiver();
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("quamedex.card.flow.package.list");
        myIntentFilter.addAction("com.unisound.intent.action.DO_MUTE");
        myIntentFilter.addAction("com.unisound.intent.action.DO_UNMUTE");
        QuamedexApplication.getAppContext().registerReceiver(cardReceiver, myIntentFilter);

    }

    /**
     * 继续支付
     */
    @Override
    public void continuePay() {
        // Used both after offline clicks and as an override of the contract interface, so it
        // always pays for the bean stored by the most recent click.
        LogUtils.e(TAG, "---继续支付"+selectPackageBean.toString());
        Intent intent = new Intent(getActivity(), FlowRechargePayActivity.class);
        Bundle bundle = new Bundle();
        // The bean travels inside a Bundle stored under "payBean", so the pay screen must read the
        // "payBean" extra and then the "bean" key within it.
        bundle.putParcelable("bean", selectPackageBean);
        intent.putExtra("payBean", bundle);
        startActivity(intent);
    }

    @Override
    public void showToast(String message) {

    }

    @Override
    public void handlerEmptyMessage(int actionType) {
        // Only action type 3 shows the request-failed toast; every other value is ignored.
        if (actionType == 3) {
            Toast.makeText(QuamedexApplication.getAppContext(), getResources().getString(R.string.tv_request_failed), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void activateCallBack() {
        // Updates the presenter's ICCID from the current SIM before asking for a bind code; with
        // no SIM it keeps the earlier value.
        SimInfo simInfo = ConfigCenter.getInstance().getCurrentSimInfo();
        if(simInfo != null){
            flowRechargePresenter.changeIccid(simInfo.getIccId());
        }
        flowRechargePresenter.requestBindCode();
    }
    @Override
    public void showBindQrCode(String bindCode) {
        // Opens the authentication screen with the bind code only when the card is neither
        // activated nor authenticated; the bind status is read and logged but does not change that
        // choice.
        isBindFinish = fileUtils.getBindStatus();
        CardStateBean cardStateBean = ConfigCenter.getInstance().getCardState();
        boolean isActivate;
        if (null != cardStateBean) {
            // Boolean.valueOf is true only for the text "true" in any case, so "TRUE" gives true,
            // and "1" or null give false.
            isAuthFinish = Boolean.valueOf(cardStateBean.getIsAuthFinish());
            isActivate = Boolean.valueOf(cardStateBean.getIsActivateFinish());
        } else {
            isActivate = false;
        }
        DFLog.e(TAG,"---isBindFinish="+isBindFinish);
        DFLog.e(TAG,"---isAuthFinish="+isAuthFinish);
        DFLog.e(TAG,"---isActivate="+isActivate);

        // Example: activation "false" and authentication "false" open the screen, while either one
        // "true" skips it.
        if(! isActivate && !isAuthFinish ){
            Intent intent = new Intent(QuamedexApplication.getAppContext(), AuthenticationActivity.class);
            // Started from the application context, which has no task of its own, so a new task
            // flag is set.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("bindCode",bindCode);
            startActivity(intent);
        }
    }


    @Override
    public void dismissLoadWindow() {
        // The presenter closes the dialog opened by showLoadingView through this callback.
        dismissLoadingView();
    }

    @Override
    public void getRechargePackageFailure() {

    }

    @Override
    public void updateFlowPromotionsPackageList(List<FlowRechargePackagesBean> list) {
        // The list passed in is only logged and never stored.
        DFLog.d(TAG,"updateFlowPromotionsPackageList");
    }

    @Override
    public void handlerRealNameAuthentication(NewCardFreeFlowBean newCardFreeFlowBean) {

    }

    @Override
    public void updateFlowPackageList(List<FlowRechargePackagesBean> flowRechargePackagesList) {

    }

    @Override
    public void updateFlowInfo(CardFlowBean cardFlowBean) {

    }

    @Override
    public void handlerCardData(CardStateBean mCardStateBean) {

    }

    @Override
    public void handlerUserData(PersonalInfoBean personalInfo) {

    }

    @Override
    public void handlerIsRealName() {

    }

    @Override
    public void getBindQrCodeFailure() {

    }

    @Override
    public void deviceNoBind() {

    }

    @Override
    public void freeFlowNoLogin() {

    }

    @Override
    public void getCardInfoFailure() {

    }

    @Override
    public void noQuameDexCard() {

    }

    @Override
    public void getUsedFlowError() {

    }

    @Override
    public void showLoadWindow() {

    }

    @Override
    public void getCardFlowFailure() {

    }

    @Override
    public void noInterNetRealName() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters on the application context, the same one registerBrocastReceiver used, so
        // the receiver stops getting package list and mute broadcasts once the fragment is
        // destroyed.
        if (cardReceiver != null) {
            QuamedexApplication.getAppContext().unregisterReceiver(cardReceiver);
        }
    }
}
