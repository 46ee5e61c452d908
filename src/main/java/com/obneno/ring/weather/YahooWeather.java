/*
 * Fetches current conditions and a multi-day forecast for a latitude and longitude, and keeps the
 * raw JSON response in shared preferences for one hour. requestWeather serves a fresh cached
 * response straight through parseJSON. Otherwise it clears the cache, signs a GET request with
 * OAuth 1.0 HMAC-SHA1 and enqueues it on an OkHttp client. The calling thread then waits on the
 * loading flag until the callback clears it. The callback parses the body and stores it with its
 * fetch time, and parseJSON fills the todayWeather and fiveDaysWeather fields that callers read.
 */
package com.obneno.ring.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class YahooWeather extends BaseWeather {
    private static final String TAG = "YahooWeather";

    /**
     * Cache lifetime in milliseconds: 60 × 60 × 1000 = 3,600,000, one hour.
     */
    private static final long YAHOO_TIME_OUT = 60 * 60 * 1000L;
    /**
     * Preferences file name; renaming it would orphan responses already cached under it.
     */
    private static final String YAHOO_SP_NAME = "yahoo_weahter";
    private static final String YAHOO_WEATHER_DATA = "yahoo_weather_data";
    private static final String YAHOO_WEATHER_TIME = "yahoo_weather_time";

    /**
     * Used both as the request URL and as the URL part of the signature base string, so both must
     * stay identical.
     */
    private static final String BASE_URL = "https://weather-ydn-yql.media.yahoo.com/forecastrss";
    private static final String APP_ID = "YOUR_YAHOO_APP_ID";
    private static final String APP_KEY = "YOUR_YAHOO_CONSUMER_KEY";
    /**
     * Followed by "&" and nothing else, this forms the HMAC signing key.
     */
    private static final String APP_SECRET = "YOUR_YAHOO_CONSUMER_SECRET";

    /**
     * Monitor for the wait loop at the end of requestWeather.
     */
    final Object lock = new Object();
    /**
     * Volatile so the waiting thread sees the callback thread's write without holding the lock.
     */
    volatile boolean loading = false;

    @Override
    protected HttpURLConnection getHttpURLConnection(String urlStr) throws IOException {
        URL url = new URL(urlStr);
        return (HttpURLConnection) url.openConnection();
    }

    @Override
    public void requestWeather(Context context, double latitude, double longitude) {
        final SharedPreferences sp = context.getSharedPreferences(YAHOO_SP_NAME, Context.MODE_PRIVATE);
        final long time = sp.getLong(YAHOO_WEATHER_TIME, 0);
        final String data = sp.getString(YAHOO_WEATHER_DATA, null);
        // A stored time of 1,000,000 stays valid while now is below 4,600,000; a missing time
        // reads as 0, and missing data fails the null check.
        if (time + YAHOO_TIME_OUT > System.currentTimeMillis() && data != null) {
            parseJSON(data);
            return;
        }
        // Only the body is cleared; the time key keeps its old value.
        sp.edit().putString(YAHOO_WEATHER_DATA, null).apply();
        try {
            Random random = new Random();
            StringBuffer sb = new StringBuffer();
            // Nine characters, each drawn by nextInt(62) as an index from 0 to 61 into the
            // letters-and-digits alphabet.
            for (int i = 0; i < 9; i++) {
                sb.append("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".charAt(random.nextInt(62)));
            }
            String nonce = sb.toString();
            // OAuth timestamps are in seconds, not milliseconds.
            long timeStamp = System.currentTimeMillis() / 1000L;
            List<String> list = new ArrayList<String>();

            list.add("oauth_consumer_key=" + APP_KEY);
            list.add("oauth_nonce=" + nonce);
            list.add("oauth_signature_method=HMAC-SHA1");
            list.add("oauth_timestamp=" + timeStamp);
            list.add("oauth_version=1.0");
            list.add("lat=" + URLEncoder.encode("" + latitude, "utf-8"));
            list.add("lon=" + URLEncoder.encode("" + longitude, "utf-8"));
            list.add("format=json");
            // The signature base string needs its parameters in sorted order, so "format=json"
            // lands ahead of "lat=" and the oauth_ entries.
            Collections.sort(list);

            StringBuffer sb2 = new StringBuffer();
            for (int i = 0; i < list.size(); i++) {
                sb2.append((i > 0 ? "&" : "") + list.get(i));
            }

            // Method, encoded URL and encoded parameter string joined by "&"; the encoding turns
            // each "&" inside the parameter string into "%26".
            String base = "GET&" + URLEncoder.encode(BASE_URL, "utf-8") + "&" + URLEncoder.encode(sb2.toString(), "utf-8");
            String signature = null;
            try {

                //Get an hmac_sha1 key from the raw key bytes
                byte[] keyBytes = (APP_SECRET + "&").getBytes();

                SecretKeySpec signingKey = new SecretKeySpec(keyBytes, "HmacSHA1");

                //Get an hmac_sha1 Mac instance and initialize with the signing key
                Mac mac = Mac.getInstance("HmacSHA1");
                mac.init(signingKey);

                //Compute the hmac on input data bytes
                byte[] rawHmac = mac.doFinal(base.getBytes());

                // NO_WRAP keeps the Base64 text on one line so it fits inside a header value.
                signature = Base64.encodeToString(rawHmac, Base64.NO_WRAP);
            } catch (Exception e) {
                Log.e("", "Unable to append signature");
                signature = null;
            }


            // Reuses the same nonce and timestamp that were signed, because the server rebuilds
            // the base string from these header values.
            String authorizationLine = "OAuth " + "oauth_consumer_key=\"" + APP_KEY +
                    "\", oauth_nonce=\"" + nonce + "\", " + "oauth_timestamp=\"" +
                    timeStamp + "\", oauth_signature_method=\"HMAC-SHA1\", oauth_signature=\"" +
                    signature + "\", " + "oauth_version=\"1.0\"";

            try {
                // Set before enqueue so the wait loop cannot see false before the callback has
                // run.
                loading = true;
                OkHttpClient client = new OkHttpClient.Builder().build();
                client.sslSocketFactory();
                Headers header = new Headers.Builder()
                        .add("Authorization", authorizationLine)
                        .add("X-Yahoo-App-Id", APP_ID)
                        .add("Content-Type", "application/json")
                        .build();
                // The query must carry the same lat, lon and format values that went into the
                // signature.
                final Request request = new Request.Builder()
                        .url("https://weather-ydn-yql.media.yahoo.com/forecastrss?lat=" + latitude + "&lon=" + longitude + "&format=json").headers(header)
                        .build();

                Call call = client.newCall(request);
                // OkHttp runs this callback on its own thread; both paths clear loading so the
                // waiting caller can return.
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.e(TAG, "request failed", e);
                        loading = false;
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String data = null;
                        try {
                            data = response.body().string();
                            parseJSON(data);
                            // Stored only after parseJSON returns; parseJSON catches its own
                            // exceptions, so whatever body was read is cached either way.
                            sp.edit().putString(YAHOO_WEATHER_DATA, data).apply();
                            sp.edit().putLong(YAHOO_WEATHER_TIME, System.currentTimeMillis()).apply();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // In finally so the waiter is released even if reading the body
                            // throws.
                            loading = false;
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                // The stored copy was cleared above; data still holds it.
                if (data != null) {
                    parseJSON(data);
                }
            }
            // Block until the asynchronous request has finished
            synchronized (lock) {
                while (loading) {
                    // The one-second timeout makes the loop recheck loading even when nothing
                    // notifies the lock.
                    lock.wait(1000);
                }
            }

        } catch (Exception e) {
            // Also catches an encoding failure and InterruptedException from the wait.
            e.printStackTrace();
        }
    }

    /**
     * Missing objects throw, and the exception is caught below. The fields are replaced only
     * once today and the forecasts have parsed, so an earlier failure keeps the previous weather.
     */
    private void parseJSON(String json) {
        Log.d(TAG, "parseJSON()");

        try {
            // Expects current_observation with atmosphere.humidity and condition.text and
            // temperature, plus location.city and a forecasts array.
            JSONObject jsonObject = new JSONObject(json);
            JSONObject currentObject = jsonObject.optJSONObject("current_observation");
            JSONObject atmosphereObject = currentObject.optJSONObject("atmosphere");
            // optInt gives 0 when humidity is absent, whereas getInt on temperature throws.
            int humidity = atmosphereObject.optInt("humidity");

            JSONObject conditionObject = currentObject.optJSONObject("condition");
            String text = conditionObject.optString("text");
            int temperature = conditionObject.getInt("temperature");

            TodayWeather todayWeather = new TodayWeather();
            todayWeather.setCity(jsonObject.getJSONObject("location").getString("city"));
            todayWeather.setWeather(text);
            // Numbers are stored as strings, so a temperature of 21 becomes "21".
            todayWeather.setTemperature(temperature + "");
            todayWeather.setHumidity(humidity + "");

            final JSONArray forecastParsed = jsonObject.getJSONArray("forecasts");
            FiveDaysWeather fiveDaysWeather = new FiveDaysWeather(forecastParsed);

            this.fiveDaysWeather = fiveDaysWeather;
            this.todayWeather = todayWeather;

            // High and low come from the first entry of the parsed forecast models, read under the
            // keys "hig_temp" and "low_temp".
            todayWeather.setHigh(fiveDaysWeather.models.get(0).get("hig_temp"));
            todayWeather.setLow(fiveDaysWeather.models.get(0).get("low_temp"));
            Log.d(TAG, "high: " + todayWeather.getHigh() + " low: "
                    + todayWeather.getLow() + " weather: " + todayWeather.getWeather());

        } catch (Exception e) {
            e.printStackTrace();
            // The raw JSON is logged so a failed response can be inspected.
            Log.e(TAG, json);
        }
    }

    /**
     * Returns a socket factory from a fresh TLS context.
     */
    public static SSLSocketFactory getSSLSocketFactory() throws Exception {
        // Uses the platform's default trust managers
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered; the SecureRandom seeds the
        // handshake.
        sslContext.init(null, null, new SecureRandom());
        return sslContext.getSocketFactory();
    }

}
