package com.obneno.ring.app;

import android.app.Application;
import android.content.Context;

import org.litepal.LitePal;

/**
 * The application object: instance, getInstance() and getContext() all give this one object once
 * onCreate has run.
 */
public class MyApplication extends Application {

    public static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        LitePal.initialize(this);
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }
}
