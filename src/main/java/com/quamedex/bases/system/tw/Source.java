package com.quamedex.bases.system.tw;

/**
 * Sources requested from the TopWay system; value is the source id it is written with.
 */
public enum Source {
    LocalRadio(1),
    LocalRadio4And1(2);

    public final int value;

    Source(int value) {
        this.value = value;
    }
}
