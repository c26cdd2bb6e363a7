/*
 * Last guide page, where the user picks a date that is saved as a period-begin record. The picked
 * date is turned into a depoch in mDepoch when the page opens and on every picker change. Next
 * saves a Record marked as period begin at that depoch when it is positive, then ends the guide.
 * The subtitle shows both values picked on the earlier pages.
 */
package com.velsadex.moonbook;

import android.util.Log;
import android.view.View;

import com.velsadex.slib.activity.tab.STabFragmentBase;
import com.velsadex.slib.utils.SDateTime;
import com.velsadex.slib.widget.SDatePicker;

import java.util.Calendar;

public class PageGuide2 extends STabFragmentBase {
    private static final String TAG = "PageGuide2";
    private static final boolean DEBUG = false;

    /**
     * Depoch of the picked date, recomputed by updateDepoch; the next button saves a record only
     * when this is above 0.
     */
    private int mDepoch;

    @Override
    protected int getLayoutRes() {
        return R.layout.page_guide2;
    }

    @Override
    protected void init() {
        log("init");

        final GuideActivity host = (GuideActivity) getHost();
        if (host == null)
            return;

        SDatePicker sdp = findViewById(R.id.sdp_guide_last);
        // The picker's initial date is read and also set as the max date, so no later date can be
        // chosen.
        int year = sdp.getYear();
        int month = sdp.getMonth();
        int dayOfMonth = sdp.getDayOfMonth();
        // Computing the depoch here means next works even if the picker is never touched.
        updateDepoch(year, month, dayOfMonth);
        // Month is zero-based, as in Calendar, hence the +1 in the string: month index 0 is
        // written as 1.
        sdp.setMaxDate(year + "-" + (month + 1) + "-" + dayOfMonth);
        sdp.setOnDateChangedListener(new SDatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(SDatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                updateDepoch(year, monthOfYear, dayOfMonth);
            }
        });

        findViewById(R.id.lay_guide_skip2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GuideActivity.setGuideOver();
                finish();
            }
        });

        findViewById(R.id.sib_guide_prev2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                host.prevPage();
            }
        });

        findViewById(R.id.sib_guide_next2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A depoch of 0 or less saves no record, but the guide still ends.
                if (mDepoch > 0) {
                    DataController dc = DataController.getInstance(host);
                    Record record = new Record(mDepoch);
                    record.setPeriodBegin(true);
                    dc.saveRecord(record);
                }
                // This page has no nextPage call; it closes the guide directly.
                GuideActivity.setGuideOver();
                finish();
            }
        });
    }

    @Override
    public void update() {
        log("update");
        updateTitle();
    }

    private void updateTitle() {
        setTitle(getString(R.string.welcome_msg));
        // Every "X" becomes the duration and every "Y" the circle value, so 5 and 28 appear as "5"
        // and "28".
        setSubTitle(getString(R.string.guide2_sub_title)
                .replace("X", "" + Configs.getPeriodDuration())
                .replace("Y", "" + Configs.getPeriodCircle()));
    }

    private void updateDepoch(int year, int month, int dayOfMonth) {
        // Calendar.getInstance starts at the current moment and set changes only year, month and
        // day, so the current time of day is kept; dividing milliseconds by 1000 gives the seconds
        // that getDepoch takes.
        Calendar c = Calendar.getInstance();
        c.set(year, month, dayOfMonth);
        mDepoch = SDateTime.getDepoch((int)(c.getTimeInMillis() / 1000));
    }

    private static void log(final String msg) {
        if (DEBUG)
            Log.d(TAG, msg);
    }
}
