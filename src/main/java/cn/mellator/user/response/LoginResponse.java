/*
 * Defines a Binder callback through which a login result reaches another process: the token, the
 * user's info, or a server error message. Stub.asInterface wraps a remote IBinder in a Proxy, or
 * returns the local object when the binder belongs to this process. Proxy marshals each call into
 * a Parcel, and the remote Stub's onTransact unpacks it in the same order and invokes the matching
 * method. Token and UserBean travel as Parcelables preceded by a presence flag, so null can be
 * passed. A single default implementation, set once through Stub.setDefaultImpl, receives calls
 * the remote side does not handle.
 */
package cn.mellator.user.response;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import cn.mellator.user.bean.Token;
import cn.mellator.user.bean.UserBean;

public interface LoginResponse extends IInterface {
    void onLogin(Token token) throws RemoteException;

    void onGetUserInfo(UserBean userBean) throws RemoteException;

    void onServerError(String errMsg) throws RemoteException;

    /**
     * No-op implementation without a binder.
     */
    class Default implements LoginResponse {
        @Override
        public void onLogin(Token token) {
        }

        @Override
        public void onGetUserInfo(UserBean userBean) {
        }

        @Override
        public void onServerError(String errMsg) {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    abstract class Stub extends Binder implements LoginResponse {
        /**
         * Must equal the string the other process uses; enforceInterface compares it before any
         * arguments are read.
         */
        private static final String DESCRIPTOR = "cn.mellator.user.response.LoginResponse";
        /**
         * Codes 1 to 3 select the method in onTransact and must stay the same on both ends.
         */
        static final int TRANSACTION_onLogin = 1;
        static final int TRANSACTION_onGetUserInfo = 2;
        static final int TRANSACTION_onServerError = 3;

        public Stub() {
            // Makes queryLocalInterface on this binder return this object, so in-process callers
            // skip marshalling.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static LoginResponse asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                // Any binder whose local interface is missing or of another type is treated as
                // remote and wrapped in a new Proxy.
                return (iin != null && iin instanceof LoginResponse) ? (LoginResponse) iin : new Proxy(obj);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onLogin:
                    data.enforceInterface(DESCRIPTOR);
                    // A 0 flag means the caller passed null; otherwise the Token is rebuilt from
                    // the following bytes with its CREATOR.
                    this.onLogin(0 != data.readInt() ? Token.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onGetUserInfo:
                    data.enforceInterface(DESCRIPTOR);
                    this.onGetUserInfo(0 != data.readInt() ? UserBean.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onServerError:
                    data.enforceInterface(DESCRIPTOR);
                    this.onServerError(data.readString());
                    reply.writeNoException();
                    return true;
                default:
                    // Unknown codes go to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Throws when a default is already set, even for null; otherwise stores a non-null impl
         * and returns true, or returns false for null.
         */
        public static boolean setDefaultImpl(LoginResponse impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static LoginResponse getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        private static class Proxy implements LoginResponse {
            private IBinder mRemote;
            /**
             * Shared by every Proxy of this interface, since it is static.
             */
            public static LoginResponse sDefaultImpl;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void onLogin(Token token) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writes 1 then the token's fields, or 0 alone, matching the flag Stub reads
                    // before using Token.CREATOR.
                    if (token != null) {
                        data.writeInt(1);
                        token.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    boolean handled = this.mRemote.transact(Stub.TRANSACTION_onLogin, data, reply, 0);
                    // When transact reports the call unhandled and a default exists, the default
                    // receives it locally; otherwise any exception in the reply is rethrown.
                    if (handled || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().onLogin(token);
                } finally {
                    // Parcels are recycled in finally so a thrown RemoteException does not leak
                    // them.
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onGetUserInfo(UserBean userBean) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (userBean != null) {
                        data.writeInt(1);
                        userBean.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    boolean handled = this.mRemote.transact(Stub.TRANSACTION_onGetUserInfo, data, reply, 0);
                    if (handled || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().onGetUserInfo(userBean);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onServerError(String errMsg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(errMsg);
                    boolean handled = this.mRemote.transact(Stub.TRANSACTION_onServerError, data, reply, 0);
                    if (handled || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().onServerError(errMsg);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
