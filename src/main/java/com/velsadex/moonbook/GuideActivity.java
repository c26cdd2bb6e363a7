/*
 * Runs a three-page onboarding guide on top of the library's tab-based guide activity. On creation
 * it sets the ad activity and background, initialises DataController, and returns the page count;
 * pages are then built on demand by index. Each resume reapplies a requested start page from the
 * launching intent. Static helpers let other activities start the guide: either only while the
 * stored guide step is below the page count, or directly at the last page. Storing the page count
 * as the step marks the guide as finished.
 */
package com.velsadex.moonbook;

import android.content.Intent;
import android.os.Bundle;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.activity.tab.SGuideActivityBase;
import com.velsadex.slib.activity.tab.STabFragmentBase;
import com.velsadex.slib.ad.activity.ad.SAdActivity;

public class GuideActivity extends SGuideActivityBase {
    private static final String TAG = "GuideActivity";
    private static final boolean DEBUG = false;

    private static final String EXTRA_PAGE_NUM = "EXTRA_PAGE_NUM";

    /**
     * Used both as the number of pages and as the stored step value that means the guide is
     * complete.
     */
    private static final int GUIDE_STEP_MAX = 3;

    private static final int REQUEST_CODE_GUIDE_CHECK = 1;

    @SuppressWarnings("all")
    private static void log(final String msg) {
    }

    @Override
    protected int onFrameworkCreate(Bundle savedInstanceState) {
        // These fields are set before returning the page count so that the base class has them
        // when it builds its screen.
        adActivityClass = SAdActivity.class;
        backgroundRes = R.drawable.xml_gradient_bg;
        DataController.getInstance(this);
        return GUIDE_STEP_MAX;
    }

    @Override
    protected STabFragmentBase getSTabPage(int pageIndex) {
        if (DEBUG) log("getSTabPage " + pageIndex);
        // Indexes run from 0 to 2 to match the count of 3 returned at creation; any other index
        // yields null.
        switch (pageIndex) {
            case 0:
                return new PageGuide0();
            case 1:
                return new PageGuide1();
            case 2:
                return new PageGuide2();
        }

        return null;
    }

    @Override
    protected void onResume() {
        if (DEBUG) log("onResume");

        super.onResume();
        // Runs after super.onResume on every resume, so a relaunch with EXTRA_PAGE_NUM jumps back
        // to that page each time.
        parseIntentExtra();
    }

    @Override
    protected void onPause() {
        if (DEBUG) log("onPause");

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (DEBUG) log("onDestroy");

        super.onDestroy();
    }

    private void parseIntentExtra() {
        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // If the intent has extras but no page number, this falls back to page 0.
            final int pageNum = bundle.getInt(EXTRA_PAGE_NUM, 0);
            selectPage(pageNum);
        }
    }

    /**
     * After this, check sees a step of 3, which is not below 3, and stops launching the guide.
     */
    public static void setGuideOver() {
        Configs.setGuideStepId(GUIDE_STEP_MAX);
    }

    public static void check(SActivityBase context) {
        if (DEBUG) log("check " + Configs.getGuideStepId());
        // The guide is shown while the stored step is 0, 1 or 2; a null caller does nothing.
        if (null != context && Configs.getGuideStepId() < GUIDE_STEP_MAX) {
            final Intent intent = new Intent(context, GuideActivity.class);
            context.startActivityForResult(intent, REQUEST_CODE_GUIDE_CHECK);
            context.overridePendingTransition(R.anim.anim_activity_fade_in, R.anim.anim_activity_fade_out);
        }
    }

    public static void showLastPage(SActivityBase context) {
        if (null != context) {
            final Intent intent = new Intent(context, GuideActivity.class);
            // Pages are numbered from 0, so 3 - 1 = 2 is the index of the last page, PageGuide2.
            intent.putExtra(EXTRA_PAGE_NUM, GUIDE_STEP_MAX - 1);
            context.startActivityForResult(intent, REQUEST_CODE_GUIDE_CHECK);
            context.overridePendingTransition(R.anim.anim_activity_fade_in, R.anim.anim_activity_fade_out);
        }
    }
}
