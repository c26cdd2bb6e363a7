/*
 * Draws the day cells of a month grid for SCalendarViewBase, which calls itemUpdate once per cell
 * with the page's month start, the cell's depoch, and its row and col. Days of the shown month get
 * a number, a text color, a selection background, and a bar and icons supplied by an optional
 * DisplayEventHandler. Other cells are blanked. Taps on filled cells go to the base class's
 * select.
 */
package com.velsadex.moonbook;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsadex.slib.widget.calendarview.SCalendarViewBase;

public class CalendarView extends SCalendarViewBase {
    private static final String TAG = "CalendarView";
    private static final boolean DEBUG = BuildConfig.DEBUG;

    private DisplayEventHandler mDisplayEventHandler;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * A day can be selected only when the base class's inFuture check is false, so today and
     * earlier days are selectable.
     */
    @Override
    protected boolean selectable(int depoch) {
        return !inFuture(depoch);
    }

    @Override
    protected boolean itemUpdate(ViewGroup item, int pageMonthBegin, final int depoch, int row, int col, int monthBeginDepoch) {
        log("itemUpdate: pageMonthBegin->" + pageMonthBegin
                + "depoch->" + depoch
                + "monthBeginDepoch->" + monthBeginDepoch);
        log("itemUpdate: row->" + row + "col->" + col);
        View layBody = item.findViewById(R.id.item_lay_body);
        TextView tvDate = item.findViewById(R.id.item_tv_date);
        View layBar = item.findViewById(R.id.item_lay_bar);
        ImageView ivLeftIcon = item.findViewById(R.id.item_iv_left_icon);
        ImageView ivRightIcon = item.findViewById(R.id.item_iv_right_icon);
        // A cell counts as a day only when its month start equals the page's month start; cells of
        // neighbouring months fall to the else branch.
        if (pageMonthBegin == monthBeginDepoch) {
            // The day number is the offset from the month start plus one; for example,
            // monthBeginDepoch 100 with depoch 104 shows "5".
            tvDate.setText("" + (depoch - monthBeginDepoch + 1));
            // Today is checked first, so it is black even if inFuture were also true; future days
            // are light grey and past days darker grey.
            if (isToday(depoch)) {
                tvDate.setTextColor(Color.BLACK);
            } else if (inFuture(depoch)) {
                tvDate.setTextColor(0xFFBBBBBB);
            } else {
                tvDate.setTextColor(0xFF999999);
            }

            layBody.setBackgroundResource(isSelected(depoch) ? R.drawable.xml_cal_sel_bg : R.drawable.xml_cal_unsel_bg);
            // All three resources default to 0, so with no handler set the bar and both icons are
            // cleared rather than keeping whatever the view last showed.
            int barRes = 0;
            int leftIconRes = 0;
            int rightIconRes = 0;
            if (mDisplayEventHandler != null) {
                barRes = mDisplayEventHandler.getBarBg(depoch, row, col);
                leftIconRes = mDisplayEventHandler.getLeftIcon(depoch, row, col);
                rightIconRes = mDisplayEventHandler.getRightIcon(depoch, row, col);
            }
            layBar.setBackgroundResource(barRes);
            ivLeftIcon.setImageResource(leftIconRes);
            ivRightIcon.setImageResource(rightIconRes);
            // A fresh listener is set on each update and captures this call's depoch, row and col,
            // so a tap selects the day the cell currently shows.
            layBody.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    log("select(depoch) " + depoch);
                    select(depoch, row, col);
                }
            });
            return true;
        } else {
            // Every part that the filled branch sets is reset here, including the click listener,
            // so a blank cell shows nothing and ignores taps.
            tvDate.setText("");
            layBody.setBackgroundResource(0);
            layBar.setBackgroundResource(0);
            ivLeftIcon.setImageResource(0);
            ivRightIcon.setImageResource(0);
            layBody.setOnClickListener(null);
            return false;
        }
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_calendar_view;
    }

    /**
     * Selects a day by depoch alone, passing -1 for row and col because the caller has no grid
     * position.
     */
    public void select(int depoch) {
        select(depoch, -1, -1);
    }

    public void setDisplayEventHandler(DisplayEventHandler handler) {
        mDisplayEventHandler = handler;
    }

    /**
     * Each method returns a drawable resource id for the day and cell; returning 0 leaves that
     * part empty.
     */
    public static interface DisplayEventHandler {
        public int getBarBg(int depoch, int row, int col);
        public int getLeftIcon(int depoch, int row, int col);
        public int getRightIcon(int depoch, int row, int col);
    }

    private static void log(String msg) {
    }
}
