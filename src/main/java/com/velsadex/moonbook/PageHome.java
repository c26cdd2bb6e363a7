/*
 * Home tab: draws the indicator from DataController's pad, period and ovulation data, and shows
 * the symptom and note of the record that getRecord(0) returns. update has DataController run
 * updateInfoData before it reads any of that data. Tapping the indicator opens the guide's last
 * page when the period info list is empty, and otherwise jumps to the record tab; the top button
 * shares through DataController.
 */
package com.velsadex.moonbook;

import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.velsadex.slib.activity.tab.STabFragmentBase;

public class PageHome extends STabFragmentBase {
    private static final String TAG = "PageHome";
    private static final boolean DEBUG = false;

    @Override
    protected int getLayoutRes() {
        return R.layout.page_home;
    }

    @Override
    protected void init() {
        log("init");

        IndicatorView icv = findViewById(R.id.icv_home_indicator);
        icv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity activity = (MainActivity) getHost();
                // The host may already be gone when the click arrives.
                if (activity == null)
                    return;
                DataController dc = DataController.getInstance(activity);
                // An empty or missing period history sends the user to GuideActivity.showLastPage
                // instead of the record tab.
                if (dc.getInfoList().size() <= 0)
                    GuideActivity.showLastPage(activity);
                else
                    activity.scrollToRecordToday();
            }
        });
    }

    @Override
    public void update() {
        log("update");

        MainActivity activity = (MainActivity) getHost();
        DataController dc = DataController.getInstance(activity);
        // Called before the three getters below read pad, period and ovulation data.
        dc.updateInfoData(activity);
        IndicatorView.PadInfo padInfo = dc.getPadInfo();
        SparseArray<IndicatorView.Info> period = dc.getInfoList();
        SparseArray<IndicatorView.Info> ovulation = dc.getOvulationList();

        IndicatorView icv = findViewById(R.id.icv_home_indicator);
        icv.update(padInfo, period, ovulation);

        Record record = dc.getRecord(0);
        TextView tvSymptom = findViewById(R.id.tv_home_symptom);
        TextView tvNote = findViewById(R.id.tv_home_note);
        // With no record, both text views are hidden.
        if (record == null) {
            tvSymptom.setVisibility(View.GONE);
            tvNote.setVisibility(View.GONE);
        } else {
            String text = record.symptom.getText(activity);
            // A null or empty symptom text hides only its own view; the note below is checked the
            // same way, independently.
            if ((text == null) || text.isEmpty())
                tvSymptom.setVisibility(View.GONE);
            else {
                tvSymptom.setText(text);
                tvSymptom.setVisibility(View.VISIBLE);
            }
            text = record.note;
            if ((text == null) || text.isEmpty())
                tvNote.setVisibility(View.GONE);
            else {
                tvNote.setText(text);
                tvNote.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onTopBtnClick() {
        MainActivity activity = (MainActivity) getHost();
        // This is page 0, whose top button MainActivity sets to the share icon.
        DataController.share(activity);
    }

    private static void log(final String msg) {
        if (DEBUG)
            Log.d(TAG, msg);
    }
}
