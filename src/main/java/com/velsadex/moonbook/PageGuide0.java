/*
 * First guide page, where the user picks a period duration from 2 to 14. Each picker change goes
 * straight to Configs, so later guide pages show the new value in their subtitles. Skip marks the
 * guide over and closes it, and next hands control to the host GuideActivity.
 */
package com.velsadex.moonbook;

import android.util.Log;
import android.view.View;

import com.velsadex.slib.activity.tab.STabFragmentBase;
import com.velsadex.slib.widget.SNumberPicker;

public class PageGuide0 extends STabFragmentBase {
    private static final String TAG = "PageGuide0";
    private static final boolean DEBUG = false;

    @Override
    protected int getLayoutRes() {
        return R.layout.page_guide0;
    }

    @Override
    protected void init() {
        log("init");

        final GuideActivity host = (GuideActivity) getHost();
        // Without a GuideActivity host, no picker or button gets wired up.
        if (host == null)
            return;

        // 13 labels for the values 2 to 14 (14 - 2 + 1 = 13), filled in order so label 0 reads "2"
        // and label 12 reads "14".
        final String[] displayedValues = new String[13];
        int index = 0;
        for (int i = 2; i <= 14; i++) {
            displayedValues[index++] = "" + i;
        }
        SNumberPicker snp = findViewById(R.id.snp_guide_period);
        snp.setDescendantFocusability(SNumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Labels are cleared before the range changes and set again after it, so the picker never
        // holds an array that doesn't fit its min and max.
        snp.setDisplayedValues(null);
        snp.setMinValue(2);
        snp.setMaxValue(14);
        snp.setDisplayedValues(displayedValues);
        snp.setValue(Configs.getPeriodDuration());
        snp.setOnValueChangeListener(new SNumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(SNumberPicker picker, int oldVal, int newVal) {
                // Saved on every change, with no confirm step, so leaving by skip or next keeps
                // the last value picked.
                Configs.setPeriodDuration(newVal);
            }
        });

        findViewById(R.id.lay_guide_skip0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skip ends the guide with the same setGuideOver call that the last guide page
                // makes.
                GuideActivity.setGuideOver();
                finish();
            }
        });

        findViewById(R.id.sib_guide_next0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                host.nextPage();
            }
        });
    }

    @Override
    public void update() {
        log("update");
        // Only the title is refreshed here, because the picker state is kept in Configs.
        updateTitle();
    }

    private void updateTitle() {
        setTitle(getString(R.string.welcome_msg));
        setSubTitle(getString(R.string.guide0_sub_title));
    }

    private static void log(final String msg) {
        if (DEBUG)
            Log.d(TAG, msg);
    }
}
