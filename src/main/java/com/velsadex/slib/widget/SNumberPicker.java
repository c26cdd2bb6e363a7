package com.velsadex.slib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * The framework number picker, with a listener that hands back this SNumberPicker.
 */
public class SNumberPicker extends NumberPicker {
    public interface OnValueChangeListener {
        void onValueChange(SNumberPicker picker, int oldVal, int newVal);
    }

    public SNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Called on each value change made by the user. */
    public void setOnValueChangeListener(final OnValueChangeListener listener) {
        setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                listener.onValueChange(SNumberPicker.this, oldVal, newVal);
            }
        });
    }
}
