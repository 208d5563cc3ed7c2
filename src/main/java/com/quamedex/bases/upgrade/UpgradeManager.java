/*
 * Process-wide entry point for upgrades. It is initialised once with application contexts and
 * tracks the most recently resumed activity through lifecycle callbacks, so checkers can show
 * dialogs on it. It starts or stops sessions by delegating to them.
 */
package com.quamedex.bases.upgrade;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.MainThread;

public class UpgradeManager {
    /**
     * Volatile so that the double-checked locking in get publishes a fully built instance.
     */
    private static volatile UpgradeManager INSTANCE = null;
    private Application mHostContext;
    private Application mResourcesContext;
    private Application.ActivityLifecycleCallbacks mActivityLifecycleCallback;
    /**
     * Volatile so that readers on any thread see the latest resumed activity, or the null left
     * after it is cleared.
     */
    private volatile Activity mCurActivity;

    public static UpgradeManager get() {
        if (INSTANCE == null) {
            synchronized (UpgradeManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new UpgradeManager();
                }
            }
        }
        return INSTANCE;
    }

    private void registerActivityCallBacks() {
        mHostContext.registerActivityLifecycleCallbacks(mActivityLifecycleCallback = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                mCurActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Cleared only when the destroyed activity is the current one, so an older
                // activity destroyed after a newer one resumed leaves the newer one in place.
                if (mCurActivity == activity) {
                    mCurActivity = null;
                }
            }
        });
    }


    public Activity getCurrentActivity() {
        return mCurActivity;
    }

    public Application getHostContext() {
        return mHostContext;
    }

    public Application getResourcesContext() {
        return mResourcesContext;
    }

    /**
     * Initialize manager but do not open session
     */
    public void init(Context hostContext, Context resourcesContext) {
        // A set mHostContext means init already ran. The argument checks come after it, so a call
        // rejected for a null argument can be retried.
        if (mHostContext != null) {
            throw new IllegalStateException("Initialize only once!");
        }
        if (hostContext == null) {
            throw new IllegalArgumentException("hostContext can not be null!");
        }
        if (resourcesContext == null) {
            throw new IllegalArgumentException("resourcesContext can not be null!");
        }
        // The casts assume each application context is an Application; otherwise they throw
        // ClassCastException.
        mHostContext = (Application) hostContext.getApplicationContext();
        mResourcesContext = (Application) resourcesContext.getApplicationContext();
        registerActivityCallBacks();
    }

    /**
     * Initialize manager but do not open session
     */
    public void init(Context context) {
        // Uses one context for both the host and the resources.
        init(context, context);
    }

    @MainThread
    public void openSession(UpgradeSession session) {
        // Delegates entirely to the session; the manager keeps no record of open sessions.
        session.startSession();
    }

    @MainThread
    public void stopSession(UpgradeSession session) {
        session.stopSession();
    }

}
