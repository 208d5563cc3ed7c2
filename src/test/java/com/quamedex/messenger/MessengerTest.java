/*
 * Robolectric tests for both directions of the messenger library. MessengerService takes incoming
 * Messages and hands each to the IAppMessage receivers registered with MessageDeliver for its what
 * code. ServiceBinder binds to another app's service by intent action and passes that service's
 * reply back. In the first test, data sent with code 9999 arrives through receiveMqMessage as
 * msgId, taskId and content. Data sent with code 1002 arrives through receiveAppMessage, and a
 * bare code 1002 Message arrives through receiveMessage. Everything is queued on the main looper,
 * so each test idles it before checking.
 */
package com.quamedex.messenger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.quamedex.messenger.client.ServiceBinder;
import com.quamedex.messenger.server.IAppMessage;
import com.quamedex.messenger.server.MessengerService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class MessengerTest {

    /** A receiver that writes down what reaches it. */
    private static class Receiver implements IAppMessage {
        final List<String> got = new ArrayList<>();
        final Messenger replyTo;
        private final int mId;

        Receiver(int id, Messenger replyTo) {
            mId = id;
            this.replyTo = replyTo;
        }

        @Override
        public int[] getMessageId() {
            // One id per receiver, so each receiver hears only the message code it was built with.
            return new int[]{mId};
        }

        @Override
        public void receiveMqMessage(Messenger replyTo, EmqMessage message) {
            got.add((replyTo == this.replyTo) + " " + message.msgId + "/" + message.taskId + " " + message.content);
        }

        @Override
        public void receiveMessage(Message message) {
            got.add("message " + message.what);
        }

        @Override
        public void receiveAppMessage(Messenger replyTo, String data) {
            got.add((replyTo == this.replyTo) + " " + data);
        }
    }

    /**
     * Wraps the payload in a Bundle under the key "data" as the Message's obj, and sets replyTo so
     * the service can hand it on to the receiver.
     */
    private static void send(Messenger service, int what, String data, Messenger replyTo) throws RemoteException {
        Bundle bundle = new Bundle();
        bundle.putString("data", data);
        Message msg = Message.obtain(null, what, bundle);
        msg.replyTo = replyTo;
        service.send(msg);
    }

    @Test
    public void boundServiceHandsMessagesToTheReceiversOfTheirCode() throws Exception {
        // This is compared by identity in Receiver, so the same instance is used for every send.
        Messenger replyTo = new Messenger(new Handler(Looper.getMainLooper()));
        Receiver mq = new Receiver(9999, replyTo);
        Receiver app = new Receiver(1002, replyTo);
        // MessageDeliver.get() is shared for the whole process, so both receivers are removed in
        // finally, even when an assertion fails.
        MessageDeliver.get().register(mq);
        MessageDeliver.get().register(app);
        try {
            MessengerService service = Robolectric.buildService(MessengerService.class).create().get();
            // The binder from onBind, wrapped in a Messenger, is the client side a bound caller
            // would hold.
            Messenger messenger = new Messenger(service.onBind(new Intent()));
            // The two payloads differ in whether they carry msgTime, and their ids 0901/7 and
            // 0902/8 let the assertion tell which copies got through.
            String navigation = new JSONObject().put("msgId", "0901").put("taskId", "7")
                    .put("msgTime", 60000).put("content", "{\"lat\":1}").toString();
            String unthrottled = new JSONObject().put("msgId", "0902").put("taskId", "8").put("content", "x").toString();
            // the repeat inside msgTime is dropped; without msgTime each copy is delivered
            send(messenger, 9999, navigation, replyTo);
            send(messenger, 9999, navigation, replyTo);
            send(messenger, 9999, unthrottled, replyTo);
            send(messenger, 9999, unthrottled, replyTo);
            send(messenger, 1002, "logout", replyTo);
            // A Message without a data bundle goes to receiveMessage and not to receiveAppMessage.
            messenger.send(Message.obtain(null, 1002));
            // Runs the queued deliveries; without this the receivers' lists would still be empty
            // when the assertions run.
            shadowOf(Looper.getMainLooper()).idle();

            // Of the four code 9999 sends, one navigation copy and both unthrottled copies arrive,
            // in sending order.
            assertEquals(Arrays.asList("true 0901/7 {\"lat\":1}", "true 0902/8 x", "true 0902/8 x"), mq.got);
            assertEquals(Arrays.asList("true logout", "message 1002"), app.got);
        } finally {
            MessageDeliver.get().unRegister(mq);
            MessageDeliver.get().unRegister(app);
        }
    }

    @Test
    public void serviceBinderBindsByActionAndHandsOnTheReply() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        ComponentName core = new ComponentName("com.tw.core", "com.tw.core.model.MessageService");
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        // Registers the service under the action that bindTwCoreService binds by, so the action
        // resolves to this component.
        pm.addServiceIfNotPresent(core);
        pm.addIntentFilterForService(core, new IntentFilter("com.tw.core.model.MessageService"));
        // the other app's service, as its host would give it: it answers each message with what + 1
        Messenger server = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                try {
                    msg.replyTo.send(Message.obtain(null, msg.what + 1));
                } catch (RemoteException e) {
                    throw new AssertionError(e);
                }
            }
        });
        // Binding to that component yields the test server's binder, which answers 1002 with 1003.
        shadowOf(context).setComponentNameAndServiceForBindService(core, server.getBinder());

        AtomicInteger reply = new AtomicInteger();
        // The callback runs once the connection is bound; the reply handler records the what of
        // the message that comes back.
        ServiceBinder.getInstance().bindTwCoreService(context, connection ->
                connection.sendMessageToServer(Message.obtain(null, 1002), msg -> reply.set(msg.what)));
        // Idling runs the bind, the server's handler and the reply, in that order, on the main
        // looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1003, reply.get());
    }
}
