/*
 * Each static method hands its arguments straight to the java.util.Objects method with the same
 * name and parameters, and returns its result.
 */
package com.quamedex.bases.utils;

/**
 * The members of java.util.Objects that the base libraries call.
 */
public final class Objects {
    /**
     * The private constructor keeps this holder of static methods from being instantiated.
     */
    private Objects() {
    }

    /**
     * True when both are null or a.equals(b); a null a does not throw.
     */
    public static boolean equals(Object a, Object b) {
        return java.util.Objects.equals(a, b);
    }

    public static <T> T requireNonNull(T obj) {
        return java.util.Objects.requireNonNull(obj);
    }

    public static <T> T requireNonNull(T obj, String message) {
        return java.util.Objects.requireNonNull(obj, message);
    }
}
