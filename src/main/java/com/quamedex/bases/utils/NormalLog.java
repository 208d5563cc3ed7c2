/*
 * Default ILog backend that writes to Android's Log. Each call formats the message and prefixes it
 * with the thread name and id and with the file and line of the first caller outside DFLog. The
 * text is then split into 3072-character pieces, and each piece goes to the Log method for its
 * level. A Throwable's stack trace follows as a separate entry, and flush does nothing.
 */
package com.quamedex.bases.utils;

import android.util.Log;

import java.util.Locale;

class NormalLog implements ILog {
    /**
     * Frames of this class are skipped while searching for the caller, so the reported location is
     * the code that called DFLog.
     */
    private static final String CLASS_NAME = DFLog.class.getName();

    private static String buildMessage(String msg, Object... args) {
        try {
            String message = msg;
            // Formatting happens only when arguments are given, so a message containing '%' with
            // no args is logged as written; Locale.US keeps number formatting independent of the
            // device locale.
            if (args != null && args.length != 0) {
                message = String.format(Locale.US, msg, args);
            }

            StackTraceElement[] trace = new Throwable().fillInStackTrace().getStackTrace();
            String caller = "<unknown>";

            // Starts at 2 to skip buildMessage and the NormalLog level method; for AppUtils →
            // DFLog.d → NormalLog.d → buildMessage, index 2 is DFLog and is skipped, and index 3
            // yields AppUtils.java with its call line. The caller stays "<unknown>" if every later
            // frame is DFLog.
            for (int i = 2; i < trace.length; ++i) {
                String className = trace[i].getClassName();
                if (!className.equals(CLASS_NAME)) {
                    String callingClass = trace[i].getFileName();
                    caller = "(" + callingClass + ":" + trace[i].getLineNumber() + ")";
                    break;
                }
            }


            return "thread[" + Thread.currentThread().getName() + ", "
                    + Thread.currentThread().getId() + "] " + caller + ": " + message;

        } catch (Exception e) {
            // A bad format string or mismatched args ends here, and the raw msg is logged with a
            // note appended.
            return msg + " print log occur error!";
        }


    }

    private static void log(int level, String tag, String msg, Throwable tr) {
        // For a 7000-character message, pieces 0–3072 and 3072–6144 are logged with a leading
        // "\n", then the last 856 characters without one; an empty msg logs nothing except a stack
        // trace, if one is given.
        for (int i = 0; i < msg.length(); i += 3072) {
            log(level, tag, msg.length() <= 3072 + i ? msg.substring(i) : "\n" + msg.substring(i, 3072 + i));
        }
        if (tr != null) {
            log(level, tag, Log.getStackTraceString(tr));
        }
    }

    private static void log(int level, String tag, String msg) {
        switch (level) {
            case Log.VERBOSE:
                Log.v(tag, msg);
                break;
            case Log.DEBUG:
                Log.d(tag, msg);
                break;
            case Log.INFO:
                Log.i(tag, msg);
                break;
            case Log.WARN:
                Log.w(tag, msg);
                break;
            case Log.ERROR:
                Log.e(tag, msg);
                break;
            // Levels other than the five Log constants are dropped without output.
            default:
                break;
        }
    }


    @Override
    public void v(String tag, String msg, Object... args) {
        log(Log.VERBOSE, tag, buildMessage(msg, args), null);
    }

    @Override
    public void d(String tag, String msg, Object... args) {
        log(Log.DEBUG, tag, buildMessage(msg, args), null);
    }

    @Override
    public void i(String tag, String msg, Object... args) {
        log(Log.INFO, tag, buildMessage(msg, args), null);
    }

    @Override
    public void w(String tag, String msg, Object... args) {
        log(Log.WARN, tag, buildMessage(msg, args), null);
    }

    @Override
    public void e(String tag, String msg, Object... args) {
        log(Log.ERROR, tag, buildMessage(msg, args), null);
    }

    @Override
    public void v(String tag, Throwable t, String msg, Object... args) {
        log(Log.VERBOSE, tag, buildMessage(msg, args), t);
    }

    @Override
    public void d(String tag, Throwable t, String msg, Object... args) {
        log(Log.DEBUG, tag, buildMessage(msg, args), t);
    }

    @Override
    public void i(String tag, Throwable t, String msg, Object... args) {
        log(Log.INFO, tag, buildMessage(msg, args), t);
    }

    @Override
    public void w(String tag, Throwable t, String msg, Object... args) {
        log(Log.WARN, tag, buildMessage(msg, args), t);
    }

    @Override
    public void e(String tag, Throwable t, String msg, Object... args) {
        log(Log.ERROR, tag, buildMessage(msg, args), t);
    }

    @Override
    public void flush(boolean release) {

    }


}
