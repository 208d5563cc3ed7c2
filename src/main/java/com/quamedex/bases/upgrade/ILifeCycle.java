package com.quamedex.bases.upgrade;

/**
 * The stages of an update session.
 */
public interface ILifeCycle {
    void onSessionFinish();

    void onSessionStart();

    void onUpgradeCheckFinish();

    void onUpgradeCheckStart();
}
