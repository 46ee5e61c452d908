package com.obneno.ring.weather;

import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Current weather. Temperature, High and Low are whole degrees Fahrenheit as text, Humidity is a
 * percentage without the sign, and "--" marks a value the page does not give.
 */
public class TodayWeather {
    private String city;
    private String weather;
    private String temperature;
    private String humidity;
    private String high;
    private String low;
    private String ray;
    private String privince;

    public TodayWeather() {
    }

    /**
     * Each field of cfg (the "today" object of weather.json) is a regular expression whose first
     * group is that value in the page. A page without the current temperature is not a weather
     * page and throws.
     */
    public TodayWeather(String html, JSONObject cfg) {
        city = find(html, cfg.optString("city"));
        privince = find(html, cfg.optString("privince"));
        weather = find(html, cfg.optString("weather"));
        temperature = find(html, cfg.optString("temperature"));
        humidity = find(html, cfg.optString("humidity"));
        high = find(html, cfg.optString("high"));
        low = find(html, cfg.optString("low"));
        ray = find(html, cfg.optString("ray"));
        if (temperature.equals("--")) {
            throw new IllegalArgumentException("no current temperature in the page");
        }
    }

    /**
     * The first group of the first match of regex in text, trimmed, or "--" when nothing matches.
     */
    static String find(String text, String regex) {
        Matcher m = Pattern.compile(regex, Pattern.DOTALL).matcher(text);
        return m.find() ? m.group(1).trim() : "--";
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getWeather() {
        return weather;
    }

    public void setWeather(String weather) {
        this.weather = weather;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getHumidity() {
        return humidity;
    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }

    public String getHigh() {
        return high;
    }

    public void setHigh(String high) {
        this.high = high;
    }

    public String getLow() {
        return low;
    }

    public void setLow(String low) {
        this.low = low;
    }

    public String getRay() {
        return ray;
    }

    public String getPrivince() {
        return privince;
    }
}
