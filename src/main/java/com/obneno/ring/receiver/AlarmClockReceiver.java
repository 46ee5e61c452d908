/*
 * Handles a fired alarm: it loads the AlarmModel named by the "id" extra, then a one-shot alarm
 * (empty repeat_time) gets status "gattClose", is saved and ALARM_SINGLE is posted on EventBus,
 * while a repeating alarm is rescheduled through AlarmUtils.startAlarmClock. Both cases end by
 * broadcasting ALARM_ON. A missing id or record returns before any broadcast.
 */
package com.obneno.ring.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obneno.ring.model.AlarmModel;
import com.obneno.ring.utils.AlarmUtils;

import org.greenrobot.eventbus.EventBus;
import org.litepal.crud.DataSupport;

public class AlarmClockReceiver extends BroadcastReceiver {
    public static final String ALARM_ON = "com.yoho.ring.ALARM_ON";
    public static final String ALARM_SINGLE = "com.yoho.ring.ALARM_ON_SINGLE";

    @Override
    public void onReceive(Context context, Intent intent) {
        long id = intent.getLongExtra("id", -1);
        if (id == -1) {
            Log.e(this.getClass().getName(), "alarm is not available.");
            return;
        }
        AlarmModel alarm = DataSupport.find(AlarmModel.class, id);
        if (alarm == null) {
            return;
        }

        String repeat = alarm.getRepeat_time();
        if (repeat == null || repeat.length() == 0) {//非重复闹钟
            alarm.setStatus("gattClose");
            alarm.update(alarm.getId());
            EventBus.getDefault().post(ALARM_SINGLE);
        } else {//循环闹钟
            AlarmUtils.startAlarmClock(context, alarm);
        }
        context.sendBroadcast(new Intent(ALARM_ON));
    }
}
