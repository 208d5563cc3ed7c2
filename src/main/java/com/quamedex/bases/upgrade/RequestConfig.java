package com.quamedex.bases.upgrade;

/**
 * Where and as whom a session checks for updates and reports a finished upgrade.
 */
public interface RequestConfig {
    String cid();

    String originFlagForRequestHeader();

    String reportUrl();

    String requestUrl();

    String strategyId();
}
