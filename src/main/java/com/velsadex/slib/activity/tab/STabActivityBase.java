/*
 * Builds a tabbed screen from the STabPageInfo array returned by onFrameworkCreate: one pager page
 * and one tab-bar item per entry, with indices shared by mInfos, mPages and mTabs. A tab tap or a
 * swipe selects a page, and onPageSelected redraws the header and tab icons through showHeader.
 * The shown page is refreshed on resume and on a second tap of its tab. Results of
 * activity-started requests go on to every page whose view is ready. Subclasses set the header
 * flags inside onFrameworkCreate, because they are read right after it.
 */
package com.velsadex.slib.activity.tab;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.platform.SRedDotManager;

/**
 * Tab screen: a header (title and top button of the shown page), the pages in a pager and a
 * tab bar. onFrameworkCreate runs in onCreate before the pages are built.
 */
public abstract class STabActivityBase extends SActivityBase {
    /**
     * Request code for the notification permission prompt, in the same 0x71xx range as the base's
     * codes.
     */
    private static final int REQUEST_CODE_NOTIFICATION = 0x7104;

    /** Seconds between automatic statistics queries; kept for the host, the base does not query. */
    protected int autoQueryStatInterval;
    /** Marks the app's main screen; kept for the host. */
    protected boolean isMainActivity;
    /** Asks for the notification permission at creation where the platform needs it (API 33+). */
    protected boolean needNotificationPermission;
    /**
     * Pads both sides of the titles by the header height and centres them.
     */
    protected boolean centerHeader;
    /**
     * Paints the header with a left-to-right gradient from slib_act_bg to slib_act_header_end.
     */
    protected boolean gradientHeader;
    /** Index of the tab that carries the FAQ red dot, -1 for none. */
    protected int faqRedDotPageIndex = -1;

    private STabPageInfo[] mInfos;
    private Fragment[] mPages;
    private View[] mTabs;
    private ViewPager mPager;
    private TextView mTvTitle;
    private TextView mTvSubTitle;
    private ImageView mIvTopBtn;

    protected abstract STabPageInfo[] onFrameworkCreate(Bundle savedInstanceState);

    protected abstract STabFragmentBase getSTabPage(int index);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInfos = onFrameworkCreate(savedInstanceState);
        setContentView(R.layout.slib_activity_tab);
        final int count = mInfos.length;

        if (gradientHeader) {
            findViewById(R.id.slib_act_tab_lay_header).setBackground(new GradientDrawable(
                    GradientDrawable.Orientation.LEFT_RIGHT, new int[] {
                    ContextCompat.getColor(this, R.color.slib_act_bg),
                    ContextCompat.getColor(this, R.color.slib_act_header_end)}));
        }
        if (centerHeader) {
            LinearLayout titles = findViewById(R.id.slib_act_tab_lay_titles);
            int side = getResources().getDimensionPixelSize(R.dimen.slib_act_header_height);
            titles.setPadding(side, 0, side, 0);
            titles.setGravity(Gravity.CENTER);
        }
        mTvTitle = findViewById(R.id.slib_act_tab_tv_title);
        mTvSubTitle = findViewById(R.id.slib_act_tab_tv_sub_title);
        mIvTopBtn = findViewById(R.id.slib_act_tab_iv_top_btn);
        mIvTopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads mPages, which the adapter updates with restored fragments, so the click
                // reaches the page that is actually shown.
                Fragment page = mPages[mPager.getCurrentItem()];
                if (page instanceof STabFragmentBase)
                    ((STabFragmentBase) page).onTopBtnClick();
            }
        });

        // A missing page becomes an empty one, so indices stay aligned with mInfos.
        mPages = new Fragment[count];
        for (int i = 0; i < count; i++) {
            STabFragmentBase page = getSTabPage(i);
            mPages[i] = (page != null) ? page : new Fragment();
        }
        mPager = findViewById(R.id.slib_act_tab_vp_pages);
        // With every page kept alive, each page runs init() early and can then receive forwarded
        // results.
        mPager.setOffscreenPageLimit(count);
        mPager.setAdapter(new PageAdapter(getSupportFragmentManager(), mPages));
        // Selecting a page, by swipe or by scrollToPage, redraws the header and the tab icons for
        // it.
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showHeader(position);
            }
        });

        LinearLayout bar = findViewById(R.id.slib_act_tab_lay_tabs);
        mTabs = new View[count];
        for (int i = 0; i < count; i++) {
            View tab = getLayoutInflater().inflate(R.layout.slib_lay_tab_item, bar, false);
            ((TextView) tab.findViewById(R.id.slib_act_tab_tv_name)).setText(mInfos[i].tabNameResId);
            // Copied to a final local so each listener keeps its own index.
            final int index = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scrollToPage(index);
                }
            });
            bar.addView(tab);
            mTabs[i] = tab;
        }
        // An index outside 0..count-1, such as the default -1, registers no red dot.
        if ((faqRedDotPageIndex >= 0) && (faqRedDotPageIndex < count)) {
            final View dot = mTabs[faqRedDotPageIndex].findViewById(R.id.slib_act_tab_tv_red_dot);
            // Code 2, so a page's own code-1 registration stays in place.
            rdm.register(SRedDotManager.RED_DOT_CODE_FAQ_MENU, new SRedDotManager.EventHandler() {
                @Override
                public void onUpdate(boolean shown) {
                    dot.setVisibility(shown ? View.VISIBLE : View.GONE);
                }
            });
        }
        // The listener fires only when the page changes, so the header of the starting page is
        // drawn here.
        showHeader(mPager.getCurrentItem());

        // Asks only on API 33 and above, where POST_NOTIFICATIONS is a runtime permission, and
        // only while it is not yet granted.
        if (needNotificationPermission && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                && (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(this,
                    new String[] {Manifest.permission.POST_NOTIFICATIONS},
                    REQUEST_CODE_NOTIFICATION);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the shown page each time the screen resumes; a page whose init() has not run
        // is skipped.
        updateCurrentPage();
    }

    /**
     * Requests started from this activity with plain codes are passed on to the pages, which
     * read the results. Codes of fragment-started requests were already delivered by super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // FragmentActivity puts a fragment's request index in the upper 16 bits. For example,
        // 0x7101 >> 16 is 0, so it is forwarded, while 0x10005 >> 16 is 1, so it returns here.
        // Plain codes include the base's own, such as the lock check, so pages have to match their
        // codes.
        if ((requestCode >> 16) != 0)
            return;
        for (Fragment page : mPages) {
            // Pages whose view is gone or not yet initialised get no result.
            if ((page instanceof STabFragmentBase) && ((STabFragmentBase) page).mInited)
                page.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Shows page index; if it is shown already, it is updated.
     */
    protected void scrollToPage(int index) {
        // Tapping the shown tab changes no page, so the page is updated directly. Otherwise the
        // page change refreshes the page through setUserVisibleHint.
        if (mPager.getCurrentItem() == index)
            updateCurrentPage();
        else
            mPager.setCurrentItem(index, false);
    }

    protected void updateCurrentPage() {
        // Only STabFragmentBase pages are updated; placeholder Fragments are skipped.
        Fragment page = mPages[mPager.getCurrentItem()];
        if (page instanceof STabFragmentBase)
            ((STabFragmentBase) page).updateIfReady();
    }

    void onPageReady() {
        // Called by each page after its init(); re-evaluating the red dots lets the newly
        // registered handlers show their state.
        rdm.onResume();
    }

    void setHeaderText(String text, boolean sub) {
        if (sub) {
            mTvSubTitle.setText(text);
            // A null or empty subtitle hides the view, while the title is set as given.
            mTvSubTitle.setVisibility(((text == null) || text.isEmpty()) ? View.GONE : View.VISIBLE);
        } else {
            mTvTitle.setText(text);
        }
    }

    private void showHeader(int index) {
        STabPageInfo info = mInfos[index];
        int color = ContextCompat.getColor(this, info.titleColorResId);
        mTvTitle.setText(info.titleResId);
        mTvTitle.setTextColor(color);
        // The subtitle stays hidden after every page change until a page sets one again.
        mTvSubTitle.setVisibility(View.GONE);
        mIvTopBtn.setVisibility((info.pageTopBtnResId == 0) ? View.GONE : View.VISIBLE);
        if (info.pageTopBtnResId != 0)
            mIvTopBtn.setImageResource(info.pageTopBtnResId);
        // The selected tab gets its highlighted icon and the title colour; every other tab gets
        // its plain icon and slib_act_tab_text.
        for (int i = 0; i < mTabs.length; i++) {
            boolean on = (i == index);
            ((ImageView) mTabs[i].findViewById(R.id.slib_act_tab_iv_icon)).setImageResource(
                    on ? mInfos[i].pageHiIconResId : mInfos[i].pageBgIconResId);
            ((TextView) mTabs[i].findViewById(R.id.slib_act_tab_tv_name)).setTextColor(
                    on ? color : ContextCompat.getColor(this, R.color.slib_act_tab_text));
        }
    }

    /**
     * Serves the given pages. After a re-creation the manager hands back the restored fragment
     * for a position; that one replaces the unused new page.
     */
    static class PageAdapter extends FragmentPagerAdapter {
        private final Fragment[] mPages;

        PageAdapter(FragmentManager fm, Fragment[] pages) {
            super(fm);
            // Keeps the caller's array itself, so the replacements below are seen through the
            // activity's mPages.
            mPages = pages;
        }

        @Override
        public Fragment getItem(int position) {
            return mPages[position];
        }

        @Override
        public int getCount() {
            return mPages.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // On a fresh start super returns the fragment from getItem. After re-creation the
            // manager returns its restored fragment, which is written back to the shared array.
            Object page = super.instantiateItem(container, position);
            mPages[position] = (Fragment) page;
            return page;
        }
    }
}
