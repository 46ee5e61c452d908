package com.obneno.ring.weather;

import com.obneno.ring.R;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Sorts a condition phrase ("Mostly Sunny", "T-Storms", "Rain/Snow") into a group by the first
 * group, in this order, that has one of its words in the phrase: storm, snow, rain, fog, cloud,
 * sun. Anything else is unknown.
 */
public class WeatherType {
    private static final String[][] WORDS = {
            {"storm", "thunder"},
            {"snow", "sleet", "flurr", "ice", "wintry", "hail"},
            {"rain", "shower", "drizzle"},
            {"fog", "haze", "mist", "smoke", "dust"},
            {"cloud", "overcast"},
            {"sun", "clear", "fair"}};
    /**
     * Condition codes sent to the ring, by group: 0 sun, 1 cloud, 2 rain, 3 snow, 4 storm, 5 fog,
     * and 0xFF unknown.
     */
    private static final int[] IDS = {4, 3, 2, 5, 1, 0};
    private static final int UNKNOWN_ID = 0xFF;
    private static final int[] ICONS = {R.drawable.weather_storm, R.drawable.weather_snow,
            R.drawable.weather_rain, R.drawable.weather_fog, R.drawable.weather_cloud, R.drawable.weather_sun};
    private static final String MONTHS = "janfebmaraprmayjunjulaugsepoctnovdec";

    private static int group(String weather) {
        if (weather != null) {
            String phrase = weather.toLowerCase(Locale.US);
            for (int i = 0; i < WORDS.length; i++) {
                for (String word : WORDS[i]) {
                    if (phrase.contains(word)) return i;
                }
            }
        }
        return -1;
    }

    public static int getWeatherid(String weather) {
        int group = group(weather);
        return group < 0 ? UNKNOWN_ID : IDS[group];
    }

    public static int getWeatherIcon(String weather) {
        int group = group(weather);
        return group < 0 ? R.drawable.weather_unknown : ICONS[group];
    }

    /**
     * The icon over the page's header; the placeholder icons show on any background, so it is the
     * same set.
     */
    public static int getWeatherWhiteIcon(String weather) {
        return getWeatherIcon(weather);
    }

    /**
     * In a Chinese locale, "M-D", "Mmm D" or "Www, Mmm D" becomes "M月D日"; otherwise, or when the
     * date has neither form, the date is shown as it is.
     */
    public static String chinesMonth(String date) {
        if (!Locale.getDefault().getLanguage().equals("zh")) return date;
        Matcher m = Pattern.compile("(\\d+)-(\\d+)").matcher(date);
        if (m.find()) return m.group(1) + "月" + m.group(2) + "日";
        m = Pattern.compile("([A-Za-z]{3}) (\\d+)").matcher(date);
        if (m.find()) {
            int month = MONTHS.indexOf(m.group(1).toLowerCase(Locale.US));
            if (month % 3 == 0) return (month / 3 + 1) + "月" + m.group(2) + "日";
        }
        return date;
    }
}
