/*
 * Shows a settings screen for three device options and keeps their values in preferences through
 * SPUtils. init loads the stored values into the widgets and only then attaches this fragment as
 * their listener. Switch flips arrive at onCheckedChanged, and row taps arrive at onClick through
 * the view binder. Each change is saved first and then announced with a broadcast:
 * ACTION_SET_LONGSIT carries an on/off extra and ACTION_SET_DISPLAY carries none. The long-sit
 * switch and its dialog work together, because turning the switch on opens the interval dialog,
 * and that dialog's dismiss listener turns the switch back off if no interval was confirmed.
 */
package com.obneno.ring.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.kyleduo.switchbutton.SwitchButton;
import com.obneno.ring.R;
import com.obneno.ring.utils.SPUtils;

public class FeaturesFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {

    public static final String TAG = FeaturesFragment.class.getSimpleName();
    public static final boolean DEBUG = true;

    public static FeaturesFragment newInstance() {
        return new FeaturesFragment();
    }

    /**
     * Assigned by FeaturesFragment$$ViewBinder and cleared by its unbind; they are package-private
     * so the binder can set them.
     */
    TextView tv_title;
    ImageView iv_left;
    TextView tvLeft;

    RelativeLayout rl_timeFormat;
    TextView tv_timeFormat;
    RelativeLayout rl_longsit;
    SwitchButton sb_longsit;
    TextView tv_longsit_time;
    SwitchButton sb_liftarm;

    @Override
    protected void init() {
        // A locale whose country is RU gets a fixed Russian title instead of the features string
        // resource; only the country is checked, not the language.
        if (getResources().getConfiguration().locale.getCountry().equals("RU")) {
            tv_title.setText("Функции");
        } else {
            tv_title.setText(getString(R.string.features));
        }
        iv_left.setImageResource(R.drawable.arrow_left_white);
        tvLeft.setText(getString(R.string.back));
        tvLeft.setTextColor(getResources().getColor(R.color.white));

        // A stored format of 0 shows the time-only label, and any other value shows the
        // time-and-date label, matching the two picker entries in showTimeFormatDialog.
        tv_timeFormat.setText((Integer) SPUtils.get(getContext(), "display_time_format", 0) == 0 ? getResources().getString(R.string.display_time_only) : getResources().getString(R.string.display_time_date));
        int longSitTime = (int) SPUtils.get(getContext(), "long_sit_time", 60);
        // Only 60, 90 and 120 have picker entries, so any other stored value, for example 45, is
        // rewritten to 60, and the re-read below then shows 60.
        if (longSitTime != 60 && longSitTime != 90 && longSitTime != 120) {
            SPUtils.put(getContext(), "long_sit_time", 60);
        }

        boolean longsit = (boolean) SPUtils.get(getContext(), "long_sit", false);
        // setChecked runs before the listener is attached, so restoring the saved state does not
        // reach onCheckedChanged and open the interval dialog.
        sb_longsit.setChecked(longsit);
        sb_longsit.setOnCheckedChangeListener(this);
        if (longsit) {
            int time = (int) SPUtils.get(getContext(), "long_sit_time", 60);
            tv_longsit_time.setText(time + getString(R.string.minutes));
            tv_longsit_time.setVisibility(View.VISIBLE);
        } else {
            tv_longsit_time.setVisibility(View.GONE);
        }

        // Lift-to-view is stored as an int, 0 or 1, and any non-zero value counts as on.
        boolean liftArmState = (int) SPUtils.get(getContext(), "display_lift_to_view", 0) != 0;
        sb_liftarm.setChecked(liftArmState);
        sb_liftarm.setOnCheckedChangeListener(this);

        chkTimeFormatUI();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected int getResourceId() {
        return R.layout.fragment_features;
    }

    @Override
    public void onCheckedChanged(CompoundButton switchButton, boolean isChecked) {
        Intent it;

        switch (switchButton.getId()) {
            case R.id.sb_longsit:
                // Turning the switch on saves nothing yet; 'long_sit' becomes true only when the
                // dialog is confirmed.
                if (isChecked) {
                    showLongSitSetDialog();
                } else {
                    tv_longsit_time.setVisibility(View.GONE);
                    SPUtils.put(getContext(), "long_sit", false);

                    it = new Intent("com.obneno.ring.ACTION_SET_LONGSIT");
                    it.putExtra("long_sit", false);
                    getContext().sendBroadcast(it);
                }

                break;

            case R.id.sb_liftarm:
                SPUtils.put(getContext(), "display_lift_to_view", isChecked ? 1 : 0);
                // The intent carries no extras, so the new value exists only in the preference
                // written just above.
                it = new Intent("com.obneno.ring.ACTION_SET_DISPLAY");
                getContext().sendBroadcast(it);

                break;

            default:
                break;
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                popFragment();
                break;

            case R.id.rl_timeFormat:
                showTimeFormatDialog();
                break;

            case R.id.rl_longsit:
                // The row opens the dialog only while the feature is on; with the switch off, a
                // tap does nothing.
                if (sb_longsit.isChecked()) {
                    showLongSitSetDialog();
                }

                break;

            default:
                break;
        }
    }

    /**
     * 根据固件版本选择性更改UI布局
     */
    private void chkTimeFormatUI() {
        if (DEBUG) Log.i(TAG, "chkTimeFormatUI()");

        rl_timeFormat.setVisibility(View.GONE);

        char ringType;
        String firmwareVersion = (String) SPUtils.get(getContext(), "firmware_version", "");

        // Only an 11-character version string is examined, so the default empty string or any
        // other length keeps the row hidden. Character 0 selects the type and character 1 the
        // variant. For an 11-character string starting with '31', '41' or '44' the row is shown,
        // while one starting with '34' stays hidden.
        if (firmwareVersion.length() == 11) {
            ringType = firmwareVersion.substring(0, 1).charAt(0);

            if (ringType == '3') {
                if (firmwareVersion.substring(1, 2).equals("1")) {
                    rl_timeFormat.setVisibility(View.VISIBLE);
                }
            } else if (ringType == '4') {
                if (firmwareVersion.substring(1, 2).equals("1")||firmwareVersion.substring(1, 2).equals("4")) {
                    rl_timeFormat.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 滚轮选择菜单 - 显示时间格式
     */
    private void showTimeFormatDialog() {
        if (DEBUG) Log.i(TAG, "showTimeFormatDialog()");
        // The title, buttons and picker come from this shared layout and are looked up in the
        // dialog after it is shown.
        View numPicker = LayoutInflater.from(getContext()).inflate(R.layout.item_num_picker, null);
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
        builder.customView(numPicker, false);
        final MaterialDialog materialDialog = builder.show();
        TextView tv_positive = (TextView) materialDialog.findViewById(R.id.tv_positive);
        TextView tv_negative = (TextView) materialDialog.findViewById(R.id.tv_negative);
        TextView tv_title = (TextView) materialDialog.findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.display_time_format));
        final NumberPicker numberPickerFormat = (NumberPicker) materialDialog.findViewById(R.id.numberPicker);
        // Blocking descendant focus keeps the picker's text field from taking focus, so a value is
        // chosen by scrolling rather than typing.
        numberPickerFormat.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // The minimum stays at the default 0, so indices 0 and 1 line up with the two labels and
        // with the stored format value.
        numberPickerFormat.setMaxValue(1);
        numberPickerFormat.setDisplayedValues(new String[]{getResources().getString(R.string.display_time_only), getResources().getString(R.string.display_time_date)});
        numberPickerFormat.setValue((int) SPUtils.get(getContext(), "display_time_format", 0));
        tv_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int formatValue = numberPickerFormat.getValue();
                if (DEBUG) Log.i(TAG, "formatValue = " + formatValue);
                tv_timeFormat.setText(formatValue == 0 ? getResources().getString(R.string.display_time_only) : getResources().getString(R.string.display_time_date));
                // Stores the picker index itself: 0 for time only, 1 for time and date.
                SPUtils.put(getContext(), "display_time_format", formatValue);
                materialDialog.dismiss();

                Intent it = new Intent("com.obneno.ring.ACTION_SET_DISPLAY");
                getContext().sendBroadcast(it);
            }
        });
        tv_negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                materialDialog.dismiss();
            }
        });
    }

    private void showLongSitSetDialog() {
        View numPicker = LayoutInflater.from(getContext()).inflate(R.layout.item_num_picker, null);
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
        builder.customView(numPicker, false);
        final MaterialDialog materialDialog = builder.show();
        TextView tv_positive = (TextView) materialDialog.findViewById(R.id.tv_positive);
        TextView tv_negative = (TextView) materialDialog.findViewById(R.id.tv_negative);
        TextView tv_title = (TextView) materialDialog.findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.longsit_notify));
        final NumberPicker numberPickerInterval = (NumberPicker) materialDialog.findViewById(R.id.numberPicker);
        numberPickerInterval.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Picker index i stands for values[i] minutes, so index 1 stores 90.
        final String[] values = new String[]{"60", "90", "120"};
        numberPickerInterval.setMinValue(0);
        numberPickerInterval.setMaxValue(2);
        numberPickerInterval.setDisplayedValues(values);
        int intervalValueUI = (int) SPUtils.get(getContext(), "long_sit_time", 60);
        // Maps the stored minutes back to an index; an unlisted value leaves the picker at its
        // initial index 0, which shows 60.
        switch (intervalValueUI) {
            case 60:
                numberPickerInterval.setValue(0);
                break;
            case 90:
                numberPickerInterval.setValue(1);
                break;
            case 120:
                numberPickerInterval.setValue(2);
                break;
            default:
                break;
        }
        tv_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                materialDialog.dismiss();
                // Saves both the enabled flag and the interval; the label is rebuilt from the same
                // entry, so index 2 shows 120 followed by the minutes string.
                SPUtils.put(getContext(), "long_sit", true);
                SPUtils.put(getContext(), "long_sit_time", Integer.parseInt(values[numberPickerInterval.getValue()]));
                tv_longsit_time.setText(Integer.parseInt(values[numberPickerInterval.getValue()]) + getString(R.string.minutes));
                tv_longsit_time.setVisibility(View.VISIBLE);

                Intent it = new Intent("com.obneno.ring.ACTION_SET_LONGSIT");
                it.putExtra("long_sit", true);
                getContext().sendBroadcast(it);
            }
        });
        tv_negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                materialDialog.dismiss();
            }
        });
        // Runs after both confirm and cancel. After confirm, 'long_sit' is already true, so the
        // switch stays on. After cancel, if the feature was off, unchecking the switch re-enters
        // onCheckedChanged with false, which hides the time, stores false and broadcasts the off
        // action.
        materialDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                boolean onOffLongSit = (boolean) SPUtils.get(getContext(), "long_sit", false);
                if (!onOffLongSit) {
                    sb_longsit.setChecked(false);
                }
            }
        });
    }
}
