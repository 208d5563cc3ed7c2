/*
 * Percent-encodes a string like URLEncoder.encode, but also leaves ':', '/', '?', ';', '&' and '='
 * unchanged, so a whole URL keeps its structure. Safe characters are copied as they are, a space
 * becomes '+', and each run of other characters is converted to bytes in the named charset and
 * written as uppercase %XX pairs.
 */
package com.quamedex.upgrade.utils;

import java.io.CharArrayWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.BitSet;

public class URLEncoderURI {
    /**
     * Indexed by char value. Bits at 256 and above are never set, so those chars are always
     * encoded.
     */
    static BitSet safeCharSet = new BitSet(256);

    static {
        for (int i = 'a'; i <= 'z'; i++) {
            safeCharSet.set(i);
        }
        for (int i = 'A'; i <= 'Z'; i++) {
            safeCharSet.set(i);
        }
        for (int i = '0'; i <= '9'; i++) {
            safeCharSet.set(i);
        }

        safeCharSet.set(' ');
        safeCharSet.set('-');
        safeCharSet.set('_');
        safeCharSet.set('.');
        safeCharSet.set('*');
        safeCharSet.set(':');

        safeCharSet.set('/');
        safeCharSet.set('?');
        safeCharSet.set(';');
        safeCharSet.set('&');
        safeCharSet.set('=');
    }

    private URLEncoderURI() {
        super();
    }

    /**
     * 重写URLEncoder.encode方法
     *
     * @param s           要编码的字符串
     * @param charsetName 编码表
     * @return 编码好的字符串
     */
    public static String encode(String s, String charsetName)
            throws UnsupportedEncodingException {

        // s must not be null, because s.length() is called before the charset is checked.
        StringBuffer out = new StringBuffer(s.length());
        CharArrayWriter charArrayWriter = new CharArrayWriter();

        if (charsetName == null) {
            throw new NullPointerException("charsetName");
        }

        Charset charset;
        try {
            charset = Charset.forName(charsetName);
        } catch (IllegalCharsetNameException e) {
            throw new UnsupportedEncodingException(charsetName);
        } catch (UnsupportedCharsetException e) {
            throw new UnsupportedEncodingException(charsetName);
        }

        // When nothing was rewritten, the original string instance is returned.
        boolean needToChange = false;
        int i = 0;
        char c;
        while (i < s.length()) {
            c = s.charAt(i);
            if (safeCharSet.get(c)) {
                if (c == ' ') {
                    c = '+';
                    needToChange = true;
                }
                out.append(c);
                i++;
            } else {
                // Gathers the whole run of unsafe characters so that multi-byte sequences are
                // encoded in a single getBytes call.
                do {
                    charArrayWriter.write(c);
                    // A high surrogate followed by a low surrogate is kept as a pair, so it is
                    // encoded as one code point.
                    if (c >= 0xD800 && c <= 0xDBFF) {
                        if ((i + 1) < s.length()) {
                            int d = s.charAt(i + 1);
                            if (d >= 0xDC00 && d <= 0xDFFF) {
                                charArrayWriter.write(d);
                                i++;
                            }
                        }
                    }
                    i++;
                } while (i < s.length() && !safeCharSet.get((c = s.charAt(i))));

                charArrayWriter.flush();
                String str = new String(charArrayWriter.toCharArray());
                byte[] bytes = str.getBytes(charset);
                for (int j = 0; j < bytes.length; j++) {
                    out.append('%');
                    char ch;
                    // The & 0xF mask removes the sign extension of negative bytes. forDigit gives
                    // lowercase letters, and subtracting 32 makes them uppercase. For example, 'é'
                    // in UTF-8 is the bytes 0xC3 0xA9, written as %C3%A9.
                    ch = Character.forDigit((bytes[j] >> 4) & 0xF, 16);
                    if (Character.isLetter(ch)) {
                        ch -= 32;
                    }
                    out.append(ch);
                    ch = Character.forDigit(bytes[j] & 0xF, 16);
                    if (Character.isLetter(ch)) {
                        ch -= 32;
                    }
                    out.append(ch);
                }
                charArrayWriter.reset();
                needToChange = true;
            }
        }

        return (needToChange ? out.toString() : s);
    }
}
