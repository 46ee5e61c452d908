/*
 * Stand-in for MPAndroidChart's EntryXComparator. MPAndroidChart is not served by the registry, so
 * the charting classes the app calls are replaced by this small version.
 */
package com.github.mikephil.charting.utils;

import com.github.mikephil.charting.data.Entry;

import java.util.Comparator;

/**
 * Orders entries by ascending x, the order in which a line is drawn.
 */
public class EntryXComparator implements Comparator<Entry> {

    @Override
    public int compare(Entry a, Entry b) {
        return Float.compare(a.getX(), b.getX());
    }
}
