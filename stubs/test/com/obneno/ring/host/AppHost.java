package com.obneno.ring.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.obneno.ring.activity.MainActivity;
import com.obneno.ring.service.BluetoothLeService;
import com.obneno.ring.weather.Weather;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/**
 * Host stand-in: the part of starting the app that Android does and Robolectric doesn't. It
 * creates BluetoothLeService and hands its binder to whoever binds it (MainActivity), grants the
 * permissions a user would grant, then launches MainActivity.
 */
public class AppHost {
    public static BluetoothLeService service;
    public static ActivityController<MainActivity> controller;

    public static MainActivity start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A new process starts without the weather of an earlier run (Weather keeps its singleton,
        // state and last load time in statics, which outlive a Robolectric test).
        Object[][] statics = {{"sWeather", null}, {"state", 0}, {"loading_timemills", 0L}, {"sendIndex", 0}};
        for (Object[] value : statics) {
            Field field = Weather.class.getDeclaredField((String) value[0]);
            field.setAccessible(true);
            field.set(null, value[1]);
        }
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        service = Robolectric.setupService(BluetoothLeService.class);
        // Android passes the binding Intent to onBind; this stub hands it null, so the binder
        // returned must not depend on that Intent.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class),
                service.onBind(null));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    /** Runs everything the main thread has queued, as Android would between user actions. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the app finish what it started: main-thread work and the background tasks (AsyncTask)
     * whose results come back to it.
     */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            idle();
            Thread.sleep(25);
        }
        idle();
    }
}
