package com.velsadex.slib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.velsadex.slib.R;
import com.velsadex.slib.utils.SScreen;

/**
 * Line chart of a few values, oldest first. The width is split into one equal slot per value
 * and each value sits in the middle of its slot, so it lines up with a row of equal-weight labels
 * under the chart. The values are scaled between their minimum and maximum; each point gets a
 * dot and a "value+unit" label above it. Without data only the base axis is drawn.
 */
public class SLineChart extends View {
    private float[] mData = new float[0];
    private String mUnit = "";
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mAxisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    public SLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLinePaint.setColor(ContextCompat.getColor(context, R.color.slib_w_chart_line));
        mLinePaint.setStrokeWidth(SScreen.dpToPx(2));
        mLinePaint.setStyle(Paint.Style.STROKE);
        mAxisPaint.setColor(ContextCompat.getColor(context, R.color.slib_w_chart_axis));
        mAxisPaint.setStrokeWidth(SScreen.dpToPx(1));
        mTextPaint.setColor(ContextCompat.getColor(context, R.color.slib_w_chart_text));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        setTextSize(12);
    }

    public void setTextSize(int sizeSp) {
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sizeSp,
                getResources().getDisplayMetrics()));
        invalidate();
    }

    /**
     * @param data values, oldest first; null counts as empty.
     * @param unit appended to each value label.
     * @param arg3 not used by this chart (callers pass 0).
     */
    public void update(float[] data, String unit, int arg3) {
        mData = (data == null) ? new float[0] : data.clone();
        mUnit = (unit == null) ? "" : unit;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float dotR = SScreen.dpToPx(3);
        float bottom = getHeight() - getPaddingBottom() - mAxisPaint.getStrokeWidth();
        canvas.drawLine(left, bottom, right, bottom, mAxisPaint);

        int n = mData.length;
        if (n == 0)
            return;

        float min = mData[0];
        float max = mData[0];
        for (float v : mData) {
            min = Math.min(min, v);
            max = Math.max(max, v);
        }
        // Room for a label above the highest point and a dot above the axis.
        float top = getPaddingTop() + mTextPaint.getTextSize() * 1.5f + dotR;
        float low = bottom - dotR * 3;
        float slot = (right - left) / n;

        mPath.reset();
        float[] xs = new float[n];
        float[] ys = new float[n];
        for (int i = 0; i < n; i++) {
            xs[i] = left + slot * (i + 0.5f);
            // Equal values are drawn at half height.
            ys[i] = (max == min) ? (top + low) / 2
                    : low - (mData[i] - min) / (max - min) * (low - top);
            if (i == 0)
                mPath.moveTo(xs[i], ys[i]);
            else
                mPath.lineTo(xs[i], ys[i]);
        }
        canvas.drawPath(mPath, mLinePaint);

        mLinePaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < n; i++) {
            canvas.drawCircle(xs[i], ys[i], dotR, mLinePaint);
            canvas.drawText(format(mData[i]) + mUnit, xs[i], ys[i] - dotR * 2, mTextPaint);
        }
        mLinePaint.setStyle(Paint.Style.STROKE);
    }

    /** Whole numbers without decimals, others with one: 28 and 28.5. */
    private static String format(float v) {
        float r = Math.round(v * 10) / 10f;
        return (r == (int) r) ? String.valueOf((int) r) : String.valueOf(r);
    }
}
