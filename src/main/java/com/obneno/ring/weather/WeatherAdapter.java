/*
 * Lists the forecast days after today in a RecyclerView, one row per day with its date, a low~high
 * range with the unit letter, and a condition icon. setData replaces the list and redraws all
 * rows, and each row is mapped to the list entry one past its position.
 */
package com.obneno.ring.weather;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obneno.ring.R;

import java.util.ArrayList;
import java.util.HashMap;

public class WeatherAdapter extends RecyclerView.Adapter {
    Context mContext;
    ArrayList<HashMap<String, String>> data;
    /**
     * Unit letter appended after the degree sign in every row, F by default.
     */
    public String unit = "F";

    public WeatherAdapter(Context context) {
        mContext = context;
    }

    public void setData(ArrayList<HashMap<String, String>> data) {
        this.data = data;
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // The row is inflated without a parent, so the layout root's own layout parameters are not
        // applied.
        View view = LayoutInflater.from(mContext).inflate(R.layout.weather_item, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // Entry 0 is today, so row n shows entry n+1. For example, with seven entries, the five
        // rows show entries 1 to 5; the bound check covers a list shorter than the row count.
        position += 1;
        if (position >= data.size()) return;
        TextView date = viewHolder.itemView.findViewById(R.id.tv_weather_date);
        TextView temp = viewHolder.itemView.findViewById(R.id.tv_weather_temp);
        ImageView img = viewHolder.itemView.findViewById(R.id.iv_weather_icon);
        HashMap<String, String> m = data.get(position);
        // WeatherType formats the date and chooses the icon from the condition text.
        date.setText(WeatherType.chinesMonth(m.get(WeatherConstant.DATE)));
        temp.setText(String.format("%s~%s°%s", m.get(WeatherConstant.LOW_TEMP), m.get(WeatherConstant.HIG_TEMP), unit));
        img.setImageResource(WeatherType.getWeatherIcon(m.get(WeatherConstant.WEATHER)));
    }

    @Override
    public int getItemCount() {
        if (data == null) return 0;
        // Shows at most five rows, one per entry after today.
        return data.size() > 5 ? 5 : Math.max(data.size() - 1, 0);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
