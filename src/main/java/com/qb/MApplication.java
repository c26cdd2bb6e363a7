package com.qb;

import android.content.Context;

import com.velsadex.slib.android.SApplication;

import qvbian.support.multidex.MultiDex;

public class MApplication extends SApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after the superclass call, once the base context is attached.
        MultiDex.install(base);
    }
}
