/*
 * Screen for creating or editing an alarm. init sets up the title bar and collects the weekday
 * check boxes. When an AlarmModel arrives in the intent extra, it copies the model's time, name
 * and repeat days into the controls. Pressing the right-hand text runs initConfig, which cancels
 * the alarm the model had, writes the picker time, name, checked days and status "open" into the
 * model, updates or saves it, schedules it through AlarmUtils, broadcasts the smart-alarm action
 * and closes. start is the entry point, and passing null opens the screen for a new alarm.
 */
package com.obneno.ring.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.obneno.ring.R;
import com.obneno.ring.model.AlarmModel;
import com.obneno.ring.utils.AlarmUtils;

import java.util.ArrayList;
import java.util.List;

public class AddAlarmActivity extends BaseActivity {

    private static final String EXTRA = "extra";
    ImageView iv_left;
    LinearLayout ll_back;
    TextView tv_left;
    TextView tv_title;
    TextView tv_right;
    TimePicker timePicker;
    EditText edt_name;
    TextView tv_repeat;
    LinearLayout ll_week;

    /**
     * Holds only the CheckBox children of ll_week in layout order; a box's position here is the
     * day number stored in repeat_time.
     */
    private List<CheckBox> checkBoxes;

    private AlarmModel alarmModel;

    private int hour;
    private int minute;

    @Override
    protected int getResourceId() {
        return R.layout.activity_add_alarm;
    }

    @Override
    protected void init() {
        iv_left.setImageResource(R.drawable.arrow_left_white);
        tv_left.setText(getString(R.string.back));
        tv_left.setTextColor(getResources().getColor(R.color.white));
        tv_title.setText("");
        tv_right.setText(getString(R.string.save));
        tv_right.setTextColor(getResources().getColor(R.color.white));

        timePicker.setIs24HourView(false);

        checkBoxes = new ArrayList<>();
        for (int i = 0; i < ll_week.getChildCount(); i++) {
            // Other children are skipped, so labels or spacers in the row do not shift the day
            // indices.
            if (ll_week.getChildAt(i) instanceof CheckBox) {
                CheckBox checkBox = (CheckBox) ll_week.getChildAt(i);
                checkBoxes.add(checkBox);
            }
        }

        hour = timePicker.getCurrentHour();
        minute = timePicker.getCurrentMinute();

        alarmModel = (AlarmModel) getIntent().getSerializableExtra(EXTRA);
        if (alarmModel != null) {
            // Hour and minute are stored as strings, so a value that is not a number throws
            // NumberFormatException here.
            hour = Integer.parseInt(alarmModel.getHour());
            minute = Integer.parseInt(alarmModel.getMinutes());
            timePicker.setCurrentHour(hour);
            timePicker.setCurrentMinute(minute);

            edt_name.setText(alarmModel.getName());
            edt_name.setSelection(alarmModel.getName().length());

            //若选择的时间就是只有一次，则把所有的checkbox取消选中
            if (alarmModel.getRepeat_time().length() == 0) {
                for (CheckBox checkBox : checkBoxes) {
                    checkBox.setChecked(false);
                }
            } else {
                // repeat_time holds check box indices joined by ';'. For example "0;2;6" checks
                // the first, third and seventh boxes, and an index past the last box throws
                // IndexOutOfBoundsException.
                String[] repeats = alarmModel.getRepeat_time().split(";");
                for (String repeat : repeats) {
                    checkBoxes.get(Integer.parseInt(repeat)).setChecked(true);
                }
            }
        }

        //时间选择监听
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int hour, int minute) {
                AddAlarmActivity.this.hour = hour;
                AddAlarmActivity.this.minute = minute;
            }
        });
    }

    /**
     * The view binder wires this to the back row and the right-hand text; other ids are ignored.
     */
    public void onClic(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.tv_right:
                initConfig();
                break;
        }
    }

    private void initConfig() {
        // The stored id is used to cancel before any field changes, and startAlarmClock below then
        // schedules with the new values.
        if (alarmModel != null) {
            AlarmUtils.cancelAlarmClock(this, (int) alarmModel.getId());
        }

        int hour = timePicker.getCurrentHour();//时
        int minute = timePicker.getCurrentMinute();//分

        if (alarmModel != null) {
            alarmModel.setName(edt_name.getText().toString().trim());
            alarmModel.setStatus("open");
            alarmModel.setHour(hour + "");
            alarmModel.setMinutes(minute + "");
            alarmModel.setRepeat_time(getCheckDay());
            // A new alarm_id is taken from the current time each time the alarm is saved,
            // including edits.
            alarmModel.setAlarm_id(System.currentTimeMillis());
            // An edited model updates its existing row by id, while the else branch saves a new
            // model.
            alarmModel.update(alarmModel.getId());
            AlarmUtils.startAlarmClock(this, alarmModel);
        } else {
            AlarmModel alarmModel = new AlarmModel();
            alarmModel.setName(edt_name.getText().toString().trim());
            alarmModel.setHour(hour + "");
            alarmModel.setMinutes(minute + "");
            alarmModel.setRepeat_time(getCheckDay());
            alarmModel.setStatus("open");
            alarmModel.setAlarm_id(System.currentTimeMillis());
            alarmModel.save();
            AlarmUtils.startAlarmClock(this, alarmModel);
        }
        //发送广播
        sendBroadcast(new Intent("com.obneno.ring.ACTION_SET_SMART_ALARM"));

        finish();
    }

    /**
     * Joins the indices of the checked boxes with ';'. For example, with boxes 1 and 4 checked the
     * loop builds ";1;4" and the leading separator is removed, giving "1;4". With nothing checked
     * it returns "", which init reads back as a one-time alarm.
     */
    private String getCheckDay() {
        String repeat = "";
        for (int i = 0; i < checkBoxes.size(); i++) {
            if (checkBoxes.get(i).isChecked()) {
                repeat = repeat + ";" + i;
            }
        }
        if (repeat.length() > 0) {
            repeat = repeat.replaceFirst(";", "");
        }

        return repeat;
    }

    public static void start(Context context, AlarmModel alarmModel) {
        Intent intent = new Intent(context, AddAlarmActivity.class);
        // With no extra, init reads null and the screen opens for a new alarm.
        if (alarmModel != null) {
            intent.putExtra(EXTRA, alarmModel);
        }
        context.startActivity(intent);
    }
}
