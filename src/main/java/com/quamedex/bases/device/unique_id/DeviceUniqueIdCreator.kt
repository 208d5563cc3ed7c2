/*
 * Produces and checks product unique ids through one of three strategies, picked once at
 * construction and then used by both create and verify. On the TopWay system the id is the cid.
 * Otherwise a name-based UUID is hashed from fixed device properties, RAM and storage sizes in
 * GiB, screen metrics, the cid, the random UUID persisted by UUIDGetter and, below Android M, the
 * IMEI. If the stored random UUID is wiped and regenerated, the same device yields a different id.
 */
package com.quamedex.bases.device.unique_id

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import android.view.WindowManager
import com.quamedex.bases.device.Device
import com.quamedex.bases.system.SystemEnv
import com.quamedex.bases.utils.AndroidUtil
import com.quamedex.bases.utils.App
import com.quamedex.bases.utils.DFLog
import java.util.UUID

class DeviceUniqueIdCreator : UniqueIdCreator {

    private val mCreator: UniqueIdCreator

    init {
        // The TopWay check comes first, so the SDK level only matters on other systems.
        if (SystemEnv.isTopWaySystem) {
            mCreator = TopWayIdCreator()
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                mCreator = AndroidMLowerIdCreator()
            } else {
                mCreator = IDCreatorByDeviceInfo()
            }
        }
    }

    override fun create(): String {
        return mCreator.create()
    }

    override fun verify(uniqueId: String): Boolean {
        return mCreator.verify(uniqueId)
    }


    /**
     * 解决android 6.0 以下获取IMEI号
     */
    private class AndroidMLowerIdCreator : IDCreatorByDeviceInfo() {

        @SuppressLint("MissingPermission", "HardwareIds")
        private fun getIMEI(): String {
            // A missing service or a null device id gives an empty string, so the IMEI entry
            // becomes "[]" in the joined input.
            val tm = App.context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
            return tm?.deviceId ?: ""
        }

        override fun providerInfo(): Array<String>? {
            return arrayOf(getIMEI())
        }
    }

    /**
     * 用提供的设备不变信息来生成
     */
    internal open class IDCreatorByDeviceInfo : UniqueIdCreator {

        /**
         * Being final, subclasses can only append entries through providerInfo; the order of
         * entries is part of the hash, so reordering or adding fields changes every generated id.
         */
        final override fun create(): String {
            val changelessDeviceInfo = ArrayList<String>()
            changelessDeviceInfo.add(Build.VERSION.SDK_INT.toString() + "")
            changelessDeviceInfo.add(Build.MODEL)
            changelessDeviceInfo.add(Build.BOARD)
            changelessDeviceInfo.add(Build.BRAND)
            changelessDeviceInfo.add(Build.DEVICE)
            changelessDeviceInfo.add(Build.MANUFACTURER)
            changelessDeviceInfo.add(Build.PRODUCT)
            changelessDeviceInfo.add(Build.HARDWARE)
            changelessDeviceInfo.add(getCPUInfo())
            val ram = getRamSize(App.context)
            val rom = getRomSize()
            changelessDeviceInfo.add("$ram+$rom")
            val windowInfo = getWindowInfo(App.context)
            changelessDeviceInfo.add(windowInfo)
            changelessDeviceInfo.add(Device.cid)
            changelessDeviceInfo.add(UUIDGetter().get())
            providerInfo()?.let { changelessDeviceInfo.addAll(it) }
            // Each value is wrapped in brackets before concatenation, e.g. "[23][Pixel]", which
            // keeps field boundaries in the hashed string.
            val changelessDeviceInfoString = changelessDeviceInfo.joinToString(separator = "") { "[$it]" }
            // nameUUIDFromBytes gives an MD5-based version 3 UUID, so identical input always gives
            // the same id; stripping the dashes at return leaves 32 hex characters.
            val scrambledArray = UUID.nameUUIDFromBytes(changelessDeviceInfoString.toByteArray())
            val returnedUUID = scrambledArray.toString()
            DFLog.d("DeviceUniqueIdCreator", "changelessDeviceInfo=$changelessDeviceInfoString, uuid=$returnedUUID")

            return returnedUUID.replace("-", "")
        }

        open fun providerInfo(): Array<String>? = null

        private fun getCPUInfo(): String {
            val builder = StringBuilder()
            if (AndroidUtil.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
                builder.append(Build.SUPPORTED_ABIS.joinToString("_"))
            } else {
                builder.append(Build.CPU_ABI)
            }
            builder.append("_")
            // The processor count follows the ABI list, e.g. arm64-v8a_armeabi-v7a_8.
            builder.append(Runtime.getRuntime().availableProcessors())
            return builder.toString()
        }

        /**
         * Rounds a byte count up to whole GiB.
         */
        private fun normalizeToG(size: Long): Int =
                (size shr 30).toInt() + if (size and 0x3FFFFFFFL == 0L) 0 else 1

        /**
         * @return the RAM size in GiB
         */
        fun getRamSize(context: Context): Int {
            val activityManager =
                    context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val memoryInfo = ActivityManager.MemoryInfo()
            activityManager.getMemoryInfo(memoryInfo)
            // The byte total is rounded up to whole GiB, e.g. 3.6 GiB gives 3 + 1 = 4, while
            // exactly 4 GiB stays 4.
            return normalizeToG(memoryInfo.totalMem)
        }


        /**
         * @return the ROM size in GiB, rounded up to a power of two, 1GiB = 1024^3
         */
        fun getRomSize(): Int {
            val path = Environment.getDataDirectory()
            val statFs = StatFs(path.path)
            // On older levels block count times block size is computed after widening to Long, so
            // large partitions do not overflow Int.
            val totalBlocks = if (AndroidUtil.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR2)) {
                statFs.totalBytes
            } else {
                statFs.blockCount.toLong() * statFs.blockSize
            }

            // Starts at 1 GiB and doubles until it covers the total, e.g. 50 GiB ends at 64;
            // anything up to 1 GiB gives 1.
            var result = 1L shl 30
            while (totalBlocks > result) {
                result = result shl 1
            }
            return (result shr 30).toInt()
        }


        fun getWindowInfo(context: Context): String {
            var realMetrics = DisplayMetrics()
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
            if (wm != null) {
                // Level 17 is the first with getRealMetrics, which includes the system bars;
                // getMetrics gives only the app-usable area.
                if (AndroidUtil.isSdkAtLeast(17)) {
                    wm.defaultDisplay.getRealMetrics(realMetrics)
                } else {
                    wm.defaultDisplay.getMetrics(realMetrics)
                }
            } else {
                realMetrics = context.resources.displayMetrics
            }
            return "${realMetrics.widthPixels}x${realMetrics.heightPixels}_${realMetrics.xdpi}x${realMetrics.ydpi}_${realMetrics.densityDpi}"
        }
    }

    private class TopWayIdCreator : UniqueIdCreator {
        override fun create(): String {
            return Device.cid
        }

        override fun verify(uniqueId: String): Boolean {
            // Rejects a cid that begins with twenty zero characters, so UniqueIdGetter does not
            // store such an id.
            return !uniqueId.startsWith("00000000000000000000")
        }
    }
}
