/*
 * Computes MD5 digests as lowercase hexadecimal text, either over a file's bytes or over a string.
 * The file path streams the file through a MessageDigest and formats the 16-byte result with
 * bytesToHexString, giving "0x" plus 32 hex digits. The string path formats through BigInteger and
 * returns 32 digits with no prefix. On failure the file path returns null and the string path
 * returns the input text.
 */
package cn.mellator.user.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    private static final String prefixString = "0x";

    /**
     * Returns null for a null or empty array; otherwise each byte becomes exactly two lowercase
     * hex digits after the "0x" prefix.
     */
    private static String bytesToHexString(byte[] srcStr) {
        StringBuilder builder = new StringBuilder(prefixString);
        if (srcStr == null || srcStr.length <= 0) {
            return null;
        }
        for (int i = 0; i < srcStr.length; i++) {
            // Masking with 0xFF maps a negative byte into 0–255, e.g. -1 becomes 255 and prints as
            // "ff" instead of a sign-extended value.
            int v = srcStr[i] & 0xFF;
            String hv = Integer.toHexString(v);
            // Single-digit values get a leading zero, so byte 10 gives "0a" and every byte takes
            // two characters.
            if (hv.length() < 2) {
                builder.append(0);
            }
            builder.append(hv);
        }
        return builder.toString();
    }


    /*
     *  获取一个文件的ｍｄ5值
     */
    public static String calculateMd5(File file) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            MessageDigest digest = MessageDigest.getInstance("MD5");

            byte[] buffer = new byte[10240];
            int length;

            // 读到 -1 时视为文件结束
            do {
                length = in.read(buffer);
                if (length > 0) {
                    digest.update(buffer, 0, length);
                }
            } while (length != -1);
            byte[] bytes = digest.digest();

            return bytesToHexString(bytes);
        } catch (NoSuchAlgorithmException e) {
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            try {
                if (in != null)
                    in.close();
            } catch (IOException e) {
            }
        }
        // Reached only after an exception was caught; the finally block has already closed the
        // stream.
        return null;
    }

    public static String getHashMD5(String text) {

        try {
            String hash = "";
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so the hash of non-ASCII text depends
            // on that setting.
            byte[] digest = md.digest(text.getBytes());
            BigInteger bigInt = new BigInteger(1, digest);
            hash = bigInt.toString(16);
            // toString(16) drops leading zeros, so a digest starting with a zero byte is padded
            // back to 32 characters.
            while (hash.length() < 32) {
                hash = "0" + hash;
            }
            return hash;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return text;
    }
}
