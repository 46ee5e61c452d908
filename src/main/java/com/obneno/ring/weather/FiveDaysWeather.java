package com.obneno.ring.weather;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The forecast, today first. Each day maps WeatherConstant keys to text: "weather" (condition),
 * "date" ("M-D" or "Www, Mmm D"), and "low_temp"/"hig_temp" in whole degrees Fahrenheit, "--"
 * when missing.
 */
public class FiveDaysWeather {
    public List<HashMap<String, String>> models = new ArrayList<>();

    /**
     * Yahoo forecasts: each entry has "date" (epoch seconds), "text", "low" and "high" (°F).
     */
    public FiveDaysWeather(JSONArray forecasts) {
        Calendar calendar = Calendar.getInstance();
        for (int i = 0; i < forecasts.length(); i++) {
            // Every entry must be an object. A null from optJSONObject would throw on the next
            // line.
            JSONObject forecast = forecasts.optJSONObject(i);
            // "date" is in seconds. The calendar uses the device's time zone, so the day shown is
            // the local one.
            calendar.setTimeInMillis(forecast.optLong("date") * 1000);
            HashMap<String, String> day = new HashMap<>();
            // MONTH counts from 0, hence + 1; e.g. 5 March gives "3-5".
            day.put(WeatherConstant.DATE, (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH));
            day.put(WeatherConstant.WEATHER, forecast.optString("text"));
            // optString turns a number into text, e.g. 68 into "68".
            day.put(WeatherConstant.LOW_TEMP, forecast.optString("low", "--"));
            day.put(WeatherConstant.HIG_TEMP, forecast.optString("high", "--"));
            models.add(day);
        }
    }

    /**
     * cfg is the whole weather.json. In its "fivedays" object, "item" is a regular expression whose
     * first group is one day's part of the page, one match per day; every other field names a map
     * key and is a regular expression whose first group is that value within the day's part.
     */
    public FiveDaysWeather(String html, JSONObject cfg) throws JSONException {
        JSONObject fields = cfg.getJSONObject(WeatherNet.kFiveDays);
        // DOTALL lets "." run across the line breaks of the page. The item pattern must have a
        // group 1.
        Matcher item = Pattern.compile(fields.getString("item"), Pattern.DOTALL).matcher(html);
        while (item.find()) {
            HashMap<String, String> day = new HashMap<>();
            for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!key.equals("item")) {
                    // Each field is searched only within the current day's part of the page.
                    day.put(key, TodayWeather.find(item.group(1), fields.getString(key)));
                }
            }
            models.add(day);
        }
    }

    /**
     * Copies of the days with low and high in the given unit (Weather.TEMP_UNIT_C or TEMP_UNIT_F).
     */
    public ArrayList<HashMap<String, String>> getModels(int unit) {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        for (HashMap<String, String> model : models) {
            // A copy, so the stored days stay in Fahrenheit and every call converts from them.
            HashMap<String, String> day = new HashMap<>(model);
            // Any unit other than TEMP_UNIT_C leaves the values in Fahrenheit.
            if (unit == Weather.TEMP_UNIT_C) {
                day.put(WeatherConstant.LOW_TEMP, Weather.TempFToC(model.get(WeatherConstant.LOW_TEMP)));
                day.put(WeatherConstant.HIG_TEMP, Weather.TempFToC(model.get(WeatherConstant.HIG_TEMP)));
            }
            list.add(day);
        }
        return list;
    }
}
