package com.quamedex.dofuncarhelp.app;

import android.app.Application;
import android.content.Context;

public class QuamedexApplication extends Application {

    private static Context sAppContext;

    public static Context getAppContext() {
        return sAppContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sAppContext = getApplicationContext();
    }
}
