/*
 * Shows the privacy policy layout under a title bar whose back row closes the activity.
 */
package com.obneno.ring.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obneno.ring.R;

/**
 * Shows the app's privacy policy.
 */
public class PrivacyPolicyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.privacy_policy);
        // finish() returns to whichever screen started this activity; no result is handed back.
        findViewById(R.id.ll_back).setOnClickListener(v -> finish());
    }
}
