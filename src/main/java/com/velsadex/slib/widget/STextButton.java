package com.velsadex.slib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text label used as a button; it becomes clickable once a click listener is set.
 */
public class STextButton extends TextView {
    public STextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public STextButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
