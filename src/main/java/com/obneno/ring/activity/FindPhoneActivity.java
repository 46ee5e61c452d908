/*
 * Shows a transparent, dialog-styled screen while the phone is being located and closes it on its
 * own shortly after it appears. onResume posts a runnable that finishes the activity after 1900
 * ms, and onDestroy removes it. The static isForeground flag tells other code whether the screen
 * is in front.
 */
package com.obneno.ring.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;

import butterknife.ButterKnife;

import com.obneno.ring.R;

/**
 * 查找手机对话框界面
 *
 */
public class FindPhoneActivity extends Activity implements MediaPlayer.OnPreparedListener {

    private Vibrator mFindPhoneVibrate;
    private MediaPlayer mFindPhonePlayer;
    /**
     * Static, so it can be read without a reference to the activity. It is true only between
     * onResume and onPause, and onDestroy also clears it.
     */
    public static boolean isForeground = false;

    Handler handler = new Handler();
    Runnable closeRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i("AAAAA", "Close findphone activity.");
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is set before setContentView so the dialog style applies to the inflated
        // layout.
        setTheme(android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        setContentView(R.layout.activity_find_phone);
        ButterKnife.bind(this);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    protected void onResume() {
        super.onResume();

        isForeground = true;
        //延迟后自动关闭activity
        handler.postDelayed(closeRunnable, 1900);
    }

    @Override
    protected void onPause() {
        super.onPause();

        isForeground = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removing the pending close means finish is not called on an activity that was already
        // destroyed another way.
        isForeground = false;
        //关闭一次性的计时器
        handler.removeCallbacks(closeRunnable);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
    }
}
