/*
 * Holds one sleep sample for LitePal storage: the time received as a string, the device status, a
 * millisecond value and an awake value. Access is through plain getters and setters.
 */
package com.obneno.ring.model;

import org.litepal.crud.DataSupport;

public class SleepModel extends DataSupport {
    private String received_time;
    private int device_status;
    private long millis;
    private int awake;

    public int getAwake() {
        return awake;
    }

    public void setAwake(int awake) {
        this.awake = awake;
    }

    public String getReceived_time() {
        return received_time;
    }

    public void setReceived_time(String received_time) {
        this.received_time = received_time;
    }

    public long getMillis() {
        return millis;
    }

    public void setMillis(long millis) {
        this.millis = millis;
    }

    public int getDevice_status() {
        return device_status;
    }

    public void setDevice_status(int device_status) {
        this.device_status = device_status;
    }

}
