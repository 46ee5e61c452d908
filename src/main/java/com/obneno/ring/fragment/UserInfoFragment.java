/*
 * Shows and edits the user's profile: sex, age, height, weight, daily step goal and sleep goal,
 * along with the distance, height and weight units. Values live in SPUtils under string keys;
 * initView reads them into the text views and radio buttons, each row's click opens a
 * MaterialDialog with a picker, and confirming writes the new value back and updates the row.
 * Height and weight are stored in both units, so switching a unit radio button only changes which
 * stored value is shown. Unit, step-goal and sleep-goal changes, and the destruction of the
 * fragment, are announced with broadcast intents.
 */
package com.obneno.ring.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obneno.ring.R;
import com.obneno.ring.utils.SPUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Locale;

/**
 * The layout comes from getResourceId and init runs after the views have been bound, since
 * initView dereferences the bound fields directly.
 */
public class UserInfoFragment extends BaseFragment {

    public static final String TAG = "UserInfoFragment";
    public static final boolean DEBUG = false;

    /**
     * Assigned by the view binder, and set back to null again by its unbind.
     */
    ImageView ivLeft;
    TextView tvTitle;
    RelativeLayout rlBackground;
    CircleImageView ivHead;
    TextView tvSex;
    TextView tvAge;
    TextView tvHeight;
    TextView tvWeight;
    TextView tvTarget;
    TextView tvSleep;
    RelativeLayout rlAge;
    RelativeLayout rlSex;
    RelativeLayout rlHeight;
    RelativeLayout rlWeight;
    RelativeLayout rlTarget;
    TextView tv_left;
    RadioButton rb_miles;
    RadioButton rb_km;
    RadioButton rb_foot;
    RadioButton rb_cm;
    RadioButton rb_pounds;
    RadioButton rb_kg;

    /**
     * Captured in init and used by setProfile during onDestroy, so init must have run before the
     * fragment is destroyed.
     */
    private Context context;

    public static UserInfoFragment newInstance() {
        return new UserInfoFragment();
    }

    @Override
    protected int getResourceId() {
        return R.layout.fragment_userinfo;
    }

    @Override
    protected void init() {
        // Context is stored before initView runs; the rest of the class still calls getContext()
        // each time.
        context = getContext();
        initView();
    }

    private void initView() {
        tvTitle.setText(getString(R.string.my_profile));
        tv_left.setText(getString(R.string.back));
        tv_left.setTextColor(getResources().getColor(R.color.white));
        ivLeft.setImageResource(R.drawable.arrow_left_white);

        // A stored 0 is shown as male and any other value as female; with nothing stored the
        // default 0 also shows male. Each cast assumes the stored value has the same type as the
        // default that is passed.
        int sex = (int) SPUtils.get(getContext(), "user_sex", 0);
        tvSex.setText(getString(sex == 0 ? R.string.male : R.string.female));
        int age = (int) SPUtils.get(getContext(), "user_age", 20);
        tvAge.setText(age + " " + getString(R.string.years_old));
        int steps = (int) SPUtils.get(getContext(), "target_steps", 8000);
        tvTarget.setText(steps + " " + getString(R.string.steps));
        int sleep = (int) SPUtils.get(getContext(), "target_sleep", 8);
        tvSleep.setText(sleep + " " + getString(R.string.hours));

        // The radio buttons are set before any listener is attached, so restoring the saved unit
        // neither writes it back nor sends a broadcast.
        String unit = (String) SPUtils.get(getContext(), "unit", "kilometers");
        changeDistUnit(unit);
        // Only the checked side acts. changeDistUnit unchecks the other button, whose listener
        // then sees isChecked false and does nothing, so each switch saves and broadcasts once.
        rb_miles.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    changeDistUnit("miles");
                    SPUtils.put(getContext(), "unit", "miles");

                    // Receivers rely on the broadcast alone and re-read the unit from SPUtils; the
                    // intent carries no extras.
                    Intent intent = new Intent("com.obneno.ring.ACTION_UNIT_CHANGED");
                    getContext().sendBroadcast(intent);
                }
            }
        });

        rb_km.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    changeDistUnit("kilometers");
                    SPUtils.put(getContext(), "unit", "kilometers");

                    Intent intent = new Intent("com.obneno.ring.ACTION_UNIT_CHANGED");
                    getContext().sendBroadcast(intent);
                }
            }
        });


        // Each unit keeps its own stored value, so the label shows user_height in cm or
        // user_height_foot in feet, and no conversion happens at display time.
        String unitH = (String) SPUtils.get(getContext(), "unit_height", "cm");
        changeHeightUnit(unitH);
        if (unitH.equals("cm")) {
            tvHeight.setText(SPUtils.get(getContext(), "user_height", 170) + " " + getString(R.string.cm));
        } else {
            // The default 5.577428 equals cmToFt(170), which keeps it consistent with the 170 cm
            // default for user_height.
            float height_foot = (float) SPUtils.get(getContext(), "user_height_foot", 5.577428f);
            // Two decimals are shown, and a comma or the Arabic decimal separator produced by the
            // device locale becomes a dot; the foot dialog later splits this same format on the
            // dot. Example: 5.577428 becomes "5.58".
            tvHeight.setText(String.format("%.2f", height_foot).replace(",", ".").replace("٫", ".") + " " + getString(R.string.foot));
        }
        // Like the distance pair, the listener only acts on the button that becomes checked, then
        // saves the unit and redraws the label from the value stored for that unit.
        rb_cm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    changeHeightUnit("cm");
                    SPUtils.put(getContext(), "unit_height", "cm");
                    tvHeight.setText(SPUtils.get(getContext(), "user_height", 170) + " " + getString(R.string.cm));
                }
            }
        });
        rb_foot.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    changeHeightUnit("foot");
                    SPUtils.put(getContext(), "unit_height", "foot");
                    float height_foot = (float) SPUtils.get(getContext(), "user_height_foot", 5.577428f);
                    tvHeight.setText(String.format("%.2f", height_foot).replace(",", ".").replace("٫", ".") + " " + getString(R.string.foot));
                }
            }
        });


        String unitW = (String) SPUtils.get(getContext(), "unit_weight", "kg");
        changeWeightUnit(unitW);
        if (unitW.equals("kg")) {
            // user_weight and user_weight_pound are written together by the weight dialog, so
            // whichever unit is active already has a stored number to show.
            tvWeight.setText(SPUtils.get(getContext(), "user_weight", 60) + " " + getString(R.string.kg));
        } else {
            tvWeight.setText(SPUtils.get(getContext(), "user_weight_pound", 132) + " " + getString(R.string.pounds));
        }
        rb_kg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    changeWeightUnit("kg");
                    SPUtils.put(getContext(), "unit_weight", "kg");
                    tvWeight.setText(SPUtils.get(getContext(), "user_weight", 60) + " " + getString(R.string.kg));
                }
            }
        });
        rb_pounds.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    changeWeightUnit("pounds");
                    SPUtils.put(getContext(), "unit_weight", "pounds");
                    tvWeight.setText(SPUtils.get(getContext(), "user_weight_pound", 132) + " " + getString(R.string.pounds));
                }
            }
        });
    }

    /**
     * Shared target of every click listener installed by the view binder, dispatched on view id;
     * ids not listed here, such as iv_head, are ignored.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_sex:
                showGenderDialog();
                break;
            case R.id.rl_age:
                showAgeDialog();
                break;
            case R.id.rl_height:
                showHeightDialog();
                break;
            case R.id.rl_weight:
                showWeightDialog();
                break;
            case R.id.rl_target:
                showStepsTargetDialog();
                break;
            case R.id.ll_back:
                popFragment();
                break;
            case R.id.rlSleep:
                showSleepTargetDialog();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Announces the profile as final when the fragment is destroyed, after every dialog has had
     * its chance to save.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        setProfile();
    }

    /**
     * The two radio buttons in the dialog layout are read back on confirm, and only a checked
     * button changes the stored sex.
     */
    private void showGenderDialog() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_choose_sex, null);
        TextView positive = ButterKnife.findById(view, R.id.tv_positive);
        final TextView negative = ButterKnife.findById(view, R.id.tv_negative);
        final RadioButton rb_woman = ButterKnife.findById(view, R.id.rb_woman);
        final RadioButton rb_man = ButterKnife.findById(view, R.id.rb_man);
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
        builder.customView(view, false);
        final MaterialDialog dialog = builder.show();
        //根据当前进行回显
        int sex = (int) SPUtils.get(getContext(), "user_sex", -1);
        if (sex != -1) {
            rb_man.setChecked(sex == 0);
            rb_woman.setChecked(sex != 0);
        }
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If neither button is checked, confirming only closes the dialog and stores
                // nothing.
                if (rb_man.isChecked()) {
                    tvSex.setText(getString(R.string.male));
                    SPUtils.put(getContext(), "user_sex", 0);
                } else if (rb_woman.isChecked()) {
                    tvSex.setText(getString(R.string.female));
                    SPUtils.put(getContext(), "user_sex", 1);
                }
                dialog.dismiss();
            }
        });
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Age is picked from 1 to 100 and saved as an int under user_age when the dialog is confirmed.
     */
    private void showAgeDialog() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_num_picker, null);
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
        builder.customView(view, false);
        final MaterialDialog materialDialog = builder.show();
        TextView positive = (TextView) materialDialog.findViewById(R.id.tv_positive);
        TextView negative = (TextView) materialDialog.findViewById(R.id.tv_negative);
        TextView title = (TextView) materialDialog.findViewById(R.id.tv_title);
        title.setText(getString(R.string.age));
        final NumberPicker numberPicker = (NumberPicker) materialDialog.findViewById(R.id.numberPicker);
        // Blocking descendant focus stops the picker's text field from taking focus and opening
        // the keyboard, so values can only be changed by scrolling.
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        numberPicker.setMaxValue(100);
        numberPicker.setMinValue(1);
        //根据当前进行回显
        numberPicker.setValue((Integer) SPUtils.get(getContext(), "user_age", 20));

        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvAge.setText(numberPicker.getValue() + " " + getString(R.string.years_old));
                SPUtils.put(getContext(), "user_age", numberPicker.getValue());
                materialDialog.dismiss();
            }
        });
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                materialDialog.dismiss();
            }
        });
    }

    private void showHeightDialog() {
        // The saved height unit decides whether one picker in whole centimetres or two pickers in
        // decimal feet are shown.
        String unitH = (String) SPUtils.get(getContext(), "unit_height", "cm");
        if (unitH.equals("cm")) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_num_picker, null);
            MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
            builder.customView(view, false);
            final MaterialDialog materialDialog = builder.show();
            TextView positive = (TextView) materialDialog.findViewById(R.id.tv_positive);
            TextView negative = (TextView) materialDialog.findViewById(R.id.tv_negative);
            TextView title = (TextView) materialDialog.findViewById(R.id.tv_title);
            final NumberPicker numberPicker = (NumberPicker) materialDialog.findViewById(R.id.numberPicker);
            title.setText(getString(R.string.height));
            numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            numberPicker.setMaxValue(250);
            numberPicker.setMinValue(60);
            //根据当前进行回显
            numberPicker.setValue((Integer) SPUtils.get(getContext(), "user_height", 170));

            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tvHeight.setText(numberPicker.getValue() + " " + getString(R.string.cm));

                    // Both units are written on every confirm so a later unit switch can show a
                    // value straight away. Example: 170 cm stores 170 and cmToFt(170) = 5.577428.
                    SPUtils.put(getContext(), "user_height", numberPicker.getValue());
                    SPUtils.put(getContext(), "user_height_foot", cmToFt(numberPicker.getValue()));

                    materialDialog.dismiss();
                }
            });
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    materialDialog.dismiss();
                }
            });
        } else {
            // The two pickers form a decimal number of feet, whole feet then hundredths, not feet
            // and inches: 5 and 58 mean 5.58 ft.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_num_picker_foot, null);
            MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
            builder.customView(view, false);
            final MaterialDialog materialDialog = builder.show();
            TextView positive = (TextView) materialDialog.findViewById(R.id.tv_positive);
            TextView negative = (TextView) materialDialog.findViewById(R.id.tv_negative);
            TextView title = (TextView) materialDialog.findViewById(R.id.tv_title);
            final NumberPicker number_big = (NumberPicker) materialDialog.findViewById(R.id.numberPicker_big);
            final NumberPicker number_little = (NumberPicker) materialDialog.findViewById(R.id.numberPicker_little);
            title.setText(getString(R.string.height));
            number_big.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            number_little.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            number_big.setMaxValue(8);
            number_big.setMinValue(1);
            number_little.setMaxValue(99);
            number_little.setMinValue(0);
            //根据当前进行回显
            float user_height_foot = (float) SPUtils.get(getContext(), "user_height_foot", 5.577428f);
            String foot = String.format("%.2f", user_height_foot).replace(",", ".").replace("٫", ".");
            String[] footParts = foot.split("\\.");
            number_big.setValue(Integer.parseInt(footParts[0]));
            number_little.setValue(Integer.parseInt(footParts[1]));
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // %02d keeps the hundredths at two digits, so picker values 5 and 7 give 5.07
                    // rather than 5.7.
                    float value = Float.parseFloat(number_big.getValue() + "." + String.format(Locale.US, "%02d", number_little.getValue()));
                    // Values outside 1.96 to 8.2 ft are refused and the dialog stays open. These
                    // bounds roughly match the cm picker's 60 to 250 range: cmToFt(60) ≈ 1.97 and
                    // cmToFt(250) ≈ 8.20.
                    if (value > 8.2f) {
                        return;
                    }
                    if (value < 1.96f) {
                        return;
                    }
                    // The label uses Float's default text, so 5.5 shows as "5.5", while initView
                    // shows two decimals.
                    tvHeight.setText(value + " " + getString(R.string.foot));
                    // The cm value is rounded through ftToCM: 5.58 ft × 30.48 = 170.08, stored as
                    // 170.
                    SPUtils.put(getContext(), "user_height", ftToCM(value));
                    SPUtils.put(getContext(), "user_height_foot", value);

                    materialDialog.dismiss();
                }
            });
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    materialDialog.dismiss();
                }
            });
        }


    }

    private void showWeightDialog() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_num_picker, null);
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
        builder.customView(view, false);
        final MaterialDialog materialDialog = builder.show();
        TextView positive = (TextView) materialDialog.findViewById(R.id.tv_positive);
        TextView negative = (TextView) materialDialog.findViewById(R.id.tv_negative);
        TextView title = (TextView) materialDialog.findViewById(R.id.tv_title);
        title.setText(getString(R.string.weight));
        final NumberPicker numberPicker = (NumberPicker) materialDialog.findViewById(R.id.numberPicker);
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // The active weight unit sets the picker range: 8 to 250 in kg, or 17 to 551 in pounds.
        String unitW = (String) SPUtils.get(getContext(), "unit_weight", "kg");
        if (unitW.equals("kg")) {
            numberPicker.setMaxValue(250);
            numberPicker.setMinValue(8);
            //根据当前进行回显
            numberPicker.setValue((Integer) SPUtils.get(getContext(), "user_weight", 60));
        } else {
            numberPicker.setMaxValue(551);
            numberPicker.setMinValue(17);
            numberPicker.setValue((Integer) SPUtils.get(getContext(), "user_weight_pound", 132));
        }
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the unit read when the dialog opened, so a unit switch made while the
                // dialog is open does not change how the value is saved.
                if (unitW.equals("kg")) {
                    tvWeight.setText(numberPicker.getValue() + " " + getString(R.string.kg));
                    SPUtils.put(getContext(), "user_weight", numberPicker.getValue());
                    // The other unit is stored as a rounded conversion: 60 kg becomes
                    // kgToPounds(60) = round(132.28) = 132 lb.
                    SPUtils.put(getContext(), "user_weight_pound", kgToPounds(numberPicker.getValue()));
                } else {
                    tvWeight.setText(numberPicker.getValue() + " " + getString(R.string.pounds));
                    // From pounds the kilograms are rounded the same way: 132 lb becomes
                    // poundsToKg(132) = round(59.87) = 60 kg.
                    SPUtils.put(getContext(), "user_weight", poundsToKg(numberPicker.getValue()));
                    SPUtils.put(getContext(), "user_weight_pound", numberPicker.getValue());
                }
                materialDialog.dismiss();
            }
        });
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                materialDialog.dismiss();
            }
        });
    }

    /**
     * The step goal is chosen from 1000 to 30000 in steps of 1000. Picker index i stands for (i +
     * 1) × 1000, and setDisplayedValues shows those labels in place of the raw indices.
     */
    private void showStepsTargetDialog() {
        int mTargetSteps = (int) SPUtils.get(getContext(), "target_steps", 8000);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_num_picker, null);
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
        builder.customView(view, false);
        final MaterialDialog materialDialog = builder.show();
        TextView positive = (TextView) materialDialog.findViewById(R.id.tv_positive);
        TextView negative = (TextView) materialDialog.findViewById(R.id.tv_negative);
        TextView title = (TextView) materialDialog.findViewById(R.id.tv_title);
        title.setText(getString(R.string.activity_goal));
        final NumberPicker numberPicker = (NumberPicker) materialDialog.findViewById(R.id.numberPicker);
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        numberPicker.setMaxValue(29);
        numberPicker.setMinValue(0);
        String[] stepLabels = new String[30];
        for (int i = 0; i < stepLabels.length; i++) {
            stepLabels[i] = (i + 1) * 1000 + "";
        }
        numberPicker.setDisplayedValues(stepLabels);
        //根据当前进行回显
        if (mTargetSteps != 0) {
            numberPicker.setValue(mTargetSteps / 1000 - 1);
        }
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getContext() != null) {
                    // Converts the index back to steps: index 7 gives 8000, which is saved and
                    // then announced by broadcast.
                    final int target_steps = (numberPicker.getValue() + 1) * 1000;
                    tvTarget.setText(target_steps + " " + getString(R.string.steps));

                    SPUtils.put(getContext(), "target_steps", target_steps);
                    Intent intent = new Intent("com.obneno.ring.ACTION_TARGET_STEPS_CHANGED");
                    getContext().sendBroadcast(intent);
                }

                materialDialog.dismiss();
            }
        });
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                materialDialog.dismiss();
            }
        });
    }

    /**
     * Sleep goal in whole hours, 1 to 24, with 8 as the default.
     */
    private void showSleepTargetDialog() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_num_picker, null);
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
        builder.customView(view, false);
        final MaterialDialog materialDialog = builder.show();
        TextView positive = (TextView) materialDialog.findViewById(R.id.tv_positive);
        TextView negative = (TextView) materialDialog.findViewById(R.id.tv_negative);
        TextView title = (TextView) materialDialog.findViewById(R.id.tv_title);
        title.setText(getString(R.string.sleep_goal));
        final NumberPicker numberPicker = (NumberPicker) materialDialog.findViewById(R.id.numberPicker);
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        numberPicker.setMaxValue(24);
        numberPicker.setMinValue(1);
        //根据当前进行回显
        numberPicker.setValue((Integer) SPUtils.get(getContext(), "target_sleep", 8));

        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvSleep.setText(numberPicker.getValue() + " " + getString(R.string.hours));
                // The dialog is closed before the value is saved and the broadcast is sent; the
                // handler still uses getContext() after the dismissal.
                materialDialog.dismiss();

                SPUtils.put(getContext(), "target_sleep", numberPicker.getValue());
                Intent intent = new Intent("com.obneno.ring.ACTION_TARGET_SLEEP_CHANGED");
                getContext().sendBroadcast(intent);
            }
        });
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                materialDialog.dismiss();
            }
        });
    }

    /**
     * Sends a broadcast with no extras; receivers must read the profile values from SPUtils
     * themselves.
     */
    private void setProfile() {
        Intent intent = new Intent("com.obneno.ring.ACTION_SET_PROFILE");
        context.sendBroadcast(intent);
    }

    /**
     * Any value other than "kilometers" selects miles. The selected button's text is white and the
     * other's is dark blue, and the same rule holds in the two methods below.
     */
    private void changeDistUnit(String unit) {
        if (unit.equals("kilometers")) {
            rb_miles.setChecked(false);
            rb_miles.setTextColor(getResources().getColor(R.color.blue_dark));
            rb_km.setChecked(true);
            rb_km.setTextColor(getResources().getColor(R.color.white));
        } else {
            rb_miles.setChecked(true);
            rb_miles.setTextColor(getResources().getColor(R.color.white));
            rb_km.setChecked(false);
            rb_km.setTextColor(getResources().getColor(R.color.blue_dark));
        }
    }

    private void changeHeightUnit(String unit) {
        if (unit.equals("cm")) {
            rb_foot.setChecked(false);
            rb_foot.setTextColor(getResources().getColor(R.color.blue_dark));
            rb_cm.setChecked(true);
            rb_cm.setTextColor(getResources().getColor(R.color.white));
        } else {
            rb_foot.setChecked(true);
            rb_foot.setTextColor(getResources().getColor(R.color.white));
            rb_cm.setChecked(false);
            rb_cm.setTextColor(getResources().getColor(R.color.blue_dark));
        }
    }

    private void changeWeightUnit(String unit) {
        if (unit.equals("kg")) {
            rb_pounds.setChecked(false);
            rb_pounds.setTextColor(getResources().getColor(R.color.blue_dark));
            rb_kg.setChecked(true);
            rb_kg.setTextColor(getResources().getColor(R.color.white));
        } else {
            rb_pounds.setChecked(true);
            rb_pounds.setTextColor(getResources().getColor(R.color.white));
            rb_kg.setChecked(false);
            rb_kg.setTextColor(getResources().getColor(R.color.blue_dark));
        }
    }

    /**
     * Rounds to the nearest centimetre: 5.577428 ft × 30.48 = 169.99, which gives 170.
     */
    public static int ftToCM(float foot) {
        // 1 foot = 30.48 cm
        return Math.round(foot * 30.48f);
    }

    /**
     * Rounds to whole pounds: 60 kg × 2.2046225 = 132.28, which gives 132.
     */
    public static int kgToPounds(int kg) {
        // 1 kg = 2.2046225 pounds
        return Math.round(2.2046225f * kg);
    }

    /**
     * Rounds to whole kilograms: 132 lb × 0.4535924 = 59.87, which gives 60.
     */
    public static int poundsToKg(int pounds) {
        // 1 pound = 0.4535924 kg
        return Math.round(0.4535924f * pounds);
    }

    // 1 cm = 0.0328084 foot
    public static float cmToFt(int cm) {
        // Unlike the other conversions, this one is not rounded; the two-decimal rounding happens
        // only when the value is formatted for display.
        return 0.0328084f * cm;
    }
}
