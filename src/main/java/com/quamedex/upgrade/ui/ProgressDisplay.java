package com.quamedex.upgrade.ui;

import com.quamedex.upgrade.download.DownState;

/**
 * Shows the progress of an APK download.
 */
public interface ProgressDisplay<T> {
    void onUpdate(int progress);

    void onStateChange(DownState state, T object);

    void onDestory();

    void show();
}
