package com.quamedex.bases.device.unique_id

interface UniqueIdCreator {
    fun create(): String

    /**
     * Whether an id made by create() may be kept; any id by default.
     */
    fun verify(uniqueId: String): Boolean = true
}
