/*
 * Maps each kind of locally stored data to a fixed File under the app's cache or files
 * directories, and turns newline-separated package lists into sets.
 */
package cn.mellator.user.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class LocalData {

    public static File getLocalImageFile(Context context) {
        return new File(context.getExternalCacheDir(), "pic");
    }

    public static File getTokenFile(Context context) {
        return new File(context.getExternalCacheDir(), ".roadbox/token");
    }
    public static File getUserFile(Context context) {
        return new File(context.getExternalCacheDir(), ".roadbox/user");
    }


    public static File getTrackFile(Context context) {
        // Unlike the token and user files, the track directory goes through getDiskCacheDir, so it
        // falls back to internal storage when the external cache is unavailable.
        return new File(FileUtils.getDiskCacheDir(context), ".roadbox/track");
    }
    public static File getBlackPackageName(Context context) {
        return new File(context.getFilesDir(), ".roadbox/bpkg");
    }

    public static File getAuthPackageFile(Context context) {
        return new File(context.getFilesDir(), "df_user_pkg");
    }

    // 返回Set<String>格式的禁止列表，黑名单包名（按换行符分隔）
    public static Set<String> blackPackageName2Set(String str) {
        // Empty lines are dropped and duplicates collapse. For example, a, an empty line, then a
        // gives a set holding only a.
        Set<String> set = new HashSet<>();
        if (!TextUtils.isEmpty(str)) {
            // Splits on \n only, so a line ending in \r keeps that character in the name.
            String[] split = str.split("\n");
            for (String s : split) {
                if (!TextUtils.isEmpty(s)) {
                    set.add(s);
                }
            }
        }
        return set;
    }

    // 返回Set<String>格式的字符串，白名单包名（按换行符分隔）
    public static Set<String> authString2Set(String str) {
        // Same rules as blackPackageName2Set. A null or empty input gives an empty set, never
        // null.
        Set<String> set = new HashSet<>();
        if (!TextUtils.isEmpty(str)) {
            String[] split = str.split("\n");
            for (String s : split) {
                if (!TextUtils.isEmpty(s)) {
                    set.add(s);
                }
            }
        }
        return set;
    }
}
