package com.quamedex.bases.upgrade.impl.universal;

/**
 * The update server's answer: its code, message and the offered version.
 */
public class Response {
    private String mCode;
    private String mMsg;
    private Bean mBody;

    public void setCode(String code) {
        mCode = code;
    }

    public void setMsg(String msg) {
        mMsg = msg;
    }

    public void setBody(Bean body) {
        mBody = body;
    }

    public Bean getBody() {
        return mBody;
    }
}
