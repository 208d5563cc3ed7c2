/*
 * Immutable name-value pair; NetworkResponse converts a list of these into Volley headers.
 */
package com.quamedex.bases.net.impl;

/**
 * One response header line.
 */
public class Header {
    private final String mName;
    private final String mValue;

    public Header(String name, String value) {
        mName = name;
        mValue = value;
    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }
}
