/*
 * Persists one random UUID through ForeverData; every generated value is accepted for storage.
 */
package com.quamedex.bases.device.unique_id

import java.util.UUID

class UUIDGetter : ForeverData("unique-uuid") {

    override fun generateData(): String {
        return UUID.randomUUID().toString()
    }

    override fun validateData(data: String): Boolean {
        return true
    }
}
