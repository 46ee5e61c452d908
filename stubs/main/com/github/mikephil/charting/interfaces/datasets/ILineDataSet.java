/*
 * Stand-in for MPAndroidChart's ILineDataSet. MPAndroidChart is not served by the registry, so the
 * charting classes the app calls are replaced by this small version.
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

/**
 * What LineChart reads from a data set to draw it. Sizes are in dp.
 */
public interface ILineDataSet {

    List<Entry> getValues();

    int getColor();

    float getLineWidth();

    boolean isDrawCirclesEnabled();

    int getCircleColor();

    float getCircleRadius();

    boolean isDrawCircleHoleEnabled();

    int getCircleHoleColor();

    float getCircleHoleRadius();

    boolean isDrawValuesEnabled();

    float getValueTextSize();
}
