/*
 * Collects device facts for display and decisions: SIM subscriptions, the default data
 * subscription, baseband, CPU model, RAM and data-partition sizes, system version and SIM standby
 * switches. Telephony details are reached through reflection on SubscriptionManager and
 * TelephonyManager. Failures are printed and turned into a fallback value such as null, -1, false
 * or a placeholder string. getAllSimCard relies on getDefaultDataSubId to flag the data SIM, and
 * getStandbyIccid builds on getAllSimCard. The time helpers share the "yyyy-MM-dd HH:mm:ss"
 * pattern, so getNowTime output and the stored open-box time can both be passed to
 * stringDaysBetween.
 */
package com.quamedex.dofuncarhelp.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.Log;
import android.util.Pair;

import com.quamedex.bases.utils.DFLog;
import com.quamedex.dofuncarhelp.app.QuamedexApplication;
import com.quamedex.dofuncarhelp.bean.FlowConfigBean;
import com.quamedex.dofuncarhelp.bean.SimInfo;
import com.quamedex.dofuncarhelp.main.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DeviceInfoUtil {

    private static final String TAG = "DeviceInfoUtil";
    private static TelephonyManager mTelephonyManager;

    /**
     * 获取SIM卡信息
     */
    public static List<SimInfo> getAllSimCard() {
        try {
            // Below API level 22 nothing is tried and the method falls through to return null.
            if (Build.VERSION.SDK_INT >= 22) {

                Class<?> subscriptionManagerClass = Class
                        .forName("android.telephony.SubscriptionManager");
                Method from = subscriptionManagerClass.getDeclaredMethod("from", Context.class);
                from.setAccessible(true);
                // from is a static method, so the receiver is null; the context comes from
                // QuamedexApplication.
                Object subscriptionManager = from.invoke(null,QuamedexApplication.getAppContext());

                Method getActiveSubscriptionInfoMethod =
                        subscriptionManagerClass.getDeclaredMethod("getActiveSubscriptionInfoList");
                getActiveSubscriptionInfoMethod.setAccessible(true);

                List<Object> subInfoList =
                        (List<Object>) getActiveSubscriptionInfoMethod.invoke(subscriptionManager);

                //获取数据卡所在的卡槽，然后使用和卡槽所对应的卡槽序号一样即是数据卡
                Integer defaultDataSubId = getDefaultDataSubId();

                // A null list leads to a null result, as does any reflection failure; an empty
                // list yields an empty ArrayList.
                if (subInfoList != null) {
                    ArrayList<SimInfo> simInfoArrayList = new ArrayList<>();
                    for (int i = 0; i < subInfoList.size(); i++) {
                        SimInfo simInfo = new SimInfo();
                        Object subInfo = subInfoList.get(i);

                        //卡槽位信息
                        Method getSimSlotIndexMethod =
                                subInfo.getClass().getDeclaredMethod("getSimSlotIndex");
                        getSimSlotIndexMethod.setAccessible(true);
                        int SimSlotIndex = (int) getSimSlotIndexMethod.invoke(subInfo);
                        // Entries with a negative slot index are skipped, so the result can be
                        // shorter than the platform list.
                        if (SimSlotIndex >= 0) {
                            simInfo.setSimSlotIndex(SimSlotIndex);
                            //卡号（ICCID）
                            Method getIccIdMethod =
                                    subInfo.getClass().getDeclaredMethod("getIccId");
                            getIccIdMethod.setAccessible(true);
                            String iccId = (String) getIccIdMethod.invoke(subInfo);
                            simInfo.setIccId(iccId);

                            //卡id
                            Method getSubscriptionIdMethod =
                                    subInfo.getClass().getDeclaredMethod("getSubscriptionId");
                            getSubscriptionIdMethod.setAccessible(true);
                            int subscriptionId = (int) getSubscriptionIdMethod.invoke(subInfo);
                            simInfo.setSubscriptionId(subscriptionId);
                            // subscriptionId is an int, so defaultDataSubId is unboxed and
                            // compared by value; when getDefaultDataSubId falls back to -1, only a
                            // subscription whose id is -1 would be marked in use.
                            simInfo.setUse(subscriptionId ==
                                    defaultDataSubId);

                            //运营商名称
                            Method getCarrierNameMethod =
                                    subInfo.getClass().getDeclaredMethod("getCarrierName");
                            getCarrierNameMethod.setAccessible(true);
                            // Carrier name and MNC are read only for the log line below; they are
                            // not stored in SimInfo.
                            String carrierName = (String) getCarrierNameMethod.invoke(subInfo);

                            Method getMncMethod =
                                    subInfo.getClass().getDeclaredMethod("getMnc");
                            getMncMethod.setAccessible(true);
                            int mnc = (int) getMncMethod.invoke(subInfo);

                            simInfoArrayList.add(simInfo);
                            DFLog.d(TAG,"卡槽 %s 卡序号 %s 卡号 %s 运营商 %s %s",
                                    SimSlotIndex, subscriptionId,iccId,carrierName,mnc);
                        }
                    }
                    return simInfoArrayList;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取基带版本
     */
    public static String getBaseBandInfo() {

        // Returns the baseband system property, or the given placeholder when it is unset.
        String baseBandValue = SystemProperties.get("gsm.version.baseband", "未知");

        return baseBandValue;


    }


    /**
     * 获取CPU型号
     */
    public static String getCpuInfo() {
        FileReader fr = null;
        String value = null;
        try {
            fr = new FileReader("/proc/cpuinfo");

            BufferedReader br = new BufferedReader(fr);
            String text;

            // Only the first line containing "model name" is used, with its "model name\t: "
            // prefix stripped; no such line, or a read error, gives the placeholder.
            while ((text = br.readLine()) != null) {
                if (text.contains("model name")) {
                    value = text.replace("model name\t: ", "");
                    break;
                }
            }

            br.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return value == null ? "未知" : value;


    }


    /**
     * 获取默认车卡
     */
    public static Integer getDefaultDataSubId() {
        // Starts at -1 and keeps that value when every lookup fails.
        Integer Id = -1;
        try {
            Class class1 = Class.forName("android.telephony.SubscriptionManager");
            Method from = class1.getDeclaredMethod("from", Context.class);
            from.setAccessible(true);
            Object subscriptionManager = from.invoke(null, QuamedexApplication.getAppContext());
            // Three lookups are tried in turn, each only after the previous getMethod threw
            // NoSuchMethodException: getDefaultDataSubId, then getDefaultDataSubscriptionId, then
            // getDefaultDataPhoneId. Any other exception in a stage ends the chain with the
            // current Id.
            Method getDefaultDataSubId = subscriptionManager.getClass().getMethod("getDefaultDataSubId");
            if (getDefaultDataSubId != null) {
                Id = ((Integer) getDefaultDataSubId.invoke(subscriptionManager)).intValue();
            }
        } catch (NoSuchMethodException e) {
            try {
                Class class1 = Class.forName("android.telephony.SubscriptionManager");
                Method from = class1.getDeclaredMethod("from", Context.class);
                from.setAccessible(true);
                Object subscriptionManager = from.invoke(null, QuamedexApplication.getAppContext());
                Method getDefaultDataSubscriptionId = subscriptionManager.getClass().getMethod("getDefaultDataSubscriptionId");
                if (getDefaultDataSubscriptionId != null) {
                    Id = ((Integer) getDefaultDataSubscriptionId.invoke(subscriptionManager)).intValue();
                }
            } catch (NoSuchMethodException e2) {
                try {
                    Class<?> class1 = Class.forName("android.telephony.SubscriptionManager");
                    Method from = class1.getDeclaredMethod("from", Context.class);
                    from.setAccessible(true);
                    Object subscriptionManager = from.invoke(null, QuamedexApplication.getAppContext());
                    Method getDefaultDataPhoneId = subscriptionManager.getClass().getMethod("getDefaultDataPhoneId");
                    if (getDefaultDataPhoneId != null) {
                        // getDefaultDataPhoneId yields a slot index, not a subscription id, so the
                        // active subscription info for that slot is fetched and its
                        // getSubscriptionId is used; a null info throws, which is caught and
                        // leaves -1.
                        Object info = class1.getMethod("getActiveSubscriptionInfoForSimSlotIndex", int.class).invoke(subscriptionManager, ((Integer) getDefaultDataPhoneId.invoke(subscriptionManager)).intValue());
                        Id = (Integer) info.getClass().getMethod("getSubscriptionId").invoke(info);
                        DFLog.d(TAG,""+((Integer) getDefaultDataPhoneId.invoke(subscriptionManager)).intValue(), new Object[0]);
                    }
                } catch (NoSuchMethodException e3) {
                    e.printStackTrace();
                } catch (IllegalAccessException e4) {
                    e.printStackTrace();
                } catch (InvocationTargetException e5) {
                    e.printStackTrace();
                } catch (Exception e6) {
                    e.printStackTrace();
                }
            } catch (IllegalAccessException e7) {
                e.printStackTrace();
            } catch (InvocationTargetException e8) {
                e.printStackTrace();
            } catch (Exception e9) {
                e.printStackTrace();
            }
        } catch (IllegalAccessException e10) {
            e10.printStackTrace();
        } catch (InvocationTargetException e11) {
            e11.printStackTrace();
        } catch (Exception e12) {
            e12.printStackTrace();
        }
        return Id;
    }

    /**
     * The pattern matches the one parsed in stringDaysBetween, since getOpenBoxStatue feeds this
     * result straight into it.
     */
    public static String getNowTime() {

        StringBuilder sb = new StringBuilder();

        //当前时间
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long currentMillis = System.currentTimeMillis();
        String time = sdf.format(new Date(currentMillis));
        sb.append(time);

        return sb.toString();
    }

    public static boolean getOpenBoxStatue(FlowConfigBean flowConfigBean){
    try {
        if (flowConfigBean != null){
            // The switch is compared as text, so only the exact string "true" enables the check; a
            // null switch or a non-numeric day count throws, is caught, and gives false.
            if (flowConfigBean.getCardsSwitch().equals("true")){
                int days = Integer.valueOf(flowConfigBean.getCardsFrequencyDay());

                // The last open time is read under key CARDSFREQUENCYDAY; when nothing is stored,
                // the default time in the past is used instead.
                String openBoxTime = PreferencesUtils.getString(QuamedexApplication.getAppContext(),"CARDSFREQUENCYDAY","2011-09-11 12:00:00");
                int days1 = stringDaysBetween(openBoxTime,getNowTime());

                // With a configured 3 days, 71 hours elapsed counts as 2 whole days and returns
                // false; 72 hours returns true.
                return days1>=days;
            }else {
                return false;
            }
        }
    }catch (Exception e){
        e.printStackTrace();
    }
    return false;
    }



    public static int stringDaysBetween(String firstDays, String lastDays){
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar cal = Calendar.getInstance();
            cal.setTime(sdf.parse(firstDays));
            long firstDaysLong = cal.getTimeInMillis();
            cal.setTime(sdf.parse(lastDays));
            long lastDaysLong = cal.getTimeInMillis();
            // The millisecond difference divided by 86,400,000 truncates toward zero: 36 hours
            // apart gives 1, and a last time earlier than the first gives a negative count.
            String betweenDays=String.valueOf((lastDaysLong-firstDaysLong)/(1000*60*60*24));
            return Integer.parseInt(betweenDays);
        } catch (ParseException e) {
            e.printStackTrace();
            // Either string failing to parse yields 0.
            return 0;
        }
    }

    /**
     * 获取RAM总大小和可用大小
     */
    public static Pair<String, String> getRamSize(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        long availSize = 0;
        long totalSize = 0;
        if (am != null) {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(memoryInfo);
            availSize = memoryInfo.availMem;
            totalSize = memoryInfo.totalMem;
        }
        // Integer percentage of free RAM, truncated: 1.5 GB free of 4 GB gives 150 / 4 = 37.
        String sum =  String.valueOf(availSize * 100 /totalSize);
        String totalSizeStr = Formatter.formatShortFileSize(context, totalSize);
        String availSizeStr = Formatter.formatShortFileSize(context, availSize);
        // The percentage is appended after the available size inside full-width parentheses.
        availSizeStr +="（"+sum +"%）";

        return new Pair<>(totalSizeStr, availSizeStr);
    }

    /**
     * Same figures as getRamSize, but the second element holds only the parenthesized percentage,
     * without the available size.
     */
    public static Pair<String, String> getRamSizeRatio(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        long availSize = 0;
        long totalSize = 0;
        if (am != null) {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(memoryInfo);
            availSize = memoryInfo.availMem;
            totalSize = memoryInfo.totalMem;
        }
        String sum =  String.valueOf(availSize * 100 /totalSize);
        String totalSizeStr = Formatter.formatShortFileSize(context, totalSize);
        String availSizeStr ="（"+sum +"%）";

        return new Pair<>(totalSizeStr, availSizeStr);
    }

    public static String getRamrom(Context mcontext){
        // Total data-partition bytes are reduced to whole GiB by integer division, so 25.6 GiB
        // becomes 25 before bucketing.
        long romtotalLong = getRomTotalLong() / 1024/1024/1024;
        String Ramrom;
        Ramrom = mcontext.getResources().getString(R.string.about_storage_group_t) + getRamSize(mcontext).first + "+";
        // Buckets round storage up to 8, 16 or 32 GB; for example, 25 lands in the 32.0GB branch.
        if (romtotalLong <= 8) {
            Ramrom += "8.0GB";
        } else if (romtotalLong <= 16) {
            Ramrom += "16.0GB";
        } else if (romtotalLong <= 32) {
            // In the 32 GB bucket, a RAM text equal to "1.0 GB" drops the RAM part and shows only
            // the storage size.
            if (getRamSize(mcontext).first.equals("1.0 GB")) {
                Ramrom = mcontext.getResources().getString(R.string.about_storage_group_t) + "32.0GB";
            } else {
                Ramrom += "32.0GB";
            }
        }else{
            // Above 32 GiB a different resource string replaces the whole text, with no RAM or
            // storage figures.
            Ramrom = mcontext.getResources().getString(R.string.about_storage_group);
        }

        return Ramrom;
    }


    /**
     * 获取ROM总大小和可用大小
     */
    public static Pair<String, String> getRomSize(Context context) {

        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        // Sizes are block counts times block size on the data-directory partition; formatFileSize
        // gives a longer form than the formatShortFileSize used for RAM.
        long blockCount = stat.getBlockCount();
        long availableBlock = stat.getAvailableBlocks();
        long blockSize = stat.getBlockSize();
        long availSize = availableBlock * blockSize;
        long totalSize = blockCount * blockSize;

        // The percentage is truncated the same way as for RAM.
        String sum =  String.valueOf(availSize * 100 /totalSize);
        String totalSizeStr = Formatter.formatFileSize(context, totalSize);
        String availSizeStr = Formatter.formatFileSize(context, availSize);
        availSizeStr +="（"+sum +"%）";

        return new Pair<>(totalSizeStr, availSizeStr);
    }

    /**
     * Returns the raw byte total of the data partition, which getRamrom converts to GiB.
     */
    public static long getRomTotalLong() {

        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockCount = stat.getBlockCount();
        long blockSize = stat.getBlockSize();
        long totalSize = blockCount * blockSize;
        return totalSize;
    }

    /**
     * 获取SIM卡开关状态
     */
    public static boolean getSimEnable(int slot) {
        boolean result = false;
        try {
                TelephonyManager telephonyManager;
                telephonyManager = (TelephonyManager) QuamedexApplication.getAppContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);

                Class c = TelephonyManager.class;
                // isSimStandby is looked up on TelephonyManager at runtime; if it is missing or
                // throws, the result stays false.
                Method isSimStandby = c.getMethod("isSimStandby", int.class);
                isSimStandby.setAccessible(true);
                result = (boolean) isSimStandby.invoke(telephonyManager, slot);
                Log.e("DeviceInfoUtil", "getSimEnable: "+result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getStandbyIccid() {

        // A non-empty TestHelper.sDefaultCard overrides any SIM lookup.
        if (!TextUtil.isEmptyOrNull(TestHelper.sDefaultCard)) {
            return TestHelper.sDefaultCard;
        }

        String defaultId = "0";
        List<SimInfo> allSim = getAllSimCard();
        if (allSim != null) {
            // With exactly one SIM, its ICCID is returned even if it is not flagged as the data
            // card. Otherwise the first flagged card wins; no flagged card, an empty list or a
            // null list returns "0".
            if (allSim.size() == 1) {
                return allSim.get(0).getIccId();
            } else {
                for (SimInfo info : allSim) {
                    if (info.isUse()) {
                        defaultId = info.getIccId();
                        break;
                    }
                }
            }
        }
        return defaultId;
    }

    /**
     * 获取系统版本号，优先取/system/etc/version，取不到则用ro.tw.version
     */
    public static String getSystemVersion() {
        String version = "";
        try {
            // If reading the property throws, the empty string is returned at once and the file is
            // never read.
            version = SystemProperties.get("ro.tw.version");
        } catch (Exception ignore) {
            return version;
        }

        BufferedReader mReader = null;
        try {
            mReader = new BufferedReader(new FileReader("/system/etc/version"));
            String str;
            // A non-empty first line of the file replaces the property value, so the file takes
            // precedence when present.
            if ((str = mReader.readLine()) != null && str.length() > 0)
                version = str;
        } catch (Exception ignore) {
            try {
                mReader.close();
            } catch (Exception ignored) {
            }
        } finally {
            try {
                if (mReader != null) mReader.close();
            } catch (Exception ignored) {
            }
        }
        return version;
    }

    /**
     * Device variants are told apart by an exact Build.MODEL match.
     */
    public static boolean isTS8() {
        return "SP9832A".equals(Build.MODEL);
    }

    public static boolean isTS9() {
        return "sp9853i_1h10_vmm".equals(Build.MODEL);
    }

    /**
     * 修改SIM卡开关
     */
    public static void setSimEnable(int slot, boolean enable) {
        try {
            TelephonyManager telephonyManager;
            telephonyManager = (TelephonyManager) QuamedexApplication.getAppContext()
                .getSystemService(Context.TELEPHONY_SERVICE);

            Class c = TelephonyManager.class;
            // Counterpart to getSimEnable; failures are printed and the call returns normally, so
            // callers get no signal that the switch did not change.
            Method setSimStandby = c.getMethod("setSimStandby", int.class, boolean.class);
            setSimStandby.setAccessible(true);
            setSimStandby.invoke(telephonyManager, slot, enable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
