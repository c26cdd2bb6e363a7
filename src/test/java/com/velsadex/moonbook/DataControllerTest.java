package com.velsadex.moonbook;

import android.content.Context;
import android.os.SystemClock;

import com.velsadex.slib.utils.SDateTime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** DataController's rules as the pages use them; circle 28 and duration 5 (the defaults). */
@RunWith(RobolectricTestRunner.class)
public class DataControllerTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private DataController dc;
    private int t;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        dc = DataController.getInstance(ctx);
        t = SDateTime.getDepoch(0);
    }

    /** Sets or clears a mark the way PageRecord's switches do. */
    private void mark(int d, boolean end, boolean on) {
        Record r = dc.copyRecord(d, null);
        if (end) {
            r.setPeriodEnd(on);
            dc.checkInPeriodEnd(d, on);
        } else {
            r.setPeriodBegin(on);
            dc.checkInPeriodBegin(d, on);
        }
        dc.saveRecord(r);
    }

    private int status(int d) {
        dc.updateMonthRecords(d);
        return dc.getMonthRecords().get(d).status;
    }

    @Test
    public void dayStatuses() {
        assertEquals(Record.STATE_NA, status(t));
        int b = t - 40;
        mark(b, false, true);
        assertEquals(Record.STATE_NA, status(b - 1));
        assertEquals(Record.STATE_PERIOD_START, status(b));
        assertEquals(Record.STATE_PERIOD, status(b + 4));
        // No end mark: the days after the default end up to offset 13 stay marked.
        assertEquals(Record.STATE_EXTENDED, status(b + 5));
        assertEquals(Record.STATE_EXTENDED, status(b + 13));
        assertEquals(Record.STATE_NA, status(b + 14));
        // From today on, cycles are projected from b + 28 = t - 12.
        assertEquals(Record.STATE_DANGER_ZONE, status(t));
        assertEquals(Record.STATE_EGG_DAY, status(t + 1));
        assertEquals(Record.STATE_DANGER_ZONE, status(t + 5));
        assertEquals(Record.STATE_SAFETY_ZONE, status(t + 6));
        assertEquals(Record.STATE_SAFETY_ZONE, status(t + 15));
        assertEquals(Record.STATE_PREDICT, status(t + 16));
        assertEquals(Record.STATE_PREDICT, status(t + 20));
        assertEquals(Record.STATE_SAFETY_ZONE, status(t + 21));

        // An end mark shortens the period and ends the extended days.
        mark(b + 2, true, true);
        assertEquals(Record.STATE_PERIOD, status(b + 2));
        assertEquals(Record.STATE_NA, status(b + 3));

        // Today inside a recorded period is a real period day; the days after it are predicted.
        mark(t - 1, false, true);
        assertEquals(Record.STATE_PERIOD, status(t));
        assertEquals(Record.STATE_PREDICT, status(t + 1));
        assertEquals(Record.STATE_SAFETY_ZONE, status(t + 6));
        assertEquals(Record.STATE_DANGER_ZONE, status(t + 7));
    }

    @Test
    public void monthInfoPad() {
        dc.updateInfoData(ctx);
        assertEquals(ctx.getString(R.string.click_here), dc.getPadInfo().cont);
        assertEquals(0, dc.getInfoList().size());

        // Begin offset from today -> label2, cont, desc (null: not checked).
        Object[][] cases = {
                {1, R.string.st_period, "2", null},
                {5, R.string.to_egg_day, "8", R.string.now_in_safe_zone},
                {12, R.string.to_egg_day, "1", R.string.now_in_danger_zone},
                {13, R.string.to_egg_day, ctx.getString(R.string.slib_today), R.string.today_is_egg_day},
                {20, R.string.to_period, "8", R.string.now_in_safe_zone},
                {28, R.string.st_period, "1", null},
                {29, R.string.st_late, "1", R.string.to_record},
        };
        for (Object[] c : cases) {
            int b = t - (Integer) c[0];
            mark(b, false, true);
            dc.updateInfoData(ctx);
            IndicatorView.PadInfo pad = dc.getPadInfo();
            String at = "offset " + c[0];
            assertEquals(at, ctx.getString((Integer) c[1]), pad.label2);
            assertEquals(at, c[2], pad.cont);
            if (c[3] != null)
                assertEquals(at, ctx.getString((Integer) c[3]), pad.desc);
            assertTrue(at, dc.getInfoList().size() > 0);
            if ((Integer) c[0] == 13)
                assertEquals(R.color.colorEggDayInd, dc.getOvulationList().get(pad.curDay).colorResId);
            mark(b, false, false);
        }
    }

    /** SDateTime is instrumented so that the test sets the clock to the last day of January. */
    @Test
    @Config(instrumentedPackages = "com.velsadex.slib.utils")
    public void monthViewOnTheLastDayOfAMonthSpansThatMonth() {
        Calendar c = Calendar.getInstance();
        c.set(2027, Calendar.JANUARY, 31, 12, 0, 0);
        SystemClock.setCurrentTimeMillis(c.getTimeInMillis());
        dc.updateInfoData(ctx);
        assertEquals(31, dc.getPadInfo().maxDays);
        assertEquals(30, dc.getPadInfo().curDay);
    }

    @Test
    public void beginAndEndRules() throws Exception {
        int b = t - 30;
        mark(b, false, true);
        mark(b + 3, true, true);
        mark(b + 12, false, true);
        // A new begin two days earlier takes over: the later begin inside its period and that
        // begin's end mark are cleared, a begin past the period stays.
        mark(b - 2, false, true);
        assertFalse(dc.getRecord(b).isPeriodBegin());
        assertFalse(dc.getRecord(b + 3).isPeriodEnd());
        assertTrue(dc.getRecord(b + 12).isPeriodBegin());
        assertTrue(dc.getRecord(b - 2).isPeriodBegin());

        // Unmarking a begin clears its end mark.
        mark(b - 2 + 4, true, true);
        mark(b - 2, false, false);
        assertFalse(dc.getRecord(b + 2).isPeriodEnd());

        // A new end mark clears the earlier one of the same period and keeps that day's note.
        mark(b - 2, false, true);
        Record r = dc.copyRecord(b, null);
        r.note = "keep";
        r.setPeriodEnd(true);
        dc.saveRecord(r);
        mark(b + 2, true, true);
        TestSupport.resetApp();
        dc = DataController.getInstance(ctx);
        assertEquals("keep", dc.getRecord(b).note);
        assertFalse(dc.getRecord(b).isPeriodEnd());
        assertTrue(dc.getRecord(b + 2).isPeriodEnd());
        assertEquals(Record.STATE_NA, status(b + 3));
    }

    @Test
    public void statistics() {
        mark(t - 3, false, true);
        dc.updateStatData();
        assertEquals(-1f, dc.getAvgCircle(), 0);
        assertEquals(-1f, dc.getAvgDuration(), 0);
        assertEquals(0, dc.getDepochStat().length);

        // Seven earlier cycles of 21 to 27 days, newest first; the oldest has a 3-day period.
        int b = t - 3;
        int[] begins = new int[8];
        for (int i = 1; i < 8; i++) {
            b -= 20 + i;
            begins[i] = b;
            mark(b, false, true);
        }
        mark(b + 2, true, true);
        dc.updateStatData();
        assertEquals(24f, dc.getAvgCircle(), 1e-4);
        assertEquals((6 * 5 + 3) / 7f, dc.getAvgDuration(), 1e-4);
        assertArrayEquals(new int[]{begins[5], begins[4], begins[3], begins[2], begins[1]}, dc.getDepochStat());
        assertArrayEquals(new float[]{25, 24, 23, 22, 21}, dc.getCircleStat(), 0);
        assertArrayEquals(new float[]{5, 5, 5, 5, 5}, dc.getDurationStat(), 0);
    }
}
