/*
 * Shows one day of step activity for a device address. It draws a 24-point hourly step chart, a
 * progress ring of the day's steps against the goal, and distance, calorie and goal-status tiles.
 * init reads the goal, address and day position, then must call initCacheData first. initCacheData
 * fills dayValues and todaySteps, and initCenterView, initChart and initBottom all read them. Step
 * data comes from StateModel rows fetched through LitePal queries, one per hour plus one for the
 * whole day.
 */
package com.obneno.ring.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.EntryXComparator;
import com.obneno.ring.R;
import com.obneno.ring.constant.Constant;
import com.obneno.ring.model.SportModel;
import com.obneno.ring.model.StateModel;
import com.obneno.ring.utils.DateUtils;
import com.obneno.ring.utils.SPUtils;
import com.obneno.ring.utils.SportCalculateUtils;
import com.obneno.ring.utils.TextUtils;
import com.obneno.ring.view.CircularSeekBar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.litepal.crud.DataSupport;

public class SportDayFragment extends BaseFragment {

    ImageView ivBottomLeft;
    TextView tvBottomLeftNum;
    TextView tvBottomLeftNumUnit;
    TextView tvBottomBottomDes;
    ImageView ivBottomCenter;
    TextView tvBottomCenterNum;
    TextView tvBottomCenterDes;
    ImageView ivBottomRight;
    TextView tvBottomRightNum;
    TextView tvBottomRightDes;
    LinearLayout llBottom;
    TextView tvWarningStatus;
    ImageView ivWarning;
    TextView tvAdvice;
    LinearLayout llWanring;
    LineChart lineChart;
    TextView tv_child_title;
    TextView tvTarget;
    TextView tvTime;
    CircularSeekBar circularSeekBar;
    TextView tv_percent;
    TextView tv_des;
    TextView tv_count;
    TextView tv_time;


    /**
     * Latest nonzero count recorded for the shown day, from getTodayLastSteps. It feeds the
     * percentage, the total text, distance, calories and the goal status.
     */
    private float todaySteps;
    private int targetSteps ;

    /**
     * One Entry per hour, x from 0 to 23, y being the steps added in that hour. initCacheData does
     * not rebuild it once it has entries.
     */
    private ArrayList<Entry> dayValues = new ArrayList<>();
    /**
     * The pattern has a fixed midnight time, so format always yields the date followed by
     * 00:00:00.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd 00:00:00",Locale.CHINA);
    /**
     * Day index from the arguments, where 364 is today, 363 yesterday, and each lower value one
     * more day back.
     */
    private int    position        = 0;
    /**
     * Device address used as a bound parameter in every step query.
     */
    private String address         = "";

    @Override
    protected int getResourceId() {
        return R.layout.fragment_sport_detail_child;
    }

    @Override
    protected void init() {
        // SPUtils returns an Object, so the stored value must be an Integer or this cast throws.
        targetSteps = (Integer) SPUtils.get(getContext(), "target_steps", Constant.DEFAULT_STEPS);
        address = (String) SPUtils.get(getContext(), "data_address", "");
        // The argument bundle must exist, which newInatance ensures. The default 0 is the oldest
        // day.
        position = getArguments().getInt(EXTRA, 0);
        lineChart.setNoDataText("");
        lineChart.invalidate();
        // Order matters here. initCacheData must run first because initCenterView, initChart and
        // initBottom read dayValues and todaySteps, and initChart sizes the Y axis from dayValues.
        initCacheData();
        initCenterView();
        initChartView();
        initChart();
        initBottom();

        // Dutch hides the right icon, matching initBottom, which hides the right description for
        // the same language.
        if (Locale.getDefault().getLanguage().equals("nl")){
            ivBottomRight.setVisibility(View.GONE);
        }else {
            ivBottomRight.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Sets the page title: "today" for position 364, "yesterday" for 363, otherwise the date as
     * yyyy.MM.dd. That date is today shifted by position - Constant.MAX_DAY + 1 days.
     */
    private void initChartView() {
        int target = (int) SPUtils.get(getContext(), "target_steps", Constant.DEFAULT_STEPS);
        Calendar cal1 = Calendar.getInstance(Locale.CHINA);
        cal1.add(Calendar.DAY_OF_YEAR,position - Constant.MAX_DAY + 1);
        int year = cal1.get(Calendar.YEAR);
        int month = cal1.get(Calendar.MONTH);
        int day = cal1.get(Calendar.DAY_OF_MONTH);

        if (position == 364) {
            tv_child_title.setText(getString(R.string.today));
        } else if (position == 363) {
            tv_child_title.setText(getString(R.string.yesterday));
        } else {
            SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
            tv_child_title.setText(format.format(new Date(cal1.getTimeInMillis())));
        }

    }

    /**
     * Styles both Y axes, hides the legend and description, then passes dayValues to setData and
     * animates the X axis over 100 ms.
     */
    private void initChart() {
        lineChart.setTouchEnabled(false);
        lineChart.setDragEnabled(true);
        lineChart.setScaleEnabled(true);
        lineChart.setPinchZoom(true);
        Description description = new Description();
        description.setEnabled(false);
        lineChart.setDescription(description);
        lineChart.setDrawGridBackground(false);
        lineChart.getXAxis().setDrawGridLines(false);
        LimitLine limitLine1 = new LimitLine(10f, "Index 10");
        limitLine1.setLineWidth(10f);
        limitLine1.enableDashedLine(10f, 10f, 0f);
        limitLine1.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_BOTTOM);
        limitLine1.setTextSize(10f);
        initXAxis();
        YAxis leftAxis = lineChart.getAxis(YAxis.AxisDependency.LEFT);
        leftAxis.setAxisMinimum(0);
        leftAxis.setAxisLineColor(getResources().getColor(R.color.transparent));
        // Highest hourly count, truncated to an int.
        int max = 0;
        for (int i = 0; i < dayValues.size(); i++) {
            float  y = dayValues.get(i).getY();
            if (y > max) {
                max = (int) y;
            }
        }

        // Rounds up to the next whole thousand above max. For example, max 2350 gives (2+1)*1000 =
        // 3000 and max 2000 also gives 3000. No data gives 1000, so the axis never has zero
        // height.
        leftAxis.setAxisMaximum((max/1000+1) * 1000);
        // Forcing 3 labels places them at 0, the midpoint and the top, for example 0, 1500 and
        // 3000.
        leftAxis.setLabelCount(3, true);
        leftAxis.setDrawZeroLine(true);
        leftAxis.setTextColor(Color.parseColor("#94B1E5"));
        leftAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Drops the fraction so the labels show whole step counts.
                return "" + (int) value;
            }
        });
        // The right axis keeps a transparent line and no labels, so nothing visible is drawn for
        // it.
        YAxis rightAxis = lineChart.getAxisRight();
        rightAxis.setDrawAxisLine(true);
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawLabels(false);
        rightAxis.setTextColor(Color.parseColor("#94B1E5"));
        rightAxis.setAxisLineColor(getResources().getColor(R.color.transparent));
        Legend l = lineChart.getLegend();
        l.setEnabled(false);
        setData();
        lineChart.animateX(100);
    }


    private void initXAxis() {
        XAxis xAxis = lineChart.getXAxis();
        xAxis.enableGridDashedLine(10f, 10f, 0f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(false);
        xAxis.setTextColor(Color.parseColor("#94B1E5"));
        xAxis.setTextSize(8);
        Calendar cale = Calendar.getInstance(Locale.CHINA);
        int dayOfWeek = cale.get(Calendar.DAY_OF_WEEK);
        int day = cale.get(Calendar.DAY_OF_MONTH);
        int month = cale.get(Calendar.MONTH) + 1;
        cale.set(Calendar.DAY_OF_MONTH, cale.getActualMaximum(Calendar.DAY_OF_MONTH));
        int day2 = Integer.parseInt(sdf.format(cale.getTime()).substring(8, 10));
        // Labels run from "01:00" to "24:00", so the bucket at x = i, which starts at hour i, is
        // labelled with its end hour. The entry at x 0 shows "01:00".
        final String[] finalStr = new String[24];
        for (int i = 0; i <finalStr.length ; i++) {
            finalStr[i] = (i+1<10?"0":"")+(i+1) + ":00";
        }

        xAxis.setLabelCount(24);
        IAxisValueFormatter xAxisValueFormatter = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // A label is returned only at x 0 and where x+1 is a multiple of 6. So x 0, 5, 11,
                // 17 and 23 give "01:00", "06:00", "12:00", "18:00" and "24:00". Every other x,
                // including x past 23, gets an empty string.
                int index = (int) value;
                if (finalStr.length == 24) {
                    if (value == 0) {
                        return index < finalStr.length ? finalStr[index] : "";
                    } else {
                        if ((value + 1) % 6 == 0) {
                            return index < finalStr.length ? finalStr[index] : "";
                        } else {
                            return "";
                        }
                    }
                } else {
                    return index < finalStr.length ? finalStr[index] : "";
                }
            }
        };
        xAxis.setValueFormatter(xAxisValueFormatter);

    }

    /**
     * The chart library expects entries sorted by x. If the chart already holds a data set, its
     * values are swapped and both the data and the chart are notified so bounds are recomputed.
     * Otherwise a single styled set without value text is built. The first call from init takes
     * the second path.
     */
    private void setData() {
        if(dayValues == null)
            return;
        // sort by x-value
        Collections.sort(dayValues, new EntryXComparator());
        LineDataSet set1;
        if (lineChart.getData() != null &&
                lineChart.getData().getDataSetCount() > 0) {
            set1 = (LineDataSet) lineChart.getData().getDataSetByIndex(0);
            set1.setValues(dayValues);
            lineChart.getData().notifyDataChanged();
            lineChart.notifyDataSetChanged();
        } else {
            set1 = new LineDataSet(dayValues, "DataSet 1");
            set1.setDrawValues(false);
            set1.setColor(Color.parseColor("#BECCE6"));
            set1.setCircleColor(Color.WHITE);
            set1.setCircleColorHole(Color.parseColor("#94B1E5"));
            set1.setLineWidth(2f);
            set1.setDrawCircleHole(true);
            set1.setDrawCircles(true);
            set1.setCircleRadius(5f);
            set1.setCircleHoleRadius(2f);
            set1.setValueTextSize(9f);
            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1); // add the datasets
            // create a data object with the datasets
            LineData data = new LineData(dataSets);
            // set data
            lineChart.setData(data);
        }
    }

    private void initCenterView() {
        // The division is done in float before truncation: 4500 of 6000 gives 0.75*100 = 75. With
        // a goal of 0, positive steps cast to Integer.MAX_VALUE and zero steps cast from NaN to 0.
        int todayPercent = (int) (todaySteps / targetSteps * 100);
        tv_des.setText(getString(R.string.day_reach_goal));
        // position - 364 is the day offset from today: 0 for today, -1 for yesterday.
        tv_time.setText(DateUtils.getTodayDate(position - 364));
        if(Locale.getDefault().getLanguage().equals("pl")){
            tv_count.setText("Suma kroków " +(int)todaySteps+"");
        }else{
            tv_count.setText(getString(R.string.total)+" " +(int)todaySteps +" "+ getString(R.string.steps));
        }
        // The percent text is capped at "100%". The range length-1 to length covers the trailing
        // percent sign, which is drawn at size 13 in gray; for "75%" that range is 2 to 3.
        CharSequence spannableString = TextUtils.changeTextSizeAndColor(todayPercent >= 100 ? 100 + "%" : todayPercent + "%",
                13, getResources().getColor(R.color.gray), (todayPercent >= 100 ? 100 + "%" : todayPercent + "%").length() - 1,
                (todayPercent >= 100 ? 100 + "%" : todayPercent + "%").length());
        tv_percent.setText(spannableString);
        // The ring uses a 0 to 100 scale with the same cap. It is locked and not touchable, so it
        // only displays progress.
        circularSeekBar.setMax(100);
        circularSeekBar.setProgress(todayPercent >= 100 ? 100 : todayPercent);
        circularSeekBar.setLockEnabled(true);
        circularSeekBar.setIsTouchEnabled(false);
    }

    private void initCacheData() {
        // Returning early when entries already exist stops a repeated init on the same instance
        // from appending another 24 points.
        if (dayValues != null && dayValues.size()>0) {
            return ;
        }
        Calendar cal1 = Calendar.getInstance(Locale.CHINA);
        cal1.set(Calendar.HOUR_OF_DAY, 0);
        cal1.set(Calendar.MINUTE,0);
        cal1.set(Calendar.SECOND,0);

        // Midnight of the shown day: today moved by position - 364 calendar days, so a daylight
        // saving shift in between does not change the date. Only the date part is used below.
        cal1.add(Calendar.DAY_OF_MONTH, position - 364);
        long m = cal1.getTimeInMillis();

        // stored step counts are cumulative, so each hour gets the increase over the last known count
        int lastStep = 0;
        // For each hour i, the day is formatted and parsed back to local midnight, then i hours
        // are added. For example, i = 9 gives a window from 09:00 to 10:00. The steps are fixed
        // 3600000 ms, so on a daylight saving day the windows drift from wall-clock hours.
        for (int i = 0; i < 24; i++) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
            String str = format.format(m);
            long starttime = 0;
            long endtime = 0 ;

            try {
                starttime = (new SimpleDateFormat("yyyy/MM/dd")).parse(str).getTime() +(i * 60 * 60 * 1000);
                endtime = starttime + (60 * 60 * 1000);
            } catch (ParseException e) {
                e.printStackTrace();
            }


            // Fetches rows with State 1 or 2, oldest first. BETWEEN includes both ends, so a row
            // exactly on an hour boundary matches two neighbouring windows. The times are
            // concatenated longs and the address is bound as a parameter.
            List<StateModel> step = DataSupport.where("recvTime BETWEEN " + starttime + " AND " + endtime + " AND address=? AND (State=1 OR State=2)", address).order("recvTime ASC").find(StateModel.class);
            int stepCount = 0;
            // An hour with no rows records 0 and leaves lastStep unchanged.
            if(step.size() < 1){
                dayValues.add(new Entry(i,0));
            }else{
                // When the hour's last count is below lastStep, the loop scans backwards for the
                // newest row above lastStep and takes its increase. Example: lastStep 1200 with
                // rows 1250, 1300, 40 finds 1300 first, giving 100 and setting lastStep to 1300.
                // If no row is above lastStep, the hour gets 0.
                if(step.get(step.size() - 1).getSteps() < lastStep) {
                    for(int  j = step.size(); j > 0; j --){
                        //倒序循环
                        if(step.get(j - 1).getSteps() > lastStep){
                            stepCount = step.get(j - 1).getSteps() - lastStep;
                            lastStep = step.get(j - 1).getSteps();
                            break;
                        }
                    }
                }else{
                    // Example: lastStep 1200 and a last row of 1500 give 300, and lastStep becomes
                    // 1500. Because lastStep starts at 0, the first hour with data takes its full
                    // count.
                    stepCount = step.get(step.size() - 1).getSteps() - lastStep;
                    lastStep = step.get(step.size() - 1).getSteps();
                }

                dayValues.add(new Entry(i, stepCount));
            }

        }
        // The day total comes from a separate query rather than the sum of the hourly entries, so
        // the two can differ.
        todaySteps = getTodayLastSteps();


    }
    private void initCacheData_Old() {
        if (dayValues != null && dayValues.size()>0) {
            return ;
        }
        Calendar cal1 = Calendar.getInstance(Locale.CHINA);
        String beginTime = sdf.format(cal1.getTime());
        int currentDay = cal1.get(Calendar.DAY_OF_MONTH);

        for (int i = 0; i < 24; i++) {

            float sum = DataSupport.where("received_time between datetime('" + beginTime + "','startMainActivity of day' , '+" + i + " hour') and datetime('" + beginTime + "' , 'startMainActivity of day', '+" + (i + 1) + " hour' , '-1 seconds')").sum(SportModel.class, "count", float.class).floatValue();
            todaySteps += sum;
            dayValues.add(new Entry(i, sum));
        }

    }

    /**
     * Returns the newest positive count recorded between midnight and 23:59:59 of the shown day,
     * or 0 when there are no rows. If the newest row is 0, the loop checks indices size-2 down to
     * 0. For example, rows 800, 950, 0 return 950. Only the date part of the calendar is used, so
     * its time of day has no effect.
     */
    private float getTodayLastSteps() {
        Calendar cal1 = Calendar.getInstance(Locale.CHINA);
        cal1.add(Calendar.DAY_OF_MONTH, position - 364);
        long m = cal1.getTimeInMillis();

        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        String str = format.format(m);
        long starttime = 0;
        long endtime = 0;

            String endTime = str +" 23:59:59";
            try {
                starttime = (new SimpleDateFormat("yyyy/MM/dd")).parse(str).getTime();
                endtime =(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")).parse(endTime).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Uses the same address and State filter as the hourly query in initCacheData, over
            // the whole day.
            List<StateModel> step = DataSupport.where("recvTime BETWEEN " + starttime + " AND " + endtime + " AND address=? AND (State=1 OR State=2)", address).order("recvTime ASC").find(StateModel.class);

            if(step.size() < 1){
              return 0;
            }else{
                if(step.get(step.size() - 1).getSteps() == 0) {
                    for(int  j = step.size() - 1; j > 0; j --){
                        //倒序循环
                        if(step.get(j - 1).getSteps() > 0){
                            return step.get(j - 1).getSteps();
                        }
                    }
                }else{
                    return step.get(step.size() - 1).getSteps();
                }
            }
            return 0;
    }

    private void initBottom() {
        llWanring.setVisibility(View.GONE);
        ivBottomLeft.setImageResource(R.drawable.ring);
        ivBottomRight.setImageResource(R.drawable.star);
        ivBottomCenter.setImageResource(R.drawable.hot);
        // Any stored unit other than "kilometers" is treated as miles, both for the suffix and the
        // distance calculation.
        String unit = (String) SPUtils.get(getContext(), "unit", "kilometers");
        tvBottomLeftNumUnit.setText(android.text.TextUtils.equals(unit, "kilometers") ? " km" : " mi");
        String achieveText = getString(R.string.missed);
        String num = null;
        if (android.text.TextUtils.equals(unit, "kilometers")) {
            num = SportCalculateUtils.kmCount(getContext(), todaySteps);
        } else {
            num = SportCalculateUtils.milesCount(getContext(), todaySteps);
        }


        String calorie = SportCalculateUtils.calorieCount(getContext(), todaySteps);
        // Reaching the goal exactly also counts as achieved.
        if (todaySteps >= targetSteps) {
            achieveText = getString(R.string.achieved);
        }
        if (android.text.TextUtils.equals(unit, "kilometers")) {
            tvBottomLeftNum.setText(num);
        } else {
            tvBottomLeftNum.setText(num);
        }
        tvBottomBottomDes.setText(getString(R.string.distance));

        // The styled range covers the last five characters of the calorie text, drawn at size 13
        // in gray.
        CharSequence spannableString = TextUtils.changeTextSizeAndColor(calorie, 13, getResources().getColor(R.color.gray), calorie.length() - 5, calorie.length());
        tvBottomCenterNum.setText(spannableString);

            tvBottomCenterDes.setText( getString(R.string.calories_burned));

        tvBottomRightNum.setText(achieveText);

        // Polish uses a fixed description, Dutch hides it, and every other language shows the goal
        // string.
        String lan = Locale.getDefault().getLanguage();
        if (lan.equals("pl")){
            tvBottomRightDes.setText("Cel aktywności");
        }else if (lan.equals("nl")){
            tvBottomRightDes.setVisibility(View.GONE);
        }else {
            tvBottomRightDes.setVisibility(View.VISIBLE);
            tvBottomRightDes.setText(getString(R.string.day_reach_goal));
        }

    }

    /**
     * Stores the day position under EXTRA, which init reads back. A fragment made without an
     * argument bundle fails in init when it calls getArguments().getInt.
     */
    public static SportDayFragment newInatance(int position) {
        SportDayFragment fragment = new SportDayFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA, position);
        fragment.setArguments(bundle);
        return fragment;
    }
}
