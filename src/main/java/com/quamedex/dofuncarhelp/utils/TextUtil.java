package com.quamedex.dofuncarhelp.utils;

/**
 * Text checks for values that come from servers and files.
 */
public class TextUtil {

    /**
     * True for null, blank text and the text "null".
     */
    public static boolean isEmptyOrNull(String str) {
        return str == null || str.trim().isEmpty() || "null".equals(str);
    }
}
