package com.velsadex.slib.utils;

import android.content.res.Resources;

/**
 * dp to pixel conversion with the system display density, so it needs no Context and works in
 * static initialisers.
 */
public class SScreen {
    public static float dpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    /** Rounded, so 0.5dp is still 1px at density 1. */
    public static int dp2Px(float dp) {
        return Math.round(dpToPx(dp));
    }
}
