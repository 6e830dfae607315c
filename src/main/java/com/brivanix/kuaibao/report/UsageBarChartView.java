/*
 * Draws a bar chart on a grid, with y labels left of the horizontal rules, x labels along the
 * bottom and one bar per value rising from the origin. Data, paints, the bar drawable and the
 * layout numbers are public fields set from outside. Nothing is drawn until x labels, y labels and
 * values all hold items. Values are fractions of the plot height, and labelsBelow switches between
 * labels centred on grid lines and labels inside columns.
 */
package com.brivanix.kuaibao.report;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class UsageBarChartView extends View {

    public int labelOffset = 16;//距离预留
    public int groupGap = 4, barSpacing = 8, columnWidth = 144, rowHeight = 49, barWidth = 16;
    public int labelMargin = 20;

    public int originX, originY;
    public Context context;
    /**
     * plotBounds starts empty, so bars have zero height until its height is set.
     */
    public Rect measureBounds, plotBounds = new Rect();

    public List<Float> values = new ArrayList<>();
    public List<String> yLabels = new ArrayList<>();
    public List<String> xLabels = new ArrayList<>();
    public Rect chartBounds;
    public int totalSpacing, verticalPadding, labelInterval = 1;
    public Paint linePaint, textPaint;
    public GradientDrawable barDrawable;
    public boolean labelsBelow;
    /** Label text size and the measured label bounds and extents, set by report.ui.SummaryCallback. */
    public float textSize = 24;
    public Rect xLabelBounds, yLabelBounds;
    public int labelWidth, labelHeight;

    public UsageBarChartView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.context = context;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (xLabels.size() == 0 || yLabels.size() == 0 || values.size() == 0) {
            return;
        }
        Rect tmpRect = new Rect();
        for (int i = 0; i < xLabels.size(); i++) {
            textPaint.getTextBounds(xLabels.get(i), 0, xLabels.get(i).length(), tmpRect);
            if (labelsBelow) {
                canvas.drawText(xLabels.get(i), originX + i * columnWidth - tmpRect.width() / 2, originY + tmpRect.height() + labelOffset, textPaint);
            }
            // Vertical lines span yLabels.size() - 1 rows; with 5 labels that is 4 * 49 = 196 px.
            canvas.drawLine(originX + i * columnWidth, originY, originX + i * columnWidth, originY - (yLabels.size() - 1) * rowHeight, linePaint);
        }
        for (int i = 0; i < yLabels.size(); i++) {
            textPaint.getTextBounds(yLabels.get(i), 0, yLabels.get(i).length(), tmpRect);
            canvas.drawText(yLabels.get(i), originX - tmpRect.width() - labelOffset, originY - i * rowHeight, textPaint);
            if (labelsBelow) {
                canvas.drawLine(originX, originY - i * rowHeight, originX + (xLabels.size() - 1) * columnWidth, originY - i * rowHeight, linePaint);
            } else {
                // With labels inside columns, the rules run one column further, out to the extra
                // closing line drawn below.
                canvas.drawLine(originX, originY - i * rowHeight, originX + xLabels.size() * columnWidth, originY - i * rowHeight, linePaint);
            }
        }
        if (!labelsBelow) {
            canvas.drawLine(originX + xLabels.size() * columnWidth, originY, originX + xLabels.size() * columnWidth, originY - (yLabels.size() - 1) * rowHeight, linePaint);
        }

        for (int i = 0; i < values.size(); i++) {
            int k = originX + i * barSpacing + i * barWidth;
            if (!labelsBelow) {
                // In this mode each bar keeps barSpacing on both sides and its x label starts at
                // the bar's left edge, so xLabels needs at least as many items as values. With the
                // defaults, bar 1 starts at originX + 3 * 8 + 16 = originX + 40.
                k = originX + (2 * i + 1) * barSpacing + i * barWidth;
                textPaint.getTextBounds(xLabels.get(i), 0, xLabels.get(i).length(), tmpRect);
                canvas.drawText(xLabels.get(i), k, originY + tmpRect.height() + labelOffset, textPaint);
            }
            if (values.get(i) > 0) {
                // With labelInterval 1, the default, every drawn bar shifts right by groupGap.
                // Bars with a value at or below 0 are skipped but keep their label.
                if (i % labelInterval == 0) {
                    k += groupGap;
                }
                // A value of 0.5 with a 200 px plot height puts the bar's top 100 px above
                // originY.
                barDrawable.setBounds(k, (int) (originY - values.get(i) * plotBounds.height()), k + barWidth, originY);
                barDrawable.draw(canvas);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (heightMode == MeasureSpec.AT_MOST) {
            // Under AT_MOST the height fits all rows plus padding and label room above and below:
            // 5 y labels with no padding give 4 * 49 + 32 = 228 px. EXACTLY and UNSPECIFIED keep
            // the spec size.
            heightSize = (yLabels.size() - 1) * rowHeight + verticalPadding + labelOffset + verticalPadding + labelOffset + 0;
        }
        if (widthMode == MeasureSpec.AT_MOST) {
            // Example: 24 values at the default sizes give originX + 384 + 200 px.
            widthSize = originX + values.size() * barWidth + (values.size() + 1) * barSpacing;
        }
        setMeasuredDimension(widthSize, heightSize);
    }

}
