/*
 * Stores the application context in a static field and starts the account SDK. The SDK's outcome
 * is kept in a static state that callers can poll, and a single static listener can hear it.
 * onCreate then hands the process to the update libraries, runs one reminding update check, and
 * starts a foreground service. The context is stored first, so code that reads getAppContext
 * during the later steps finds it set.
 */
package com.quamedex.dofuncarhelp.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;

import com.quamedex.bases.upgrade.UpgradeManager;
import com.quamedex.dofuncarhelp.service.WeChatSubscriptionBombBoxService;
import com.quamedex.upgrade.AppVersionManager;
import com.quamedex.upgrade.utils.App;

import cn.mellator.user.AccountManager;
import cn.mellator.user.account.ClientConfig;

public class QuamedexApplication extends Application {

    private static Context sAppContext;

    /** The account SDK's state: 0 while it starts, 1 ready, 2 failed. */
    private static int sSdkInit;
    /**
     * Holds only one listener: setting another replaces it. A listener set after the SDK has
     * already answered hears nothing, so getSdkInit is the way to learn an earlier outcome.
     */
    private static SdkInit sSdkInitListener;

    /** Told when the account SDK's start succeeds or fails. */
    public interface SdkInit {
        void sdkIsInit();

        void sdkFailInit();
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    public static int getSdkInit() {
        return sSdkInit;
    }

    /**
     * Passing null drops the listener; the state kept in sSdkInit is unaffected.
     */
    public static void setSdkInit(SdkInit sdkInit) {
        sSdkInitListener = sdkInit;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before the other steps, because HttpManager builds its request queue from
        // getAppContext.
        sAppContext = getApplicationContext();
        initAccountSdk();
        // the update libraries: their application, the bases checker's host (once a process), and
        // one reminding check per start
        App.INSTANCE = this;
        if (UpgradeManager.get().getHostContext() == null) {
            UpgradeManager.get().init(this);
        }
        AppVersionManager.getInstance().openTheBootToRemind();
        // the background service
        ContextCompat.startForegroundService(this, new Intent(this, WeChatSubscriptionBombBoxService.class));
    }

    private void initAccountSdk() {
        // The state is reset to 0 before init starts, so only a later error or success callback
        // moves it to 2 or 1.
        sSdkInit = 0;
        ClientConfig config = new ClientConfig.Builder().setDomainName("http://account.vendor.example").create();
        AccountManager.get().init(this, getPackageName(), config, new AccountManager.InitListener() {
            @Override
            public void error(String code, String message) {
                sSdkInit = 2;
                if (sSdkInitListener != null) {
                    sSdkInitListener.sdkFailInit();
                }
            }

            @Override
            public void success() {
                // The state is set before the listener is told, so a listener that reads
                // getSdkInit already sees 1.
                sSdkInit = 1;
                if (sSdkInitListener != null) {
                    sSdkInitListener.sdkIsInit();
                }
            }
        });
    }
}
