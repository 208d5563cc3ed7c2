/*
 * Declares the callbacks a view receives for each SIM slot's service state (with its ICC ID and
 * subscription ID), signal strength and per-APN data connection state, and for the MCU and CAN
 * version strings.
 */
package com.quamedex.dofuncarhelp.contract;

import android.telephony.ServiceState;
import android.telephony.SignalStrength;

public interface NewDeviceInfoContract {
    interface View{
        void onGetServiceStatChanged(int slotId, ServiceState serviceState,String iccId,int subscriptionId);
        void onGetSignalStrengthChanged(int slotId, SignalStrength signalStrength);
        void onGetDataConnectionStateChanged(int slotId, String apnType, String state);
        void onGetMcuVersion(String versionCode);
        void onGetCanVersion(String canVersion);
    }
}
