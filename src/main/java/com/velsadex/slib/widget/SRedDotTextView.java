package com.velsadex.slib.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.velsadex.slib.R;
import com.velsadex.slib.utils.SScreen;

/**
 * A text with a small red dot after it. The dot keeps its space while hidden, so the text does
 * not move when it toggles.
 */
public class SRedDotTextView extends TextView {
    private Drawable mDot;

    public SRedDotTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // mutate: the alpha must not reach other users of the same drawable resource.
        mDot = ContextCompat.getDrawable(context, R.drawable.slib_xml_red_dot).mutate();
        mDot.setAlpha(0);
        setCompoundDrawablePadding(SScreen.dp2Px(4));
        setCompoundDrawablesWithIntrinsicBounds(null, null, mDot, null);
    }

    /**
     * @param colorResId a colour resource id, not a colour value.
     */
    public void setText(String text, int sizeSp, int colorResId) {
        setText(text);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        setTextColor(ContextCompat.getColor(getContext(), colorResId));
    }

    public void setRedDot(boolean shown) {
        mDot.setAlpha(shown ? 255 : 0);
        invalidate();
    }
}
