package com.velsadex.slib.android;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Service queries.
 */
public class SService {

    /**
     * True when a service whose class name equals serviceClassName is running. Since Android 8
     * the system only reports the caller's own services, which is all this is asked about.
     */
    public static boolean isRunning(Context context, String serviceClassName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> list = am.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo info : list) {
            if (serviceClassName.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
