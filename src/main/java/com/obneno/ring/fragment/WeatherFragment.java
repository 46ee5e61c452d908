/*
 * Shows the current weather and a five-day list taken from the shared Weather object and lets the
 * user switch between Celsius and Fahrenheit. init reads the saved unit and city, builds the list
 * adapter and draws once through updateui. onResume registers a broadcast receiver and asks
 * Weather to refresh, and each matching broadcast runs setWeather, which redraws on the UI thread.
 * The unit choice lives in three places kept in step by OnClick: the unit field, the Weather
 * object and the "weather_unit" preference.
 */
package com.obneno.ring.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.obneno.ring.R;
import com.obneno.ring.utils.SPUtils;
import com.obneno.ring.weather.Weather;
import com.obneno.ring.weather.WeatherAdapter;
import com.obneno.ring.weather.WeatherType;

public class WeatherFragment extends BaseFragment {
    @BindView(R.id.iv_weather)
    ImageView iv_weather;

    @BindView(R.id.tv_temp)
    TextView tv_temp;
    @BindView(R.id.tv_city)
    TextView tv_city;

    @BindView(R.id.rv_weather)
    RecyclerView rv_weather;

    @OnClick({R.id.ll_back, R.id.tv_temp_unit_f, R.id.tv_temp_unit_c, R.id.tv_left})
    public void OnClick(View view) {
        // The back text and back layout both just pop the fragment; the two unit cases differ only
        // in the constant they store before redrawing.
        switch (view.getId()) {
            case R.id.tv_left:
                popFragment();
                break;
            case R.id.ll_back:
                popFragment();
                break;
            case R.id.tv_temp_unit_f:
                // The preference and field are updated even when weather is null, so the choice
                // still applies once data arrives.
                if (weather != null)
                    weather.setUnit(Weather.TEMP_UNIT_F);
                unit = Weather.TEMP_UNIT_F;
                SPUtils.put(getContext(), "weather_unit", unit);
                updateui();
                break;
            case R.id.tv_temp_unit_c:
                if (weather != null)
                    weather.setUnit(Weather.TEMP_UNIT_C);
                unit = Weather.TEMP_UNIT_C;
                SPUtils.put(getContext(), "weather_unit", unit);
                updateui();
                break;

        }
    }


    public static WeatherFragment newInstance() {
        return new WeatherFragment();
    }


    @Override
    protected int getResourceId() {
        return R.layout.activity_weather_acivity;
    }

    @Override
    protected void init() {
        tvLeft.setText(getString(R.string.back));
        tvLeft.setTextColor(getResources().getColor(R.color.white));
        // The back text is hidden here, so in practice only ll_back triggers the pop, though the
        // tv_left case stays wired.
        tvLeft.setVisibility(View.GONE);
        tvTitle.setText(R.string.weather);
        ivLeft.setImageResource(R.drawable.arrow_left_white);
        // The stored default is Celsius, so on first use this overrides the field initializer's
        // Fahrenheit; the cast assumes the preference was saved as an int.
        unit = (int) SPUtils.get(getContext(), "weather_unit", Weather.TEMP_UNIT_C);
        // When weather was null at construction, InitWeather runs but the field stays null; it is
        // only refilled later by setWeather, so updateui below does nothing on that path.
        if (weather != null) {
            weather.setUnit(unit);
        } else {
            Weather.InitWeather(getContext());
        }
        rv_weather.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter must exist before updateui, which writes adapter.unit and may pass it the
        // five-day data.
        adapter = new WeatherAdapter(getActivity());

        rv_weather.setAdapter(adapter);
        updateui();
        // updateui has already saved the displayed city when it had data, so this reads back the
        // same value; when it returned early, the last saved city is shown instead.
        String city = (String) SPUtils.get(getContext(), "city", "");
        tv_city.setText(city);
        // The unit colours are set again here because updateui skips them whenever weather data is
        // missing.
        if (unit == Weather.TEMP_UNIT_F) {
            tvUnitF.setTextColor(getResources().getColor(R.color.weather_color));
            tvUnitC.setTextColor(getResources().getColor(R.color.black));
        } else {
            tvUnitC.setTextColor(getResources().getColor(R.color.weather_color));
            tvUnitF.setTextColor(getResources().getColor(R.color.black));
        }
    }


    /**
     * Only unit is read back in the code shown; the other values are copied from Weather on each
     * full updateui.
     */
    private int unit = Weather.TEMP_UNIT_F;
    private int humidity = 0;
    private int high = 0;
    private int low = 0;
    private int temp = 0;
    private String ray = "";
    private int weatherid = 0;
    /**
     * Taken from the singleton when the fragment is constructed, so it can be null until
     * setWeather reassigns it.
     */
    Weather weather = Weather.getInstance();
    WeatherAdapter adapter;

    @BindView(R.id.tv_humidity)
    TextView tv_humidity;
    @BindView(R.id.tv_temp_high)
    TextView tv_high;
    @BindView(R.id.tv_temp_low)
    TextView tv_low;
    @BindView(R.id.tv_ray)
    TextView tv_ray;

    @BindView(R.id.tv_temp_unit_f)
    TextView tvUnitF;
    @BindView(R.id.tv_temp_unit_c)
    TextView tvUnitC;

    @BindView(R.id.tv_left)
    TextView tvLeft;
    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.tv_title)
    TextView tvTitle;

    /**
     * Redraws only when weather, its model and today's weather are all present; otherwise every
     * view keeps its previous content.
     */
    private void updateui() {
        if (weather != null) {
            if (weather.getWeatherModel() == null) {
                return;
            }
            if (weather.getWeatherModel().getTodayWeather() == null) {
                return;
            }

            // The adapter gets a single letter, "C" for Celsius and "F" for anything else.
            adapter.unit = unit == Weather.TEMP_UNIT_C ? "C" : "F";
            tv_city.setText(weather.getCity());
            iv_weather.setImageResource(WeatherType.getWeatherWhiteIcon(weather.getWeather()));
            tv_temp.setText(weather.getTemperature() + "°");
            tv_high.setText(weather.getHigh() + "°");
            tv_low.setText(weather.getLow() + "°");
            tv_ray.setText(weather.getRay() + "");
            tv_humidity.setText(weather.getHumidity() + "%");
            if (weather.getWeatherModel().getFiveDaysWeather() != null) {
                // Without five-day data the adapter keeps whatever list it had, yet the list is
                // still made visible.
                adapter.setData(weather.fiveDays());
            }
            rv_weather.setVisibility(View.VISIBLE);

            if (unit == Weather.TEMP_UNIT_F) {
                tvUnitF.setTextColor(getResources().getColor(R.color.weather_color));
                tvUnitC.setTextColor(getResources().getColor(R.color.black));
            } else {
                tvUnitC.setTextColor(getResources().getColor(R.color.weather_color));
                tvUnitF.setTextColor(getResources().getColor(R.color.black));
            }
            // Saving the displayed city lets init show it on the next visit before fresh data
            // arrives.
            SPUtils.put(getContext(), "city", tv_city.getText().toString());
            high = weather.getHighInt();
            low = weather.getLowInt();
            ray = weather.getRayInt();
            humidity = weather.getHumidityInt();
            temp = weather.getTemperatureInt();
            weatherid = WeatherType.getWeatherid(weather.getWeather());
            weather.setWeatherToDevice();
        }
    }

    /**
     * Any intent matching the onResume filter triggers setWeather; the intent's contents are
     * ignored.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setWeather();
        }
    };

    @Override
    public void onResume() {
        Log.d("WeatherFragment", "onResume()");
        super.onResume();
        IntentFilter filter = new IntentFilter("com.obneno.ring.ACTION_WEATHER_FINISH");
        // The receiver is registered on each resume, and onPause removes it.
        getContext().registerReceiver(receiver, filter);
        // The receiver is registered before the refresh is requested, so a finish broadcast sent
        // during or after the refresh still reaches this fragment.
        if (weather != null)
            weather.refreshWeather();

    }


    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here balances the registration in onResume, so each visible period holds
        // exactly one registration.
        getContext().unregisterReceiver(receiver);
    }


    private void setWeather() {
        // Re-reading the singleton picks up an instance created after construction, such as one
        // created by InitWeather; the redraw is posted to the UI thread because it touches views.
        weather = Weather.getInstance();
        if (weather.getWeatherModel() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            updateui();
            if (weather != null) {
                weather.setWeatherToDevice();
            }
        });
    }

}
