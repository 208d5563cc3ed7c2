package com.quamedex.dofuncarhelp.utils;

import com.quamedex.dofuncarhelp.app.QuamedexApplication;

import java.util.Map;
import java.util.TreeMap;

public class StringUtil {

    public static String getStringFromRes(int resId) {
        return QuamedexApplication.getAppContext().getString(resId);
    }

    /**
     * A whole or decimal number without sign, such as "3600" or "1024.5".
     */
    public static boolean isNumeric(String str) {
        return str != null && str.matches("\\d+(\\.\\d+)?");
    }

    /**
     * The text that a request's signature is made from: the parameters sorted by name, as
     * name=value joined by '&'.
     */
    public static String getSig(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }
}
