package com.velsadex.slib.android;

import android.os.Build;

/**
 * Platform version checks.
 */
public class SBuild {

    /**
     * True on Android 5.0 (API 21) or later, where JobScheduler is available.
     */
    public static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
