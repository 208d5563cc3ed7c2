package com.jtcard;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import com.jtcardSdk.JtcardSDKInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Stand-in for the multi-network SIM's vendor service (the com.jtcardSdk app's
 * com.jtcard.JtcardService), the device's part: not in the app's manifest; a run or test registers
 * it for that component. The card carries a telecom and a unicom profile (set by the host); the
 * service writes the one in use to /sdcard/.jtcard_id as the app reads it: "ID=<telecom>" for
 * telecom, "ID=<telecom>,<unicom>" for unicom.
 */
public class JtcardService extends Service {

    public static String sTelecomIccid;
    public static String sUnicomIccid;

    private static File idFile() {
        return new File(Environment.getExternalStorageDirectory(), ".jtcard_id");
    }

    private final JtcardSDKInterface.Stub mBinder = new JtcardSDKInterface.Stub() {
        @Override
        public String getJtcardIccidStr() {
            Properties p = new Properties();
            try (FileInputStream in = new FileInputStream(idFile())) {
                p.load(in);
            } catch (IOException e) {
                return null;
            }
            return p.getProperty("ID");
        }

        @Override
        public boolean isAvailSwitchCard() {
            return sTelecomIccid != null && sUnicomIccid != null;
        }

        @Override
        public void switchCard(int type) {
            String id = type == 2 ? sTelecomIccid + "," + sUnicomIccid : sTelecomIccid;
            try (FileOutputStream out = new FileOutputStream(idFile())) {
                out.write(("ID=" + id + "\n").getBytes("UTF-8"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
