package com.obneno.ring.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obneno.ring.R;

/**
 * Records of motion tracking sessions. Sessions are not stored, so the list stays empty.
 */
public class MotionRecordsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_motion_records);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.motion_records);
        findViewById(R.id.ll_back).setOnClickListener(v -> finish());
    }
}
