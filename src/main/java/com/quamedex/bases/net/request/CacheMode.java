/*
 * Cache policy a Request carries; ONLY_NETWORK is its one value.
 */
package com.quamedex.bases.net.request;

public enum CacheMode {
    ONLY_NETWORK
}
