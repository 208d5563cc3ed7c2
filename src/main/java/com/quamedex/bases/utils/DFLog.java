/*
 * Static logging front end that filters on the DEBUG flag and forwards to a replaceable ILog
 * implementation, NormalLog by default. Each level method v/d/i/w/e exists with and without a
 * Throwable. The deprecated tag-less d and e take their tag from a source file name found on the
 * stack. json() and xml() pretty-print text with an indent of 2 and log it at debug level.
 */
package com.quamedex.bases.utils;

import android.text.TextUtils;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Objects;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DFLog {

    /**
     * Defaults to false, so every gated method below stays silent until a caller sets it; setTag,
     * flush, json(String, JSONArray) and both xml methods do not check it.
     */
    public static boolean DEBUG;
    public static String TAG = "DFLog";
    /**
     * The indentation to use for JSON objects
     */
    private static final int JSON_INDENT = 2;


    /**
     * volatile so that a logger installed by setLogImpl on one thread is seen by logging calls on
     * other threads.
     */
    private static volatile ILog sLogImpl;

    static {
        sLogImpl = new NormalLog();
    }

    public static void setLogImpl(ILog logImpl) {
        // requireNonNull throws NullPointerException with this message, which keeps sLogImpl
        // non-null.
        DFLog.sLogImpl = Objects.requireNonNull(logImpl, "logImpl can not be null.");
    }

    public static void setTag(String tag) {
        // Writes through sLogImpl directly, so the change is logged even when DEBUG is false, and
        // the entry is already tagged with the new tag.
        sLogImpl.d(tag, "Changing log tag to %s", tag);
        TAG = tag;
    }

    public static void flush(boolean release) {
        sLogImpl.flush(release);
    }

    public static void v(String tag, String msg, Object... args) {
        if (DEBUG) {
            sLogImpl.v(tag, msg, args);
        }
    }

    public static void d(String tag, String msg, Object... args) {
        if (DEBUG) {
            sLogImpl.d(tag, msg, args);
        }
    }

    @Deprecated
    public static void d(String msg, Object... args) {
        if (DEBUG) {
            sLogImpl.d(getTAG(), msg, args);
        }
    }

    private static String getTAG() {
        // Falls back to TAG; when the stack has more than four frames, the file name of element 4
        // is used, and that name can be null for frames without source file information.
        String tag = TAG;
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        if (elements.length > 4) {
            tag = elements[4].getFileName();
        }
        return tag;
    }

    public static void i(String tag, String msg, Object... args) {
        if (DEBUG) {
            sLogImpl.i(tag, msg, args);
        }
    }

    public static void w(String tag, String msg, Object... args) {
        if (DEBUG) {
            sLogImpl.w(tag, msg, args);
        }
    }

    public static void e(String tag, String msg, Object... args) {
        if (DEBUG) {
            sLogImpl.e(tag, msg, args);
        }
    }

    @Deprecated
    public static void e(String msg, Object... args) {
        if (DEBUG) {
            sLogImpl.e(getTAG(), msg, args);
        }
    }

    public static void v(String tag, Throwable t, String msg, Object... args) {
        if (DEBUG) {
            sLogImpl.v(tag, t, msg, args);
        }
    }

    public static void d(String tag, Throwable t, String msg, Object... args) {
        if (DEBUG) {
            sLogImpl.d(tag, t, msg, args);
        }
    }

    public static void i(String tag, Throwable t, String msg, Object... args) {
        if (DEBUG) {
            sLogImpl.i(tag, t, msg, args);
        }
    }

    public static void w(String tag, Throwable t, String msg, Object... args) {
        if (DEBUG) {
            sLogImpl.w(tag, t, msg, args);
        }
    }

    public static void e(String tag, Throwable t, String msg, Object... args) {
        if (DEBUG) {
            sLogImpl.e(tag, t, msg, args);
        }
    }

    /**
     * @param src : the JSON text to print, an object or an array.
     */

    public static void json(String src) {
        json(TAG, src);
    }

    /**
     * @param tag : tag
     * @param src : the JSON text to print, an object or an array.
     */

    public static void json(String tag, String src) {

        // Returns before any trimming or parsing when DEBUG is off; json(String, JSONObject)
        // checks the flag again.
        if (!DEBUG) {
            return;
        }

        if (TextUtils.isEmpty(src)) {
            sLogImpl.d(tag, "Empty/Null json content");
            return;
        }
        try {
            // Trimming lets the first-character test choose the parser; for example " [1,2]" is
            // parsed as a JSONArray, and text starting with neither '{' nor '[' is logged as
            // invalid.
            src = src.trim();
            if (src.startsWith("{")) {
                JSONObject jsonObject = new JSONObject(src);
                json(tag, jsonObject);
            } else if (src.startsWith("[")) {
                JSONArray jsonArray = new JSONArray(src);
                json(tag, jsonArray);
            } else {
                sLogImpl.e(tag, "Invalid Json : %s", src);
            }
        } catch (Exception e) {
            // Parse errors from JSONObject or JSONArray end here and log the trimmed source as
            // invalid.
            sLogImpl.e(tag, "Invalid Json : %s", src);
        }
    }

    /**
     * @param source : the JSON object to print.
     */

    public static void json(JSONObject source) {
        if (DEBUG) {
            json(TAG, source);
        }
    }

    /**
     * @param tag    : tag
     * @param source : the JSON object to print.
     */

    public static void json(String tag, JSONObject source) {
        if (DEBUG) {
            try {
                String message = source.toString(JSON_INDENT);
                // The log tag comes from getTAG(), and the passed tag is printed as the first line
                // of the message, ahead of the indented JSON.
                sLogImpl.d(getTAG(), "%s \n%s", tag, message);
            } catch (Exception e) {
                sLogImpl.e(tag, "Invalid Json");
            }
        }
    }

    /**
     * @param tag    : tag
     * @param source : the JSON array to print.
     */

    public static void json(String tag, JSONArray source) {
        // Not gated on DEBUG; json(String, String) checks the flag before it calls this method.
        try {
            String message = source.toString(JSON_INDENT);
            sLogImpl.d(tag, message);
        } catch (Exception e) {
            sLogImpl.e(tag, "Invalid Json");
        }
    }

    /**
     * @param xml : the source of log print.
     */

    public static void xml(String xml) {
        xml(TAG, xml);
    }

    /**
     * @param tag ：tag
     * @param xml ：the source of log print.
     */

    public static void xml(String tag, String xml) {
        // Not gated on DEBUG, so XML is formatted and logged whatever the flag holds.
        if (TextUtils.isEmpty(xml)) {
            sLogImpl.d(tag, "Empty/Null xml content");
            return;
        }
        try {
            Source xmlInput = new StreamSource(new StringReader(xml));
            StreamResult xmlOutput = new StreamResult(new StringWriter());
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", String.valueOf(2));
            transformer.transform(xmlInput, xmlOutput);
            // A line break is added after the first '>', which normally closes the XML declaration
            // the transformer writes, so the root element starts on its own line.
            sLogImpl.d(tag, xmlOutput.getWriter().toString().replaceFirst(">", ">\n"));
        } catch (TransformerException e) {
            // Malformed XML surfaces as a TransformerException and is logged as invalid.
            sLogImpl.e(tag, "Invalid xml");
        }
    }
}
