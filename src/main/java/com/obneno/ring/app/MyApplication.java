package com.obneno.ring.app;

import android.app.Application;
import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.obneno.ring.receiver.YohoPhoneListener;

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
        // Set first, so everything started from here on can use getInstance() or getContext().
        instance = this;
        // Must run before any LitePal query, such as the alarm list's findAll.
        LitePal.initialize(this);
        // Call states reach YohoPhoneListener on this (the main) thread for as long as the app runs.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(new YohoPhoneListener(), PhoneStateListener.LISTEN_CALL_STATE);
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }
}
