/*
 * Builds the hidden storage folder path as external storage root, then ".stealth", then "variety",
 * ending with a separator.
 */
package com.quamedex.bases.utils

import android.os.Environment

import java.io.File

fun stealthBasePath(): String {
    val sdcardRoot = Environment.getExternalStorageDirectory().absolutePath
    val hidden = ".stealth"
    val stealthRoot = "variety"
    return sdcardRoot + File.separator + hidden +
            File.separator + stealthRoot + File.separator
}
