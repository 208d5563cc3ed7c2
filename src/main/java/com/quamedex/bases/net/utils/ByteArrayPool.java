package com.quamedex.bases.net.utils;

/**
 * Volley's pool of reusable byte buffers.
 */
public class ByteArrayPool extends com.android.volley.toolbox.ByteArrayPool {
    public ByteArrayPool(int sizeLimit) {
        super(sizeLimit);
    }
}
