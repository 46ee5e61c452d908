package com.obneno.ring.model;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

/**
 * One alarm, stored by LitePal and passed to AddAlarmActivity as a Serializable extra. id is its
 * own field (LitePal fills it with the row id) so that it survives serialization.
 */
public class AlarmModel extends DataSupport implements Serializable {
    private long id;
    private String name;
    // "open" when on; AlarmClockReceiver writes "gattClose" once a one-shot alarm has fired.
    private String status;
    // Hour (0-23) and minutes as decimal strings.
    private String hour;
    private String minutes;
    // Checked day indexes joined by ";" (0 = Sunday ... 6 = Saturday); "" = one shot.
    private String repeat_time;
    private long alarm_id;

    /**
     * LitePal builds rows through this no-arg constructor.
     */
    public AlarmModel() {
    }

    /**
     * 0 until LitePal has saved the row.
     */
    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getMinutes() {
        return minutes;
    }

    public void setMinutes(String minutes) {
        this.minutes = minutes;
    }

    public String getRepeat_time() {
        return repeat_time;
    }

    /**
     * For example, "1;3;5" means Monday, Wednesday and Friday, which BluetoothLeService sends as
     * bits 1, 3 and 5 (42).
     */
    public void setRepeat_time(String repeat_time) {
        this.repeat_time = repeat_time;
    }

    public void setAlarm_id(long alarm_id) {
        this.alarm_id = alarm_id;
    }
}
