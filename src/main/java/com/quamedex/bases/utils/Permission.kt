package com.quamedex.bases.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

/**
 * Returns `true` if the app has external storage permissions.
 */
fun hasExternalStoragePermissions() = hasExternalStoragePermissions(App.context)

// Despite its name, returns true when the permission is granted or runtime permissions do not apply.
private fun lacksPermission(context: Context, permission: String): Boolean {
    // Below API 23, permissions are granted at install time, so they count as held.
    return !AndroidUtil.isSdkAtLeast(Build.VERSION_CODES.M) ||
            context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
}

private fun lacksPermissions(context: Context, permissions: Array<String>): Boolean {
    // True only when every permission is held; an empty array also gives true.
    return permissions.all { lacksPermission(context, it) }
}

/**
 * Returns `true` if the app has external storage permissions.
 */
fun hasExternalStoragePermissions(context: Context) = lacksPermissions(
    context,
    arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
)
