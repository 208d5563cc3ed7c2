/*
 * Shares one opened device connection across callers through a reference count, and fans incoming
 * device messages out to listeners keyed by message id. open increments the count and, on the
 * first success, opens the wrapper with the open id of every TwCmd and installs a main-looper
 * handler. close decrements the count and stops the device when it reaches zero. Each message
 * arriving at the handler is looked up by msg.what and passed to every TwCmdHandler registered for
 * that id, while writes and source requests go straight to the wrapper.
 */
package com.quamedex.bases.system.tw;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quamedex.bases.system.tw.cmd.Command;
import com.quamedex.bases.utils.DFLog;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class TwUtilHelper {

    private static final TwUtilHelper mHelper = new TwUtilHelper();

    public static synchronized TwUtilHelper open() {
        // Every caller is counted. The device is opened, passing the open ids of every TwCmd, while
        // it is not yet open.
        mHelper.mCounter.incrementAndGet();
        // mOpened is read and written only while holding the TwUtilHelper.class monitor, which
        // this static synchronized method and close both lock.
        if (!mHelper.mOpened) {
            TwCmd[] allTwCmds = TwCmd.values();
            short[] allTwCmdsBackup = new short[allTwCmds.length];
            for (int i = 0, length = allTwCmds.length; i < length; i++) {
                allTwCmdsBackup[i] = allTwCmds[i].openId;
            }
            if (mHelper.mTwUtil.open(allTwCmdsBackup) == TWUtilWrapper.OPEN_SUCCESS) {
                String handlerName = TwUtilHelper.class.getSimpleName();
                synchronized (TwUtilHelper.class) {
                    mHelper.mTwUtil.removeHandler(handlerName);
                    mHelper.mTwUtil.addHandler(handlerName, mHelper.mTwCmdHandler);
                }
                mHelper.mOpened = true;
            } else {
                // On failure the caller stays counted and the next open tries again. The helper is
                // still returned, but its writes return ILLEGAL.
            }
        }
        return mHelper;
    }

    private final TWUtilWrapper mTwUtil;
    private final AtomicInteger mCounter;
    private boolean mOpened;
    private final ConcurrentHashMap<Integer, List<TwCmdHandler>> mTwCmdHandlers;
    private final Handler mTwCmdHandler;

    private TwUtilHelper() {
        mTwUtil = new TWUtilWrapper();
        mCounter = new AtomicInteger();
        mTwCmdHandlers = new ConcurrentHashMap<>();
        // Bound to the main looper, so dispatch to TwCmdHandlers and anything given to post or
        // postDelayed runs on the main thread.
        mTwCmdHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // msg.what is boxed to look up the list; lists emptied by unregister stay in the
                // map, hence the size check.
                List<TwCmdHandler> handlers = mTwCmdHandlers.get(msg.what);
                if (handlers != null && handlers.size() > 0) {
                    DFLog.d("TwUtilHelper", "tw cmd Handler receive:0x" + Integer.toHexString(msg.what));
                    for (TwCmdHandler handler : handlers) {
                        handler.onCommandReceive(msg);
                    }
                }
            }
        };
    }

    public void close() {
        // A close with the count already at zero does nothing, and the device stops only when the
        // last holder closes and it was opened.
        synchronized (TwUtilHelper.class) {
            // Example: two opens bring the count to 2. The first close takes it to 1 and does
            // nothing; the second takes it to 0, then stops and closes the device.
            if (mCounter.get() > 0 && mCounter.decrementAndGet() == 0 && mOpened) {
                mOpened = false;
                mTwUtil.stop();
                mTwUtil.close();
            }
        }
    }

    public void post(Runnable action) {
        mTwCmdHandler.post(action);
    }

    public void postDelayed(long delayMillis, Runnable action) {
        // Takes the delay first, unlike Handler.postDelayed, and swaps the order when forwarding.
        mTwCmdHandler.postDelayed(action, delayMillis);
    }

    public void registerCmdHandler(TwCmdHandler handler, Command... commands) {
        int[] cmdIds = new int[commands.length];
        for (int i = 0; i < commands.length; i++) {
            // Commands register under receiveId, so MediaInfo is keyed by 0x9F00 rather than its
            // negative short open id.
            cmdIds[i] = commands[i].receiveId();
        }
        registerCmdHandler(handler, cmdIds);
    }

    public void registerCmdHandler(TwCmdHandler handler, int... cmdIds) {
        if (handler == null) {
            throw new IllegalArgumentException("cmd handler can not be null.");
        }
        // Locking the map makes the get-then-put atomic, so two callers cannot each create a list
        // for the same id. A handler already present for an id is not added again, and an empty
        // cmdIds does nothing.
        synchronized (mTwCmdHandlers) {
            for (int cmdId : cmdIds) {
                List<TwCmdHandler> handlers = mTwCmdHandlers.get(cmdId);
                if (handlers == null) {
                    // Copy-on-write lets the main-thread dispatch loop iterate while other threads
                    // add or remove handlers.
                    handlers = new CopyOnWriteArrayList<>();
                    handlers.add(handler);
                    mTwCmdHandlers.put(cmdId, handlers);
                } else if (!handlers.contains(handler)) {
                    handlers.add(handler);
                }
            }
        }
    }

    public void requestSource(Source source) {
        mTwUtil.requestSource(source.value);
    }

    public void requestSource(int source) {
        mTwUtil.requestSource(source);
    }

    public void unregisterCmdHandler(int cmdId, TwCmdHandler handler) {
        List<TwCmdHandler> handlers = mTwCmdHandlers.get(cmdId);
        if (handlers != null) {
            handlers.remove(handler);
        }
    }

    /**
     * Returns ILLEGAL without writing while the wrapper is not opened.
     */
    public int write(int i) {
        return mTwUtil.write(i);
    }

    public int write(int i, int i1) {
        return mTwUtil.write(i, i1);
    }

    public int write(int i, int i1, int i2) {
        return mTwUtil.write(i, i1, i2);
    }

    public int write(int i, int i1, int i2, Object obj) {
        return mTwUtil.write(i, i1, i2, obj);
    }

    public int write(int i, int i1, int i2, Object obj, Object obj1) {
        return mTwUtil.write(i, i1, i2, obj, obj1);
    }

    public void unregisterCmdHandler(TwCmdHandler handler) {
        // Matches by identity across every id; iterating a copy-on-write list works on a snapshot,
        // so removing inside the loop is allowed.
        for (List<TwCmdHandler> handlers : mTwCmdHandlers.values()) {
            for (TwCmdHandler twCmdHandler : handlers) {
                if (twCmdHandler == handler) {
                    handlers.remove(twCmdHandler);
                }
            }
        }
    }

    public interface TwCmdHandler {
        void onCommandReceive(Message cmdMsg);
    }
}
