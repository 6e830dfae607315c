/*
 * Renders a summary response into ReportSummaryFragment: the total time text, the bar chart and up
 * to three top-app rows. time_list becomes bar heights scaled against the top y label, and the
 * axis labels follow the fragment's interval. The chart's data and geometry fields are then
 * assigned from here, and invalidate is called last so the chart draws with the new values.
 */
package report.ui;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.report.UsageBarChartView;

import app.data.AppUsageData;
import d.c.a.http.AuthFailedObserver;
import app.util.sys.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SummaryCallback extends AuthFailedObserver {
    public final ReportSummaryFragment fragment;

    public SummaryCallback(ReportSummaryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(int result, Object data) {
        AppUsageData usageData = (AppUsageData) data;
        if (usageData != null) {
            fragment.totalTimeView.setText(AppUtils.formatElapsedTime(usageData.total));

            final Context context = fragment.getActivity();
            final ArrayList<Float> yValues = new ArrayList<Float>();
            final ArrayList<String> yLabels = new ArrayList<String>();
            final ArrayList<String> xLabels = new ArrayList<String>();

            // time_list must hold at least one value, since Collections.max throws
            // NoSuchElementException on an empty collection.
            long maxValue = Collections.max(usageData.time_list);

            String[] tmpLabels = {
                fragment.getActivity().getString(R.string.time_0),
                fragment.getActivity().getString(R.string.time_6),
                fragment.getActivity().getString(R.string.time_12),
                fragment.getActivity().getString(R.string.time_18),
                fragment.getActivity().getString(R.string.time_24)};

            // Interval 1 gives five clock labels, 0 to 24. Interval 7 gives formatDaysAgo(6) down
            // to formatDaysAgo(0), seven labels. Interval 30 gives days 30, 24, 18, 12, 6 and 0,
            // six labels. Only these three intervals fill xLabels, and the code below reads its
            // last entry.
            if (fragment.interval == 1) {
                for (int i = 0; i < 5; i++) {
                    xLabels.add(tmpLabels[i]);
                }
            } else if (fragment.interval == 7) {
                for (int i = fragment.interval; i > 0; i--) {
                    xLabels.add(AppUtils.formatDaysAgo(i - 1));
                }
            } else if (fragment.interval == 30) {
                for (int i = fragment.interval; i >= 0; i-= 6) {
                    xLabels.add(AppUtils.formatDaysAgo(i));
                }
            }

            int stepHrs = 0;
            long yAxisStep = 0L;

            // For one day the y axis is fixed at seven labels: 0, 30 and 60 minutes with blanks
            // between. yAxisStep is one hour in milliseconds, 3,600,000.
            if (fragment.interval == 1) {
                yLabels.add(context.getString(R.string.min_0));
                yLabels.add("");
                yLabels.add("");
                yLabels.add(context.getString(R.string.min_30));
                yLabels.add("");
                yLabels.add("");
                yLabels.add(context.getString(R.string.min_60));
                yAxisStep = 60 * 60 * 1000L;
            } else if (fragment.interval > 1) {
                // Longer intervals round the top label up past the peak. A 10-hour peak gives 10 /
                // 4 + 1 = 3 hours per step, labels 0 to 12 h, and yAxisStep 3 * 4 hours =
                // 43,200,000 ms.
                stepHrs = (int) maxValue / (60 * 60 * 1000);
                stepHrs = stepHrs / 4 + 1;

                for (int i = 0; i < 5; i++) {
                    int hrs = i * stepHrs;
                    yLabels.add(String.format(context.getString(R.string.h_x), "" + hrs));
                }

                yAxisStep = stepHrs * 4 * 60 * 60 * 1000;
            }

            List<Long> list = usageData.time_list;

            // Each value becomes a fraction of the top label; with yAxisStep at 43,200,000 ms, a
            // 10-hour value comes to about 0.83.
            for (int i = 0; i < list.size(); i++) {
                long itm = list.get(i);
                yValues.add(i, (float) itm / yAxisStep);
            }

            // Hand the data to the chart and recompute its paints and layout
            UsageBarChartView chart = fragment.barChart;
            chart.values = yValues;
            chart.xLabels = xLabels;
            chart.yLabels = yLabels;
            // The chart is grouped when the bar count differs from the label count. Labels then
            // mark boundaries, and labelInterval spreads the bars over the gaps: 24 values over 5
            // labels gives 24 / 4 = 6.
            chart.labelsBelow = yValues.size() != chart.xLabels.size();
            if (chart.labelsBelow) {
                chart.labelInterval = chart.values.size() / (chart.xLabels.size() - 1);
            }
            Context chartContext = chart.context;
            int[] gradientColors = {
                ContextCompat.getColor(chartContext, R.color.bar_gradient_top),
                ContextCompat.getColor(chart.context, R.color.bar_gradient_bottom)};
            chart.barDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);
            chart.barDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            chart.linePaint = new Paint();
            chart.linePaint.setColor(ContextCompat.getColor(chartContext, R.color.divider));
            chart.linePaint.setAntiAlias(true);
            chart.linePaint.setStrokeWidth(1.0F);
            chart.textPaint = new Paint();
            chart.textPaint.setTextSize(chart.textSize);
            chart.textPaint.setColor(ContextCompat.getColor(chartContext, R.color.textMinor));
            chart.textPaint.setAntiAlias(true);
            chart.textPaint.setStrokeWidth(1.0F);
            chart.yLabelBounds = new Rect();
            chart.xLabelBounds = new Rect();
            chart.textPaint.getTextBounds((String) chart.yLabels.get(chart.yLabels.size() - 1), 0,
                ((String) chart.yLabels.get(chart.yLabels.size() - 1)).length(), chart.yLabelBounds);
            chart.textPaint.getTextBounds((String) chart.xLabels.get(chart.xLabels.size() - 1), 0,
                ((String) chart.xLabels.get(chart.xLabels.size() - 1)).length(), chart.xLabelBounds);
            // Only the last label of each axis is measured, and the wider and taller of the two
            // set the left margin and the top reserve.
            chart.labelWidth = (chart.yLabelBounds.width() > chart.xLabelBounds.width()
                ? chart.yLabelBounds : chart.xLabelBounds).width();
            chart.labelHeight = (chart.yLabelBounds.height() > chart.xLabelBounds.height()
                ? chart.yLabelBounds : chart.xLabelBounds).height();
            chart.originX = chart.getPaddingLeft() + (chart.labelWidth + chart.labelMargin);
            chart.plotBounds.set(chart.originX, chart.getPaddingTop() + chart.labelHeight,
                chart.getWidth() - chart.getPaddingRight(), chart.getHeight() - chart.getPaddingBottom());
            // A grouped chart splits the width into xLabels - 1 gaps; otherwise each label owns a
            // slot of width / xLabels.
            chart.columnWidth = chart.plotBounds.width() / (chart.xLabels.size() - 1);
            chart.rowHeight = chart.plotBounds.height() / (chart.yLabels.size() - 1);
            if (!chart.labelsBelow) {
                chart.columnWidth = chart.plotBounds.width() / chart.xLabels.size();
            }
            // originY lies yLabels - 1 steps below the label height reserved at the top.
            chart.originY = (chart.yLabels.size() - 1) * chart.rowHeight + chart.labelHeight;
            if (chart.labelsBelow) {
                chart.groupGap = 8;
                // Each gap loses a fixed 40 plus barSpacing, and the rest is split into six bar
                // widths.
                chart.barWidth = (chart.columnWidth - 40 - chart.barSpacing) / 6;
            } else {
                // A single bar takes a fifth of its slot and is centred: a 100-pixel slot gives a
                // 20-pixel bar at offset 40.
                chart.barWidth = chart.columnWidth / 5;
                chart.groupGap = (chart.columnWidth - chart.barWidth) / 2;
            }
            chart.invalidate();

            // Rows beyond the number of stats are hidden, and the last shown row loses its
            // separator; with two stats, top3 is gone and top2 has no line.
            if (usageData.top_stats.size() >= 3) {
                fragment.top1Holder.bind(usageData.top_stats.get(0));
                fragment.top2Holder.bind(usageData.top_stats.get(1));
                fragment.top3Holder.bind(usageData.top_stats.get(2));
                fragment.top3Holder.setLineVisible(false);
            } else if (usageData.top_stats.size() == 2) {
                fragment.top1Holder.bind(usageData.top_stats.get(0));
                fragment.top2Holder.bind(usageData.top_stats.get(1));
                fragment.top2Holder.setLineVisible(false);
                fragment.top3Holder.itemView.setVisibility(View.GONE);
            } else if (usageData.top_stats.size() == 1) {
                fragment.top1Holder.bind(usageData.top_stats.get(0));
                fragment.top1Holder.setLineVisible(false);
                fragment.top2Holder.itemView.setVisibility(View.GONE);
                fragment.top3Holder.itemView.setVisibility(View.GONE);
            } else {
                fragment.top1Holder.itemView.setVisibility(View.GONE);
                fragment.top2Holder.itemView.setVisibility(View.GONE);
                fragment.top3Holder.itemView.setVisibility(View.GONE);
            }
        }
    }
}
