/*
 * Sends an HTTP request on a new thread named HttpRequestUtil: a JSON body makes it a POST, and a
 * null body leaves it a GET. The listener gets onFinish with the UTF-8 body only for a 200 reply,
 * and onError for any other status or any exception, both on that worker thread. A null listener
 * is simply skipped.
 */
package com.quamedex.upgrade.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

/**
 * Plain HTTP calls of the upgrade library. Each runs on its own thread and answers the listener
 * there, with the body of a 200 reply or the failure.
 */
public class HttpRequestUtil {

    /**
     * POSTs the parameters as one JSON object.
     */
    public static void doJsonPost(String url, Map<String, String> params, HttpCallbackListener listener) {
        // The map's keys become the JSON property names, and the object's string form is the body
        // that send writes.
        send(url, new JSONObject(params).toString(), listener);
    }

    public static void sendGetHttpRequest(String url, HttpCallbackListener listener) {
        send(url, null, listener);
    }

    private static void send(final String url, final String json, final HttpCallbackListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                String response;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    // Connecting and reading each get ten seconds, so a silent server ends in
                    // onError instead of a thread that waits forever.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    // With a null body the method stays the default GET and no output stream is
                    // opened.
                    if (json != null) {
                        conn.setRequestMethod("POST");
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                        OutputStream out = conn.getOutputStream();
                        out.write(json.getBytes("UTF-8"));
                        out.close();
                    }
                    int code = conn.getResponseCode();
                    // Any status but 200, including other 2xx codes, is thrown as an IOException
                    // so that it reaches onError.
                    if (code != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + code + " " + url);
                    }
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    // Reads in 4096-byte chunks until read returns -1 at the end of the stream.
                    for (int n; (n = in.read(buf)) != -1; ) {
                        body.write(buf, 0, n);
                    }
                    in.close();
                    response = body.toString("UTF-8");
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onError(e);
                    }
                    // Returning here keeps onFinish from also being called after an error.
                    return;
                } finally {
                    // The finally block disconnects on both paths, before onFinish runs below.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                // Sits outside the try, so an exception thrown inside onFinish is not reported
                // through onError.
                if (listener != null) {
                    listener.onFinish(response);
                }
            }
        }, "HttpRequestUtil").start();
    }
}
