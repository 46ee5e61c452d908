/*
 * Shows one week of step counts as a seven-point line chart, an average goal ring with a
 * percentage, a total, and distance, calories and goal status. init reads the daily goal, the
 * address and the page position, then initCacheData queries seven day ranges from the database and
 * fills weekValues, weekStepsArray and weekSteps. initCenterView, initChart (through setData) and
 * initBottom all read those values, so the loader must run first. The page position picks the
 * week: both the loader and the title shift the current week's Monday by whole weeks relative to
 * Constant.MAX_WEEK.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.litepal.crud.DataSupport;

public class SportWeekFragment extends BaseFragment {

    /**
     * Holds one Entry per day, with x running from 0 (Monday) to 6 and y the day's steps. It
     * starts empty and non-null, which initCacheData uses as its not-yet-loaded test.
     */
    private ArrayList<Entry> weekValues = new ArrayList<>();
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

    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd 00:00:00", Locale.CHINA);
    /**
     * Running total of the seven daily values; only initCacheData adds to it.
     */
    private float weekSteps;
    /**
     * Page index read from the arguments. Page 47 is titled this week and 46 last week, and lower
     * values reach further back.
     */
    private int position = 0;
    /**
     * Holds the same per-day steps as weekValues, kept as a plain array for the goal-progress
     * averages.
     */
    private float[] weekStepsArray;
    /**
     * Daily step goal from preferences, falling back to Constant.DEFAULT_STEPS, and used as the
     * divisor for each day's progress.
     */
    private int targetSteps;
    /**
     * Read from the data_address preference; the day queries only match rows with this address.
     */
    private String address = "";

    @Override
    protected int getResourceId() {
        return R.layout.fragment_sport_detail_child;
    }

    @Override
    protected void init() {
        // Preferences are read before initCacheData, because its query filters on address and the
        // progress math divides by targetSteps.
        targetSteps = (int) SPUtils.get(getContext(), "target_steps", Constant.DEFAULT_STEPS);
        address = (String) SPUtils.get(getContext(),"data_address","");
        position = getArguments().getInt(EXTRA, 0);
        // An empty no-data text keeps the chart blank until setData fills it.
        lineChart.setNoDataText("");
        lineChart.invalidate();
        // Must come before the three view setups below, which all read the values loaded here.
        initCacheData();
        initCenterView();

        initChart();
        initBottom();
        // For Dutch the right-hand goal icon is hidden; initCenterView hides its description label
        // under the same condition.
        if(Locale.getDefault().getLanguage().equals("nl")){
            ivBottomRight.setVisibility(View.GONE);
        }else{
            ivBottomRight.setVisibility(View.VISIBLE);
        }
    }

    private void initChart() {
        lineChart.setTouchEnabled(false);
        // 是否可以拖拽
        lineChart.setDragEnabled(true);
        // 是否可以缩放 x和y轴, 默认是true
        lineChart.setScaleEnabled(true);
        lineChart.setPinchZoom(true);

        Description description = new Description();
        description.setEnabled(false);
        lineChart.setDescription(description);

        lineChart.setDrawGridBackground(false);
        lineChart.getXAxis().setDrawGridLines(false);

        LimitLine ll = new LimitLine(10f, "Index 10");
        ll.setLineWidth(10f);
        ll.enableDashedLine(10f, 10f, 0f);
        ll.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_BOTTOM);
        ll.setTextSize(10f);
        // 设置x轴坐标
        initXAxis();

        YAxis leftAxis = lineChart.getAxis(YAxis.AxisDependency.LEFT);
        leftAxis.setAxisMinValue(0);
        leftAxis.setAxisLineColor(getResources().getColor(R.color.transparent));

        int maxSteps = 0;
        for (int i = 0; i < weekValues.size(); i++) {
            float val = weekValues.get(i).getY();
            if (val > maxSteps) {
                maxSteps = (int) val;
            }
        }

        // Rounds the top of the axis up to the next whole thousand above the peak. A peak of 8500
        // gives 8500/1000+1 = 9, so 9000, and an exact 8000 also gives 9000. An empty week gives
        // 1000, so the axis never has zero height.
        int value = maxSteps / 1000 + 1;
        leftAxis.setAxisMaximum(value * 1000);
        // Forcing exactly three labels spreads them evenly from 0 to the maximum, for example 0,
        // 4500 and 9000.
        leftAxis.setLabelCount(3, true);
        leftAxis.setDrawZeroLine(true);
        leftAxis.setTextColor(Color.parseColor("#94B1E5"));
        leftAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Labels drop the fraction, so 4500.0 prints as 4500.
                return (int) value + "";
            }
        });
        // The right axis keeps its line but draws it transparent and shows no labels.
        YAxis rightAxis = lineChart.getAxisRight();
        rightAxis.setDrawAxisLine(true);
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawLabels(false);
        rightAxis.setTextColor(Color.parseColor("#94B1E5"));
        rightAxis.setAxisLineColor(getResources().getColor(R.color.transparent));
        // 去除图例
        Legend legend = lineChart.getLegend();
        legend.setEnabled(false);
        // setData runs after the axes are set up so that the first draw uses them; animateX then
        // draws the line in from left to right.
        setData();
        lineChart.animateX(100);
    }


    private void setData() {

        if (weekValues == null) {
            return;
        }
        // Sorts by x because the line dataset expects ascending x; days are added in order 0 to 6,
        // so the order stays the same.
        Collections.sort(weekValues, new EntryXComparator());
        // On a chart that already holds a dataset, only its values are swapped and both the data
        // and the chart are told to recompute, which keeps the styling set at first creation.
        if (lineChart.getData() != null &&
                lineChart.getData().getDataSetCount() > 0) {
            LineDataSet set = (LineDataSet) lineChart.getData().getDataSetByIndex(0);
            set.setValues(weekValues);
            lineChart.getData().notifyDataChanged();
            lineChart.notifyDataSetChanged();
        } else {
            // First-time path builds one styled dataset with value labels off and white point
            // circles with a colored hole.
            LineDataSet set = new LineDataSet(weekValues, "DataSet 1");
            set.setDrawValues(false);
            set.setColor(Color.parseColor("#BECCE6"));
            set.setCircleColor(Color.WHITE);
            set.setCircleColorHole(Color.parseColor("#94B1E5"));
            set.setLineWidth(2f);
            set.setDrawCircleHole(true);
            set.setDrawCircles(true);
            set.setCircleRadius(5f);
            set.setCircleHoleRadius(2f);
            set.setValueTextSize(9f);
            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set); // add the datasets
            // create a data object with the datasets
            LineData data = new LineData(dataSets);
            // set data
            lineChart.setData(data);
        }
    }

    private void initXAxis() {
        XAxis xAxis = lineChart.getXAxis();
        xAxis.enableGridDashedLine(10f, 10f, 0f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // 设置X轴是否显示线条
        xAxis.setDrawAxisLine(false);
        xAxis.setTextColor(Color.parseColor("#94B1E5"));
        xAxis.setTextSize(8f);
        // Index 0 is Monday, matching initCacheData, which starts each week on Monday.
        final String[] finalStr = {getString(R.string.mon), getString(R.string.tus), getString(R.string.wed),
                getString(R.string.thu), getString(R.string.fri), getString(R.string.sat), getString(R.string.sun)};
        xAxis.setLabelCount(6);
        // The range is fixed at 0 to 6, so the axis spans the seven day slots whatever the data.
        xAxis.setAxisMaximum(6f);
        xAxis.setAxisMinimum(0f);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Truncates the axis value to an index, and any value from 7 up gets no label.
                if ((int) value < finalStr.length) {
                    return finalStr[((int) value)];
                } else {
                    return "";
                }
            }
        });
    }

    private void initCenterView() {
        // Each day's percentage of the goal is truncated and capped at 100 before summing, and the
        // sum is divided by seven, so going over the goal on one day cannot make up for another.
        // With a 10000 goal, days of 15000 and 5000 plus five empty days give (100+50)/7 = 21. If
        // targetSteps were 0, a day with steps gives Infinity, which casts to Integer.MAX_VALUE
        // and is capped to 100, while an empty day gives NaN, which casts to 0.
        int count = 0;
        for (int i = 0; i < weekStepsArray.length; i++) {
            int progress = (int) ((weekStepsArray[i] / targetSteps) * 100);
            if (progress >= 100)
                progress = 100;
            count += progress;
        }
        int progress = count / 7;

        tv_des.setText(String.format(getString(R.string.week_reach_goal)));
        // Both ends take position - 47 as an offset, which is 0 on the page titled this week.
        tv_time.setText(DateUtils.getFirstDayOfWeek(position - 47) + "~" + DateUtils.getLastDayOfWeek(position - 47));
        String currentLanguage = Locale.getDefault().getLanguage();
        // Polish uses a fixed literal, Dutch hides the right-hand description and other languages
        // show it; in every case the total is truncated to whole steps.
        if(currentLanguage.equals("pl")){
            tv_count.setText("Suma kroków " + (int) weekSteps);
        } else if(currentLanguage.equals("nl")){
            tvBottomRightDes.setVisibility(View.GONE);
            tv_count.setText(getString(R.string.total) + " " + (int) weekSteps + " " + getString(R.string.steps));
        }else{
            tvBottomRightDes.setVisibility(View.VISIBLE);
            tv_count.setText(getString(R.string.total) + " " + (int) weekSteps + " " + getString(R.string.steps));
        }



        // the trailing "%" gets the smaller gray style
        String percentStr = (progress >= 100 ? 100 : progress) + "%";
        CharSequence pro = TextUtils.changeTextSizeAndColor(percentStr, 13, getResources().getColor(R.color.gray),
                percentStr.length() - 1, percentStr.length());
        tv_percent.setText(pro);

        // The ring is display-only: it is locked, untouchable and scaled from 0 to 100 like the
        // percentage.
        circularSeekBar.setMax(100);
        circularSeekBar.setProgress(progress < 100 ? progress : 100);
        circularSeekBar.setLockEnabled(true);
        circularSeekBar.setIsTouchEnabled(false);

        // Pages 47 and 46 get named titles, and every other page shows its date range.
        if (position == 47) {
            tv_child_title.setText(getString(R.string.this_week));
        } else if (position == 46) {
            tv_child_title.setText(getString(R.string.last_week));
        } else {
            // Uses the same Monday search as initCacheData. DAY_OF_WEEK runs from Sunday = 1 to
            // Saturday = 7, so Sunday steps back 6 days and any other day steps back day - 2;
            // Thursday (5), for example, moves back 3 days to Monday.
            Calendar cal = Calendar.getInstance(Locale.CHINA);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            int day = cal.get(Calendar.DAY_OF_WEEK);
            if (day == Calendar.SUNDAY) {
                cal.add(Calendar.DAY_OF_MONTH, -6);
            } else {
                cal.add(Calendar.DAY_OF_MONTH, -(day - 2));
            }
            // Moves to the page's week; a position below MAX_WEEK - 1 gives a negative num and an
            // earlier week.
            int num = position + 1 - Constant.MAX_WEEK;
            cal.add(Calendar.DAY_OF_MONTH, 7 * num);
            long startTime = cal.getTimeInMillis();
            // The end date is the start plus 6 days, 6*24*60*60*1000 = 518400000 ms, which still
            // fits in int arithmetic.
            tv_child_title.setText(new SimpleDateFormat("yyyy.MM.dd").format(new Date(startTime)) + " - " + new SimpleDateFormat("yyyy.MM.dd").format(new Date(startTime + 6 * 24 * 60 * 60 * 1000)));
        }
    }


    private void initCacheData() {
        // Returns early once data is loaded, so a repeated init does not add the days twice to
        // weekValues and weekSteps.
        if (weekValues != null && weekValues.size() > 0)
            return;
        Calendar cal = Calendar.getInstance(Locale.CHINA);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        int day = cal.get(Calendar.DAY_OF_WEEK);
        if (day == Calendar.SUNDAY) {
            cal.add(Calendar.DAY_OF_MONTH, -6);
        } else {
            cal.add(Calendar.DAY_OF_MONTH, -(day - 2));
        }
        int num = position + 1 - Constant.MAX_WEEK;
        cal.add(Calendar.DAY_OF_MONTH, 7 * num);
        // Seven slots, one per day starting Monday, each filled by the loop below even when a day
        // has no rows.
        weekStepsArray = new float[7];
        for (int i = 0; i < 7; i++) {
            long time = cal.getTimeInMillis();
            // Each query spans one day from that day's start, 24*60*60*1000 = 86400000 ms, and
            // keeps rows for this address whose State is 1 or 2, oldest first. The address is
            // passed as a bound argument, while the times are written into the string.
            List<StateModel> list = DataSupport.where("recvTime BETWEEN " + time + " AND " + (time + 24 * 60 * 60 * 1000)+" AND address=?"
                    + " AND (State=1 OR State=2)", address)
                    .order("recvTime ASC")
                    .find(StateModel.class);
            // A day with no rows counts as 0 steps but still gets its entry, so the chart keeps
            // seven points.
            if(list.size()<1){
                weekSteps += 0;
                weekValues.add(new Entry(i, 0));
                weekStepsArray[i] = 0;
            }else{
                // Takes the newest row's steps. If that is 0, the loop walks back and takes the
                // nearest earlier row with more than 0 steps, so rows with 3000, 4200 and 0 yield
                // 4200. If every row is 0, the day stays 0.
                int step = list.get(list.size() - 1).getSteps();
                if(step==0){
                    for(int j=list.size()-1;j>0;j--){
                        if(list.get(j-1).getSteps()>step){
                            step = list.get(j-1).getSteps();
                            break;
                        }
                    }
                }
                weekSteps += step;
                weekValues.add(new Entry(i, step));
                weekStepsArray[i] = step;
            }
            // Moving the calendar by a day, rather than adding a fixed number of milliseconds,
            // keeps each start at the same clock time across daylight-saving changes.
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    private void initCacheData_Old() {
        if (weekValues != null && weekValues.size() > 0)
            return;
        Calendar cal = Calendar.getInstance(Locale.CHINA);
        int weekOfYear = cal.get(cal.DAY_OF_WEEK);
        cal.add(Calendar.DAY_OF_YEAR, (position + 1 - Constant.MAX_WEEK) * 7);
        cal.set(cal.DAY_OF_WEEK, Calendar.MONDAY);
        int length = weekOfYear;
        if (position < 47) {
            length = 7;
        }
        weekStepsArray = new float[length];
        for (int i = 1; i <= length; i++) {
            Long time = cal.getTimeInMillis() + (i - 1) * 24 * 60 * 60 * 1000;
            Float sum = DataSupport.where("received_time between datetime('" + time + "' , 'startMainActivity of day') and datetime('" + (time + 24 * 60 * 60 * 1000) + "' , 'startMainActivity of day')").sum(SportModel.class, "count", float.class);
            weekSteps += sum;
            weekValues.add(new Entry(i - 1, sum));
            weekStepsArray[i - 1] = sum;
        }
    }


    private void initBottom() {
        llWanring.setVisibility(View.GONE);
        ivBottomLeft.setImageResource(R.drawable.ring);
        ivBottomRight.setImageResource(R.drawable.star);
        ivBottomCenter.setImageResource(R.drawable.hot);

        // The unit preference defaults to kilometers, and any other stored value is treated as
        // miles for both the suffix and the distance.
        String unitStr = (String) SPUtils.get(getContext(), "unit", "kilometers");

        tvBottomLeftNumUnit.setText(android.text.TextUtils.equals(unitStr, "kilometers") ? " km" : " mi");

        // Starts as missed and switches to achieved only when the average below reaches 100.
        String achieveText = getString(R.string.missed);
        String currentKm;


        if (android.text.TextUtils.equals(unitStr, "kilometers")) {
            currentKm = SportCalculateUtils.kmCount(getContext(), weekSteps);
        } else {
            currentKm = SportCalculateUtils.milesCount(getContext(), weekSteps);
        }
        String calorieStr = SportCalculateUtils.calorieCount(getContext(), weekSteps);

        // Uses the same capped average as initCenterView. It can only reach 100 when all seven
        // days meet the goal, so six days at the goal and one at 90% give 690/7 = 98 and stay
        // missed.
        int count = 0;
        for (int i = 0; i < weekStepsArray.length; i++) {
            int progress = (int) ((weekStepsArray[i] / targetSteps) * 100);
            if (progress >= 100)
                progress = 100;
            count += progress;
        }
        int progress = count / 7;
        if (progress >= 100) {
            achieveText = getString(R.string.achieved);
        }

        if (android.text.TextUtils.equals(unitStr, "kilometers")) {
            tvBottomLeftNum.setText(currentKm);
        } else {
            tvBottomLeftNum.setText(currentKm);
        }
        tvBottomBottomDes.setText(getString(R.string.distance));
        // The last five characters of the calorie text get the smaller gray style, so the result
        // of calorieCount needs at least five characters.
        CharSequence sp = TextUtils.changeTextSizeAndColor(calorieStr, 13, getResources().getColor(R.color.gray)
                , calorieStr.length() - 5, calorieStr.length());
        tvBottomCenterNum.setText(sp);
        tvBottomCenterDes.setText(getString(R.string.calories_burned));
        tvBottomRightNum.setText(achieveText);
        String currentLanguage = Locale.getDefault().getLanguage();
        // Polish uses a fixed literal for the goal label, and other languages use the
        // week_reach_goal string.
        if(currentLanguage.equals("pl")){
            tvBottomRightDes.setText("Cel aktywności");
        }else{
            tvBottomRightDes.setText(getString(R.string.week_reach_goal));
        }


    }

    /**
     * Stores the page position under EXTRA, which is where init reads it back, with a default of
     * 0.
     */
    public static SportWeekFragment newInatance(int position) {
        SportWeekFragment fragment = new SportWeekFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA, position);
        fragment.setArguments(bundle);
        return fragment;
    }
}
