/*
 * Caches the persisted unique id in memory after the first lookup through UniqueIdGetter, and
 * exposes the cid, which falls back to the string "0" when no device id is available.
 */
package com.quamedex.bases.device

import com.quamedex.bases.device.unique_id.UniqueIdGetter
import com.quamedex.bases.utils.DFLog
import com.quamedex.bases.utils.DeviceUtils

/**
 * 描述：设备ID生成工具类
 */
object Device {

    /**
     * 本地当前缓存的内存中对象
     */
    @Volatile
    private var internalUniqueId: String? = null

    /**
     * 清除内存中的uniqueId，
     */
    fun clearCurrentUniqueIdInMemory() {
        internalUniqueId = null
    }

    /**
     * @return 当前设备的CID,没有时返回“0”
     */
    val cid: String
        get() {
            val id = DeviceUtils.getDeviceId()
            return if (id.isNullOrEmpty()) "0" else id!!
        }

    /**
     * 获取 UniqueId，如果没有，就新生成一个。
     */
    fun getUniqueId(): String {
        val result: String
        // Only the first call, or the first call after clearCurrentUniqueIdInMemory, reads or
        // generates the id; later calls return the cached value.
        if (internalUniqueId == null) {
            result = UniqueIdGetter().get()
            DFLog.d("Device", "uniqueId=$result")
            internalUniqueId = result
        } else {
            result = internalUniqueId!!
        }
        return result
    }
}
