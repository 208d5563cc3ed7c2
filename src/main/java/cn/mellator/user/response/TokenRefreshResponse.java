/*
 * Defines a Binder callback that carries either a refreshed Token or a failure message between
 * processes, in the usual AIDL layout. A receiving process subclasses Stub. Its onTransact reads
 * each incoming transaction code and calls the matching method. A sending process wraps the remote
 * IBinder with asInterface. That returns the local object when it lives in the same process, and
 * otherwise a Proxy that writes the interface token and arguments into a Parcel and calls
 * transact. If transact reports the call as unhandled and a process-wide default was set through
 * setDefaultImpl, the Proxy passes the call to that default instead.
 */
package cn.mellator.user.response;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import cn.mellator.user.bean.Token;

public interface TokenRefreshResponse extends IInterface {
    void onGetToken(Token token) throws RemoteException;

    void onGetTokenFailure(String message) throws RemoteException;

    /**
     * Does nothing, and asBinder returns null, so it has no Binder to send to another process. It
     * can be passed to setDefaultImpl.
     */
    class Default implements TokenRefreshResponse {
        @Override
        public void onGetToken(Token token) {
        }

        @Override
        public void onGetTokenFailure(String message) {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    abstract class Stub extends Binder implements TokenRefreshResponse {
        /**
         * Written at the start of each request and checked by enforceInterface on receipt. Both
         * ends must use the same string or the call is rejected.
         */
        private static final String DESCRIPTOR = "cn.mellator.user.response.TokenRefreshResponse";
        /**
         * Shared by Proxy and onTransact. Code 1 must mean onGetToken and code 2 onGetTokenFailure
         * on both ends.
         */
        static final int TRANSACTION_onGetToken = 1;
        static final int TRANSACTION_onGetTokenFailure = 2;

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface in the same process
            // returns it directly.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static TokenRefreshResponse asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                // Same-process callers get the Stub itself and skip marshalling. Otherwise a new
                // Proxy wraps the binder on each call.
                return (iin != null && iin instanceof TokenRefreshResponse) ? (TokenRefreshResponse) iin : new Proxy(obj);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // The framework's descriptor query, answered with DESCRIPTOR.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onGetToken:
                    // This literal equals DESCRIPTOR. Changing one without the other makes every
                    // call fail the check.
                    data.enforceInterface("cn.mellator.user.response.TokenRefreshResponse");
                    Token token;
                    // A leading int says whether a Token follows: 0 gives null, and any other
                    // value lets Token.CREATOR read the fields. This mirrors Proxy.onGetToken
                    // writing 1 or 0.
                    if (0 != data.readInt()) {
                        token = Token.CREATOR.createFromParcel(data);
                    } else {
                        token = null;
                    }

                    this.onGetToken(token);
                    // Marks the reply as successful, so the caller's readException returns
                    // normally.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onGetTokenFailure:
                    data.enforceInterface("cn.mellator.user.response.TokenRefreshResponse");
                    String message = data.readString();
                    this.onGetTokenFailure(message);
                    reply.writeNoException();
                    return true;
                default:
                    // Unknown codes go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Can succeed once per process: a second call after a non-null impl throws. A null impl
         * leaves the slot empty and returns false, so a later call can still set one.
         */
        public static boolean setDefaultImpl(TokenRefreshResponse impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }

            return false;
        }

        public static TokenRefreshResponse getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        private static class Proxy implements TokenRefreshResponse {
            private IBinder mRemote;
            public static TokenRefreshResponse sDefaultImpl;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void onGetToken(Token token) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The presence flag comes before the Token so onTransact knows whether to read
                    // one.
                    if (token != null) {
                        data.writeInt(1);
                        token.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    boolean handled = this.mRemote.transact(Stub.TRANSACTION_onGetToken, data, reply, 0);
                    // A handled call, or one with no default set, reads the reply so a remote
                    // exception is rethrown here. Only an unhandled call with a default set
                    // reaches the fallback.
                    if (handled || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }

                    Stub.getDefaultImpl().onGetToken(token);
                } finally {
                    // Both Parcels are recycled on every path, including when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }

            }

            public void onGetTokenFailure(String message) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(message);
                    boolean handled = this.mRemote.transact(Stub.TRANSACTION_onGetTokenFailure, data, reply, 0);
                    if (handled || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }

                    Stub.getDefaultImpl().onGetTokenFailure(message);
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }
        }
    }
}
