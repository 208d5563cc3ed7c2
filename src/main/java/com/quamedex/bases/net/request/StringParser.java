package com.quamedex.bases.net.request;

import com.android.volley.toolbox.HttpHeaderParser;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * The body as text, in the Content-Type charset or UTF-8.
 */
public class StringParser implements IParser<String> {
    @Override
    public String parse(Request request, byte[] data, Map<String, String> responseHeaders, Class<?> clazz) {
        return data == null ? null : new String(data, Charset.forName(HttpHeaderParser.parseCharset(responseHeaders, "UTF-8")));
    }
}
