/*
 * Gathers file helpers. Instance methods build paths under the external storage root taken at
 * construction. Static methods create, size, delete, read and write files, read a key from a
 * properties file, and pick a cache directory. writeDataToFile creates parent directories, writes
 * the text plus a newline and syncs it to disk. readFileByPath returns the text with a newline
 * after every line, or an empty string when the file is missing. Errors are printed rather than
 * thrown, except in the two creators that declare IOException.
 */
package cn.mellator.user.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Properties;

public class FileUtils {
    private static final String TAG = FileUtils.class.getSimpleName();
    /**
     * Ends with a separator, so callers pass relative names without a leading slash.
     */
    private String SDCardRoot;

    public FileUtils() {
        //得到当前外部存储设备的目录（/SDCARD）
        SDCardRoot = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator;
    }

    /**
     * 在SD卡上创建文件
     */
    public File createFileInSDCard(String fileName, String dir)
            throws IOException {
        File file = new File(SDCardRoot + dir + File.separator + fileName);
        // Does not create the directory, and createNewFile throws IOException when it is absent.
        // That is why writeToSDCardInput calls createDirInSDCard first.
        file.createNewFile();
        return file;
    }

    /**
     * 在SD卡上创建目录
     */
    public File createDirInSDCard(String dirName) {
        File dir = new File(SDCardRoot + dirName + File.separator);
        // mkdir creates only the last level, so the parents of dirName must already exist.
        dir.mkdir();
        return dir;
    }

    /**
     * 判断SD卡上的文件是否存在
     */
    public boolean isFileExist(String fileName, String path) {
        File file = new File(SDCardRoot + path + File.separator + fileName);
        return file.exists();
    }

    /**
     * 将一个InputStream里面的数据写入到SD卡中
     */
    public File writeToSDCardInput(String path, String fileName, InputStream input) {
        File file = null;
        OutputStream output = null;
        try {
            createDirInSDCard(path);
            file = createFileInSDCard(fileName, path);
            output = new FileOutputStream(file);
            // Copies in 4 KB chunks until read returns -1. On any failure the method returns null
            // instead of the file. The input stream is not closed here.
            byte[] buffer = new byte[4 * 1024];
            int temp;
            while ((temp = input.read(buffer)) != -1) {
                output.write(buffer, 0, temp);
            }
            output.flush();
        } catch (Exception e) {
            e.printStackTrace();
            file = null;
        } finally {
            try {
                output.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    public static boolean isFile(String path) {
        return isFile(new File(path));
    }

    public static boolean isFile(File file) {
        return null != file && file.exists() && file.isFile();
    }

    public static long getFileSize(String path) {
        // Missing paths and directories give 0.
        return isFile(path) ? getFileSize(new File(path)) : 0;
    }

    public static long getFileSize(File file) {
        if (null != file && file.exists() && file.isFile()) {
            try {
                FileInputStream fis = new FileInputStream(file);
                long size = fis.available();
                fis.close();
                return size;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 0 also stands for a read error.
        return 0;
    }

    public static File createFile(String path) throws IOException {
        File file = new File(path);
        // An existing file is returned as it is, without clearing it. writeDataToFile's append
        // flag decides whether old content stays.
        if (!file.exists()) {
            File dir = file.getParentFile();
            if (!dir.exists()) {
                dir.mkdirs();
            }
            file.createNewFile();
        }
        return file;
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            return file.delete();
        }
        return false;
    }

    public static void deleteAllDirOrFile(File file) {
        if (file.exists()) {
            // Children go first because File.delete refuses a non-empty directory.
            if (file.isDirectory()) {
                File[] fs = file.listFiles();
                if (null != fs && fs.length > 0) {
                    for (File f : fs) {
                        deleteAllDirOrFile(f);
                    }
                }
                file.delete();
            } else if (file.isFile()) {
                file.delete();
            }
        }
    }

    /**
     * True when closeable is null or closes without an IOException.
     */
    private static boolean safeClose(Closeable closeable) {
        boolean flag = false;
        if (null != closeable) {
            try {
                closeable.close();
                flag = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            flag = true;
        }
        return flag;
    }

    public static void writeDataToFile(String absolutePath, String content, boolean append) {
        FileOutputStream out = null;
        OutputStreamWriter w = null;
        try {
            File file = FileUtils.createFile(absolutePath);
            out = new FileOutputStream(file, append);
            w = new OutputStreamWriter(out);
            // Each write ends with a newline, and readFileByPath adds one after each line, so text
            // without carriage returns reads back unchanged.
            w.write(content + "\n");
            w.flush();
            // sync forces the bytes to the storage device, so the record is on disk before the
            // method returns.
            out.getFD().sync();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            safeClose(out);
            safeClose(w);
        }
    }

    public static String readFileByPath(String absolutePath) {
        StringBuffer sb = null;
        File file = new File(absolutePath);
        if (null != file && file.exists() && file.isFile()) {
            InputStream in = null;
            BufferedReader br = null;
            try {
                in = new FileInputStream(file);
                br = new BufferedReader(new InputStreamReader(in));
                sb = new StringBuffer();
                String body = null;
                while ((body = br.readLine()) != null) {
                    sb.append(body + "\n");
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                safeClose(in);
                safeClose(br);
            }
        }
        // A missing or empty file gives an empty string. A read error returns the lines read
        // before it. The result is never null.
        return TextUtils.isEmpty(sb) ? "" : sb.toString();
    }


    public static String readProp(String propPath, String propKey, String defaultValue) {
        try {
            final File file = new File(propPath);
            String prop = defaultValue;
            if (file.isFile() && file.canRead()) {
                Log.i(TAG, "readProp " + file.getAbsolutePath());
                Properties props = new Properties();
                InputStream fis = new FileInputStream(file);
                InputStreamReader isr = null;
                try {
                    isr = new InputStreamReader(fis, "UTF-8");
                    props.load(isr);
                    prop = props.getProperty(propKey);
                } finally {
                    safeClose(isr);
                    safeClose(fis);
                }
                // A file without the key leaves prop null, so the method falls through to
                // defaultValue. An unreadable file or a parse error also returns defaultValue.
                if (prop != null) {
                    Log.i(TAG, "property [" + propKey + "]: " + prop);
                    return prop;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    //读取用户配置文件
    public static String readUserProp(String propKey, String defaultValue) {
        // Reads propKey from a fixed user.properties file under the external storage root.
        String systemPropPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Northwind/user.properties";
        return readProp(systemPropPath, propKey, defaultValue);
    }

    public static String getDiskCacheDir(Context context) {
        String cachePath = null;
        // Prefers the app's external cache directory when external storage is mounted or built in.
        // Falls back to the internal files directory when storage is removable and unmounted, or
        // when getExternalCacheDir returns null.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            if (null != context.getExternalCacheDir()) {
                cachePath = context.getExternalCacheDir().getPath();
            } else {
                cachePath = context.getFilesDir().getPath();
            }
        } else {
            cachePath = context.getFilesDir().getPath();
        }
        return cachePath;
    }
}
