/*
 * Gives a single shared Application context, created by AppContextInitializer on first access.
 */
package com.quamedex.bases.utils

import android.app.Application

object App {
    val context: Application by lazy { AppContextInitializer.init() }
}
