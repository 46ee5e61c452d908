package com.obneno.ring.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.obneno.ring.R;
import com.obneno.ring.fragment.HomePageFragment;
import com.obneno.ring.fragment.NotificationSettingsFragment;
import com.obneno.ring.fragment.SettingFragment;
import com.obneno.ring.service.BluetoothLeService;
import com.obneno.ring.utils.SPUtils;
import com.obneno.ring.weather.Weather;

import java.util.List;

/**
 * Hosts every screen: HomePageFragment is the root, and pushed fragments are stacked above it on
 * the back stack. It also binds BluetoothLeService, through which it reaches the ring.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Set before connectToBLE when the user asked for a sync: once the connection is set up the
     * ring's records are synced.
     */
    public static boolean isManualSync = false;

    /**
     * While true, back does nothing (a transfer to the ring is running).
     */
    private boolean isBack = false;

    private BluetoothLeService mBluetoothLeService;

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds because the service hands back its LocalBinder, bound within this
            // process.
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            // The bound ring is connected and synced when the app starts, unless the user
            // disconnected it.
            String address = (String) SPUtils.get(MainActivity.this, "target_address", "");
            boolean manualDisconnect = (boolean) SPUtils.get(MainActivity.this, "manual_disconnect", false);
            // Nothing happens if the service is already connected, e.g. it kept running while the
            // activity was recreated.
            if (!manualDisconnect && !address.isEmpty() && !getConnectionState()) {
                isManualSync = true;
                connectToBLE(address);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBluetoothLeService = null;
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.obneno.ring.ACTION_SET_TIME_SUCCESSFUL".equals(intent.getAction()) && isManualSync) {
                // Cleared before the broadcast, so one connect starts one sync even if the time is
                // set again.
                isManualSync = false;
                sendBroadcast(new Intent("com.obneno.ring.ACTION_START_MANUAL_SYNC"));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // On recreation the fragment manager restores HomePageFragment itself; adding it again
        // would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_content, HomePageFragment.newInstance(), HomePageFragment.class.getName())
                    .commit();
        }
        // Not exported, so only this app's broadcasts reach the receiver.
        ContextCompat.registerReceiver(this, receiver,
                new IntentFilter("com.obneno.ring.ACTION_SET_TIME_SUCCESSFUL"), ContextCompat.RECEIVER_NOT_EXPORTED);
        Intent intent = new Intent(this, BluetoothLeService.class);
        // Started as well as bound, so the service outlives the unbind in onDestroy.
        startService(intent);
        bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        unbindService(mServiceConnection);
    }

    /**
     * Shows fragment above the top-level fragment now shown. currentFragment may be a page of the
     * home pager; the activity-level fragment that holds it is the one hidden.
     */
    public void pushFragment(Fragment currentFragment, Fragment fragment) {
        pushFragment(R.id.main_content, fragment, currentFragment);
    }

    public void pushFragment(int layoutId, Fragment fragment, Fragment currentFragment) {
        FragmentManager manager = getSupportFragmentManager();
        Fragment top = getTopFragment();
        // The class name serves as tag and back stack name, which is what getCurrentFragment
        // reports.
        String tag = fragment.getClass().getName();
        if (top == null) {
            manager.beginTransaction().add(layoutId, fragment, tag).addToBackStack(tag).commit();
        } else {
            // Hiding rather than replacing keeps the lower fragment's view and state; popping the
            // entry shows it again.
            manager.beginTransaction().hide(top).add(layoutId, fragment, tag).addToBackStack(tag).commit();
        }
    }

    public void popFragment() {
        getSupportFragmentManager().popBackStack();
    }

    /**
     * Class name of the top-level fragment shown; HomePageFragment's while one of its pages shows.
     */
    public String getCurrentFragment() {
        Fragment top = getTopFragment();
        return top == null ? "" : top.getClass().getName();
    }

    private Fragment getTopFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // Searched from the end, since the fragment added last that is not hidden is the top one.
        // Pages of the home pager live in a child manager and are not listed here.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment != null && fragment.isAdded() && !fragment.isHidden()) {
                return fragment;
            }
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        if (isBack) {
            return;
        }
        // Pushed fragments pop first; at the root the default back finishes the activity.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            popFragment();
        } else {
            super.onBackPressed();
        }
    }

    public boolean getIsBack() {
        return isBack;
    }

    public void setIsBack(boolean isBack) {
        this.isBack = isBack;
    }

    public boolean getConnectionState() {
        return BluetoothLeService.getConnectionState();
    }

    public void connectToBLE(String address) {
        // Before the service is connected the call is dropped; onServiceConnected then connects to
        // the stored address instead.
        if (mBluetoothLeService != null) {
            mBluetoothLeService.connect(address);
        }
    }

    /**
     * The user unbound the ring; manual_disconnect is already stored, so no reconnect follows.
     */
    public void disconnectBLE() {
        if (mBluetoothLeService != null) {
            mBluetoothLeService.disconnect();
        }
    }

    public void restoreWristband() {
        if (mBluetoothLeService != null) {
            mBluetoothLeService.restoreWristband();
        }
    }

    /**
     * Fragments that asked through the activity get their results here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result is dropped when the asking fragment is gone.
        if (requestCode == SettingFragment.PERMISSION_REQUEST_CODE_CAMERA && SettingFragment.instance != null) {
            SettingFragment.instance.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if ((requestCode == NotificationSettingsFragment.PERMISSION_REQUEST_CODE_SMS
                || requestCode == NotificationSettingsFragment.PERMISSION_REQUEST_CODE_PHONE_STATE)
                && NotificationSettingsFragment.instance != null) {
            NotificationSettingsFragment.instance.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (requestCode == SettingFragment.PERMISSION_REQUEST_CODE_LOCATION
                && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Weather.updateWeather();
        }
    }
}
