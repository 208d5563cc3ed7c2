package com.quamedex.dofuncarhelp.presenter;

import android.content.Context;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.SubscriptionInfo;
import android.telephony.TelephonyManager;

import com.quamedex.dofuncarhelp.contract.NewDeviceInfoContract;
import com.quamedex.dofuncarhelp.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Feeds the device info page: per SIM, the service state, signal strength and data state that the
 * telephony services report. Each callback carries the subscription id the fragment compares with
 * its cards; the service state comes with its text and a signal state (0: no service, 1: in
 * service), the data state with its state and network type texts.
 */
public class NewDeviceInfoPresenter {

    private final Context mContext;
    private NewDeviceInfoContract.View mView;
    private final List<TelephonyManager> mManagers = new ArrayList<>();
    private final List<PhoneStateListener> mListeners = new ArrayList<>();

    public NewDeviceInfoPresenter(Context context, NewDeviceInfoContract.View view) {
        mContext = context;
        mView = view;
    }

    /**
     * Listens to each given card (either may be null) until onPause; a second call replaces the
     * listeners of the first.
     */
    public void listenPhoneStateChange(SubscriptionInfo sub1, SubscriptionInfo sub2) {
        onPause();
        listen(sub1);
        listen(sub2);
    }

    private void listen(SubscriptionInfo sub) {
        if (sub == null) {
            return;
        }
        final int subId = sub.getSubscriptionId();
        TelephonyManager manager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            manager = manager.createForSubscriptionId(subId);
        }
        PhoneStateListener listener = new PhoneStateListener() {
            @Override
            public void onServiceStateChanged(ServiceState serviceState) {
                if (mView != null) {
                    int state = serviceState.getState();
                    mView.onGetServiceStatChanged(subId, serviceState, text(R.string.about_service_stat_t)
                            + serviceText(state), state == ServiceState.STATE_IN_SERVICE ? 1 : 0);
                }
            }

            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                if (mView != null) {
                    mView.onGetSignalStrengthChanged(subId, signalStrength);
                }
            }

            @Override
            public void onDataConnectionStateChanged(int state, int networkType) {
                if (mView != null) {
                    mView.onGetDataConnectionStateChanged(subId, dataText(state), networkTypeText(networkType));
                }
            }
        };
        manager.listen(listener, PhoneStateListener.LISTEN_SERVICE_STATE
                | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
        mManagers.add(manager);
        mListeners.add(listener);
    }

    /**
     * The MCU and CAN versions come from the vendor's head-unit board, which a plain Android device
     * lacks: without it nothing is reported and the page keeps its "unknown" texts.
     */
    public void getMcuAndCanVersion() {
    }

    /** Stops listening; onResume's listenPhoneStateChange starts again. */
    public void onPause() {
        for (int i = 0; i < mManagers.size(); i++) {
            mManagers.get(i).listen(mListeners.get(i), PhoneStateListener.LISTEN_NONE);
        }
        mManagers.clear();
        mListeners.clear();
    }

    public void detachView() {
        onPause();
        mView = null;
    }

    private String text(int resId) {
        return mContext.getString(resId);
    }

    private String serviceText(int state) {
        switch (state) {
            case ServiceState.STATE_IN_SERVICE:
                return text(R.string.about_service_in);
            case ServiceState.STATE_EMERGENCY_ONLY:
                return text(R.string.about_service_emergency);
            case ServiceState.STATE_POWER_OFF:
                return text(R.string.about_service_off);
            default:
                return text(R.string.about_service_out);
        }
    }

    private String dataText(int state) {
        switch (state) {
            case TelephonyManager.DATA_CONNECTED:
                return text(R.string.about_data_connected);
            case TelephonyManager.DATA_CONNECTING:
                return text(R.string.about_data_connecting);
            case TelephonyManager.DATA_SUSPENDED:
                return text(R.string.about_data_suspended);
            default:
                return text(R.string.about_data_disconnected);
        }
    }

    private String networkTypeText(int networkType) {
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return text(R.string.about_unknown);
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return "3G";
        }
    }
}
