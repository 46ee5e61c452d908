/*
 * Stand-in for MPAndroidChart's YAxis. MPAndroidChart is not served by the registry, so the
 * charting classes the app calls are replaced by this small version.
 */
package com.github.mikephil.charting.components;

/**
 * A vertical axis of a LineChart, on its left or right side. The data is drawn against the left
 * one.
 */
public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT, RIGHT
    }

    private boolean drawZeroLine;

    public void setDrawZeroLine(boolean enabled) {
        drawZeroLine = enabled;
    }

    public boolean isDrawZeroLineEnabled() {
        return drawZeroLine;
    }
}
