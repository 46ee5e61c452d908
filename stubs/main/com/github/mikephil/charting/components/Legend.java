/*
 * Stand-in for MPAndroidChart's Legend. MPAndroidChart is not served by the registry, so the
 * charting classes the app calls are replaced by this small version.
 */
package com.github.mikephil.charting.components;

/**
 * The legend of a LineChart. The app only switches it off.
 */
public class Legend {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
