/*
 * Routes messages that reach the service to registered IAppMessage receivers by matching msg.what
 * against each receiver's ids. When what is 9999 and obj is a Bundle, the "data" string is parsed
 * as an EmqMessage and throttled per key. Other Bundle messages go to receiveAppMessage as a
 * string. Messages whose obj is not a Bundle go to receiveMessage.
 */
package com.quamedex.messenger;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import com.quamedex.bases.utils.SpUtils;
import com.quamedex.messenger.server.IAppMessage;

import java.util.ArrayList;
import java.util.List;

public class MessageDeliver {
    private static final String TAG = "MessageDeliver";
    /**
     * Static and shared by all callers. A receiver registered twice is called twice for each
     * matching message.
     */
    public static List<IAppMessage> sIAppMessages = new ArrayList<IAppMessage>();
    private static MessageDeliver sMessageDeliver = new MessageDeliver();

    public static MessageDeliver get() {
        return sMessageDeliver;
    }

    /**
     * Nothing is delivered when parse returns null. A positive msgTime is a minimum gap in
     * milliseconds. For example, with a stored time of 1000, now 1500 and msgTime 800, the gap of
     * 500 is too short, so the message is skipped and the stored time stays 1000.
     */
    private void mqMessageHandle(Context context, Messenger replay, IAppMessage receiver, String mqMessage) {
        EmqMessage emqMessage = EmqMessage.parse(mqMessage);
        if (null != emqMessage) {
            long now = System.currentTimeMillis();
            String key = emqMessage.msgId + emqMessage.taskId;
            if (emqMessage.msgTime > 0) {
                long last = SpUtils.getLong(context, key, 0);
                long realInterval = now - last;
                Log.i(TAG, "request interval " + emqMessage.msgTime + " real interval " + realInterval);
                if (realInterval < emqMessage.msgTime) {
                    return;
                }
            }
            // The time is stored before delivery, so the next message with the same msgId and
            // taskId is measured from this moment.
            SpUtils.putLong(context, key, now);
            receiver.receiveMqMessage(replay, emqMessage);
        }
    }

    public void deliver2Listener(Context context, Message msg) {
        for (IAppMessage receiver : sIAppMessages) {
            for (int code : receiver.getMessageId()) {
                if (code == msg.what) {
                    if(msg.what==9999){
                        if(msg.obj instanceof Bundle){
                            Bundle data = (Bundle) msg.obj;
                            String mqMessage = data.getString("data");
                            mqMessageHandle(context, msg.replyTo, receiver, mqMessage);
                        }else{
                            receiver.receiveMessage(msg);
                        }
                    }else{
                        if (msg.obj instanceof Bundle) {
                            Bundle data = (Bundle) msg.obj;
                            String requestData = data.getString("data");
                            receiver.receiveAppMessage(msg.replyTo, requestData);
                        } else {
                            receiver.receiveMessage(msg);
                        }
                    }
                }
            }
        }
    }

    public void register(IAppMessage receiver) {
        sIAppMessages.add(receiver);
    }

    public void unRegister(IAppMessage receiver) {
        sIAppMessages.remove(receiver);
    }
}
