package com.obneno.ring.weather;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A weather source. requestWeather runs off the main thread and fills todayWeather and
 * fiveDaysWeather, which stay null until a load has succeeded.
 */
public abstract class BaseWeather {
    private static final String ORIGIN = "https://weather.com";

    protected TodayWeather todayWeather;
    protected FiveDaysWeather fiveDaysWeather;

    public abstract void requestWeather(Context context, double lat, double lon);

    /**
     * Every request goes through here, so an override sees each URL after the origin substitution.
     */
    protected HttpURLConnection getHttpURLConnection(String url) throws IOException {
        return (HttpURLConnection) new URL(url).openConnection();
    }

    /**
     * Returns the body of a GET as UTF-8 text; an error status throws. The system property
     * "weather.base.url", when set, takes the place of the site's origin, e.g. a local stand-in.
     */
    public String requestURL(String url) throws IOException {
        // Only URLs containing the origin are redirected; any other URL is fetched as given.
        HttpURLConnection conn = getHttpURLConnection(url.replace(ORIGIN, System.getProperty("weather.base.url", ORIGIN)));
        // HttpURLConnection throws here for a status of 400 or above.
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // The whole body is held in memory and always decoded as UTF-8, whatever charset the
            // response names.
            return out.toString("UTF-8");
        } finally {
            // Runs even when reading fails.
            conn.disconnect();
        }
    }

    public TodayWeather getTodayWeather() {
        return todayWeather;
    }

    public void setTodayWeather(TodayWeather todayWeather) {
        this.todayWeather = todayWeather;
    }

    public FiveDaysWeather getFiveDaysWeather() {
        return fiveDaysWeather;
    }

    public void setFiveDaysWeather(FiveDaysWeather fiveDaysWeather) {
        this.fiveDaysWeather = fiveDaysWeather;
    }
}
