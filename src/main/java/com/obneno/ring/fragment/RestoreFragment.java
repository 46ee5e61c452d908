/*
 * Shows a restore settings screen with a back control and two rows, and each row asks for
 * confirmation in a dialog before wiping data. The wristband row asks the host activity to restore
 * the device only when the user has not disconnected manually and the activity reports a
 * connection. Otherwise it shows a bind-first toast. The app row deletes every row of three stored
 * tables and broadcasts a clear-data action if anything was removed. A receiver is registered in
 * init and unregistered in onDestroy, so those two calls must stay paired.
 */
package com.obneno.ring.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.obneno.ring.R;
import com.obneno.ring.utils.SPUtils;

import org.litepal.crud.DataSupport;

public class RestoreFragment extends BaseFragment {

    public static final String TAG = "RestoreFragment";
    public static final boolean DEBUG = true;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.tv_left)
    TextView tvLeft;
    @BindView(R.id.rl_background)
    RelativeLayout rl_background;
    @BindView(R.id.rl_restore_clear_wristband)
    RelativeLayout rl_clearWristband;
    @BindView(R.id.rl_restore_clear_app)
    RelativeLayout rl_clearApp;

    public RestoreFragment() {
        // Required empty public constructor
    }

    @Override
    protected void init() {
        ivLeft.setImageResource(R.drawable.arrow_left_white);
        tvTitle.setText(getString(R.string.restore_settings));
        tvLeft.setText(getString(R.string.back));
        tvLeft.setTextColor(getResources().getColor(R.color.white));
        initView();
        // Moving this call without its counterpart in onDestroy either leaks the receiver or makes
        // unregisterReceiver throw for one that was never registered.
        getContext().registerReceiver(receiver, setIntentFilter());
    }

    /**
     * The view binder calls this for all three bound views, and it tells them apart by view id. An
     * unknown id falls to default and does nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                popFragment();

                break;
            case R.id.rl_restore_clear_wristband:
                new AlertDialog.Builder(getContext()).setMessage(R.string.clear_data_warning)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Clear device data
                                boolean manualDisConnect = (Boolean) SPUtils.get(getContext(), "manual_disconnect", false);
                                if (manualDisConnect) {
                                    Toast.makeText(getContext(), getString(R.string.bind_device_first), Toast.LENGTH_LONG).show();
                                } else {
                                    // The manual-disconnect case and the no-connection case both
                                    // show the same bind-device toast. Only a connected device
                                    // that was not manually disconnected gets restored.
                                    if (mainActivity.getConnectionState()) {
                                        mainActivity.restoreWristband();
                                    } else {
                                        Toast.makeText(getContext(), getString(R.string.bind_device_first), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
                break;
            case R.id.rl_restore_clear_app:
                new AlertDialog.Builder(getContext()).setMessage(R.string.clear_data_warning)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Clear APP data
                                clearAppData();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
                break;
            default:
                break;
        }
    }

    public static RestoreFragment newInstance() {
        return new RestoreFragment();
    }

    @Override
    protected int getResourceId() {
        return R.layout.fragment_restore;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in init.
        getContext().unregisterReceiver(receiver);
    }

    private static IntentFilter setIntentFilter() {
        return new IntentFilter();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getAction();
        }
    };

    private void initView() {
    }

    private void clearAppData() {
        // Each table is deleted by name, and each call returns the number of rows it removed.
        int stateRows = DataSupport.deleteAll("StateModel");
        int heartRateRows = DataSupport.deleteAll("HeartRateModel");
        int bloodPressureRows = DataSupport.deleteAll("BloodPressureModel");
        if (DEBUG) Log.d(TAG, "clearAppData() - " + stateRows + ", " + heartRateRows + ", " + bloodPressureRows);
        // The broadcast goes out only when something was deleted: counts of 0, 4, 0 send the
        // intent, while 0, 0, 0 send nothing.
        if (stateRows != 0 || heartRateRows != 0 || bloodPressureRows != 0) {
            Intent clearDataIntent = new Intent("com.obneno.ring.ACTION_CLEAR_DATA");
            mContext.sendBroadcast(clearDataIntent);
        }
    }
}
