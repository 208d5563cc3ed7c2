package com.quamedex.bases.system;

/**
 * The system properties, read through the platform's own android.os.SystemProperties.
 */
public class SystemProperties {

    public static String get(String key, String def) {
        return android.os.SystemProperties.get(key, def);
    }
}
