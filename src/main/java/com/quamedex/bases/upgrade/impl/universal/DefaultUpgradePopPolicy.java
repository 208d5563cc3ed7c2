package com.quamedex.bases.upgrade.impl.universal;

import com.quamedex.bases.upgrade.BaseBean;
import com.quamedex.bases.upgrade.UpgradePopPolicy;
import com.quamedex.bases.upgrade.UpgradeSession;

/**
 * A check the user asked for shows its dialog whatever the answer (no update, failure); a
 * background check only when a newer version is offered.
 */
public class DefaultUpgradePopPolicy implements UpgradePopPolicy {
    @Override
    public boolean allowPop(UpgradeSession session, BaseBean result) {
        return session.isActiveCheck() || (result.isSuccess() && result.isUpgrade());
    }

    @Override
    public void onPop() {
    }
}
