/*
 * Serializes JSON parameters into request body bytes in a chosen charset, UTF-8 when none is
 * given, and reports a matching JSON content type.
 */
package com.quamedex.bases.net.request;

import android.support.annotation.Nullable;

import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class JsonBody implements IRequestBodyProvider {

    private final JSONObject mJsonParams;
    private final String mCharset;

    public JsonBody(Map<String, Object> jsonParams) {
        this(jsonParams, "UTF-8");
    }

    public String getCharset() {
        return mCharset;
    }

    public JsonBody(Map<String, Object> jsonParams, String charset) {
        this(new JSONObject(jsonParams), charset);
    }

    public JsonBody(JSONObject jsonParams) {
        this(jsonParams, "UTF-8");
    }

    public JsonBody(JSONObject jsonParams, String charset) {
        this.mCharset = charset;
        this.mJsonParams = jsonParams;
    }

    @Override
    public String contentType() {
        // Locale.ROOT keeps lowercasing independent of the device locale, e.g. "UTF-8" gives
        // "utf-8" even under a Turkish locale.
        return "application/json; charset=" + mCharset.toLowerCase(Locale.ROOT);
    }

    @Override
    public byte[] toStream(Request request, @Nullable Map<String, Object> paramMap) {
        try {
            // The JSON given at construction wins; paramMap is used only when none was given, and
            // with neither, or with an unknown charset, the result is null.
            JSONObject jsonObject = mJsonParams;
            if (jsonObject == null && paramMap != null) {
                jsonObject = new JSONObject(paramMap);
            }
            if (jsonObject != null) {
                return jsonObject.toString().getBytes(mCharset);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }
}
