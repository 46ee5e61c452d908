/*
 * Shows last night's sleep on the home page. updateSleep calls night for today and keeps the
 * result in the sleep field. It then fills the date, the total, both progress bars (target minutes
 * as max) and the bottom row. It runs on creation, on the sync-end, clear-data and target-changed
 * broadcasts, and on nextDay. night, duration and showSleep are static so that
 * SleepContainerFragment can build its sums from the same code.
 */
package com.obneno.ring.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obneno.ring.R;
import com.obneno.ring.constant.Constant;
import com.obneno.ring.model.StateModel;
import com.obneno.ring.utils.SPUtils;
import com.obneno.ring.utils.SleepUtils;
import com.obneno.ring.view.YohoProgressBar;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.litepal.crud.DataSupport;

/**
 * Home page 1: last night's sleep (total, deep, light and awake count) against "target_sleep".
 * Deep sleep is SleepUtils.SLEEP_STATE (3), light sleep is SLEEP_RESTLESS (5); each record lasts
 * until the next one. Tapping the circle opens the sleep history.
 */
public class SleepFragment extends BaseFragment {
    public static final String TAG = SleepFragment.class.getSimpleName();

    /**
     * Last night: {deep ms, light ms, awake count}, the layout ShareFragment reads.
     */
    private long[] sleep = new long[3];

    public static SleepFragment newInstance() {
        return new SleepFragment();
    }

    @Override
    protected int getResourceId() {
        return R.layout.fragment_main;
    }

    @Override
    protected int getTitleResId() {
        return R.string.sleep_detail;
    }

    @Override
    protected void init() {
        View view = getView();
        view.findViewById(R.id.iv_sync).setVisibility(View.GONE);
        view.findViewById(R.id.llDes).setVisibility(View.GONE);
        view.findViewById(R.id.recyclerView).setVisibility(View.GONE);
        ((ImageView) view.findViewById(R.id.iv_count)).setImageResource(R.drawable.sleep);
        ((TextView) view.findViewById(R.id.tv_count_des)).setText(getString(R.string.total));
        ((ImageView) view.findViewById(R.id.iv_bottom_flag)).setImageResource(R.drawable.flag);
        // The tap pushes the detail page only while the home page is the current fragment.
        view.findViewById(R.id.frame).setOnClickListener(v -> {
            if (mainActivity.getCurrentFragment().equals(HomePageFragment.class.getName())) {
                pushFragment(SleepDetailFragment.newInstance());
            }
        });
        updateSleep();
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        getContext().registerReceiver(receiver, setIntentFilter());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getContext().unregisterReceiver(receiver);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "action = " + intent.getAction());
            updateSleep();
        }
    };

    private static IntentFilter setIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obneno.ring.ACTION_SYNC_END");
        filter.addAction("com.obneno.ring.ACTION_CLEAR_DATA");
        filter.addAction("com.obneno.ring.ACTION_TARGET_SLEEP_CHANGED");
        return filter;
    }

    /**
     * Broadcasts and nextDay can arrive while the fragment has no view, so updating is skipped
     * then.
     */
    private void updateSleep() {
        View view = getView();
        if (view == null) {
            return;
        }
        sleep = night(getContext(), Calendar.getInstance());
        int target = (int) SPUtils.get(getContext(), "target_sleep", Constant.DEFAULT_SLEEP);
        // Deep plus light sleep in whole minutes, for example 27,000,000 ms → 450.
        int minutes = (int) ((sleep[0] + sleep[1]) / 60000);
        ((TextView) view.findViewById(R.id.tv_time)).setText(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
                .format(new Date()));
        ((TextView) view.findViewById(R.id.tv_count)).setText(duration(getContext(), sleep[0] + sleep[1]));
        ((TextView) view.findViewById(R.id.tv_bottom_des)).setText(getString(R.string.day_reach_goal) + ": "
                + target + " " + getString(R.string.hours));
        for (int id : new int[]{R.id.progressBar_small, R.id.circleProgressBar_large}) {
            YohoProgressBar bar = view.findViewById(id);
            // Both bars are scaled in minutes: an 8 h target gives max 480, against which 450 is
            // shown.
            bar.setMAX(target * 60);
            bar.setProgress(minutes);
        }
        showSleep(view, sleep);
    }

    /**
     * The night that ends on the given day: the rows of the ring under "data_address" from 12:00
     * of the day before to 09:00 of the day, through SleepUtils. Returns {deep ms, light ms,
     * awake count}.
     */
    static long[] night(Context context, Calendar day) {
        // Works on a clone so the caller's calendar is not moved; SleepContainerFragment steps its
        // own calendar through days. The window ends at 09:00:00.000 of the given day.
        Calendar c = (Calendar) day.clone();
        c.set(Calendar.HOUR_OF_DAY, 9);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long end = c.getTimeInMillis();
        // Keeps minute, second and millisecond at zero, so for a Tuesday the window runs from
        // Monday 12:00 up to, but not including, Tuesday 09:00.
        c.add(Calendar.DAY_OF_MONTH, -1);
        c.set(Calendar.HOUR_OF_DAY, 12);
        // Only rows of the ring last stored under "data_address" are counted.
        String address = (String) SPUtils.get(context, "data_address", "");
        List<StateModel> rows = DataSupport.where("recvTime >= ? AND recvTime < ? AND address=?",
                String.valueOf(c.getTimeInMillis()), String.valueOf(end), address)
                .order("recvTime ASC").find(StateModel.class);
        List<StateModel> data = SleepUtils.filterSteps(SleepUtils.filter(rows));
        List<StateModel> sleep = SleepUtils.filterSleep2(data);
        long[] result = new long[3];
        // Each record of the night lasts until the next stored record; an awake record is one
        // awakening unless it ends the night.
        int first = sleep.isEmpty() ? 0 : data.indexOf(sleep.get(0));
        // The last record in data has no successor to measure to, so it adds nothing. For example,
        // with deep 23:00, light 01:00, awake 02:00, deep 03:00, the results are 2 h deep, 1 h
        // light and 1 awakening, and the 03:00 record is not measured.
        for (int i = first; i < first + sleep.size() && i + 1 < data.size(); i++) {
            int state = data.get(i).getState();
            long span = data.get(i + 1).getRecvTime() - data.get(i).getRecvTime();
            if (state == SleepUtils.SLEEP_STATE) {
                result[0] += span;
            } else if (state == SleepUtils.SLEEP_RESTLESS) {
                result[1] += span;
            } else if (state == SleepUtils.SLEEP_AWAKE && i + 1 < first + sleep.size()) {
                result[2]++;
            }
        }
        return result;
    }

    /**
     * A duration as "7 hours 30 min".
     */
    static String duration(Context context, long millis) {
        // Whole minutes, truncated: 27,000,000 ms → 450 min → 7 hours and 30 minutes.
        long minutes = millis / 60000;
        return minutes / 60 + " " + context.getString(R.string.hours) + " "
                + minutes % 60 + " " + context.getString(R.string.minutes);
    }

    /**
     * Fills the bottom row, shared by fragment_main and fragment_sport_detail_child: deep and
     * light sleep in hours, and the awake count.
     */
    static void showSleep(View view, long[] sleep) {
        Context context = view.getContext();
        // At most two decimals, trailing zeros dropped: 27,000,000 ms / 3,600,000 → "7.5".
        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        String hours = " " + context.getString(R.string.hours);
        ((ImageView) view.findViewById(R.id.iv_bottom_left)).setImageResource(R.drawable.sleep);
        ((TextView) view.findViewById(R.id.tv_bottom_left_num)).setText(decimalFormat.format(sleep[0] / 3600000F) + hours);
        ((TextView) view.findViewById(R.id.tv_bottom_bottom_des)).setText(R.string.deep_sleep);
        ((ImageView) view.findViewById(R.id.iv_bottom_center)).setImageResource(R.drawable.sleep_light);
        ((TextView) view.findViewById(R.id.tv_bottom_center_num)).setText(decimalFormat.format(sleep[1] / 3600000F) + hours);
        ((TextView) view.findViewById(R.id.tv_bottom_center_des)).setText(R.string.restless);
        ((ImageView) view.findViewById(R.id.iv_bottom_right)).setImageResource(R.drawable.awake);
        ((TextView) view.findViewById(R.id.tv_bottom_right_num)).setText(sleep[2] + " " + context.getString(R.string.count));
        ((TextView) view.findViewById(R.id.tv_bottom_right_des)).setText(R.string.awake);
    }

    /**
     * At midnight "last night" moves on by one night.
     */
    @Override
    public void nextDay() {
        Activity activity = getActivity();
        if (activity != null) {
            // The views are updated on the UI thread. Without an activity, for example once
            // detached, nothing happens.
            activity.runOnUiThread(this::updateSleep);
        }
    }

    /**
     * Last night's deep sleep in milliseconds (ShareFragment's [0]).
     */
    public long getDeepSleepMillis() {
        // The values from the latest updateSleep; all zeros until it has run.
        return sleep[0];
    }

    /**
     * Last night's light (restless) sleep in milliseconds (ShareFragment's [1]).
     */
    public long getRestlessMillis() {
        return sleep[1];
    }

    public int getAwakeCnt() {
        // The awake count is kept in the long array and narrowed here.
        return (int) sleep[2];
    }
}
