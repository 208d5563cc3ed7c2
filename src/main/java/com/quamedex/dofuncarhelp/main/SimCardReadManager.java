/*
 * Collects the device's SIM list and merges in a multi-card id that a separate card SDK app keeps
 * in a properties file on external storage. One shared instance handles binding to that app's
 * service, hands the remote interface to a caller callback once it connects, and later unbinds.
 * getAllSimCard re-reads the file on each call, and the standby helpers build on it. Test values
 * in TestHelper, when present, take priority over real device data.
 */
package com.quamedex.dofuncarhelp.main;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;

import com.quamedex.dofuncarhelp.app.QuamedexApplication;
import com.quamedex.dofuncarhelp.bean.SimInfo;
import com.quamedex.bases.utils.DFLog;
import com.quamedex.dofuncarhelp.utils.DeviceInfoUtil;
import com.quamedex.dofuncarhelp.utils.TestHelper;
import com.quamedex.dofuncarhelp.utils.TextUtil;
import com.quamedex.dofuncarhelp.utils.ToolsUtil;
import com.jtcardSdk.JtcardSDKInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Properties;

public class SimCardReadManager {
    private static final String TAG = "SimCardReadManager";
    /**
     * volatile makes the double-checked locking in newInstance publish a fully built instance.
     */
    private static volatile SimCardReadManager sSimCardReadManager;
    private JtcardSDKInterface mJtcardSDKInterface;
    private String multiCardId;
    private String cardOperator;
    /**
     * Holds the result of bindService, so true means a bind was requested, not that the service
     * has connected yet.
     */
    public boolean isBindSuccess = false;

    private static final String jtCardPkg = "com.jtcardSdk";
    private static final String jtCardAction = "com.jtcard.JtcardService";
    /**
     * Polling limit in ms for readSimCardFile: 3000 / 300 allows at most ten sleeps.
     */
    private static final int READ_FILE_OVER_TIME = 3000;
    private int READ_FILE_INTERVAL = 300;

    private MultiCardCallBack mMultiCardCallBack;

    public interface MultiCardCallBack {
        void onGetJtcardInterface(JtcardSDKInterface mJtcard);
    }

    public static SimCardReadManager newInstance() {
        if (sSimCardReadManager == null) {
            synchronized (SimCardReadManager.class) {
                if (sSimCardReadManager == null) {
                    sSimCardReadManager = new SimCardReadManager();
                }
            }
        }
        return sSimCardReadManager;
    }

    /**
     * Returns false without binding if the SDK app is not installed. The callback is stored even
     * then and replaces any earlier one.
     */
    public boolean bindJtCard(Context mContext, MultiCardCallBack mMultiCardCallBack) {
        this.mMultiCardCallBack = mMultiCardCallBack;
        boolean appExists = ToolsUtil.isAppExists(mContext, jtCardPkg);
        if (!appExists) {
            DFLog.e(TAG, "jtcardSdk未安装");
            return false;
        }
        // Binds only once; later calls just return the stored flag.
        if (!isBindSuccess) {
            Intent itent = new Intent();
            itent.setAction(jtCardAction);
            itent.setPackage(jtCardPkg);
            isBindSuccess = mContext.bindService(itent, mServiceConnection, Context.BIND_AUTO_CREATE);
        }

        return isBindSuccess;
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The remote ICCID call can throw. If it does, the catch absorbs it instead of
            // crashing the connection handler.
            try {
                DFLog.d(TAG, "onServiceConnected %s", componentName.getPackageName());
                // Converts the binder into the SDK interface; the callback runs only when both the
                // interface and a stored callback exist.
                mJtcardSDKInterface = JtcardSDKInterface.Stub.asInterface(iBinder);
                if (mJtcardSDKInterface != null && mMultiCardCallBack != null) {
                    mMultiCardCallBack.onGetJtcardInterface(mJtcardSDKInterface);
                    DFLog.d(TAG, "getJtcardIccidStr %s", mJtcardSDKInterface.getJtcardIccidStr());
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };

    public List<SimInfo> getAllSimCard() {
        // A non-empty test list overrides the device scan completely.
        if (TestHelper.sSimInfos != null && TestHelper.sSimInfos.size() > 0) {
            return TestHelper.sSimInfos;
        }

        List<SimInfo> allSimCard = DeviceInfoUtil.getAllSimCard();

        // getJtCard refreshes multiCardId and cardOperator from the file before they are merged
        // below.
        getJtCard();
        if (null != multiCardId && null != allSimCard && allSimCard.size() > 0) {
            // An id of "0" drops the first device entry. Any other id overwrites the first entry's
            // ICCID, marks it as a multi card and sets its carrier. Nothing changes when the file
            // gives no id or the device list is empty.
            if ("0".equals(multiCardId)) {
                //多卡卡槽存在，而数据为"0"，应该移除
                allSimCard.remove(0);
            } else {
                SimInfo tmSim = allSimCard.get(0);
                tmSim.setIccId(multiCardId);
                tmSim.setMultiCard(true);
                tmSim.setCarrierName(cardOperator);
            }
        }

        return allSimCard;
    }

    /**
     * 返回当前默认的卡号，如果手机有多个sim卡，并且没有正在使用的卡，将返回"0"
     */
    public String getStandbyIccid() {
        if (!TextUtil.isEmptyOrNull(TestHelper.sDefaultCard)) {
            return TestHelper.sDefaultCard;
        }
        // "0" is the fallback. A single card returns its ICCID, and a longer list returns the
        // first card in use. An empty list matches neither case, so it also returns "0".
        String simId = "0";
        List<SimInfo> allSimCard = getAllSimCard();
        if (null != allSimCard) {
            if (allSimCard.size() == 1) {
                simId = allSimCard.get(0).getIccId();
            } else {
                for (SimInfo simInfo: allSimCard){
                    if (simInfo.isUse()){
                        simId = simInfo.getIccId();
                        break;
                    }
                }
            }
        }
        return simId;
    }


    /**
     * 返回当前默认的信息，如果手机有多个sim卡，并且没有正在使用的卡，将返回null
     */
    public SimInfo getStandbySimCard() {
        // A test default card yields a new SimInfo that carries only that ICCID.
        if (!TextUtil.isEmptyOrNull(TestHelper.sDefaultCard)) {
            SimInfo info = new SimInfo();
            info.setIccId(TestHelper.sDefaultCard);
            return info;
        }
        // Same selection as getStandbyIccid, but returns null instead of "0" when nothing matches.
        List<SimInfo> allSimCard = getAllSimCard();
        if (null != allSimCard) {
            if (allSimCard.size() == 1) {
                return allSimCard.get(0);
            } else {
                for (SimInfo simInfo : allSimCard) {
                    if (simInfo.isUse()) {
                        return simInfo;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns null and clears multiCardId when the SDK app is missing. Otherwise it reads the "ID"
     * key from the ".jtcard_id" file in the external storage root.
     */
    private String getJtCard() {
        boolean appExists = ToolsUtil.isAppExists(QuamedexApplication.getAppContext(), jtCardPkg);
        if (!appExists) {
            DFLog.e(TAG, "jtcardSdk未安装");
            multiCardId = null;
            return null;
        }

        String jtcardFilePath = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + File.separator + ".jtcard_id";

        // Cleared before each read, so a missing file or an empty ID leaves null rather than an
        // earlier value.
        multiCardId = null;
        File jtcardfile = new File(jtcardFilePath);
        boolean exists = jtcardfile.exists();
        DFLog.d(TAG, "文件 %s %s", jtcardFilePath, exists);
        if (exists) {
            Properties property = new Properties();
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(jtcardFilePath);
                property.load(fis);
                multiCardId = property.getProperty("ID");
                if (!TextUtils.isEmpty(multiCardId)) {
                    // With a comma the second field becomes the id. Example: "x,y" gives "y" with
                    // operator "2". A plain id other than "0" gets operator "3". A plain "0" is
                    // returned as is, without touching cardOperator.
                    if (multiCardId.contains(",")) {
                        multiCardId = multiCardId.split(",")[1];
                        cardOperator = "2";
                    } else if (!"0".equals(multiCardId)) {
                        cardOperator = "3";
                    }
                    DFLog.d(TAG, "双网卡号为 %s", multiCardId);
                    DFLog.d(TAG, "运营商为 %s", cardOperator);
                    return multiCardId;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The stream is closed on every path, including the early return inside try.
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Blocks the calling thread, re-reading the file every 300 ms until it yields an id or 3000 ms
     * have been counted. An interrupt is logged, and the loop keeps going.
     */
    public void readSimCardFile(Context context) {

        boolean appExists = ToolsUtil.isAppExists(context, jtCardPkg);
        if (!appExists) {
            DFLog.e(TAG, "jtcardSdk未安装");
            return;
        }

        int total = 0;
        while (total < READ_FILE_OVER_TIME && getJtCard() == null) {
            try {
                total += READ_FILE_INTERVAL;
                Thread.sleep(READ_FILE_INTERVAL);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unbinds only if a bind was recorded, then clears the flag so a later bindJtCard binds again.
     */
    public void unBindJtCard(Context context) {
        if (isBindSuccess) {
            context.unbindService(mServiceConnection);
            isBindSuccess = false;
        }
    }

}
