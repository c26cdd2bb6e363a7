/*
 * Builds a guide from subclass pages. onFrameworkCreate runs first, so a subclass can set
 * backgroundRes before it is read; then the layout is set and each index below the returned count
 * gets its page. Pages are moved by selectPage, nextPage and prevPage, and pages write the header
 * through setHeaderText.
 */
package com.velsadex.slib.activity.tab;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;

/**
 * Guide screen: a title and subtitle that the pages set, over the pages in a pager, on
 * backgroundRes. onFrameworkCreate returns the page count.
 */
public abstract class SGuideActivityBase extends SActivityBase {
    /** Drawable behind the whole screen (0 = the theme's). */
    protected int backgroundRes;

    private ViewPager mPager;
    private TextView mTvTitle;
    private TextView mTvSubTitle;

    protected abstract int onFrameworkCreate(Bundle savedInstanceState);

    protected abstract STabFragmentBase getSTabPage(int pageIndex);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int count = onFrameworkCreate(savedInstanceState);
        setContentView(R.layout.slib_activity_guide);
        if (backgroundRes != 0)
            findViewById(R.id.slib_act_guide_lay_root).setBackgroundResource(backgroundRes);
        mTvTitle = findViewById(R.id.slib_act_guide_tv_title);
        mTvSubTitle = findViewById(R.id.slib_act_guide_tv_sub_title);

        Fragment[] pages = new Fragment[count];
        for (int i = 0; i < count; i++) {
            STabFragmentBase page = getSTabPage(i);
            // A null page becomes an empty Fragment, so the pager still has count entries.
            pages[i] = (page != null) ? page : new Fragment();
        }
        mPager = findViewById(R.id.slib_act_guide_vp_pages);
        // A limit equal to the count keeps every page alive off screen, so pages are not recreated
        // while paging.
        mPager.setOffscreenPageLimit(count);
        mPager.setAdapter(new STabActivityBase.PageAdapter(getSupportFragmentManager(), pages));
    }

    protected void selectPage(int pageIndex) {
        mPager.setCurrentItem(pageIndex, false);
    }

    public void nextPage() {
        // ViewPager keeps the index inside its pages, so calling this on the last page leaves it
        // there.
        mPager.setCurrentItem(mPager.getCurrentItem() + 1);
    }

    public void prevPage() {
        mPager.setCurrentItem(mPager.getCurrentItem() - 1);
    }

    /**
     * Unlike in the tab host, the subtitle's visibility is left as it is.
     */
    void setHeaderText(String text, boolean sub) {
        (sub ? mTvSubTitle : mTvTitle).setText(text);
    }
}
