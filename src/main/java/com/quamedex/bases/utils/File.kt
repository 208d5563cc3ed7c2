/*
 * Adds File helpers that create missing parent directories, and the empty file too, then return
 * the same File for chaining.
 */
package com.quamedex.bases.utils

import java.io.File

fun File.createIfNotExists() = also {
    if (!it.parentFile.exists()) {
        it.parentFile.mkdirs()
    }
    if (!it.exists()) {
        it.createNewFile()
    }
}


fun File.createParentIfNotExists() = also {
    if (!it.parentFile.exists()) {
        it.parentFile.mkdirs()
    }
}
