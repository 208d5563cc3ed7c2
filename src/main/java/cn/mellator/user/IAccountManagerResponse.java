/*
 * Defines a cross-process callback contract for account events (login, token refresh, logout, user
 * info and errors), together with the Binder code that carries those calls between processes. A
 * caller holding an IBinder passes it to Stub.asInterface. That returns the object itself when it
 * lives in the same process, and otherwise wraps the binder in a Proxy. Each Proxy method writes
 * the interface token and its arguments into a Parcel and sends them under a transaction code. On
 * the receiving side, Stub.onTransact checks the token, reads the arguments back in the same order
 * and calls the matching method on its subclass. A single process-wide default implementation,
 * kept in a static field of Proxy, receives a call when transact reports that the code was not
 * handled.
 */
package cn.mellator.user;

/**
 * When these methods are called through a Proxy, RemoteException comes from the Binder
 * transaction, for example when the receiving process has died.
 */
public interface IAccountManagerResponse extends android.os.IInterface {

    /**
     * Default implementation for IAccountManagerResponse.
     */
    class Default implements cn.mellator.user.IAccountManagerResponse {

        /**
         * Every method of Default does nothing, so it can serve as a fallback or as a base class
         * that overrides only the callbacks it needs.
         */
        @Override
        public void onLogin(cn.mellator.user.bean.Token token) {
        }

        /**
         * token刷新回调
         */
        @Override
        public void onTokenRefresh(cn.mellator.user.bean.Token token) {
        }

        /**
         * 登出回调
         */
        @Override
        public void onLoginOut() {
        }

        /**
         * 用户信息回调
         */
        @Override
        public void onGetUser(cn.mellator.user.bean.UserBean user) {
        }

        /**
         * 错误消息返回
         *
         */
        @Override
        public void onError(java.lang.String errorCode, java.lang.String errorDescription) {
        }

        /**
         * Default is not backed by any Binder, so asBinder gives null, and code that needs a
         * binder from it must handle that.
         */
        @Override
        public android.os.IBinder asBinder() {
            return null;
        }
    }

    /**
     * The token may arrive as null, because Proxy and Stub carry a null Parcelable as a lone 0
     * flag.
     */
    void onLogin(cn.mellator.user.bean.Token token) throws android.os.RemoteException;

    /**
     * token刷新回调
     */
    void onTokenRefresh(cn.mellator.user.bean.Token token)
            throws android.os.RemoteException;

    /**
     * 登出回调
     */
    void onLoginOut() throws android.os.RemoteException;

    /**
     * 用户信息回调
     */
    void onGetUser(cn.mellator.user.bean.UserBean user)
            throws android.os.RemoteException;

    /**
     * 错误消息返回
     *
     */
    void onError(java.lang.String errorCode, java.lang.String errorDescription)
            throws android.os.RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends android.os.Binder implements cn.mellator.user.IAccountManagerResponse {

        /**
         * Written first into every request and checked by enforceInterface on receipt, so both
         * processes must use the same string; it is also the key under which a Stub registers
         * itself for queryLocalInterface.
         */
        private static final java.lang.String DESCRIPTOR = "cn.mellator.user.IAccountManagerResponse";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering under DESCRIPTOR is what lets queryLocalInterface in the same process
            // find this object and skip parceling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an cn.mellator.user.IAccountManagerResponse interface,
         * generating a proxy if needed.
         */
        public static cn.mellator.user.IAccountManagerResponse asInterface(android.os.IBinder obj) {
            // A null binder yields null rather than a Proxy.
            if ((obj == null)) {
                return null;
            }
            // queryLocalInterface is non-null only for a Stub in this process attached with the
            // same descriptor, so same-process calls stay plain method calls.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof cn.mellator.user.IAccountManagerResponse))) {
                return ((cn.mellator.user.IAccountManagerResponse) iin);
            }
            // Otherwise the binder is remote, and every call must be marshalled through a Proxy.
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            // The Stub is itself the Binder that other processes hold.
            return this;
        }

        /**
         * Returns the default implementation for this Binder.
         */
        public static cn.mellator.user.IAccountManagerResponse getDefaultImpl() {
            // The default is stored on Proxy because only Proxy consults it, and only after a
            // transact returns false.
            return cn.mellator.user.IAccountManagerResponse.Stub.Proxy.sDefaultImpl;
        }

        /**
         * Sets an application-wide default implementation for this Binder.
         * It can only be set once.
         */
        public static boolean setDefaultImpl(cn.mellator.user.IAccountManagerResponse impl) {
            // A second call throws even when it passes the same object. A null argument returns
            // false and leaves the field unset, so a later call can still set it.
            if (cn.mellator.user.IAccountManagerResponse.Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else {
                if (impl != null) {
                    cn.mellator.user.IAccountManagerResponse.Stub.Proxy.sDefaultImpl = impl;
                    return true;
                }
                return false;
            }
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
                throws android.os.RemoteException {
            java.lang.String descriptor = DESCRIPTOR;
            switch (code) {
                // INTERFACE_TRANSACTION is the framework's request for the descriptor; answering
                // it lets a peer check which interface this binder implements.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
            }
            switch (code) {
                case TRANSACTION_onError: {
                    // enforceInterface reads the token written by writeInterfaceToken and throws
                    // SecurityException if it differs from DESCRIPTOR.
                    data.enforceInterface(descriptor);
                    java.lang.String _arg0;
                    // The strings are read in the order Proxy.onError writes them: errorCode
                    // first, then errorDescription.
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    this.onError(_arg0, _arg1);
                    // writeNoException puts a success header in the reply, which the proxy's
                    // readException consumes.
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_onGetUser: {
                    data.enforceInterface(descriptor);
                    cn.mellator.user.bean.UserBean _arg0;
                    // A nonzero flag means a UserBean follows and is rebuilt through its CREATOR;
                    // 0 means the caller passed null.
                    if ((0 != data.readInt())) {
                        _arg0 = cn.mellator.user.bean.UserBean.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onGetUser(_arg0);
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_onLoginOut: {
                    data.enforceInterface(descriptor);
                    this.onLoginOut();
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_onTokenRefresh: {
                    data.enforceInterface(descriptor);
                    cn.mellator.user.bean.Token _arg0;
                    // The same flag scheme as onGetUser, but the bytes are read as a Token.
                    if ((0 != data.readInt())) {
                        _arg0 = cn.mellator.user.bean.Token.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onTokenRefresh(_arg0);
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_onLogin: {
                    data.enforceInterface(descriptor);
                    cn.mellator.user.bean.Token _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = cn.mellator.user.bean.Token.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onLogin(_arg0);
                    reply.writeNoException();
                    break;
                }
                default: {
                    // Codes not listed here go to Binder's own handling, which returns false for
                    // codes it does not know; that false is what makes a Proxy fall back to the
                    // default implementation.
                    return super.onTransact(code, data, reply, flags);
                }
            }
            // Returning true tells the caller's transact that the code was handled.
            return true;
        }

        private static class Proxy implements cn.mellator.user.IAccountManagerResponse {

            private android.os.IBinder mRemote;

            /**
             * Static, so every proxy in the process shares one fallback; it is set only through
             * Stub.setDefaultImpl.
             */
            public static cn.mellator.user.IAccountManagerResponse sDefaultImpl;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                // Returns the remote binder rather than this, so passing the proxy on sends the
                // original binder.
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onLogin(cn.mellator.user.bean.Token token) throws android.os.RemoteException {
                // Both Parcels come from a pool and are recycled in the finally block on every
                // path, including the early return and exceptions.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    // The token goes first because onTransact checks it before reading anything
                    // else.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes flag 1 and then the token's contents, or 0 alone for null; this must
                    // match the readInt check in onTransact.
                    if ((token != null)) {
                        _data.writeInt(1);
                        token.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // transact returns false when the receiving side did not handle this code.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onLogin, _data, _reply, 0);
                    // In that case the call goes to the default implementation, if one is set, and
                    // returns without reading the reply; with no default, readException runs on
                    // the reply instead.
                    if (!_status && cn.mellator.user.IAccountManagerResponse.Stub.getDefaultImpl() != null) {
                        cn.mellator.user.IAccountManagerResponse.Stub.getDefaultImpl().onLogin(token);
                        return;
                    }
                    // readException rethrows an exception that the remote side wrote into the
                    // reply, or returns normally after writeNoException.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * token刷新回调
             */
            @Override
            public void onTokenRefresh(cn.mellator.user.bean.Token token) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((token != null)) {
                        _data.writeInt(1);
                        token.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // The flow is the same as onLogin, only with the refresh transaction code and
                    // the refresh fallback.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onTokenRefresh, _data, _reply, 0);
                    if (!_status && cn.mellator.user.IAccountManagerResponse.Stub.getDefaultImpl() != null) {
                        cn.mellator.user.IAccountManagerResponse.Stub.getDefaultImpl().onTokenRefresh(token);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * 登出回调
             */
            @Override
            public void onLoginOut() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // No arguments, so only the interface token is sent.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onLoginOut, _data, _reply, 0);
                    if (!_status && cn.mellator.user.IAccountManagerResponse.Stub.getDefaultImpl() != null) {
                        cn.mellator.user.IAccountManagerResponse.Stub.getDefaultImpl().onLoginOut();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * 用户信息回调
             */
            @Override
            public void onGetUser(cn.mellator.user.bean.UserBean user) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A UserBean uses the same 1/0 presence flag as a Token.
                    if ((user != null)) {
                        _data.writeInt(1);
                        user.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onGetUser, _data, _reply, 0);
                    if (!_status && cn.mellator.user.IAccountManagerResponse.Stub.getDefaultImpl() != null) {
                        cn.mellator.user.IAccountManagerResponse.Stub.getDefaultImpl().onGetUser(user);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * 错误消息返回
             *
             */
            @Override
            public void onError(java.lang.String errorCode, java.lang.String errorDescription) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeString carries null by itself, so strings need no presence flag.
                    _data.writeString(errorCode);
                    _data.writeString(errorDescription);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onError, _data, _reply, 0);
                    if (!_status && cn.mellator.user.IAccountManagerResponse.Stub.getDefaultImpl() != null) {
                        cn.mellator.user.IAccountManagerResponse.Stub.getDefaultImpl().onError(errorCode, errorDescription);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Codes are consecutive from FIRST_CALL_TRANSACTION, and both Proxy and onTransact use
         * these constants; a peer with different values would run the wrong method.
         */
        static final int TRANSACTION_onLogin = (android.os.IBinder.FIRST_CALL_TRANSACTION);

        static final int TRANSACTION_onTokenRefresh = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);

        static final int TRANSACTION_onLoginOut = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);

        static final int TRANSACTION_onGetUser = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);

        static final int TRANSACTION_onError = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
    }
}
