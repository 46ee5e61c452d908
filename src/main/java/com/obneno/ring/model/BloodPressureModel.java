package com.obneno.ring.model;

import org.litepal.crud.DataSupport;

/**
 * One blood-pressure reading from the ring, stored as a LitePal table row.
 */
public class BloodPressureModel extends DataSupport {
    // The row id, filled by LitePal; the list is ordered by it.
    private int id;
    private int systolicPressure;
    private int diastolicPressure;
    private String receive_time;
    /**
     * The ring that sent the reading, which keeps the readings of different rings apart.
     */
    private String address;

    /**
     * LitePal builds rows through this no-arg constructor.
     */
    public BloodPressureModel() {
    }

    public void setSystolicPressure(int systolicPressure) {
        this.systolicPressure = systolicPressure;
    }

    public void setDiastolicPressure(int diastolicPressure) {
        this.diastolicPressure = diastolicPressure;
    }

    public String getReceive_time() {
        return receive_time;
    }

    public void setReceive_time(String receive_time) {
        this.receive_time = receive_time;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * The display text the pages show, systolic over diastolic, e.g. "120/80".
     */
    @Override
    public String toString() {
        // No spaces around the slash.
        return systolicPressure + "/" + diastolicPressure;
    }
}
