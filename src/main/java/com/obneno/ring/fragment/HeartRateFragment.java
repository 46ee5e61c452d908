/*
 * Shows the current and past heart-rate readings for the stored data address and runs one timed
 * measurement at a time. init builds the views, loads the latest reading and the full history in
 * background tasks, and registers a receiver that onDestroy unregisters. Checking the test box
 * broadcasts a start request and starts a 50-second animator that fills both progress bars; if it
 * completes, the test ends as failed. A heart-rate broadcast shows the value, and 3 seconds after
 * the last such value SaveHrTask stores it, prepends it to the list and ends the test. Starting is
 * refused while BloodPressureFragment.isBPTesting is set.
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
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obneno.ring.R;
import com.obneno.ring.model.HeartRateModel;
import com.obneno.ring.utils.SPUtils;
import com.obneno.ring.view.HeartbeatView;
import com.obneno.ring.view.YohoProgressBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.litepal.crud.DataSupport;

/**
 * 心率信息界面
 */

public class HeartRateFragment extends BaseFragment {

    public static final String TAG = "HeartRateFragment";
    public static final boolean DEBUG = true;
    /**
     * Multiplied by 1000 this gives 50000, used as both bars' maximum and as the animator's end
     * value and duration in milliseconds.
     */
    public static final int TIME_OUT_SECONDS = 50;

    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.iv_sync)
    ImageView ivSync;
    @BindView(R.id.circleProgressBar_large)
    YohoProgressBar circleProgressBarLarge;
    @BindView(R.id.progressBar_small)
    YohoProgressBar progressBarSmall;
    @BindView(R.id.iv_count)
    ImageView ivCount;
    @BindView(R.id.tv_count)
    TextView tvCount;
    @BindView(R.id.tv_count_des)
    TextView tvCountDes;
    @BindView(R.id.tv_level)
    TextView tvLevel;
    @BindView(R.id.iv_center_left)
    ImageView ivHeartStatus;
    @BindView(R.id.tv_center_left)
    TextView tvHeartStatus;
    @BindView(R.id.iv_center_right)
    ImageView ivHeartQuality;
    @BindView(R.id.tv_center_right)
    TextView tvHeartQuality;
    @BindView(R.id.ll_bottom)
    LinearLayout llBottom;
    @BindView(R.id.ll_wanring)
    LinearLayout llWanring;
    @BindView(R.id.llCircleInfo)
    LinearLayout llCircleInfo;
    @BindView(R.id.iv_bottom_flag)
    ImageView ivBottomFlag;
    @BindView(R.id.tv_bottom_des)
    TextView tvBottomDes;
    @BindView(R.id.frame)
    FrameLayout frame;
    @BindView(R.id.llDes)
    LinearLayout llDes;
    @BindView(R.id.cbTest)
    CheckBox cbTest;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.ringView)
    HeartbeatView ringView;

    private String address = "";
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
    private ValueAnimator animator;
    private List<HeartRateModel> heartRateModels;
    private HeartAdapter adapter;
    /**
     * Static, so the 3-second throttle on stop broadcasts carries across instances of this
     * fragment.
     */
    private static long lastHrNotifyTime;
    /**
     * Holds the latest nonzero reading until saveRunnable stores it; each new reading overwrites
     * both value and time.
     */
    private HeartRateModel currentRate = new HeartRateModel();
    /**
     * Public and static so other screens can read it. It is set when a test starts and cleared on
     * timeout, on a manual stop, or on any heart-rate broadcast.
     */
    public static boolean isHRTesting = false;
    private Handler handler = new Handler();
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DEBUG) Log.i(TAG, "action = " + action);
            // Firmware-version, sync-end and clear-data broadcasts all reload both the history and
            // the latest value through resetListView.
            if (action.equals("com.obneno.ring.ACTION_READ_FIRMWARE_VERSION")) {
                resetListView();
            } else if (action.equals("com.obneno.ring.ACTION_SYNC_END")) {
                resetListView();
            } else if (action.equals("com.obneno.ring.ACTION_HEART_RATE_CHANGED")) {
                // Any heart-rate broadcast ends the testing state, even one carrying 0, which is
                // also the value used when the extra is missing.
                isHRTesting = false;
                int hr = intent.getIntExtra("heartrate", 0);
                if (hr > 0) {
                    tvCount.setText(String.valueOf(hr));
                    currentRate.setHeartRate(hr);
                    currentRate.setReceive_time(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));
                    // Removing before reposting debounces the save. Readings 1 s apart keep
                    // pushing it back, so only the value held 3 s after the last reading is
                    // stored.
                    saveHandler.removeCallbacks(saveRunnable);
                    saveHandler.postDelayed(saveRunnable, 3000);
                }
                // Stop requests are throttled to one per 3000 ms. For example, broadcasts at t=0
                // and t=2000 send only one stop, while the display and save above still run for
                // both.
                if (System.currentTimeMillis() - lastHrNotifyTime < 3000) {
                    Log.i(TAG, "return - System.currentTimeMillis() = " + System.currentTimeMillis() + ", lastHrNotifyTime = " + lastHrNotifyTime);
                    return;
                }
                lastHrNotifyTime = System.currentTimeMillis();
                Intent it = new Intent("com.obneno.ring.ACTION_SET_HEART_RATE_TEST");
                it.putExtra("heart_rate_test", false);
                getContext().sendBroadcast(it);
                if (DEBUG) Log.i(TAG, "hr = " + hr);
                if (hr == 0) {
                    return;
                }
            } else if (action.equals("com.obneno.ring.ACTION_CLEAR_DATA")) {
                resetListView();
            }
        }
    };

    /**
     * Tied to the looper of the thread that creates the fragment, so saveRunnable runs on that
     * thread.
     */
    private Handler saveHandler = new Handler(Looper.myLooper());
    private Runnable saveRunnable = new Runnable() {
        @Override
        public void run() {
            // The reading travels as a string next to its time; SaveHrTask parses it back to an
            // int.
            new SaveHrTask().execute(currentRate.getHeartRate() + "",
                    currentRate.getReceive_time());
        }
    };


    public static HeartRateFragment newInstance() {
        if (DEBUG) Log.i(TAG, "newInstance()");
        return new HeartRateFragment();
    }

    @Override
    protected int getResourceId() {
        return R.layout.fragment_main;
    }

    @Override
    protected int getTitleResId() {
        return R.string.heart_rate;
    }

    @Override
    protected void init() {
        if (DEBUG) Log.i(TAG, "init()");
        // Resets the shared flag, since a new instance starts with no test running.
        isHRTesting = false;
        heartRateModels = new ArrayList<>();
        initView();
        new GetLastHrTask().execute();
        new GetAllHrTask().execute();
        // Registered only after the views and list exist, because onReceive writes to tvCount and
        // reloads the list. This is paired with unregisterReceiver in onDestroy.
        getContext().registerReceiver(receiver, setIntentFilter());
    }

    @Override
    public void onResume() {
        if (DEBUG) Log.i(TAG, "onResume()");
        super.onResume();
        // Refreshed on every resume so the header shows the current date after returning to the
        // screen.
        tvTime.setText(sdf.format(new Date()));
    }

    @Override
    public void onDestroy() {
        if (DEBUG) Log.i(TAG, "onDestroy()");
        super.onDestroy();

        // Cancelling stops update callbacks from touching views after the fragment is destroyed.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }

        // Must match the registration in init; unregistering a receiver that is not registered
        // throws.
        getContext().unregisterReceiver(receiver);
    }

    /**
     * Lists the four actions onReceive handles; an action added here needs a matching branch
     * there.
     */
    private static IntentFilter setIntentFilter() {
        if (DEBUG) Log.i(TAG, "setIntentFilter()");
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.obneno.ring.ACTION_READ_FIRMWARE_VERSION");
        intentFilter.addAction("com.obneno.ring.ACTION_SYNC_END");
        intentFilter.addAction("com.obneno.ring.ACTION_HEART_RATE_CHANGED");
        intentFilter.addAction("com.obneno.ring.ACTION_CLEAR_DATA");
        return intentFilter;
    }


    private void initView() {
        if (DEBUG) Log.i(TAG, "initView()");

        cbTest.setVisibility(View.VISIBLE);

        llDes.setVisibility(View.GONE);
        ivSync.setVisibility(View.GONE);
        // Both bars count in milliseconds, so animator values can be passed straight through.
        progressBarSmall.setMAX(TIME_OUT_SECONDS * 1000);
        circleProgressBarLarge.setMAX(TIME_OUT_SECONDS * 1000);

        Spannable span = new SpannableString("0");
        span.setSpan(new AbsoluteSizeSpan(13, true), 1, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.white_half)), 1, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvCount.setText(span);
        tvCountDes.setText(getString(R.string.current_hr));
        ivCount.setImageResource(R.drawable.heart_white);

        ivHeartStatus.setImageResource(R.drawable.line);
        ivHeartQuality.setImageResource(R.drawable.wave_white);

        // Initial idle state: bottom and warning rows hidden, both bars empty.
        llBottom.setVisibility(View.GONE);
        llWanring.setVisibility(View.GONE);

        ivBottomFlag.setImageResource(R.drawable.flag);
        tvBottomDes.setText(getString(R.string.ref_hr));

        progressBarSmall.setProgress(0);
        circleProgressBarLarge.setProgress(0);

        // Vertical, not reversed, so position 0, the newest reading, is at the top.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(
                getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new HeartAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * The two reloads run as separate tasks and update their views independently.
     */
    private void resetListView() {
        if (DEBUG) Log.i(TAG, "resetListView()");
        new GetAllHrTask().execute();
        new GetLastHrTask().execute();
    }

    private void initProgress() {
        if (DEBUG) Log.i(TAG, "initProgress()");
        // Counts from 0 to 50000 linearly over 50000 ms, so each value equals elapsed
        // milliseconds. For example, 12.5 s in gives 12500, a quarter of both bars.
        animator = ValueAnimator.ofInt(0, TIME_OUT_SECONDS * 1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int current = (Integer) animation.getAnimatedValue();
                progressBarSmall.setProgress(current);
                circleProgressBarLarge.setProgress(current);
                // Only the final frame yields the end value. Reaching it means no reading was
                // saved in time, because SaveHrTask and a manual stop both cancel the animator,
                // and cancel does not jump to the end value.
                if (current == TIME_OUT_SECONDS * 1000) {
                    // When cbTest is already null, all timeout handling is skipped, including the
                    // stop broadcast.
                    if (cbTest != null) {
                        cbTest.setChecked(false);
                        llCircleInfo.setVisibility(View.VISIBLE);
                        ringView.setVisibility(View.GONE);
                        ringView.stopAnim();
                        mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tvCount.setText("-/-");
                                Toast.makeText(getContext(), getString(R.string.test_failed), Toast.LENGTH_SHORT).show();
                            }
                        });
                        isHRTesting = false;
                        Intent intent = new Intent("com.obneno.ring.ACTION_SET_HEART_RATE_TEST");
                        intent.putExtra("heart_rate_test", false);
                        getContext().sendBroadcast(intent);
                    }
                }
            }
        });
        animator.setRepeatCount(0);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(TIME_OUT_SECONDS * 1000);
        animator.start();
    }

    /**
     * The checkbox has already toggled when this runs, so isChecked is the state the user just
     * chose.
     */
    @OnClick(R.id.cbTest)
    public void onClick(View view) {

        if (DEBUG) Log.i(TAG, "isChecked = " + cbTest.isChecked());
        if (DEBUG)
            Log.i(TAG, "BloodPressureFragment.isBPTesting = " + BloodPressureFragment.isBPTesting);
        // A running blood-pressure test blocks this one, and the toggle is reverted.
        if (BloodPressureFragment.isBPTesting) {
            cbTest.setChecked(false);
            return;
        }

        if (cbTest.isChecked()) {

            // Without a ring connection the search screen opens instead, and the toggle is
            // reverted.
            if (!mainActivity.getConnectionState()) {
                pushFragment(SearchFragment.newInstance());
                cbTest.setChecked(false);
                return;
            }

            isHRTesting = true;
            ringView.setVisibility(View.VISIBLE);
            // Posted so the animation starts on a later pass of the view's message queue, after
            // the visibility change.
            ringView.post(new Runnable() {
                @Override
                public void run() {
                    ringView.startAnim();
                }
            });
            Intent intent = new Intent("com.obneno.ring.ACTION_SET_HEART_RATE_TEST");
            intent.putExtra("heart_rate_test", true);
            getContext().sendBroadcast(intent);
            llCircleInfo.setVisibility(View.GONE);

            // Locks the checkbox for 3 s so a test cannot be stopped right after starting. The
            // catch covers the view being gone by then.
            cbTest.setEnabled(false);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        cbTest.setEnabled(true);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }, 3000);

            initProgress();

        } else {
            // A manual stop mirrors the timeout path, without the failure text and toast.
            isHRTesting = false;
            Intent intent = new Intent("com.obneno.ring.ACTION_SET_HEART_RATE_TEST");
            intent.putExtra("heart_rate_test", false);
            getContext().sendBroadcast(intent);
            llCircleInfo.setVisibility(View.VISIBLE);
            ringView.setVisibility(View.GONE);
            ringView.stopAnim();

            if (animator != null && animator.isRunning()) {
                animator.cancel();
            }
        }
    }

    /**
     * Shows heartRateModels in list order, which the loading and saving tasks keep newest first.
     */
    class HeartAdapter extends RecyclerView.Adapter<HeartViewHolder> {

        @Override
        public HeartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_heart, parent, false);
            return new HeartViewHolder(view);
        }

        @Override
        public void onBindViewHolder(HeartViewHolder holder, int position) {
            final HeartRateModel model = heartRateModels.get(position);
            holder.tvTime.setText(model.getReceive_time());
            holder.tvNum.setText(String.valueOf(model.getHeartRate()));
        }

        @Override
        public int getItemCount() {
            // Returns 0 for a null or empty list.
            return heartRateModels != null && heartRateModels.size() > 0 ? heartRateModels.size() : 0;
        }
    }


    static class HeartViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tvTime)
        TextView tvTime;
        @BindView(R.id.tvNum)
        TextView tvNum;

        public HeartViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Replaces the whole history with rows for the stored address, highest id first.
     */
    public class GetAllHrTask extends AsyncTask<Void, Void, List<HeartRateModel>> {

        @Override
        protected List<HeartRateModel> doInBackground(Void... params) {
            address = (String) SPUtils.get(getContext(), "data_address", "");
            if (address == null) return new ArrayList<>();
            // Also refreshes the shared address field that GetLastHrTask reads the same way.
            return DataSupport.where("address=?", address).order("id DESC").find(HeartRateModel.class);
        }

        @Override
        protected void onPostExecute(List<HeartRateModel> result) {
            // The catch swallows the case where the list, adapter or a view is null by the time
            // the result arrives.
            try {
                heartRateModels.clear();
                heartRateModels.addAll(result);
                adapter.notifyDataSetChanged();
                recyclerView.scrollToPosition(0);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Takes the reading as params[0] and its time as params[1], and stores both with the current
     * address.
     */
    public class SaveHrTask extends AsyncTask<String, Void, HeartRateModel> {

        @Override
        protected HeartRateModel doInBackground(String... params) {
            // mContext, as the save can run after the page has left and getContext() is null.
            String address = (String) SPUtils.get(mContext, "data_address", "");
            HeartRateModel model = new HeartRateModel();
            // saveRunnable builds params[0] from an int, so parseInt accepts its input.
            model.setHeartRate(Integer.parseInt(params[0]));
            model.setReceive_time(params[1]);
            model.setAddress(address);
            model.save();
            return model;
        }

        @Override
        protected void onPostExecute(HeartRateModel model) {
            try {


                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvCount.setText(String.valueOf(model.getHeartRate()));
                        llCircleInfo.setVisibility(View.VISIBLE);
                        ringView.setVisibility(View.GONE);
                        ringView.stopAnim();

                        // Cancelling keeps the timeout from firing now that a reading has been
                        // stored.
                        if (animator != null && animator.isRunning()) {
                            animator.cancel();
                        }

                        // Prepended to match GetAllHrTask's newest-first order without a full
                        // reload.
                        heartRateModels.add(0, model);
                        adapter.notifyDataSetChanged();
                        // setChecked does not invoke the click listener, so onClick and its stop
                        // broadcast do not run here.
                        cbTest.setChecked(false);
                    }
                });


            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    public class GetLastHrTask extends AsyncTask<Void, Void, HeartRateModel> {

        @Override
        protected HeartRateModel doInBackground(Void... params) {
            address = (String) SPUtils.get(getContext(), "data_address", "");
            // findLast gives the row with the highest id for the address, or null when none
            // exists, which is shown as "-/-".
            return DataSupport.where("address=?", address).findLast(HeartRateModel.class);
        }

        @Override
        protected void onPostExecute(HeartRateModel model) {
            try {
                if (model != null) {
                    tvCount.setText(String.valueOf(model.getHeartRate()));
                } else {
                    tvCount.setText("-/-");
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * Updates the header to today's date on the UI thread, and does nothing once the fragment is
     * detached from its activity.
     */
    @Override
    public void nextDay() {
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                tvTime.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()));
            });
        }
    }
}
