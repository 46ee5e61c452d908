/*
 * Shows body temperature readings from a ring device: the live value, a timed measurement and a
 * list of stored readings for the current device address. init sets the widgets to their idle
 * state, starts two background loads from the LitePal database and registers a receiver for four
 * broadcast actions. One load puts the last reading into tvTemperature; the other fills the
 * adapter with all readings, newest first. Checking cbTest starts a measurement by broadcasting
 * ACTION_SET_TEMPERATURE_TEST with true and running a 50-second animator, which ends the test as
 * failed if it completes. Incoming positive readings update the display, and after 3 quiet seconds
 * they are saved and prepended to the list. showTemperature holds the displayed Celsius value,
 * shared by these paths and by the C/F toggle, which stores its choice under "weather_unit".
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

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.obneno.ring.R;
import com.obneno.ring.model.TemperatureModel;
import com.obneno.ring.utils.SPUtils;
import com.obneno.ring.view.HeartbeatView;
import com.obneno.ring.view.YohoProgressBar;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.litepal.crud.DataSupport;

public class TemperatureFragment extends BaseFragment {
    public static final String TAG = TemperatureFragment.class.getSimpleName();
    public static final boolean DEBUG = true;

    /**
     * Length of one measurement. Multiplied by 1000 it gives the progress bars' maximum and the
     * animator's range and duration in milliseconds, 50 → 50000.
     */
    public static final int TIME_OUT_SECONDS = 50;
    /**
     * These view fields are set by TemperatureFragment$$ViewBinder and nulled again on unbind.
     */
    TextView tvTime;
    ImageView ivSync;
    YohoProgressBar circleProgressBarLarge;
    YohoProgressBar progressBarSmall;
    ImageView ivCount;
    TextView tvTemperature;
    TextView tvCountDes;
    TextView tvLevel;
    ImageView ivCenterLeft;
    TextView tvCenterLeft;
    ImageView ivCenterRight;
    TextView tvCenterRight;
    LinearLayout llBottom;
    LinearLayout llWanring;
    LinearLayout llCircleInfo;
    ImageView ivBottomFlag;
    TextView tvBottomDes;
    FrameLayout frame;
    LinearLayout llDes;
    CheckBox cbTest;
    RecyclerView recyclerView;
    HeartbeatView ringView;
    LinearLayout llTeperature;
    TextView tvC;
    TextView tvF;
    /**
     * Backs the adapter. GetAllTemperatureTask replaces its contents, and SaveTemperatureTask
     * inserts at index 0.
     */
    private List<TemperatureModel> temperatureModels;
    private TemperatureAdapter adapter;
    /**
     * Device address read from "data_address" by the database tasks; it selects which stored
     * readings are shown.
     */
    private String address = "";
    private ValueAnimator animator;
    /**
     * True from a checked tap until a reading broadcast arrives, the timeout fires or the user
     * unchecks.
     */
    public boolean isTemperatureTesting = false;
    /**
     * Last displayed value in Celsius. 0 means nothing valid is shown, and then the unit toggles
     * leave tvTemperature unchanged.
     */
    private float showTemperature = 0.0f;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
    /**
     * Holds the latest live reading until saveRunnable copies it into a SaveTemperatureTask.
     */
    private TemperatureModel currentTemperature = new TemperatureModel();
    private Handler handler = new Handler();
    /**
     * Static, so the 3-second throttle on the stop-test broadcast is shared by every instance of
     * this fragment.
     */
    private static long lastTemperatureNotifyTime;

    public static TemperatureFragment newInstance() {
        Log.i(TAG, "newInstance()");
        return new TemperatureFragment();
    }

    @Override
    protected int getResourceId() {
        return R.layout.fragment_main;
    }

    @Override
    protected int getTitleResId() {
        return R.string.body_temperature;
    }

    @Override
    protected void init() {
        Log.i(TAG, "init()");
        isTemperatureTesting = false;
        // The list and, inside initView, the adapter are created before the two tasks start,
        // because their onPostExecute writes to both.
        temperatureModels = new ArrayList<>();
        initView();
        new GetLastTemperatureTask().execute();
        new GetAllTemperatureTask().execute();
        // With RECEIVER_NOT_EXPORTED, only broadcasts from this app reach the receiver. The
        // matching unregister is in onDestroy.
        ContextCompat.registerReceiver(getContext(), receiver, setIntentFilter(), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume()");
        super.onResume();
        // The date label is refreshed each time the page returns, since the day may have changed
        // while it was hidden.
        tvTime.setText(sdf.format(new Date()));
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy()");
        super.onDestroy();
        // Cancelling stops the update listener from touching views or sending the timeout
        // broadcast after the fragment is gone.
        if (animator != null) {
            if (animator.isRunning()) {
                animator.cancel();
            }
        }
        getContext().unregisterReceiver(receiver);
    }

    private static IntentFilter setIntentFilter() {
        Log.i(TAG, "setIntentFilter()");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.obneno.ring.ACTION_READ_FIRMWARE_VERSION");
        intentFilter.addAction("com.obneno.ring.ACTION_SYNC_END");
        intentFilter.addAction("com.obneno.ring.ACTION_TEMPERATURE_CHANGE");
        intentFilter.addAction("com.obneno.ring.ACTION_CLEAR_DATA");
        return intentFilter;
    }

    private void initView() {
        Log.i(TAG, "initView()");
        // Puts every widget into its idle, not-testing state before any data arrives.
        cbTest.setVisibility(View.VISIBLE);
        llDes.setVisibility(View.GONE);
        ivSync.setVisibility(View.GONE);
        // Both bars use the same millisecond scale as the animator, so its animated value can be
        // passed to setProgress unchanged.
        progressBarSmall.setMAX(TIME_OUT_SECONDS * 1000);
        circleProgressBarLarge.setMAX(TIME_OUT_SECONDS * 1000);
        SpannableString spannableString = new SpannableString("0");
        spannableString.setSpan(new AbsoluteSizeSpan(13, true), 1, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.white_half)), 1, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The "0" placeholder stays until GetLastTemperatureTask writes the stored value or "---".
        tvTemperature.setText(spannableString);
        tvCountDes.setText(getString(R.string.current_temperature));
        ivCount.setImageResource(R.drawable.tem_icon);
        ivCenterLeft.setImageResource(R.drawable.line);
        ivCenterRight.setImageResource(R.drawable.wave_white);
        llBottom.setVisibility(View.GONE);
        llWanring.setVisibility(View.GONE);
        ivBottomFlag.setImageResource(R.drawable.flag);
        tvBottomDes.setText(getString(R.string.ref_temperature_f));
        progressBarSmall.setProgress(0);
        circleProgressBarLarge.setProgress(0);
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        adapter = new TemperatureAdapter();
        recyclerView.setAdapter(adapter);
        llTeperature.setVisibility(View.VISIBLE);
        // "weather_unit" is 0 for Celsius and 1 for Fahrenheit, as written by setC and setF; it
        // defaults to 0. Only the selected side gets the rounded background.
        int status = (int) SPUtils.get(getContext(), "weather_unit", 0);
        if (status == 0) {
            tvC.setBackground(getResources().getDrawable(R.drawable.left_corner));
            tvF.setBackgroundColor(getResources().getColor(R.color.transparent));
        } else {
            tvF.setBackground(getResources().getDrawable(R.drawable.right_corner));
            tvC.setBackgroundColor(getResources().getColor(R.color.transparent));
        }
        tvF.setOnClickListener(view -> setF());
        tvC.setOnClickListener(view -> setC());
    }

    private void setF() {
        // The list is redrawn because onBindViewHolder reads the unit again for every row.
        SPUtils.put(getContext(), "weather_unit", 1);
        tvF.setBackground(getResources().getDrawable(R.drawable.right_corner));
        tvC.setBackgroundColor(getResources().getColor(R.color.transparent));
        adapter.notifyDataSetChanged();
        if (showTemperature != 0) {
            DecimalFormat df = new DecimalFormat("#.#");
            // Example: 36.5 × 1.8 + 32 = 97.7, shown as "97.7°F". The "#.#" pattern keeps at most
            // one decimal and drops a trailing .0.
            double ftemp = showTemperature * 1.8 + 32;
            tvTemperature.setText(df.format(ftemp) + "°F");
        }
    }

    private void setC() {
        SPUtils.put(getContext(), "weather_unit", 0);
        tvC.setBackground(getResources().getDrawable(R.drawable.left_corner));
        tvF.setBackgroundColor(getResources().getColor(R.color.transparent));
        adapter.notifyDataSetChanged();
        if (showTemperature != 0) {
            DecimalFormat df = new DecimalFormat("#.#");
            // showTemperature is already in Celsius, so it is only formatted. For example, 36.0
            // becomes "36°C".
            tvTemperature.setText(df.format(showTemperature) + "°C");
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(TAG, "action = " + action);
            // Firmware-version, sync-end and clear-data broadcasts all reload both the list and
            // the latest value from the database.
            if (action.equals("com.obneno.ring.ACTION_READ_FIRMWARE_VERSION")) {
                resetListView();
            } else if (action.equals("com.obneno.ring.ACTION_SYNC_END")) {
                resetListView();
            } else if (action.equals("com.obneno.ring.ACTION_TEMPERATURE_CHANGE")) {
                // Any temperature broadcast ends the test flag, even one carrying 0.
                isTemperatureTesting = false;
                float temperature = intent.getFloatExtra("temperature", 0);
                // A missing extra reads as 0, so only positive readings are displayed and
                // scheduled for saving.
                if (temperature > 0) {
                    showTemperature = temperature;
                    // currentTemperature is a single shared object. The delayed save reads whatever
                    // reading arrived last.
                    currentTemperature.setTemperature(temperature);
                    tvTemperature.setText(currentTemperature.temperatureText());
                    // The receive time comes from the "mills_sencond" extra, falling back to the
                    // current time when it is absent.
                    currentTemperature.setRecvTime(intent.getLongExtra("mills_sencond", System.currentTimeMillis()));
                    // Only the last reading within 3 seconds gets saved
                    saveHandler.removeCallbacks(saveRunnable);
                    // For example, readings at 0 s, 1 s and 2 s lead to a single save at 5 s,
                    // holding the 2 s reading.
                    saveHandler.postDelayed(saveRunnable, 3000);
                }
                // Throttle example: broadcasts at 0 s and 2 s mean the second one returns here.
                // This return comes after the display and save steps, so it limits only the
                // stop-test broadcast below.
                if ((System.currentTimeMillis() - lastTemperatureNotifyTime) < 3000) {
                    Log.i(TAG, "return - System.currentTimeMillis() = "
                            + System.currentTimeMillis() + ", lastTemperatureNotifyTime = " + lastTemperatureNotifyTime);
                    return;
                }
                lastTemperatureNotifyTime = System.currentTimeMillis();
                // Tells the rest of the app that testing has stopped, mirroring the true broadcast
                // sent in onClick.
                Intent temperatureTestIntent = new Intent("com.obneno.ring.ACTION_SET_TEMPERATURE_TEST");
                temperatureTestIntent.putExtra("temperature_test", false);
                getContext().sendBroadcast(temperatureTestIntent);
                Log.i(TAG, "temperature = " + temperature);
                if (temperature == 0) {
                    return;
                }
            } else if (action.equals("com.obneno.ring.ACTION_CLEAR_DATA")) {
                resetListView();
            }
        }
    };

    private void resetListView() {
        Log.i(TAG, "resetListView()");
        // Reloads both the list and the latest value from the database.
        new GetAllTemperatureTask().execute();
        new GetLastTemperatureTask().execute();
    }

    private void initProgress() {
        Log.i(TAG, "initProgress()");
        // A linear animation from 0 to 50000 over 50000 ms, so the animated value roughly equals
        // the elapsed milliseconds of the test.
        animator = ValueAnimator.ofInt(0, TIME_OUT_SECONDS * 1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int progress = (int) animation.getAnimatedValue();
                progressBarSmall.setProgress(progress);
                circleProgressBarLarge.setProgress(progress);
                // The end value is only delivered when the animation runs to completion. cancel()
                // stops it earlier without reaching 50000, so a reading or an uncheck prevents
                // this failure path.
                if (progress == TIME_OUT_SECONDS * 1000) {
                    // The null check covers callbacks that arrive after unbind has cleared the
                    // views.
                    if (cbTest != null) {
                        cbTest.setChecked(false);
                        llCircleInfo.setVisibility(View.VISIBLE);
                        ringView.setVisibility(View.GONE);
                        ringView.stopAnim();
                        mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Setting showTemperature to 0 marks the value as invalid, so the
                                // unit toggles will not convert the "---" placeholder.
                                showTemperature = 0;
                                tvTemperature.setText("---");
                                Toast.makeText(getContext(), getString(R.string.test_failed), Toast.LENGTH_SHORT).show();
                            }
                        });
                        isTemperatureTesting = false;
                        Intent temperatureTestIntent = new Intent("com.obneno.ring.ACTION_SET_TEMPERATURE_TEST");
                        temperatureTestIntent.putExtra("temperature_test", false);
                        getContext().sendBroadcast(temperatureTestIntent);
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
     * Called through the binder's click listener. A CheckBox toggles its own state before the
     * click listener runs, so isChecked() already holds the new state.
     */
    public void onClick(View view) {
        Log.i(TAG, "isChecked = " + cbTest.isChecked());
        Log.i(TAG, "BloodPressureFragment.isBPTesting = " + BloodPressureFragment.isBPTesting);
        // Only one measurement runs at a time: while a blood pressure test is running, the tap is
        // undone and ignored.
        if (BloodPressureFragment.isBPTesting) {
            cbTest.setChecked(false);
            return;
        }
        boolean isChecked = cbTest.isChecked();
        if (isChecked) {
            boolean isConnected = mainActivity.getConnectionState();
            // Without a connection, the tap opens the search page and the check is reverted, so no
            // test starts.
            if (!isConnected) {
                pushFragment(SearchFragment.newInstance());
                cbTest.setChecked(false);
            } else {
                isTemperatureTesting = true;
                ringView.setVisibility(View.VISIBLE);
                // startAnim is posted so it runs after the view, just made visible, has gone
                // through layout.
                ringView.post(new Runnable() {
                    @Override
                    public void run() {
                        ringView.startAnim();
                    }
                });
                Intent temperatureTestIntent = new Intent("com.obneno.ring.ACTION_SET_TEMPERATURE_TEST");
                temperatureTestIntent.putExtra("temperature_test", true);
                getContext().sendBroadcast(temperatureTestIntent);
                llCircleInfo.setVisibility(View.GONE);
                // Blocks an immediate uncheck for 3 seconds. The catch covers the runnable firing
                // after the views have been cleared.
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
            }
        } else {
            // The user unchecked: end the test, tell the rest of the app, restore the idle widgets
            // and cancel the timeout animator.
            isTemperatureTesting = false;
            Intent temperatureTestIntent = new Intent("com.obneno.ring.ACTION_SET_TEMPERATURE_TEST");
            temperatureTestIntent.putExtra("temperature_test", false);
            getContext().sendBroadcast(temperatureTestIntent);
            llCircleInfo.setVisibility(View.VISIBLE);
            ringView.setVisibility(View.GONE);
            ringView.stopAnim();
            if (animator != null) {
                if (animator.isRunning()) {
                    animator.cancel();
                }
            }
        }
    }

    /**
     * onBindViewHolder reads the unit again on every bind, so notifyDataSetChanged after a toggle
     * relabels every visible row.
     */
    class TemperatureAdapter extends RecyclerView.Adapter<TemperatureViewHolder> {

        @Override
        public TemperatureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_heart, parent, false);
            return new TemperatureViewHolder(view);
        }

        @Override
        public void onBindViewHolder(TemperatureViewHolder holder, int position) {
            TemperatureModel temperatureModel = temperatureModels.get(position);
            int status = (int) SPUtils.get(getContext(), "weather_unit", 0);
            holder.tvDes.setText(status == 0 ? R.string.celsius : R.string.fahrenheit);
            // recvTime is in epoch milliseconds and is formatted in the default locale and time
            // zone.
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(temperatureModel.getRecvTime()));
            holder.tvTime.setText(time);
            holder.tvNum.setText(temperatureModel.temperatureText());
        }

        @Override
        public int getItemCount() {
            // Returns 0 for a null or empty list; otherwise it returns the list's size.
            return temperatureModels != null && temperatureModels.size() > 0 ? temperatureModels.size() : 0;
        }
    }

    /**
     * The row fields are filled by TemperatureFragment$TemperatureViewHolder$$ViewBinder through
     * ButterKnife.bind.
     */
    static class TemperatureViewHolder extends RecyclerView.ViewHolder {
        TextView tvTime;
        TextView tvNum;
        TextView tvDes;

        public TemperatureViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public class GetLastTemperatureTask extends AsyncTask<Void, Void, TemperatureModel> {
        @Override
        protected TemperatureModel doInBackground(Void... params) {
            // The address is read again on each run, so a device change is picked up on the next
            // reload.
            address = (String) SPUtils.get(getContext(), "data_address", "");
            return DataSupport.where("address=?", address)
                    .findLast(TemperatureModel.class);
        }

        @Override
        protected void onPostExecute(TemperatureModel model) {
            try {
                if (model != null) {
                    showTemperature = model.getTemperature();
                    tvTemperature.setText(model.temperatureText());
                } else {
                    // When no stored reading exists for this address, the value is shown as
                    // invalid.
                    showTemperature = 0;
                    tvTemperature.setText("---");
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    public class GetAllTemperatureTask extends AsyncTask<Void, Void, List<TemperatureModel>> {
        @Override
        protected List<TemperatureModel> doInBackground(Void... params) {
            address = (String) SPUtils.get(getContext(), "data_address", "");
            if (address == null) {
                return new ArrayList<TemperatureModel>();
            } else {
                // Sorted by id in descending order, so the newest rows come first.
                // SaveTemperatureTask prepends new rows to keep this order.
                return DataSupport.where("address=?", address)
                        .order("id DESC")
                        .find(TemperatureModel.class);
            }
        }

        @Override
        protected void onPostExecute(List<TemperatureModel> models) {
            try {
                // clear before addAll makes each reload replace the list instead of appending
                // duplicates. Scrolling to 0 shows the newest reading.
                temperatureModels.clear();
                temperatureModels.addAll(models);
                adapter.notifyDataSetChanged();
                recyclerView.scrollToPosition(0);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The save runnable runs on the thread of the looper that was current when the fragment was
     * created. removeCallbacks followed by postDelayed on it is what debounces saves.
     */
    private Handler saveHandler = new Handler(Looper.myLooper());
    private Runnable saveRunnable = new Runnable() {
        @Override
        public void run() {
            // The values are passed as strings and parsed back in SaveTemperatureTask. The String form of a
            // float parses back to the same value.
            new SaveTemperatureTask().execute(
                    currentTemperature.getTemperature() + "",
                    currentTemperature.getRecvTime() + ""
            );
        }

    };

    /**
     * params[0] is the temperature and params[1] the receive time. The background step builds a
     * fresh model, so later live readings cannot change the row that is saved.
     */
    public class SaveTemperatureTask extends AsyncTask<String, Void, TemperatureModel> {
        @Override
        protected TemperatureModel doInBackground(String... params) {
            // mContext, as the save can run after the page has left and getContext() is null.
            String address = (String) SPUtils.get(mContext, "data_address", "");
            TemperatureModel temperatureModel = new TemperatureModel();
            temperatureModel.setTemperature(Float.parseFloat(params[0]));
            temperatureModel.setRecvTime(Long.parseLong(params[1]));
            temperatureModel.setAddress(address);
            // save() inserts a new database row, stamped with the current "data_address".
            temperatureModel.save();
            return temperatureModel;
        }

        @Override
        protected void onPostExecute(TemperatureModel model) {
            try {
                // Displaying the saved value also ends the test: it hides the ring animation and
                // cancels the timeout animator, so the failure path does not fire.
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showTemperature = model.getTemperature();
                        tvTemperature.setText(model.temperatureText());
                        llCircleInfo.setVisibility(View.VISIBLE);
                        ringView.setVisibility(View.GONE);
                        ringView.stopAnim();

                        if (animator != null) {
                            if (animator.isRunning()) {
                                animator.cancel();
                            }
                        }

                        // Inserting at index 0 keeps the newest-first order that GetAllTemperatureTask
                        // loads.
                        temperatureModels.add(0, model);
                        adapter.notifyDataSetChanged();
                        // setChecked does not go through the click listener, so onClick is not
                        // called and no stop broadcast is sent from here.
                        cbTest.setChecked(false);
                    }
                });
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void nextDay() {
        // Refreshes the date label when the day changes. It is skipped while the fragment has no
        // activity, and the text is set on the UI thread.
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> tvTime.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date())));
        }
    }
}
