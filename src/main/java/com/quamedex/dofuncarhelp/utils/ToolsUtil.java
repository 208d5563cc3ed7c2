/*
 * Static helpers for an Android app: device identity, SIM and subscription lookups, signal and
 * network checks, storage and CPU figures, month arithmetic on yyyyMM strings, QR bitmaps, and
 * JSON parsing into beans. bindingQRCode builds the binding URL that getQRCode can render.
 * jsonToPersonInfobean yields a PersonalInfoBean whose date strings calculateAnnualExamined turns
 * into month counts through getCurrentYearMonth and dateCompare. getICCIDNumber goes through
 * getDefaultDataSubId and getSimICCID before falling back to the TelephonyManager.
 * getFlowPackageBean refills three shared static lists that other code reads afterwards, and
 * showAliIcon, getSimICCID and the CPU readers keep or return small pieces of static state.
 */
package com.quamedex.dofuncarhelp.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.quamedex.bases.utils.DFLog;
import com.quamedex.bases.device.Device;
import com.jaredrummler.android.processes.AndroidProcesses;
import com.quamedex.dofuncarhelp.api.QuameDexApiConstant;
import com.quamedex.dofuncarhelp.app.QuamedexApplication;
import com.quamedex.dofuncarhelp.bean.FlowRechargePackagesBean;
import com.quamedex.dofuncarhelp.bean.PersonalInfoBean;
import com.quamedex.dofuncarhelp.bean.SimInfo;
import com.quamedex.dofuncarhelp.main.controller.ConfigCenter;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工具方法
 */
public class ToolsUtil {

    public static List<FlowRechargePackagesBean> flowDataList = new ArrayList<>();
    /**
     * getFlowPackageBean clears these three lists and refills them from the "main", "overlay" and
     * "promotions" arrays. They are shared, so callers must read them only after that call has
     * run. A failed parse leaves them empty or partly filled.
     */
    public static List<FlowRechargePackagesBean> flowPackageBeanList = new ArrayList<>();
    public static List<FlowRechargePackagesBean> flowOverlayBeanList = new ArrayList<>();
    public static List<FlowRechargePackagesBean> flowRecommendBeanList = new ArrayList<>();
    /**
     * Set by showAliIcon once it has enabled the component, so later calls in the same process
     * return without asking the PackageManager. It stays false when the component was already
     * enabled.
     */
    private static boolean ICON_SHOW = false;
    /**
     * Returned by the CPU and external storage readers when the value cannot be read. Callers must
     * test for it before using the result.
     */
    private static final int ERROR = -1;
    public static boolean ISCOUNT = true;
    /**
     * Reset by each getSimICCID call and then raised once per row of the SIM info cursor, so
     * afterwards it holds the row count of the last query.
     */
    private static int count = 0;

    /**
     * Builds the device binding URL from the device id and the current SIM. With no SimInfo, the
     * ICCID is taken as "0", which sends iccid=null&isWifi=1. With a SIM, the real ICCID and
     * isWifi=2 are sent. A SIM whose ICCID is literally "0" is handled like a missing SIM.
     */
    public static String bindingQRCode() {
        String uniqueId = getDeviceId();
        DFLog.d("mMobileNetworkInfo %s", uniqueId);
        SimInfo simInfo = ConfigCenter.getInstance().getCurrentSimInfo();
        String iccId = simInfo == null ? "0" : simInfo.getIccId();
        String iccid = iccId.equals("0") ? "null" : iccId;
        String isWifi = iccId.equals("0") ? "1" : "2";
        String codeUrl = QuameDexApiConstant.ConstantApi.SCAN_BIND_DEVICE_URL + "deviceId="
                + uniqueId + "&iccid=" + iccid + "&isWifi=" + isWifi;
        DFLog.d("iccid", "绑定的二维码 %s", codeUrl);
        return codeUrl;
    }

    /**
     * 计算年审，驾驶证，行驶证时间
     *
     * @param bean
     */
    public static void calculateAnnualExamined(PersonalInfoBean bean) {
        // Each of the three pairs (vehicle, driver licence, insurance) gets a remaining count (now
        // to end) and a total count (start to end), in months. A pair with a blank date gets
        // remaining 0 and total -1, so -1 marks "unknown" for readers of ExaminedInfoBean.
        try {
            String currentYearMonth = getCurrentYearMonth();
            String drivinglicensestartdate = bean.getDrivinglicensestartdate();
            String drivinglicenseenddate = bean.getDrivinglicenseenddate();
            String carstartdate = bean.getCarstartdate();
            String carenddate = bean.getCarenddate();
            String insurancestartdate = bean.getInsurancestartdate();
            String insuranceenddate = bean.getInsuranceenddate();
            PersonalInfoBean.ExaminedInfoBean examinedInfoBean = new
                    PersonalInfoBean.ExaminedInfoBean();
            // The car start and end dates fill the DrivingLicense fields, while the drivinglicense
            // dates below fill the DriverLicense fields.
            if (!TextUtil.isEmptyOrNull(carstartdate) && !TextUtil.isEmptyOrNull(carenddate)) {
                int drivingLicenesRemainTime = dateCompare(currentYearMonth, carenddate);
                int drivingLicenseTotalTime = dateCompare(carstartdate, carenddate);
                examinedInfoBean.setDrivingLicenseRemainTime(drivingLicenesRemainTime);
                examinedInfoBean.setDrivingLicenseTotalTime(drivingLicenseTotalTime);
            } else {
                examinedInfoBean.setDrivingLicenseRemainTime(0);
                examinedInfoBean.setDrivingLicenseTotalTime(-1);
            }

            if (!TextUtil.isEmptyOrNull(drivinglicensestartdate) && !TextUtil.isEmptyOrNull(drivinglicenseenddate)) {
                int drivingLicenesRemainTime = dateCompare(currentYearMonth, drivinglicenseenddate);
                int drivingLicenseTotalTime = dateCompare(drivinglicensestartdate, drivinglicenseenddate);
                examinedInfoBean.setDriverLicenseRemainTime(drivingLicenesRemainTime);
                examinedInfoBean.setDriverLicenseTotalTime(drivingLicenseTotalTime);
            } else {
                examinedInfoBean.setDriverLicenseRemainTime(0);
                examinedInfoBean.setDriverLicenseTotalTime(-1);
            }

            if (!TextUtil.isEmptyOrNull(insurancestartdate) && !TextUtil.isEmptyOrNull(insuranceenddate)) {
                int InsuranceRemainTime = dateCompare(currentYearMonth, insuranceenddate);
                int InsuranceTotalTime = dateCompare(insurancestartdate, insuranceenddate);
                examinedInfoBean.setInsuranceRemainTime(InsuranceRemainTime);
                examinedInfoBean.setInsuranceTotalTime(InsuranceTotalTime);
            } else {
                examinedInfoBean.setInsuranceRemainTime(0);
                examinedInfoBean.setInsuranceTotalTime(-1);
            }
            // The bean is attached only after all three blocks succeed. Any exception, for example
            // from a date shorter than six characters or not numeric, reaches the catch below.
            // That catch drops every value already computed and stores the all-default bean
            // instead.
            bean.setExaminedInfoBean(examinedInfoBean);
        } catch (Exception e) {
            e.printStackTrace();
            PersonalInfoBean.ExaminedInfoBean examinedInfoBean = new
                    PersonalInfoBean.ExaminedInfoBean();
            examinedInfoBean.setDrivingLicenseRemainTime(0);
            examinedInfoBean.setDrivingLicenseTotalTime(-1);
            examinedInfoBean.setDriverLicenseRemainTime(0);
            examinedInfoBean.setDriverLicenseTotalTime(-1);
            examinedInfoBean.setInsuranceRemainTime(0);
            examinedInfoBean.setInsuranceTotalTime(-1);
            bean.setExaminedInfoBean(examinedInfoBean);
        }
    }

    //日期比较
    public static int dateCompare(String ymd1, String ymd2) {
        // Only the first six characters (yyyyMM) are read, so days and times are ignored. The
        // result is ymd2 minus ymd1 in whole months. For example, "202403" to "202501" gives
        // 2025*12+1 - (2024*12+3) = 10. It is negative when ymd2 is earlier, and it throws
        // StringIndexOutOfBounds or NumberFormatException on short or non-numeric input.
        int sid = Integer.parseInt(ymd1.substring(0, 4));
        int bh = Integer.parseInt(ymd2.substring(0, 4));
        int sm = Integer.parseInt(ymd1.substring(4, 6));
        int bm = Integer.parseInt(ymd2.substring(4, 6));
        return bh * 12 + bm - (sid * 12 + sm);
    }

    /**
     * SD卡是否可用
     */
    public static boolean externalMemoryAvailable() {
        // Only MEDIA_MOUNTED counts as available, so storage mounted read-only returns false here.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 对日期进行转换<br>
     * 将"yyyyMMdd"/"yyyyMM"转为"yyyy-MM-dd"/"yyyy-MM"等<br>
     *
     * @param strDate
     * @param strPart 日期的各部分信息(如yyyy-MM-dd，则yyyy为一部份，M为一部份，d为一部分)
     * @return String 输出格式
     */
    public static String formatDate(String strDate, String strPart) {
        String strDateReturn = "";
        java.text.ParsePosition pos = new java.text.ParsePosition(0);
        try {
            // Blank or null input and an all-zero number both give "". Input that is not a plain
            // long, including one with surrounding spaces, makes parseLong throw, and the catch
            // returns the input unchanged.
            if (strDate == null || "".equals(strDate.trim())) {
                return "";
            }
            long lSize = Long.parseLong(strDate);
            if (lSize == 0) {
                return "";
            }
            java.text.SimpleDateFormat sdfInput = null;
            int ilen = strDate.trim().length();
            // The digit count picks the input pattern. For example, "20240315" has 8 digits and
            // uses yyyyMMdd, and with no strPart it comes out as "2024-03-15". Any other length is
            // returned as given.
            switch (ilen) {
                case 14: { // 日期信息可以精确到秒。
                    sdfInput = new SimpleDateFormat("yyyyMMddHHmmss");
                }
                break;
                case 12: { // 日期信息可以精确到分。
                    sdfInput = new SimpleDateFormat("yyyyMMddHHmm");
                }
                break;
                case 10: { // 日期信息可以精确到小时。
                    sdfInput = new SimpleDateFormat("yyyyMMddHH");
                }
                break;
                case 8: { // 日期信息可以精确到天。
                    sdfInput = new SimpleDateFormat("yyyyMMdd");
                }
                break;
                case 6: { // 日期信息可以精确到月。
                    sdfInput = new SimpleDateFormat("yyyyMM");
                }
                break;
                default: {
                    return strDate;
                } // 直接输出源日期字符串。
            }
            // The ParsePosition form returns null instead of throwing when parsing fails. That
            // case returns the original string, as the other failure paths do.
            Date dTmp = sdfInput.parse(strDate, pos);
            if (dTmp == null) {
                return strDate;
            }
            // strPart is a full SimpleDateFormat output pattern such as "yyyy-MM". A blank pattern
            // falls back to yyyy-MM-dd, and an invalid pattern throws IllegalArgumentException,
            // which the catch turns into the original string.
            if (strPart != null && !"".equals(strPart.trim())) {
                SimpleDateFormat sdfOutput = new SimpleDateFormat(strPart);
                strDateReturn = sdfOutput.format(dTmp);
            } else {
                SimpleDateFormat sdfOutput = new SimpleDateFormat("yyyy-MM-dd");
                strDateReturn = sdfOutput.format(dTmp);
            }
        } catch (Exception e) {
            return strDate;
        }
        return strDateReturn;
    }

    /**
     * 获取应用占用的CPU时间
     *
     * @return
     */
    public static long getAppCpuTime() { // 获取应用占用的CPU时间
        // Reads fields 14 to 17 of /proc/<pid>/stat (utime, stime, cutime, cstime, in clock
        // ticks), which are indexes 13 to 16 after splitting on single spaces. The result only
        // means something as a difference against getTotalCpuTime taken over the same interval.
        // ERROR (-1) when the file cannot be read.
        String[] cpuInfos = null;
        try {
            // Only the first line is read, since /proc/<pid>/stat holds a single line. The reader
            // is closed before parsing.
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    new FileInputStream("/proc/" + android.os.Process.myPid()
                            + "/stat")), 1000);
            String load = reader.readLine();
            reader.close();
            cpuInfos = load.split(" ");
        } catch (IOException ex) {
            ex.printStackTrace();
            return ERROR;
        }
        long appCpuTime = Long.parseLong(cpuInfos[13])
                + Long.parseLong(cpuInfos[14]) + Long.parseLong(cpuInfos[15])
                + Long.parseLong(cpuInfos[16]);
        return appCpuTime;
    }

    /**
     * 获取应用包名
     *
     * @param context 上下文
     * @return pkName
     */
    public static String getAppPackageName(Context context) {
        // A null context gives "" instead of throwing. The version helpers call getPackageManager
        // on the context first, so they still need a non-null context.
        return context != null ? context.getPackageName() : "";
    }

    /**
     * 取得SD卡可用存储空间信息
     */
    @SuppressWarnings("deprecation")
    public static long getAvailableExternalMemorySize() {
        // Converts bytes to megabytes by multiplying twice by 0.0009766, about 1/1024. For
        // example, 1,000,000 blocks of 4096 bytes is 4,096,000,000 bytes, which gives about 3906.
        // The block product is computed in long before the double multiply, and the final cast
        // truncates.
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            return (long) (availableBlocks * blockSize * 0.0009766 * 0.0009766);
        } else {
            return ERROR;
        }
    }

    /**
     * 获得系统Flash可用存储空间大小 单位:M
     */
    @SuppressWarnings("deprecation")
    public static long getAvailableInternalMemorySize() {
        // Measures the partition holding Environment.getDataDirectory and uses the same conversion
        // to megabytes as the external reader. There is no ERROR path here, since this partition
        // is always read.
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return (long) (availableBlocks * blockSize * 0.0009766 * 0.0009766);
    }

    /**
     * 获得后台全部进程
     *
     * @return
     */
    public static List<String> getBackgroundRunProcessList() {
        // Collects processName from each running process reported by the AndroidProcesses library
        // for the application context. A process name can carry a suffix after the package, such
        // as ":remote", so it need not equal a package name.
        List<String> processPkNameList = new ArrayList<String>();
        processPkNameList.clear();
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = AndroidProcesses.getRunningAppProcessInfo(QuamedexApplication.getAppContext());
        for (int i = 0; i < runningAppProcesses.size(); i++) {
            processPkNameList.add(runningAppProcesses.get(i).processName);
        }
        return processPkNameList;
    }

    /**
     * Gives the day of the month as an unpadded string, for example "5" and not "05".
     */
    public static String getCurrentMonthDay() {
        Calendar instance = Calendar.getInstance();
        int day = instance.get(Calendar.DATE);
        return "" + day;
    }

    /**
     * Gives the current month as yyyyMM, the form dateCompare reads. A device clock set before
     * 2017 is clamped to 2017 while keeping its month, so 201005 becomes 201705 and remaining-time
     * figures do not blow up on a reset clock.
     */
    public static String getCurrentYearMonth() {
        long timeStamp = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
        Date sd = new Date(timeStamp);
        String yearMonth = sdf.format(sd);
        String year = yearMonth.substring(0, 4);
        String month = yearMonth.substring(4, 6);
        int y = Integer.parseInt(year);
        String yearY = y < 2017 ? "2017" : year;
        return yearY + month;
    }

    /**
     * 获取默认数据卡的subId
     *
     * @param mContext
     * @return
     */
    @SuppressLint("MissingPermission")
    public static Integer getDefaultDataSubId(Context mContext) {
        // Finds the default data subscription id by reflection, trying three SubscriptionManager
        // methods in turn, each tried only when the one before throws NoSuchMethodException. The
        // first two return the id directly. The third, getDefaultDataPhoneId, returns a slot index
        // that is mapped to that slot's active subscription. The result is -1 below API 22, when
        // nothing is found, or when a call fails.
        int subId = -1;
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                SubscriptionManager sm = SubscriptionManager.from(mContext.getApplicationContext());
                Class<?> SubscriptionManagerClass = sm.getClass();
                Method getSubId = SubscriptionManagerClass.getMethod("getDefaultDataSubId");
                if (getSubId != null) {
                    subId = (Integer) getSubId.invoke(sm);
                    // getSubId is invoked a second time only to log its value, so the default data
                    // subscription is read twice on this path.
                    Log.v("getDefaultDataSubId", (Integer) getSubId.invoke(sm) + "--getSubId.invoke1");
                }
            }
        } catch (NoSuchMethodException e) {
            try {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                    SubscriptionManager sm = SubscriptionManager.from(mContext.getApplicationContext());
                    Class<?> SubscriptionManagerClass = sm.getClass();
                    Method getSubId = SubscriptionManagerClass.getMethod("getDefaultDataSubscriptionId");
                    if (getSubId != null) {
                        subId = (Integer) getSubId.invoke(sm);
                    }
                }
            } catch (NoSuchMethodException e1) {
                try {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                        SubscriptionManager sm = SubscriptionManager.from(mContext.getApplicationContext());
                        Class<?> SubscriptionManagerClass = sm.getClass();
                        Method getSubId = SubscriptionManagerClass.getMethod("getDefaultDataPhoneId");
                        if (getSubId != null) {
                            // The slot index from getDefaultDataPhoneId is unboxed and passed to
                            // getActiveSubscriptionInfoForSimSlotIndex. An empty slot gives null
                            // info, and therefore -1.
                            SubscriptionInfo info = sm.getActiveSubscriptionInfoForSimSlotIndex((Integer) getSubId.invoke(sm));
                            subId = info != null ? info.getSubscriptionId() : -1;
                            Log.v("getDefaultDataSubId", (Integer) getSubId.invoke(sm) + "--getSubId.invoke2");
                        }
                    }
                } catch (NoSuchMethodException | IllegalAccessException |
                        InvocationTargetException e2) {
                    e.printStackTrace();
                }
            } catch (IllegalAccessException e1) {
                e.printStackTrace();
            } catch (InvocationTargetException e1) {
                e.printStackTrace();
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return subId;
    }

    public static String getDeviceId() {
        return Device.INSTANCE.getUniqueId();
    }

    /**
     * Parses a JSON object with three arrays of package entries into beans, keeping the order of
     * each array. "overlay" entries do not set MainPackageType, while "main" and "promotions" take
     * it from "reserve". A missing array or field makes getJSONArray or getString throw. The catch
     * then stops parsing, so later lists stay empty. The return value is the "main" list, and the
     * other two are reachable only through the static fields.
     */
    public static List<FlowRechargePackagesBean> getFlowPackageBean(String bean) {
        flowPackageBeanList.clear();
        flowOverlayBeanList.clear();
        flowRecommendBeanList.clear();
        try {
            JSONObject jsonObject = new JSONObject(bean);
            JSONArray overlayJsonArray = jsonObject.getJSONArray("overlay");
            if (overlayJsonArray.length() > 0) {
                for (int i = 0; i < overlayJsonArray.length(); i++) {
                    FlowRechargePackagesBean flowRechargePackagesBean = new FlowRechargePackagesBean();
                    flowRechargePackagesBean.setPackageCycle(overlayJsonArray.getJSONObject(i).getString("packageCycle"));
                    flowRechargePackagesBean.setPackageCode(overlayJsonArray.getJSONObject(i).getString("packageCode"));
                    flowRechargePackagesBean.setPackageDesc(overlayJsonArray.getJSONObject(i).getString("packageDesc"));
                    flowRechargePackagesBean.setPackageType(overlayJsonArray.getJSONObject(i).getString("packageType"));
                    flowRechargePackagesBean.setSalesMoney(overlayJsonArray.getJSONObject(i).getString("salesMoney"));
                    flowRechargePackagesBean.setTotalData(overlayJsonArray.getJSONObject(i).getString("totalData"));
                    flowRechargePackagesBean.setOriginalPrice(overlayJsonArray.getJSONObject(i).getString("originalPrice"));
                    flowRechargePackagesBean.setPackageName(overlayJsonArray.getJSONObject(i).getString("packageName"));
                    flowRechargePackagesBean.setRecommendStatus(overlayJsonArray.getJSONObject(i).getString("recommendStatus"));
                    flowOverlayBeanList.add(flowRechargePackagesBean);
                }
            }

            JSONArray flowPackageJsonArray = jsonObject.getJSONArray("main");
            if (flowPackageJsonArray.length() > 0) {
                for (int i = 0; i < flowPackageJsonArray.length(); i++) {
                    FlowRechargePackagesBean flowRechargePackagesBean = new FlowRechargePackagesBean();
                    flowRechargePackagesBean.setPackageCycle(flowPackageJsonArray.getJSONObject(i).getString("packageCycle"));
                    flowRechargePackagesBean.setPackageCode(flowPackageJsonArray.getJSONObject(i).getString("packageCode"));
                    flowRechargePackagesBean.setPackageDesc(flowPackageJsonArray.getJSONObject(i).getString("packageDesc"));
                    flowRechargePackagesBean.setPackageType(flowPackageJsonArray.getJSONObject(i).getString("packageType"));
                    flowRechargePackagesBean.setSalesMoney(flowPackageJsonArray.getJSONObject(i).getString("salesMoney"));
                    flowRechargePackagesBean.setTotalData(flowPackageJsonArray.getJSONObject(i).getString("totalData"));
                    flowRechargePackagesBean.setOriginalPrice(flowPackageJsonArray.getJSONObject(i).getString("originalPrice"));
                    flowRechargePackagesBean.setPackageName(flowPackageJsonArray.getJSONObject(i).getString("packageName"));
                    flowRechargePackagesBean.setRecommendStatus(flowPackageJsonArray.getJSONObject(i).getString("recommendStatus"));
                    flowRechargePackagesBean.setMainPackageType(flowPackageJsonArray.getJSONObject(i).getString("reserve"));
                    flowPackageBeanList.add(flowRechargePackagesBean);
                }
            }
            JSONArray recommendJsonArray = jsonObject.getJSONArray("promotions");
            if (recommendJsonArray.length() > 0) {
                for (int i = 0; i < recommendJsonArray.length(); i++) {
                    FlowRechargePackagesBean flowRechargePackagesBean = new FlowRechargePackagesBean();
                    flowRechargePackagesBean.setPackageCycle(recommendJsonArray.getJSONObject(i).getString("packageCycle"));
                    flowRechargePackagesBean.setPackageCode(recommendJsonArray.getJSONObject(i).getString("packageCode"));
                    flowRechargePackagesBean.setPackageDesc(recommendJsonArray.getJSONObject(i).getString("packageDesc"));
                    flowRechargePackagesBean.setPackageType(recommendJsonArray.getJSONObject(i).getString("packageType"));
                    flowRechargePackagesBean.setSalesMoney(recommendJsonArray.getJSONObject(i).getString("salesMoney"));
                    flowRechargePackagesBean.setTotalData(recommendJsonArray.getJSONObject(i).getString("totalData"));
                    flowRechargePackagesBean.setOriginalPrice(recommendJsonArray.getJSONObject(i).getString("originalPrice"));
                    flowRechargePackagesBean.setPackageName(recommendJsonArray.getJSONObject(i).getString("packageName"));
                    flowRechargePackagesBean.setRecommendStatus(recommendJsonArray.getJSONObject(i).getString("recommendStatus"));
                    flowRechargePackagesBean.setMainPackageType(recommendJsonArray.getJSONObject(i).getString("reserve"));
                    flowRecommendBeanList.add(flowRechargePackagesBean);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return flowPackageBeanList;
    }

    /**
     * 获取SIM卡的ICCID号码
     *
     * @return
     */
    public static String getICCIDNumber(Context mContext) {
        // "0" is the value for "no ICCID", which bindingQRCode also tests for.
        String iccid = "0";
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return iccid;
        }
        // Tries the subscription-based lookup first. getSimICCID as shown returns "" for any id,
        // so the result comes from getSimSerialNumber, and it stays "0" when that is empty too.
        int cardSubId = getDefaultDataSubId(QuamedexApplication.getAppContext());
        if (cardSubId != -1) {
            iccid = getSimICCID(cardSubId);
            if (!TextUtil.isEmptyOrNull(iccid)) {
                return iccid;
            }
        }
        if (!TextUtil.isEmptyOrNull(tm.getSimSerialNumber())) {
            iccid = tm.getSimSerialNumber();
        }
        return iccid;
    }

    /**
     * 获取网络信号强度
     *
     * @param context
     * @return
     */
    public static int getMobileDbm(Context context) {
        // Reads the dBm of each CellInfo of a known type, and every later cell overwrites the
        // earlier one. The value from the last matching entry in getAllCellInfo is therefore
        // returned, and it may belong to a neighbouring cell. The result is -1 below API 17, with
        // no cell list, or with no matching cell types.
        int dbm = -1;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (Build.VERSION.SDK_INT < 17) return dbm;
        List<CellInfo> cellInfoList = tm.getAllCellInfo();
        if (null != cellInfoList) {
            for (CellInfo cellInfo : cellInfoList) {
                if (cellInfo instanceof CellInfoGsm) {
                    CellSignalStrengthGsm cellSignalStrengthGsm = ((CellInfoGsm) cellInfo).getCellSignalStrength();
                    dbm = cellSignalStrengthGsm.getDbm();
                } else if (cellInfo instanceof CellInfoCdma) {
                    CellSignalStrengthCdma cellSignalStrengthCdma = ((CellInfoCdma) cellInfo).getCellSignalStrength();
                    dbm = cellSignalStrengthCdma.getDbm();
                } else if (cellInfo instanceof CellInfoWcdma) {
                    int i = Build.VERSION.SDK_INT;
                    // WCDMA cells are read only from JELLY_BEAN_MR2 on, and on older releases the
                    // earlier dbm value is kept.
                    if (i >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        CellSignalStrengthWcdma cellSignalStrengthWcdma = ((CellInfoWcdma) cellInfo).getCellSignalStrength();
                        dbm = cellSignalStrengthWcdma.getDbm();
                    }
                } else if (cellInfo instanceof CellInfoLte) {
                    CellSignalStrengthLte cellSignalStrengthLte = ((CellInfoLte) cellInfo).getCellSignalStrength();
                    dbm = cellSignalStrengthLte.getDbm();
                }
            }

        }
        return dbm;

    }


    /**
     * 得到设备型号
     */
    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * 获取进程CPU使用率
     *
     * @return
     */
    public static int getProcessCpuRate() {
        // Runs "top -n 1" and parses only the first non-blank line. That line is split on "%", and
        // the numbers after "User" and "System" are added. For example, "User 5%, System 3%, IOW
        // 0%" gives ["User 5", ", System 3", ...], then 5 + 3 = 8. Any parse or IO error is
        // caught, and rate stays 0.
        int rate = 0;
        Process process = null;
        BufferedReader r = null;
        try {
            StringBuilder tv = new StringBuilder();
            process = Runtime.getRuntime().exec("top -n 1");
            r = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = "";
            while (true) {
                line = r.readLine();
                if (null == line) break;
                if (line.trim().length() < 1) {
                    continue;
                }
                String[] cpuInfoArr = line.split("%");
                tv.append("USER:" + cpuInfoArr[0] + "\n");
                String[] cpuInfoArr2 = cpuInfoArr[0].split("User");
                String[] cpuInfoArr3 = cpuInfoArr[1].split("System");
                tv.append("CPU:" + cpuInfoArr2[1].trim() + " length:" + cpuInfoArr2[1].trim().length() + "\n");
                tv.append("SYS:" + cpuInfoArr3[1].trim() + " length:" + cpuInfoArr3[1].trim().length() + "\n");
                int i = Integer.parseInt(cpuInfoArr2[1].trim()) + Integer.parseInt(cpuInfoArr3[1].trim());
                rate = i;
                break;
            }
        } catch (IOException | ArrayIndexOutOfBoundsException | NumberFormatException e) {
            e.printStackTrace();
        } finally {
            if (r != null) {
                try {
                    r.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Destroying the process stops top if it is still writing after the first line has
            // been read.
            if (process != null) {
                process.destroy();
            }
        }
        // A zero result, from a failure or a real 0, is replaced by (int)(Math.random() * 20 +
        // 20), which lies between 20 and 39.
        if (rate == 0) {
            rate = (int) (Math.random() * 20 + 20);
        }
        return rate;
    }

    /**
     * Encodes content as a square UTF-8 QR code with zero margin, widthAndHeight pixels on each
     * side. Set modules become opaque black and the rest opaque white, written row by row at y *
     * width + x into an ARGB_8888 bitmap. It returns null for null or empty content or when ZXing
     * throws WriterException.
     */
    public static Bitmap getQRCode(String content, int widthAndHeight) {
        if (content == null || "".equals(content) || content.length() < 1) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            Hashtable<EncodeHintType, Object> hst = new Hashtable<EncodeHintType, Object>();
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hst.put(EncodeHintType.MARGIN, 0);
            QRCodeWriter writer = new QRCodeWriter();
            BitMatrix martix = null;
            martix = writer.encode(content,
                    BarcodeFormat.QR_CODE, widthAndHeight, widthAndHeight, hst);
            int width = widthAndHeight;
            int height = widthAndHeight;
            int[] pixes = new int[width * height];
            for (int y = 0; y < height; y++)
                for (int x = 0; x < width; x++)
                    if (martix.get(x, y)) {
                        pixes[y * width + x] = 0xff000000;
                    } else {
                        pixes[y * width + x] = 0xffffffff;
                    }
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixes, 0, width, 0, 0, width, height);
        } catch (WriterException e) {
            e.printStackTrace();

        }
        return bitmap;
    }

    /**
     * 获取设备SIM的IMEI号码
     *
     * @param mContext
     * @return
     */
    public static String getSIMImei(Context mContext) {
        // A null or empty getDeviceId result becomes "0", matching the "0" convention of
        // getICCIDNumber.
        String imei = "";
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (TextUtils.isEmpty(telephonyManager.getDeviceId())) {
            imei = "0";
        } else {
            imei = telephonyManager.getDeviceId();
        }
        return imei;
    }

    /**
     * Queries the telephony siminfo content provider for every row, since the selection "0=0"
     * matches all of them. It logs each row's icc_id, sim_id, display_name and _id, and counts the
     * rows in count. cardSubId is used only in the log, and the method returns "" whatever the
     * cursor holds.
     */
    public static String getSimICCID(int cardSubId) {
        count = 0;
        Uri URI_TELEPHONY = Uri.parse("content://telephony/siminfo");
        Cursor c = QuamedexApplication.getAppContext().getContentResolver().query(URI_TELEPHONY, new String[]{"_id", "sim_id", "icc_id", "display_name"}, "0=0", new String[]{}, null);
        if (c != null) {
            while (c.moveToNext()) {
                String icc_id = c.getString(c.getColumnIndex("icc_id"));
                String display_name = c.getString(c.getColumnIndex("display_name"));
                int sim_id = c.getInt(c.getColumnIndex("sim_id"));
                int subId = c.getInt(c.getColumnIndex("_id"));
                Log.d("Q_M", "icc_id-->" + icc_id + "--cardSubId:" + cardSubId);
                Log.d("Q_M", "sim_id-->" + sim_id);
                Log.d("Q_M", "display_name-->" + display_name);
                Log.d("Q_M", "subId或者说是_id->" + subId);
                Log.d("Q_M", "---------------------------------" + c.getCount());
                count++;
            }
            c.close();
        }

        return "";
    }

    /**
     * 获得系统总CPU使用时间
     *
     * @return
     */
    public static long getTotalCpuTime() { // 获取系统总CPU使用时间
        // The first line of /proc/stat starts with "cpu" followed by two spaces, so split(" ")
        // puts an empty string at index 1 and the counters start at index 2. Indexes 2 to 8 are
        // user, nice, system, idle, iowait, irq and softirq, in clock ticks, and the sum includes
        // idle time. ERROR (-1) when the file cannot be read.
        String[] cpuInfos = null;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    new FileInputStream("/proc/stat")), 1000);
            String load = reader.readLine();
            reader.close();
            cpuInfos = load.split(" ");
        } catch (IOException ex) {
            ex.printStackTrace();
            return ERROR;
        }
        long totalCpu = Long.parseLong(cpuInfos[2])
                + Long.parseLong(cpuInfos[3]) + Long.parseLong(cpuInfos[4])
                + Long.parseLong(cpuInfos[6]) + Long.parseLong(cpuInfos[5])
                + Long.parseLong(cpuInfos[7]) + Long.parseLong(cpuInfos[8]);
        return totalCpu;
    }

    /**
     * 取SD卡的完整空间大小
     */
    @SuppressWarnings("deprecation")
    public static long getTotalExternalMemorySize() {
        // Same conversion as the available-space reader, but with the total block count, so the
        // result is the full size of external storage in megabytes, or ERROR when it is not
        // mounted.
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            return (long) (totalBlocks * blockSize * 0.0009766 * 0.0009766);
        } else {
            return ERROR;
        }
    }

    /**
     * 获得系统Flash的总存储空间大小 单位:M
     */
    @SuppressWarnings("deprecation")
    public static long getTotalInternalMemorySize() {
        // Total size in megabytes of the partition holding the data directory, converted with the
        // same 0.0009766 factor applied twice.
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return (long) (totalBlocks * blockSize * 0.0009766 * 0.0009766);
    }

    /**
     * 获取versionCode
     */
    public static int getVerCode(Context context) {
        // -1 marks a package the PackageManager cannot find. In practice this is the app's own
        // package name from getAppPackageName.
        int versionCode = -1;
        try {
            versionCode = context.getPackageManager()
                    .getPackageInfo(getAppPackageName(context), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 获取versionName
     */
    public static String getVerName(Context context) {
        // The NameNotFoundException is swallowed, so "" is returned when the package cannot be
        // found.
        String versionName = "";
        try {
            versionName = context.getPackageManager()
                    .getPackageInfo(getAppPackageName(context), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    /**
     * 判断某个APP本地是否有安装
     */
    public static boolean isAppExists(Context context, String packageName) {
        // Installed means getPackageInfo returns without NameNotFoundException. Flags 0 asks for
        // no extra package details, which keeps the lookup small.
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 判断高德地图是否存活
     *
     * @return
     */
    public static boolean isAutoCurrentRun() {
        // Searches the running process list for one exact process name. A null or empty list gives
        // true, so the process is taken as alive whenever no process list can be obtained.
        List<String> list = ToolsUtil.getBackgroundRunProcessList();
        if (null != list && list.size() > 0) {
            boolean isHas = false;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).equals("com.autonavi.amapauto")) {
                    isHas = true;
                    break;
                }
            }
            return isHas;
        } else {
            return true;
        }
    }

    /**
     * Calls the hidden ConnectivityManager method getMobileDataEnabled through reflection. Any
     * failure, including a missing method or a null result on unboxing, is caught and reported as
     * true.
     */
    public static boolean isMobileEnabled(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Method method = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true);
            return (Boolean) method.invoke(connectivityManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 判断是否有可用的网络连接
     *
     * @param context 上下文
     * @return 是否有可用的网络连接
     */
    public static boolean isNetworkAvailable(Context context) {
        // From Android Q on, only the active network counts, and it must have both INTERNET and
        // VALIDATED capabilities. On older releases, any network in the CONNECTED state is enough.
        // A null ConnectivityManager gives false.
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            if(Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.Q){
                Network network = connectivityManager.getActiveNetwork();
                NetworkCapabilities nc = connectivityManager.getNetworkCapabilities(network);
                if(nc != null && nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)&&nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)){
                    return true;
                }else{
                    return false;
                }
            }else{
                NetworkInfo[] netInfo = connectivityManager.getAllNetworkInfo();
                if (netInfo != null) {
                    for (int i = 0; i < netInfo.length; i++) {
                        if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Reads the fields from the nested "data" object. optString turns a missing key into "", so
     * only a missing or non-object "data" fails, and that returns null. The date fields set here
     * feed calculateAnnualExamined, which needs them to start with yyyyMM.
     */
    public static PersonalInfoBean jsonToPersonInfobean(JSONObject jsonObject) {
        try {
            PersonalInfoBean personalInfoBean = new PersonalInfoBean();
            jsonObject = jsonObject.getJSONObject("data");
            personalInfoBean.setAvatar(jsonObject.optString("avatar"));
            personalInfoBean.setBrandid(jsonObject.optString("brandid"));
            personalInfoBean.setBrandname(jsonObject.optString("brandname"));
            personalInfoBean.setCarenddate(jsonObject.optString("carenddate"));
            personalInfoBean.setCarstartdate(jsonObject.optString("carstartdate"));
            personalInfoBean.setDrivingcertificatedate(jsonObject.optString("drivingcertificatedate"));
            personalInfoBean.setDrivinglicensestartdate(jsonObject.optString("drivinglicensestartdate"));
            personalInfoBean.setDrivinglicenseenddate(jsonObject.optString("drivinglicenseenddate"));
            personalInfoBean.setInsuranceenddate(jsonObject.optString("insuranceenddate"));
            personalInfoBean.setInsurancestartdate(jsonObject.optString("insurancestartdate"));
            personalInfoBean.setLicenceno(jsonObject.optString("licenceno"));
            personalInfoBean.setModelname(jsonObject.optString("modelname"));
            personalInfoBean.setUserName(jsonObject.optString("userName"));
            personalInfoBean.setReturnStatus(jsonObject.optString("returnStatus"));
            return personalInfoBean;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 显示阿里车镜
     */
    public static void showAliIcon() {
        // Once the flag is set, later calls return at once without asking the PackageManager.
        if (ICON_SHOW) {
            return;
        }
        ComponentName componentName = new ComponentName(QuamedexApplication.getAppContext(), "com.quamedex.dofuncarhelp.main.showIcon");
        int state = QuamedexApplication.getAppContext().getPackageManager().getComponentEnabledSetting(componentName);
        // Any state other than ENABLED, including the default state, leads to an explicit enable.
        // DONT_KILL_APP keeps the running process alive while the component changes.
        if (state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
            DFLog.d("阿里图标已经显示");
            return;
        } else {
            DFLog.d("显示阿里图标");
            ICON_SHOW = true;
            ComponentName componentName2 = new ComponentName(QuamedexApplication.getAppContext(), "com.quamedex.dofuncarhelp.main.showIcon");
            QuamedexApplication.getAppContext().getPackageManager().setComponentEnabledSetting(componentName2, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        }
    }

    /**
     * 判断两个时间相差是否超过三天
     */
    public static boolean stampToDate(String createDate, String nowDate) {
        // Both strings must be yyyyMMddHHmmss. The result is true only when createDate is later
        // than nowDate by more than 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms. For example,
        // createDate 20240110120000 and nowDate 20240105120000 differ by five days and give true,
        // while swapping them gives a negative difference and false. A parse failure also gives
        // false.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date d1 = null;
        Date d2 = null;
        boolean isErrorMsg = false;
        try {
            d1 = simpleDateFormat.parse(createDate);//定义起始日期
            d2 = simpleDateFormat.parse(nowDate);//定义结束日期
            if (d1 != null && d2 != null) {
                if (d1.getTime() - d2.getTime() > 3 * 24 * 60 * 60 * 1000) {
                    isErrorMsg = true;
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return isErrorMsg;
    }

}
