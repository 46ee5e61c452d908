/*
 * Shows the device settings list and sends each tapped row to its screen, a permission request, a
 * reconnect or a firmware check. Taps go through onClick, which throttles repeats and checks saved
 * preferences and the link state first. When the device is not connected, the wanted row is kept
 * in pageSchedule and the connection is started; chkPageSchedule opens that row once the time-sync
 * broadcast arrives. The firmware update flow is split between the upgrade tap, the Aliyun client
 * and broadcasts handled by the receiver; the dialogs clear Aliyun.otaGetting when dismissed. The
 * receiver is registered in init and unregistered in onDestroy.
 */
package com.obneno.ring.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obneno.ring.R;
import com.obneno.ring.UpdateImage.UpdateClockFragment;
import com.obneno.ring.UpdateImage.UpdateImage;
import com.obneno.ring.UpdateImage.model.DialAssest;
import com.obneno.ring.activity.PrivacyPolicyActivity;
import com.obneno.ring.app.MyApplication;
import com.obneno.ring.service.BluetoothLeService;
import com.obneno.ring.update.Aliyun;
import com.obneno.ring.utils.SPUtils;

import butterknife.BindView;
import butterknife.OnClick;

/**
 * 设置列表页面
 */
public class SettingFragment extends BaseFragment {
    public static final boolean DEBUG = true;
    public static final String TAG = SettingFragment.class.getSimpleName();
    /**
     * Time of the last tap onClick accepted. It is static, so the throttle is shared by every
     * instance of this fragment.
     */
    private static long CLICK_PAGE_TIME = 0;
    /**
     * Time of the most recent find-success broadcast. It is used to show at most one success toast
     * for broadcasts that arrive close together.
     */
    private static long TOAST_FIND_SUCCESS_TIME = 0;
    /**
     * Set by newInstance to the most recently created fragment.
     */
    public static SettingFragment instance;
    public static final int PERMISSION_REQUEST_CODE_CAMERA = 1321;
    public static final int PERMISSION_REQUEST_CODE_CAMERA2 = 1335;
    public static final int PERMISSION_REQUEST_CODE_LOCATION = 1333;
    public static final int ACTIVITY_REQUEST_CODE_CONTACTS = 8192;
    /**
     * Id of the row to open once the reconnect started by onClick completes, or 0 when nothing is
     * waiting. It is read and reset by chkPageSchedule and cleared in onDestroy.
     */
    private int pageSchedule = 0;

    /**
     * Set when the photo screen has just been pushed, so onClick can swallow one extra tap that
     * lands soon after.
     */
    public static boolean isClickPhoto=false;

    View rootView;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_left)
    TextView tvLeft;
    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.tv_upgrade_state)
    TextView tvUpgradeState;
    @BindView(R.id.tv_version)
    TextView tvVersion;
    @BindView(R.id.rl_alarm)
    RelativeLayout rlAlarm;
    @BindView(R.id.rl_upgrade)
    RelativeLayout rlUpgrade;
    @BindView(R.id.rl_userinfo)
    RelativeLayout rlUserinfo;
    @BindView(R.id.rl_search)
    RelativeLayout rlSearch;
    @BindView(R.id.rl_restore_factory)
    RelativeLayout rl_restore;//恢复出厂
    @BindView(R.id.rl_background)
    RelativeLayout rl_background;//背景
    @BindView(R.id.rl_weather)
    RelativeLayout rl_weather;//天气
    @BindView(R.id.rl_3rdParty)
    RelativeLayout rl_3rdParty;//三方绑定
    @BindView(R.id.rl_contact)
    RelativeLayout rlContact;

    /**
     * Client used for firmware update lookups and downloads. It is created in init, after
     * chkUpgrade has already run.
     */
    private Aliyun aliyun;

    @Override
    protected int getResourceId() {
        return R.layout.fragment_setting;
    }

    @Override
    protected void init() {
        // Kept so the photo screen can be given this view's width and height.
        rootView = getView();
        // Registered as not exported, so only broadcasts sent from inside the app reach the
        // receiver. onDestroy unregisters it.
        ContextCompat.registerReceiver(getContext(), receiver, setIntentFilter(),
                ContextCompat.RECEIVER_NOT_EXPORTED);
        tvTitle.setText(getString(R.string.settings));
        ivLeft.setImageResource(R.drawable.arrow_left_white);
        tvLeft.setText(getString(R.string.back));
        tvLeft.setTextColor(getResources().getColor(R.color.white));

        // Both checks read saved preferences. chkUpgrade may start a forced download, which it
        // skips while aliyun is still null.
        chkDisplay();
        chkUpgrade();
        tvVersion.setText("20.36.59");
        aliyun = new Aliyun(mContext);
        aliyun.initOSSClient();
        // Hides the contacts row when the device has not been reported to support contacts. The
        // receiver can show it again after the firmware version is read.
        Boolean bContacts = (Boolean) SPUtils.get(getContext(), "has_contacts", false);
        if (!bContacts) {
            rlContact.setVisibility(View.GONE);
        }
    }


    @OnClick({R.id.iv_left,
            R.id.rl_userinfo,
            R.id.rl_search,
            R.id.rl_upgrade_image,
            R.id.rl_upgrade,
            R.id.rl_privacy,
            R.id.rl_restore_factory, //恢复出厂设置
            R.id.iv_bg,
            R.id.rl_alarm,
            R.id.rl_notify,
            R.id.rl_photo,
            R.id.rl_weather,
            R.id.rl_contact,
            R.id.rl_features,
            R.id.rl_third_party,
    })
    public synchronized void onClick(View v) {
        if (System.currentTimeMillis() - CLICK_PAGE_TIME > 0 &&
                System.currentTimeMillis() - CLICK_PAGE_TIME < 300) {
            return;
        }
        // After the photo screen has been opened, one further tap within 1000 ms of the last
        // accepted tap is swallowed and the flag is cleared. A tap after that window leaves the
        // flag set.
        if(isClickPhoto && System.currentTimeMillis() - CLICK_PAGE_TIME < 1000){
            isClickPhoto =false;
            return;
        }

        // The time is stored only after both throttle checks pass, so dropped taps do not push the
        // window forward.
        CLICK_PAGE_TIME = System.currentTimeMillis();
        switch (v.getId()) {
            case R.id.iv_left:
                popFragment();
                break;
            case R.id.rl_weather:
                pushFragment(WeatherFragment.newInstance());
                break;
            case R.id.rl_alarm:
                // A stored manual disconnect blocks the row and shows the bind-device toast.
                // Otherwise an open link goes straight to the alarm screen. With no link, a saved
                // address starts a reconnect and records this row, so chkPageSchedule opens the
                // alarm screen after sync. An empty saved address does nothing.
                boolean manualDisconnect = (Boolean) SPUtils.get(getContext(), "manual_disconnect", false);
                if (manualDisconnect) {
                    Toast.makeText(getContext(), getString(R.string.bind_device_first), Toast.LENGTH_LONG).show();
                    return;
                }
                if (mainActivity.getConnectionState()) {
                    pushFragment(AlarmFragment.newInstance());
                } else {
                    String address = (String) SPUtils.get(
                            getContext(), "target_address", "");
                    if (!address.equalsIgnoreCase("")) {
                        Toast.makeText(getContext(),
                                getString(R.string.syncing), Toast.LENGTH_LONG).show();
                        pageSchedule = R.id.rl_alarm;
                        mainActivity.connectToBLE(address);
                    }
                }
                break;
            case R.id.rl_third_party:
                pushFragment(ThirdPartyFragment.newInstance());
                break;
            case R.id.rl_photo:
                // From Android 6.0, camera and storage are runtime permissions. When both are
                // granted, the photo screen opens.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//判断是否为安卓6.0以上版本
                    if (getContext().checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && getContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {//判断是否已经获取权限
                        pushFragment(PhotoFragment2.newInstance(rootView.getWidth(), rootView.getHeight()));
                        isClickPhoto =true;
                    } else {
                        // Without both permissions, the system prompt is shown at most once every
                        // two days; otherwise the user is sent to the app details screen.
                        // 1000*60*60*24*2 is 172,800,000 ms, which fits in an int and is added to
                        // a long. A stored time of 0, meaning never asked, always passes the test.
                        Long appPermissionTime = (Long) SPUtils.get(MyApplication.getContext(), "camera_time", 0l);//获取上次发起授权的时间
                        if (appPermissionTime + 1000 * 60 * 60 * 24 * 2 < System.currentTimeMillis()) {//如果没有申请过，或距上次申请已超过2天
                            //申请权限
                            SPUtils.put(MyApplication.getContext(), "camera_time", System.currentTimeMillis());
                            // The request time is saved before asking. Denials within the next two
                            // days therefore lead to the settings dialog instead of a new prompt.
                            getActivity().requestPermissions(
                                    new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    PERMISSION_REQUEST_CODE_CAMERA
                            );
                            return;
                        } else {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(R.string.goto_app_info_setting)
                                    .setPositiveButton(R.string.ok, (d, w) -> {
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                                        // Opens this app's own details page, where the user can
                                        // grant the permissions by hand.
                                        intent.setData(Uri.parse("package:" + MyApplication.instance.getPackageName()));
                                        startActivity(intent);
                                    })
                                    .create()
                                    .show();
                        }
                    }
                } else {
                    //小于6.0，检查相机权限
                    if (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
                        ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA);
                    }else {
                        pushFragment(PhotoFragment2.newInstance(rootView.getWidth(), rootView.getHeight()));
                        isClickPhoto =true;
                    }
                }

                break;
            case R.id.rl_notify:
                pushFragment(NotificationSettingsFragment.newInstance());
                break;
            case R.id.rl_contact:
                // Without the contacts permission, this tap only offers to request it, with
                // request code 2000, and returns. The contacts screen opens on a later tap once
                // the permission is granted. Below Android 6.0 the screen opens directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (getContext().checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                        new AlertDialog.Builder(getContext())
                                .setTitle(R.string.permission_allow_contact)
                                .setPositiveButton(R.string.ok, (d, w) -> {
                                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 2000);
                                })
                                .create()
                                .show();
                        return;
                    }
                }
                pushFragment(ContactsFragment.newFragment());

                break;
            case R.id.rl_features:
                // Uses the same gating as the alarm row: a manual disconnect blocks it, an open
                // link opens the screen, and otherwise a reconnect is started with this row
                // recorded.
                manualDisconnect = (Boolean) SPUtils.get(getContext(), "manual_disconnect", false);
                if (manualDisconnect) {
                    Toast.makeText(getContext(), getString(R.string.bind_device_first), Toast.LENGTH_LONG).show();
                    return;
                }
                if (mainActivity.getConnectionState()) {
                    pushFragment(FeaturesFragment.newInstance());
                } else {
                    String address = (String) SPUtils.get(
                            getContext(), "target_address", "");
                    if (!address.equalsIgnoreCase("")) {
                        Toast.makeText(getContext(),
                                getString(R.string.syncing), Toast.LENGTH_LONG).show();
                        pageSchedule = R.id.rl_features;
                        mainActivity.connectToBLE(address);
                    }
                }
                break;
            case R.id.rl_upgrade_image:
                // The dial image upload needs three things: a live connection, the has_upgrade
                // flag, and a dial asset set that matches the screen size reported by UpdateImage.
                if (BluetoothLeService.sConnectionState != BluetoothLeService.STATE_CONNECTED) {
                    Toast.makeText(getContext(), getString(R.string.bind_device_first), Toast.LENGTH_LONG).show();
                    return;
                }

                boolean hasUpgrade = (Boolean) SPUtils.get(getContext(), "has_upgrade", false);
                if (!hasUpgrade) {
                    Toast.makeText(getContext(), R.string.device_not_support, Toast.LENGTH_LONG).show();
                    return;
                }
                UpdateImage updateImage = UpdateImage.getInstance();
                int width = updateImage.getWidth();
                int height = updateImage.getHeight();
                // When no asset fits the stored width and height, a device-info request is
                // broadcast after the toast. A later tap can then find updated dimensions.
                if (!DialAssest.support(getContext(), width, height)) {
                    Toast.makeText(getContext(), R.string.device_not_support, Toast.LENGTH_LONG).show();
                    getContext().sendBroadcast(new Intent("com.obneno.ring.ACTION_GET_DEVICE_INFO"));
                    return;
                }
                pushFragment(new UpdateClockFragment());
                break;
            case R.id.rl_mine:
                pushFragment(SearchFragment.newInstance());
                break;
            case R.id.rl_userinfo:
                pushFragment(UserInfoFragment.newInstance());
                break;

            case R.id.rl_search:
                // Finding the device needs the message_shock setting enabled. checkVibrateEnable
                // shows a prompt instead of sending the find broadcast when that setting is off.
                manualDisconnect = (Boolean) SPUtils.get(getContext(), "manual_disconnect", false);
                if (manualDisconnect) {
                    Toast.makeText(getContext(), getString(R.string.bind_device_first), Toast.LENGTH_LONG).show();
                    return;
                }
                if (mainActivity.getConnectionState()) {
                    //获取手环震动设置，判断是否弹出开启消息提醒
                    if (checkVibrateEnable()) {
                        Intent intent = new Intent("com.obneno.ring.ACTION_FIND_WRISTBAND");
                        getContext().sendBroadcast(intent);
                    }
                } else {
                    String address = (String) SPUtils.get(
                            getContext(), "target_address", "");
                    if (!address.equalsIgnoreCase("")) {
                        Toast.makeText(getContext(),
                                getString(R.string.syncing), Toast.LENGTH_LONG).show();
                        // The find is retried by chkPageSchedule after the reconnect has synced.
                        pageSchedule = R.id.rl_search;

                        mainActivity.connectToBLE(address);
                    }
                }
                break;
            case R.id.rl_upgrade:
                // The firmware check runs only on a live connection. It also returns early while
                // Aliyun.otaGetting is set, so repeated taps do not start a second lookup. The
                // result comes back as ACTION_OTA_SEARCHED to the receiver below.
                if (BluetoothLeService.sConnectionState != BluetoothLeService.STATE_CONNECTED) {
                    Toast.makeText(getContext(), getString(R.string.bind_device_first), Toast.LENGTH_LONG).show();
                    return;
                }

                if (Aliyun.otaGetting)
                    return;
                aliyun.getOTAFiles();
                break;



            case R.id.rl_restore_factory://恢复出厂设置
               pushFragment(RestoreFragment.newInstance());
                break;


            case R.id.rl_privacy:
                getContext().startActivity(new Intent(getContext(), PrivacyPolicyActivity.class));
                break;
        }
    }

    /**
     * 弹出OTA更新弹框
     */
    private void showOTAUpdateDialog() {
        // With a forced update, confirmation is broadcast at once with no dialog. Otherwise the
        // user confirms through the dialog, and cancelling sends nothing.
        boolean ota_force = (Boolean) SPUtils.get(getContext(), "ota_force", false);
        if (ota_force) {
            Intent intent = new Intent("com.obneno.ring.ACTION_OTA_CONFIRMED");
            mContext.sendBroadcast(intent);
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.fw_could_upgrade);
        builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent("com.obneno.ring.ACTION_OTA_CONFIRMED");
                mContext.sendBroadcast(intent);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Dismissing the dialog in any way clears the flag, so the upgrade row responds
                // again.
                Aliyun.otaGetting = false;
            }
        });
        builder.show();
    }

    /**
     * 弹出已经最新版本的弹框
     */
    private void showLatestDialog() {
        // Shown when the lookup finds no newer firmware. Dismissal clears the in-progress flag.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.fw_latest_version);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                Aliyun.otaGetting = false;
            }
        });
        builder.show();
    }

    /**
     * 低电量弹框提醒
     */
    private void showLowBattDialog() {
        // Shown instead of downloading when the battery check in the receiver fails. Dismissal
        // clears the in-progress flag so the user can retry later.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.low_battery_for_ota);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                Aliyun.otaGetting = false;
            }
        });
        builder.show();
    }

    /**
     * Returns the stored message_shock setting, which defaults to false. When it is false, a
     * dialog offers to open the notification settings, and the caller skips the find broadcast.
     */
    private boolean checkVibrateEnable() {
        boolean vibrate = (Boolean) SPUtils.get(getContext(), "message_shock", false);
        if (!vibrate) {
            new MaterialDialog.Builder(getContext())
                    .content(getString(R.string.open_vibrate))
                    .positiveText(getString(R.string.yes))
                    .negativeText(getString(R.string.cancel))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            pushFragment(NotificationSettingsFragment.newInstance());
                        }
                    })
                    .show();
        }
        return vibrate;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 读取手环显示样式设置
     */
    private void chkDisplay() {
        boolean kmd = (Boolean) SPUtils.get(getContext(), "is_kmd", false);
    }

    /**
     * 恢复出厂设置，根据是否支持恢复出厂功能显示或隐藏入口
     */
    private void chkRestore() {
        // The preference is read on the calling thread. The row visibility is changed on the UI
        // thread, because this can be reached from broadcast handling.
        boolean restore = (Boolean) SPUtils.get(getContext(), "has_restore", false);
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!restore) {
                    rl_restore.setVisibility(View.GONE);
                } else {
                    rl_restore.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    /**
     * 固件升级，处理升级状态
     */
    private void chkUpgrade() {
       // The flags are read before posting to the UI thread. The Runnable then shows or hides the
       // update badge. With a forced update, it downloads when the battery is at least 50% or
       // batt_status is 1. The defaults, status 3 and 0%, never trigger a download.
       boolean upgrade = (Boolean) SPUtils.get(getContext(), "ota_available", false);
        boolean force = (Boolean) SPUtils.get(getContext(), "ota_force", false);
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int status = (Integer) SPUtils.get(mContext, "batt_status", 3);
                int percentage = (Integer) SPUtils.get(mContext, "batt_percentage", 0);
                // The null check covers calls made before init creates the Aliyun client.
                if (null!=aliyun&&force && (percentage >= 50 || status == 1)) {
                    aliyun.downloadOtaFile();
                }
                if (!upgrade) {
                    tvUpgradeState.setVisibility(View.GONE);
                } else {
                    tvUpgradeState.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    public static Fragment newInstance() {
        // The new fragment is kept in the static field as well as returned.
        instance = new SettingFragment();
        return instance;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy()");
        super.onDestroy();
        // Clears the shared update flag and any pending row so nothing carries over. Unregistering
        // needs getContext() to still return the context the receiver was registered on.
        Aliyun.otaGetting = false;
        pageSchedule = 0;
        getContext().unregisterReceiver(receiver);
    }

    /**
     * Handles the app broadcasts listed in setIntentFilter. Each action refreshes a row, continues
     * a pending navigation, or moves the firmware update flow forward.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(TAG, "action = " + action);
            if (action.equals("com.obneno.ring.ACTION_FIND_WRISTBAND_SUCCESSFUL")) {
                // A success toast appears only if more than 1000 ms have passed since the previous
                // success broadcast. The time is stored on every broadcast, even suppressed ones,
                // so broadcasts arriving less than a second apart produce only the first toast.
                if (System.currentTimeMillis() - TOAST_FIND_SUCCESS_TIME > 1000) {
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getContext(), getString(R.string.search_success), Toast.LENGTH_LONG).show();
                        }
                    });
                }
                TOAST_FIND_SUCCESS_TIME = System.currentTimeMillis();
            } else if (action.equals("com.obneno.ring.ACTION_CHK_DISPLAY")) {
                chkDisplay();
            } else if (action.equals("com.obneno.ring.ACTION_CHK_RESTORE")) {

            } else if (action.equals("com.obneno.ring.ACTION_CHK_UPGRADE")) {
                chkUpgrade();
            } else if (action.equals("com.obneno.ring.ACTION_SET_TIME_SUCCESSFUL")) {
                // The time-sync broadcast marks the reconnect as usable, so the row recorded by
                // onClick is opened now.
                chkPageSchedule();
            } else if (action.equals("com.obneno.ring.ACTION_OTA_SEARCHED")) {
                // When chkOta reports newer firmware, the battery must be adequate before
                // downloading. Low means under 50% and a batt_status other than 1. For example,
                // 40% with status 3 shows the low-battery dialog, while 40% with status 1
                // downloads.
                if (aliyun.chkOta()) {
                    boolean lowBatt = false;
                    int status = (Integer) SPUtils.get(mContext, "batt_status", 3);
                    int percentage = (Integer) SPUtils.get(mContext, "batt_percentage", 0);
                    if (percentage < 50 && status != 1) {
                        lowBatt = true;
                    }
                    if (lowBatt) {
                        showLowBattDialog();
                    } else {
                        aliyun.downloadOtaFile();
                    }
                } else {
                    showLatestDialog();
                }
            } else if (action.equals("com.obneno.ring.ACTION_OTA_REQUEST")) {
                showOTAUpdateDialog();
            } else if (action.equals("com.obneno.ring.ACTION_READ_FIRMWARE_VERSION")) {


                // Re-reads the contacts capability after the firmware version has been read, and
                // shows or hides the contacts row to match.
                Boolean bContacts = (Boolean) SPUtils.get(getContext(), "has_contacts", false);
                if (bContacts) {
                    rlContact.setVisibility(View.VISIBLE);
                } else {
                    rlContact.setVisibility(View.GONE);
                }
            }
        }
    };


    /**
     * Lists the seven actions the receiver listens for. The receiver's branch for
     * ACTION_CHK_RESTORE is not reached, because that action is not added here.
     */
    private static IntentFilter setIntentFilter() {
        Log.i(TAG, "setIntentFilter()");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.obneno.ring.ACTION_FIND_WRISTBAND_SUCCESSFUL");
        intentFilter.addAction("com.obneno.ring.ACTION_CHK_DISPLAY");
        intentFilter.addAction("com.obneno.ring.ACTION_CHK_UPGRADE");
        intentFilter.addAction("com.obneno.ring.ACTION_SET_TIME_SUCCESSFUL");
        intentFilter.addAction("com.obneno.ring.ACTION_OTA_SEARCHED");
        intentFilter.addAction("com.obneno.ring.ACTION_OTA_REQUEST");
        intentFilter.addAction("com.obneno.ring.ACTION_READ_FIRMWARE_VERSION");
        return intentFilter;
    }

    private void chkPageSchedule() {
        // A pending row is dropped if another screen is in front by the time sync finishes. This
        // stops a delayed push from covering the user's current screen.
        if (!mainActivity.getCurrentFragment().equals(SettingFragment.class.getName())) {
            pageSchedule = 0;
            return;
        }
        switch (pageSchedule) {
            case R.id.rl_alarm://闹钟画面
                pushFragment(AlarmFragment.newInstance());
                break;
            case R.id.rl_notify://消息提示画面
                pushFragment(NotificationSettingsFragment.newInstance());
                break;
            case R.id.rl_search://查找手环
                //获取手环震动设置，判断是否弹出开启消息提醒
                if (checkVibrateEnable()) {
                    Intent intent = new Intent("com.obneno.ring.ACTION_FIND_WRISTBAND");
                    getContext().sendBroadcast(intent);
                }
                break;
            case R.id.rl_photo://拍照设置
                pushFragment(PhotoFragment2.newInstance(rootView.getWidth(), rootView.getHeight()));
                break;
            case R.id.rl_features:
                pushFragment(FeaturesFragment.newInstance());
                break;
        }
        // The pending row is cleared after every dispatch, including ids with no case, so each
        // reconnect opens at most one screen.
        pageSchedule = 0;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the camera request code is handled. Each returned permission is checked, and the
        // photo screen opens once CAMERA is granted, whatever the storage result.
        if (requestCode == PERMISSION_REQUEST_CODE_CAMERA) {
            if (grantResults.length > 0) {
                for (int i = 0; i < grantResults.length; i++) {
                    if (permissions[i].equals(Manifest.permission.CAMERA)) {//如果获取到了拍照权限
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            pushFragment(PhotoFragment2.newInstance(rootView.getWidth(), rootView.getHeight()));
                            isClickPhoto =true;
                        }
                    }
                }
            }
        }
    }
}
