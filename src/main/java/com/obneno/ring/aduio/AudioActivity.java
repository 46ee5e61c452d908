/*
 * Receives audio over app-wide broadcasts, passes the bytes to BLEAudioManager, and shows progress
 * and a recognition result in one text view. At init the screen creates the manager with live
 * audio off, requests any missing permissions, and starts reception at once through onClick. The
 * receiver is registered only between onResume and onPause. It treats command broadcasts as start
 * or stop signals and data broadcasts as chunks to process and count. handleMsg takes JSON text
 * from Handler messages and shows best_result once result_type is final_result.
 */
package com.obneno.ring.aduio;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.obneno.ring.R;
import com.obneno.ring.activity.BaseActivity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class AudioActivity extends BaseActivity {

    BLEAudioManager audioManager;
    TextView textView;
    /**
     * Running byte count since the last start command, e.g. three 20-byte data broadcasts give 60.
     */
    int size = 0;
    /**
     * Registered without a handler, so onReceive runs on the main thread and can set the text
     * directly.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.obneno.ring.ACTION_AUDIO_CMD")) {
                byte[] data = intent.getByteArrayExtra("bytes");
                // A null or empty command is ignored, which keeps data[0] in bounds.
                if (data == null || data.length == 0) return;
                // Only a first byte of 1 means start. Any other value, including 0, stops the
                // manager and triggers onRecordVideo.
                if (data[0] == 1) {
                    textView.setText("正在接收 音频数据");
                    size = 0;
                    // Reset runs before start, so each start command begins with a reset manager
                    // and a zero count.
                    audioManager.reset();
                    audioManager.start();
                } else {
                    audioManager.stop();
                    runOnUiThread(() -> textView.setText("正在分析音频数字... ..."));
                    onRecordVideo();
                }
            } else if (intent.getAction().equals("com.obneno.ring.ACTION_AUDIO_DATA")) {

                byte[] bytes = intent.getByteArrayExtra("bytes");
                // Null data is skipped, while a zero-length array is still processed and leaves
                // size unchanged.
                if (bytes == null) return;
                audioManager.process(bytes);
                size += bytes.length;
                textView.setText("数据大小: " + size);
            }
        }
    };

    @Override
    protected int getResourceId() {
        return R.layout.activity_audio;
    }

    protected Map<String, Object> fetchParams() {
        PreferenceManager.getDefaultSharedPreferences(this);
        return null;
    }

    @Override
    protected void init() {
        audioManager = new BLEAudioManager(this);
        audioManager.doLiveAudio = false;
        initPremission();
        // Starts reception without a tap, which works because onClick never reads its view
        // argument.
        onClick(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter("com.obneno.ring.ACTION_AUDIO_CMD");
        intentFilter.addAction("com.obneno.ring.ACTION_AUDIO_DATA");
        // Paired with unregisterReceiver in onPause, so broadcasts sent while the screen is paused
        // are missed.
        registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }

    public void onClick(View v) {
        textView.setText("开始接收");
        Intent intent = new Intent("com.obneno.ring.ACTION_TEST_AUDIO");
        sendBroadcast(intent);
        // The decode mode is set before start on every call.
        audioManager.setDecodeMode(BLEAudioManager.MODE_IMA_ADPCM);
        audioManager.start();
    }

    //动态获取权限
    private void initPremission() {
        String[] permissions = {Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

        ArrayList<String> toApplyList = new ArrayList<String>();

        for (String perm : permissions) {
            // Only permissions not yet granted are collected, and the request is sent only if at
            // least one is missing.
            if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, perm)) {
                toApplyList.add(perm);
            }
        }
        String[] tmpList = new String[toApplyList.size()];
        if (!toApplyList.isEmpty()) {
            ActivityCompat.requestPermissions(this, toApplyList.toArray(tmpList), 123);
        }
    }

    /**
     * Feeds an asset file to the manager in 200-byte reads. A short read is copied into an
     * exact-size array, so a 450-byte file is passed as 200, 200 and 50 bytes before stop.
     */
    private void readAudio() {
        try {
            InputStream inputStream = getAssets().open("20190723_234815_456.pcm");
            byte[] temp = new byte[200];
            while (true) {
                int count = inputStream.read(temp);
                if (count <= 0) break;
                if (count == 200)
                    audioManager.process(temp);
                else {
                    byte[] data = new byte[count];
                    System.arraycopy(temp, 0, data, 0, data.length);
                    audioManager.process(data);
                }
            }
            audioManager.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //分析结果
    protected void handleMsg(Message msg) {
        // msg.obj must be a String. This cast sits outside the try, so any other type throws.
        String resultStr = (String) msg.obj;
        // Text before the first brace is dropped, e.g. xy{"a":1} becomes {"a":1}. With no brace
        // the message is ignored.
        int begin = resultStr.indexOf("{");
        if (begin == -1) return;
        resultStr = resultStr.substring(begin);
        try {
            JSONObject jsonObject = new JSONObject(resultStr);
            String output = jsonObject.optString("best_result");
            // optString returns an empty string for a missing key, so the equals check below
            // cannot hit null.
            String type = jsonObject.optString("result_type");
            if (type.equals("final_result")) {
                Log.d("Message", output);
                runOnUiThread(() -> textView.setText("识别结果: " + output));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Each message is forwarded to handleMsg on the thread that created this handler.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            handleMsg(msg);
        }

    };


    //识别即将开始的回调
    public void onRecordVideo() {
    }
}
