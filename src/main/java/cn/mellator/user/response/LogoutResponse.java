/*
 * Defines a Binder callback that tells another process whether a logout succeeded, with a message
 * on failure. Stub.asInterface hands back the local object for an in-process binder and a Proxy
 * otherwise. Proxy packs the descriptor and any message into a Parcel and transacts synchronously.
 * The remote Stub's onTransact verifies the descriptor and calls onLogoutSuccess or
 * onLogoutFailure. A static default implementation, settable once, takes the calls the remote
 * binder leaves unhandled.
 */
package cn.mellator.user.response;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface LogoutResponse extends IInterface {
    void onLogoutSuccess() throws RemoteException;

    void onLogoutFailure(String message) throws RemoteException;

    /**
     * Does nothing on either outcome and returns no binder.
     */
    class Default implements LogoutResponse {
        @Override
        public void onLogoutSuccess() {
        }

        @Override
        public void onLogoutFailure(String message) {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    abstract class Stub extends Binder implements LogoutResponse {
        /**
         * Identifies the interface on the wire; Proxy writes it first and Stub enforces it.
         */
        private static final String DESCRIPTOR = "cn.mellator.user.response.LogoutResponse";
        /**
         * Proxy and Stub must agree on these codes for a call to reach the right method.
         */
        static final int TRANSACTION_onLogoutSuccess = 1;
        static final int TRANSACTION_onLogoutFailure = 2;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static LogoutResponse asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                return (iin != null && iin instanceof LogoutResponse) ? (LogoutResponse) iin : new Proxy(obj);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers a request for the interface name with DESCRIPTOR.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onLogoutSuccess:
                    // Success carries no arguments, so only the interface token is checked.
                    data.enforceInterface(DESCRIPTOR);
                    this.onLogoutSuccess();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onLogoutFailure:
                    data.enforceInterface(DESCRIPTOR);
                    this.onLogoutFailure(data.readString());
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Any call once a default exists throws; a null impl on the first call returns false and
         * leaves none set.
         */
        public static boolean setDefaultImpl(LogoutResponse impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static LogoutResponse getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        private static class Proxy implements LogoutResponse {
            private IBinder mRemote;
            /**
             * One default for all proxies of this interface.
             */
            public static LogoutResponse sDefaultImpl;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void onLogoutSuccess() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The call blocks until the remote side replies, since flags are 0.
                    boolean handled = this.mRemote.transact(Stub.TRANSACTION_onLogoutSuccess, data, reply, 0);
                    // Handled calls, and unhandled ones with no default, end by rethrowing any
                    // remote exception; only an unhandled call with a default runs it locally.
                    if (handled || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().onLogoutSuccess();
                } finally {
                    // Recycled on every path, success or failure.
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onLogoutFailure(String message) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(message);
                    boolean handled = this.mRemote.transact(Stub.TRANSACTION_onLogoutFailure, data, reply, 0);
                    if (handled || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().onLogoutFailure(message);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
