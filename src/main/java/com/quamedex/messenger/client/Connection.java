/*
 * Client end of a Messenger link to a bound service. When the system calls onServiceConnected, the
 * connection registers itself under its action in the owning ServiceBinder, wraps the binder and
 * reports success. sendMessageToServer then sends with replyTo set to a local Messenger. Its
 * main-looper handler passes each reply to the latest apply callback. On disconnect, the registry
 * entry, the service messenger and the connect callback are cleared.
 */
package com.quamedex.messenger.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

public class Connection implements ServiceConnection {

    private static final String TAG = "Connection";
    private Context mContext;
    private String mActionName;
    private Messenger mService;
    private ServiceBinder mServiceBinder;
    private Messenger mMessenger;
    private IMessageApplyCallback mIMessageApplyCallback;
    private IServiceConnectCallback mServiceConnectCallback;

    public Connection(Context context, String actionName, ServiceBinder serviceBinder, IServiceConnectCallback serviceConnectCallback) {
        this.mContext = context;
        this.mActionName = actionName;
        this.mServiceConnectCallback = serviceConnectCallback;
        mServiceBinder = serviceBinder;
        mMessenger = new Messenger(new ConnectionHandler());
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        Log.d(TAG, "onServiceConnected " + componentName.getClassName());
        // ServiceBinder.bindService treats the action as bound only after this put, and from then
        // on answers later callers directly.
        mServiceBinder.connections.put(mActionName, this);
        mService = new Messenger(iBinder);
        if (mServiceConnectCallback != null) {
            mServiceConnectCallback.onConnectSuccess(this);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        Log.d(TAG, "onServiceDisconnected " + componentName.getClassName());
        mServiceBinder.connections.remove(mActionName);
        mService = null;
        // Clearing the callback means a later reconnection by the system does not report success
        // to the first caller again.
        mServiceConnectCallback = null;
    }

    public void sendMessageToServer(Message message, IMessageApplyCallback callback) {
        // The callback is replaced on every call, even when nothing is sent, so replies reach only
        // the most recent callback.
        this.mIMessageApplyCallback = callback;
        // Before a connection exists, or after a disconnect, the message is dropped without
        // notice.
        if (null != mService) {
            try {
                message.replyTo = mMessenger;
                mService.send(message);
                Log.d(TAG, "data send " + message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    class ConnectionHandler extends Handler {

        public ConnectionHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d(TAG, "handleMessage " + msg);
            if (mIMessageApplyCallback != null) {
                mIMessageApplyCallback.onApply(msg);
            }
        }
    }
}
