package com.quamedex.messenger.server;

import android.os.Message;
import android.os.Messenger;

import com.quamedex.messenger.EmqMessage;

/**
 * A receiver of the messages other apps send to MessengerService.
 */
public interface IAppMessage {
    /**
     * The Message.what codes this receiver takes.
     */
    int[] getMessageId();

    void receiveMqMessage(Messenger replyTo, EmqMessage message);

    void receiveMessage(Message message);

    void receiveAppMessage(Messenger replyTo, String data);
}
