package com.quamedex.dofuncarhelp.utils;

import com.quamedex.dofuncarhelp.main.VehicleLocationManager;
import com.quamedex.upgrade.AppVersionManager;
import com.quamedex.upgrade.utils.Utils;

/**
 * Starts this app's update check on the update server through AppVersionManager.
 */
public class UpgradeUtil {
    /* The app's id and signing secret on the update server. */
    private static final String APP_ID = "YOUR_APP_ID";
    private static final String APP_SECRET = "YOUR_APP_SECRET";

    /**
     * An active check (the user asked) shows the loading view, then every answer; otherwise the
     * library's remind policy decides whether this check runs and only a newer version is shown.
     * The check names the province of the car's last location.
     */
    public static void start(final boolean active) {
        final String name = Utils.getAppUpgradeName();
        VehicleLocationManager.getInstance().getProvince(new VehicleLocationManager.LocationCallback() {
            @Override
            public void getCurrentProvince(String location) {
                if (active) {
                    AppVersionManager.getInstance().activeInspect(name, location, APP_ID, APP_SECRET);
                } else {
                    AppVersionManager.getInstance().passiveInspect(name, location, APP_ID, APP_SECRET);
                }
            }
        });
    }
}
