/*
 * Reads two device identifiers and caches each one in a static field: the first line of the MMC
 * block device's sysfs CID file, and a hex value produced by a utility class that is found by
 * reflection. The fallbacks "0" and "-1" are cached, so a failed read is not retried.
 */
package com.quamedex.bases.utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;

public class DeviceUtils {
    private static String sOemid;
    private static String sDeviceId;

    public static String getDeviceId() {
        if (sDeviceId == null) {
            BufferedReader cidReader = null;
            try {
                cidReader = new BufferedReader(new FileReader("/sys/block/mmcblk0/device/cid"));
                sDeviceId = cidReader.readLine();
            } catch (Exception ex) {
                sDeviceId = "0";
            } finally {
                if (cidReader != null) {
                    try {
                        cidReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return sDeviceId;
    }

    public static String getOemid() {
        if (sOemid == null) {
            try {
                Class<?> twUtil = null;
                twUtil = Class.forName("android.tw.john.TWUtil");
                Object twUtilInstance = twUtil.newInstance();
                Method open = twUtil.getDeclaredMethod("open", short[].class);
                // The null is wrapped in an Object[] so that invoke passes a single null short[]
                // argument instead of treating null as an empty argument list; only a result of 0
                // goes on to the read.
                final Integer invoke = (Integer) open.invoke(twUtilInstance, new Object[]{null});
                if (invoke == 0) {
                    Method write = twUtil.getDeclaredMethod("write", int.class);
                    // "%x" renders whatever write returns as lowercase hex.
                    String oemid = String.format("%x", write.invoke(twUtilInstance, 0xFFF1));

                    Method close = twUtil.getDeclaredMethod("close");
                    close.invoke(twUtilInstance);
                    DFLog.d("Oemid = %s", oemid);
                    return oemid;
                }
            } catch (NoClassDefFoundError | Exception e) {
                e.printStackTrace();
            }
            DFLog.e("DeviceUtils", "获取 Oemid 异常 默认 = -1");
            sOemid = "-1";
        }
        return sOemid;
    }
}
