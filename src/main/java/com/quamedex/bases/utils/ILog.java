/*
 * Declares five log levels, from v (verbose) to e (error), twice each: once plain and once with a
 * Throwable. It also declares flush, and leaves each implementation to decide where output goes.
 */
package com.quamedex.bases.utils;

/**
 * The logger behind DFLog; msg is a format string for args.
 */
public interface ILog {
    void v(String tag, String msg, Object... args);

    void d(String tag, String msg, Object... args);

    void i(String tag, String msg, Object... args);

    void w(String tag, String msg, Object... args);

    void e(String tag, String msg, Object... args);

    /**
     * Overloads of the same five levels that also take a Throwable, to be logged alongside the
     * formatted message.
     */
    void v(String tag, Throwable t, String msg, Object... args);

    void d(String tag, Throwable t, String msg, Object... args);

    void i(String tag, Throwable t, String msg, Object... args);

    void w(String tag, Throwable t, String msg, Object... args);

    void e(String tag, Throwable t, String msg, Object... args);

    void flush(boolean release);
}
