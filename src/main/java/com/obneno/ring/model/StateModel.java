/*
 * Holds one device state sample: sync and current flags, receive and base times, minutes, state,
 * steps, heart rate, long-sit and take-photo values, and the device address. It is a LitePal row.
 * Its no-argument update() finds the row's database id by reading LitePal's private baseObjId
 * field through reflection on DataSupport, and then calls the inherited update(long). That works
 * only for an instance LitePal has already loaded or saved.
 */
package com.obneno.ring.model;

import android.util.Log;

import java.lang.reflect.Field;

import org.litepal.crud.DataSupport;

public class StateModel extends DataSupport {
    private int isSync;
    private int isCurrent;
    private long recvTime;
    private long baseTime;
    private int mins;
    private int state;
    private int steps;
    private int hr;
    private int longsit;
    private int takePic;
    private String address;

    public StateModel() {

    }

    /**
     * recvTime and baseTime are taken as int and widened into the long fields. Times beyond the
     * int range have to be set through the long setters instead. The address is not set here.
     */
    public StateModel(int isSync, int isCurrent, int recvTime, int baseTime, int mins, int state, int steps, int hr, int longsit, int takePic) {
        this.isSync = isSync;
        this.isCurrent = isCurrent;
        this.recvTime = recvTime;
        this.baseTime = baseTime;
        this.mins = mins;
        this.state = state;
        this.steps = steps;
        this.hr = hr;
        this.longsit = longsit;
        this.takePic = takePic;
    }

    public void setIsSync(int isSync) {
        this.isSync = isSync;
    }

    public int getIsSync() {
        return isSync;
    }

    public void setIsCurrent(int isCurrent) {
        this.isCurrent = isCurrent;
    }

    public int getIsCurrent() {
        return isCurrent;
    }

    public void setRecvTime(long recvTime) {
        this.recvTime = recvTime;
    }

    public long getRecvTime() {
        return recvTime;
    }

    public void setBaseTime(long baseTime) {
        this.baseTime = baseTime;
    }

    public long getBaseTime() {
        return baseTime;
    }

    public void setMins(int mins) {
        this.mins = mins;
    }

    public int getMins() {
        return mins;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public int getSteps() {
        return steps;
    }

    public void setHr(int hr) {
        this.hr = hr;
    }

    public int getHr() {
        return hr;
    }

    public void setLongsit(int longsit) {
        this.longsit = longsit;
    }

    public int getLongsit() {
        return longsit;
    }

    public void setTakePic(int takePic) {
        this.takePic = takePic;
    }

    public int getTakePic() {
        return takePic;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    // Updates this row by the id LitePal keeps in its private baseObjId field
    public void update() {
        try {
            Field fields[] = DataSupport.class.getDeclaredFields();
            // Goes through every field DataSupport itself declares and logs each name at debug
            // level.
            for (int i = 0; i < fields.length; i++) {
                String fieldName = fields[i].getName();
                Log.d("Field",fields[i].getName());
                if (fieldName.equals("baseObjId")) {
                    // Access is opened only around the read and then closed again.
                    fields[i].setAccessible(true);
                    long objId = fields[i].getLong(this);
                    fields[i].setAccessible(false);
                    // Sets state to 0 on this object just before every update, so any state a
                    // caller set beforehand is replaced.
                    this.state = 0;
                    // Asks LitePal to update the row whose id equals the value read from
                    // baseObjId.
                    super.update(objId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
