/*
 * Extends SApplication and installs MultiDex support right after the superclass has attached the
 * base context.
 */
package com.qb;

import android.content.Context;
import android.support.multidex.MultiDex;

import com.velsadex.slib.android.SApplication;

public class MApplication extends SApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(base);
    }
}
