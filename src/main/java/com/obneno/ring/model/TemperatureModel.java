/*
 * Holds a temperature reading: receive time in milliseconds, an id derived from it, the value, the
 * device address and a unit code. save opens mcbue.db directly, inserts into the temperaturemodel
 * table and closes the database again. temperatureText formats the value for display in Celsius or
 * Fahrenheit. It picks the unit from the stored weather_unit preference, not from this object's
 * unit field.
 */
package com.obneno.ring.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.obneno.ring.app.MyApplication;
import com.obneno.ring.utils.SPUtils;

import java.text.DecimalFormat;

import org.litepal.crud.DataSupport;

public class TemperatureModel extends DataSupport {

    private long recvTime;
    private long id;
    private float temperature;
    private String address;
    private int unit;

    public TemperatureModel() {
    }

    /**
     * Bypasses LitePal and inserts with raw SQL. It returns false when the insert fails.
     */
    @Override
    public boolean save() {
        // try-with-resources closes the database after each insert, whether it succeeds or fails.
        try (SQLiteDatabase db = getDB()) {
            // The id is recvTime in whole seconds. For example, 1,700,000,000,123 ms gives an id
            // of 1,700,000,000, so readings received within the same second get the same id.
            this.id = this.recvTime / 1000;
            // Bound arguments are used, so the address needs no quoting or escaping in the SQL.
            String sql = "insert into temperaturemodel(id,recvTime,address,temperature,unit) values(?,?,?,?,?)";
            db.execSQL(sql, new Object[]{this.id, this.recvTime, this.address, this.temperature, this.unit});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Opens the named database in private mode, or creates it if missing. Each call opens a new
     * handle, which the caller must close.
     */
    private static SQLiteDatabase getDB() {
        return MyApplication.getContext().openOrCreateDatabase("mcbue.db", Context.MODE_PRIVATE, null);
    }

    public long getRecvTime() {
        return recvTime;
    }

    public void setRecvTime(long recvTime) {
        this.recvTime = recvTime;
    }

    public float getTemperature() {
        return temperature;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String temperatureText() {
        // Reads the preference with a default of 0, so a missing setting means Celsius.
        int unit = (int) SPUtils.get(MyApplication.getContext(), "weather_unit", 0);
        DecimalFormat decimalFormat = new DecimalFormat("#.#");
        // Unit 0 shows Celsius. Any other value converts: 36.5 becomes 36.5×1.8+32 = 97.7, shown
        // as "97.7°F". The "#.#" pattern keeps at most one decimal and drops a trailing .0.
        if (unit == 0)
            return decimalFormat.format(temperature) + "°C";
        else
            return decimalFormat.format(temperature * 1.8 + 32) + "°F";
    }
}
