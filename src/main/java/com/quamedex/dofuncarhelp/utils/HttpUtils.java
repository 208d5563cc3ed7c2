/*
 * Network helpers: isAvailable and getCurrentNetType report the connection, and post sends a
 * form-encoded request on a new thread for each call. The outcome comes back through Callback on
 * the main thread. Each post builds the body from its map and opens a connection with 10-second
 * connect and read timeouts. It reads the body only for a 2xx status and disconnects before
 * calling back. For each post with a callback, exactly one of onResponse and onFailure runs.
 */
package com.quamedex.dofuncarhelp.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtils {

    /**
     * Both methods run on the main thread. onResponse gets the whole body as UTF-8 text, and
     * onFailure gets either "HTTP " with the status, e.g. "HTTP 404", or the exception's text.
     */
    public interface Callback {
        void onResponse(String response);

        void onFailure(String error);
    }

    public static boolean isAvailable(Context context) {
        return ToolsUtil.isNetworkAvailable(context);
    }

    /**
     * "1" on Wi-Fi, "2" on any other network, as the server's isWiFi parameter takes it.
     */
    public static String getCurrentNetType(Context context) {
        // With no connectivity service or no active network the answer is "2", the same as a
        // mobile network.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI ? "1" : "2";
    }

    /**
     * POSTs the parameters as a form on a background thread; the callback, if any, hears the
     * answer's text (HTTP 2xx) or the failure on the main thread.
     */
    public static void post(final Map<String, String> params, final String url, final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response = null;
                String error = null;
                HttpURLConnection conn = null;
                try {
                    StringBuilder form = new StringBuilder();
                    // Keys and values are URL-encoded in UTF-8, and the pairs are joined by '&' in
                    // the map's order; a null value becomes the text "null" through
                    // String.valueOf, e.g. {a=1, b=null} gives "a=1&b=null".
                    for (Map.Entry<String, String> e : params.entrySet()) {
                        if (form.length() > 0) {
                            form.append('&');
                        }
                        form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
                    }
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(form.toString().getBytes("UTF-8"));
                    }
                    // Reading the status sends the request and waits for the answer. Only 200 to
                    // 299 pass the check below; a status such as 301 or 500 fails with its code,
                    // and no body is read.
                    int code = conn.getResponseCode();
                    if (code / 100 == 2) {
                        ByteArrayOutputStream text = new ByteArrayOutputStream();
                        try (InputStream in = conn.getInputStream()) {
                            byte[] buf = new byte[4096];
                            for (int n; (n = in.read(buf)) > 0; ) {
                                text.write(buf, 0, n);
                            }
                        }
                        response = text.toString("UTF-8");
                    } else {
                        error = "HTTP " + code;
                    }
                } catch (Exception e) {
                    // Any failure ends here, whether a bad url, a refused connection or a timeout;
                    // error is then set and the callback reports it.
                    error = String.valueOf(e);
                } finally {
                    // Runs on success and failure alike, before the callback is queued.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                if (callback == null) {
                    return;
                }
                // Copied into finals so the main-thread Runnable can capture them.
                final String r = response;
                final String err = error;
                // A Handler on the main looper moves the callback onto the UI thread, so callers
                // may touch views in it.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (err == null) {
                            callback.onResponse(r);
                        } else {
                            callback.onFailure(err);
                        }
                    }
                });
            }
        }).start();
    }
}
