/*
 * Checks that MainActivity's shown page follows time broadcasts and that records and settings come
 * back after the app is reset. setUp resets the app through TestSupport and keeps the default time
 * zone, which tearDown puts back because the first test changes it. That test shows a changed
 * cycle length only after a broadcast that the page takes as a refresh trigger. The second test
 * saves a record and a setting, destroys the activity, resets and starts again, then reads both
 * back.
 */
package com.velsadex.moonbook;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velsadex.slib.utils.SDateTime;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Page refresh on a new day or a clock change and storage across a restart. */
@RunWith(RobolectricTestRunner.class)
public class DayChangeAndRestartTest {
    private TimeZone mZone;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        mZone = TimeZone.getDefault();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(mZone);
    }

    @Test
    public void newDayOrClockChangeRefreshesTheShownPage() {
        // Starting at GMT-12 lets the later switch to GMT+14 move the local date 26 hours ahead,
        // so it is a new day whatever time the clock shows.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-12"));
        ActivityController<MainActivity> c = TestSupport.startMain(true);
        MainActivity main = c.pause().resume().pause().resume().get();
        // Resumed three times, it still gets each tick once.
        assertEquals(1, shadowOf(main.getApplication()).getReceiversForIntent(new Intent(Intent.ACTION_TIME_TICK)).size());
        TextView circle = meTab(main).findViewById(R.id.tv_me_circle);
        String days = " " + main.getString(R.string.days);
        assertEquals("28" + days, circle.getText().toString());

        Configs.setPeriodCircle(30);
        broadcast(main, Intent.ACTION_TIME_TICK);
        // Same day, so the tick leaves the page as it was and 30 does not show yet.
        assertEquals("28" + days, circle.getText().toString());
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+14"));
        broadcast(main, Intent.ACTION_TIME_TICK);
        assertEquals("30" + days, circle.getText().toString());

        Configs.setPeriodCircle(31);
        // A date or clock change refreshes the page without a new day, so 31 and then 32 appear at
        // once.
        broadcast(main, Intent.ACTION_DATE_CHANGED);
        assertEquals("31" + days, circle.getText().toString());
        Configs.setPeriodCircle(32);
        broadcast(main, Intent.ACTION_TIME_CHANGED);
        assertEquals("32" + days, circle.getText().toString());
    }

    @Test
    public void recordsAndSettingsSurviveARestart() throws Exception {
        ActivityController<MainActivity> c = TestSupport.startMain(true);
        int day = SDateTime.getDepoch(0) - 3;
        Record r = new Record(day);
        r.setPeriodBegin(true);
        r.quantity = 4;
        r.note = "kept";
        DataController.getInstance(c.get()).saveRecord(r);
        Configs.setPeriodCircle(33);
        // The activity is taken through its whole teardown before the reset, so the new start must
        // read the record and the circle from storage.
        c.pause().stop().destroy();

        TestSupport.resetApp();
        MainActivity main = TestSupport.startMain(true).get();
        Record back = DataController.getInstance(main).getRecord(day);
        assertTrue(back.isPeriodBegin());
        assertEquals(4, back.quantity);
        assertEquals("kept", back.note);
        assertEquals("33 " + main.getString(R.string.days),
                ((TextView) meTab(main).findViewById(R.id.tv_me_circle)).getText().toString());
    }

    private static MainActivity meTab(MainActivity main) {
        // Taps the fourth tab button (index 3) and returns the same activity, so lookups can be
        // chained on it.
        TestSupport.tap(((ViewGroup) main.findViewById(com.velsadex.slib.R.id.slib_act_tab_lay_tabs)).getChildAt(3));
        return main;
    }

    private static void broadcast(MainActivity main, String action) {
        // Idling afterwards lets the registered receivers run before the caller asserts.
        main.sendBroadcast(new Intent(action));
        TestSupport.idle();
    }
}
