/*
 * Wraps a platform utility object, created by reflection, and gates most calls on the result of
 * open. Until open returns OPEN_SUCCESS, handler calls are dropped, getHandler returns null and
 * every write returns ILLEGAL. open stores its result and starts the utility on success, so
 * valid() always reflects the most recent open. requestService and requestSource are thin write
 * calls with a fixed command as the first argument. close and stop are forwarded whether or not an
 * open succeeded.
 */
package com.quamedex.bases.system.tw;

import android.os.Handler;

import com.quamedex.bases.utils.DFLog;

import java.util.concurrent.atomic.AtomicInteger;

import org.joor.Reflect;

public class TWUtilWrapper {

    public static final int REQUEST_SOURCE = 0x9e11;
    public static final int REQUEST_SERVICE = 0x9e00;

    /**
     * Integer.MIN_VALUE; it is the starting open result and the value every write returns while
     * the wrapper is not valid.
     */
    public static final int ILLEGAL = 0x80000000;
    public static final int OPEN_SUCCESS = 0;

    private final TwUtil mTWUtil;
    private final AtomicInteger mOpenResult = new AtomicInteger(ILLEGAL);
    private int mService;

    TWUtilWrapper() {
        TwUtil util;
        try {
            // jOOR instantiates the named class and views it as TwUtil; if that throws,
            // TwUtilForNothing is used instead, so mTWUtil is never null after construction.
            util = Reflect.onClass("android.tw.john.TWUtil").create().as(TwUtil.class);
        } catch (Exception ex) {
            util = new TwUtilForNothing();
        }
        mTWUtil = util;
    }

    private int wrap(short[] array) {
        // Each open overwrites the stored result, so a failed re-open makes valid() false even
        // after an earlier success.
        mOpenResult.set(mTWUtil.open(array));
        if (valid()) {
            mTWUtil.start();
        } else {
            DFLog.e("TWUtilWrapper", "open TwUtil fail...");
        }
        return mOpenResult.get();
    }

    public void addHandler(String handlerName, Handler handler) {
        if (valid()) {
            mTWUtil.addHandler(handlerName, handler);
        }
    }

    public void close() {
        mTWUtil.close();
    }

    public Handler getHandler(String handlerName) {
        return valid() ? mTWUtil.getHandler(handlerName) : null;
    }

    public int open(short... cmds) {
        return wrap(cmds);
    }

    public void pollEventFromNative(int filterID, int i, int j, Object byteStr,
        Object extra) {
        if (valid()) {
            mTWUtil.pollEventFromNative(filterID, i, j, byteStr, extra);
        }
    }

    public void removeHandler(String handlerName) {
        if (valid()) {
            mTWUtil.removeHandler(handlerName);
        }
    }

    public void requestService(int service) {
        // The service is recorded before it is sent; the write sends nothing and returns ILLEGAL
        // when the wrapper is not opened.
        mService = service;
        write(REQUEST_SERVICE, service);
    }

    public void requestSource(int type) {
        write(REQUEST_SOURCE, 0xc0, type);
    }

    public void sendHandler(String handlerName, int what) {
        if (valid()) {
            mTWUtil.sendHandler(handlerName, what);
        }
    }

    public void sendHandler(String handlerName, int what, int arg) {
        if (valid()) {
            mTWUtil.sendHandler(handlerName, what, arg);
        }
    }

    public void sendHandler(String handlerName, int what, int arg1, int arg2) {
        if (valid()) {
            mTWUtil.sendHandler(handlerName, what, arg1, arg2);
        }
    }

    public void sendHandler(String handlerName, int what, int arg1, int arg2, Object obj) {
        if (valid()) {
            mTWUtil.sendHandler(handlerName, what, arg1, arg2, obj);
        }
    }

    public void start() {
        if (valid()) {
            mTWUtil.start();
        }
    }

    public void stop() {
        mTWUtil.stop();
    }

    public boolean valid() {
        // True only when the latest open returned OPEN_SUCCESS (0); any other value, including the
        // initial ILLEGAL, keeps it false.
        return mTWUtil != null && mOpenResult.get() == OPEN_SUCCESS;
    }

    public int write(int i) {
        return valid() ? mTWUtil.write(i) : ILLEGAL;
    }

    public int write(int i, int i1) {
        return valid() ? mTWUtil.write(i, i1) : ILLEGAL;
    }

    public int write(int i, int i1, int i2) {
        return valid() ? mTWUtil.write(i, i1, i2) : ILLEGAL;
    }

    public int write(int i, int i1, int i2, Object obj) {
        return valid() ? mTWUtil.write(i, i1, i2, obj) : ILLEGAL;
    }

    public int write(int i, int i1, int i2, Object obj,
        Object obj1) {
        return valid() ? mTWUtil.write(i, i1, i2, obj, obj1) : ILLEGAL;
    }
}
