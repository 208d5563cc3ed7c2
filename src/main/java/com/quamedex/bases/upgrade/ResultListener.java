package com.quamedex.bases.upgrade;

/**
 * Told the result of a session's update check.
 */
public interface ResultListener {
    void onReceiveResult(BaseBean result);
}
