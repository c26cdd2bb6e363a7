package com.velsadex.slib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;

import com.velsadex.slib.R;

import java.util.Calendar;

/**
 * The framework date picker in spinner mode, starting at today. Months count from 0.
 */
public class SDatePicker extends DatePicker {
    public interface OnDateChangedListener {
        void onDateChanged(SDatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    public SDatePicker(Context context, AttributeSet attrs) {
        // defStyleAttr 0, so the spinner style given here is used rather than the theme's.
        super(context, attrs, 0, R.style.slib_w_date_picker);
        // Starts at today by java.util's clock, the one callers turn the date back into time with.
        Calendar c = Calendar.getInstance();
        updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * @param date "year-month-day" with the month from 1 and no zero padding, e.g. "2020-6-8".
     *             The whole day is allowed.
     */
    public void setMaxDate(String date) {
        String[] parts = date.split("-");
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1,
                Integer.parseInt(parts[2]), 23, 59, 59);
        setMaxDate(c.getTimeInMillis());
    }

    /** Called on each date change made by the user. */
    public void setOnDateChangedListener(final OnDateChangedListener listener) {
        // init (API 1) keeps the current date and only swaps the listener.
        init(getYear(), getMonth(), getDayOfMonth(), new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int month, int day) {
                listener.onDateChanged(SDatePicker.this, year, month, day);
            }
        });
    }
}
