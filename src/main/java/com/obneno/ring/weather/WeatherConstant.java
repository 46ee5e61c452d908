/*
 * Names the preference keys passed to SPUtils, two broadcast actions, and the keys of each
 * forecast day's map.
 */
package com.obneno.ring.weather;

/**
 * Keys and broadcast actions shared by the weather classes.
 */
public class WeatherConstant {

    public static final String PACKAGE_NAME = "com.obneno.ring";
    public static final String HAS_WEATHER = "has_weather";
    public static final String WEATHER_CITY = "weather_city";
    public static final String WEATHER_UNIT = "weather_unit";
    public static final String WEATHER_LAT = "weather_lat";
    public static final String WEATHER_LON = "weather_lon";
    /**
     * The package-name prefix keeps these action strings distinct from those of other apps.
     */
    public static final String ACTION_WEATHER_FINISH = PACKAGE_NAME + ".ACTION_WEATHER_FINISH";
    public static final String ACTION_WEATHER_DATA = PACKAGE_NAME + ".ACTION_WEATHER_DATA";


    /**
     * Keys of each day's HashMap, read by Weather.getWeather and WeatherAdapter.
     */
    public static final String WEATHER = "weather";
    public static final String LOW_TEMP = "low_temp";
    public static final String HIG_TEMP = "hig_temp";
    public static final String CITY = "city";
    public static final String DATE = "date";

}
