package com.velsadex.slib.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

/**
 * Posts a reminder notification that opens an activity when tapped.
 */
public class SNotification {

    private static final String CHANNEL_ID = "slib_reminder";
    /** User-visible channel name ("Reminders"). */
    private static final String CHANNEL_NAME = "Reminders";
    /** One fixed id, so a newer reminder replaces the previous one. */
    private static final int NOTIFICATION_ID = 0x7150;

    private Context mContext;
    private int mSmallIconResId;
    private int mLargeIconResId;
    private boolean mSound;
    private boolean mVibrate;

    /**
     * @param sound   play the default notification sound
     * @param vibrate vibrate with the default pattern
     */
    public SNotification(Context context, int smallIconResId, int largeIconResId,
                         boolean sound, boolean vibrate) {
        mContext = context.getApplicationContext();
        mSmallIconResId = smallIconResId;
        mLargeIconResId = largeIconResId;
        mSound = sound;
        mVibrate = vibrate;
    }

    /**
     * Shows title and content; tapping opens activityClass and dismisses the notification.
     */
    public void send(String title, String content, Class<?> activityClass) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Sound and vibration live on the channel from Android 8; creating it again is a no-op.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_DEFAULT);
            if (!mSound) {
                channel.setSound(null, null);
            }
            channel.enableVibration(mVibrate);
            NotificationManager nm = (NotificationManager) mContext.getSystemService(
                    Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(channel);
        }

        Intent intent = new Intent(mContext, activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pi = PendingIntent.getActivity(mContext, 0, intent, flags);

        int defaults = 0;
        if (mSound) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        if (mVibrate) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(mSmallIconResId)
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), mLargeIconResId))
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pi)
                .setAutoCancel(true)
                .setDefaults(defaults);
        NotificationManagerCompat.from(mContext).notify(NOTIFICATION_ID, builder.build());
    }
}
