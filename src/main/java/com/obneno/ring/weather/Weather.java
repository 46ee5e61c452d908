/*
 * Fetches current and five-day weather for the phone's location and sends it to the connected
 * ring, one day per broadcast. InitWeather makes the single shared instance. requestWeather either
 * resends cached data or calls refreshWeather, which reuses a recent location or asks the
 * LocationManager for one. The location listener passes the fix to a background thread that
 * queries the weather model, fills in the city and calls setWeatherToDevice. That method builds up
 * to five day records, and nextDayWeather then sends them in order and ends with a contact
 * checksum check. The static state and loading_timemills throttle every one of these steps.
 */
package com.obneno.ring.weather;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.obneno.ring.R;
import com.obneno.ring.UpdateImage.SyncContacts;
import com.obneno.ring.service.BluetoothLeService;
import com.obneno.ring.utils.SPUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class Weather {
    /**
     * Load states: refreshWeather sets LOADING, and it returns to IDLE when a load ends or fails,
     * when the location provider changes, or after 60 s.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_FINISH = 2;

    /**
     * Milliseconds of the last location request, load or send; it gates the 60 s, five-minute and
     * one-hour windows below, and 0 means none.
     */
    private static long loading_timemills;
    private static int state;
    private static final String TAG = "weather";

    private static Weather sWeather;
    Context mContext;
    BaseWeather weatherModel;
    /**
     * Read once, by the constructor, to choose the weather model.
     */
    private int weather_type = WEATHER_TYPE_WEATHERNET;
    /**
     * The constructor always overwrites this from preferences, so the Fahrenheit default never
     * outlives construction.
     */
    private int unit = TEMP_UNIT_F;
    /**
     * Kilometres; getDistance converts its result to metres.
     */
    private static final double EARTH_RADIUS = 6378.137;

    public static final int TEMP_UNIT_C = 0;
    public static final int TEMP_UNIT_F = 1;

    public static final int WEATHER_TYPE_YAHOO = 1;
    public static final int WEATHER_TYPE_WEATHERNET = 2;

    /**
     * Index of the next day nextDayWeather sends; setWeatherToDevice resets it to 0 whenever it
     * rebuilds the list.
     */
    public static int sendIndex;
    /**
     * Day records ready to send, at most five, with today first.
     */
    List<WeatherModel> weatherList = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posted by setWeatherToDevice, so sending starts only if the link is still up after the
     * delay.
     */
    private final Runnable sendFirstDay = new Runnable() {
        @Override
        public void run() {
            if (BluetoothLeService.getConnectionState())
                nextDayWeather();
        }
    };

    public Weather(Context mContext) {
        Log.d(TAG, "Init Weather");
        this.mContext = mContext;
        // The stored unit replaces the field default, and is Celsius when nothing is stored.
        unit = (int) SPUtils.get(mContext, "weather_unit", TEMP_UNIT_C);
        // weather_type still holds its initializer here, so WeatherNet is the model chosen.
        if (weather_type == WEATHER_TYPE_WEATHERNET) {
            weatherModel = new WeatherNet();
        } else {
            weatherModel = new YahooWeather();
        }
    }

    /**
     * Only the first call creates the instance, so later contexts are ignored; every call still
     * starts an update.
     */
    public static void InitWeather(Context mContext) {
        if (sWeather == null) {
            sWeather = new Weather(mContext);
        }
        updateWeather();
    }

    @SuppressLint("MissingPermission")
    public static boolean updateWeather() {
        if (sWeather == null) return false;
        sWeather.requestWeather();
        return true;
    }

    public static Weather getInstance() {
        return sWeather;
    }

    public BaseWeather getWeatherModel() {
        return weatherModel;
    }

    /**
     * Returns true when a new load was started, and false when one is already running or a recent
     * one was just resent.
     */
    public boolean refreshWeather() {
        long time_mills = System.currentTimeMillis();
        if (state == STATE_LOADING) {
            Log.d(TAG, "weather is loading,wait");
            return false;
        }
        // A load that finished under a minute ago is resent rather than repeated.
        if ((state == STATE_FINISH && loading_timemills + 60 * 1000 > time_mills)) {
            Log.d(TAG, "weather already loaded");
            setWeatherToDevice();
            return false;
        }
        state = STATE_LOADING;

        Log.d(TAG, "refreshWeather()");
        // A known location is reused while the timestamp is under five minutes old. For example,
        // stamped three minutes ago with a stored fix, the weather is queried straight away
        // without a new location request.
        if (loading_timemills + 5 * 60 * 1000 > time_mills && location != null) {
            requestWeatherWithLocation(location);
        } else {
            setupLocationManager();
        }

        // Clears LOADING after a minute whatever happens, so a fix that never arrives cannot block
        // later refreshes.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            state = STATE_IDLE;
        }, 60 * 1000);
        return true;
    }

    public TodayWeather getToday() {
        return weatherModel.todayWeather;
    }

    public FiveDaysWeather getFiveDay() {
        return weatherModel.getFiveDaysWeather();
    }

    /**
     * Last fix from the listener; the listener ignores a fix equal to this one.
     */
    Location location;

    @SuppressLint("MissingPermission")
    private boolean setupLocationManager() {
        // Asks for a fix at most once every five minutes. The time is stamped before the request,
        // so repeated calls inside the window return false.
        if (loading_timemills + 5 * 60 * 1000 > System.currentTimeMillis()) return false;
        loading_timemills = System.currentTimeMillis();
        Log.d(TAG, "setupLocationManager()");
        try {
            // 获取系统LocationManager服务
            lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_COARSE); //设置定位的精准度
            criteria.setSpeedRequired(false); //设置是否要求速度
            criteria.setCostAllowed(false); //设置是否产生费用
            criteria.setBearingRequired(false); //设置是否需要方位信息
            criteria.setAltitudeRequired(false); //设置是否需要海拔信息
            criteria.setPowerRequirement(Criteria.POWER_LOW); //设置位置提供者电源使用要求

            //参数2，3分别为GPS_PROVIDER变化的最小时间和距离
            // 参数4为位置监听对象

            //通过设置一个评估当前设备里面的定位提供商的规则，来得到我们想要的定位提供者
            //参数criteria所表示的是描述location provider的条件，参数enable=true表示选择只有在可用状态下的location provider
            String provider = lm.getBestProvider(criteria, true);

            // Without fine location permission, state and timestamp are cleared so the next
            // attempt is not throttled. The permission is then requested through the context as an
            // Activity, with request code 1333.
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                state = STATE_IDLE;
                loading_timemills = 0;
                ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1333);
                return false;
            }

            // Asks for updates at most every second or every 100 m; the listener removes itself
            // after the first new fix.
            lm.requestLocationUpdates(provider, 1000, 100, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Returns true when a load is already in progress or cached data was sent, and false when a
     * refresh had to be started.
     */
    public boolean requestWeather() {
        Log.d(TAG, "requestWeather()");
        if (state == STATE_LOADING) return true;
        // Weather loaded within the hour is only sent again.
        long time = System.currentTimeMillis();
        // For example, data loaded 20 minutes ago is resent to the ring without a new network
        // call.
        if (loading_timemills + 3600 * 1000 > time && weatherModel.getTodayWeather() != null) {
            setWeatherToDevice();
            return true;
        }
        refreshWeather();
        return false;
    }

    /**
     * The weather query and Geocoder block, so they run on a new thread; the fields it writes are
     * also read on the main thread.
     */
    private void requestWeatherWithLocation(Location location) {
        Log.d(TAG, "requestWeatherWithLocation");
        new Thread() {
            @Override
            public void run() {
                try {
                    Geocoder geocoder = new Geocoder(mContext);
                    // Position of the last geocoded city, stored as strings; the defaults are used
                    // when nothing is cached.
                    String lat = (String) SPUtils.get(mContext, WeatherConstant.WEATHER_LAT, "0.0");
                    String lon = (String) SPUtils.get(mContext, WeatherConstant.WEATHER_LON, "0.0");
                    // Fills weatherModel's today and five-day data for this fix.
                    weatherModel.requestWeather(mContext, location.getLatitude(), location.getLongitude());

                    // If the primary model returns no today data, a fresh WeatherNet query
                    // supplies both parts instead.
                    if (weatherModel.getTodayWeather() == null) {
                        Log.e(TAG, "Load yahoo weather failed");
                        WeatherNet weatherNet = new WeatherNet();
                        weatherNet.requestWeather(mContext, location.getLatitude(), location.getLongitude());
                        weatherModel.setFiveDaysWeather(weatherNet.getFiveDaysWeather());
                        weatherModel.setTodayWeather(weatherNet.getTodayWeather());
                    }

                    // If the language_code resource is 1 and the fix lies within 500 m of the
                    // cached position, the cached city name is used without geocoding. getDistance
                    // works in metres, giving about 111 m for 0.001 degree of longitude at the
                    // equator.
                    if ((mContext.getResources().getString(R.string.language_code).equals("1") && getDistance(Double.parseDouble(lat), Double.parseDouble(lon), location.getLatitude(), location.getLongitude()) < 500)) {
                        weatherModel.getTodayWeather().setCity((String) SPUtils.get(mContext, WeatherConstant.WEATHER_CITY, ""));
                    } else {
                        try {
                            List<Address> addressList = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                            // An empty geocoder result throws here, as does a geocoder without
                            // network; the weather keeps the city it came with.
                            Address address = addressList.get(0);
                            // A null locality leaves the city and the cached position unchanged.
                            String city = address.getLocality();
                            if (city != null) {
                                weatherModel.getTodayWeather().setCity(city);
                                SPUtils.put(mContext, WeatherConstant.WEATHER_CITY, city);
                                SPUtils.put(mContext, WeatherConstant.WEATHER_LAT, location.getLatitude());
                                SPUtils.put(mContext, WeatherConstant.WEATHER_LON, location.getLongitude());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Data is sent only to devices marked as supporting weather.
                    if ((boolean) SPUtils.get(mContext, WeatherConstant.HAS_WEATHER, false))
                        setWeatherToDevice();

                    //发送广播通知已获取新的数据
                    Intent intent = new Intent(WeatherConstant.ACTION_WEATHER_FINISH);
                    // Announces new data whether or not it was sent to the device.
                    mContext.sendBroadcast(intent);
                    // Recorded in milliseconds, as everywhere it is compared.
                    loading_timemills = System.currentTimeMillis();
                } catch (Exception e) {
                    // Any exception ends the load without stamping the time, so a later request
                    // tries again.
                    e.printStackTrace();
                    state = STATE_IDLE;
                } finally {
                    // Cleared on every exit, whether the load succeeded or failed.
                    state = STATE_IDLE;
                    Log.d(TAG, "loading finish");
                }
            }
        }.start();
    }

    /**
     * These integer getters return Short.MAX_VALUE for a missing or unparsable reading, through
     * tempForInt.
     */
    public short getTemperatureInt() {
        return tempForInt(weatherModel.getTodayWeather().getTemperature());
    }

    public short getHighInt() {
        return tempForInt(weatherModel.getTodayWeather().getHigh());
    }

    public short getLowInt() {
        return tempForInt(weatherModel.getTodayWeather().getLow());
    }

    public String getRayInt() {
        return weatherModel.getTodayWeather().getRay();
    }

    /**
     * Humidity reuses tempForInt only to parse the number.
     */
    public int getHumidityInt() {
        return tempForInt(weatherModel.getTodayWeather().getHumidity());
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    /**
     * Readings are held in Fahrenheit and converted only for a Celsius display.
     */
    public String getTemperature() {
        if (unit == TEMP_UNIT_C) {
            return TempFToC(weatherModel.getTodayWeather().getTemperature());
        }
        return weatherModel.getTodayWeather().getTemperature();
    }

    /**
     * Empty before any weather has loaded.
     */
    public String getCity() {
        if (weatherModel.getTodayWeather() != null)
            return weatherModel.getTodayWeather().getCity();
        return "";
    }

    public String getPrivince() {
        return weatherModel.getTodayWeather().getPrivince();
    }


    /**
     * Prefers the first five-day entry's condition and falls back to today's.
     */
    public String getWeather() {
        if (weatherModel.getFiveDaysWeather() == null || weatherModel.getFiveDaysWeather().models.isEmpty())
            return weatherModel.getTodayWeather().getWeather();
        return fiveDays().get(0).get(WeatherConstant.WEATHER);
    }

    public String getHigh() {
        String tmp;
        if (unit == TEMP_UNIT_C) {
            tmp = TempFToC(weatherModel.getTodayWeather().getHigh());
        } else {
            tmp = weatherModel.getTodayWeather().getHigh();
        }
        // A missing high ("--") falls back to the current temperature. TempFToC passes "--"
        // through unchanged, so this check works in both units.
        if (tmp.equals("--")) {
            if (unit == TEMP_UNIT_C) {
                tmp = TempFToC(weatherModel.getTodayWeather().getTemperature());
            } else {
                tmp = weatherModel.getTodayWeather().getTemperature();
            }
        }
        return tmp;
    }

    public String getLow() {
        String tmp;
        if (unit == TEMP_UNIT_C) {
            tmp = TempFToC(weatherModel.getTodayWeather().getLow());
        } else {
            tmp = weatherModel.getTodayWeather().getLow();
        }
        // Same fallback as getHigh, here for a missing low.
        if (tmp.equals("--")) {
            if (unit == TEMP_UNIT_C) {
                tmp = TempFToC(weatherModel.getTodayWeather().getTemperature());
            } else {
                tmp = weatherModel.getTodayWeather().getTemperature();
            }
        }
        return tmp;
    }

    public String getRay() {
        if (weatherModel.getTodayWeather().getRay() == null) {
            return "0";
        }
        // The index is the first word ("11 of 11"): two digits from 10 up.
        return weatherModel.getTodayWeather().getRay().split(" ")[0];
    }

    public String getHumidity() {
        return weatherModel.getTodayWeather().getHumidity();
    }

    /**
     * Entries come in the current unit, and the first one is today, as setWeatherToDevice and
     * WeatherAdapter both treat it.
     */
    public ArrayList<HashMap<String, String>> fiveDays() {
        return weatherModel.getFiveDaysWeather().getModels(unit);
    }

    /**
     * Nothing is sent while disconnected, to a device without weather support, or before today's
     * weather exists.
     */
    public void setWeatherToDevice() {
        Log.d(TAG, "setWeatherToDevice()");
        if (!BluetoothLeService.getConnectionState()) return;
        if (!(boolean) SPUtils.get(mContext, WeatherConstant.HAS_WEATHER, false)) return;
        if (weatherModel.getTodayWeather() == null) return;

        // Without a forecast, a reload is started if none is running, and the send is left to the
        // end of that reload.
        if (weatherModel.getFiveDaysWeather() == null) {
            if (state == STATE_IDLE)
                refreshWeather();
            return;
        }

        long now = System.currentTimeMillis();
        // Stamping the time makes requestWeather resend this data for the next hour instead of
        // reloading.
        loading_timemills = now;
        sendIndex = 0;
        // The unit is read again so that a settings change applies to this send.
        unit = (int) SPUtils.get(mContext, WeatherConstant.WEATHER_UNIT, TEMP_UNIT_C);
        weatherList.clear();
        // In Fahrenheit, as the site gives them: later days are converted below.
        List<HashMap<String, String>> models = weatherModel.getFiveDaysWeather().getModels(TEMP_UNIT_F);
        for (int index = 0; index < models.size(); index++) {
            WeatherModel w = new WeatherModel(models.get(index), (byte) unit);
            // Only the first five days are kept; any later entries are built but dropped.
            if (weatherList.size() < 5) {
                weatherList.add(w);
            }
            // Today uses live readings. In Celsius, a current 77 F becomes (77-32)/1.8 = 25, while
            // a missing value stays Short.MAX_VALUE.
            if (index == 0) {
                w.setHumidity((byte) getHumidityInt()); //湿度取的实时湿度
                w.setTemperature(tempFromUnit(getTemperatureInt(), unit)); //当前温度实时temperature
                w.setHighTemperature(tempFromUnit(getHighInt(), unit)); //当天最高温度
                w.setLowTemperature(tempFromUnit(getLowInt(), unit)); //当天最低温度
            } else {
                // Forecast values were fetched in Fahrenheit and are converted only when the unit
                // is Celsius.
                if (unit == TEMP_UNIT_C) {
                    w.setHighTemperature(tempFromUnit(w.getHighTemperature(), unit));
                    w.setLowTemperature(tempFromUnit(w.getLowTemperature(), unit));
                }
            }
        }

        // The first day is sent after a 5 s delay, and only if the link is still up. A later call
        // within the delay replaces the pending start, so the days go out once.
        handler.removeCallbacks(sendFirstDay);
        handler.postDelayed(sendFirstDay, 5000);

    }

    /**
     * Each call sends one day and advances sendIndex. A call while disconnected sends nothing and
     * keeps the index, so the next call resumes at the same day. Once the list is done, or if the
     * device lacks weather support, only the contact sync check runs.
     */
    public void nextDayWeather() {
        if (!(boolean) SPUtils.get(mContext, WeatherConstant.HAS_WEATHER, false)) {
            Log.e(TAG, "device not support weather");
            syncContact();
            return;
        } else if (sendIndex >= weatherList.size()) {
            Log.d(TAG, "send weather list finish");
            syncContact();
            return;
        } else if (!BluetoothLeService.getConnectionState()) {
            Log.d(TAG, "device not connected");
            return;
        }
        Log.d(TAG, "send weather index: " + sendIndex);
        Calendar calendar = Calendar.getInstance();
        // The date is today plus the day's index, and the year is sent as an offset from 2000 so
        // it fits in a byte.
        calendar.add(Calendar.DATE, sendIndex);
        // Each packet also carries the total day count and this day's index.
        byte[] data = weatherList.get(sendIndex).toBytes((byte) weatherList.size(), (byte) sendIndex, (byte) (calendar.get(Calendar.YEAR) - 2000));
        Intent intent = new Intent(WeatherConstant.ACTION_WEATHER_DATA);
        intent.putExtra("bytes", data);
        mContext.sendBroadcast(intent);
        sendIndex++;
    }

    /**
     * Converts whole Celsius to Fahrenheit, truncated, and passes "--" through; for example, "25"
     * gives 25*1.8+32 = 77.
     */
    protected static String TempCToF(String c) {
        if (c.contains("--")) {
            return c;
        }
        return "" + (int) (Integer.parseInt(c) * 1.8 + 32);
    }

    /**
     * Truncates toward zero: "50" gives 10, and "30" gives (-2)/1.8 = -1.1, so "-1".
     */
    protected static String TempFToC(String f) {
        if (f.contains("--")) {
            return f;
        }
        return "" + (int) ((Integer.parseInt(f) - 32) / 1.8);
    }

    /**
     * Short.MAX_VALUE marks a missing ("--") or unparsable value, and tempFromUnit leaves this
     * marker untouched.
     */
    protected static short tempForInt(String s) {
        short tmp;
        try {
            if (!s.contains("--")) {
                tmp = (short) Integer.parseInt(s);
            } else
                tmp = Short.MAX_VALUE;
        } catch (Exception e) {
            e.printStackTrace();
            tmp = Short.MAX_VALUE;
        }
        return tmp;
    }

    /**
     * Acts once: the first fix that differs from the stored one triggers a weather query and stops
     * further updates.
     */
    LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(final Location location) {
            Log.i("GPS", location.toString());
            if (Weather.this.location != null && Weather.this.location.equals(location)) return;
            Weather.this.location = location;
            requestWeatherWithLocation(location);
            lm.removeUpdates(listener);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.i("GPS", extras.toString());
            // Any provider change clears LOADING so that a new refresh can start.
            state = STATE_IDLE;
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.i("GPS", provider.toString());
            state = STATE_IDLE;
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.i("GPS", provider.toString());
            state = STATE_IDLE;
        }
    };
    LocationManager lm;

    /**
     * Starts a contact sync only when the device supports contacts and the stored contact checksum
     * differs from the one recorded for the device firmware.
     */
    private void syncContact() {
        if ((Boolean) SPUtils.get(mContext, "has_contacts", false)) {
            int device_ct_checksum = (int) SPUtils.get(mContext, "contact_fw_checksum", 0);
            int checksum = (int) SPUtils.get(mContext, "contact_checksum", 0);
            if (checksum != device_ct_checksum)
                SyncContacts.startSync();
        }

    }

    /**
     * Clearing the timestamp makes the next request skip both the one-hour cache and the
     * five-minute location throttle.
     */
    public static void disconnect() {
        if (sWeather != null)
            loading_timemills = 0;
    }

    /**
     * Haversine distance between two points given in degrees, returned in metres rounded to 0.1 m.
     */
    public static double getDistance(double lat1, double lon1, double lat2, double lon2) {
        double radLat1 = rad(lat1);
        double radLat2 = rad(lat2);
        double latDiff = radLat1 - radLat2;
        double lonDiff = rad(lon1) - rad(lon2);
        double sinHalfLat = Math.sin(latDiff / 2);
        double sinHalfLon = Math.sin(lonDiff / 2);
        double s = 2 * Math.asin(
                Math.sqrt(sinHalfLat * sinHalfLat + Math.cos(radLat1) * Math.cos(radLat2) * sinHalfLon * sinHalfLon)
        );
        // Kilometres are rounded to four decimals, then scaled to metres: 0.111319 km becomes
        // 1113/10000 = 0.1113 km, which is 111.3 m.
        s = s * EARTH_RADIUS * 10000;
        s = Math.round(s) / 10000d;
        s *= 1000;
        return s;
    }

    private static double rad(double d) {
        return d * Math.PI / 180.0;
    }

    /**
     * Converts a Fahrenheit reading to Celsius when the unit is Celsius; missing values pass through.
     */
    public short tempFromUnit(short temperature, int unit) {
        short tmp = temperature;
        // Truncates like TempFToC: 77 F gives 25, and 31 F gives -0.55, which becomes 0.
        if (unit == TEMP_UNIT_C && temperature != Short.MAX_VALUE)
            tmp = (short) ((tmp - 32) / 1.8);
        return tmp;
    }
}
