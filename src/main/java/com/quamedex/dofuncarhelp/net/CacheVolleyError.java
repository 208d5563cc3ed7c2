package com.quamedex.dofuncarhelp.net;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

/**
 * Handed to {@link HttpManager.HttpCallback#onFail} when the server can't be reached but an earlier
 * answer to the same request is in the cache: {@link #cache} holds that answer.
 */
public class CacheVolleyError extends VolleyError {

    public final NetworkResponse cache;

    public CacheVolleyError(NetworkResponse cache, VolleyError cause) {
        super(cause);
        this.cache = cache;
    }
}
