/*
 * Holds one action sample from the device: time received, flags, count, long-sit and take-photo
 * markers, distance, upload marker and heart rate. As a LitePal DataSupport subclass it can be
 * stored as a database row. It also implements Parcelable, so it can be passed between Android
 * components. writeToParcel and the Parcel constructor must list the fields in the same order and
 * with the same types.
 */
package com.obneno.ring.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.litepal.crud.DataSupport;

public class ActionModel extends DataSupport implements Parcelable {
    private String received_time;
    private int device_flag;
    private int device_status;
    private String count;
    private String isLongSit;
    private String isTakePhoto;
    private long id;
    private long far;
    private String isUpload;
    private int heartRate;

    /**
     * Kept public next to the protected Parcel constructor, so an empty instance can be created
     * and filled through the setters.
     */
    public ActionModel() {
    }

    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getIsUpload() {
        return isUpload;
    }

    public void setIsUpload(String isUpload) {
        this.isUpload = isUpload;
    }

    public long getFar() {
        return far;
    }

    public void setFar(long far) {
        this.far = far;
    }

    public String getReceived_time() {
        return received_time;
    }

    public void setReceived_time(String received_time) {
        this.received_time = received_time;
    }

    public int getDevice_flag() {
        return device_flag;
    }

    public void setDevice_flag(int device_flag) {
        this.device_flag = device_flag;
    }

    public int getDevice_status() {
        return device_status;
    }

    public void setDevice_status(int device_status) {
        this.device_status = device_status;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getIsLongSit() {
        return isLongSit;
    }

    public void setIsLongSit(String isLongSit) {
        this.isLongSit = isLongSit;
    }

    public String getIsTakePhoto() {
        return isTakePhoto;
    }

    public void setIsTakePhoto(String isTakePhoto) {
        this.isTakePhoto = isTakePhoto;
    }

    /**
     * Returns 0 because none of the fields is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is id, device_flag, device_status, count, isLongSit, isTakePhoto,
     * received_time, far, isUpload, heartRate. If a field is added, removed or moved here but not
     * in the constructor, every later value is read from the wrong offset.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeInt(this.device_flag);
        dest.writeInt(this.device_status);
        dest.writeString(this.count);
        dest.writeString(this.isLongSit);
        dest.writeString(this.isTakePhoto);
        dest.writeString(this.received_time);
        dest.writeLong(this.far);
        dest.writeString(this.isUpload);
        dest.writeInt(this.heartRate);
    }

    /**
     * Reads back in exactly the order writeToParcel wrote. A long is read for id and far, an int
     * for the flags and heartRate, and a string for the rest.
     */
    protected ActionModel(Parcel in) {
        this.id = in.readLong();
        this.device_flag = in.readInt();
        this.device_status = in.readInt();
        this.count = in.readString();
        this.isLongSit = in.readString();
        this.isTakePhoto = in.readString();
        this.received_time = in.readString();
        this.far = in.readLong();
        this.isUpload = in.readString();
        this.heartRate = in.readInt();
    }

    /**
     * Parcelable requires this static CREATOR to rebuild instances and typed arrays when
     * unparcelling.
     */
    public static final Creator<ActionModel> CREATOR = new Creator<ActionModel>() {
        @Override
        public ActionModel createFromParcel(Parcel source) {
            return new ActionModel(source);
        }

        @Override
        public ActionModel[] newArray(int size) {
            return new ActionModel[size];
        }
    };
}
