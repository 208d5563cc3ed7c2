package com.quamedex.bases.utils;

/**
 * String to number conversion that never throws.
 */
public class CoverterUtil {

    /**
     * A null, non-numeric or out-of-range string gives 0.
     */
    public static int parseInt(String num) {
        try {
            return Integer.parseInt(num);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
