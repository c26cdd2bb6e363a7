package com.velsadex.slib.android;

import android.app.Application;
import android.content.Context;

/**
 * Application base that keeps the application Context for the library's static helpers
 * (SConfigsBase, SUserAcc and the like).
 */
public class SApplication extends Application {
    private static Context sAppContext;

    /**
     * Set in attachBaseContext, so it is there before any provider, activity or onCreate runs.
     */
    public static Context getAppContext() {
        return sAppContext;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        sAppContext = this;
    }
}
