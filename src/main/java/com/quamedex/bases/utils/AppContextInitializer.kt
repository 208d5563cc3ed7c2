package com.quamedex.bases.utils

import android.app.Application

/**
 * Finds the process's Application for App.context.
 */
object AppContextInitializer {
    fun init(): Application =
        AppUtils.getApplication() ?: throw IllegalStateException("no Application in this process")
}
