/*
 * Shows the current conditions and a five-day list from a Weather singleton, and lets the user
 * switch between Fahrenheit and Celsius. init reads the saved unit and city, sets up the list and
 * draws whatever data already exists. onResume registers a broadcast receiver and asks for a
 * refresh; when the finish broadcast arrives, the screen is redrawn on the UI thread. Unit choices
 * and the shown city are saved through SPUtils, and updateui also pushes the data to the device
 * each time it draws.
 */
package com.obneno.ring.weather;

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
import com.obneno.ring.fragment.BaseFragment;
import com.obneno.ring.utils.SPUtils;

public class WeatherFragment extends BaseFragment {


    WeatherAdapter adapter;

    @BindView(R.id.iv_weather)
    ImageView iv_weather;
    @BindView(R.id.tv_temp)
    TextView tv_temp;
    @BindView(R.id.tv_city)
    TextView tv_city;
    @BindView(R.id.rv_weather)
    RecyclerView rv_weather;
    @BindView(R.id.tv_temp_high)
    TextView tv_high;
    @BindView(R.id.tv_temp_low)
    TextView tv_low;
    @BindView(R.id.tv_ray)
    TextView tv_ray;
    @BindView(R.id.tv_humidity)
    TextView tv_humidity;
    @BindView(R.id.tv_temp_unit_f)
    TextView tv_temp_unit_f;
    @BindView(R.id.tv_temp_unit_c)
    TextView tv_temp_unit_c;


    /**
     * Starts as Fahrenheit, but init replaces it with the saved choice, whose default is Celsius.
     */
    private int unit = Weather.TEMP_UNIT_F;
    private int humidity = 0;
    private int high = 0;
    private int low = 0;
    private int temp = 0;
    private int weatherid = 0;
    private String ray = "";

    @Override
    public int getResourceId() {
        return R.layout.activity_weather_acivity;
    }

    /**
     * Captured at construction; setWeather fetches the singleton again, so this can go from null
     * to a value later.
     */
    Weather weather = Weather.getInstance();

    @Override
    public void init() {
        // With no saved value the unit becomes TEMP_UNIT_C. When the singleton is missing, the
        // weather is initialised instead of being given the unit.
        unit = (Integer)SPUtils.get(getContext(),"weather_unit",Weather.TEMP_UNIT_C);
        if(weather != null){
            weather.setUnit(unit);
        }else{
            Weather.InitWeather(getContext());
        }
        rv_weather.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new WeatherAdapter(getActivity());
        rv_weather.setAdapter(adapter);
        updateui();
        // The saved city is shown here, and updateui overwrites it once data is available.
        String city = (String) SPUtils.get(getContext(),"city","");
        tv_city.setText(city);
        if(unit == Weather.TEMP_UNIT_F){
            tv_temp_unit_f.setTextColor(getResources().getColor(R.color.weather_color));
            tv_temp_unit_c.setTextColor(getResources().getColor(R.color.black));
        }
        else{
            tv_temp_unit_c.setTextColor(getResources().getColor(R.color.weather_color));
            tv_temp_unit_f.setTextColor(getResources().getColor(R.color.black));
        }
    }

    @Override
    public void onResume() {
        Log.d("WeatherFragment","onResume()");
        super.onResume();

        // Registered in onResume and removed in onPause so the receiver only runs while the screen
        // is in front; the two calls must stay paired, because unregistering a receiver that was
        // never registered throws.
        IntentFilter filter = new IntentFilter("com.obneno.ring.ACTION_WEATHER_FINISH");
        getContext().registerReceiver(receiver, filter);
        if(weather != null){
            weather.refreshWeather();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        getContext().unregisterReceiver(receiver);
    }

    @OnClick({R.id.tv_temp_unit_f, R.id.tv_temp_unit_c})
    public void OnClick(View view) {
        // Both branches set the singleton's unit, keep it locally, save it under weather_unit for
        // the next init and redraw with the new unit.
        switch (view.getId()) {
            case R.id.tv_temp_unit_f:
                if(weather != null){
                    weather.setUnit(Weather.TEMP_UNIT_F);
                }
                unit = Weather.TEMP_UNIT_F;
                SPUtils.put(getContext(),"weather_unit",unit);
                updateui();
                break;
            case R.id.tv_temp_unit_c:
                if(weather != null){
                    weather.setUnit(Weather.TEMP_UNIT_C);
                }
                unit = Weather.TEMP_UNIT_C;
                SPUtils.put(getContext(),"weather_unit",unit);
                updateui();
                break;
        }
    }

    private BroadcastReceiver receiver= new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setWeather();
        }
    };

    /**
     * Runs on the receiver's thread and posts the UI work to the activity's UI thread. With no
     * model yet there is nothing to draw, so it returns early.
     */
    private void setWeather(){
        weather = Weather.getInstance();
        if(weather.weatherModel == null){
            return;
        }
        getActivity().runOnUiThread(()->{
            updateui();
            if(weather != null){
                weather.setWeatherToDevice();
            }
        });
    }


    private void updateui(){
        // All three must be non-null; otherwise nothing on screen changes, so a draw before data
        // arrives leaves the layout's defaults.
        if(weather != null && weather.weatherModel != null && weather.weatherModel.getTodayWeather() != null){
            // The adapter formats its rows with this letter; for example, unit TEMP_UNIT_C gives
            // "C".
            adapter.unit = unit == Weather.TEMP_UNIT_C ? "C" : "F";
            tv_city.setText(weather.getCity());
            iv_weather.setImageResource(WeatherType.getWeatherWhiteIcon(weather.getWeather()));
            tv_temp.setText(weather.getTemperature()+"°");
            tv_high.setText(weather.getHigh() + "°");
            tv_low.setText(weather.getLow() + "°");
            // A null ray prints as the text null, but the view is then hidden just below.
            tv_ray.setText(""+weather.getRay());
            tv_humidity.setText(weather.getHumidity() + "%");
            if(weather.getRay() == null){
                tv_ray.setVisibility(View.GONE);
            }
            if(weather.weatherModel != null){
                adapter.setData(weather.fiveDays());
            }
            rv_weather.setVisibility(View.VISIBLE);


            if(unit == Weather.TEMP_UNIT_F){
                tv_temp_unit_f.setTextColor(getResources().getColor(R.color.weather_color));
                tv_temp_unit_c.setTextColor(getResources().getColor(R.color.black));
            }
            else{
                tv_temp_unit_c.setTextColor(getResources().getColor(R.color.weather_color));
                tv_temp_unit_f.setTextColor(getResources().getColor(R.color.black));
            }
            // Saving the shown city lets init display it on the next start, before new data comes
            // in.
            SPUtils.put(getContext(),"city",tv_city.getText().toString());
            high = weather.getHighInt();
            low = weather.getLowInt();
            ray = weather.getRayInt();
            humidity = weather.getHumidityInt();
            temp = weather.getTemperatureInt();
            weatherid = WeatherType.getWeatherid(weather.getWeather());
            weather.setWeatherToDevice();
        }
    }

    public static WeatherFragment newInstance() {
        return new WeatherFragment();
    }

}
