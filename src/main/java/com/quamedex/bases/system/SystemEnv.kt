/*
 * Exposes the process-wide ISystem chosen in SystemEnvKt as a singleton that forwards every call
 * to it; isTopWaySystem tells whether that instance is a TopWaySystem.
 */
package com.quamedex.bases.system

import android.content.ComponentName
import com.quamedex.bases.media.MediaCtrlOrder
import com.quamedex.bases.system.tw.TopWaySystem

object SystemEnv : ISystem {
    val isTopWaySystem: Boolean
        @JvmStatic get() = mSystem is TopWaySystem

    /**
     * Read once when the object initialises; mSystem is a top-level val, so this is the same
     * instance that isTopWaySystem checks.
     */
    private val delegate = mSystem

    override fun ctrlLocalRadio(order: MediaCtrlOrder, is4And1: Boolean): Boolean =
        delegate.ctrlLocalRadio(order, is4And1)

    override fun navigationAppSettingsComponent(): ComponentName? =
        delegate.navigationAppSettingsComponent()

    override fun platformDetail(defIfNullOrEmpty: String?): String? =
        delegate.platformDetail(defIfNullOrEmpty)

    override fun platformName(defIfNullOrEmpty: String?): String? =
        delegate.platformName(defIfNullOrEmpty)

    override fun supportDesktopWindow(): Boolean = delegate.supportDesktopWindow()
}
