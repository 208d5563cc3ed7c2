package cn.mellator.user.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.LruCache;

import cn.mellator.user.util.LocalData;

import com.jakewharton.disklrucache.DiskLruCache;
import com.quamedex.bases.utils.DFLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Two-level bitmap cache for ImageLoader: an in-memory LruCache backed by a DiskLruCache in the
 * directory that LocalData.getLocalImageFile returns. getBitmap checks memory first, then disk,
 * and copies disk hits into memory. putBitmap always writes to memory and adds a PNG copy on disk
 * only when the key is not stored there yet. If opening the disk cache fails, it stays null and
 * both paths use memory alone.
 */
public class BitmapCache implements  ImageLoader.ImageCache{


    private static final String TAG     = "BitmapCache";
    private LruCache<String, Bitmap> lruCache;
    private Context                 mContext;

    private static final int MAX_SIZE = 1024 * 10240; //10M图片缓存

    private DiskLruCache mDiskLruCache;

    public BitmapCache(Context context) {
        mContext = context;
        // maxMemory is in bytes and sizeOf also counts bytes, so the memory cache holds at most an
        // eighth of the heap limit; a 256 MB heap gives 32 MB.
        final int maxMemory = (int)(Runtime.getRuntime().maxMemory() / 8);
        lruCache = new LruCache<String, Bitmap>(maxMemory) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
        initDiskLruCache();
    }

    private void initDiskLruCache() {
        //打开缓存文件

        if(mDiskLruCache == null || mDiskLruCache.isClosed()){
            try {
                // App version 1 with one value per entry; value index 0 is the only stream that
                // reads and writes use.
                mDiskLruCache = DiskLruCache.open(LocalData.getLocalImageFile(mContext), 1, 1, MAX_SIZE);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void evictAll() {
        lruCache.evictAll();
    }

    @Override
    public Bitmap getBitmap(String url) {
        if (TextUtils.isEmpty(url)) return null;
        if (lruCache.get(url) != null ) {
            DFLog.d(TAG, "内存中读取图片");
            return lruCache.get(url);
        }else{
            try{
                DiskLruCache.Snapshot snapShot = mDiskLruCache != null ? mDiskLruCache.get(url) : null;
                if (snapShot != null) {
                    Bitmap bitmap = null;
                    if ((snapShot) != null){
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // RGB_565 takes 2 bytes per pixel, half of ARGB_8888, so images read from
                        // disk use less memory.
                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                        InputStream input = snapShot.getInputStream(0);
                        try {
                            bitmap = BitmapFactory.decodeStream(input, null, options);
                        } finally {
                            // Closing the snapshot releases its file stream even when decoding
                            // throws.
                            snapShot.close();
                        }

                        // A failed decode returns null without caching, so ImageLoader falls
                        // through to a network request.
                        if (bitmap != null){
                            //保存到内存
                            lruCache.put(url, bitmap);
                        }
                        DFLog.d(TAG, "存储中读取图片");
                    }
                    return bitmap;
                }
            }catch(Throwable t){
                // Any disk or decode error, including running out of memory, is printed and
                // treated as a miss.
                t.printStackTrace();
            }
        }

        return null;
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        //保存到内存中
        lruCache.put(url, bitmap);

        //保存到本地
        try {
            // The snapshot only checks whether the key is present and is closed at once; an
            // existing disk entry is never overwritten.
            DiskLruCache.Snapshot existing = mDiskLruCache != null ? mDiskLruCache.get(url) : null;
            if (existing != null) {
                existing.close();
            }
            if (mDiskLruCache != null && existing == null) {
                DiskLruCache.Editor editor = mDiskLruCache.edit(url);
                if (editor != null) {
                    OutputStream stream = editor.newOutputStream(0);
                    try {
                        // PNG is lossless, so the quality value has no effect; a failed compress
                        // aborts the edit, so no partial entry is kept.
                        if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)) {
                            editor.commit();
                        } else {
                            editor.abort();
                        }
                    } finally {
                        stream.close();
                    }
                }
                // Flushing writes the journal so a committed entry can still be found after a
                // restart.
                mDiskLruCache.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
