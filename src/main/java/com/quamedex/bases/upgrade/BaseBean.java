package com.quamedex.bases.upgrade;

/**
 * The result of an update check: whether the check itself succeeded (else its exception) and
 * whether a newer version is offered.
 */
public class BaseBean {
    private final boolean mSuccess;
    private final Exception mException;
    private boolean mUpgrade;

    public BaseBean(boolean isSuccess, Exception e) {
        mSuccess = isSuccess;
        mException = e;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public Exception getException() {
        return mException;
    }

    public boolean isUpgrade() {
        return mUpgrade;
    }

    public void setUpgrade(boolean upgrade) {
        mUpgrade = upgrade;
    }
}
