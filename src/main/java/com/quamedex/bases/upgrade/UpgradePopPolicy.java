package com.quamedex.bases.upgrade;

/**
 * Decides whether a check result may show the update dialog, and hears when it was shown.
 */
public interface UpgradePopPolicy {
    boolean allowPop(UpgradeSession session, BaseBean result);

    void onPop();
}
