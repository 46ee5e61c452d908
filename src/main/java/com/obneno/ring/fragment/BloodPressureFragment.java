/*
 * Shows blood-pressure readings for the device address stored under "data_address" and lets the
 * user start or stop a measurement. A checkbox sends ACTION_SET_BLOOD_PRESSURE_TEST with true or
 * false. A 50-second ValueAnimator drives two progress bars and acts as the timeout. A
 * BroadcastReceiver takes the measured systolic and diastolic values, saves them through LitePal
 * and prepends them to the RecyclerView list. init() must run after the views are bound: it
 * configures them, starts two AsyncTasks that load the history (newest id first) and the latest
 * reading, and registers the receiver, which reruns both tasks on sync-end, firmware-version and
 * clear-data broadcasts.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.obneno.ring.R;
import com.obneno.ring.model.BloodPressureModel;
import com.obneno.ring.utils.SPUtils;
import com.obneno.ring.view.HeartbeatView;
import com.obneno.ring.view.YohoProgressBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.litepal.crud.DataSupport;

public class BloodPressureFragment extends BaseFragment {

    public static final String TAG = BloodPressureFragment.class.getSimpleName();
    /**
     * Used in milliseconds everywhere (50 × 1000 = 50000): the progress-bar maximum, the
     * animator's end value and its duration. The progress value therefore equals the elapsed
     * milliseconds.
     */
    public static final int TIME_OUT_SECONDS = 50;
    public static final boolean DEBUG = true;
    /**
     * Static, so it is readable from other classes while a measurement runs. It is set in
     * onClick's start branch and cleared on manual stop, on timeout, on a result broadcast and in
     * init().
     */
    public static boolean isBPTesting = false;

    LinearLayout llDes;
    LinearLayout llBottom;
    LinearLayout llWanring;
    ImageView ivSync;
    CheckBox cbTest;
    TextView tvTime;
    YohoProgressBar circleProgressBarLarge;
    YohoProgressBar progressBarSmall;
    ImageView ivBottomFlag;
    TextView tvBottomDes;
    TextView tvCount;
    TextView tvCountDes;
    ImageView ivCount;
    LinearLayout llCircleInfo;
    RecyclerView recyclerView;
    HeartbeatView ringView;
    /**
     * The adapter reads bloodPressureModels directly. The list is always changed in place and then
     * followed by notifyDataSetChanged, never replaced.
     */
    private BloodPressureAdapter adapter;
    private List<BloodPressureModel> bloodPressureModels;
    private ValueAnimator animator;
    /**
     * Rewritten by each task's doInBackground from SPUtils. Rows saved by the receiver get
     * whatever value the last finished task stored, which is "" before any task has run.
     */
    private String address = "";
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
    private Handler handler = new Handler();
    /**
     * Static timestamp of the last accepted result, shared by all instances. It drives the
     * 3-second de-duplication in the receiver.
     */
    private static long lastBpNotifyTime = 0;

    /**
     * Registered without a handler, so onReceive runs on the main thread and may touch views
     * directly.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            Log.i(TAG, "action = " + action);

            if (action.equals("com.obneno.ring.ACTION_READ_FIRMWARE_VERSION")) {
                resetListView();
            } else if (action.equals("com.obneno.ring.ACTION_SYNC_END")) {
                resetListView();
            } else if (action.equals("com.obneno.ring.ACTION_BLOOD_PRESSURE_CHANGED")) {
                // The flag is cleared before the duplicate check, so even a dropped repeat marks
                // the measurement as ended.
                isBPTesting = false;
                // Ignore repeated notifications arriving within 3 seconds
                if ((System.currentTimeMillis() - lastBpNotifyTime) < 3 * 1000) {
                    Log.i(TAG, "return - System.currentTimeMillis() = " + System.currentTimeMillis() + ", lastBpNotifyTime = " + lastBpNotifyTime);
                    return;
                } else {
                    // An accepted result is stamped first, then the device side is told to stop
                    // testing, before the values are even checked.
                    lastBpNotifyTime = System.currentTimeMillis();
                    Intent sendIntent = new Intent("com.obneno.ring.ACTION_SET_BLOOD_PRESSURE_TEST");
                    sendIntent.putExtra("blood_pressure_test", false);
                    getContext().sendBroadcast(sendIntent);
                }

                int systolic = intent.getIntExtra("systolic", 0);//收缩压
                int diastolic = intent.getIntExtra("diastolic", 0);//舒张压
                Log.i(TAG, "systolic = " + systolic + ", diastolic = " + diastolic);
                // A zero in either value (also the default when an extra is absent) stops here.
                // Nothing is saved, and the checkbox and progress animator are left as they are,
                // so the animator runs on to its timeout.
                if (systolic == 0 || diastolic == 0) {
                    return;
                }
                if (DEBUG) Log.d(TAG, "do save blood pressure task");
                BloodPressureModel model = new BloodPressureModel();
                model.setSystolicPressure(systolic);
                model.setDiastolicPressure(diastolic);
                model.setReceive_time(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));
                model.setAddress(address);
                // Writes the row immediately on this thread, so the record exists before the list
                // is updated.
                model.save();
                tvCount.setText(model.toString());
                llCircleInfo.setVisibility(View.VISIBLE);
                ringView.setVisibility(View.GONE);
                ringView.stopAnim();
                if (animator != null && animator.isRunning()) {
                    animator.cancel();
                }
                // Inserting at index 0 keeps the list in the same newest-first order that
                // GetAllBpTask loads with "id DESC".
                bloodPressureModels.add(0, model);
                adapter.notifyDataSetChanged();
                // Calling setChecked directly does not fire the click listener, so onClick's stop
                // branch does not run. That is why this block performs the stop steps itself.
                cbTest.setChecked(false);
            } else if (action.equals("com.obneno.ring.ACTION_CLEAR_DATA")) {
                resetListView();
            }
        }
    };

    public BloodPressureFragment() {
    }

    public static BloodPressureFragment newInstance() {
        return new BloodPressureFragment();
    }

    @Override
    protected int getResourceId() {
        return R.layout.fragment_main;
    }

    @Override
    protected void init() {
        isBPTesting = false;
        // The list must exist before initView, because the adapter created there reads it in
        // getItemCount.
        bloodPressureModels = new ArrayList<>();
        initView();
        new GetAllBpTask().execute();
        new GetLastBpTask().execute();
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app. The receiver is not
        // registered when no context is attached.
        if (getContext() != null) {
            ContextCompat.registerReceiver(getContext(), receiver, setIntentFilter(), ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume()");
        super.onResume();
        // The header date is refreshed on every resume. Between resumes it changes only through
        // nextDay().
        tvTime.setText(sdf.format(new Date()));
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy()");
        super.onDestroy();
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        // Pairs with the registration in init().
        getContext().unregisterReceiver(receiver);
    }

    private static IntentFilter setIntentFilter() {
        Log.i(TAG, "setIntentFilter()");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.obneno.ring.ACTION_READ_FIRMWARE_VERSION");
        intentFilter.addAction("com.obneno.ring.ACTION_SYNC_END");
        intentFilter.addAction("com.obneno.ring.ACTION_BLOOD_PRESSURE_CHANGED");
        intentFilter.addAction("com.obneno.ring.ACTION_CLEAR_DATA");
        return intentFilter;
    }

    private void initView() {
        llDes.setVisibility(View.GONE);
        llBottom.setVisibility(View.GONE);
        llWanring.setVisibility(View.GONE);
        cbTest.setVisibility(View.VISIBLE);
        ivSync.setVisibility(View.GONE);
        // The maximum matches the animator's 0..50000 range, so the bars fill exactly when the
        // timeout is reached.
        progressBarSmall.setMAX(TIME_OUT_SECONDS * 1000);
        circleProgressBarLarge.setMAX(TIME_OUT_SECONDS * 1000);
        tvCountDes.setText(getString(R.string.current_blood_pressure));
        ivCount.setImageResource(R.drawable.blood_pressure_white);
        ivBottomFlag.setImageResource(R.drawable.flag);
        tvBottomDes.setText(getString(R.string.ref_blood_pressure));
        progressBarSmall.setProgress(0);
        circleProgressBarLarge.setProgress(0);
        // Vertical and not reversed, so index 0, the newest reading, is shown at the top.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), OrientationHelper.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new BloodPressureAdapter();
        recyclerView.setAdapter(adapter);
    }

    private void resetListView() {
        new GetAllBpTask().execute();
        new GetLastBpTask().execute();
    }

    /**
     * Each call creates a new animator and replaces the field, so later cancel calls affect only
     * the latest one. With linear interpolation over 50000 ms from 0 to 50000, the value tracks
     * elapsed time: after 12.5 s the progress is about 12500, a quarter of each bar.
     */
    private void initProgress() {
        animator = ValueAnimator.ofInt(0, TIME_OUT_SECONDS * 1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int progress = (int) animation.getAnimatedValue();
                progressBarSmall.setProgress(progress);
                circleProgressBarLarge.setProgress(progress);
                // Only the exact end value counts as a timeout. cancel() stops the animator short
                // of its end value, so a measurement stopped by the user or by a result never
                // reaches this branch.
                if (progress == (TIME_OUT_SECONDS * 1000) && cbTest != null) {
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
                    // The timeout ends the test with the same state reset and "stop" broadcast as
                    // a manual stop.
                    isBPTesting = false;
                    Intent intent = new Intent("com.obneno.ring.ACTION_SET_BLOOD_PRESSURE_TEST");
                    intent.putExtra("blood_pressure_test", false);
                    getContext().sendBroadcast(intent);
                }
            }
        });
        animator.setRepeatCount(0);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(TIME_OUT_SECONDS * 1000);
        animator.start();
    }

    /**
     * Click handler for cbTest. The checkbox has already toggled when this runs, so isChecked()
     * gives the new state: checked starts a measurement, unchecked stops it.
     */
    public void onClick(View view) {
        Log.d(TAG, "HeartRateFragment.isHRTesting = " + HeartRateFragment.isHRTesting);
        // Only one kind of measurement may run at a time. While a heart-rate test is active, the
        // toggle is undone.
        if (HeartRateFragment.isHRTesting) {
            cbTest.setChecked(false);
            return;
        }
        if (cbTest.isChecked()) {
            // Without a connection the search screen is opened and the toggle is reverted, so no
            // measurement state is set.
            if (!mainActivity.getConnectionState()) {
                pushFragment(SearchFragment.newInstance());
                cbTest.setChecked(false);
                return;
            }
            isBPTesting = true;
            ringView.setVisibility(View.VISIBLE);
            // Posted to the view's queue so the animation starts after the visibility change has
            // been processed.
            ringView.post(new Runnable() {
                @Override
                public void run() {
                    ringView.startAnim();
                }
            });
            Intent intent = new Intent("com.obneno.ring.ACTION_SET_BLOOD_PRESSURE_TEST");
            intent.putExtra("blood_pressure_test", true);
            getContext().sendBroadcast(intent);
            llCircleInfo.setVisibility(View.GONE);
            // The checkbox is disabled for 3 s so the test cannot be stopped right after it
            // starts. The catch absorbs a NullPointerException if cbTest has been cleared when the
            // delayed task runs.
            cbTest.setEnabled(false);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        cbTest.setEnabled(true);
                    } catch (NullPointerException e) {
                    }
                }
            }, 3 * 1000);
            // The timeout animator starts only after the start broadcast has been sent.
            initProgress();
        } else {
            // The animator is cancelled rather than ended, so its update listener does not see the
            // final value and no timeout toast is shown.
            isBPTesting = false;
            ringView.setVisibility(View.GONE);
            Intent intent = new Intent("com.obneno.ring.ACTION_SET_BLOOD_PRESSURE_TEST");
            intent.putExtra("blood_pressure_test", false);
            getContext().sendBroadcast(intent);
            llCircleInfo.setVisibility(View.VISIBLE);
            ringView.stopAnim();
            if (animator != null && animator.isRunning()) {
                animator.cancel();
            }
        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.blood_pressure;
    }

    /**
     * Runs the header update on the UI thread. It does nothing while the fragment is detached from
     * an activity.
     */
    @Override
    public void nextDay() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                tvTime.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()));
            });
        }
    }

    /**
     * Loads every row for the current address, highest id first. onPostExecute swaps the contents
     * into the adapter's list in place and scrolls to the top. The catch covers views that are
     * already gone.
     */
    public class GetAllBpTask extends AsyncTask<Void, Void, List<BloodPressureModel>> {

        @Override
        protected List<BloodPressureModel> doInBackground(Void... voids) {
            address = (String) SPUtils.get(getContext(), "data_address", "");
            return DataSupport.where("address=?", address).order("id DESC").find(BloodPressureModel.class);
        }

        @Override
        protected void onPostExecute(List<BloodPressureModel> bloodPressureModels) {
            try {
                BloodPressureFragment.this.bloodPressureModels.clear();
                BloodPressureFragment.this.bloodPressureModels.addAll(bloodPressureModels);
                adapter.notifyDataSetChanged();
                recyclerView.scrollToPosition(0);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    public class GetLastBpTask extends AsyncTask<Void, Void, BloodPressureModel> {

        @Override
        protected BloodPressureModel doInBackground(Void... voids) {
            address = (String) SPUtils.get(getContext(), "data_address", "");
            // LitePal's findLast returns null when no row matches, which the UI shows as "-/-".
            return DataSupport.where("address=?", address).findLast(BloodPressureModel.class);
        }

        @Override
        protected void onPostExecute(BloodPressureModel model) {
            try {
                if (model != null) {
                    tvCount.setText(model.toString());
                } else {
                    tvCount.setText("-/-");
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Expects param[0] as systolic and param[1] as diastolic; fewer than two values throws. The
     * row is saved off the main thread, then the UI is updated the same way as in the receiver's
     * result branch.
     */
    public class SaveBpTask extends AsyncTask<Integer, Void, BloodPressureModel> {

        @Override
        protected BloodPressureModel doInBackground(Integer... param) {
            if (DEBUG) Log.d(TAG, "save blood pressure in background");
            address = (String) SPUtils.get(getContext(), "data_address", "");
            BloodPressureModel model = new BloodPressureModel();
            model.setSystolicPressure(param[0]);
            model.setDiastolicPressure(param[1]);
            model.setReceive_time(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));
            model.setAddress(address);
            model.save();
            return model;
        }

        @Override
        protected void onPostExecute(BloodPressureModel model) {
            try {
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (DEBUG) Log.d(TAG, "update blood pressure ui");
                        tvCount.setText(model.toString());
                        llCircleInfo.setVisibility(View.VISIBLE);
                        ringView.setVisibility(View.GONE);
                        ringView.stopAnim();
                        if (animator != null && animator.isRunning()) {
                            animator.cancel();
                        }
                        bloodPressureModels.add(0, model);
                        adapter.notifyDataSetChanged();
                        cbTest.setChecked(false);
                    }
                });
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    class BloodPressureAdapter extends RecyclerView.Adapter<BloodPressureViewHolder> {

        @NonNull
        @Override
        public BloodPressureViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bloodpressuret, parent, false);
            return new BloodPressureViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull BloodPressureViewHolder holder, final int position) {
            // Positions index the shared list directly, so position 0 is the newest reading.
            BloodPressureModel model = bloodPressureModels.get(position);
            holder.tvTime.setText(model.getReceive_time());
            holder.tvNum.setText(model.toString());
        }

        @Override
        public int getItemCount() {
            // Returns 0 both when the list is null and when it is empty.
            if (bloodPressureModels != null && bloodPressureModels.size() > 0) {
                return bloodPressureModels.size();
            }
            return 0;
        }
    }

    /**
     * Static nested holder. ButterKnife fills tvTime and tvNum from the inflated
     * item_bloodpressuret row in the constructor.
     */
    static class BloodPressureViewHolder extends RecyclerView.ViewHolder {

        TextView tvTime;
        TextView tvNum;

        public BloodPressureViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
