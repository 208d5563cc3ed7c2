package com.quamedex.messenger;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An EMQ push message as the message service hands it on (what=9999, Bundle "data").
 */
public class EmqMessage {
    public String msgId;
    public String taskId;
    /**
     * The least time in ms between two deliveries of one msgId+taskId; 0 or less: no limit.
     */
    public long msgTime;
    public String content;

    /**
     * Null when the text is empty or not a JSON object.
     */
    public static EmqMessage parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            EmqMessage message = new EmqMessage();
            message.msgId = object.optString("msgId");
            message.taskId = object.optString("taskId");
            message.msgTime = object.optLong("msgTime");
            message.content = object.optString("content");
            return message;
        } catch (JSONException e) {
            return null;
        }
    }
}
