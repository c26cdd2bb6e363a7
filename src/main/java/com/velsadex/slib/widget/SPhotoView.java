package com.velsadex.slib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Picture page of SPhotoViewer. A tap is a click, a double tap zooms in around the tapped point
 * or back out, and a drag pans the zoomed picture. Only while zoomed does it consume touches;
 * otherwise they go on to the pager, so swiping still turns pages.
 */
public class SPhotoView extends ImageView {
    private static final String TAG = "SPhotoView";
    private static final boolean DEBUG = false;

    private static void log(String msg) {
        if (DEBUG)
            Log.d(TAG, msg);
    }

    private static final float ZOOM = 2f;

    private final GestureDetector mDetector;
    private boolean mZoomed = false;

    public SPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (mZoomed) {
                    resetZoom();
                } else {
                    setPivotX(e.getX());
                    setPivotY(e.getY());
                    setScaleX(ZOOM);
                    setScaleY(ZOOM);
                    mZoomed = true;
                }
                log("zoomed " + mZoomed);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (!mZoomed)
                    return false;
                // Keep the scaled picture covering the view: it may move at most by the part
                // that sticks out on each side of the pivot.
                float px = getPivotX();
                float py = getPivotY();
                setTranslationX(clamp(getTranslationX() - dx,
                        -(getWidth() - px) * (ZOOM - 1), px * (ZOOM - 1)));
                setTranslationY(clamp(getTranslationY() - dy,
                        -(getHeight() - py) * (ZOOM - 1), py * (ZOOM - 1)));
                return true;
            }
        });
    }

    /** Loads a local picture file, shown unzoomed. */
    public void setImage(String path) {
        resetZoom();
        Glide.with(getContext()).load(new File(path)).into(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mDetector.onTouchEvent(event);
        return mZoomed;
    }

    private void resetZoom() {
        mZoomed = false;
        setScaleX(1f);
        setScaleY(1f);
        setTranslationX(0);
        setTranslationY(0);
    }

    private static float clamp(float v, float lo, float hi) {
        return Math.max(lo, Math.min(hi, v));
    }
}
