/*
 * Holds one heart-rate sample: id, beats value, time received and the device address. As a LitePal
 * DataSupport subclass it can be stored as a database row. It is also Parcelable, so writeToParcel
 * and the Parcel constructor must stay in step field for field. toString puts quotes around the
 * string fields, so an empty value and a null one look different in logs.
 */
package com.obneno.ring.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.litepal.crud.DataSupport;

public class HeartRateModel extends DataSupport implements Parcelable {
    private int id;
    private int heartRate;
    private String receive_time;
    private String address;

    public HeartRateModel() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public String getReceive_time() {
        return receive_time;
    }

    public void setReceive_time(String receive_time) {
        this.receive_time = receive_time;
    }

    /**
     * Prints null fields as null, so a missing address shows as address='null'.
     */
    @Override
    public String toString() {
        return "HeartRateModel{" +
                "id=" + id +
                ", heartRate=" + heartRate +
                ", receive_time='" + receive_time + '\'' +
                ", address='" + address + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the two ints (id, heartRate) before the two strings (receive_time, address).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.heartRate);
        dest.writeString(this.receive_time);
        dest.writeString(this.address);
    }

    /**
     * Must match the order of writeToParcel. Reading the strings before the ints would misread
     * every value.
     */
    protected HeartRateModel(Parcel in) {
        this.id = in.readInt();
        this.heartRate = in.readInt();
        this.receive_time = in.readString();
        this.address = in.readString();
    }

    /**
     * Uses the fully qualified Parcelable.Creator, so it is the same kind of factory the other
     * models use.
     */
    public static final Parcelable.Creator<HeartRateModel> CREATOR = new Parcelable.Creator<HeartRateModel>() {
        @Override
        public HeartRateModel createFromParcel(Parcel source) {
            return new HeartRateModel(source);
        }

        @Override
        public HeartRateModel[] newArray(int size) {
            return new HeartRateModel[size];
        }
    };
}
