package com.velsadex.slib.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.utils.SScreen;

/**
 * "Please wait" overlay: a dimmed full-size layer with a spinner and a hint, which swallows
 * touches until close() removes it.
 */
public class SWaitingWindow {
    private static final String TAG = "SWaitingWindow";
    private static final boolean DEBUG = false;

    private static void log(String msg) {
        if (DEBUG)
            Log.d(TAG, msg);
    }

    private ViewGroup mContainer;
    private FrameLayout mLayWindow;
    private TextView mTvHint;

    /**
     * @param container where the overlay goes; null means the host's decor view, as in open.
     * @param type window style; there is one style (spinner above the hint), whatever the type.
     */
    public SWaitingWindow(ViewGroup container, int type) {
        mContainer = container;
    }

    /**
     * Opening an open window only replaces its hint.
     */
    public void open(SActivityBase host, String hint) {
        if (mLayWindow == null) {
            ViewGroup parent = (mContainer != null) ? mContainer
                    : (ViewGroup) host.getWindow().getDecorView();
            Context context = parent.getContext();
            mLayWindow = new FrameLayout(context);
            mLayWindow.setBackgroundColor(ContextCompat.getColor(context, R.color.slib_w_waiting_bg));
            // Clickable, so taps stop here and never reach the views below.
            mLayWindow.setClickable(true);

            LinearLayout box = new LinearLayout(context);
            box.setOrientation(LinearLayout.VERTICAL);
            box.setGravity(Gravity.CENTER_HORIZONTAL);
            box.addView(new ProgressBar(context));
            mTvHint = new TextView(context);
            mTvHint.setTextColor(ContextCompat.getColor(context, R.color.slib_w_waiting_text));
            mTvHint.setTextSize(15);
            mTvHint.setPadding(0, SScreen.dp2Px(12), 0, 0);
            box.addView(mTvHint);
            mLayWindow.addView(box, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER));

            parent.addView(mLayWindow, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mLayWindow.bringToFront();
            log("opened");
        }
        mTvHint.setText(hint);
    }

    public void close() {
        if (mLayWindow != null) {
            ((ViewGroup) mLayWindow.getParent()).removeView(mLayWindow);
            mLayWindow = null;
            mTvHint = null;
            log("closed");
        }
    }
}
