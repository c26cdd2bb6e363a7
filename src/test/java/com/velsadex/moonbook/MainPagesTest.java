/*
 * Robolectric tests that drive MainActivity through its tab bar and check the home, record and
 * stat pages against records saved directly into DataController. Each test resets app state in
 * setUp. It then either saves records before start() so the pages load them, or taps through the
 * UI and reads the results back from DataController and from the resource ids of drawables.
 * Helpers find views by id, tap tabs by index and find calendar cells by the day number shown in
 * their label. tearDown restores the default time zone, because one test moves it west of UTC.
 */
package com.velsadex.moonbook;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsadex.slib.activity.STextInputActivity;
import com.velsadex.slib.utils.SDateTime;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tabs of MainActivity and the home, record and stat pages. */
@RunWith(RobolectricTestRunner.class)
public class MainPagesTest {
    /**
     * Captured when the test instance is built, before any test changes the zone, so tearDown can
     * put the original zone back.
     */
    private final TimeZone mZone = TimeZone.getDefault();
    private MainActivity main;
    /**
     * Day number of today from SDateTime.getDepoch(0), used as the key for saved and read records.
     */
    private int today;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(mZone);
    }

    private void start() {
        main = TestSupport.startMain(true).get();
        // After this, the loop below drains every activity the launch started, so later
        // getNextStartedActivity calls see only intents caused by the test's own taps.
        today = SDateTime.getDepoch(0);
        while (shadowOf(main).getNextStartedActivity() != null) ;
    }

    private DataController dc() {
        return DataController.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Symptoms are bit indexes. For example, bits 0 and 2 give the text "Cramps,Back pain" that
     * the home and record pages show.
     */
    private void save(int d, boolean begin, String note, int... symptoms) {
        Record r = new Record(d);
        r.setPeriodBegin(begin);
        r.note = note;
        for (int s : symptoms)
            r.symptom.setBit(s);
        dc().saveRecord(r);
    }

    /**
     * The generic return lets callers assign to any View subtype without a cast; a wrong type
     * fails with ClassCastException at the assignment.
     */
    private <T extends View> T v(int id) {
        return main.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    private void tab(int i) {
        // Tabs are the bar's children in order: 0 home, 1 record, 2 stat, 3 me, as
        // tabsShowTheirPages checks.
        TestSupport.tap(((ViewGroup) v(R.id.slib_act_tab_lay_tabs)).getChildAt(i));
    }

    private static int res(ImageView iv) {
        // Drawables are compared by the resource id they were created from, which the Robolectric
        // shadow records.
        return shadowOf(iv.getDrawable()).getCreatedFromResId();
    }

    /**
     * Uses the default zone and locale, as the pages do. For example, pattern "MM-dd" with daysAgo
     * 60 gives the month and day sixty days back.
     */
    private static String date(String pattern, int daysAgo) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(c.getTime());
    }

    /** The body of the calendar cell showing day dayOfMonth on the page pageOffset from the shown one. */
    private View cell(int pageOffset, int dayOfMonth) {
        // The calendar's second child is the month pager. Its pages are tagged with their
        // position, so the current item plus pageOffset finds a neighbouring month.
        ViewPager pager = (ViewPager) ((ViewGroup) v(R.id.cav_record_calendar)).getChildAt(1);
        ViewGroup page = pager.findViewWithTag(pager.getCurrentItem() + pageOffset);
        for (int r = 0; r < page.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) page.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                View item = row.getChildAt(c);
                // The first cell, scanning row by row and then column by column, whose date label
                // equals the number is returned.
                if (("" + dayOfMonth).equals(((TextView) item.findViewById(R.id.item_tv_date)).getText().toString()))
                    return item.findViewById(R.id.item_lay_body);
            }
        }
        // A day not on the page fails the test instead of returning null.
        throw new AssertionError("no cell " + dayOfMonth);
    }

    private static int dayOfMonth() {
        // Read in the default zone, so it follows any zone a test has set.
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    @Test
    public void tabsShowTheirPages() {
        start();
        ViewGroup bar = v(R.id.slib_act_tab_lay_tabs);
        assertEquals(4, bar.getChildCount());
        int[] names = {R.string.main_page, R.string.record, R.string.stat, R.string.me};
        int[] titles = {R.string.app_name, R.string.record_title, R.string.data_stat, R.string.me};
        int[] icons = {R.drawable.img_tab_homepage_h, R.drawable.img_tab_record_h, R.drawable.img_tab_stat_h, R.drawable.img_tab_me_h};
        // A 0 marks a page with no top button; the check below expects GONE there, and VISIBLE
        // with the listed drawable otherwise.
        int[] top = {R.drawable.icon_share, R.drawable.img_today, R.drawable.icon_share, 0};
        ViewPager pager = v(R.id.slib_act_tab_vp_pages);
        // Visits the tabs out of order so that every step changes the page. Page 2 is reached by
        // setting the pager directly instead of tapping, which covers the swipe path.
        for (int i : new int[]{1, 3, 0, 2}) {
            if (i == 2)
                pager.setCurrentItem(2);
            else
                tab(i);
            TestSupport.idle();
            assertEquals(i, pager.getCurrentItem());
            assertEquals(main.getString(titles[i]), text(R.id.slib_act_tab_tv_title));
            ImageView btn = v(R.id.slib_act_tab_iv_top_btn);
            assertEquals(top[i] == 0 ? View.GONE : View.VISIBLE, btn.getVisibility());
            if (top[i] != 0)
                assertEquals(top[i], res(btn));
            for (int t = 0; t < 4; t++) {
                assertEquals(main.getString(names[t]),
                        ((TextView) bar.getChildAt(t).findViewById(R.id.slib_act_tab_tv_name)).getText().toString());
                // Only the selected tab shows its highlighted icon; every other tab shows a
                // different drawable.
                assertEquals(t == i, res((ImageView) bar.getChildAt(t).findViewById(R.id.slib_act_tab_iv_icon)) == icons[t]);
            }
        }
        // The stat page was updated on the swipe.
        assertEquals("--", text(R.id.tv_stat_circle));
    }

    @Test
    public void homeShowsTodayAndOpensRecordTab() {
        // Set before start because the records must be stored before the activity loads them.
        today = SDateTime.getDepoch(0);
        // The period begins two days before today, so today is its third day and the pad shows
        // "3".
        save(today - 2, true, "");
        save(today, false, "n1", 0, 2);
        start();
        tab(1);
        ViewPager months = (ViewPager) ((ViewGroup) v(R.id.cav_record_calendar)).getChildAt(1);
        // Goes back one month and taps day 1, so the record page's selection is away from today;
        // the indicator tap later must bring it back.
        months.setCurrentItem(months.getCurrentItem() - 1);
        TestSupport.idle();
        TestSupport.tap(cell(0, 1));
        tab(0);

        IndicatorView.PadInfo pad = dc().getPadInfo();
        assertEquals(main.getString(R.string.st_period), pad.label2);
        assertEquals("3", pad.cont);
        SparseArray<IndicatorView.Info> runs = dc().getInfoList();
        // The loop looks for a run [key, key + length) that holds the pad's current day and is
        // coloured colorPeriod. For example, a run keyed 10 with length 5 covers days 10 to 14.
        boolean covered = false;
        for (int i = 0; i < runs.size(); i++)
            covered |= runs.keyAt(i) <= pad.curDay && pad.curDay < runs.keyAt(i) + runs.valueAt(i).length
                    && runs.valueAt(i).colorResId == R.color.colorPeriod;
        assertTrue(covered);
        assertEquals("Cramps,Back pain", text(R.id.tv_home_symptom));
        assertEquals(View.VISIBLE, v(R.id.tv_home_symptom).getVisibility());
        assertEquals("n1", text(R.id.tv_home_note));

        // On the home page the top button shares: it starts a chooser that wraps an ACTION_SEND
        // intent.
        TestSupport.tap(v(R.id.slib_act_tab_iv_top_btn));
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // Tapping the indicator switches to the record tab and selects today, even though a day of
        // the previous month was selected before.
        TestSupport.tap(v(R.id.icv_home_indicator));
        assertEquals(1, ((ViewPager) v(R.id.slib_act_tab_vp_pages)).getCurrentItem());
        assertEquals(date("yyyy-MM-dd", 0), text(R.id.tv_record_date));
        assertEquals(R.drawable.xml_cal_sel_bg, shadowOf(cell(0, dayOfMonth()).getBackground()).getCreatedFromResId());
        assertEquals("Cramps,Back pain", text(R.id.tv_record_symptom));
    }

    @Test
    public void recordTabEditsTheSelectedDay() {
        start();
        tab(1);
        int dom = dayOfMonth();
        TestSupport.tap(cell(0, dom));
        assertEquals(date("yyyy-MM-dd", 0), text(R.id.tv_record_date));
        // The flow row stays hidden until the day is marked as a period start.
        assertEquals(View.GONE, v(R.id.lay_record_period_quantity).getVisibility());

        TestSupport.tap(v(R.id.sis_record_period_begin));
        assertTrue(dc().getRecord(today).isPeriodBegin());
        assertEquals(R.drawable.xml_bar_period,
                shadowOf(cell(0, dom).findViewById(R.id.item_lay_bar).getBackground()).getCreatedFromResId());
        assertEquals(View.VISIBLE, v(R.id.lay_record_period_quantity).getVisibility());

        // Picking level 4 stores quantity 4. Levels up to the chosen one show the selected image
        // and higher levels show the other, as checked for 1, 4 and 5.
        TestSupport.tap(v(R.id.sib_record_period_quantity4));
        assertEquals(4, dc().getRecord(today).quantity);
        int[] flow = {R.id.sib_record_period_quantity1, R.id.sib_record_period_quantity4, R.id.sib_record_period_quantity5};
        int[] want = {R.drawable.img_flow_s, R.drawable.img_flow_s, R.drawable.img_flow_d};
        for (int i = 0; i < flow.length; i++)
            assertEquals(want[i], res((ImageView) v(flow[i])));

        TestSupport.tap(v(R.id.sis_record_make_love));
        assertTrue(dc().getRecord(today).isMLDay);
        assertEquals(R.drawable.img_love_s, res((ImageView) cell(0, dom).findViewById(R.id.item_iv_right_icon)));

        TestSupport.tap(v(R.id.lay_record_symptom));
        Intent req = shadowOf(main).getNextStartedActivity();
        SymptomActivity sa = Robolectric.buildActivity(SymptomActivity.class, req).setup().get();
        // s2 is tapped twice, so it toggles back off and leaves s1 and s3 set, which read as
        // "Cramps,Back pain".
        for (int id : new int[]{R.id.tv_symptom_s1, R.id.tv_symptom_s2, R.id.tv_symptom_s3, R.id.tv_symptom_s2})
            TestSupport.tap(sa.findViewById(id));
        TestSupport.tap(sa.findViewById(R.id.sib_symptom_save));
        assertTrue(sa.isFinishing());
        // Delivers SymptomActivity's result code and intent to MainActivity as its activity
        // result.
        shadowOf(main).receiveResult(req, shadowOf(sa).getResultCode(), shadowOf(sa).getResultIntent());
        TestSupport.idle();
        assertEquals("Cramps,Back pain", text(R.id.tv_record_symptom));
        // Back leaves the stored symptoms as they were.
        sa = Robolectric.buildActivity(SymptomActivity.class, req).setup().get();
        // s1 is toggled and then Back is pressed; no result is delivered.
        TestSupport.tap(sa.findViewById(R.id.tv_symptom_s1));
        TestSupport.tap(sa.findViewById(R.id.sib_symptom_back));
        assertEquals("Cramps,Back pain", dc().getRecord(today).symptom.getText(main));
        // Today's cell shows the edit image on its left once the day has symptoms.
        assertEquals(R.drawable.img_edit_s, res((ImageView) cell(0, dom).findViewById(R.id.item_iv_left_icon)));

        TestSupport.tap(v(R.id.lay_record_note));
        req = shadowOf(main).getNextStartedActivity();
        STextInputActivity ta = Robolectric.buildActivity(STextInputActivity.class, req).setup().get();
        StringBuilder sb = new StringBuilder();
        // Builds a note of 120 characters; both the stored and the shown note keep only the first
        // 100.
        while (sb.length() < 120)
            sb.append("abcdefghij");
        ((EditText) ta.findViewById(com.velsadex.slib.R.id.slib_act_input_et_text)).setText(sb);
        TestSupport.tap(ta.findViewById(com.velsadex.slib.R.id.slib_act_tv_action));
        shadowOf(main).receiveResult(req, shadowOf(ta).getResultCode(), shadowOf(ta).getResultIntent());
        TestSupport.idle();
        assertEquals(sb.substring(0, 100), dc().getRecord(today).note);
        assertEquals(sb.substring(0, 100), text(R.id.tv_record_note));
        // Saving the note leaves the period start set earlier in place.
        assertTrue(dc().getRecord(today).isPeriodBegin());

        // The days of the next month are in the future and cannot be selected.
        ViewPager months = (ViewPager) ((ViewGroup) v(R.id.cav_record_calendar)).getChildAt(1);
        int center = months.getCurrentItem();
        months.setCurrentItem(center + 1);
        TestSupport.idle();
        // Tapping day 1 of the next month leaves today selected, and that cell keeps the
        // unselected background.
        TestSupport.tap(cell(0, 1));
        assertEquals(date("yyyy-MM-dd", 0), text(R.id.tv_record_date));
        assertEquals(R.drawable.xml_cal_unsel_bg, shadowOf(cell(0, 1).getBackground()).getCreatedFromResId());

        // Jumps from center + 1 straight to center - 1, where day 1 is in the past and can be
        // selected.
        months.setCurrentItem(center - 1);
        TestSupport.idle();
        TestSupport.tap(cell(0, 1));
        assertFalse(date("yyyy-MM-dd", 0).equals(text(R.id.tv_record_date)));
        // On the record page the top button returns the pager to the current month and selects
        // today again.
        TestSupport.tap(v(R.id.slib_act_tab_iv_top_btn));
        assertEquals(center, months.getCurrentItem());
        assertEquals(date("yyyy-MM-dd", 0), text(R.id.tv_record_date));
    }

    @Test
    public void statShowsAveragesAndDates() {
        // West of UTC, a day's UTC midnight falls on the day before.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-05:00"));
        start();
        tab(2);
        // With no records, every average reads "--", the chart shows the no-data text and the
        // second duration label is hidden.
        assertEquals("--", text(R.id.tv_stat_duration));
        assertEquals("--", text(R.id.tv_stat_circle));
        assertEquals(main.getString(R.string.no_data), text(R.id.tv_stat_chart_circle1));
        assertEquals(View.GONE, v(R.id.tv_stat_chart_duration2).getVisibility());

        // Period starts 60, 32 and 3 days ago give cycles of 28 and 29 days, whose average is
        // 28.5. No end day is saved, and the duration reads 5 days.
        save(today - 60, true, "");
        save(today - 32, true, "");
        save(today - 3, true, "");
        // Tapping the tab again refreshes the page from the records just saved.
        tab(2);
        assertEquals("5 days", text(R.id.tv_stat_duration));
        assertEquals("28.5 days", text(R.id.tv_stat_circle));
        // Chart labels are start dates in MM-dd format: circle1 is the oldest start and duration2
        // the second. With two cycles, circle2 is shown and circle3 is hidden.
        assertEquals(date("MM-dd", 60), text(R.id.tv_stat_chart_circle1));
        assertEquals(date("MM-dd", 32), text(R.id.tv_stat_chart_duration2));
        assertEquals(View.VISIBLE, v(R.id.tv_stat_chart_circle2).getVisibility());
        assertEquals(View.GONE, v(R.id.tv_stat_chart_circle3).getVisibility());
    }
}
