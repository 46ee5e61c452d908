/*
 * Converts dp lengths to pixels by multiplying by the display density.
 */
package com.obneno.ring.view;

import android.content.Context;

public class DensityUtil {

    public static float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
