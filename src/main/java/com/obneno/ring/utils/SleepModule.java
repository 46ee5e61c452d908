/*
 * Builds a scored sleep period from a non-empty list of StateModel records and an end time in
 * epoch milliseconds. The constructor does all the work: it takes the length in minutes from the
 * first record's receive time to the end, then sums a score from the record count, the start time
 * of day, how far the end lies from 08:00, and the length.
 */
package com.obneno.ring.utils;

import com.obneno.ring.model.StateModel;

import java.util.ArrayList;
import java.util.Calendar;

class SleepModule {

    private static final int DAY_MINUTE = 24 * 60;


    ArrayList<StateModel> list;
    int sleepMinute;
    long end_time;

    int prev_awake;
    int next_awake;
    float score;

    StateModel getStart() {
        return list.get(0);
    }

    StateModel getEnd() {
        return list.get(list.size() - 1);
    }

    SleepModule(ArrayList<StateModel> list, long end) {
        this.list = list;
        end_time = end;

        // Whole minutes from the first record to the end; for example, 23:30 to 07:00 gives 450.
        sleepMinute = (int) (end - list.get(0).getRecvTime()) / (60 * 1000);

        // Each record adds 10; for example, 3 records from 23:30 to 07:00 score 30 + 188 (23.5 h ×
        // 8) + 6 (one hour from 08:00) + 900 (450 × 2) = 1124.
        score = list.size() * 10;

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(list.get(0).getRecvTime());
        int minute;
        int hour ;
        hour = cal.get(Calendar.HOUR_OF_DAY);
        minute = cal.get(Calendar.MINUTE);
        if (hour > 21) {
            score += (hour * 60 + minute) / 60. * 8;
        } else {
            score += (hour * 60 + minute) / 60. * 8;
        }
        cal.setTimeInMillis(end);
        hour = cal.get(Calendar.HOUR_OF_DAY);
        minute = cal.get(Calendar.MINUTE);
        // An end after 21:00 scores the hours left until midnight, an end before 06:00 the hours
        // left until 08:00, and any other end its distance in hours from 08:00, each at 6 points
        // per hour.
        if (hour > 21) {
            score += (DAY_MINUTE - hour * 60 - minute) / 60. * 6;
        } else if (hour < 6) {
            score += (8 * 60 - hour * 60 - minute) / 60. * 6;
        } else {
            score += (Math.abs(hour * 60 + minute - 8 * 60)) / 60. * 6;
        }

        score += sleepMinute * 2;

    }

    public void log() {

    }
}
