/*
 * Callbacks for a request: the response text, or the failure.
 */
package com.quamedex.upgrade.utils;

/**
 * 网络操作回调接口
 *
 */
public interface HttpCallbackListener {
    void onFinish(String response);

    void onError(Exception e);
}
