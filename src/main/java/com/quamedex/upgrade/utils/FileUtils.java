/*
 * File helpers for the upgrade library: deleting a path, choosing a cache directory, reading a
 * whole text file and writing a string to a file. I/O failures are only printed, so callers get an
 * empty string or nothing at all instead of an exception. getDiskCacheDir depends on App.INSTANCE
 * having been resolved.
 */
package com.quamedex.upgrade.utils;

import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class FileUtils {
    private String SDCardRoot;

    public FileUtils() {
        SDCardRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;

    }

    /**
     * 删除文件
     */
    public static boolean deleteFile(String filePath) {
        // Returns false both when the path does not exist and when the delete fails.
        File myFile = new File(filePath);
        if (myFile.exists()) {
            return myFile.delete();

        }
        return false;
    }


    public static String getDiskCacheDir() {
        String cachePath;
        // Uses the external cache when external storage is mounted or not removable. Falls back to
        // the internal files directory when that is unavailable or when getExternalCacheDir
        // returns null.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            File externalCacheDir = App.INSTANCE.getExternalCacheDir();
            cachePath = externalCacheDir != null ? externalCacheDir.getPath() : App.INSTANCE.getFilesDir().getPath();
        } else {
            cachePath = App.INSTANCE.getFilesDir().getPath();
        }
        return cachePath;
    }

    /**
     * 读取文件内容
     */
    public static String readFileByPath(String path) {
        // A newline follows every line read, so the result always ends with one even if the file
        // did not. A missing, empty or unreadable file gives an empty string.
        File myFile = new File(path);
        StringBuffer sb = null;
        if (myFile.exists()) {
            FileInputStream inputStream;
            try {
                inputStream = new FileInputStream(myFile);

                BufferedReader buffer = new BufferedReader(new InputStreamReader(inputStream));
                try {
                    sb = new StringBuffer();
                    String line = "";
                    while ((line = buffer.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                } finally {
                    buffer.close();
                    inputStream.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return TextUtils.isEmpty(sb) ? "" : sb.toString();
    }

    /**
     * 将String数据写入到文件中
     */
    public static void writeDataToFile(String path, String content, boolean append) {
        try {
            File myFile = new File(path);
            // When the file is missing, its parent directories and the file itself are created
            // first.
            if (!myFile.exists()) {
                File parentFile = myFile.getParentFile();
                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }
                myFile.createNewFile();
            }
            FileOutputStream outputStream = new FileOutputStream(myFile, append);
            OutputStreamWriter outputWriter = new OutputStreamWriter(outputStream);
            try {
                // A newline is always added after the content. append chooses between adding to
                // the end of the file and overwriting it.
                outputWriter.write((content + "\n"));
                outputWriter.flush();
            } finally {
                outputWriter.close();
                outputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
