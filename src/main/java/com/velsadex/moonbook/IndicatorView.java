/*
 * Draws a circular day indicator: a ring split into equal day slots, coloured arcs over day
 * ranges, a filled centre pad with a pointer at the current day, centred texts, day numbers on the
 * ring and curved titles outside it. Callers pass a PadInfo and two SparseArrays of Info, keyed by
 * zero-based start day, to update, which stores them and invalidates. onDraw then paints pad,
 * bars, dates and titles in that order, so later layers sit on top. All geometry is recomputed
 * from the current width and height on every draw. The angle helpers map 1-based day numbers onto
 * a 344-degree sweep.
 */
package com.velsadex.moonbook;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import com.velsadex.slib.utils.SScreen;

public class IndicatorView extends View {
    private static final int LINE_STROKE_WIDTH_DP = 20;
    /**
     * Canvas angles run clockwise from the 3 o'clock direction, so starting at -82 and sweeping
     * 344 degrees ends at 262, leaving a 16-degree gap centred on the top (270).
     */
    private static final float START_ANGLE = -82;
    private static final float TOTAL_ANGLE = 344;
    /**
     * Titles whose arc is narrower than this many degrees are laid on a path widened to this size,
     * centred on the same midpoint.
     */
    private static final float TITLE_TEXT_ANGLE_MIN = 40;
    private static final int LABEL_TEXT_SIZE_DP = 14;
    private static final int CONT_TEXT_SIZE_DP = 54;
    private static final int CONT_PADDING_SIZE_DP = 3;
    private static final int SUB_TEXT_SIZE_DP = 24;
    private static final int SUB_TEXT_Y_DIFF_DP = 2;
    private static final int DESC_TEXT_SIZE_DP = 13;
    private static final int DATE_TEXT_SIZE_DP = 12;
    private static final int TITLE_TEXT_SIZE_DP = 12;

    /**
     * In dp; converted to pixels in init and applied as shadows to the base ring and the pad.
     */
    private static final int SHADOW_RADIUS = 4;
    private static final int SHADOW_OFFSET_X = 0;
    private static final int SHADOW_OFFSET_Y = 2;

    private static final boolean DEBUG = false;
    private static final String TAG = "IndicatorView";

    private Paint mPaintBase;
    private Paint mPaintLine;
    private Paint mPaintPad;
    private Paint mPaintCursor;
    private Paint mPaintText;
    private Paint mPaintSubText;

    private PadInfo mPadInfo = new PadInfo();
    /**
     * Replaced by update; mInfoList arcs are drawn first and mFgInfoList arcs over them, each
     * keyed by the zero-based day on which the range starts.
     */
    private SparseArray<Info> mInfoList = new SparseArray<>();
    private SparseArray<Info> mFgInfoList = new SparseArray<>();

    /**
     * Content of the centre pad: two label lines, the cont value with optional subPrefix and
     * subSuffix beside it, and a desc line. curDay is zero-based, so the pointer sits on day
     * curDay + 1, and maxDays sets how many equal slots the ring is divided into.
     */
    static class PadInfo {
        String label1;
        String label2;
        String subPrefix;
        String subSuffix;
        String desc;
        String cont;
        int colorResId;
        int textColorResId;
        int curDay;
        int maxDays;
    }

    /**
     * One coloured range starting at its SparseArray key (zero-based) and covering length days, so
     * key 3 with length 5 spans days 4 to 8; a length of zero or less is drawn as a dot at day key
     * + 1. showDate prints day numbers over the range, and a non-null title is drawn as curved
     * text outside the ring.
     */
    static class Info {
        int length;
        int colorResId;
        int textColorResId;
        boolean showDate;
        String title;
        int titleColorResId;
    }

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public IndicatorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        int shadowColor = ContextCompat.getColor(getContext(), R.color.colorIcvShadow);
        float shadowRadius = SScreen.dpToPx(SHADOW_RADIUS);
        float shadowDx = SScreen.dpToPx(SHADOW_OFFSET_X);
        float shadowDy = SScreen.dpToPx(SHADOW_OFFSET_Y);

        mPaintBase = new Paint();
        mPaintBase.setAntiAlias(true);
        mPaintBase.setStyle(Paint.Style.STROKE);
        mPaintBase.setStrokeJoin(Paint.Join.ROUND);
        mPaintBase.setStrokeCap(Paint.Cap.ROUND);
        mPaintBase.setStrokeWidth(SScreen.dp2Px(LINE_STROKE_WIDTH_DP));
        mPaintBase.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);

        // Stroke paint for ranges; round caps round off every arc end, so a 0.1-degree arc comes
        // out as a dot one stroke wide.
        mPaintLine = new Paint();
        mPaintLine.setAntiAlias(true);
        mPaintLine.setStyle(Paint.Style.STROKE);
        mPaintLine.setStrokeJoin(Paint.Join.ROUND);
        mPaintLine.setStrokeCap(Paint.Cap.ROUND);
        mPaintLine.setStrokeWidth(SScreen.dp2Px(LINE_STROKE_WIDTH_DP));

        // Fill for the centre disc; drawPad overwrites this colour, and mPaintCursor's, from
        // PadInfo on every draw.
        mPaintPad = new Paint();
        mPaintPad.setAntiAlias(true);
        mPaintPad.setStyle(Paint.Style.FILL);
        mPaintPad.setStrokeJoin(Paint.Join.ROUND);
        mPaintPad.setStrokeCap(Paint.Cap.ROUND);
        mPaintPad.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        mPaintPad.setColor(ContextCompat.getColor(getContext(), R.color.colorIcvEmpty));

        mPaintCursor = new Paint();
        mPaintCursor.setAntiAlias(true);
        mPaintCursor.setStyle(Paint.Style.FILL);
        mPaintCursor.setStrokeJoin(Paint.Join.ROUND);
        mPaintCursor.setStrokeCap(Paint.Cap.ROUND);
        mPaintCursor.setColor(ContextCompat.getColor(getContext(), R.color.colorIcvEmpty));

        // Shared by all centred text; each draw step sets the size and colour it needs before
        // drawing.
        mPaintText = new Paint();
        mPaintText.setAntiAlias(true);
        mPaintText.setStyle(Paint.Style.FILL);
        mPaintText.setTextAlign(Paint.Align.CENTER);
        mPaintText.setTextSize(SScreen.dpToPx(TITLE_TEXT_SIZE_DP));
        mPaintText.setColor(ContextCompat.getColor(getContext(), R.color.colorLineChart));
        mPaintText.setTypeface(Typeface.SANS_SERIF);

        // Left-aligned so subPrefix and subSuffix can be placed by their left edge beside the
        // centre-aligned cont text.
        mPaintSubText = new Paint();
        mPaintSubText.setAntiAlias(true);
        mPaintSubText.setStyle(Paint.Style.FILL);
        mPaintSubText.setTextAlign(Paint.Align.LEFT);
        mPaintSubText.setTextSize(SScreen.dpToPx(SUB_TEXT_SIZE_DP));
        mPaintSubText.setTypeface(Typeface.SANS_SERIF);

        // setupViews runs once the view has a non-zero width: at once if it already has one,
        // otherwise from the first layout change that gives it one. mLayoutPending keeps it from
        // running a second time.
        if (getWidth() > 0) {
            mLayoutPending = false;
            setupViews();
        }
        else {
            mLayoutPending = true;
        }
        // Shadow layers on non-text drawing are not supported under hardware acceleration before
        // API 28, so this view renders in software.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (mLayoutPending && (getWidth() > 0)) {
                    mLayoutPending = false;
                    setupViews();
                }
            }
        });
    }

    private boolean mLayoutPending;
    private void setupViews() {

    }

    @Override
    public void onDraw(Canvas canvas) {
        // Order matters: bars cover the base ring, and dates and titles are drawn last so no arc
        // hides them.
        drawPad(canvas);
        drawBars(canvas);
        drawDates(canvas);
        drawTitles(canvas);
    }

    /**
     * Keeps a margin x of half of (stroke + 8dp) on each side. The ring's outer edge sits at
     * radius = cW / 2, and the pad is two stroke widths smaller. Since the ring's centre line is
     * half a stroke inside that edge, one stroke width of space is left between the pad and the
     * ring. The circle is sized from width alone and centred vertically.
     */
    private void drawPad(Canvas canvas) {
        int colorPad = ContextCompat.getColor(getContext(), mPadInfo.colorResId);
        mPaintPad.setColor(colorPad);
        mPaintCursor.setColor(colorPad);

        int lineWidth = SScreen.dp2Px(LINE_STROKE_WIDTH_DP);
        int w = getWidth();
        int x = SScreen.dp2Px(LINE_STROKE_WIDTH_DP + 8) / 2;
        int cW = w - x * 2;
        int cH = getHeight();

        float radius = cW / 2f;
        float padRadius = radius - lineWidth * 2;
        float cX = radius + x;
        float cY = cH / 2f;

        canvas.drawCircle(cX, cY, padRadius, mPaintPad);

        //draw cursor
        int colorPadText = ContextCompat.getColor(getContext(), mPadInfo.textColorResId);
        mPaintText.setColor(colorPadText);
        mPaintSubText.setColor(colorPadText);

        // Pointer only when ranges exist: a triangle with its tip 0.6 stroke widths outside the
        // pad, inside the gap, and its base on the pad edge spanning 5 degrees either side of the
        // centre of day curDay + 1. With maxDays 28 and curDay 0, the centre is -82 + 12.29 / 2 ≈
        // -75.9 degrees.
        if (mInfoList.size() > 0) {
            float centerAngle = getArcCenter(mPadInfo.maxDays, mPadInfo.curDay + 1);
            float h = lineWidth * 0.6f;
            double angleRad = centerAngle / 180f * Math.PI;
            float xStart = cX + (float) (Math.cos(angleRad) * (padRadius + h));
            float yStart = cY + (float) (Math.sin(angleRad) * (padRadius + h));
            float xEnd1 = cX + (float) (Math.cos(((centerAngle + 5) / 180f) * Math.PI) * padRadius);
            float yEnd1 = cY + (float) (Math.sin(((centerAngle + 5) / 180f) * Math.PI) * padRadius);
            float xEnd2 = cX + (float) (Math.cos(((centerAngle - 5) / 180f) * Math.PI) * padRadius);
            float yEnd2 = cY + (float) (Math.sin(((centerAngle - 5) / 180f) * Math.PI) * padRadius);
            Path cursorPath = new Path();
            cursorPath.moveTo(xStart, yStart);
            cursorPath.lineTo(xEnd1, yEnd1);
            cursorPath.lineTo(xEnd2, yEnd2);
            cursorPath.lineTo(xStart, yStart);
            canvas.drawPath(cursorPath, mPaintCursor);
        }

        //draw text
        mPaintText.setTextSize(SScreen.dpToPx(LABEL_TEXT_SIZE_DP));
        mPaintText.setTypeface(Typeface.SANS_SERIF);
        canvas.drawText(mPadInfo.label1, cX, cY - padRadius * 0.6f, mPaintText);
        mPaintText.setTypeface(Typeface.DEFAULT_BOLD);
        canvas.drawText(mPadInfo.label2, cX, cY - padRadius * 0.18f, mPaintText);

        float subDiffY = SScreen.dpToPx(SUB_TEXT_Y_DIFF_DP);
        float contDiffX = SScreen.dpToPx(CONT_PADDING_SIZE_DP);
        float subY = cY + padRadius * 0.32f;

        // With neither prefix nor suffix, cont uses the 24dp sub size in regular type; otherwise
        // it is the 54dp bold headline. The desc line below inherits whichever typeface is chosen
        // here.
        if (mPadInfo.subPrefix == null && mPadInfo.subSuffix == null) {
            mPaintText.setTextSize(SScreen.dpToPx(SUB_TEXT_SIZE_DP));
            mPaintText.setTypeface(Typeface.SANS_SERIF);
        }
        else {
            mPaintText.setTextSize(SScreen.dpToPx(CONT_TEXT_SIZE_DP));
            mPaintText.setTypeface(Typeface.DEFAULT_BOLD);
        }
        float contW = mPaintText.measureText(mPadInfo.cont);

        float subPrefixW = mPadInfo.subPrefix != null ? mPaintSubText.measureText(mPadInfo.subPrefix) : 0;
        float subSuffixW = mPadInfo.subSuffix != null ? mPaintSubText.measureText(mPadInfo.subSuffix) : 0;

        // The row is cont with padding on both sides plus the prefix and suffix widths, centred on
        // cX. cont is drawn at its midpoint because mPaintText is centre-aligned. The prefix and
        // suffix are drawn from their left edges and raised by subDiffY.
        float totalW = contDiffX * 2 + contW + subPrefixW + subSuffixW;
        float startX = cX - totalW / 2f;
        if (subPrefixW > 0) {
            canvas.drawText(mPadInfo.subPrefix, startX, subY - subDiffY, mPaintSubText);
            startX = startX + subPrefixW;
        }
        canvas.drawText(mPadInfo.cont, startX + contDiffX + contW / 2f, subY, mPaintText);
        // Moves past cont and its right padding, to where the suffix starts.
        startX = startX + contDiffX + contW / 2f + contDiffX + contW / 2f;
        if (subSuffixW > 0) {
            canvas.drawText(mPadInfo.subSuffix, startX, subY - subDiffY, mPaintSubText);
        }

        mPaintText.setTextSize(SScreen.dpToPx(DESC_TEXT_SIZE_DP));
        canvas.drawText(mPadInfo.desc, cX, cY + padRadius * 0.62f, mPaintText);
    }

    private void drawBars(Canvas canvas) {
        int colorBase = ContextCompat.getColor(getContext(), R.color.colorIcvEmpty);
        mPaintBase.setColor(colorBase);

        //draw base ring
        drawDaysArc(canvas, 0, 0, 0, mPaintBase);

        for (int i = 0; i < mInfoList.size(); i++) {
            int dayIndex = mInfoList.keyAt(i);
            Info info = mInfoList.get(dayIndex);
            int color = ContextCompat.getColor(getContext(), info.colorResId);
            mPaintLine.setColor(color);
            // Example: maxDays 28, key 3, length 5 gives days 4 to 8. The arc starts at -82 +
            // 12.29 × 3 ≈ -45.1 and sweeps 12.29 × 5 ≈ 61.4 degrees.
            drawDaysArc(canvas, mPadInfo.maxDays, dayIndex + 1, dayIndex + info.length, mPaintLine);
        }

        // Drawn after the background ranges, so foreground arcs cover them on overlapping days.
        for (int i = 0; i < mFgInfoList.size(); i++) {
            int dayIndex = mFgInfoList.keyAt(i);
            Info info = mFgInfoList.get(dayIndex);
            int color = ContextCompat.getColor(getContext(), info.colorResId);
            mPaintLine.setColor(color);
            drawDaysArc(canvas, mPadInfo.maxDays, dayIndex + 1, dayIndex + info.length, mPaintLine);
        }
    }

    private void drawDaysArc(Canvas canvas, int maxDays, int day1, int day2, Paint paint) {
        float degreeStart = getArcStart(maxDays, day1, day2);
        float sweepAngle = getArcSweep(maxDays, day1, day2);

        canvas.drawArc(getArcRectF(), degreeStart, sweepAngle, false, paint);
    }

    private void drawDates(Canvas canvas) {
        mPaintText.setTextSize(SScreen.dpToPx(DATE_TEXT_SIZE_DP));
        // The ring's first and last day get a colorPrimary label, unless a shown range already
        // labels a day at or next to them. Start counts as taken when a range begins on day 1 or 2
        // (key 0 or 1).
        boolean startStripeOccupy = false;
        boolean endStripeOccupy = false;
        for (int i = 0; i < mInfoList.size(); i++) {
            int dayIndex = mInfoList.keyAt(i);
            Info info = mInfoList.get(dayIndex);
            if (!info.showDate) continue;

            int color = ContextCompat.getColor(getContext(), info.textColorResId);
            mPaintText.setColor(color);
            if (dayIndex == 0 || dayIndex == 1) {
                startStripeOccupy = true;
            }
            // A zero or negative length is drawn as one day's label, so it counts as one day when
            // checking whether the last label slot is taken.
            int endDay = dayIndex + (info.length > 0 ? info.length : 1);
            // End counts as taken when a range ends on the last or next-to-last day.
            if (endDay == mPadInfo.maxDays || endDay == mPadInfo.maxDays - 1) {
                endStripeOccupy = true;
            }
            drawDateText(canvas, mPadInfo.maxDays, dayIndex + 1, dayIndex + info.length, mPaintText);
        }

        for (int i = 0; i < mFgInfoList.size(); i++) {
            int dayIndex = mFgInfoList.keyAt(i);
            Info info = mFgInfoList.get(dayIndex);
            if (!info.showDate) continue;

            int color = ContextCompat.getColor(getContext(), info.textColorResId);
            mPaintText.setColor(color);
            if (dayIndex == 0 || dayIndex == 1) {
                startStripeOccupy = true;
            }
            int endDay = dayIndex + (info.length > 0 ? info.length : 1);
            if (endDay == mPadInfo.maxDays || endDay == mPadInfo.maxDays - 1) {
                endStripeOccupy = true;
            }
            drawDateText(canvas, mPadInfo.maxDays, dayIndex + 1, dayIndex + info.length, mPaintText);
        }

        // Both fallback labels depend on mInfoList alone, so with only foreground ranges they are
        // never added.
        if (mInfoList.size() > 0 && !startStripeOccupy) {
            int color = ContextCompat.getColor(getContext(), R.color.colorPrimary);
            mPaintText.setColor(color);
            drawDateText(canvas, mPadInfo.maxDays, 1, 1, mPaintText);
        }

        if (mInfoList.size() > 0 && !endStripeOccupy) {
            int color = ContextCompat.getColor(getContext(), R.color.colorPrimary);
            mPaintText.setColor(color);
            drawDateText(canvas, mPadInfo.maxDays, mPadInfo.maxDays, mPadInfo.maxDays, mPaintText);
        }
    }

    /**
     * Draws day numbers day1 to day2 on the ring. When day1 > day2 (a range of length zero or
     * less), it draws day1 as upright text at that day's centre angle on the ring's centre line,
     * where drawBars puts the dot.
     */
    private void drawDateText(Canvas canvas, int maxDays, int day1, int day2, Paint paint) {
        float textSize = SScreen.dpToPx(DATE_TEXT_SIZE_DP);

        if (day1 > day2) {
            int lineWidth = SScreen.dp2Px(LINE_STROKE_WIDTH_DP);
            int w = getWidth();
            int x = SScreen.dp2Px(LINE_STROKE_WIDTH_DP + 8) / 2;
            int cW = w - x * 2;
            int cH = getHeight();
            float circleLine = cW / 2f;
            float centerAngle = getArcStart(maxDays, day1, day2);
            double angleRad = centerAngle / 180f * Math.PI;
            float padRadius = circleLine - lineWidth / 2f;
            float cX = circleLine + x;
            float cY = cH / 2f;
            float xEnd1 = cX + (float) (Math.cos(angleRad) * padRadius);
            float yEnd1 = cY + (float) (Math.sin(angleRad) * padRadius);
            // Lowering the baseline by 0.4 of the text size roughly centres the digits vertically
            // on the point.
            float dateY = yEnd1 + textSize * 0.4f;
            canvas.drawText("" + day1, xEnd1, dateY, paint);
            return;
        }

        RectF rectF = getArcRectF();
        float padPx = 0;
        // Each number goes on a path over the first half of its own day slot. The positive vOffset
        // moves the baseline toward the centre, so the digits sit within the stroke band.
        for (int i = day1; i <= day2; i++) {
            float degreeStart = getArcStart(maxDays, i, i + 1);
            float sweepAngle = getArcSweep(maxDays, i, i + 1);
            Path circlePath = new Path();
            circlePath.addArc(rectF, degreeStart, sweepAngle / 2f);
            canvas.drawTextOnPath("" + i, circlePath, padPx, textSize * 0.4f, paint);
        }
    }

    private void drawTitles(Canvas canvas) {
        mPaintText.setTextSize(SScreen.dpToPx(TITLE_TEXT_SIZE_DP));
        RectF rectF = getArcRectF();
        for (int i = 0; i < mInfoList.size(); i++) {
            int dayIndex = mInfoList.keyAt(i);
            Info info = mInfoList.get(dayIndex);
            drawTitleCont(canvas, dayIndex, info, rectF);
        }

        for (int i = 0; i < mFgInfoList.size(); i++) {
            int dayIndex = mFgInfoList.keyAt(i);
            Info info = mFgInfoList.get(dayIndex);
            drawTitleCont(canvas, dayIndex, info, rectF);
        }
    }

    /**
     * Draws nothing when title is null; otherwise it sets the title colour and lays the text along
     * the range's arc.
     */
    private void drawTitleCont(Canvas canvas, int dayIndex, Info info, RectF rectF) {
        float textSize = SScreen.dpToPx(TITLE_TEXT_SIZE_DP);
        if (info.title != null) {
            int color = ContextCompat.getColor(getContext(), info.titleColorResId);
            mPaintText.setColor(color);
            float degreeStart = getArcStart(mPadInfo.maxDays, dayIndex + 1, dayIndex + info.length);
            float sweepAngle = getArcSweep(mPadInfo.maxDays, dayIndex + 1, dayIndex + info.length);
            float deviation = 0;

            // Narrow ranges get a wider path so the title has room. A 12.29-degree single day
            // gives deviation (40 - 12.29) / 2 ≈ 13.86, so the path starts 13.86 degrees earlier
            // and sweeps 40, keeping the same midpoint.
            if (sweepAngle < TITLE_TEXT_ANGLE_MIN) {
                deviation = (TITLE_TEXT_ANGLE_MIN - sweepAngle) / 2f;
                degreeStart -= deviation;
                sweepAngle = TITLE_TEXT_ANGLE_MIN;
            }
            log("drawTitles: sweep = " + sweepAngle);
            Path circlePath = new Path();
            circlePath.addArc(rectF, degreeStart, sweepAngle);
            // For a clockwise arc a positive vOffset points toward the centre, so minus one stroke
            // width lifts the title outward, past the ring's outer edge.
            canvas.drawTextOnPath(info.title, circlePath, 0, -SScreen.dp2Px(LINE_STROKE_WIDTH_DP) + textSize * 0.4f, mPaintText);
        }
    }

    /**
     * Bounding box of the ring's centre line. Its radius is half the usable width minus half a
     * stroke, so the stroke's outer edge reaches the margin x.
     */
    private RectF getArcRectF() {
        int lineWidth = SScreen.dp2Px(LINE_STROKE_WIDTH_DP);
        int w = getWidth();
        int x = SScreen.dp2Px(LINE_STROKE_WIDTH_DP + 8) / 2;
        int cW = w - x * 2;
        int cH = getHeight();
        float circleLine = cW / 2f;
        float padRadius = circleLine - lineWidth / 2f;
        float cX = circleLine + x;
        float cY = cH / 2f;
        return new RectF(cX - padRadius, cY - padRadius, cX + padRadius, cY + padRadius);
    }

    /**
     * Keeps references to the caller's objects, so later changes to them show on the next redraw.
     * None may be null, because onDraw reads all three without checks.
     */
    public void update(PadInfo padInfo, SparseArray<Info> infoList, SparseArray<Info> fgInfoList) {
        mPadInfo = padInfo;
        mInfoList = infoList;
        mFgInfoList = fgInfoList;
        invalidate();
    }

    /**
     * Angle of the middle of a 1-based day; with maxDays 28 and day 3, -82 + 12.29 × 2 + 6.14 ≈
     * -49.3. A maxDays of zero or less collapses every day onto START_ANGLE.
     */
    private float getArcCenter(int maxDays, int day) {
        float singleDeg = maxDays > 0 ? TOTAL_ANGLE / maxDays : 0;
        float degreeStart = START_ANGLE + singleDeg * (day - 1);
        return degreeStart + singleDeg * 0.5f;
    }

    /**
     * Start angle of day1's slot. For an inverted range (day1 > day2) it returns the slot's centre
     * instead, which is where the dot and its number go.
     */
    private float getArcStart(int maxDays, int day1, int day2) {
        float singleDeg = maxDays > 0 ? TOTAL_ANGLE / maxDays : 0;
        return START_ANGLE + singleDeg * (day1 - 1) + (day1 > day2 ? singleDeg * 0.5f : 0);
    }

    /**
     * Sweep over days day1 to day2 inclusive. An inverted range gets 0.1 degrees, which the round
     * caps turn into a dot. A maxDays of zero or less returns the full ring.
     */
    private float getArcSweep(int maxDays, int day1, int day2) {
        float singleDeg = maxDays > 0 ? TOTAL_ANGLE / maxDays : 0;
        if (singleDeg != 0) {
            if (day1 > day2) {
                return 0.1f;
            }
            return singleDeg * (day2 - day1 + 1);
        }
        else {
            return TOTAL_ANGLE;
        }
    }

    /**
     * Writes only when DEBUG is true; it is false here, so calls produce no output.
     */
    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
