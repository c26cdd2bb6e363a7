package com.velsadex.slib.widget.calendarview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.activity.tab.STabFragmentBase;
import com.velsadex.slib.utils.SDateTime;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * Month calendar: a weekday header (Sunday first) above a pager of month pages. Page
 * PAGE_CENTER is the month that was current when the view was built; a swipe shows the
 * previous or next month. Each page is a grid of 7 columns and as many weeks as the month
 * needs, and every cell is drawn by the subclass through itemUpdate. Days are depochs
 * (see SDateTime).
 */
public abstract class SCalendarViewBase extends LinearLayout {
    private static final String TAG = "SCalendarViewBase";
    private static final boolean DEBUG = false;

    private static void log(String msg) {
        if (DEBUG)
            Log.i(TAG, msg);
    }

    public interface EventHandler {
        /** The month shown changed; depochBegin is its first day. */
        void onMonthChanged(int depochBegin);
        boolean onSelected(int depoch, int row, int column);
        void onBlankClicked(int depoch, int row, int column);
        /** True while the pages are dragged or settling, false once they rest. */
        void onScrollStatusChanged(boolean scrolling);
    }

    private static final int COLUMNS = 7;
    private static final int MAX_ROWS = 6;
    /** 200 years of months, centred, so both directions practically never end. */
    private static final int PAGE_COUNT = 2400;
    private static final int PAGE_CENTER = PAGE_COUNT / 2;

    private ViewPager mPager;
    private EventHandler mEventHandler;
    /** Month index (year * 12 + month) shown at PAGE_CENTER. */
    private int mCenterMonthIndex;
    private int mSelected = -1;
    private int mSelectedMonthBegin = -1;
    private boolean mScrolling;

    public SCalendarViewBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        build();
    }

    public SCalendarViewBase(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        build();
    }

    protected abstract boolean selectable(int depoch);

    /**
     * Draws one cell. pageMonthBegin is the first day of the page's month, monthBeginDepoch the
     * first day of the month the cell's day belongs to (they differ for the leading and trailing
     * days of neighbouring months). Returns true when the cell belongs to the page's month.
     */
    protected abstract boolean itemUpdate(ViewGroup item, int pageMonthBegin, int depoch, int row, int col, int monthBeginDepoch);

    protected abstract int getItemLayout();

    protected boolean isToday(int depoch) {
        return depoch == SDateTime.getDepoch(0);
    }

    protected boolean inFuture(int depoch) {
        return depoch > SDateTime.getDepoch(0);
    }

    protected boolean isSelected(int depoch) {
        return depoch == mSelected;
    }

    /**
     * Selects the day if selectable(depoch), redraws and reports onSelected. row and col are -1
     * when the selection does not come from a cell.
     */
    protected void select(int depoch, int row, int col) {
        if (!selectable(depoch)) return;
        mSelected = depoch;
        mSelectedMonthBegin = monthBeginOf(depoch);
        update();
        if (mEventHandler != null) {
            mEventHandler.onSelected(depoch, row, col);
        }
    }

    public void setEventHandler(EventHandler handler) {
        mEventHandler = handler;
    }

    /**
     * The view builds itself; this only reports the month shown first, so the handler set
     * before can load it.
     */
    public void init(SActivityBase host, STabFragmentBase fragment) {
        monthShown(mPager.getCurrentItem());
    }

    /** Redraws every page the pager holds. */
    public void update() {
        for (int i = 0; i < mPager.getChildCount(); i++) {
            View page = mPager.getChildAt(i);
            if (page.getTag() instanceof Integer) {
                fillPage((ViewGroup) page, (Integer) page.getTag());
            }
        }
    }

    /** Shows the current month (reported through onMonthChanged when it was not shown). */
    public void returnToday() {
        mPager.setCurrentItem(PAGE_CENTER + monthIndex(SDateTime.getDepoch(0)) - mCenterMonthIndex, false);
    }

    /** Month-begin depoch of the selected day, or -1 while nothing is selected. */
    public int getSelectedMonthBegin() {
        return mSelectedMonthBegin;
    }

    private void build() {
        setOrientation(VERTICAL);
        LinearLayout header = new LinearLayout(getContext());
        String[] names = new DateFormatSymbols().getShortWeekdays();
        for (int i = 0; i < COLUMNS; i++) {
            TextView tv = new TextView(getContext());
            tv.setText(names[Calendar.SUNDAY + i]);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tv.setTextColor(0xFF999999);
            tv.setGravity(Gravity.CENTER);
            header.addView(tv, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mCenterMonthIndex = monthIndex(SDateTime.getDepoch(0));
        mPager = new MonthPager(getContext());
        mPager.setAdapter(new MonthAdapter());
        mPager.setCurrentItem(PAGE_CENTER, false);
        // Added after the first setCurrentItem, so only later page changes arrive here.
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                log("onPageSelected " + position);
                monthShown(position);
                // A month may need a different number of weeks.
                mPager.requestLayout();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                boolean scrolling = state != ViewPager.SCROLL_STATE_IDLE;
                if (scrolling != mScrolling) {
                    mScrolling = scrolling;
                    if (mEventHandler != null) {
                        mEventHandler.onScrollStatusChanged(scrolling);
                    }
                }
            }
        });
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Reports the month of the page, then redraws so the handler's fresh data shows. */
    private void monthShown(int position) {
        if (mEventHandler != null) {
            mEventHandler.onMonthChanged(depochOf(monthCalendar(position)));
        }
        update();
    }

    /** Fills the page's grid for its month; rows the month does not need are hidden. */
    private void fillPage(ViewGroup page, int position) {
        Calendar month = monthCalendar(position);
        int begin = depochOf(month);
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        int lead = month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int rows = (lead + days + COLUMNS - 1) / COLUMNS;
        int prevBegin = monthBeginOf(begin - 1);
        int nextBegin = begin + days;
        for (int r = 0; r < MAX_ROWS; r++) {
            ViewGroup row = (ViewGroup) page.getChildAt(r);
            row.setVisibility(r < rows ? VISIBLE : GONE);
            if (r >= rows) continue;
            for (int c = 0; c < COLUMNS; c++) {
                int depoch = begin - lead + r * COLUMNS + c;
                int own = depoch < begin ? prevBegin : (depoch >= nextBegin ? nextBegin : begin);
                itemUpdate((ViewGroup) row.getChildAt(c), begin, depoch, r, c, own);
            }
        }
    }

    /** Local midnight of the first day of the page's month. */
    private Calendar monthCalendar(int position) {
        int index = mCenterMonthIndex + position - PAGE_CENTER;
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(index / 12, index % 12, 1);
        return c;
    }

    private static int depochOf(Calendar c) {
        return SDateTime.getDepoch((int) (c.getTimeInMillis() / 1000));
    }

    private static int monthBeginOf(int depoch) {
        return SDateTime.getDepoch(SDateTime.getMonthBegin(SDateTime.getDayBeginEpoch(depoch)));
    }

    private static int monthIndex(int depoch) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(SDateTime.getDayBeginEpoch(depoch) * 1000L);
        return c.get(Calendar.YEAR) * 12 + c.get(Calendar.MONTH);
    }

    /** A page: MAX_ROWS rows of COLUMNS cells, each cell a frame holding getItemLayout(). */
    private ViewGroup newPage() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        LinearLayout page = new LinearLayout(getContext());
        page.setOrientation(VERTICAL);
        for (int r = 0; r < MAX_ROWS; r++) {
            LinearLayout row = new LinearLayout(getContext());
            for (int c = 0; c < COLUMNS; c++) {
                FrameLayout cell = new FrameLayout(getContext());
                inflater.inflate(getItemLayout(), cell, true);
                row.addView(cell, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            }
            page.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        return page;
    }

    private class MonthAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ViewGroup page = newPage();
            page.setTag(position);
            fillPage(page, position);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Takes the height of the current page when its own height is not fixed (a plain ViewPager
     * would measure 0 under wrap_content). Horizontal drags stay here even inside another
     * ViewPager, since that one asks its children canScrollHorizontally first.
     */
    private static class MonthPager extends ViewPager {
        MonthPager(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The first pass also creates the pages.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) return;
            View page = findViewWithTag(getCurrentItem());
            if (page != null) {
                page.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                super.onMeasure(widthMeasureSpec,
                        MeasureSpec.makeMeasureSpec(page.getMeasuredHeight(), MeasureSpec.EXACTLY));
            }
        }
    }
}
