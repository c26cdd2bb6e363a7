/*
 * Shows period statistics on a tab page: update asks DataController to recompute its statistics,
 * then fills two average labels, five date tags under each of two line charts, and the two charts
 * themselves from the controller's arrays. init must run first, since it fetches the shared
 * DataController from the MainActivity host and update uses it without a null check. The top
 * button shares through the same controller.
 */
package com.velsadex.moonbook;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.velsadex.slib.activity.tab.STabFragmentBase;
import com.velsadex.slib.utils.SDateTime;
import com.velsadex.slib.widget.SLineChart;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public class PageStat extends STabFragmentBase {
    /**
     * Date tag views under the cycle-length chart, slot i labelling data point i;
     * TV_CHART_DURATIONS is its twin for the duration chart, and both must stay the same length
     * because one loop indexes them together.
     */
    static final private int TV_CHART_CIRCLES[] = {
            R.id.tv_stat_chart_circle1,
            R.id.tv_stat_chart_circle2,
            R.id.tv_stat_chart_circle3,
            R.id.tv_stat_chart_circle4,
            R.id.tv_stat_chart_circle5};
    static final private int TV_CHART_DURATIONS[] = {
            R.id.tv_stat_chart_duration1,
            R.id.tv_stat_chart_duration2,
            R.id.tv_stat_chart_duration3,
            R.id.tv_stat_chart_duration4,
            R.id.tv_stat_chart_duration5};

    private DataController mDc;

    @Override
    protected void init() {
        log("init");
        MainActivity a = (MainActivity) getHost();
        // mDc is set only when a host exists, and update depends on it.
        if (a != null)
            mDc = DataController.getInstance(a);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.page_stat;
    }

    @Override
    public void update() {
        log("update");

        // Recompute first so every getter below reads fresh figures.
        mDc.updateStatData();

        TextView tvDuration = findViewById(R.id.tv_stat_duration);
        DecimalFormat df = new DecimalFormat("#.00");
        float duration = mDc.getAvgDuration();
        // A negative average shows as "--". Otherwise "#.00" turns 28.5 into "28.50", trimmed to
        // "28.5" with R.string.days. Exactly 1 gives "1.00", trimmed to "1" with the singular
        // R.string.day.
        if (duration < 0)
            tvDuration.setText("--");
        else
            tvDuration.setText(shrinkFloatRear0(df.format(duration)) + " " + ((duration != 1)? getString(R.string.days) : getString(R.string.day)));

        TextView tvCircle = findViewById(R.id.tv_stat_circle);
        float circle = mDc.getAvgCircle();
        if (circle < 0)
            tvCircle.setText("--");
        else
            tvCircle.setText(shrinkFloatRear0(df.format(circle)) + " " + ((circle != 1)? getString(R.string.days) : getString(R.string.day)));

        // Date labels under the charts, one per recorded period start
        int depochStat[] = mDc.getDepochStat();
        SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getInstance();
        sdf.applyPattern("MM-dd");
        // Five slots, fixed by the arrays. With 3 recorded starts, slots 0 to 2 get dates and 3 to
        // 4 are hidden. With none, slot 0 shows the no-data text on both charts and the rest are
        // hidden. Starts beyond the fifth get no tag.
        for(int i=0; i<TV_CHART_CIRCLES.length; i++) {
            TextView tvCircleTag = findViewById(TV_CHART_CIRCLES[i]);
            TextView tvDurationTag = findViewById(TV_CHART_DURATIONS[i]);
            if (i >= depochStat.length) {
                if (i == 0) {
                    String noData = getString(R.string.no_data);
                    tvCircleTag.setText(noData);
                    tvDurationTag.setText(noData);
                    tvCircleTag.setVisibility(View.VISIBLE);
                    tvDurationTag.setVisibility(View.VISIBLE);
                }
                else {
                    tvCircleTag.setVisibility(View.GONE);
                    tvDurationTag.setVisibility(View.GONE);
                }
            }
            else {
                // depoch counts days since the epoch; getDayBeginEpoch gives that day's local
                // midnight in seconds, and the formatter needs milliseconds.
                String date = sdf.format(SDateTime.getDayBeginEpoch(depochStat[i]) * 1000L);
                tvCircleTag.setText(date);
                tvDurationTag.setText(date);
                tvCircleTag.setVisibility(View.VISIBLE);
                tvDurationTag.setVisibility(View.VISIBLE);
            }
        }

        float[] data = mDc.getCircleStat();
        String unit = getString(R.string.d);
        SLineChart circleChart = findViewById(R.id.slc_stat_circle);
        // Text size is set before each update call, and both charts share one unit string and a
        // third argument of 0.
        circleChart.setTextSize(12);
        circleChart.update(data, unit, 0);

        data = mDc.getDurationStat();
        SLineChart durationChart = findViewById(R.id.slc_stat_duration);
        durationChart.setTextSize(12);
        durationChart.update(data, unit, 0);
    }

    /**
     * Drops trailing zeros, then a dot or comma left at the end, so "28.50" becomes "28.5" and
     * "5,00" becomes "5". The input needs a decimal separator, which "#.00" output always has;
     * "100" would become "1". Null or empty input is returned as is.
     */
    private String shrinkFloatRear0(String src) {
        if ((src == null) || src.isEmpty())
            return src;

        int end = src.length();
        // Scans from the end: each '0' shortens end, the first dot or comma is cut too and stops
        // the scan, and any other digit stops it. Since "#" prints no leading zero, 0.5 arrives as
        // ".50": the '0' is cut and '5' stops the scan, giving ".5".
        for(int i=end-1; i>=0; i--) {
            char c = src.charAt(i);
            if (c == '.' || c == ',') {
                end--;
                break;
            }
            else if (c != '0') {
                break;
            }
            else {
                end--;
            }
        }

        return src.substring(0, end);
    }

    @Override
    public void onTopBtnClick() {
        // Shares through DataController with the host activity, as the settings screen's share row
        // does.
        MainActivity a = (MainActivity) getHost();
        DataController.share(a);
    }

    private static final boolean DEBUG = false;
    private static final String TAG = "PageStat";
    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
