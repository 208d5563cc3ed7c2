/*
 * Stores values under string keys as files in an "ACache" folder inside the app's cache directory.
 * Serializable values are written with Java object serialization and JSONArray values as UTF-8
 * text. get hands out one shared instance per folder path, and every put, get and remove is
 * synchronized on that instance, so calls through it don't interleave. Failures never throw:
 * writes print the stack trace, and reads return null.
 */
package com.quamedex.dofuncarhelp.utils;

import android.content.Context;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A small cache on disk: one file per key in the app's cache folder, so values outlive the process.
 */
public class ACache {

    /**
     * Keyed by the folder's path, so every context of the app, which shares one cache directory,
     * gets the same instance.
     */
    private static final Map<String, ACache> sInstances = new HashMap<>();

    private final File mDir;

    private ACache(File dir) {
        mDir = dir;
    }

    public static synchronized ACache get(Context context) {
        File dir = new File(context.getCacheDir(), "ACache");
        ACache cache = sInstances.get(dir.getPath());
        if (cache == null) {
            cache = new ACache(dir);
            sInstances.put(dir.getPath(), cache);
        }
        return cache;
    }

    /**
     * Replaces any file already stored under the key; on failure nothing is reported to the
     * caller.
     */
    public synchronized void put(String key, Serializable value) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)))) {
            out.writeObject(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void put(String key, JSONArray value) {
        try (FileOutputStream out = new FileOutputStream(file(key))) {
            out.write(value.toString().getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The object stored under key, or null when there is none or it can't be read.
     */
    public synchronized Object getAsObject(String key) {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file(key)))) {
            return in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A value must be read back with the getter of its own format: this getter on serialized
     * bytes, or getAsObject on JSON text, fails to parse and returns null.
     */
    public synchronized JSONArray getAsJSONArray(String key) {
        try (InputStream in = new FileInputStream(file(key))) {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at the end of the file, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) {
                text.write(buf, 0, n);
            }
            return new JSONArray(text.toString("UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * False when no file exists for the key or it can't be deleted.
     */
    public synchronized boolean remove(String key) {
        return file(key).delete();
    }

    /**
     * Makes the folder on each call, so a folder removed since the last call exists again before a
     * file is opened in it; the key is used as the file name as it stands.
     */
    private File file(String key) {
        mDir.mkdirs();
        return new File(mDir, key);
    }
}
