/*
 * Second guide page, where the user picks the period circle value from 15 to 99. Each picker
 * change is saved to Configs at once. Skip marks the guide over and closes it, while prev and next
 * move through the host GuideActivity. The subtitle shows the duration picked on the first page.
 */
package com.velsadex.moonbook;

import android.util.Log;
import android.view.View;

import com.velsadex.slib.activity.tab.STabFragmentBase;
import com.velsadex.slib.widget.SNumberPicker;

public class PageGuide1 extends STabFragmentBase {
    private static final String TAG = "PageGuide1";
    private static final boolean DEBUG = false;

    @Override
    protected int getLayoutRes() {
        return R.layout.page_guide1;
    }

    @Override
    protected void init() {
        log("init");

        final GuideActivity host = (GuideActivity) getHost();
        // Without a GuideActivity host, no picker or button gets wired up.
        if (host == null)
            return;

        // 85 labels for 15 to 99 (99 - 15 + 1 = 85), so label 0 reads "15" and label 84 reads
        // "99".
        final String[] displayedValues = new String[85];
        int index = 0;
        for (int i = 15; i <= 99; i++) {
            displayedValues[index++] = "" + i;
        }
        SNumberPicker snp = findViewById(R.id.snp_guide_circle);
        snp.setDescendantFocusability(SNumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Labels are cleared before the range changes and set again after it, so the picker never
        // holds labels that don't fit its min and max.
        snp.setDisplayedValues(null);
        snp.setMinValue(15);
        snp.setMaxValue(99);
        snp.setDisplayedValues(displayedValues);
        snp.setValue(Configs.getPeriodCircle());
        snp.setOnValueChangeListener(new SNumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(SNumberPicker picker, int oldVal, int newVal) {
                // Saved on every change, so moving back or skipping keeps the last value picked.
                Configs.setPeriodCircle(newVal);
            }
        });

        findViewById(R.id.lay_guide_skip1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GuideActivity.setGuideOver();
                finish();
            }
        });

        findViewById(R.id.sib_guide_prev1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                host.prevPage();
            }
        });

        findViewById(R.id.sib_guide_next1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                host.nextPage();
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
        // Every "X" in the subtitle becomes the stored duration, so a duration of 5 turns each "X"
        // into "5".
        setSubTitle(getString(R.string.guide1_sub_title).replace("X", "" + Configs.getPeriodDuration()));
    }

    private static void log(final String msg) {
        if (DEBUG)
            Log.d(TAG, msg);
    }
}
