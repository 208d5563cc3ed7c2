package com.quamedex.dofuncarhelp.net;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

import cn.mellator.user.AccountManager;
import cn.mellator.user.bean.Token;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.quamedex.dofuncarhelp.app.QuamedexApplication;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's HTTP client, on Volley: JSON requests and images. Answers arrive on the main thread.
 * Every answer is kept in Volley's disk cache; when a later request can't reach its server, the
 * cached answer to the same request comes back through {@link CacheVolleyError}. Other failures,
 * such as Volley's AuthFailureError, reach {@link HttpCallback#onFail} as Volley gives them.
 */
public class HttpManager {

    public interface HttpCallback {
        void onSuccess(JSONObject response);

        void onFail(Exception e);
    }

    private static HttpManager sInstance;

    private final RequestQueue mQueue;
    private ImageLoader mImageLoader;

    private HttpManager() {
        mQueue = Volley.newRequestQueue(QuamedexApplication.getAppContext());
    }

    public static synchronized HttpManager getInstance() {
        if (sInstance == null) {
            sInstance = new HttpManager();
        }
        return sInstance;
    }

    /**
     * POSTs the parameters as a JSON object.
     */
    public void doJson(String url, Map<String, ?> params, HttpCallback callback) {
        JSONObject body = new JSONObject(params);
        mQueue.add(newRequest(Request.Method.POST, url, body, callback));
    }

    public void doGet(String url, HttpCallback callback) {
        mQueue.add(newRequest(Request.Method.GET, url, null, callback));
    }

    public synchronized ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(mQueue, new ImageLoader.ImageCache() {
                private final LruCache<String, Bitmap> mCache = new LruCache<>(20);

                @Override
                public Bitmap getBitmap(String url) {
                    return mCache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    mCache.put(url, bitmap);
                }
            });
        }
        return mImageLoader;
    }

    private Request<JSONObject> newRequest(int method, String url, final JSONObject body, final HttpCallback callback) {
        final JsonObjectRequest[] request = new JsonObjectRequest[1];
        request[0] = new JsonObjectRequest(method, url, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback == null) {
                    return;
                }
                Cache.Entry entry = null;
                if (error instanceof NetworkError || error instanceof TimeoutError) {
                    entry = mQueue.getCache().get(request[0].getCacheKey());
                }
                callback.onFail(entry == null ? error : new CacheVolleyError(new NetworkResponse(entry.data), error));
            }
        }) {
            /** The account's cached token goes along as Authorization, as the account SDK's requests send it. */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>(super.getHeaders());
                Token token = AccountManager.get().getCacheToken();
                if (token != null && !TextUtils.isEmpty(token.getToken())) {
                    headers.put("Authorization", token.getToken());
                }
                return headers;
            }

            /** Requests to one URL with different parameters are cached apart. */
            @Override
            public String getCacheKey() {
                return body == null ? super.getCacheKey() : super.getCacheKey() + "#" + body;
            }
        };
        return request[0];
    }
}
