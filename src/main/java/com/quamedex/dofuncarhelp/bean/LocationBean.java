package com.quamedex.dofuncarhelp.bean;

import java.io.Serializable;

/**
 * The vehicle's last location as VehicleLocationManager caches it.
 */
public class LocationBean implements Serializable {
}
