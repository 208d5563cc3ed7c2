/*
 * Fluent builder for Request objects: a subclass supplies the instance through createRequest,
 * which the constructor calls once. Each setter writes one field of that instance and returns the
 * builder, and build() checks the URL and hands back the same instance.
 */
package com.quamedex.bases.net.request;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class BaseBuilder {

    /**
     * The single Request being filled. build() returns this object, not a copy, so setter calls
     * made after build() still change it.
     */
    protected Request request;

    /**
     * createRequest runs from this constructor, before any subclass field initializers have run.
     */
    public BaseBuilder() {
        request = createRequest();
    }

    public BaseBuilder method(String method) {
        request.requestMethod = method;
        return this;
    }

    public BaseBuilder tag(Object tag) {
        request.tag = tag;
        return this;
    }

    public BaseBuilder url(String url) {
        request.url = url;
        return this;
    }

    /**
     * The map is created on the first call and keeps insertion order; a repeated key replaces the
     * earlier value.
     */
    public BaseBuilder addParam(String key, @NonNull Object value) {
        Map<String, Object> params = request.params;
        if (params == null) {
            params = new LinkedHashMap<>();
            request.params = params;
        }
        params.put(key, value);
        return this;
    }

    public BaseBuilder body(IRequestBodyProvider body) {
        request.bodyProvider = body;
        return this;
    }

    public BaseBuilder beanClass(Class<?> clazz) {
        request.clazz = clazz;
        return this;
    }

    public BaseBuilder parser(IParser parser) {
        request.parser = parser;
        return this;
    }

    public BaseBuilder callback(RequestCallback callback) {
        request.callback = callback;
        return this;
    }

    /**
     * 设置是否在主线程回调，否则在子线程
     */
    public BaseBuilder callbackOnMainThread(boolean on) {
        request.callbackOnMainThread = on;
        return this;
    }

    public BaseBuilder requestConfig(RequestOption option) {
        request.requestOption = option;
        return this;
    }

    /**
     * 请求缓存
     * @param cacheKeys 参数中不需要计算在请求唯一标识中的key
     */
    public BaseBuilder excludeCacheKeys(String... cacheKeys) {
        // The array reference is stored as given, so later changes the caller makes to it are
        // visible in the request.
        request.excludeCacheKeys = cacheKeys;
        return this;
    }

    /**
     * 设置缓存
     * @param cacheMode 缓存模式
     */
    public BaseBuilder setCacheMode(CacheMode cacheMode) {
        request.cacheMode = cacheMode;
        return this;
    }

    protected abstract Request createRequest();

    /**
     * 构建Request对象
     * @return Request
     * @throws IllegalArgumentException       URL为空
     */
    public final Request build() {
        // Only a null or empty URL is rejected here; no other field is checked.
        if (TextUtils.isEmpty(request.url)) {
            throw new IllegalArgumentException("url must be not empty.");
        }
        return request;
    }
}
