/*
 * Shows today's step count, distance, calories and goal status, plus this week's step and distance
 * totals, for the device address saved in preferences. init prepares the static labels, starts a
 * GetTodayTask and registers a receiver. Sync, unit, goal, action and clear-data broadcasts from
 * that receiver trigger more refreshes. GetTodayTask reads today's stored StateModel records off
 * the main thread, updates text and progress bars on it, and then chains a GetWeekTask that sums
 * the last record of each day from Monday through Sunday. The fields steps, targetSteps and
 * address are shared by these tasks, the receiver and the click handler.
 */
package com.obneno.ring.fragment;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.obneno.ring.R;
import com.obneno.ring.constant.Constant;
import com.obneno.ring.activity.MainActivity;
import com.obneno.ring.activity.MotionTrackingActivity;
import com.obneno.ring.model.StateModel;
import com.obneno.ring.utils.SPUtils;
import com.obneno.ring.utils.SportCalculateUtils;
import com.obneno.ring.view.YohoProgressBar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.litepal.crud.DataSupport;

public class SportFragment extends BaseFragment {
    public static final String TAG = SportFragment.class.getSimpleName();
    public static final boolean DEBUG = true;


    /**
     * Static, so every instance of this fragment shares one goal. It is reloaded from the
     * "target_steps" preference in initView and on a goal-change broadcast, and setTodayQuality
     * divides by it.
     */
    private static int targetSteps = Constant.DEFAULT_STEPS;
    /**
     * The most recent progress animation. onDestroy cancels it so its listener stops driving the
     * bars.
     */
    private ValueAnimator animator;
    /**
     * These view fields are package-visible because SportFragment$$ViewBinder assigns them from
     * the layout and nulls them again on unbind.
     */
    TextView tvTime;//日期
    ImageView ivSync;
    TextView tvSportLevel;
    ImageView ivLocation;
    TextView tvWeekDistance;
    ImageView ivStep;
    TextView tvWeekSteps;
    ImageView ivKm;
    TextView tvDistance;//公里数图标的数字
    TextView tvDiatance;
    ImageView ivEnergy;
    TextView tvCalorie; //能耗
    TextView tvEnergyDes;
    ImageView ivLevel;
    TextView tvLevel;
    TextView tvLevelDes;
    ImageView ivBottomFlag;
    TextView tvBottomDes;
    TextView tvSteps;
    TextView tvCountDes;
    ImageView ivCount;
    YohoProgressBar progressBarSmall;
    YohoProgressBar progressBarLarge;
    LinearLayout llBottom;
    LinearLayout llWanring;
    FrameLayout frame;
    TextView tvUnit;
    RecyclerView recyclerView;
    Button btnMotion;

    /**
     * Written by GetWeekTask's background step and read by its onPostExecute. It is reset to 0 at
     * the start of each run.
     */
    private int weekStepsCount;
    /**
     * Today's count. A broadcast extra sets it first, then GetTodayTask replaces it with the
     * larger of that value and the latest stored record, or with 0 when no record exists. nextDay
     * clears it, so yesterday's count does not win over the new day's records.
     */
    private int steps;

    /**
     * Set by onResume and consumed by the next GetTodayTask result, so the count-up animation
     * plays once per resume, not on every refresh.
     */
    private boolean isResume = false;

    public SportFragment() {
    }

    public static SportFragment newInstance() {
        return new SportFragment();
    }

    @Override
    protected int getResourceId() {
        return R.layout.fragment_main;
    }

    /**
     * Device address used to filter every StateModel query. updateSport rereads it from the
     * "data_address" preference on each refresh, and it defaults to empty.
     */
    private String address = "";

    @Override
    protected void init() {
        // The views must be configured first, because initView loads targetSteps, which the
        // progress bar maxima and quality text rely on.
        initView();
        updateSport();
        // Registered here and unregistered in onDestroy. The two calls must stay paired, or
        // unregistering throws or the receiver leaks.
        getContext().registerReceiver(receiver, setIntentFilter());
    }

    @Override
    public void onResume() {
        if (DEBUG) Log.i(TAG, "onResume()");
        super.onResume();
        isResume = true;
        tvTime.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
                .format(new Date()));
    }

    @Override
    public void onDestroy() {
        if (DEBUG) Log.i(TAG, "onDestroy()");
        super.onDestroy();
        if (animator != null)
            animator.cancel();
        // Cancelling stops the update listener from setting progress on bars that are being torn
        // down.
        getContext().unregisterReceiver(receiver);
    }

    @Override
    protected int getTitleResId() {
        return R.string.pedometer;
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DEBUG) Log.i(TAG, "action = " + action);
            // SYNC_END and ACTION_CHANGED both load steps from the "steps" extra, using 0 when it
            // is absent, and then reload. GetTodayTask keeps the larger of that value and today's
            // latest stored record.
            if (action.equals("com.obneno.ring.ACTION_SYNC_END")) {
                steps = intent.getIntExtra("steps", 0);
                if (DEBUG) Log.i(TAG, "ACTION_SYNC_END - steps = " + steps);
                updateSport();
            } else if (action.equals("com.obneno.ring.ACTION_UNIT_CHANGED")) {
                // The label update goes through runOnUiThread. updateSport then recomputes today's
                // and the week's distance in the new unit.
                final String unit = (String) SPUtils.get(getContext(), "unit", "kilometers");
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvUnit.setText(TextUtils.equals(unit, "kilometers") ? "km" : "mi");
                    }
                });
                updateSport();
            } else if (action.equals("com.obneno.ring.ACTION_TARGET_STEPS_CHANGED")) {
                // A context-registered receiver without a handler runs onReceive on the main
                // thread. This Handler therefore posts the goal update to run after the current
                // message, still on that thread.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        targetSteps = (int) SPUtils.get(getContext(), "target_steps", Constant.DEFAULT_STEPS);
                        tvBottomDes.setText(getString(R.string.day_reach_goal) + ": "
                                + targetSteps + " " + getString(R.string.steps));
                        setTodayQuality();
                        // Both bar maxima change before updateProgress replays the animation from
                        // 0 to steps against the new goal.
                        progressBarSmall.setMAX(targetSteps);
                        progressBarLarge.setMAX(targetSteps);
                        updateProgress();
                    }
                });
            } else if (action.equals("com.obneno.ring.ACTION_ACTION_CHANGED")) {
                steps = intent.getIntExtra("steps", 0);
                if (DEBUG) Log.i(TAG, "ACTION_ACTION_CHANGED - steps = " + steps);
                updateSport();
            } else if (action.equals("com.obneno.ring.ACTION_CLEAR_DATA")) {
                // steps is not cleared here. If no records remain for today, GetTodayTask sets it
                // to 0. Otherwise it keeps the larger of the old value and the last remaining
                // record.
                updateSport();
            }
        }
    };

    /**
     * Each action added here needs a matching branch in the receiver above. An action without a
     * branch is received and then ignored.
     */
    private static IntentFilter setIntentFilter() {
        if (DEBUG) Log.i(TAG, "setIntentFilter()");
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obneno.ring.ACTION_SYNC_END");
        filter.addAction("com.obneno.ring.ACTION_UNIT_CHANGED");
        filter.addAction("com.obneno.ring.ACTION_TARGET_STEPS_CHANGED");
        filter.addAction("com.obneno.ring.ACTION_ACTION_CHANGED");
        filter.addAction("com.obneno.ring.ACTION_CLEAR_DATA");
        return filter;
    }

    private void initView() {
        if (DEBUG) Log.i(TAG, "initView()");
        // Loaded before any text or bar maximum below uses it.
        targetSteps = (int) SPUtils.get(getContext(), "target_steps", Constant.DEFAULT_STEPS);
        ivCount.setImageResource(R.drawable.step);
        tvCountDes.setText(getString(R.string.today_steps));
        ivLocation.setImageResource(R.drawable.location);
        ivStep.setImageResource(R.drawable.step);
        ivKm.setImageResource(R.drawable.ring);
        tvDiatance.setText(getString(R.string.distance));
        ivEnergy.setImageResource(R.drawable.hot);
        tvEnergyDes.setText(getString(R.string.calories_burned));
        ivLevel.setImageResource(R.drawable.star);
        recyclerView.setVisibility(View.GONE);

        llWanring.setVisibility(View.GONE);

        ivBottomFlag.setImageResource(R.drawable.flag);
        String language = Locale.getDefault().getLanguage();
        // Polish labels are written inline instead of coming from string resources. For Dutch, the
        // goal icon is hidden.
        if (language.equals("pl")) { //波兰文
            tvLevelDes.setText("Cel aktywności");
            tvBottomDes.setText("Cel aktywności" + ": " + targetSteps);
        } else {
            tvLevelDes.setText(getString(R.string.day_reach_goal));
            tvBottomDes.setText(getString(R.string.day_reach_goal) + ": " + targetSteps + " " + getString(R.string.steps));
        }
        ivLevel.setVisibility(language.equals("nl") ? View.GONE : View.VISIBLE);
        String unitValue = (String) SPUtils.get(getContext(), "unit", "kilometers");
        tvUnit.setText(TextUtils.equals(unitValue, "kilometers") ? "km" : "miles");

        progressBarSmall.setMAX(targetSteps);
        progressBarLarge.setMAX(targetSteps);

        ivSync.setImageResource(R.drawable.sync);
        btnMotion.setVisibility(View.GONE);
    }

    /**
     * Returns early when the fragment is detached or the view is unbound. The last five characters
     * of the calorie string are drawn at size 13 in gray, and any exception is only printed.
     */
    private void setTodayCalorie(int steps) {
        if (getContext() == null || tvCalorie == null) {
            return;
        }
        try {
            String calorieCount = SportCalculateUtils.calorieCount(getContext(), steps);
            CharSequence ch = com.obneno.ring.utils.TextUtils.changeTextSizeAndColor(calorieCount, 13,
                    getResources().getColor(R.color.gray), calorieCount.length() - 5, calorieCount.length());
            tvCalorie.setText(ch);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rereads the unit on every call so the label and value stay in step. The unit preference
     * decides whether kilometres or miles are computed from the same step count.
     */
    private void setTodayDistance(int steps) {
        try {
            String unitValue = (String) SPUtils.get(getContext(), "unit", "kilometers");
            tvUnit.setText(TextUtils.equals(unitValue, "kilometers") ? "km" : "mi");
            if (TextUtils.equals(unitValue, "kilometers")) {
                String km = SportCalculateUtils.kmCount(getContext(), steps);
                tvDistance.setText(km + " ");
            } else {
                String miles = SportCalculateUtils.milesCount(getContext(), steps);
                tvDistance.setText(miles + " ");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the word after the number is styled. For example, 1234 steps in Polish gives "1234
     * Kroków" of length 11, and the start 11 - 6 - 1 = 4 covers the space and the six-letter word.
     * Other languages use the same rule with the length of the steps string.
     */
    private void setTodaySteps(int steps) {
        String language = Locale.getDefault().getLanguage();
        if (language.equals("pl")) {
            String msg = steps + " Kroków";
            CharSequence ch = com.obneno.ring.utils.TextUtils.changeTextSizeAndColor(msg, 13,
                    getResources().getColor(R.color.white_half), msg.length() - 6 - 1, msg.length());
            tvSteps.setText(ch);
        } else {
            if (getContext() != null) {
                String msg = steps + " " + getString(R.string.steps);
                CharSequence ch = com.obneno.ring.utils.TextUtils.changeTextSizeAndColor(msg, 13,
                        getResources().getColor(R.color.white_half), msg.length() - getString(R.string.steps).length() - 1, msg.length());
                tvSteps.setText(ch);
            }
        }
    }

    private void setTodayQuality() {
        if (getContext() == null) {
            return;
        }
        // The percentage uses float division and is then truncated. For example, 6000 of 8000
        // gives 75, so the text is "halfway" and "missed". 10000 of 8000 gives 125, so it is
        // "exceeded goal" and "achieved".
        int percent = (int) (steps * 100.0f / targetSteps);
        String quality;
        if (percent < 50)
            quality = getString(R.string.on_the_go);
        else if (percent < 80 && percent >= 50)
            quality = getString(R.string.halfway);
        else if (percent >= 80 && percent < 100)
            quality = getString(R.string.almost);
        else if (percent >= 100 && percent < 120)
            quality = getString(R.string.goal_achieved);
        else if (percent >= 120)
            quality = getString(R.string.exceeded_goal);
        else
            quality = "-/-";

        String achiveGoal;
        if (percent >= 100)
            achiveGoal = getString(R.string.achieved);
        else
            achiveGoal = getString(R.string.missed);

        String language = Locale.getDefault().getLanguage();
        // For Dutch, the result is always "missed" and the description is hidden, whatever the
        // percentage.
        if (language.equals("nl")) {
            achiveGoal = getString(R.string.missed);
            tvLevelDes.setVisibility(View.GONE);
        } else {
            tvLevelDes.setVisibility(View.VISIBLE);
        }

        tvLevel.setText(achiveGoal);
        tvSportLevel.setText(quality);
    }

    /**
     * May still hold a broadcast value until a running GetTodayTask replaces it.
     */
    public int getSteps() {
        return steps;
    }

    private GetTodayTask todayTask;

    /**
     * An AsyncTask runs only once, so each refresh needs a new instance. A request that arrives
     * while a task is RUNNING is dropped. That task goes on with whatever steps and address held
     * when its background step read them.
     */
    private void updateSport() {
        Log.d(TAG, "updateSport");
        address = (String) SPUtils.get(getContext(), "data_address", "");
        if (DEBUG) Log.i(TAG, "updateSport() - address = " + address);
        if (todayTask == null) {
            todayTask = new GetTodayTask();
            todayTask.execute();
        } else {
            if (todayTask.getStatus() != AsyncTask.Status.RUNNING) {
                todayTask = null;
                todayTask = new GetTodayTask();
                todayTask.execute();
            }
        }
    }

    public class GetTodayTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // The window runs from local midnight to 23:59:59 today in the default time zone. If
            // parsing fails, both bounds stay 0 and the query matches only records at time 0.
            String date = new SimpleDateFormat("yyyy/MM/dd").format(new Date(System.currentTimeMillis()));
            String date1 = date + " 23:59:59";
            long start = 0;
            long end = 0;
            try {
                start = new SimpleDateFormat("yyyy/MM/dd").parse(date).getTime();
                end = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(date1).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The address is bound as a parameter, while the numeric bounds are concatenated.
            // Ascending order makes the last element the latest record that has state 1 or 2.
            List<StateModel> stateModelList = DataSupport.where("recvTime BETWEEN "
                    + start + " AND " + end
                    + " AND address=?"
                    + " AND (State=1 OR State=2)", address).order("recvTime ASC").find(StateModel.class);
            // Example: a broadcast set steps to 5200. A latest record of 5000 keeps 5200, a latest
            // record of 5300 gives 5300, and no records gives 0.
            int currentSteps = steps;
            steps = 0;
            if (stateModelList.size() != 0) {
                steps = stateModelList.get(stateModelList.size() - 1).getSteps();
                steps = currentSteps <= steps ? steps : currentSteps;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread. The bars jump straight to steps, and only the first refresh
            // after a resume also animates them.
            setTodaySteps(steps);
            setTodayDistance(steps);
            setTodayCalorie(steps);
            setTodayQuality();
            if (progressBarSmall != null) {
                progressBarSmall.setProgress(steps);
                progressBarLarge.setProgress(steps);
            }
            if (isResume) {
                updateProgress();
                isResume = false;
            }
            //显示本周的步数
            new GetWeekTask().execute();
        }
    }

    public class GetWeekTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Moves back to this week's Monday. Calendar numbers Sunday 1 and Monday 2, so
            // Wednesday (4) goes back 2 days and Sunday goes back 6.
            Calendar calendar = Calendar.getInstance(Locale.CHINA);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            if (dayOfWeek == Calendar.SUNDAY) {
                calendar.add(Calendar.DAY_OF_MONTH, -6);
            } else {
                calendar.add(Calendar.DAY_OF_MONTH, -(dayOfWeek - 2));
            }
            weekStepsCount = 0;
            // Seven windows, each starting at a day's start and ending 86,400,000 ms later. Each
            // day adds the step count of its last record.
            for (int i = 0; i < 7; ++i) {
                long weekStart = calendar.getTimeInMillis();
                long weekEnd = 24 * 3600 * 1000 + weekStart; //一天的毫秒数
                List<StateModel> weekStateList = DataSupport.where("recvTime BETWEEN " +
                        weekStart + " AND " + weekEnd + " AND address=?" +
                        " AND (State=1 OR State=2)", address).order("recvTime ASC").find(StateModel.class);
                if (weekStateList.size() != 0) {
                    int stepsCount = weekStateList.get(weekStateList.size() - 1).getSteps();
                    // A final record of 0 is replaced by the nearest earlier record with more
                    // steps. For example, records 3000, 4500, 0 give 4500. If every record is 0,
                    // the day adds 0.
                    if (stepsCount == 0) {
                        //若为0步则向前查找第一个更大的步数
                        for (int find = weekStateList.size() - 1; find > 0; --find) {
                            if (weekStateList.get(find - 1).getSteps() > stepsCount) {
                                stepsCount = weekStateList.get(find - 1).getSteps();
                                break;
                            }
                        }
                    }
                    weekStepsCount += stepsCount;
                }
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The Polish branch writes fixed text and calls getContext without a null check. The
            // other branch returns without changes when the fragment is detached.
            String language = Locale.getDefault().getLanguage();
            if (language.equals("pl")) {
                tvWeekSteps.setText("Kroki w tym tygodniu " + weekStepsCount);
                String unitValue = (String) SPUtils.get(getContext(), "unit", "kilometers");
                if (TextUtils.equals(unitValue, "kilometers")) {
                    tvWeekDistance.setText("Dyst. w tym tyg. " + SportCalculateUtils.kmCount(getContext(), weekStepsCount) + " km");
                } else {
                    tvWeekDistance.setText("Dyst. w tym tyg. " + SportCalculateUtils.milesCount(getContext(), weekStepsCount) + " mi");
                }
            } else {
                if (getContext() != null) {
                    tvWeekSteps.setText(mContext.getString(R.string.this_week) + " " + weekStepsCount + " " + mContext.getString(R.string.steps));
                    String unitValue = (String) SPUtils.get(getContext(), "unit", "kilometers");
                    if (TextUtils.equals(unitValue, "kilometers")) {
                        tvWeekDistance.setText(mContext.getString(R.string.this_week) + " " + SportCalculateUtils.kmCount(getContext(), weekStepsCount) + " km");
                    } else {
                        tvWeekDistance.setText(mContext.getString(R.string.this_week) + " " + SportCalculateUtils.milesCount(getContext(), weekStepsCount) + " mi");
                    }
                }
            }
        }
    }

    /**
     * The animation is posted to the small bar's queue so it starts on the main thread after
     * pending layout. It counts from 0 to steps over 1500 ms and sets both bars on each frame.
     */
    private void updateProgress() {
        if (progressBarSmall == null) {
            return;
        }
        progressBarSmall.post(new Runnable() {
            @Override
            public void run() {
                try {
                    animator = ValueAnimator.ofInt(0, steps);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int progress = (Integer) animation.getAnimatedValue();
                            // The bars are checked on every frame because unbind can null them
                            // while the animation is running.
                            if (progressBarSmall != null && progressBarLarge != null) {
                                progressBarSmall.setProgress(progress);
                                progressBarLarge.setProgress(progress);
                            }
                        }
                    });
                    animator.setRepeatCount(0);
                    animator.setDuration(1500);
                    animator.start();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Clicks are ignored unless the main activity reports HomePageFragment as its current
     * fragment.
     */
    public void onClick(View view) {
        if (!mainActivity.getCurrentFragment().equals(HomePageFragment.class.getName())) {
            return;
        }
        // This local address shadows the field and is read from "target_address", not from
        // "data_address".
        final String address;
        switch (view.getId()) {
            case R.id.iv_sync:
                boolean manualDisconnect = (boolean) SPUtils.get(getContext(), "manual_disconnect", false);
                // After a manual disconnect, sync only shows a toast asking the user to bind a
                // device.
                if (manualDisconnect) {
                    Toast.makeText(getContext(), getString(R.string.bind_device_first), Toast.LENGTH_LONG).show();
                    return;
                }
                boolean connectionState = mainActivity.getConnectionState();
                // When connected, sync is requested by broadcast. Otherwise the app connects to
                // the saved address with isManualSync set, and does nothing if that address is
                // empty.
                if (connectionState) {
                    //主动同步数据
                    Intent intent = new Intent("com.obneno.ring.ACTION_START_MANUAL_SYNC");
                    getContext().sendBroadcast(intent);
                } else {
                    address = (String) SPUtils.get(getContext(), "target_address", "");
                    if (!address.equalsIgnoreCase("")) {
                        MainActivity.isManualSync = true;
                        mainActivity.connectToBLE(address);
                    }
                }
                break;
            case R.id.frame:
                pushFragment(SportDetail2Fragment.newInsatnce()); //进入详细页面
                break;
            case R.id.button_motion_tracking:
                startActivity(new Intent(getActivity(), MotionTrackingActivity.class));
                break;
        }
    }

    @Override
    public void nextDay() {
        // Does nothing while the fragment is detached. Otherwise, on the UI thread, it refreshes
        // the date label and reloads today's count from 0.
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                tvTime.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
                        .format(new Date()));
                steps = 0;
                updateSport();
            });
        }
    }
}
