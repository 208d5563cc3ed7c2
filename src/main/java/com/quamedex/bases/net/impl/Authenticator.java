package com.quamedex.bases.net.impl;

import com.quamedex.bases.net.request.Request;

/**
 * 当状态码为401，认证时使用
 *
 */
public interface Authenticator {

    /**
     * 认证后构建新的请求
     * @param request 原始请求
     * @return 新的请求，为空时按请求失败回调
     */
    Request authenticate(Request request);
}
