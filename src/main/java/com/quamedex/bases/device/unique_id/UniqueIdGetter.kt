/*
 * Persists the device unique id built by DeviceUniqueIdCreator; construction first makes sure the
 * random UUID that goes into the hash exists in its file.
 */
package com.quamedex.bases.device.unique_id

import com.quamedex.bases.utils.hasExternalStoragePermissions

/**
 * 用于取产品唯一ID
 */
class UniqueIdGetter : ForeverData("unique-id") {
    private val creator: DeviceUniqueIdCreator

    init {
        this.creator = DeviceUniqueIdCreator()
        UUIDGetter().run {
            foreverFile()?.run {
                if (!exists()) {//这里是为了生成uuid存到文件里，影响到下面数据的正确性
                    get()
                }
            }
        }
    }

    override fun generateData(): String {
        return creator.create()
    }

    override fun validateData(data: String): Boolean {
        // Without storage permission, or when the creator rejects the id, the value is returned
        // but not kept.
        return hasExternalStoragePermissions() && creator.verify(data)
    }
}
