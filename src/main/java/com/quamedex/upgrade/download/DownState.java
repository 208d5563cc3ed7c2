package com.quamedex.upgrade.download;

/**
 * The stages of an APK download as a ProgressDisplay is told them.
 */
public enum DownState {
    START(0), DOWN(1), FINISH(2), STOP(3), ERROR(4);

    private final int mState;

    DownState(int state) {
        mState = state;
    }

    public int getState() {
        return mState;
    }
}
