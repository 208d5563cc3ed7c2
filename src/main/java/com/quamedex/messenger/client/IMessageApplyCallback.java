/*
 * Callback that receives an android.os.Message through onApply.
 */
package com.quamedex.messenger.client;

import android.os.Message;

public interface IMessageApplyCallback {
    void onApply(Message message);
}
