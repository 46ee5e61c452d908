/*
 * Stand-in for MPAndroidChart's AxisBase. MPAndroidChart is not served by the registry, so the
 * charting classes the app calls are replaced by this small version.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.DashPathEffect;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DecimalFormat;

/**
 * Settings shared by the x and y axes, and the label values and texts that LineChart draws from
 * them. Text size is in dp.
 */
public abstract class AxisBase {

    private int textColor = Color.BLACK;
    private float textSize = 10f;
    private boolean drawGridLines = true;
    private DashPathEffect gridDashPathEffect;
    private boolean drawAxisLine = true;
    private int axisLineColor = Color.GRAY;
    private boolean drawLabels = true;
    private int labelCount = 6;
    private boolean forceLabels;
    private IAxisValueFormatter valueFormatter;
    private float axisMinimum = Float.NaN;
    private float axisMaximum = Float.NaN;

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setTextSize(float size) {
        // The size is stored as given here; MPAndroidChart clamps it to 6..24 dp and converts it
        // to pixels.
        textSize = size;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        gridDashPathEffect = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public void setAxisLineColor(int color) {
        axisLineColor = color;
    }

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }

    public void setLabelCount(int count) {
        setLabelCount(count, false);
    }

    /**
     * With force, exactly count labels are spread evenly from the axis minimum to its maximum.
     * Without it, count only sets the label spacing (see getLabelValues).
     */
    public void setLabelCount(int count, boolean force) {
        // Only the lower bound of 2 is applied here; MPAndroidChart also caps the count at 25.
        labelCount = Math.max(2, count);
        forceLabels = force;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        axisMaximum = max;
    }

    /**
     * @deprecated use setAxisMinimum
     */
    @Deprecated
    public void setAxisMinValue(float min) {
        setAxisMinimum(min);
    }

    public int getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public DashPathEffect getGridDashPathEffect() {
        return gridDashPathEffect;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    public int getAxisLineColor() {
        return axisLineColor;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    /**
     * Returns {min, max} of the axis: the values set on it, else the data's. An empty range is
     * widened by one so that values can be mapped onto it.
     */
    public float[] getRange(float dataMin, float dataMax) {
        float min = Float.isNaN(axisMinimum) ? dataMin : axisMinimum;
        float max = Float.isNaN(axisMaximum) ? dataMax : axisMaximum;
        return new float[]{min, max > min ? max : min + 1f};
    }

    /**
     * Returns the values that get a label (and a grid line) between min and max. Unforced labels
     * sit on the multiples of a step of 1, 2 or 5 times a power of ten, the smallest such step
     * that leaves at most labelCount intervals: 0..23 with 24 labels gives every whole number.
     */
    public float[] getLabelValues(float min, float max) {
        float range = max - min;
        if (forceLabels) {
            float[] values = new float[labelCount];
            for (int i = 0; i < labelCount; i++) {
                values[i] = min + i * range / (labelCount - 1);
            }
            return values;
        }
        double raw = range / labelCount;
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double step = magnitude * (raw <= magnitude ? 1 : raw <= 2 * magnitude ? 2 : raw <= 5 * magnitude ? 5 : 10);
        double first = Math.ceil(min / step) * step;
        int count = (int) Math.floor((max - first) / step + 1e-6) + 1;
        float[] values = new float[Math.max(count, 0)];
        for (int i = 0; i < values.length; i++) {
            values[i] = (float) (first + i * step);
        }
        return values;
    }

    /**
     * The label for value: the formatter's text, else the value with up to two decimals.
     */
    public String getFormattedLabel(float value) {
        if (valueFormatter != null) {
            return valueFormatter.getFormattedValue(value, this);
        }
        return new DecimalFormat("0.##").format(value);
    }
}
