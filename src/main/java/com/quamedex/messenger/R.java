package com.quamedex.messenger;

public final class R {
    private R() {
    }
}
