/*
 * Stand-in for MPAndroidChart's LimitLine. MPAndroidChart is not served by the registry, so the
 * charting classes the app calls are replaced by this small version.
 */
package com.github.mikephil.charting.components;

import android.graphics.DashPathEffect;

/**
 * A labelled line at a fixed value. The app builds and styles one but adds it to no axis, so
 * nothing draws it.
 */
public class LimitLine {

    public enum LimitLabelPosition {
        LEFT_BOTTOM
    }

    private final float limit;
    private final String label;
    private float lineWidth = 2f;
    private DashPathEffect dashPathEffect;
    private LimitLabelPosition labelPosition = LimitLabelPosition.LEFT_BOTTOM;
    private float textSize = 10f;

    public LimitLine(float limit, String label) {
        this.limit = limit;
        this.label = label;
    }

    public void setLineWidth(float width) {
        // The width is stored as given; MPAndroidChart clamps it and converts dp to pixels.
        lineWidth = width;
    }

    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        dashPathEffect = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    public void setLabelPosition(LimitLabelPosition position) {
        labelPosition = position;
    }

    public void setTextSize(float size) {
        textSize = size;
    }
}
