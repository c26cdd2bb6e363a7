/*
 * Schedules the notification job: schedule passes the fixed job id 10006, this class and the
 * caller's event handler to the base class, and returns its boolean result.
 */
package com.velsadex.moonbook;

import android.content.Context;
import android.util.Log;

import com.velsadex.slib.android.SJobServiceBase;

public class NotifyJobService extends SJobServiceBase {
    private static final String TAG = "NotifyJobService";
    private static final boolean DEBUG = false;

    private static final int NOTIFY_JOB_ID = 10006;

    public static boolean schedule(Context context, SJobServiceBase.EventHandler eventHandler) {
        return schedule(context, NOTIFY_JOB_ID, NotifyJobService.class, eventHandler);
    }

    private static void log(final String msg) {
        if (DEBUG)
            Log.d(TAG, msg);
    }
}
