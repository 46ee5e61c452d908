/*
 * Holds a battery reading for passing between Android components: the percentage as a string, the
 * last charge time as a string and an int status. It is Parcelable but is not a DataSupport
 * subclass, so it is not stored through LitePal.
 */
package com.obneno.ring.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BatteryModel implements Parcelable {
    public BatteryModel() {
    }

    private String battery_percentage;
    private String last_charge_time;
    private int battery_status;
    public String getBattery_percentage() {
        return battery_percentage;
    }

    public void setBattery_percentage(String battery_percentage) {
        this.battery_percentage = battery_percentage;
    }

    public String getLast_charge_time() {
        return last_charge_time;
    }

    public void setLast_charge_time(String last_charge_time) {
        this.last_charge_time = last_charge_time;
    }

    public int getBattery_status() {
        return battery_status;
    }

    public void setBattery_status(int battery_status) {
        this.battery_status = battery_status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order is percentage, then last charge time, then status. The Parcel constructor must
     * read in this same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.battery_percentage);
        dest.writeString(this.last_charge_time);
        dest.writeInt(this.battery_status);
    }

    /**
     * Reads back in the order writeToParcel wrote, so the two strings come before the int.
     */
    protected BatteryModel(Parcel in) {
        this.battery_percentage = in.readString();
        this.last_charge_time = in.readString();
        this.battery_status = in.readInt();
    }

    /**
     * Used by Parcel when it rebuilds BatteryModel objects or arrays.
     */
    public static final Creator<BatteryModel> CREATOR = new Creator<BatteryModel>() {
        @Override
        public BatteryModel createFromParcel(Parcel source) {
            return new BatteryModel(source);
        }

        @Override
        public BatteryModel[] newArray(int size) {
            return new BatteryModel[size];
        }
    };
}
