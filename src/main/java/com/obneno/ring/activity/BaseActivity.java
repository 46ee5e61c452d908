package com.obneno.ring.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

/**
 * Base for the app's own activities: sets getResourceId() as the content, binds its views with
 * ButterKnife, then calls init().
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content must be set before binding, because ButterKnife finds the views in it.
        setContentView(getResourceId());
        ButterKnife.bind(this);
        // Runs last, so init() can use the bound fields.
        init();
    }

    protected abstract int getResourceId();

    protected abstract void init();
}
