package com.obneno.ring.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.obneno.ring.model.AlarmModel;
import com.obneno.ring.receiver.AlarmClockReceiver;

import java.util.Calendar;

/**
 * Schedules the phone-side alarms. Each alarm has one PendingIntent to AlarmClockReceiver, with
 * request code (int) id and the long extra "id".
 */
public class AlarmUtils {

    /**
     * Sets the alarm for the next time strictly in the future at hour:minutes on one of the
     * repeat_time days (0 = Sunday ... 6 = Saturday, the CheckBox order in ll_week); an empty
     * repeat_time means the next hour:minutes.
     */
    public static void startAlarmClock(Context context, AlarmModel alarmModel) {
        long now = System.currentTimeMillis();
        String repeat = alarmModel.getRepeat_time();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        // hour and minutes must be decimal strings; anything else throws NumberFormatException.
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(alarmModel.getHour()));
        calendar.set(Calendar.MINUTE, Integer.parseInt(alarmModel.getMinutes()));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Today's time may have passed, so the same weekday can come again 7 days later.
        for (int i = 0; i <= 7; i++) {
            // repeat is a ";"-separated list of days. For Monday, DAY_OF_WEEK 2 - 1 = 1 is looked
            // up as ";1;" in e.g. ";1;3;5;". The added ";" make only whole entries match.
            if (calendar.getTimeInMillis() > now && (repeat == null || repeat.length() == 0
                    || (";" + repeat + ";").contains(";" + (calendar.get(Calendar.DAY_OF_WEEK) - 1) + ";"))) {
                break;
            }
            // Adding a calendar day, not 24 hours, keeps hour:minutes across daylight-saving
            // changes.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = getPendingIntent(context, alarmModel.getId());
        long triggerAt = calendar.getTimeInMillis();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
            // Without the exact-alarm permission only an inexact alarm is allowed.
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
        }
    }

    /**
     * Extras take no part in PendingIntent matching. The int request code and the receiver class
     * alone select the alarm to cancel.
     */
    public static void cancelAlarmClock(Context context, int id) {
        PendingIntent pendingIntent = getPendingIntent(context, id);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        // Cancelling the PendingIntent itself as well drops it from the system, not just from the
        // alarm.
        pendingIntent.cancel();
    }

    private static PendingIntent getPendingIntent(Context context, long id) {
        Intent intent = new Intent(context, AlarmClockReceiver.class);
        // AlarmClockReceiver reads it with getLongExtra, so it must stay a long.
        intent.putExtra("id", id);
        // FLAG_UPDATE_CURRENT writes the new "id" extra into an existing PendingIntent with the
        // same request code. From API 31 a mutability flag is required.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // The request code is the id cut to an int, so ids that agree in their low 32 bits share
        // one alarm.
        return PendingIntent.getBroadcast(context, (int) id, intent, flags);
    }
}
