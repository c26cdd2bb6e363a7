/*
 * Exercises GuideActivity as MainActivity starts it. guide starts MainActivity, taps the home ring
 * when asked, takes the guide intent from MainActivity's queue of started activities and builds
 * the guide from that intent. The tests then drive the pager with the next, previous and skip
 * buttons, check what each picker stores in Configs and what the last-date page saves as a record,
 * and check that GuideActivity.check starts nothing after the guide finished or was skipped. main
 * is kept in a field so check can be called on it afterwards.
 */
package com.velsadex.moonbook;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.velsadex.slib.utils.SDateTime;
import com.velsadex.slib.widget.SDatePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The guide's pages, skip, and the home pad's "click here". */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
    }

    /** The guide as MainActivity opens it (first start) or as the tap on the empty ring does. */
    private GuideActivity guide(boolean fromRing) {
        // The fromRing flag is also passed on to startMain.
        main = TestSupport.startMain(fromRing).get();
        if (fromRing)
            TestSupport.tap(main.findViewById(R.id.icv_home_indicator));
        Intent i;
        // Intents without a component are skipped; the loop assumes a guide intent is queued and
        // fails on null otherwise.
        do {
            i = shadowOf(main).getNextStartedActivity();
        } while (i.getComponent() == null);
        assertEquals(GuideActivity.class.getName(), i.getComponent().getClassName());
        while (shadowOf(main).getNextStartedActivity() != null) ;
        GuideActivity g = Robolectric.buildActivity(GuideActivity.class, i).setup().get();
        TestSupport.idle();
        return g;
    }

    private static int page(GuideActivity g) {
        return ((ViewPager) g.findViewById(com.velsadex.slib.R.id.slib_act_guide_vp_pages)).getCurrentItem();
    }

    private static void pick(GuideActivity g, int id, int value) {
        NumberPicker p = g.findViewById(id);
        int old = p.getValue();
        p.setValue(value);
        // NumberPicker.setValue does not call the value-change listener, so the test calls it with
        // the old and new values as a user change would.
        shadowOf(p).getOnValueChangeListener().onValueChange(p, old, value);
    }

    @Test
    public void pagesSaveSettingsAndLastStart() {
        GuideActivity g = guide(false);
        assertEquals(0, page(g));
        pick(g, R.id.snp_guide_period, 7);
        assertEquals(7, Configs.getPeriodDuration());
        TestSupport.tap(g.findViewById(R.id.sib_guide_next0));
        assertEquals(1, page(g));
        // The second page's subtitle repeats the duration chosen on the first page.
        assertTrue(((TextView) g.findViewById(com.velsadex.slib.R.id.slib_act_guide_tv_sub_title))
                .getText().toString().contains("7 days"));
        pick(g, R.id.snp_guide_circle, 31);
        assertEquals(31, Configs.getPeriodCircle());
        TestSupport.tap(g.findViewById(R.id.sib_guide_prev1));
        assertEquals(0, page(g));
        TestSupport.tap(g.findViewById(R.id.sib_guide_next0));
        TestSupport.tap(g.findViewById(R.id.sib_guide_next1));
        assertEquals(2, page(g));

        SDatePicker dp = g.findViewById(R.id.sdp_guide_last);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);
        dp.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // Asking for tomorrow leaves today's day of month in the picker.
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), dp.getDayOfMonth());
        // c is tomorrow, so going back 41 days lands 40 days before today, the day d checked
        // below.
        c.add(Calendar.DAY_OF_MONTH, -41);
        dp.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        TestSupport.tap(g.findViewById(R.id.sib_guide_next2));
        assertTrue(g.isFinishing());
        int d = SDateTime.getDepoch(0) - 40;
        assertTrue(DataController.getInstance(g).getRecord(d).isPeriodBegin());

        // A finished guide does not open again.
        GuideActivity.check(main);
        // A null result means check started no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void skipEndsGuideOnAnyPageAndRingOpensLastPage() throws Exception {
        int[] next = {R.id.sib_guide_next0, R.id.sib_guide_next1};
        int[] skip = {R.id.lay_guide_skip0, R.id.lay_guide_skip1, R.id.lay_guide_skip2};
        // Round p taps next p times to reach page p, then uses that page's own skip control.
        for (int p = 0; p < 3; p++) {
            TestSupport.resetApp();
            Configs.setGuideStepId(0);
            GuideActivity g = guide(false);
            for (int i = 0; i < p; i++)
                TestSupport.tap(g.findViewById(next[i]));
            assertEquals(p, page(g));
            TestSupport.tap(g.findViewById(skip[p]));
            assertTrue(g.isFinishing());
            GuideActivity.check(main);
            assertNull(shadowOf(main).getNextStartedActivity());
        }

        TestSupport.resetApp();
        GuideActivity g = guide(true);
        // Opened from the ring after a reset, the guide shows the last-date page (index 2) instead
        // of the first.
        assertEquals(2, page(g));
    }
}
