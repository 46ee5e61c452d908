/*
 * Holds one sport sample for LitePal storage: the time received as a string, an int count and the
 * device status. Access is through plain getters and setters.
 */
package com.obneno.ring.model;

import org.litepal.crud.DataSupport;

public class SportModel extends DataSupport {
    private String received_time;
    private int count;
    private int device_status;

    public String getReceived_time() {
        return received_time;
    }

    public void setReceived_time(String received_time) {
        this.received_time = received_time;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getDevice_status() {
        return device_status;
    }

    public void setDevice_status(int device_status) {
        this.device_status = device_status;
    }
}
