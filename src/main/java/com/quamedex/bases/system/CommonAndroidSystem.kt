/*
 * Default ISystem for ordinary Android devices: it reports Build fields as platform name and
 * detail, declines radio control, and offers no navigation settings component and no desktop
 * windows.
 */
package com.quamedex.bases.system

import android.content.ComponentName
import android.os.Build
import com.quamedex.bases.media.MediaCtrlOrder
import com.quamedex.bases.utils.DFLog

open class CommonAndroidSystem : ISystem {
    /**
     * Uses the default only when it is non-null and value is null or empty, so returnValue("",
     * null) still gives back the empty string.
     */
    private fun returnValue(value: String?, defIfNullOrEmpty: String?): String? =
        if (value.isNullOrEmpty() && defIfNullOrEmpty != null) {
            defIfNullOrEmpty
        } else {
            value
        }

    override fun ctrlLocalRadio(order: MediaCtrlOrder, is4And1: Boolean): Boolean {
        DFLog.d(
            "CommonAndroidSystem",
            "ctrlLocalRadio is not impl. do nothing.[is4And1:$is4And1, $order]"
        )
        return false
    }

    override fun platformDetail(defIfNullOrEmpty: String?): String? {
        return returnValue(Build.DEVICE, defIfNullOrEmpty)
    }

    override fun platformName(defIfNullOrEmpty: String?): String? {
        return returnValue(Build.MODEL, defIfNullOrEmpty)
    }

    override fun navigationAppSettingsComponent(): ComponentName? = null

    override fun supportDesktopWindow(): Boolean = false
}
