/*
 * Fetches today's and the ten-day weather pages for a latitude and longitude and caches them in
 * private shared preferences for ten minutes. It parses them, using rules from the weather.json
 * asset, into the todayWeather and fiveDaysWeather fields inherited from BaseWeather.
 */
package com.obneno.ring.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.InputStream;

import org.json.JSONObject;

public class WeatherNet extends BaseWeather {
    private static final String TAG = "WeatherNet";
    private static final int TIME_EXPIRE = (1 * 60 * 10 * 1000);  // 10 Mins

    private static final String FILE_NAME  = "weathernet_file";
    private static final String LAST_TIME  = "weather_last_time";
    private static final String TODAY_HTML = "weather_today_html";
    private static final String FIVEDAY_HTML = "weather_fiveday_html";

    public static final String kToday = "today";
    public static final String kFiveDays = "fivedays";

    @Override
    public void requestWeather(Context context, double lat, double lon) {
        final String urlToday =     "https://weather.com/en-US/weather/today/l/" + lat + "," + lon;
        final String urlFiveDays =  "https://weather.com/en-US/weather/tenday/l/" + lat + "," + lon;
        Log.d(TAG, "request today weather");
        SharedPreferences shared = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        try {
            InputStream is = context.getAssets().open("weather.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String json = new String(buffer);
            JSONObject  cfg = new JSONObject( json );
            long now =  System.currentTimeMillis();
            String today_html = null;
            String fivedays_html = null;
            // lastTime is when the cache expires. For a fetch saved at time t, a call at t plus
            // five minutes sees t plus ten minutes, which is later than now, and reuses the stored
            // pages.
            long lastTime = shared.getLong(LAST_TIME, 0) + TIME_EXPIRE;

            if (lastTime > now) { // Cache
                today_html = shared.getString(TODAY_HTML, null);
                fivedays_html = shared.getString(FIVEDAY_HTML, null);
            }

            // A missing stored page or an expired cache leads to a new request and a fresh
            // timestamp.
            if (today_html == null) {
                today_html = requestURL(urlToday);
                shared.edit().putLong(LAST_TIME, now).apply();
            }

            Log.d(TAG, "request five days weatheer");
            if (fivedays_html == null) {
                fivedays_html = requestURL(urlFiveDays);
                shared.edit().putLong(LAST_TIME, now).apply();
            }
            try {
                todayWeather = new TodayWeather(today_html, cfg.optJSONObject(kToday));
                fiveDaysWeather = new FiveDaysWeather(fivedays_html,cfg);
                // Pages are stored only after both parsers succeed, so a page that fails to parse
                // is not kept for reuse.
                shared.edit().putString(TODAY_HTML, today_html).apply();
                shared.edit().putString(FIVEDAY_HTML, fivedays_html).apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d(TAG, "request weather finish");
        } catch (Exception e) {
            // Resetting the timestamp to zero makes the next call fetch both pages again.
            shared.edit().putLong(LAST_TIME, 0).apply();
            e.printStackTrace();
        }
    }
}
