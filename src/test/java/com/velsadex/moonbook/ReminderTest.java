/*
 * Tests the daily reminder under Robolectric. Each test moves the default time zone so that local
 * "now" falls at a chosen hour, then writes period-begin records through DataController, then
 * reads the text of the single posted notification. The first test follows the path from starting
 * MainActivity, through the scheduled minute-tick alarm, to a posted reminder whose tap opens
 * MainActivity. The second test calls DataController.checkForNotification directly to check the
 * hour window, the content chosen by days since the begin, and the once-a-day guard kept in
 * Configs' last notify date. setUp resets the shared DataController and tearDown restores the
 * zone, because both are static and would carry into later tests.
 */
package com.velsadex.moonbook;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.velsadex.slib.utils.SDateTime;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The daily reminder and DataController.checkForNotification's rules. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    /**
     * Zone in effect before the test, put back in tearDown because localHour changes the JVM-wide
     * default.
     */
    private TimeZone mZone;
    private Application mApp;
    private NotificationManager mNm;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        mZone = TimeZone.getDefault();
        mApp = RuntimeEnvironment.getApplication();
        mNm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(mZone);
    }

    @Test
    public void minuteTickWhileMainRunsPostsAReminderThatOpensMain() throws Exception {
        localHour(12);
        // A begin 13 days before today gives the ovulation content asserted below, the same
        // pairing the second test's table checks.
        begin(SDateTime.getDepoch(0) - 13, true);
        MainActivity main = TestSupport.startMain(true).get();
        // Starting the main screen leaves a pending job whose service is NotifyJobService.
        JobInfo job = ((JobScheduler) mApp.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(10006);
        assertEquals(NotifyJobService.class.getName(), job.getService().getClassName());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm tick = alarms.getNextScheduledAlarm();
        // The minute tick is aligned to a whole minute: its trigger time is a multiple of 60000
        // ms.
        assertEquals(0, tick.triggerAtTime % 60000);
        assertEquals("com.velsadex.slib.ACTION_MINUTE_TICK", shadowOf(tick.operation).getSavedIntent().getAction());
        // No notification exists before the tick fires, so the reminder asserted below comes from
        // the tick alone.
        assertEquals(0, shadowOf(mNm).size());
        tick.operation.send();
        TestSupport.idle();
        // After the broadcast ran on the main looper, another alarm is scheduled, so the tick arms
        // itself again.
        assertNotNull(alarms.getNextScheduledAlarm());
        assertEquals(main.getString(R.string.ovulation_content), shownText());

        // Sends the notification's content intent as a tap would; the activity it starts is then
        // read from the application's shadow.
        shadowOf(mNm).getAllNotifications().get(0).contentIntent.send();
        Intent open = shadowOf(mApp).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void checkForNotificationPicksTheDaysContentOnceADayInsideHours() {
        // At hour 22 nothing is posted, although at hour 12 the loop below shows the same
        // 28-day-old begin yielding the period content.
        localHour(22);
        begin(SDateTime.getDepoch(0) - 28, true);
        DataController.checkForNotification(mApp);
        assertEquals(null, shownText());
        // Saving the same day with the flag off undoes the begin, so the next step runs with no
        // begin record.
        begin(SDateTime.getDepoch(0) - 28, false);

        localHour(12);
        int today = SDateTime.getDepoch(0);
        // With no begin record, nothing is posted even inside the hours.
        DataController.checkForNotification(mApp);
        assertEquals(null, shownText());
        // Each pair holds the days since the begin and the string id of the expected text; the id
        // 0 means no notification is expected.
        int[][] cases = {{28, R.string.period_notify_content}, {8, R.string.fertility_window_content},
                {13, R.string.ovulation_content}, {0, 0}};
        for (int[] c : cases) {
            // Clearing the last notify date and the posted notifications lets each case post as if
            // it were the first of the day.
            Configs.setLastNotifyDate(0);
            mNm.cancelAll();
            begin(today - c[0], true);
            DataController.checkForNotification(mApp);
            assertEquals("begin " + c[0] + " days ago", c[1] == 0 ? null : mApp.getString(c[1]), shownText());
            begin(today - c[0], false);
        }

        // Once a day: after one post the last notify date equals today, and a second call on the
        // same day posts nothing, even after the shade is cleared.
        begin(today - 28, true);
        Configs.setLastNotifyDate(0);
        DataController.checkForNotification(mApp);
        assertEquals(today, Configs.getLastNotifyDate());
        mNm.cancelAll();
        DataController.checkForNotification(mApp);
        assertEquals(null, shownText());
    }

    /** Moves the default zone to a whole-hour GMT offset that puts local "now" at hour:xx. */
    private static void localHour(int hour) {
        // Worked example: millis / 3600000 gives whole hours since the epoch, and % 24 gives the
        // UTC hour. For hour 12 at UTC hour 20: (12 - 20) % 24 = -8, and (-8 + 24) % 24 = 16.
        int utcHour = (int) (System.currentTimeMillis() / 3600000L % 24);
        int offset = ((hour - utcHour) % 24 + 24) % 24;
        // Offsets above 14 are folded to negatives, so 16 becomes GMT-8 (20 - 8 = 12); the ids
        // used always lie between GMT-9 and GMT+14.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset > 14 ? offset - 24 : offset)));
    }

    /**
     * Writes a record for the given day number, with the begin flag and the quantity taken from
     * on. With on false it stores the same day with the flag cleared and quantity 0, which the
     * tests use to undo a begin.
     */
    private void begin(int depoch, boolean on) {
        Record r = new Record(depoch);
        r.setPeriodBegin(on);
        r.quantity = on ? 1 : 0;
        DataController.getInstance(mApp).saveRecord(r);
    }

    /**
     * Returns the text of the one posted notification, or null when none is posted; the test fails
     * if more than one is posted.
     */
    private String shownText() {
        List<Notification> list = shadowOf(mNm).getAllNotifications();
        assertTrue(list.size() <= 1);
        return list.isEmpty() ? null : list.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }
}
