/*
 * Bound service that exposes a Messenger and hands every incoming message to the shared
 * MessageDeliver for dispatch to registered receivers. The Messenger is created in onCreate, and
 * onBind relies on the lifecycle having already called onCreate.
 */
package com.quamedex.messenger.server;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.quamedex.messenger.MessageDeliver;

public class MessengerService extends Service {
    private static final String TAG = "MessengerService";
    private Messenger mMessenger;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mMessenger = new Messenger(new MessageHandler(this, MessageDeliver.get()));
    }

    /**
     * Created in onCreate on the main thread, so it runs on the main looper and handles messages
     * one at a time in arrival order.
     */
    static class MessageHandler extends Handler {

        private Context mContext;
        private MessageDeliver mMessageDeliver;

        public MessageHandler(Context context, MessageDeliver deliver) {
            this.mMessageDeliver = deliver;
            mContext = context;
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            Log.i(TAG, "handleMessage " + msg);
            mMessageDeliver.deliver2Listener(mContext, msg);
        }
    }
}
