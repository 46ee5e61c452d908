/*
 * Manages banner ads. It fetches an ad configuration over HTTP at most once every two hours,
 * stores its fields in preferences through SPUtils, and uses them to decide whether ads may show.
 * requestAd throttles the fetch and starts it on a new thread. requestAdThread writes the first
 * config entry to the "ad_*" keys, and isAD reads them back, so a new config counts only after a
 * fetch has finished. addAdView places one banner at the bottom of a RelativeLayout.
 */
package com.obneno.ring.utils;

import android.content.Context;
import android.util.Log;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.obneno.ring.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class YohoAd {

    private static final String TAG = "YohoAd";
    /**
     * Static, so the one banner outlives the layout it was added to, and addAdView can compare
     * that banner's parent.
     */
    private static AdView adView = null;

    public static void requestAd(Context context) {
        // The last request time in seconds plus 7200 s; the default of 0 makes the first call
        // fetch at once.
        Long codeTime = (Long) SPUtils.get(context, "request_exprie_in", 0L) + 2 * 60 * 60;
        if (codeTime < System.currentTimeMillis() / 1000) {
            // The time is stored before the thread starts, so a fetch that fails still holds off
            // the next try for two hours.
            SPUtils.put(context, "request_exprie_in", System.currentTimeMillis() / 1000);
            new Thread() {
                public void run() {
                    requestAdThread(context);
                }
            }.start();
        }
    }

    private static void requestAdThread(Context context) {

        try {

            URL url = new URL("http://203.0.113.10:8877/yoho/config/ad");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.setDoOutput(false);
            // Timeouts are 100 s to connect and 600 s to read, given in milliseconds.
            conn.setConnectTimeout(100000);
            conn.setReadTimeout(600000);
            conn.setUseCaches(false);
            conn.connect();

            InputStream is = conn.getInputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(is));
            String inLine;
            // The whole body is read into one string, with lines joined without separators, before
            // it is parsed.
            StringBuffer strBuffer = new StringBuffer();
            while ((inLine = in.readLine()) != null) {
                strBuffer.append(inLine);
            }
            in.close();
            conn.disconnect();

            JSONObject res = new JSONObject(strBuffer.toString());
            // Only the first element of "data" is used; a network or JSON error before the writes
            // below is caught and leaves the stored config as it was.
            JSONArray data = res.getJSONArray("data");
            if (data != null && data.length() > 0) {
                JSONObject dataJobj = data.getJSONObject(0);
                SPUtils.put(context, "ad_name", dataJobj.opt("ad_name"));
                SPUtils.put(context, "ad_enable", dataJobj.optInt("enable"));
                SPUtils.put(context, "ad_exprie_in", dataJobj.optLong("exprie_in"));
                SPUtils.put(context, "ad_forbidden", dataJobj.optString("forbidden"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static boolean isAD(Context context) {
        // Times are in seconds. timeNow is one second ahead, so with no stored expiry the default
        // equals the current second and the final check fails: no ad until a config with a later
        // expiry is stored.
        Long timeNow = System.currentTimeMillis() / 1000 + 1;
        int enable = (int) SPUtils.get(context, "ad_enable", 1);
        Long exprie_in = (Long) SPUtils.get(context, "ad_exprie_in", timeNow - 1);
        String forbidden = (String) SPUtils.get(context, "ad_forbidden", "");


        String language;
        // The forbidden value is a comma-separated list of language codes, and a match with the
        // language_code string resource blocks ads.
        String[] languages = forbidden.split(",");
        int languages_flag = 0;
        try {
            language = context.getString(R.string.language_code);
            for (int i = 0; i < languages.length; i++) {
                if (language.equals(languages[i])) {
                    languages_flag = 1;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Ads show only when the language is not forbidden, enable is 1 (its default) and the
        // stored expiry is still ahead.
        boolean isAD = (languages_flag == 0) && (enable == 1) && (timeNow < exprie_in);
        return isAD;
    }

    public static void addAdView(RelativeLayout layout) {
        // There is one AdView per layout. A later call with the same layout adds nothing; another
        // layout (e.g. of a recreated activity) gets a new one in place of the old.
        if (adView == null || adView.getParent() != layout) {
            adView = new AdView(layout.getContext());
            adView.setAdSize(AdSize.BANNER);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            adView.loadAd(adRequest);

            // The banner keeps its natural size and is centred at the bottom of the layout.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            adView.setLayoutParams(params);
            layout.addView(adView);

            // Each callback only logs its event name under TAG.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    Log.d(TAG, "onAdClosed");
                }

                public void onAdFailedToLoad(int errorCode) {
                    Log.d(TAG, "onAdFailedToLoad");
                }

                public void onAdLeftApplication() {
                    Log.d(TAG, "onAdLeftApplication");
                }

                @Override
                public void onAdOpened() {
                    Log.d(TAG, "onAdOpened");
                }

                @Override
                public void onAdLoaded() {
                    Log.d(TAG, "onAdLoaded");
                }

                @Override
                public void onAdClicked() {
                    Log.d(TAG, "onAdClicked");
                }

                @Override
                public void onAdImpression() {
                    Log.d(TAG, "onAdImpression");
                }
            });
        }

    }

}
