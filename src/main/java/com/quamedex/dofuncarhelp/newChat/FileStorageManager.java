/*
 * Stores JSON objects one per line in a text file and reads, appends and removes them. insert,
 * queryData and delete hold one shared ReentrantLock while they use the file. Because that lock is
 * reentrant, delete can call isExists, queryData and insert while already holding it. delete also
 * holds syncLock, while deleteAll takes no lock at all. Callers reach it through a lazily created
 * singleton.
 */
package com.quamedex.dofuncarhelp.newChat;

import android.text.TextUtils;

import com.quamedex.dofuncarhelp.utils.FileUtils;
import com.quamedex.dofuncarhelp.utils.LogUtils;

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
    private static final String TAG = FileStorageManager.class.getSimpleName();
    private static FileStorageManager mInstance;

    /**
     * Taken only by delete, around its use of lock.
     */
    private Object syncLock = new Object();

    // 锁对象
    private Lock lock = new ReentrantLock();


    private FileStorageManager() {
    }

    /**
     * Synchronized so two first callers can't create two instances.
     */
    public synchronized static FileStorageManager getInstance() {
        if (mInstance == null) mInstance = new FileStorageManager();
        return mInstance;
    }

    /**
     * attachFlag true appends a line; false truncates the file so it holds only this object. Each
     * object is followed by a newline, which queryData relies on to split records.
     */
    public void insert(String filePath, JSONObject mJsonObject, boolean attachFlag) {
        try {
            lock.lock();
            File file = FileUtils.createFile(filePath);
            try (FileOutputStream fos = new FileOutputStream(file, attachFlag);
                 OutputStreamWriter osw = new OutputStreamWriter(fos)) {
                osw.write(mJsonObject.toString() + "\n");
                osw.flush();
            }
            LogUtils.e(TAG, "插入成功--");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }

    }

    /**
     * Returns null when the file is missing or when any line fails to parse, a blank line
     * included. An empty file gives an empty list.
     */
    public List<JSONObject> queryData(String filePath) {
        try {
            lock.lock();
            File file = new File(filePath);
            if (!file.exists()) {
                LogUtils.e(TAG, "文件不存在");
                return null;
            }
            try (FileInputStream fileInputStream = new FileInputStream(file);
                 InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream, "utf8");
                 BufferedReader reader = new BufferedReader(inputStreamReader)) {  // 放在缓冲区中 速度更快
                List<JSONObject> settings = new ArrayList<>();
                String jsonLine;
                while ((jsonLine = reader.readLine()) != null) {
                    JSONObject jsonObject = new JSONObject(jsonLine);
                    settings.add(jsonObject);
                }
                return settings;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            lock.unlock();
        }
    }


    /**
     * Does nothing unless a record with messageId exists. Otherwise it reads all records, deletes
     * the file, and then passes each record whose wmmId differs to insert in append mode, using
     * the file's bare name as the path. Every matching record is dropped, duplicates included.
     */
    public void delete(String filePath, String messageId) {
        synchronized (syncLock) {
            lock.lock();
            try {
                // isExists and queryData each read the file again, each one re-entering lock.
                if (!isExists(filePath, messageId)) {
                    return;
                }
                List<JSONObject> list = queryData(filePath);
                if (list == null || list.size() <= 0) {
                    return;
                }
                File mFile = new File(filePath);
                mFile.delete();
                Iterator<JSONObject> it = list.iterator();
                while (it.hasNext()) {
                    JSONObject mJSONObject = it.next();
                    String mId = mJSONObject.optString("wmmId");
                    if (TextUtils.equals(mId, messageId)) {
                        it.remove();
                    } else {
                        insert(mFile.getName(), mJSONObject, true);
                    }
                }
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * Removes the whole file only if it is a regular file; it does not take lock.
     */
    public void deleteAll(String filePath) {
        File mFile = new File(filePath);
        if (mFile.exists() && mFile.isFile()) {
            mFile.delete();
        }

    }

    /**
     * Compares ids with optString, so a record without wmmId counts as having an empty id.
     */
    public boolean isExists(String PATH, String messageId) {
        List<JSONObject> list = queryData(PATH);
        if (list != null && list.size() > 0) {
            for (JSONObject mJson : list) {
                String mId = mJson.optString("wmmId");
                if (TextUtils.equals(messageId, mId)) {

                    return true;
                }

            }
        }
        return false;
    }
}
