/*
 * Stand-in for MPAndroidChart's LineChart. MPAndroidChart is not served by the registry, so the
 * charting classes the app calls are replaced by this small version, which draws with Canvas.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.text.DecimalFormat;
import java.util.List;

/**
 * A line chart: the data sets drawn as lines with circles against the left y axis, the y labels
 * and grid lines, and the x labels below the plot. It has no touch gestures and no animation.
 */
public class LineChart extends View {

    private LineData data;
    /**
     * MPAndroidChart starts with "No chart data available."; this chart starts with "No data".
     */
    private String noDataText = "No data";
    /**
     * Stored but never drawn, unlike MPAndroidChart, which draws the description text in the
     * chart's corner when it is enabled.
     */
    private Description description = new Description();
    private boolean drawGridBackground;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    /**
     * Handed out for settings but never drawn, unlike MPAndroidChart, which draws a legend for the
     * data sets.
     */
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float density;
    private float left, top, right, bottom;
    private float[] xRange, yRange;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The text shown in place of the chart while it has no entries.
     */
    public void setNoDataText(String text) {
        noDataText = text;
    }

    /** No effect: this chart has no touch gestures. */
    public void setTouchEnabled(boolean enabled) {
    }

    /** No effect: this chart has no touch gestures. */
    public void setDragEnabled(boolean enabled) {
    }

    /** No effect: this chart has no touch gestures. */
    public void setScaleEnabled(boolean enabled) {
    }

    /** No effect: this chart has no touch gestures. */
    public void setPinchZoom(boolean enabled) {
    }

    /**
     * Redraws at once; the chart is not animated.
     */
    public void animateX(int durationMillis) {
        invalidate();
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    /**
     * Fills the plot area with light gray behind the grid.
     */
    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxis(YAxis.AxisDependency axis) {
        return axis == YAxis.AxisDependency.LEFT ? axisLeft : axisRight;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    /**
     * Redraws after the data changed. Call LineData.notifyDataChanged first so the bounds follow.
     */
    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        density = getResources().getDisplayMetrics().density;
        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.FILL);
        if (data == null || data.getEntryCount() == 0) {
            paint.setColor(Color.GRAY);
            paint.setTextSize(12 * density);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        xRange = xAxis.getRange(data.getXMin(), data.getXMax());
        yRange = axisLeft.getRange(data.getYMin(), data.getYMax());
        float[] rightRange = axisRight.getRange(data.getYMin(), data.getYMax());
        float pad = 10 * density;
        left = pad + labelWidth(axisLeft, yRange);
        right = getWidth() - pad - labelWidth(axisRight, rightRange);
        top = pad;
        paint.setTextSize(xAxis.getTextSize() * density);
        bottom = getHeight() - pad - (xAxis.isDrawLabelsEnabled() ? paint.getFontSpacing() : 0);
        if (drawGridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left, top, right, bottom, paint);
        }
        drawYAxis(canvas, axisLeft, yRange, true);
        drawYAxis(canvas, axisRight, rightRange, false);
        drawXAxis(canvas);
        for (int i = 0; i < data.getDataSetCount(); i++) {
            drawDataSet(canvas, data.getDataSetByIndex(i));
        }
    }

    private float labelWidth(YAxis axis, float[] range) {
        if (!axis.isDrawLabelsEnabled()) {
            return 0;
        }
        paint.setTextSize(axis.getTextSize() * density);
        float width = 0;
        for (float v : axis.getLabelValues(range[0], range[1])) {
            width = Math.max(width, paint.measureText(axis.getFormattedLabel(v)));
        }
        return width + 4 * density;
    }

    private float mapX(float x) {
        return left + (x - xRange[0]) / (xRange[1] - xRange[0]) * (right - left);
    }

    private float mapY(float y, float[] range) {
        return bottom - (y - range[0]) / (range[1] - range[0]) * (bottom - top);
    }

    private void line(Canvas canvas, AxisBase axis, int color, float x1, float y1, float x2, float y2) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(density);
        paint.setPathEffect(axis == null ? null : axis.getGridDashPathEffect());
        canvas.drawLine(x1, y1, x2, y2, paint);
        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.FILL);
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float[] range, boolean isLeft) {
        paint.setTextSize(axis.getTextSize() * density);
        paint.setTextAlign(isLeft ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float textX = isLeft ? left - 4 * density : right + 4 * density;
        float centerOffset = -(paint.ascent() + paint.descent()) / 2;
        for (float v : axis.getLabelValues(range[0], range[1])) {
            float y = mapY(v, range);
            if (axis.isDrawGridLinesEnabled()) {
                line(canvas, axis, Color.LTGRAY, left, y, right, y);
            }
            if (axis.isDrawLabelsEnabled()) {
                paint.setColor(axis.getTextColor());
                canvas.drawText(axis.getFormattedLabel(v), textX, y + centerOffset, paint);
            }
        }
        if (axis.isDrawZeroLineEnabled() && range[0] <= 0 && range[1] >= 0) {
            line(canvas, null, Color.GRAY, left, mapY(0, range), right, mapY(0, range));
        }
        if (axis.isDrawAxisLineEnabled()) {
            float x = isLeft ? left : right;
            line(canvas, null, axis.getAxisLineColor(), x, top, x, bottom);
        }
    }

    private void drawXAxis(Canvas canvas) {
        paint.setTextSize(xAxis.getTextSize() * density);
        paint.setTextAlign(Paint.Align.CENTER);
        float baseline = bottom + 4 * density - paint.ascent();
        for (float v : xAxis.getLabelValues(xRange[0], xRange[1])) {
            float x = mapX(v);
            if (xAxis.isDrawGridLinesEnabled()) {
                line(canvas, xAxis, Color.LTGRAY, x, top, x, bottom);
            }
            if (xAxis.isDrawLabelsEnabled()) {
                // Keeps the first and last labels inside the view.
                String label = xAxis.getFormattedLabel(v);
                float half = paint.measureText(label) / 2;
                paint.setColor(xAxis.getTextColor());
                canvas.drawText(label, Math.max(half, Math.min(getWidth() - half, x)), baseline, paint);
            }
        }
        if (xAxis.isDrawAxisLineEnabled()) {
            line(canvas, null, xAxis.getAxisLineColor(), left, bottom, right, bottom);
        }
    }

    private void drawDataSet(Canvas canvas, ILineDataSet set) {
        List<Entry> entries = set.getValues();
        path.reset();
        for (int i = 0; i < entries.size(); i++) {
            float x = mapX(entries.get(i).getX());
            float y = mapY(entries.get(i).getY(), yRange);
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(set.getLineWidth() * density);
        paint.setColor(set.getColor());
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(set.getValueTextSize() * density);
        for (Entry e : entries) {
            float x = mapX(e.getX());
            float y = mapY(e.getY(), yRange);
            if (set.isDrawCirclesEnabled()) {
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, set.getCircleRadius() * density, paint);
                if (set.isDrawCircleHoleEnabled()) {
                    paint.setColor(set.getCircleHoleColor());
                    canvas.drawCircle(x, y, set.getCircleHoleRadius() * density, paint);
                }
            }
            if (set.isDrawValuesEnabled()) {
                paint.setColor(set.getColor());
                float above = set.isDrawCirclesEnabled() ? set.getCircleRadius() * density : 0;
                // Values are always written with the pattern "0.##", whereas MPAndroidChart
                // formats them with the data set's value formatter.
                canvas.drawText(new DecimalFormat("0.##").format(e.getY()), x, y - above - 4 * density, paint);
            }
        }
    }
}
