package com.obneno.ring.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Dates of the current day, week (Monday to Sunday) and month as "yyyy-MM-dd", or of the one the
 * given number of days, weeks or months away (negative: earlier).
 */
public class DateUtils {

    private static String format(Calendar calendar) {
        // SimpleDateFormat keeps state while formatting, so one is made per call rather than
        // shared.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.getTime());
    }

    public static String getTodayDate(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return format(calendar);
    }

    public static String getFirstDayOfWeek(int weeks) {
        Calendar calendar = Calendar.getInstance();
        // Moves whole weeks from today; the day is then moved to that week's Monday or Sunday.
        calendar.add(Calendar.WEEK_OF_YEAR, weeks);
        // DAY_OF_WEEK is 1 for Sunday, which ends the week that began six days earlier.
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        // E.g. Wednesday (4) moves by 2 - 4 = -2 to Monday; Sunday (1) moves -6.
        calendar.add(Calendar.DAY_OF_MONTH, day == Calendar.SUNDAY ? -6 : Calendar.MONDAY - day);
        return format(calendar);
    }

    public static String getLastDayOfWeek(int weeks) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.WEEK_OF_YEAR, weeks);
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        // E.g. Wednesday (4) moves by 8 - 4 = 4 to Sunday; Sunday stays.
        calendar.add(Calendar.DAY_OF_MONTH, day == Calendar.SUNDAY ? 0 : 8 - day);
        return format(calendar);
    }

    public static String getFirstDayOfMonth(int months) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, months);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return format(calendar);
    }

    public static String getLastDayOfMonth(int months) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, months);
        // The actual maximum follows the month and year, e.g. 28 or 29 for February.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return format(calendar);
    }
}
