/*
 * Shows a test screen whose three click handlers forward taps to ControlMusic as play/pause, next
 * and previous presses; each handler takes the tapped View and ignores it.
 */
package com.obneno.ring.controlmusic;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.obneno.ring.R;

public class TestControlActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_control);
    }

    public void onplay(View view) {
        ControlMusic.playOrPause();
    }

    public void onnext(View view) {
        ControlMusic.next();
    }

    public void onprev(View view) {
        ControlMusic.prev();
    }
}
