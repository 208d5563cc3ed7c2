package cn.mellator.user.net;

import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ImageView;

import cn.mellator.user.util.MD5Util;

/**
 * Loads bitmaps on the main thread through a caller-supplied ImageCache and falls back to an
 * ImageRequest network fetch. Each cache key combines the URL with the requested size and scale
 * type, so the same URL at two sizes is cached twice. A cache hit is reported at once with
 * isImmediate true. A fetched bitmap is stored under the key first and then reported with
 * isImmediate false.
 */
public class ImageLoader {

    private ImageCache mImageCache;

    public ImageLoader(ImageCache imageCache) {
        mImageCache = imageCache;
    }

    public interface ImageCache {
        Bitmap getBitmap(String url);
        void putBitmap(String url, Bitmap bitmap);
    }

    public interface ImageListener {
        void onResponse(Bitmap response, boolean isImmediate);
        void onError(Exception error);
    }

    /** 构造cacheKey，避免KEY冲突. */
    private static String getCacheKey(String url, int maxWidth, int maxHeight,
                                      ImageView.ScaleType scaleType) {
        // The hashed text is, for example, "#W100#H50#S" + scale ordinal + url; the url length +
        // 12 is only a starting capacity for the builder.
        return MD5Util.getHashMD5(new StringBuilder(url.length() + 12).append("#W").append(maxWidth)
                .append("#H").append(maxHeight).append("#S").append(scaleType.ordinal()).append(url)
                .toString());
    }

    /**
     * 抛出线程不安全异常
     */
    private void throwIfNotOnMainThread()
    {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("ImageLoader must be invoked from the main thread.");
        }
    }

    /**
     * 对外的get函数.
     * @param requestUrl 请求地址
     * @param imageListener 监听图片结果
     */
    public void get(String requestUrl, final ImageListener imageListener) {
        get(requestUrl, imageListener, 0, 0, ImageView.ScaleType.CENTER_INSIDE);
    }


    public void get(String requestUrl, final ImageListener imageListener, int maxWidth, int maxHeight,
                    ImageView.ScaleType scaleType) {
        // A null listener returns before the thread check, so nothing is looked up, fetched or
        // cached.
        if (imageListener == null) return;
        // 检测线程异常
        throwIfNotOnMainThread();

        final String cacheKey = getCacheKey(requestUrl, maxWidth, maxHeight, scaleType);

        final Bitmap cachedBitmap = mImageCache.getBitmap(cacheKey);

        if (cachedBitmap != null) {
            //从缓存中加载
            imageListener.onResponse(cachedBitmap, true);

        } else {

            //入队列去请求
            ImageRequest newRequest = new ImageRequest(requestUrl, maxWidth, maxHeight, scaleType, Bitmap.Config.RGB_565);
            newRequest.request(new ImageListener() {
                @Override
                public void onResponse(Bitmap response, boolean isImmediate) {
                    // Stores the bitmap under the size-specific key, not the raw URL, so a later
                    // call with the same size and scale type is served from the cache.
                    mImageCache.putBitmap(cacheKey, response);
                    imageListener.onResponse(response, false);
                }

                @Override
                public void onError(Exception error) {
                    imageListener.onError(error);
                }
            });

        }

    }


}
