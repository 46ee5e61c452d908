/*
 * Holds one day of weather built from a map of strings and packs it into a 20-byte frame for the
 * device. The constructor parses the date, type and high and low temperatures, while the current
 * temperature, humidity and UV index come only from setters. Temperatures that are missing or
 * unreadable are stored as InvalidValue, and toBytes writes each short as two bytes, high byte
 * first.
 */
package com.obneno.ring.weather;

import android.util.Log;

import java.util.Calendar;
import java.util.HashMap;

public class WeatherModel {
    public static final byte CMD = (byte)0xF1;
    public static final byte KEY = 0x04;
    /**
     * Marks a temperature as unknown; it is the largest value a short can hold.
     */
    public static final short InvalidValue = 0x7FFF;

    private short temperature=InvalidValue;
    private short highTemperature=InvalidValue;
    private short lowTemperature=InvalidValue;
    private byte type=0;
    private byte UVIndex=0;
    private byte Humidity=0;
    private byte unit = 1; //0: C; 1:F; Default to F

    private byte year = 19,month = 1,day = 1;

    public void setTemperature(short temperature) {
        this.temperature = temperature;
    }

    public void setHumidity(byte humidity) {
        Humidity = humidity;
    }

    public void setUVIndex(byte UVIndex) {
        this.UVIndex = UVIndex;
    }

    public void setHighTemperature(short highTemperature) {
        // An unknown high is replaced by the current temperature, so setTemperature should be
        // called first; otherwise the high copies whatever temperature holds, InvalidValue by
        // default.
        if(highTemperature == InvalidValue){
            this.highTemperature = temperature;
        }else{
            this.highTemperature = highTemperature;
        }

    }

    public short getHighTemperature() {
        return this.highTemperature;
    }
    public short getLowTemperature() {
        return this.lowTemperature;
    }
    public void setLowTemperature(short temperature) {
        this.lowTemperature = temperature;
    }
    public WeatherModel(HashMap<String,String> weather,byte unit) {
        String[] strdate;
        // Dates look either like month-day, for example "3-15", or like a weekday and month name,
        // for example "Wed, Jan 15", which formateMonthDay turns into "1 15" before splitting on
        // the space. A missing date key throws here, before the try, so the caller sees it.
        if(weather.get("date").contains("-"))
        {
            strdate = weather.get("date").split("-");
        }
        else
        {
            strdate = formateMonthDay(weather.get("date")).split(" ");
        }
        try
        {
            Calendar calendar = Calendar.getInstance();
            this.unit = unit;
            // The year is stored as years past 2000; for example, 2024 becomes 24.
            year = (byte)(calendar.get(Calendar.YEAR)-2000);
            month = (byte)Integer.parseInt(strdate[0]);
            day = (byte)Integer.parseInt(strdate[1]);
            type = (byte)WeatherType.getWeatherid(weather.get("weather"));
            String lowTemper= weather.get("low_temp");
            // The placeholder "--" and a missing key both mean unknown.
            if(lowTemper == null || lowTemper.equals("--")){
                this.lowTemperature = WeatherModel.InvalidValue;
            }else{
                lowTemperature = (short) Integer.parseInt(lowTemper);
            }

            String highTemper= weather.get("hig_temp");
            if(highTemper == null || highTemper.equals("--")){
                this.highTemperature = WeatherModel.InvalidValue;
            }else{
                this.highTemperature = (short)Integer.parseInt(highTemper);
            }
        }
        catch (Exception e)
        {
            // Any parse failure, such as a non-numeric day, lands here; fields set before the
            // failure keep their values, and only the high is reset to unknown.
            e.printStackTrace();
            this.highTemperature = WeatherModel.InvalidValue;
        }
    }
    /**
     * Byte 5 takes the year argument, not the year field. For example, temperature 72 gives bytes
     * 11 and 12 of 0x00 and 0x48, and -5 gives 0xFF and 0xFB; the type fills both bytes 17 and 18.
     */
    public byte[] toBytes(byte len, byte id,byte year){
        byte[] data = new byte[20];
        data[0] = CMD;
        data[1] = KEY;
        data[2] = 0x00;
        data[3] = len;
        data[4] = id;
        data[5] = year;
        data[6] = month;
        data[7] = day;
        data[8] = unit;
        data[9] = Humidity;
        data[10] = UVIndex;
        data[11] = (byte)(temperature>>8);
        data[12] = (byte)(temperature&0x00FF);
        data[13] = (byte)(lowTemperature>>8);
        data[14] = (byte)(this.lowTemperature&0x00FF);
        data[15] = (byte)(highTemperature>>8);
        data[16] = (byte)(this.highTemperature&0x00FF);
        data[17] = this.type;
        data[18] = this.type;
        data[19] = (byte)0xFF;
        // The year argument is logged with 2000 added back.
        Log.d("Weather Model",String.format("%02d-%d-%d",year+2000,month,day));
        return data;
    }

    /**
     * The input is upper-cased first so any letter case matches. Each replacement then works on
     * the result of the previous one: month names first, then the weekday prefix with its comma
     * and space.
     */
    private String formateMonthDay(String m_date){
        String date1 = m_date.toUpperCase();

        if(date1.contains("JAN"))
        {
            date1=date1.replace("JAN", "1");
        }
        if(date1.contains("FEB"))
        {
            date1=date1.replace("FEB", "2");
        }
        if(date1.contains("MAR"))
        {
            date1=date1.replace("MAR", "3");
        }
        if(date1.contains("APR"))
        {
            date1=date1.replace("APR", "4");
        }
        if(date1.contains("MAY"))
        {
            date1=date1.replace("MAY", "5");
        }
        if(date1.contains("JUN"))
        {
            date1=date1.replace("JUN", "6");
        }
        if(date1.contains("JUL"))
        {
            date1=date1.replace("JUL", "7");
        }
        if(date1.contains("AUG"))
        {
            date1=date1.replace("AUG", "8");
        }

        if(date1.contains("SEP"))
        {
            date1=date1.replace("SEP", "9");
        }
        if(date1.contains("OCT"))
        {
            date1=date1.replace("OCT", "10");
        }
        if(date1.contains("NOV"))
        {
            date1=date1.replace("NOV", "11");
        }
        if(date1.contains("DEC"))
        {
            date1=date1.replace("DEC", "12");
        }

        if(date1.contains("WED, "))
        {
            date1=date1.replace("WED, ", "");
        }
        if(date1.contains("SUN, "))
        {
            date1=date1.replace("SUN, ", "");
        }
        if(date1.contains("SAT, "))
        {
            date1=date1.replace("SAT, ", "");
        }
        if(date1.contains("FRI, "))
        {
            date1=date1.replace("FRI, ", "");
        }
        if(date1.contains("THU, "))
        {
            date1=date1.replace("THU, ", "");
        }
        if(date1.contains("TUE, "))
        {
            date1=date1.replace("TUE, ", "");
        }
        if(date1.contains("MON, "))
        {
            date1=date1.replace("MON, ", "");
        }
        return date1;
    }
}
