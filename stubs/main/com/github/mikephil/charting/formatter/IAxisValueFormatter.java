/*
 * Stand-in for MPAndroidChart's IAxisValueFormatter (3.0.x form). MPAndroidChart is not served by
 * the registry, so the charting classes the app calls are replaced by this small version.
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

/**
 * Turns an axis value into the label drawn for it.
 */
public interface IAxisValueFormatter {

    String getFormattedValue(float value, AxisBase axis);
}
