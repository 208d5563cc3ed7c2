package com.quamedex.dofuncarhelp.net;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the parameter map of a request, in the order the values are added.
 */
public class ParamBuilder {

    private final Map<String, String> params = new LinkedHashMap<>();

    public static ParamBuilder create() {
        return new ParamBuilder();
    }

    public ParamBuilder add(String key, String value) {
        params.put(key, value);
        return this;
    }

    public Map<String, String> build() {
        return params;
    }
}
