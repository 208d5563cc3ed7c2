package com.jtcardSdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the interface of the multi-network SIM's vendor service (package com.jtcardSdk,
 * action com.jtcard.JtcardService), which is not served: the AIDL-style interface with the calls
 * the app makes. The vendor's descriptor and transactions are unknown, so only a service in the
 * same process (com.jtcard.JtcardService, the stand-in) can be reached through it.
 */
public interface JtcardSDKInterface extends IInterface {

    /** The card's ID as the service has it: the "ID" value of /sdcard/.jtcard_id. */
    String getJtcardIccidStr() throws RemoteException;

    /** Whether the card can switch networks now. */
    boolean isAvailSwitchCard() throws RemoteException;

    /** Switches the card's network: 1 telecom, 2 unicom. */
    void switchCard(int type) throws RemoteException;

    abstract class Stub extends Binder implements JtcardSDKInterface {
        private static final String DESCRIPTOR = "com.jtcardSdk.JtcardSDKInterface";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static JtcardSDKInterface asInterface(IBinder obj) {
            IInterface local = obj == null ? null : obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof JtcardSDKInterface ? (JtcardSDKInterface) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
