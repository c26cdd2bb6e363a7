package com.velsadex.slib.android;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * While started, broadcasts ACTION_MINUTE_TICK to this app at the start of every minute. Each
 * alarm fires once; the receiver calls start() again to arm the next one.
 */
public class SAlarmService {

    public static final String ACTION_MINUTE_TICK = "com.velsadex.slib.ACTION_MINUTE_TICK";

    private static final int REQUEST_CODE = 0x7130;
    private static final long MINUTE_MS = 60 * 1000L;

    private Context mContext;

    public SAlarmService(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Arms the alarm for the next whole minute. The same PendingIntent is reused, so calling this
     * again replaces the pending alarm instead of adding one.
     */
    public void start() {
        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        long next = (System.currentTimeMillis() / MINUTE_MS + 1) * MINUTE_MS;
        // Inexact alarms: exact ones need SCHEDULE_EXACT_ALARM from Android 12.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, next, getPendingIntent());
        } else {
            am.set(AlarmManager.RTC_WAKEUP, next, getPendingIntent());
        }
    }

    public void stop() {
        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = getPendingIntent();
        am.cancel(pi);
        pi.cancel();
    }

    private PendingIntent getPendingIntent() {
        Intent intent = new Intent(ACTION_MINUTE_TICK);
        intent.setPackage(mContext.getPackageName());
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getBroadcast(mContext, REQUEST_CODE, intent, flags);
    }
}
