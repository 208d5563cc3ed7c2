/*
 * Keeps records as JSON objects, one per line, in plain files and serves them through a single
 * shared instance. insert writes one object per call, queryData parses every line back into a
 * list, and isExists scans that list for a matching "wmmId". delete rebuilds a file without the
 * matching records. delete takes the ReentrantLock and then calls queryData and insert, which take
 * it again, so it relies on the lock being reentrant.
 */
package com.quamedex.dofuncarhelp.utils;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

public class FileStorageManager {
    private static final String TAG = "FileStorageManager";

    private static FileStorageManager mInstance;
    /**
     * lock serializes insert, queryData and the whole of a delete. deleteLock keeps delete calls
     * apart from each other.
     */
    private Lock lock = new ReentrantLock();
    private Object deleteLock = new Object();

    /**
     * Creates the instance lazily; method-level synchronization keeps two threads from creating
     * separate instances.
     */
    public static synchronized FileStorageManager getInstance() {
        if (mInstance == null) {
            mInstance = new FileStorageManager();
        }
        return mInstance;
    }

    /**
     * 私有构造方法外部无法实例化
     */
    private FileStorageManager() {
    }

    /**
     * 删除指定标记的数据
     */
    public void delete(String pathname, String flag) {
        synchronized (deleteLock) {
            lock.lock();
            try {
            // Removes every record whose "wmmId" equals flag, not only the first: with records A,
            // B, A and flag A, the file is deleted and only B is written back. Survivors are
            // re-inserted in their original order with append true.
            if (isExists(pathname, flag)) {
                List<JSONObject> list = queryData(pathname);
                if (list != null && list.size() > 0) {
                    File file = new File(pathname);
                    file.delete();
                    Iterator<JSONObject> iterator = list.iterator();
                    while (iterator.hasNext()) {
                        JSONObject obj = iterator.next();
                        if (TextUtils.equals(obj.optString("wmmId"), flag)) {
                            iterator.remove();
                        } else {
                            insert(file.getName(), obj, true);
                        }
                    }
                }
            }
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * 删除文件
     */
    public void deleteAll(String pathname) {
        // Does not take the lock, and removes only a regular file; a directory path is left alone.
        File file = new File(pathname);
        if (file.exists() && file.isFile()) {
            file.delete();
        }
    }

    /**
     * 插入数据
     */
    public void insert(String pathname, JSONObject descobj, boolean append) {
        FileOutputStream fos = null;
        try {
            lock.lock();
            File file = FileUtils.createFile(pathname);
            // With append false the file is truncated and holds only this object; with true the
            // object is added as a new line.
            fos = new FileOutputStream(file, append);
            OutputStreamWriter outputWriter = new OutputStreamWriter(fos);
            // The trailing newline keeps one object per line, which queryData relies on when
            // parsing line by line.
            outputWriter.write(descobj.toString() + "\n");
            outputWriter.flush();
            outputWriter.close();
            fos.close();

            LogUtils.e(TAG, "插入成功--");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * 是否存在
     */
    public boolean isExists(String pathname, String flag) {
        List<JSONObject> list = queryData(pathname);
        if (list != null && list.size() > 0) {
            for (JSONObject obj : list) {
                // Compares flag with each record's "wmmId", where a missing key reads as an empty
                // string; a missing or unreadable file counts as not found.
                if (TextUtils.equals(flag, obj.optString("wmmId"))) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 查询数据
     */
    public List<JSONObject> queryData(String pathname) {
        FileInputStream inputStream = null;
        BufferedReader br = null;
        try {
            lock.lock();
            File file = new File(pathname);
            // A missing file returns null, while an existing empty file returns an empty list.
            if (!file.exists()) {
                LogUtils.e(TAG, "文件不存在");
                return null;
            }
            inputStream = new FileInputStream(file);
            br = new BufferedReader(new InputStreamReader(inputStream, "utf8"));
            String temp = null;
            List<JSONObject> objects = new ArrayList<>();
            while ((temp = br.readLine()) != null) {
                // Any line that is not valid JSON aborts the whole read, and the method returns
                // null.
                objects.add(new JSONObject(temp));
            }
            br.close();
            inputStream.close();

            return objects;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
            try {
                if (br != null) br.close();
                if (inputStream != null) inputStream.close();
            } catch (IOException ignored) {
            }
        }
        return null;
    }
}
