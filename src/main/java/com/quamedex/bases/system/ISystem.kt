/*
 * Declares the platform operations callers rely on: local radio control, the navigation settings
 * component, platform name and detail with an optional fallback, and desktop window support.
 */
package com.quamedex.bases.system

import android.content.ComponentName
import com.quamedex.bases.media.MediaCtrlOrder

interface ISystem {
    fun ctrlLocalRadio(order: MediaCtrlOrder, is4And1: Boolean): Boolean

    fun navigationAppSettingsComponent(): ComponentName?

    fun platformDetail(defIfNullOrEmpty: String? = null): String?

    fun platformName(defIfNullOrEmpty: String? = null): String?

    fun supportDesktopWindow(): Boolean
}
