/*
 * Records a timed motion session. The start button toggles recording. Starting creates a Timer
 * that ticks every second, resets the display and takes a snapshot of the day's step count from
 * BluetoothLeService. Each tick adds one to mSec and, on the UI thread, shows the elapsed mm:ss
 * and a distance computed from the steps taken since the snapshot and the stored user height.
 * Stopping cancels the timer and clears the snapshot, and onDestroy cancels a timer that is still
 * running. The map, location, marker and polyline methods only log.
 */
package com.obneno.ring.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.obneno.ring.R;
import com.obneno.ring.service.BluetoothLeService;
import com.obneno.ring.utils.SPUtils;

import java.util.Timer;
import java.util.TimerTask;

public class MotionTrackingActivity extends AppCompatActivity {

    public static final String TAG = "MotionTrackingActivity";
    public static final boolean DEBUG = true;
    /**
     * With this false, the start and stop branches set and clear mTime and mSteps from the
     * Bluetooth step counter.
     */
    public static final boolean MOTION_TRACKING_ENABLED = false;


    private Context mContext;
    private Resources mRes;


    Button btnBack;
    Button btnRecords;
    Button btnStart;
    TextView tvDuration;
    TextView tvDist;

    private boolean isRecording = false;

    private long mTime;
    /**
     * Step count taken when recording starts; getDistance subtracts it from the current count.
     */
    private int mSteps;
    /**
     * Incremented on the Timer's thread and read inside runOnUiThread to build the duration text.
     */
    private int mSec;
    private Timer mTimer;

    private boolean isFirstLocation = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate()");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_motion_tracking);
        ButterKnife.bind(this);

        mContext = getApplicationContext();
        mRes = getResources();

        // FLAG_TRANSLUCENT_STATUS exists only from API 19, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }

        initSystemBarColor();
        initView();

        initMap(savedInstanceState);
        initLocation();
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume()");
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "onPause()");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy()");
        // A session left running without stop ends with the screen.
        if (mTimer != null) {
            stopTimer();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // OR sets only the translucent-status bit and AND with its complement clears only that
            // bit, so other window flags are kept.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    private void initSystemBarColor() {

        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setTintColor(Color.parseColor("#1C49BD"));

    }

    private void initView() {
        Log.i(TAG, "initView()");

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnRecords.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MotionRecordsActivity.class);
                startActivity(intent);
            }
        });

        //开始按钮监听器
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!isRecording) {
                    Log.i(TAG, "Start recording.");

                    removeStopMarker();
                    removePolyLine();

                    // The timer's first tick comes one second later, so resetting mSec just after
                    // creating it still starts the display from 00:00.
                    createTimer();

                    mSec = 0;
                    tvDuration.setText("00:00");
                    tvDist.setText("0.00");
                    btnStart.setText(mRes.getString(R.string.motion_tracking_stop));

                    if (!MOTION_TRACKING_ENABLED) {
                        mTime = System.currentTimeMillis();
                        mSteps = (int) BluetoothLeService.getTodayLastSteps();
                    }

                    isFirstLocation = true;
                    isRecording = true;

                } else {
                    Log.i(TAG, "Stop recording.");

                    isRecording = false;
                    isFirstLocation = false;

                    if (!MOTION_TRACKING_ENABLED) {
                        mTime = 0;
                        mSteps = 0;
                    }
                    // This branch runs only while recording, which follows a createTimer call, so
                    // mTimer is not null here.
                    stopTimer();

                    btnStart.setText(mRes.getString(R.string.motion_tracking_start));

                }

            }
        });

    }

    private void initMap(Bundle savedInstanceState) {
        Log.i(TAG, "initMap()");
    }

    private void initLocation() {
        Log.i(TAG, "initLocation()");
    }

    private void removeStopMarker() {
        Log.i(TAG, "removeStopMarker()");
    }

    private void removePolyLine() {
        Log.i(TAG, "removePolyLine()");
    }

    private void createTimer() {
        Log.i(TAG, "createTimer()");

        // A running timer is cancelled before it is replaced, so two tasks never increment mSec at
        // the same time.
        if (mTimer != null) {
            stopTimer();
            mTimer = null;
        }

        mTimer = new Timer();
        // First run after 1000 ms, then every 1000 ms, on the Timer's own background thread; the
        // views are therefore updated through runOnUiThread.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mSec++;
                Log.d(TAG, "mSec = " + mSec);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // For example mSec = 125 shows "02:05". Minutes are not capped, so 6000
                        // seconds shows "100:00".
                        tvDuration.setText(
                                String.format("%02d", mSec / 60) + ":" + String.format("%02d", mSec % 60)
                        );
                        tvDist.setText(String.format("%.2f", getDistance(mSteps)));
                    }
                });
            }
        }, 1000, 1000);
    }

    private void stopTimer() {
        Log.i(TAG, "stopTimer()");
        // Requires mTimer to be non-null. onDestroy and createTimer check this first, and the stop
        // branch runs only after a timer was created.
        mTimer.cancel();
        mTimer = null;
    }

    // 根据身高和步数估算距离（公里）
    private float getDistance(int start_steps) {
        int end_steps = (int) BluetoothLeService.getTodayLastSteps();
        // The stored height is read as an Integer with a default of 168 and scaled by 0.01, so a
        // value stored as another type throws ClassCastException. For example, at 168 with 1000
        // steps since start, the result is 1.68 × 1000 × 0.41 × 0.001 = 0.6888, shown as "0.69".
        float height = ((Integer) SPUtils.get(mContext, "user_height", 168)) * 0.01f;
        return height * (end_steps - start_steps) * 0.41f * 0.001f;
    }

}
