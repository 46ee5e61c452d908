/*
 * Shows the sleep summary of a day, week or month. init finds the first day of the period, then
 * adds up SleepFragment.night for every day from there through today, counting the nights. It
 * compares the deep plus light total with the nightly target times that count. The result fills
 * the title, date range, percent ring, total and target text, and the shared bottom row. The chart
 * and warning parts of the borrowed step layout are hidden.
 */
package com.obneno.ring.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obneno.ring.R;
import com.obneno.ring.constant.Constant;
import com.obneno.ring.utils.SPUtils;
import com.obneno.ring.view.CircularSeekBar;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The sleep history of a day (type 0: last night), week (1: the nights since Monday) or month
 * (2: the nights since the 1st): the nights' sleep added up, against "target_sleep" per night.
 */
public class SleepContainerFragment extends BaseFragment {

    /**
     * The type travels in the arguments under EXTRA because init reads it back with getArguments,
     * so instances should come from here.
     */
    public static Fragment newInstance(int type) {
        SleepContainerFragment fragment = new SleepContainerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA, type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getResourceId() {
        return R.layout.fragment_sport_detail_child;
    }

    @Override
    protected void init() {
        int type = getArguments().getInt(EXTRA);
        View view = getView();
        Calendar today = Calendar.getInstance();
        Calendar day = (Calendar) today.clone();
        if (type == 1) {
            int dayOfWeek = day.get(Calendar.DAY_OF_WEEK);
            // Calendar.DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, and weeks here start on
            // Monday. A Wednesday (4) steps back 4 - 2 = 2 days to Monday. A Sunday steps back 6
            // days to the Monday before.
            day.add(Calendar.DAY_OF_MONTH, dayOfWeek == Calendar.SUNDAY ? -6 : -(dayOfWeek - 2));
        } else if (type == 2) {
            // Type 0 leaves day at today, so the loop below runs exactly once.
            day.set(Calendar.DAY_OF_MONTH, 1);
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
        // The start date is formatted now because the loop below moves day past today.
        String first = format.format(day.getTime());
        long[] sleep = new long[3];
        int nights = 0;
        // day is a clone of today and keeps its time of day, so !after(today) still includes today
        // and stops right after it. A Wednesday in type 1 gives Mon, Tue and Wed, so nights = 3.
        for (; !day.after(today); day.add(Calendar.DAY_OF_MONTH, 1)) {
            long[] night = SleepFragment.night(getContext(), day);
            for (int i = 0; i < 3; i++) {
                sleep[i] += night[i];
            }
            nights++;
        }
        int target = (int) SPUtils.get(getContext(), "target_sleep", Constant.DEFAULT_SLEEP);
        // The target is in hours, and the long literal keeps the product from overflowing int. For
        // example, 21 h of sleep over 3 nights with an 8 h target gives 2100 / 24 = 87. The value
        // can exceed 100 and is capped only where it is shown.
        int percent = (int) ((sleep[0] + sleep[1]) * 100 / (target * 3600000L * nights));
        // Indexed by type, so type must be 0, 1 or 2.
        int[] titles = {R.string.today, R.string.this_week, R.string.this_month};
        ((TextView) view.findViewById(R.id.tv_child_title)).setText(titles[type]);
        ((TextView) view.findViewById(R.id.tv_time)).setText(type == 0 ? first : first + " - " + format.format(today.getTime()));
        ((TextView) view.findViewById(R.id.tv_percent)).setText(Math.min(percent, 100) + "%");
        ((TextView) view.findViewById(R.id.tv_des)).setText(R.string.day_reach_goal);
        CircularSeekBar seekBar = view.findViewById(R.id.seekbar);
        seekBar.setMax(100);
        seekBar.setProgress(Math.min(percent, 100));
        seekBar.setLockEnabled(true);
        seekBar.setIsTouchEnabled(false);
        ((TextView) view.findViewById(R.id.tv_count)).setText(getString(R.string.total) + " "
                + SleepFragment.duration(getContext(), sleep[0] + sleep[1]));
        ((TextView) view.findViewById(R.id.tvTarget)).setText(getString(R.string.day_reach_goal) + ": "
                + target + " " + getString(R.string.hours));
        view.findViewById(R.id.lineChart).setVisibility(View.GONE);
        view.findViewById(R.id.ll_wanring).setVisibility(View.GONE);
        // The awake counts are summed over all the nights, like the two durations.
        SleepFragment.showSleep(view, sleep);
    }
}
