package com.quamedex.bases.net.utils;

/**
 * Volley's output stream that takes its buffers from a ByteArrayPool.
 */
public class PoolingByteArrayOutputStream extends com.android.volley.toolbox.PoolingByteArrayOutputStream {
    public PoolingByteArrayOutputStream(ByteArrayPool pool, int size) {
        super(pool, size);
    }
}
