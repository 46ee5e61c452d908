/*
 * Shows and stores the notification choices: one switch per source (calls, SMS and seven chat or
 * social apps) plus a vibration switch. Each switch is persisted as a boolean through SPUtils
 * under its own key. init restores the switches from stored values and only then attaches this
 * fragment as their change listener. onCheckedChanged saves every change. When a switch is turned
 * on, it checks the permission that source needs and asks for it by dialog, runtime request or
 * system settings page. onResume and onRequestPermissionsResult then bring switches and stored
 * values back in line with what the system has granted.
 */
package com.obneno.ring.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.kyleduo.switchbutton.SwitchButton;
import com.obneno.ring.R;
import com.obneno.ring.utils.SPUtils;

import java.util.Set;

import butterknife.BindView;
import butterknife.OnClick;

public class NotificationSettingsFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {

    /**
     * Request codes that onRequestPermissionsResult tells apart. The call switch sends the
     * phone-state code with its runtime request.
     */
    public static final int PERMISSION_REQUEST_CODE_SMS = 1322;
    public static final int PERMISSION_REQUEST_CODE_PHONE_STATE = 1323;
    private static final int PERMISSION_REQUEST = 110;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.iv_left)
    ImageView iv_left;
    @BindView(R.id.sb_call)
    SwitchButton sbCall;
    @BindView(R.id.sb_sms)
    SwitchButton sbSMS;
    @BindView(R.id.sb_wechat)
    SwitchButton sbWeChat;
    @BindView(R.id.sb_qq)
    SwitchButton sbQQ;
    @BindView(R.id.sb_shock)
    SwitchButton sbShock;
    @BindView(R.id.sb_fb)
    SwitchButton sbFB;
    @BindView(R.id.sb_twitter)
    SwitchButton sbTwitter;
    @BindView(R.id.sb_whatsapp)
    SwitchButton sbWhatsApp;
    @BindView(R.id.sb_instagram)
    SwitchButton sbInstagram;
    @BindView(R.id.sb_line)
    SwitchButton sbLine;

    @BindView(R.id.rl_fb)
    RelativeLayout rl_fb;
    @BindView(R.id.rl_twitter)
    RelativeLayout rl_twitter;
    @BindView(R.id.rl_whatsapp)
    RelativeLayout rl_whatsapp;
    @BindView(R.id.rl_instagram)
    RelativeLayout rl_instagram;
    @BindView(R.id.rl_line)
    RelativeLayout rl_line;

    @BindView(R.id.rl_shock)
    RelativeLayout rlShock;

    /**
     * Holds the fragment made by the latest newInstance call. Each call replaces it.
     */
    public static NotificationSettingsFragment instance;

    public static NotificationSettingsFragment newInstance() {
        instance = new NotificationSettingsFragment();
        return instance;
    }

    @Override
    protected int getResourceId() {
        return R.layout.fragment_notify;
    }

    @Override
    protected void init() {
        // The shared title bar is reused here: it gets this screen's title and a back arrow icon.
        tv_title.setText(getString(R.string.notify_settings));
        iv_left.setImageResource(R.drawable.arrow_left_white);
        // Each setting reads as false when its key has never been stored.
        boolean call = (Boolean) SPUtils.get(getContext(), "call_notification", false);
        sbCall.setChecked(call);
        boolean message = (Boolean) SPUtils.get(getContext(), "message_notification", false);
        sbSMS.setChecked(message);
        boolean wechat = (Boolean) SPUtils.get(getContext(), "wechat_notification", false);
        sbWeChat.setChecked(wechat);
        boolean qq = (Boolean) SPUtils.get(getContext(), "qq_notification", false);
        sbQQ.setChecked(qq);
        boolean fb = (Boolean) SPUtils.get(getContext(), "fb_notification", false);
        sbFB.setChecked(fb);
        boolean twitter = (Boolean) SPUtils.get(getContext(), "twitter_notification", false);
        sbTwitter.setChecked(twitter);
        boolean whatsapp = (Boolean) SPUtils.get(getContext(), "whatsapp_notification", false);
        sbWhatsApp.setChecked(whatsapp);
        boolean instagram = (Boolean) SPUtils.get(getContext(), "instagram_notification", false);
        sbInstagram.setChecked(instagram);
        boolean line = (Boolean) SPUtils.get(getContext(), "line_notification", false);
        sbLine.setChecked(line);

        // The vibration switch shows as on when either message_shock or has_bt is stored true.
        // With has_bt, its row is hidden further down.
        boolean messageShock = (Boolean) SPUtils.get(getContext(), "message_shock", false);
        boolean hasBT = (Boolean) SPUtils.get(getContext(), "has_bt", false);
        sbShock.setChecked(messageShock || hasBT);

        // Listeners are attached only after every switch is restored. If they were attached first,
        // each restored true value would run onCheckedChanged, showing permission dialogs and
        // rewriting preferences.
        sbCall.setOnCheckedChangeListener(this);
        sbSMS.setOnCheckedChangeListener(this);
        sbWeChat.setOnCheckedChangeListener(this);
        sbQQ.setOnCheckedChangeListener(this);
        sbFB.setOnCheckedChangeListener(this);
        sbTwitter.setOnCheckedChangeListener(this);
        sbWhatsApp.setOnCheckedChangeListener(this);
        sbInstagram.setOnCheckedChangeListener(this);
        sbLine.setOnCheckedChangeListener(this);
        sbShock.setOnCheckedChangeListener(this);
        // With has_bt, the vibration row is hidden. A call switch that is already on is disabled,
        // so it stays on and cannot be turned off here.
        if (hasBT) {
            rlShock.setVisibility(View.GONE);
            if (call) sbCall.setEnabled(false);
        }
        // The five newer app rows are shown only when the stored firmware version passes
        // chkHas60Push. The empty default used when nothing is stored hides them.
        String version = (String) SPUtils.get(getContext(), "firmware_version", "");
        if (chkHas60Push(version)) {
            rl_fb.setVisibility(View.VISIBLE);
            rl_twitter.setVisibility(View.VISIBLE);
            rl_whatsapp.setVisibility(View.VISIBLE);
            rl_instagram.setVisibility(View.VISIBLE);
            rl_line.setVisibility(View.VISIBLE);
        } else {
            rl_fb.setVisibility(View.GONE);
            rl_twitter.setVisibility(View.GONE);
            rl_whatsapp.setVisibility(View.GONE);
            rl_instagram.setVisibility(View.GONE);
            rl_line.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs each time the fragment returns to the foreground, for example after the user comes
        // back from a settings screen opened by onCheckedChanged. The switches then reflect
        // permissions granted or revoked in the meantime. Once listeners are attached, any switch
        // these checks change also passes through onCheckedChanged, which stores the same false
        // value again.
        chkSMSPermission();
        chkNotificationPermission();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Fetched for every switch change, though only the seven app switches consult it.
        Set<String> sets = NotificationManagerCompat.getEnabledListenerPackages(getContext());
        // Local, so it starts false on each change event. It is set when this app's own package
        // appears among the enabled notification listeners.
        boolean openNotification = false;
        switch (buttonView.getId()) {
            case R.id.sb_call:
                // Only turning a switch on triggers permission checks. Turning it off just stores
                // false below.
                if (isChecked) {
                    Boolean permission_hint_incoming_calls = (Boolean) SPUtils.get(getContext(), "permission_hint_incoming_calls", false);
                    // The explanatory dialog appears only when this hint flag is stored as true.
                    // An absent key reads as false, so the direct request in the else branch is
                    // taken.
                    if (permission_hint_incoming_calls) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setTitle(R.string.permission_allow_contact);
                        builder.setMessage(getString(R.string.permission_phone_state_hint));
                        // The dialog is not cancelable, so it closes only through one of its two
                        // buttons. Both buttons lead to the dismiss listener below, which makes
                        // the permission request.
                        builder.setCancelable(false);
                        builder.setNegativeButton(getString(R.string.not_show_again), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Clearing the flag stops this dialog from appearing the next time
                                // the switch is turned on.
                                SPUtils.put(getContext(), "permission_hint_incoming_calls", false);
                            }
                        });
                        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // With has_bt set, the call switch is locked in the on state, as
                                // in init.
                                boolean hasBT = (Boolean) SPUtils.get(getContext(), "has_bt", false);
                                if (hasBT) {
                                    sbCall.setEnabled(false);
                                }
                            }
                        });
                        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Runtime permissions exist only from API 23, so nothing is
                                // requested on older systems. If any one of the three permissions
                                // is missing, the request asks for all three.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if ((getContext().checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                                            != PackageManager.PERMISSION_GRANTED) || (getContext().checkSelfPermission(Manifest.permission.READ_CONTACTS)
                                            != PackageManager.PERMISSION_GRANTED) || (getContext().checkSelfPermission(Manifest.permission.READ_CALL_LOG)
                                            != PackageManager.PERMISSION_GRANTED)) {
                                        // Requested through the activity, so the system delivers
                                        // the result to the activity's permission callback with
                                        // this request code.
                                        getActivity().requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE,
                                                Manifest.permission.READ_CONTACTS,
                                                Manifest.permission.READ_CALL_LOG
                                        }, PERMISSION_REQUEST_CODE_PHONE_STATE);
                                    }
                                }
                            }
                        });
                        builder.show();
                    } else {
                        // Without the hint, only phone state and contacts are checked and
                        // requested. The call log is left out.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if ((getContext().checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                                    != PackageManager.PERMISSION_GRANTED) || (getContext().checkSelfPermission(Manifest.permission.READ_CONTACTS)
                                    != PackageManager.PERMISSION_GRANTED)) {
                                getActivity().requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE,
                                        Manifest.permission.READ_CONTACTS}, PERMISSION_REQUEST_CODE_PHONE_STATE);
                            }
                        }
                    }
                }
                // Stored as on before any permission is granted. onRequestPermissionsResult resets
                // it if phone state is denied.
                SPUtils.put(getContext(), "call_notification", isChecked);
                break;
            case R.id.sb_sms:
                if (isChecked) {
                    // Same hint-flag scheme as the call switch, under its own key and with SMS
                    // wording.
                    Boolean permission_hint_sms = (Boolean) SPUtils.get(getContext(), "permission_hint_sms", false);
                    if (permission_hint_sms) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setTitle(R.string.permission_allow_sms);
                        builder.setMessage(getString(R.string.permission_sms_hint));
                        builder.setCancelable(false);
                        builder.setNegativeButton(getString(R.string.not_show_again), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SPUtils.put(getContext(), "permission_hint_sms", false);
                            }
                        });
                        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    // SMS permission is not requested at runtime here. If
                                    // RECEIVE_SMS is missing, the app's system details page is
                                    // opened so the user can grant it there. On return,
                                    // chkSMSPermission reads the outcome.
                                    if ((getContext().checkSelfPermission(Manifest.permission.RECEIVE_SMS)
                                            != PackageManager.PERMISSION_GRANTED)) {
                                        // The package: URI points the details screen at this app's
                                        // own package.
                                        Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.obneno.ring"));
                                        startActivity(i);
                                    }
                                }
                            }
                        });
                        builder.show();
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if ((getContext().checkSelfPermission(Manifest.permission.RECEIVE_SMS)
                                    != PackageManager.PERMISSION_GRANTED)) {
                                startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.obneno.ring")));
                            }
                        }
                    }
                }
                // Stored as on at once. If RECEIVE_SMS is still missing when the fragment resumes,
                // chkSMSPermission turns it back off.
                SPUtils.put(getContext(), "message_notification", isChecked);
                break;
            case R.id.sb_wechat:
                if (isChecked) {
                    // Case-insensitive match of this app's package among the packages granted
                    // notification listener access. All matches are scanned, with no early break.
                    for (String s : sets) {
                        if (s.equalsIgnoreCase("com.obneno.ring")) {
                            openNotification = true;
                        }
                    }
                    // Without listener access, the dialog offers the system listener settings, but
                    // the switch still stays on and is stored. chkNotificationPermission clears it
                    // on resume if access is still missing.
                    if (!openNotification) {
                        new MaterialDialog.Builder(getContext()).content(
                                getString(R.string.allow_access_notification))
                                .positiveText(getString(R.string.ok))
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        // Opens the system list of notification listeners, where
                                        // the user can enable this app.
                                        startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
                                    }
                                }).show();
                    }
                }
                SPUtils.put(getContext(), "wechat_notification", isChecked);
                break;
            // Same listener-access flow as the WeChat case, stored under its own key.
            case R.id.sb_qq:
                if (isChecked) {
                    for (String s : sets) {
                        if (s.equalsIgnoreCase("com.obneno.ring")) {
                            openNotification = true;
                        }
                    }
                    if (!openNotification) {
                        new MaterialDialog.Builder(getContext()).content(
                                getString(R.string.allow_access_notification))
                                .positiveText(getString(R.string.ok))
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
                                    }
                                }).show();
                    }
                }
                SPUtils.put(getContext(), "qq_notification", isChecked);
                break;
            case R.id.sb_shock:
                // The vibration setting needs no permission. It is stored and also broadcast, with
                // the new value in the message_shock extra, so a receiver registered for this
                // action can apply it at once.
                SPUtils.put(getContext(), "message_shock", isChecked);
                Intent shock = new Intent("com.obneno.ring.ACTION_SET_VIBRATE");
                shock.putExtra("message_shock", isChecked);
                getContext().sendBroadcast(shock);
                break;
            // Same listener-access flow as the WeChat case.
            case R.id.sb_fb:
                if (isChecked) {
                    for (String s : sets) {
                        if (s.equalsIgnoreCase("com.obneno.ring")) {
                            openNotification = true;
                        }
                    }
                    if (!openNotification) {
                        new MaterialDialog.Builder(getContext()).content(
                                getString(R.string.allow_access_notification))
                                .positiveText(getString(R.string.ok))
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
                                    }
                                }).show();
                    }
                }
                SPUtils.put(getContext(), "fb_notification", isChecked);
                break;
            // Same listener-access flow as the WeChat case.
            case R.id.sb_twitter:
                if (isChecked) {
                    for (String s : sets) {
                        if (s.equalsIgnoreCase("com.obneno.ring")) {
                            openNotification = true;
                        }
                    }
                    if (!openNotification) {
                        new MaterialDialog.Builder(getContext()).content(
                                getString(R.string.allow_access_notification))
                                .positiveText(getString(R.string.ok))
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
                                    }
                                }).show();
                    }
                }
                SPUtils.put(getContext(), "twitter_notification", isChecked);
                break;
            // Same listener-access flow as the WeChat case.
            case R.id.sb_whatsapp:
                if (isChecked) {
                    for (String s : sets) {
                        if (s.equalsIgnoreCase("com.obneno.ring")) {
                            openNotification = true;
                        }
                    }
                    if (!openNotification) {
                        new MaterialDialog.Builder(getContext()).content(
                                getString(R.string.allow_access_notification))
                                .positiveText(getString(R.string.ok))
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
                                    }
                                }).show();
                    }
                }
                SPUtils.put(getContext(), "whatsapp_notification", isChecked);
                break;
            // Same listener-access flow as the WeChat case.
            case R.id.sb_instagram:
                if (isChecked) {
                    for (String s : sets) {
                        if (s.equalsIgnoreCase("com.obneno.ring")) {
                            openNotification = true;
                        }
                    }
                    if (!openNotification) {
                        new MaterialDialog.Builder(getContext()).content(
                                getString(R.string.allow_access_notification))
                                .positiveText(getString(R.string.ok))
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
                                    }
                                }).show();
                    }
                }
                SPUtils.put(getContext(), "instagram_notification", isChecked);
                break;
            // Same listener-access flow as the WeChat case.
            case R.id.sb_line:
                if (isChecked) {
                    for (String s : sets) {
                        if (s.equalsIgnoreCase("com.obneno.ring")) {
                            openNotification = true;
                        }
                    }
                    if (!openNotification) {
                        new MaterialDialog.Builder(getContext()).content(
                                getString(R.string.allow_access_notification))
                                .positiveText(getString(R.string.ok))
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
                                    }
                                }).show();
                    }
                }
                SPUtils.put(getContext(), "line_notification", isChecked);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, which the platform delivers when the request is interrupted,
        // changes nothing.
        if (requestCode == PERMISSION_REQUEST_CODE_SMS) {
            Log.i("AAAAA", "PERMISSION_REQUEST_CODE_SMS");
            if (grantResults.length > 0) {
                // Entries are matched by permission name, not by position. Only RECEIVE_SMS
                // decides the SMS switch, and other permissions in the same result are ignored.
                for (int i = 0; i < grantResults.length; i++) {
                    if (permissions[i].equals(Manifest.permission.RECEIVE_SMS)) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            Log.i("AAAAA", "sms granted");
                            // If this changes the switch state, onCheckedChanged runs as well and
                            // repeats that switch's handling.
                            sbSMS.setChecked(true);
                            SPUtils.put(getContext(), "message_notification", true);
                        } else {
                            Log.i("AAAAA", "sms denied");
                            sbSMS.setChecked(false);
                            SPUtils.put(getContext(), "message_notification", false);
                        }
                    }
                }
            }
        }
        // Only READ_PHONE_STATE decides the call switch. The contacts and call log results in the
        // same array do not affect it.
        if (requestCode == PERMISSION_REQUEST_CODE_PHONE_STATE) {
            Log.i("AAAAA", "PERMISSION_REQUEST_CODE_PHONE_STATE");
            if (grantResults.length > 0) {
                for (int i = 0; i < grantResults.length; i++) {
                    if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            Log.i("AAAAA", "phone state granted");
                            sbCall.setChecked(true);
                            SPUtils.put(getContext(), "call_notification", true);
                            boolean hasBT = (Boolean) SPUtils.get(getContext(), "has_bt", false);
                            if (hasBT) {
                                // Locks the call switch on when has_bt is set, as in init.
                                sbCall.setEnabled(false);
                            }
                        } else {
                            Log.i("AAAAA", "phone state denied");
                            // On denial, the switch and the stored value both go back to off. This
                            // undoes the optimistic save made when the switch was turned on.
                            sbCall.setChecked(false);
                            SPUtils.put(getContext(), "call_notification", false);
                        }
                    }
                }
            }
        }
    }

    /**
     * When this app is not an enabled notification listener, all seven app switches are turned off
     * and stored as false. The call, SMS and vibration settings are left alone. When access is
     * present, nothing changes.
     */
    private void chkNotificationPermission() {
        Set<String> sets = NotificationManagerCompat.getEnabledListenerPackages(getContext());
        boolean openNotification = false;
        for (String s : sets) {
            if (s.equalsIgnoreCase("com.obneno.ring")) {
                openNotification = true;
                // Unlike the loops in onCheckedChanged, this one stops at the first match.
                break;
            }
        }
        if (!openNotification) {
            sbWeChat.setChecked(false);
            sbQQ.setChecked(false);
            sbFB.setChecked(false);
            sbTwitter.setChecked(false);
            sbWhatsApp.setChecked(false);
            sbInstagram.setChecked(false);
            sbLine.setChecked(false);
            SPUtils.put(getContext(), "wechat_notification", false);
            SPUtils.put(getContext(), "qq_notification", false);
            SPUtils.put(getContext(), "fb_notification", false);
            SPUtils.put(getContext(), "twitter_notification", false);
            SPUtils.put(getContext(), "whatsapp_notification", false);
            SPUtils.put(getContext(), "instagram_notification", false);
            SPUtils.put(getContext(), "line_notification", false);
        }
    }

    /**
     * Below API 23 permissions are granted at install, so nothing changes. Otherwise a missing
     * RECEIVE_SMS forces the SMS setting off, and a granted one restores the switch from the
     * stored value.
     */
    private void chkSMSPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ((getContext().checkSelfPermission(Manifest.permission.RECEIVE_SMS)
                    != PackageManager.PERMISSION_GRANTED)) {
                SPUtils.put(getContext(), "message_notification", false);
                sbSMS.setChecked(false);
            } else {
                boolean message = (Boolean) SPUtils.get(getContext(), "message_notification", false);
                sbSMS.setChecked(message);
            }
        }
    }

    // True when the second field of the firmware version, read as hex, is at least 0x60
    private boolean chkHas60Push(String version) {
        // Example: "1.60.2" splits into "1", "60", "2". The field "60" read as hex is 96, which
        // equals 0x60, so the result is true. "1.5F" gives 0x5F, which is 95, so the result is
        // false.
        if (version.equals("")) return false;
        String[] fields = version.split("\\.");
        return Integer.parseInt(fields[1], 16) >= 0x60;
    }

    /**
     * Bound to the back row by the view binder, which debounces taps before calling this.
     */
    @OnClick(R.id.ll_back)
    public void onClick(View view) {
        popFragment();
    }
}
