/*
 * Defines a Binder callback that reports a login QR code, or an error, across processes. A caller
 * turns an IBinder into this interface with Stub.asInterface, which gives the local object when it
 * lives in the same process and a Proxy otherwise. Proxy writes the descriptor and arguments into
 * a Parcel and transacts. The receiving Stub's onTransact checks the descriptor, reads the
 * arguments back in the same order and calls the matching method. When the remote side does not
 * handle a call, Proxy forwards it to the single default implementation registered through
 * Stub.setDefaultImpl, if there is one.
 */
package cn.mellator.user.response;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface LoginQrCodeResponse extends IInterface {
    void onGetQrCode(String qrCode, String code, int expiresIn) throws RemoteException;

    void onError(String code) throws RemoteException;

    /**
     * No-op implementation with no binder of its own.
     */
    class Default implements LoginQrCodeResponse {
        @Override
        public void onGetQrCode(String qrCode, String code, int expiresIn) {
        }

        @Override
        public void onError(String code) {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    abstract class Stub extends Binder implements LoginQrCodeResponse {
        /**
         * Both sides write and check this exact string; a mismatch makes enforceInterface reject
         * the call.
         */
        private static final String DESCRIPTOR = "cn.mellator.user.response.LoginQrCodeResponse";
        /**
         * Transaction codes shared by Proxy and Stub; changing one breaks callers built against
         * the other value.
         */
        static final int TRANSACTION_onGetQrCode = 1;
        static final int TRANSACTION_onError = 2;

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface return it directly
            // to callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static LoginQrCodeResponse asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                return (iin != null && iin instanceof LoginQrCodeResponse) ? (LoginQrCodeResponse) iin : new Proxy(obj);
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
                case TRANSACTION_onGetQrCode:
                    data.enforceInterface(DESCRIPTOR);
                    // Read order must match Proxy's write order: qrCode, code, then expiresIn.
                    String qrCode = data.readString();
                    String loginCode = data.readString();
                    this.onGetQrCode(qrCode, loginCode, data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onError:
                    data.enforceInterface(DESCRIPTOR);
                    this.onError(data.readString());
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Any call once a default is set throws, even with null; before that, null returns false
         * and a non-null impl is stored.
         */
        public static boolean setDefaultImpl(LoginQrCodeResponse impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static LoginQrCodeResponse getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        private static class Proxy implements LoginQrCodeResponse {
            private IBinder mRemote;
            public static LoginQrCodeResponse sDefaultImpl;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void onGetQrCode(String qrCode, String code, int expiresIn) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(qrCode);
                    data.writeString(code);
                    data.writeInt(expiresIn);
                    // Flags 0 make this a two-way call that waits for the reply.
                    boolean handled = this.mRemote.transact(Stub.TRANSACTION_onGetQrCode, data, reply, 0);
                    if (handled || Stub.getDefaultImpl() == null) {
                        // Rethrows any exception the remote side recorded in the reply.
                        reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().onGetQrCode(qrCode, code, expiresIn);
                } finally {
                    // Both parcels go back to the pool on every path, including exceptions.
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onError(String code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(code);
                    boolean handled = this.mRemote.transact(Stub.TRANSACTION_onError, data, reply, 0);
                    if (handled || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().onError(code);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
