/*
 * Turns a step count into display strings for distance in kilometres or miles and for calories.
 * Each entry that takes a Context reads the "new_formula" preference: when set, it uses a
 * height-based stride, and weight for calories, from preferences with defaults 168 and 55;
 * otherwise it uses a fixed 0.6 m step and 0.04 kcal per step. Distances pass through the shared
 * formatter, which truncates to at most two decimals, and each result has commas turned into dots.
 */
package com.obneno.ring.utils;

import android.content.Context;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Locale;

public class SportCalculateUtils {
    /**
     * "#.##" drops trailing zeros, so 6.0 prints as "6", and with RoundingMode.DOWN 6.978 prints
     * as "6.97".
     */
    public static DecimalFormat twoDecimalFormat = new DecimalFormat("#.##");

    public static String kmCount(Context context, float steps) {
        twoDecimalFormat.setRoundingMode(RoundingMode.DOWN);
        if ((Boolean) SPUtils.get(context, "new_formula", false)) {
            return kmCount_New(steps, (int) SPUtils.get(context, "user_height", 168));
        } else {
            // Old formula: 10000 steps × 0.6 m = 6.0 km, shown as "6".
            return twoDecimalFormat.format(steps * 0.6 * 0.001).replace(",", ".");
        }

    }

    public static String kmCount_New(float steps, int height) {
        twoDecimalFormat.setRoundingMode(RoundingMode.DOWN);
        // The stride is 41% of height in cm, so 10000 steps at 170 cm make 697000 cm, divided by
        // 100000 for about 6.97 km.
        float km = ((steps * height * 41 / 100) / 1000 / 100);
        return twoDecimalFormat.format(km).replace(",", ".");

    }

    public static String milesCount(Context context, float steps) {
        twoDecimalFormat.setRoundingMode(RoundingMode.DOWN);
        if ((Boolean) SPUtils.get(context, "new_formula", false)) {
            return milesCount_New(steps, (int) SPUtils.get(context, "user_height", 168));
        } else {
            return twoDecimalFormat.format(steps * 0.6 * 0.001 * 0.62).replace(",", ".");
        }

    }

    public static String milesCount_New(float steps, int height) {
        twoDecimalFormat.setRoundingMode(RoundingMode.DOWN);
        float km = ((steps * height * 41 / 100) / 1000 / 100);
        // Converts at 0.62 miles per kilometre after the kilometre value is computed.
        double miles = km * 0.62;
        return twoDecimalFormat.format(miles).replace(",", ".");
    }

    public static String calorieCount(Context context, float steps) {
        twoDecimalFormat.setRoundingMode(RoundingMode.DOWN);
        if ((Boolean) SPUtils.get(context, "new_formula", false)) {
            // The fractional part of the step count is dropped here.
            return calorieCount_New((int) steps,
                    (int) SPUtils.get(context, "user_height", 168),
                    (int) SPUtils.get(context, "user_weight", 55));
        } else if (Locale.getDefault().getLanguage().equals("pl")) {
            // Old formula: 0.04 kcal per step, so 10000 steps gives "400 kcal".
            return (twoDecimalFormat.format(steps * 0.04) + " kcal").replace(",", ".");
        } else {
            return (twoDecimalFormat.format(steps * 0.04) + " kcal").replace(",", ".");
        }
    }

    public static String calorieCount_New(int steps, int height, int weight) {
        twoDecimalFormat.setRoundingMode(RoundingMode.DOWN);
        int m = steps * height * 41 / 100;
        // integer arithmetic: weight * m / 100000, then scaled by 1.036
        int temp = weight * m / 100000;
        // Example: 10000 steps, 170 cm and 60 kg give m = 697000 and temp = 418, then 418 × 1036 /
        // 1000 = 433, so "433 kcal".
        temp = temp * 1036 / 1000;
        if (Locale.getDefault().getLanguage().equals("pl")) {
            return (String.valueOf(temp).replace(",", ".") + " kcal");
        } else {
            return (String.valueOf(temp).replace(",", ".") + " kcal");
        }

    }
}
