/*
 * Keeps a write-once string per subclass name both in shared preferences and in a file under
 * stealthBasePath, so the value survives if either store is cleared. get reads preferences first,
 * then the file, and only calls generateData when both are empty. Subclasses decide through
 * validateData whether a newly generated value may be stored.
 */
package com.quamedex.bases.device.unique_id

import com.quamedex.bases.device.Device
import com.quamedex.bases.system.SystemEnv
import com.quamedex.bases.utils.App
import com.quamedex.bases.utils.SpUtils
import com.quamedex.bases.utils.createIfNotExists
import com.quamedex.bases.utils.hasExternalStoragePermissions
import com.quamedex.bases.utils.stealthBasePath
import java.io.File

/**
 * 永久的数据，意味着不可以更改。
 */
abstract class ForeverData
internal constructor(private val uniqueName: String) {
    private val spKey = "variety-forever-data" + uniqueName

    private fun writeDataToSdcard(file: File, data: String) {
        file.createIfNotExists().writeText(data)
    }

    /**
     * 返回了null，说明没有外存权限！
     */
    internal fun foreverFile(): File? {
        return if (hasExternalStoragePermissions(App.context)) {
            File(stealthBasePath(), uniqueName)
        } else null
    }

    fun get(): String {
        // On TopWay the cid is returned directly and nothing is read or stored.
        if (SystemEnv.isTopWaySystem) {
            return Device.cid
        }
        var data: String? = SpUtils.getString(App.context, spKey, "")
        var saveToSp: Boolean
        var saveToFile: Boolean
        // A value found only in the file is copied back to preferences, while a value found in
        // preferences is written to the file again whenever storage permission gives a file.
        if (data.isNullOrEmpty()) {
            val file = foreverFile()
            if (file != null && file.exists()) {
                data = file.readText()
                saveToFile = false
            } else {
                saveToFile = true
            }
            saveToSp = true
        } else {//文件也存一下
            val file = foreverFile()
            file?.exists()
            saveToFile = true
            saveToSp = false
        }
        if (data.isNullOrEmpty()) {//都没有的话，需要存进去
            data = generateData()
            //如果不合法就不存储了。
            if (validateData(data!!)) {
                saveToSp = true
            } else {
                saveToSp = false
                saveToFile = false
            }
        }
        if (saveToSp) {
            SpUtils.putString(App.context, spKey, data)
        }
        if (saveToFile) {
            foreverFile()?.let { writeDataToSdcard(it, data!!) }
        }
        return data!!
    }

    protected abstract fun validateData(data: String): Boolean

    protected abstract fun generateData(): String
}
