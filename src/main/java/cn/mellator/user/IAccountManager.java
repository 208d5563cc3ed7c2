/*
 * Defines the cross-process contract for the account service and its binder plumbing. Stub is the
 * service side: it turns each incoming transaction code into a call on the implementing object.
 * Proxy is the client side: it packs arguments into a Parcel and sends them through the remote
 * IBinder. Both sides must agree on the transaction numbers, the interface descriptor and the
 * order in which every argument is written and read. Parcelable values travel as an int flag (1
 * followed by the object, or 0 for null), and callbacks travel as binders so the service can call
 * back into the client's process.
 */
package cn.mellator.user;

public interface IAccountManager extends android.os.IInterface {
    /**
     * Whether authorization has been granted.
     */
    public boolean isAuth() throws android.os.RemoteException;

    /**
     * token and appToken travel as strings; the outcome comes back later through callBack rather
     * than as a return value.
     */
    public void getLoginUserInfo(java.lang.String token, java.lang.String appToken, cn.mellator.user.response.LoginResponse callBack) throws android.os.RemoteException;

    /**
     * type is sent as a plain int and is passed through to the implementation unchanged.
     */
    public void getLoginQRCode(int type, java.lang.String appId, java.lang.String packageName, cn.mellator.user.response.LoginQrCodeResponse qrCodeResponse) throws android.os.RemoteException;

    public void loginOut(cn.mellator.user.response.LogoutResponse loginOutResponse) throws android.os.RemoteException;

    /**
     * Nothing is returned and no callback is passed, so this call alone carries no result back to
     * the caller.
     */
    public void requestAuth(java.lang.String appId, java.lang.String packageName) throws android.os.RemoteException;

    public void requestScanLoginResult(java.lang.String authToken, cn.mellator.user.response.LoginResponse loginResultResponse) throws android.os.RemoteException;

    public void refreshToken(cn.mellator.user.response.TokenRefreshResponse accessTokenResp) throws android.os.RemoteException;

    /**
     * Through Proxy, the caller gets a Token rebuilt from the reply through Token.CREATOR, not the
     * service's own object.
     */
    public cn.mellator.user.bean.Token getCacheToken() throws android.os.RemoteException;

    public cn.mellator.user.bean.UserBean getCacheUser() throws android.os.RemoteException;

    public void syncAuthPackageName(java.lang.String packageName) throws android.os.RemoteException;

    public void syncUser(java.lang.String userId) throws android.os.RemoteException;

    /**
     * Either argument may be null, since each crosses with its own presence flag.
     */
    public void syncData(cn.mellator.user.bean.UserBean userBean, cn.mellator.user.bean.Token token) throws android.os.RemoteException;

    /**
     * Registering and unregistering both send the listener as a binder, which lets the service
     * call back into the registering process.
     */
    public void addLoginResponse(cn.mellator.user.IAccountManagerResponse loginResponse) throws android.os.RemoteException;

    public void removeLoginResponse(cn.mellator.user.IAccountManagerResponse loginResponse) throws android.os.RemoteException;

    /**
     * Service-side base: an implementation extends it, supplies the interface methods, and is
     * handed out as the binder that clients wrap with asInterface.
     */
    abstract class Stub extends android.os.Binder implements IAccountManager {
        /**
         * Written as the interface token by every Proxy call and checked by enforceInterface on
         * every incoming call, so both sides must use the same string. It is also the key used by
         * attachInterface and queryLocalInterface.
         */
        private static final java.lang.String DESCRIPTOR = "cn.mellator.user.IAccountManager";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface on the same
            // binder finds it, which lets asInterface skip the proxy within one process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an cn.mellator.user.IAccountManager interface,
         * generating a proxy if needed.
         */
        public static IAccountManager asInterface(android.os.IBinder obj) {
            // A null binder maps to a null interface rather than to a proxy around nothing.
            if ((obj == null)) {
                return null;
            }
            // When the binder lives in this process, the object itself is returned and calls run
            // directly without parcelling; otherwise a Proxy wraps the remote binder.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IAccountManager))) {
                return ((IAccountManager) iin);
            }
            return new IAccountManager.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            // The stub is its own binder, so passing it to another process exposes this object to
            // that process.
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                // Answers the standard descriptor query so a caller can learn which interface this
                // binder implements; no token is checked for this code.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_isAuth: {
                    // Rejects a call whose interface token differs from DESCRIPTOR before any
                    // argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isAuth();
                    // The no-exception header must come before the result, because Proxy's
                    // readException consumes it before reading the value.
                    reply.writeNoException();
                    // Booleans travel as ints, 1 for true and 0 for false; Proxy turns any
                    // non-zero value back into true.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_getLoginUserInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    // Read in the order Proxy.getLoginUserInfo writes them: token, appToken, then
                    // the callback binder. Swapping two reads would hand each string to the wrong
                    // parameter.
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    cn.mellator.user.response.LoginResponse _arg2;
                    // The callback arrives as a binder and is wrapped as a LoginResponse, so the
                    // implementation's replies go back to the client's process.
                    _arg2 = cn.mellator.user.response.LoginResponse.Stub.asInterface(data.readStrongBinder());
                    this.getLoginUserInfo(_arg0, _arg1, _arg2);
                    // Only the no-exception header is written here, because the answer travels
                    // through the callback.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getLoginQRCode: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    // The read order int, string, string, binder mirrors the writes in
                    // Proxy.getLoginQRCode.
                    _arg0 = data.readInt();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    java.lang.String _arg2;
                    _arg2 = data.readString();
                    cn.mellator.user.response.LoginQrCodeResponse _arg3;
                    _arg3 = cn.mellator.user.response.LoginQrCodeResponse.Stub.asInterface(data.readStrongBinder());
                    this.getLoginQRCode(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_loginOut: {
                    data.enforceInterface(DESCRIPTOR);
                    cn.mellator.user.response.LogoutResponse _arg0;
                    // The logout callback is the only argument, so the parcel holds just the token
                    // and one binder.
                    _arg0 = cn.mellator.user.response.LogoutResponse.Stub.asInterface(data.readStrongBinder());
                    this.loginOut(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_requestAuth: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    // appId is read before packageName, the same order Proxy.requestAuth writes
                    // them.
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    this.requestAuth(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_requestScanLoginResult: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    // The auth token string comes first and the result callback second, matching
                    // Proxy.requestScanLoginResult.
                    _arg0 = data.readString();
                    cn.mellator.user.response.LoginResponse _arg1;
                    _arg1 = cn.mellator.user.response.LoginResponse.Stub.asInterface(data.readStrongBinder());
                    this.requestScanLoginResult(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_refreshToken: {
                    data.enforceInterface(DESCRIPTOR);
                    cn.mellator.user.response.TokenRefreshResponse _arg0;
                    // The refresh callback is unwrapped from its binder; the new token reaches the
                    // caller only through it.
                    _arg0 = cn.mellator.user.response.TokenRefreshResponse.Stub.asInterface(data.readStrongBinder());
                    this.refreshToken(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getCacheToken: {
                    data.enforceInterface(DESCRIPTOR);
                    cn.mellator.user.bean.Token _result = this.getCacheToken();
                    reply.writeNoException();
                    // A null result is sent as a single 0. Otherwise a 1 is followed by the
                    // token's fields, which Proxy.getCacheToken reads back through Token.CREATOR.
                    if ((_result != null)) {
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE tells writeToParcel the object is being
                        // written as a return value.
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getCacheUser: {
                    data.enforceInterface(DESCRIPTOR);
                    cn.mellator.user.bean.UserBean _result = this.getCacheUser();
                    reply.writeNoException();
                    // Same 1-or-0 framing as getCacheToken, applied to the cached user.
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_syncAuthPackageName: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    // The single string argument is read with no presence flag; strings carry
                    // their own null encoding in a Parcel.
                    _arg0 = data.readString();
                    this.syncAuthPackageName(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_syncUser: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    this.syncUser(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_syncData: {
                    data.enforceInterface(DESCRIPTOR);
                    cn.mellator.user.bean.UserBean _arg0;
                    // Each parcelable argument is read behind its own presence flag, the UserBean
                    // first and then the Token, matching Proxy.syncData. For example, a null user
                    // with a token arrives as 0, then 1, then the token's fields.
                    if ((0 != data.readInt())) {
                        _arg0 = cn.mellator.user.bean.UserBean.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    cn.mellator.user.bean.Token _arg1;
                    if ((0 != data.readInt())) {
                        _arg1 = cn.mellator.user.bean.Token.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    this.syncData(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_addLoginResponse: {
                    data.enforceInterface(DESCRIPTOR);
                    cn.mellator.user.IAccountManagerResponse _arg0;
                    // The listener is unwrapped from its binder, so the implementation gets an
                    // object that calls back into the registering process.
                    _arg0 = cn.mellator.user.IAccountManagerResponse.Stub.asInterface(data.readStrongBinder());
                    this.addLoginResponse(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeLoginResponse: {
                    data.enforceInterface(DESCRIPTOR);
                    cn.mellator.user.IAccountManagerResponse _arg0;
                    // The listener is unwrapped from the incoming binder in the same way as in
                    // addLoginResponse.
                    _arg0 = cn.mellator.user.IAccountManagerResponse.Stub.asInterface(data.readStrongBinder());
                    this.removeLoginResponse(_arg0);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Codes not listed above go to Binder's own handling, which covers the
                    // platform's built-in codes and returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IAccountManager {
            /**
             * Shared by every Proxy; consulted only when transact returns false, and set through
             * Stub.setDefaultImpl.
             */
            public static IAccountManager sDefaultImpl;
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                // Returns the wrapped remote binder, not the proxy, so passing this interface on
                // in a Parcel sends the original remote object.
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public boolean isAuth() throws android.os.RemoteException {
                // Both parcels are returned to the pool in finally, even when transact or
                // readException throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // flags 0 makes this a two-way call that waits for the service's reply.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_isAuth, _data, _reply, 0);
                    // A false status means the remote side did not handle the code. If a default
                    // implementation is registered, its answer is used; if not, the code goes on
                    // to read the reply.
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().isAuth();
                    }
                    // Throws any exception the service side reported, before the result is read.
                    _reply.readException();
                    // Any non-zero int counts as true, matching the 1 the stub writes for true.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void getLoginUserInfo(java.lang.String token, java.lang.String appToken, cn.mellator.user.response.LoginResponse callBack) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(token);
                    _data.writeString(appToken);
                    // A null callback is sent as a null binder rather than calling asBinder on it.
                    _data.writeStrongBinder((((callBack != null)) ? (callBack.asBinder()) : (null)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getLoginUserInfo, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().getLoginUserInfo(token, appToken, callBack);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void getLoginQRCode(int type, java.lang.String appId, java.lang.String packageName, cn.mellator.user.response.LoginQrCodeResponse qrCodeResponse) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The int goes first, then appId and packageName, then the callback binder,
                    // the exact order the stub reads them in.
                    _data.writeInt(type);
                    _data.writeString(appId);
                    _data.writeString(packageName);
                    _data.writeStrongBinder((((qrCodeResponse != null)) ? (qrCodeResponse.asBinder()) : (null)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getLoginQRCode, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().getLoginQRCode(type, appId, packageName, qrCodeResponse);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void loginOut(cn.mellator.user.response.LogoutResponse loginOutResponse) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the callback binder follows the token; the logout result comes back
                    // through it.
                    _data.writeStrongBinder((((loginOutResponse != null)) ? (loginOutResponse.asBinder()) : (null)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_loginOut, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().loginOut(loginOutResponse);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void requestAuth(java.lang.String appId, java.lang.String packageName) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Two strings and no callback, so the reply holds nothing but the exception
                    // header.
                    _data.writeString(appId);
                    _data.writeString(packageName);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_requestAuth, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().requestAuth(appId, packageName);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void requestScanLoginResult(java.lang.String authToken, cn.mellator.user.response.LoginResponse loginResultResponse) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The auth token is written before the callback, the order the stub's case
                    // expects.
                    _data.writeString(authToken);
                    _data.writeStrongBinder((((loginResultResponse != null)) ? (loginResultResponse.asBinder()) : (null)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_requestScanLoginResult, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().requestScanLoginResult(authToken, loginResultResponse);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void refreshToken(cn.mellator.user.response.TokenRefreshResponse accessTokenResp) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null refresh callback goes as a null binder, so the service gets no
                    // callback to reply to.
                    _data.writeStrongBinder((((accessTokenResp != null)) ? (accessTokenResp.asBinder()) : (null)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_refreshToken, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().refreshToken(accessTokenResp);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public cn.mellator.user.bean.Token getCacheToken() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                cn.mellator.user.bean.Token _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getCacheToken, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getCacheToken();
                    }
                    _reply.readException();
                    // Reads the 1-or-0 presence flag written by the stub: 0 gives null and nothing
                    // more is read, while 1 is followed by the token's fields.
                    if ((0 != _reply.readInt())) {
                        _result = cn.mellator.user.bean.Token.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public cn.mellator.user.bean.UserBean getCacheUser() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                cn.mellator.user.bean.UserBean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getCacheUser, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getCacheUser();
                    }
                    _reply.readException();
                    // Same flag test as getCacheToken, with the user rebuilt through
                    // UserBean.CREATOR.
                    if ((0 != _reply.readInt())) {
                        _result = cn.mellator.user.bean.UserBean.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void syncAuthPackageName(java.lang.String packageName) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null packageName is still written, as a null string, so the stub's
                    // readString stays aligned.
                    _data.writeString(packageName);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_syncAuthPackageName, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().syncAuthPackageName(packageName);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void syncUser(java.lang.String userId) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(userId);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_syncUser, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().syncUser(userId);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void syncData(cn.mellator.user.bean.UserBean userBean, cn.mellator.user.bean.Token token) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // userBean is written before token, each behind its own flag, in the order the
                    // stub's syncData case reads them. These are arguments, so writeToParcel gets
                    // flags 0.
                    if ((userBean != null)) {
                        _data.writeInt(1);
                        userBean.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if ((token != null)) {
                        _data.writeInt(1);
                        token.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_syncData, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().syncData(userBean, token);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void addLoginResponse(cn.mellator.user.IAccountManagerResponse loginResponse) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener goes across as a null binder.
                    _data.writeStrongBinder((((loginResponse != null)) ? (loginResponse.asBinder()) : (null)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_addLoginResponse, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().addLoginResponse(loginResponse);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void removeLoginResponse(cn.mellator.user.IAccountManagerResponse loginResponse) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The same binder conversion as addLoginResponse is used, so the service
                    // receives the listener's binder in both calls.
                    _data.writeStrongBinder((((loginResponse != null)) ? (loginResponse.asBinder()) : (null)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_removeLoginResponse, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().removeLoginResponse(loginResponse);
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
         * Codes count up from FIRST_CALL_TRANSACTION, which is 1, so isAuth is 1, getCacheToken is
         * 1 + 7 = 8 and removeLoginResponse is 1 + 13 = 14. Stub and Proxy both use these
         * constants, and the two processes must agree on every number.
         */
        static final int TRANSACTION_isAuth = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_getLoginUserInfo = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getLoginQRCode = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_loginOut = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_requestAuth = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_requestScanLoginResult = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_refreshToken = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_getCacheToken = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_getCacheUser = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_syncAuthPackageName = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_syncUser = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_syncData = (android.os.IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_addLoginResponse = (android.os.IBinder.FIRST_CALL_TRANSACTION + 12);
        static final int TRANSACTION_removeLoginResponse = (android.os.IBinder.FIRST_CALL_TRANSACTION + 13);

        /**
         * Allows one registration only: once a non-null impl is set, any further call throws
         * IllegalStateException. A null impl sets nothing and returns false, so a later non-null
         * call can still succeed.
         */
        public static boolean setDefaultImpl(cn.mellator.user.IAccountManager impl) {
            if (Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        /**
         * Returns null until setDefaultImpl has stored a non-null implementation.
         */
        public static cn.mellator.user.IAccountManager getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }
    }

    /**
     * Do-nothing implementation: the void methods ignore their arguments, the queries answer false
     * or null, and asBinder returns null. It can be registered through Stub.setDefaultImpl as the
     * fallback for unhandled transactions.
     */
    class Default implements IAccountManager {
        /**
         * Whether authorization has been granted.
         */
        @Override
        public boolean isAuth() {
            return false;
        }

        @Override
        public void getLoginUserInfo(java.lang.String token, java.lang.String appToken, cn.mellator.user.response.LoginResponse callBack) {
        }

        @Override
        public void getLoginQRCode(int type, java.lang.String appId, java.lang.String packageName, cn.mellator.user.response.LoginQrCodeResponse qrCodeResponse) {
        }

        @Override
        public void loginOut(cn.mellator.user.response.LogoutResponse loginOutResponse) {
        }

        @Override
        public void requestAuth(java.lang.String appId, java.lang.String packageName) {
        }

        @Override
        public void requestScanLoginResult(java.lang.String authToken, cn.mellator.user.response.LoginResponse loginResultResponse) {
        }

        @Override
        public void refreshToken(cn.mellator.user.response.TokenRefreshResponse accessTokenResp) {
        }

        @Override
        public cn.mellator.user.bean.Token getCacheToken() {
            // No token is ever cached here, so callers always get null.
            return null;
        }

        @Override
        public cn.mellator.user.bean.UserBean getCacheUser() {
            // No user is ever cached here, so callers always get null.
            return null;
        }

        @Override
        public void syncAuthPackageName(java.lang.String packageName) {
        }

        @Override
        public void syncUser(java.lang.String userId) {
        }

        @Override
        public void syncData(cn.mellator.user.bean.UserBean userBean, cn.mellator.user.bean.Token token) {
        }

        @Override
        public void addLoginResponse(cn.mellator.user.IAccountManagerResponse loginResponse) {
        }

        @Override
        public void removeLoginResponse(cn.mellator.user.IAccountManagerResponse loginResponse) {
        }

        @Override
        public android.os.IBinder asBinder() {
            // With no binder behind it, a Proxy writing this object as a callback would send a
            // null binder.
            return null;
        }
    }
}
