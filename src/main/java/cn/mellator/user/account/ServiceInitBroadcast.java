/*
 * Announces and listens for a service-start signal through a system broadcast. The shared instance
 * registers its receiver when created, broadcastServiceInit sends the action with the sender's
 * package name as an extra, and each received broadcast with that action goes to the single
 * listener set by addInitListener. Since the instance listens for the same action it sends, a
 * broadcasting process also hears its own announcement.
 */
package cn.mellator.user.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.quamedex.bases.utils.DFLog;

public class ServiceInitBroadcast {

    public static final String SERVICE_INIT = "cn.mellator.account.SERVICE_INIT";

    public static final String TAG = "ServiceInitBroadcast";

    private static volatile ServiceInitBroadcast INSTANCE;

    private Context mContext;

    private ServiceInitListener mServiceInitListener;

    /**
     * Double-checked locking on the volatile INSTANCE; the context passed on the first call is
     * kept, and contexts passed later are ignored.
     */
    public static ServiceInitBroadcast get(Context context) {
        if (INSTANCE == null) {
            synchronized (ServiceInitBroadcast.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ServiceInitBroadcast(context);
                }
            }
        }
        return INSTANCE;
    }

    public ServiceInitBroadcast(Context context) {
        mContext = context;
        // mReceiver is a field initializer, so it is already set when the constructor body
        // registers it.
        mContext.registerReceiver(mReceiver, new IntentFilter(SERVICE_INIT));
    }

    public void addInitListener(ServiceInitListener listener) {
        // Replaces any earlier listener; only the last one set is told.
        mServiceInitListener = listener;
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            DFLog.d(TAG, "onReceive %s", intent.getAction());
            if (TextUtils.equals(intent.getAction(), SERVICE_INIT)) {
                if (mServiceInitListener != null){
                    mServiceInitListener.onServiceInit(intent);
                }
            }
        }
    };

    public void broadcastServiceInit() {
        DFLog.d(TAG, "broadcastServiceInit");
        Intent intent = new Intent(SERVICE_INIT);
        intent.putExtra("packageName", mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }

}
