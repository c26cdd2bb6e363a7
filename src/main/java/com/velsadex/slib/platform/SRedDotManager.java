/*
 * Keeps red-dot indicators keyed by code and, on each host resume, decides for each registered
 * code whether its dot should show and applies that. A registration either hands the decision to
 * an EventHandler, toggles an SRedDotTextView found by id, or shows or hides a separate dot view
 * pinned at a dp offset from a host view. Only the two FAQ codes drive a decision; entries under
 * other codes are kept but never updated.
 */
package com.velsadex.slib.platform;

import android.util.SparseArray;
import android.view.View;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.utils.SScreen;
import com.velsadex.slib.widget.SRedDotTextView;

public class SRedDotManager {

    private static final boolean DEBUG = false;
    private static final String TAG = "SRedDotManager";

    public static final int RED_DOT_CODE_FAQ        = 1;
    public static final int RED_DOT_CODE_FAQ_MENU   = 2;

    private static final int FAQ_RENEW_EPOCH        = 1591574400;

    private static final int RED_DOT_SIZE_DP = 8;

    /**
     * Keyed by red-dot code; registering a code again replaces its earlier entry.
     */
    private SparseArray<Info> mRegList;
    private SActivityBase mHost;

    public SRedDotManager(final SActivityBase host) {
        mRegList = new SparseArray<>();
        mHost = host;
    }

    /**
     * Registration alone changes nothing on screen, so this must run after register for any dot to
     * appear.
     */
    public void onResume() {
        log("onResume IN");
        for (int i = 0; i < mRegList.size(); i++) {
            final int code = mRegList.keyAt(i);
            Info info = mRegList.valueAt(i);
            log("onResume check ==>> " + code);
            switch (code) {
                case RED_DOT_CODE_FAQ_MENU:
                case RED_DOT_CODE_FAQ:
                    onFaqResume(info);
                    break;
                default:
                    break;
            }
        }
    }

    public void register(final int code, final int resId, final int hostResId, final float dx, final float dy) {
        Info info = new Info();
        info.resId = resId;
        info.hostResId = hostResId;
        info.handler = null;
        info.dxDp = dx;
        info.dyDp = dy;
        mRegList.put(code, info);
    }

    public void register(final int code, final int resId) {
        Info info = new Info();
        info.resId = resId;
        info.hostResId = 0;
        info.handler = null;
        info.dxDp = 0;
        info.dyDp = 0;
        mRegList.put(code, info);
    }

    public void register(final int code, final EventHandler handler) {
        Info info = new Info();
        info.resId = 0;
        info.hostResId = 0;
        info.handler = handler;
        info.dxDp = 0;
        info.dyDp = 0;
        mRegList.put(code, info);
    }

    private void setRedDot(final Info info, final boolean shown) {
        if (info == null) {
            return;
        }
        log("setRedDot");
        // A handler takes priority over view ids; otherwise the ids are looked up in the host, and
        // a missing view just skips the update.
        if (info.handler != null) {
            log("info.handler");
            info.handler.onUpdate(shown);
        } else if (mHost != null && info.resId != 0) {
            View v = mHost.findViewById(info.resId);
            if (v == null) {
                return;
            }
            // With no host view, the view at resId must be an SRedDotTextView, which draws its own
            // dot.
            if (info.hostResId == 0) {
                log("v instanceof SRedDotTextView");
                SRedDotTextView tv = mHost.findViewById(info.resId);
                tv.setRedDot(shown);
            } else {
                View hv = mHost.findViewById(info.hostResId);
                if (hv == null) {
                    return;
                }
                log("setRedDot(hv, v, shown)");
                setRedDot(hv, v, shown, info.dxDp, info.dyDp);
            }
        }
    }

    private void setRedDot(final View hv, final View v, final boolean shown, final float dx, final float dy) {
        if (hv == null || v == null) {
            return;
        }

        // INVISIBLE rather than GONE keeps the dot's layout slot, so hiding it does not shift
        // neighbouring views.
        if (shown) {
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.INVISIBLE);
        }

        setRedDotPosition(hv, v, dx, dy);
    }

    private void setRedDotPosition(final View hv, final View v, final float dx, final float dy) {
        if (hv == null || v == null) {
            return;
        }

        // A host not yet laid out has width 0, so placement is retried from its next layout pass.
        if (hv.getWidth() > 0) {
            final float hdx = SScreen.dpToPx(dx);
            final float hdy = SScreen.dpToPx(dy);

            // Half the dot size is subtracted so the offset marks the dot's center: if dpToPx
            // gives 2 px per dp, dx 10 becomes 20 - 8 = 12 px right of the host's x.
            final float ndx = hdx - SScreen.dpToPx(RED_DOT_SIZE_DP) * 0.5f;
            final float ndy = hdy - SScreen.dpToPx(RED_DOT_SIZE_DP) * 0.5f;

            v.setX(hv.getX() + ndx);
            v.setY(hv.getY() + ndy);
        } else {
            hv.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    setRedDotPosition(view, v, dx, dy);
                }
            });
        }
    }

    private void onFaqResume(final Info info) {
        boolean shownFaq = false;
        // The dot shows while the stored FAQ check timestamp is at or before FAQ_RENEW_EPOCH, and
        // hides once a later check is stored.
        if (SConfigsBase.getFaqCheckTimestamp() <= FAQ_RENEW_EPOCH) {
            shownFaq = true;
        }
        setRedDot(info, shownFaq);
    }

    public int getCurrentRedDotCode() {
        return RED_DOT_CODE_FAQ;
    }

    private static class Info {
        int resId;
        int hostResId;
        EventHandler handler;
        float dxDp;
        float dyDp;
    }

    public interface EventHandler {
        void onUpdate(final boolean shown);
    }

    private static void log(final String text) {
    }
}
