/*
 * Stand-in for MPAndroidChart's XAxis. MPAndroidChart is not served by the registry, so the
 * charting classes the app calls are replaced by this small version.
 */
package com.github.mikephil.charting.components;

/**
 * The horizontal axis of a LineChart.
 */
public class XAxis extends AxisBase {

    public enum XAxisPosition {
        BOTTOM
    }

    /**
     * LineChart draws the x labels below the plot, the one position the app asks for.
     */
    public void setPosition(XAxisPosition position) {
    }
}
