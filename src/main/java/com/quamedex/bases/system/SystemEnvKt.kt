/*
 * Chooses the ISystem once: TS7 when the TopWay utility class loads and the model equals
 * PLATFORM_TS7, TopWaySystem for other TopWay devices, otherwise CommonAndroidSystem.
 */
@file:JvmName("SystemEnvKt")

package com.quamedex.bases.system

import android.os.Build
import android.util.Log
import com.quamedex.bases.system.tw.PLATFORM_TS7
import com.quamedex.bases.system.tw.TopWaySystem
import com.quamedex.bases.system.tw.platform.TS7

internal val mSystem: ISystem = if (isTopWay()) {
    if (Build.MODEL == PLATFORM_TS7) {
        TS7()
    } else {
        TopWaySystem()
    }
} else {
    CommonAndroidSystem()
}

/**
 * Any exception from the class lookup is logged and means false.
 */
private fun isTopWay(): Boolean =
    try {
        Class.forName("android.tw.john.TWUtil")
        true
    } catch (e: Exception) {
        Log.e("variety-SystemEnv", "class[android.tw.john.TWUtil] not found.")
        false
    }
