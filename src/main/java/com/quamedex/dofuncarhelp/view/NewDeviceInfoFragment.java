/*
 * Shows a device information screen with platform, storage, RAM, CPU, baseband, system, MCU and
 * CAN details, plus ICCID, operator, service, data and signal details for each SIM. Static values
 * are filled once when the view is built. SIM details are reloaded in onResume: each card's ICCID
 * is shown at once and may then be replaced by an async card-ownership query, and phone-state
 * listening is started through the presenter. The presenter calls back into the onGet methods,
 * which compare the callback's subscription id with the two subscriptions captured in onCreate to
 * pick the SIM1 or SIM2 row. State set by one step is read by a later one: signal states from
 * service updates are used by signal updates, and the four-in-one flag from initData is used by
 * the MCU version callback.
 */
package com.quamedex.dofuncarhelp.view;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamedex.bases.utils.ViewUtil;
import com.quamedex.dofuncarhelp.bean.CardFlowBean;
import com.quamedex.dofuncarhelp.bean.CardStateBean;
import com.quamedex.dofuncarhelp.bean.NewCardFreeFlowBean;
import com.quamedex.dofuncarhelp.bean.SimInfo;
import com.quamedex.dofuncarhelp.contract.NewDeviceInfoContract;
import com.quamedex.dofuncarhelp.main.R;
import com.quamedex.dofuncarhelp.main.SimCardReadManager;
import com.quamedex.dofuncarhelp.main.controller.CardControlCenter;
import com.quamedex.dofuncarhelp.main.controller.IControl;
import com.quamedex.dofuncarhelp.presenter.NewDeviceInfoPresenter;
import com.quamedex.dofuncarhelp.utils.DeviceInfoUtil;
import com.quamedex.dofuncarhelp.utils.LogUtils;
import com.quamedex.dofuncarhelp.utils.TextUtil;
import com.quamedex.dofuncarhelp.utils.ToolsUtil;
import com.quamedex.upgrade.utils.Utils;
import com.google.gson.Gson;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Acts as the View side of NewDeviceInfoContract. The presenter is created in onCreate, told to
 * pause in onPause and detached in onDestroy.
 */
public class NewDeviceInfoFragment extends Fragment implements View.OnClickListener, NewDeviceInfoContract.View{

    /**
     * Host context set in onAttach. onCreate and initView use it, and it is non-null there because
     * onAttach runs before both.
     */
    private Context mContext;
    private static final String TAG = "NewDeviceInfoFragment";


    private TextView tvDeviceId, tvQuamedexCard, tvPlatform,tvMobileTypeSim1,tvMobileStatSim1,
            tvMobileTypeSim2,tvMobileStatSim2,tvSignalStrengthSim1,tvServiceStatSim1,tvServiceStatSim2;



    //ICCID
    private TextView tvIccid, tvQuamedexCard2,tvIccid2;
    //卡2
    private LinearLayout ll_card2;
    //移动网络
    private TextView tvMobileNetwork;
    private LinearLayout lMobileNetwork, llSim1, llSim2;

    //SIM1
    private TextView tvOperatorSim1;
    private TextView tvSignalStrengthSim2;

    //SIM2
    private TextView tvOperatorSim2;
    //存储
    private TextView tvStorageTotal,tvStorageUseful;
    //内存
    private TextView tvRamTotal,tvRamUseful;
    private LinearLayout ll_ram;

    //CPU
    private TextView tvCpuInfo;
    //FLASH
    private TextView tvFlashInfo;
    //音频处理器
    private TextView tvSoundPerInfo;
    //音频采集
    private TextView tvSoundRecInfo;
    //蓝牙芯片
    private TextView tvBlueToothInfo;
    //基带信息
    private TextView tvBaseBandInfo;
    /**
     * Set in onCreate from the default data subscription id.
     */
    private int cardSubId = 0;
    /**
     * Last signal state reported for each SIM by onGetServiceStatChanged. Both start at 1, so real
     * dBm/asu readings are shown until a service update reports 0; after that the row reads "0"
     * until a later update reports another state.
     */
    private int signalState1 = 1,signalState2 = 1;
    /**
     * Set by initData when the system version marks a four-in-one radio module. While it is true,
     * onGetMcuVersion leaves the radio text alone.
     */
    private boolean is4In1 = false;
    private NewDeviceInfoPresenter mPresenter;

    /**
     * Active subscriptions for slots 0 and 1, read once in onCreate. Each is null for an empty
     * slot or below API 22, and then no callback can update that SIM's row.
     */
    private SubscriptionInfo mSub1, mSub2;
    private TextView tvCanInfo,tvMcuInfo;
    private TextView tvSystemEdi;
    private Gson gson = new Gson();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext is already set here because onAttach runs before onCreate.
        mPresenter = new NewDeviceInfoPresenter(mContext, this);
        cardSubId = DeviceInfoUtil.getDefaultDataSubId();
        SubscriptionManager subscriptionManager;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            subscriptionManager = SubscriptionManager.from(mContext);
            mSub1 = subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(0);
            mSub2 = subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(1);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // From API 23 the Context overload below also runs and sets mContext, so this overload
        // only needs to set it on older releases, where that overload is not invoked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mContext = activity;
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run before initData, because initData writes into the TextViews that
        // initView looks up.
        View view = inflater.inflate(R.layout.fragment_device_info, container, false);
        initView(view);
        initData();
        return view;
    }

    @Override
    public void onGetDataConnectionStateChanged(int subId, String stat, String type) {
        // Both checks run independently; a subId that matches neither subscription changes
        // nothing.
        if (mSub1 != null && subId == mSub1.getSubscriptionId()) {
            tvMobileStatSim1.setText(getResources().getString(R.string.about_mobile_stat_t) + stat);
            tvMobileTypeSim1.setText(getResources().getString(R.string.about_mobile_type_t) + type);
        }
        if (mSub2 != null && subId == mSub2.getSubscriptionId()) {
            tvMobileStatSim2.setText(getResources().getString(R.string.about_mobile_stat_t) + stat);
            tvMobileTypeSim2.setText(getResources().getString(R.string.about_mobile_type_t) + type);
        }
    }


    @Override
    public void onGetServiceStatChanged(int subId, ServiceState serviceState, String serviceStat, int signalState) {
        String operatorAlphaLongCarrierCode = null;
        // A null or empty operator name falls back to a fixed placeholder, so the operator row
        // never shows a bare label.
        if (serviceState.getOperatorAlphaLong() == null || serviceState.getOperatorAlphaLong().equals("")) {
            operatorAlphaLongCarrierCode = "未知";
        } else {
            operatorAlphaLongCarrierCode = serviceState.getOperatorAlphaLong();
        }
        if (mSub1 != null && subId == mSub1.getSubscriptionId()) {
            // 3 is ServiceState's STATE_POWER_OFF value. The row is hidden in that state and shown
            // in any other, so it reappears once the radio turns back on.
            if (serviceState.getState() == 3) {
                llSim1.setVisibility(View.GONE);
            } else {
                llSim1.setVisibility(View.VISIBLE);
            }
            tvOperatorSim1.setText(getResources().getString(R.string.about_operator_t) + operatorAlphaLongCarrierCode);
            tvServiceStatSim1.setText(serviceStat);
            // Stored so that onGetSignalStrengthChanged keeps showing "0" for this SIM instead of
            // later dBm readings.
            signalState1 = signalState;
            if (signalState == 0) {
                tvSignalStrengthSim1.setText(getResources().getString(R.string.about_signal_strength_t) + "0");
            }
        }
        if (mSub2 != null && subId == mSub2.getSubscriptionId()) {
            if (serviceState.getState() == 3) {
                llSim2.setVisibility(View.GONE);
            } else {
                llSim2.setVisibility(View.VISIBLE);
            }
            tvOperatorSim2.setText(getResources().getString(R.string.about_operator_t) + operatorAlphaLongCarrierCode);
            tvServiceStatSim2.setText(serviceStat);
            signalState2 = signalState;
            if (signalState == 0) {
                tvSignalStrengthSim2.setText(getResources().getString(R.string.about_signal_strength_t) + "0");
            }
        }

        // Recomputed after every update, so the whole mobile network section is hidden only when
        // both SIM rows are gone, for example when one slot is powered off and the other row was
        // never shown.
        if (llSim1.getVisibility() == View.GONE && llSim2.getVisibility() == View.GONE) {
            Utils.goneViews(tvMobileNetwork, lMobileNetwork);
        } else {
            Utils.showViews(tvMobileNetwork, lMobileNetwork);
        }
    }

    @Override
    public void onGetSignalStrengthChanged(int subId, SignalStrength signalStrength) {
        try {
            // getDbm and getAsuLevel are found by reflection. getDeclaredMethod only finds methods
            // declared on the exact runtime class. If the lookup or the call throws, the message
            // is logged and no text changes.
            Method dbm = signalStrength.getClass().getDeclaredMethod("getDbm");
            Method asu = signalStrength.getClass().getDeclaredMethod("getAsuLevel");
            int dbmInt = (int) dbm.invoke(signalStrength);
            int asuInt = (int) asu.invoke(signalStrength);
            // The zero-state checks run whatever the subId is, so an update for SIM2 also rewrites
            // SIM1's text to "0" while SIM1's last state is 0. A real reading goes only into the
            // row whose subscription matches; for example, dBm -95 and asu 18 give the label plus
            // "-95dBm18asu".
            if (signalState1 == 0) {
                tvSignalStrengthSim1.setText(getResources().getString(R.string.about_signal_strength_t) + "0");
            } else {
                if (mSub1 != null && subId == mSub1.getSubscriptionId()) {
                    tvSignalStrengthSim1.setText(getResources().getString(R.string.about_signal_strength_t) + dbmInt + "dBm" + asuInt + "asu");
                }
            }
            if (signalState2 == 0) {
                tvSignalStrengthSim2.setText(getResources().getString(R.string.about_signal_strength_t) + "0");
            } else {
                if (mSub2 != null && subId == mSub2.getSubscriptionId()) {
                    tvSignalStrengthSim2.setText(getResources().getString(R.string.about_signal_strength_t) + dbmInt + "dBm" + asuInt + "asu");
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage());
        }
    }

    @Override
    public void onResume() {
        // Card info is reloaded on every resume, so ICCID and ownership changes show up after
        // returning to the screen.
        super.onResume();
        initCardInfo();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with listenPhoneStateChange, which onResume starts through initCardInfo.
        mPresenter.onPause();
    }

    @Override
    public void onDestroy() {
        // Clearing the reference after detaching turns a repeated call into a no-op.
        if (mPresenter != null) {
            mPresenter.detachView();
            mPresenter = null;
        }
        super.onDestroy();
    }

    private void initCardInfo() {
        // Only the first two entries of the list are shown. A null or empty list leaves the
        // default ICCID string, which the else branch sets.
        List<SimInfo> simCardList = SimCardReadManager.newInstance().getAllSimCard();
        if (null != simCardList && simCardList.size() != 0) {
            final SimInfo simInfo = simCardList.get(0);
             // The raw ICCID is shown at once. The async belong query overwrites it only when the
             // card turns out to be a Quamedex card, and leaves it as-is on no-card or error.
             setIccidData(tvIccid,tvQuamedexCard,null,simInfo.getIccId());
            CardControlCenter.getInstance().queryCardBelong(simInfo.getIccId(), false, new IControl.CardCallback() {
                @Override
                public void onQuameDexCard(CardStateBean cardStateBean) {
                    setIccidData(tvIccid,tvQuamedexCard,cardStateBean,simInfo.getIccId());
                }

                @Override
                public void onNoQuameDexCard() {
                }

                @Override
                public void onError(String errCode, String errMsg) {
                }
            });

            //存在第2张卡
            if (simCardList.size() > 1) {
                // The second card row is shown only here, when the list holds at least two cards.
                ViewUtil.showViews(ll_card2);
                final SimInfo simInfo2 = simCardList.get(1);
                setIccidData(tvIccid2,tvQuamedexCard2,null,simInfo2.getIccId());
                CardControlCenter.getInstance().queryCardBelong(simInfo2.getIccId(), false, new IControl.CardCallback() {
                    @Override
                    public void onQuameDexCard(CardStateBean cardStateBean) {
                        setIccidData(tvIccid2,tvQuamedexCard2,cardStateBean,simInfo2.getIccId());
                    }

                    @Override
                    public void onNoQuameDexCard() {
                    }

                    @Override
                    public void onError(String errCode, String errMsg) {
                    }
                });
                 // The free-flow query runs only for the second card. A result is only logged, and
                 // the other outcomes do nothing.
                 CardControlCenter.getInstance().queryNewCardFreeFlow(new IControl.CardFreeFlowCallback() {
                     @Override
                     public void hasFreeFlow(NewCardFreeFlowBean data) {
                         Log.d(TAG, "hasFreeFlow: "+data);
                     }

                     @Override
                     public void noFreeFlow() {

                     }

                     @Override
                     public void onFail() {

                     }

                     @Override
                     public void start() {

                     }
                 },simInfo2.getIccId());
            }
        } else {
            tvIccid.setText(getResources().getString(R.string.iccid));
        }
        // Listening needs the subscription API from API 22. mSub1 or mSub2 may still be null when
        // it is started.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            mPresenter.listenPhoneStateChange(mSub1, mSub2);
        }
    }

    private void initView(View view) {
        tvPlatform = view.findViewById(R.id.tv_platform_info);
        tvIccid = view.findViewById(R.id.tv_iccid);
        tvDeviceId = view.findViewById(R.id.tv_device_num);
        tvQuamedexCard = view.findViewById(R.id.tv_card_type);
        tvQuamedexCard2 = view.findViewById(R.id.tv_card2_type);
        tvIccid2 = view.findViewById(R.id.tv_iccid2);
        ll_card2 = view.findViewById(R.id.card2_layout);
        tvMobileNetwork = view.findViewById(R.id.tv_mobile_network);
        lMobileNetwork = view.findViewById(R.id.layout_mobile_network);
        llSim1 = view.findViewById(R.id.ll_sim1);
        tvOperatorSim1 = view.findViewById(R.id.tv_operator_sim1);
        tvSignalStrengthSim1 = view.findViewById(R.id.tv_signal_strength_sim1);
        tvMobileTypeSim1 = view.findViewById(R.id.tv_mobile_type_sim1);
        tvServiceStatSim1 = view.findViewById(R.id.tv_service_stat_sim1);
        tvMobileStatSim1 = view.findViewById(R.id.tv_mobile_stat_sim1);
        llSim2 = view.findViewById(R.id.ll_sim2);
        tvOperatorSim2 = view.findViewById(R.id.tv_operator_sim2);
        tvSignalStrengthSim2 = view.findViewById(R.id.tv_signal_strength_sim2);
        tvMobileTypeSim2 = view.findViewById(R.id.tv_mobile_type_sim2);
        tvServiceStatSim2 = view.findViewById(R.id.tv_service_stat_sim2);
        tvMobileStatSim2 = view.findViewById(R.id.tv_mobile_stat_sim2);
        // A SIM row is shown when its subscription exists; a row without one keeps its layout
        // visibility. The section header follows the same both-gone rule as
        // onGetServiceStatChanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (mSub1 != null) {
                llSim1.setVisibility(View.VISIBLE);
            }
            if (mSub2 != null) {
                llSim2.setVisibility(View.VISIBLE);
            }
            if (llSim1.getVisibility() == View.GONE && llSim2.getVisibility() == View.GONE) {
                Utils.goneViews(tvMobileNetwork, lMobileNetwork);
            } else {
                Utils.showViews(tvMobileNetwork, lMobileNetwork);
            }
        }

        tvStorageTotal = view.findViewById(R.id.tv_storage_total);
        tvStorageUseful = view.findViewById(R.id.tv_storage_useful);
        tvRamTotal = view.findViewById(R.id.tv_ram_total);
        tvRamUseful = view.findViewById(R.id.tv_ram_useful);
        ll_ram = view.findViewById(R.id.ll_ram);
        tvCpuInfo = view.findViewById(R.id.tv_cpu_info);
        tvFlashInfo = view.findViewById(R.id.tv_flash_info);
        tvSoundPerInfo = view.findViewById(R.id.tv_sound_per_info);
        tvSoundRecInfo = view.findViewById(R.id.tv_sound_rec_info);
        tvBlueToothInfo = view.findViewById(R.id.tv_bluetooth_info);
        tvBaseBandInfo = view.findViewById(R.id.tv_base_band_info);
        // The update check label is made invisible, but the version row stays clickable and is
        // handled in onClick.
        view.findViewById(R.id.tv_check_update).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.ll_version_info).setOnClickListener(NewDeviceInfoFragment.this);

        tvCanInfo = view.findViewById(R.id.tv_can_info);
        tvMcuInfo = view.findViewById(R.id.tv_mcu_info);
        tvSystemEdi = view.findViewById(R.id.tv_system_edi);

        TextView soft_info_tv = view.findViewById(R.id.tv_this_soft_info);
        soft_info_tv.setText(ToolsUtil.getVerName(mContext));

        TextView hardwareTitle = view.findViewById(R.id.hardware_title_tv);
        LinearLayout hardwareDetail = view.findViewById(R.id.hardware_detail_ll);
        TextView systemInfoTitle = view.findViewById(R.id.system_info_title_tv);
        LinearLayout systemInfoDetail = view.findViewById(R.id.system_info_detail_ll);

        // This screen hides the hardware section and shows the system info section.
        Utils.goneViews(hardwareTitle,hardwareDetail);
        Utils.showViews(systemInfoTitle,systemInfoDetail);
    }



    private void initData() {
        // The platform text depends on the board checks. In the TS9 branch the Bluetooth text
        // keeps whatever the layout sets.
        if (DeviceInfoUtil.isTS8()) {
            tvPlatform.setText(getResources().getString(R.string.about_platform_info_ts8));
            tvBlueToothInfo.setText(getResources().getString(R.string.about_bluetooth_info));
        } else if (DeviceInfoUtil.isTS9()) {
            tvPlatform.setText(getResources().getString(R.string.about_platform_info_ts9));
        }else {
            tvPlatform.setText(getResources().getString(R.string.about_platform_info) + Build.MODEL);
            tvBlueToothInfo.setText(getResources().getString(R.string.about_bluetooth_info_unknown));
        }
        String ramrom = DeviceInfoUtil.getRamrom(mContext);
        // Built with the storage label so it can be compared with the full string that getRamrom
        // returns. A match hides the RAM row; otherwise total and free RAM come from getRamSize,
        // which is called once for each element of the pair.
        String rom = mContext.getResources().getString(R.string.about_storage_group_t) + "32.0GB";
        if (ramrom.equals(rom)) {
            ll_ram.setVisibility(View.GONE);
        } else {
            tvRamTotal.setText(getResources().getString(R.string.about_total_t) + DeviceInfoUtil.getRamSize(mContext).first);
            tvRamUseful.setText(getResources().getString(R.string.about_useful_t) + DeviceInfoUtil.getRamSize(mContext).second);
        }
        tvStorageTotal.setText(getResources().getString(R.string.about_total_t) + DeviceInfoUtil.getRomSize(mContext).first);
        tvStorageUseful.setText(getResources().getString(R.string.about_useful_t) + DeviceInfoUtil.getRomSize(mContext).second);
        if (!TextUtils.isEmpty(DeviceInfoUtil.getSystemVersion())) {
            String systemVersion = DeviceInfoUtil.getSystemVersion();
            String systemEdi = getResources().getString(R.string.about_system_edi_t) + systemVersion;
            tvSystemEdi.setText(systemEdi);
            try {
                // The split runs on the labelled text, so the label is joined to the first piece.
                // For a version "1.2.5x" the pieces are label+"1", "2" and "5x"; the third starts
                // with "5", so the four-in-one radio text is used. With fewer than three pieces
                // the layout text stays.
                String[] splitEdi = systemEdi.split("\\.");
                if (splitEdi.length >= 3 && splitEdi[2].startsWith("5")) {
                    tvSoundRecInfo.setText(getResources().getString(R.string.about_radio_module_4in1));
                    is4In1 = true;
                }
            } catch (Exception e) {
                // Any exception falls back to the generic radio text but still sets is4In1, which
                // stops onGetMcuVersion from overriding it.
                tvSoundRecInfo.setText(getResources().getString(R.string.about_radio_module));
                is4In1 = true;
            }
        }
        String deviceId = ToolsUtil.getDeviceId();
        // "0".endsWith(id) is true when the id is "0"; that case shows the no-number string
        // instead of the label plus the id.
        tvDeviceId.setText("0".endsWith(ToolsUtil.getDeviceId()) ? getResources().getString(R.string.about_device_num) :
                getResources().getString(R.string.about_device_num_t) + deviceId);
        //获取MCU版本和CAN版本
        mPresenter.getMcuAndCanVersion();
        tvCpuInfo.setText("CPU：" + DeviceInfoUtil.getCpuInfo());
        tvBaseBandInfo.setText(getResources().getString(R.string.about_band_info_t) + DeviceInfoUtil.getBaseBandInfo());
        tvFlashInfo.setText(DeviceInfoUtil.getRamrom(mContext));
    }


    /**
     * Asks for the card's remaining-flow data. If the data carries a suffix, the given view is
     * rewritten as "ICCID：" + iccid + suffix; for example, "ABC" and "12" give "ICCID：ABC12".
     * Errors and a null suffix leave the text unchanged.
     */
    public void getCardSuffix(String iccid, final TextView textView) {
        CardControlCenter.getInstance().queryCardRemainFlow(new IControl.CardFlowCallback() {
            @Override
            public void onGetCardFlowData(CardFlowBean data) {
                if (data.getCardSuffix()!=null){
                    String s = data.getCardSuffix();
                    textView.setText("ICCID："+iccid+s);
                }
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
            }
        }, iccid);
    }




    @Override
    public void onClick(View v) {

        // Starts another app's activity with ACTION_MAIN, using an explicit package and class
        // name.
        if (v.getId() == R.id.ll_version_info) {
            Intent intent_abc = new Intent(Intent.ACTION_MAIN);
            intent_abc.setClassName("com.abupdate.fota_demo_iot",
                    "com.abupdate.fota_demo_iot.view.activity.CarActivity");
            startActivity(intent_abc);
        }
    }


    /**
     * With a null bean, shows the raw ICCID and clears the card-type label; this is the first
     * display for each card. With a bean, the views change only when the bean's ICCID is
     * non-empty. Then that ICCID is shown, the suffix lookup starts and may rewrite the same view,
     * and the card-type label is set.
     */
    private void setIccidData(TextView tvIccid,TextView tvQuamedexCard,CardStateBean cardStateBean,String iccId){
        if (cardStateBean==null){
            tvIccid.setText("ICCID："+iccId);
            tvQuamedexCard.setText("");
        }else{
            cardStateBean.getActualsupplier();
            if (!TextUtil.isEmptyOrNull(cardStateBean.getIccid())) {
                tvIccid.setText("ICCID："+cardStateBean.getIccid());
                getCardSuffix(cardStateBean.getIccid(),tvIccid);
                tvQuamedexCard.setText(mContext.getResources().getString(R.string.quamedex_card));
            }
        }
    }

    @Override
    public void onGetCanVersion(String curCanVersion) {
        tvCanInfo.setText("CAN版本："+curCanVersion);
    }

    @Override
    public void onGetMcuVersion(String curMcuVersion) {
        tvMcuInfo.setText("MCU版本："+curMcuVersion);
        try {
            // Needs at least four "-" parts, with the fourth at least four characters long.
            // Shorter input throws; the exception is caught and printed, and the sound texts stay
            // unchanged while the MCU text is already set. For example, "a-b-c-01A2" gives '2' at
            // index 3, which selects the tda7719 string, and 'A' at index 2, which selects the
            // 4754c radio text unless is4In1 is set.
            String[] firmwareVersion = curMcuVersion.split("-");
            if (firmwareVersion[3].charAt(3) == '2') {
                tvSoundPerInfo.setText(getResources().getString(R.string.about_music_core_tda7719));
            } else if (firmwareVersion[3].charAt(3) == '1') {
                tvSoundPerInfo.setText(getResources().getString(R.string.about_music_core_rohm37534));
            } else {
                tvSoundPerInfo.setText(getResources().getString(R.string.about_music_core));
            }

            if (!is4In1 && firmwareVersion[3].charAt(2) == 'A') {
                tvSoundRecInfo.setText(getResources().getString(R.string.about_radio_module_4754c));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
