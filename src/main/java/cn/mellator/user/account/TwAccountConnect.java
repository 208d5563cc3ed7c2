/*
 * Passes login state to a core service over a messenger connection: each event binds through
 * ServiceBinder and, once connected, sends a message with what 1002. Login and token refresh
 * attach the Token as a parcelable under "data" in a Bundle set as the message obj, while logout
 * sends the same what with no payload, so the messages differ only by whether data is present.
 * bind must run first, since every event uses the context it stores.
 */
package cn.mellator.user.account;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import cn.mellator.user.bean.Token;

import com.quamedex.messenger.client.Connection;
import com.quamedex.messenger.client.IServiceConnectCallback;
import com.quamedex.messenger.client.ServiceBinder;

/**
 * @objective: 账号服务链接
 */
class TwAccountConnect {

    private static final String TAG = "TwAccountConnect";

    private Connection twConnection;

    private Context mContext;

    /**
     * Shared by login and refresh, which therefore send identical messages for the same token.
     */
    private Message createTokenMessage(Token token) {
        Message message = Message.obtain();
        message.what = 1002;
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", token);
        message.obj = bundle;
        return message;
    }

    public void bind(Context context) {
        mContext = context;
    }

    public void onLogin(final Token token) {
        ServiceBinder.getInstance().bindTwCoreService(mContext, new IServiceConnectCallback() {
            @Override
            public void onConnectSuccess(Connection connection) {
                connection.sendMessageToServer(createTokenMessage(token), null);
            }
        });
    }

    public void onLoginOut() {
        ServiceBinder.getInstance().bindTwCoreService(mContext, new IServiceConnectCallback() {
            @Override
            public void onConnectSuccess(Connection connection) {
                Message message = Message.obtain();
                message.what = 1002;
                connection.sendMessageToServer(message, null);
            }
        });
    }

    public void onRefreshToken(final Token token) {
        ServiceBinder.getInstance().bindTwCoreService(mContext, new IServiceConnectCallback() {
            @Override
            public void onConnectSuccess(Connection connection) {
                connection.sendMessageToServer(createTokenMessage(token), null);
            }
        });
    }

}
