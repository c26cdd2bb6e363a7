package com.velsadex.slib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.velsadex.slib.R;

/**
 * Two-state image toggle. Side A (slib_img_switch_a) is "off", side B (slib_img_switch_b) is
 * "on". It starts on side A.
 */
public class SImageSwitcher extends ImageView {
    private static final String TAG = "SImageSwitcher";
    private static final boolean DEBUG = false;

    private static void log(String msg) {
        if (DEBUG)
            Log.d(TAG, msg);
    }

    public interface OnSideChangedListener {
        /**
         * Called after a tap flipped the switch.
         * @param isOnSideA true when the switch is now on side A ("off").
         */
        void sideChanged(boolean isOnSideA);
    }

    private boolean mOnSideA = true;
    private OnSideChangedListener mListener;

    public SImageSwitcher(Context context) {
        this(context, null, 0);
    }

    public SImageSwitcher(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SImageSwitcher(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        showSide(true);
    }

    public void setOnSideChangedListener(OnSideChangedListener listener) {
        mListener = listener;
    }

    /** Shows side A without telling the listener. */
    public void setToSideA() {
        showSide(true);
    }

    /** Shows side B without telling the listener. */
    public void setToSideB() {
        showSide(false);
    }

    public boolean isOnSideA() {
        return mOnSideA;
    }

    /**
     * A tap flips the side first, then tells the listener, then runs any click listener.
     */
    @Override
    public boolean performClick() {
        showSide(!mOnSideA);
        log("tapped, now on side " + (mOnSideA ? "A" : "B"));
        if (mListener != null)
            mListener.sideChanged(mOnSideA);
        super.performClick();
        return true;
    }

    private void showSide(boolean sideA) {
        mOnSideA = sideA;
        setImageResource(sideA ? R.drawable.slib_img_switch_a : R.drawable.slib_img_switch_b);
    }
}
