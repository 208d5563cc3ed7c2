/*
 * Holds the Build.MODEL value that SystemEnvKt matches to pick TS7.
 */
@file:JvmName("TopWaySystemKt")

package com.quamedex.bases.system.tw

const val PLATFORM_TS7 = "sp7731e_1h10_native"
