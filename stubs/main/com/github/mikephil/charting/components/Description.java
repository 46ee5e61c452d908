/*
 * Stand-in for MPAndroidChart's Description. MPAndroidChart is not served by the registry, so the
 * charting classes the app calls are replaced by this small version.
 */
package com.github.mikephil.charting.components;

/**
 * The description of a LineChart. The app only switches it off, and gives it no text.
 */
public class Description {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
