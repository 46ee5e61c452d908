/*
 * Shows one month of step history for the page number it is created with. The day-by-day step
 * counts of that month are read from the database, summed into six day ranges for a line chart,
 * and turned into a month total, a distance, calories and an average goal percentage. init reads
 * the step target and device address from preferences and the page from the arguments. It then
 * calls initCacheData before the three view builders, because initCenterView, initChart and
 * initBottom all read the monthStepsArray, monthSteps and monthValues fields it fills.
 */
package com.obneno.ring.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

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
import java.util.List;
import java.util.Locale;

import org.litepal.crud.DataSupport;

/**
 * 月度步数详情，按日期段汇总步数加载数据图表
 **/
public class SportMonthFragment extends BaseFragment {

    @BindView(R.id.iv_bottom_left)
    ImageView ivBottomLeft;
    @BindView(R.id.tv_bottom_left_num)
    TextView tvBottomLeftNum;
    @BindView(R.id.tv_bottom_left_num_unit)
    TextView tvBottomLeftNumUnit;
    @BindView(R.id.tv_bottom_bottom_des)
    TextView tvBottomBottomDes;
    @BindView(R.id.iv_bottom_center)
    ImageView ivBottomCenter;
    @BindView(R.id.tv_bottom_center_num)
    TextView tvBottomCenterNum;
    @BindView(R.id.tv_bottom_center_des)
    TextView tvBottomCenterDes;
    @BindView(R.id.iv_bottom_right)
    ImageView ivBottomRight;
    @BindView(R.id.tv_bottom_right_num)
    TextView tvBottomRightNum;
    @BindView(R.id.tv_bottom_right_des)
    TextView tvBottomRightDes;
    @BindView(R.id.ll_bottom)
    LinearLayout llBottom;
    @BindView(R.id.tv_warning_status)
    TextView tvWarningStatus;
    @BindView(R.id.iv_warning)
    ImageView ivWarning;
    @BindView(R.id.tv_advice)
    TextView tvAdvice;
    @BindView(R.id.ll_wanring)
    LinearLayout llWanring;
    @BindView(R.id.lineChart)
    LineChart lineChart;
    @BindView(R.id.tv_child_title)
    TextView tv_child_title;
    @BindView(R.id.tvTarget)
    TextView tvTarget;
    @BindView(R.id.tvTime)
    TextView tvTime;
    @BindView(R.id.seekbar)
    CircularSeekBar circularSeekBar;
    @BindView(R.id.tv_percent)
    TextView tv_percent;
    @BindView(R.id.tv_des)
    TextView tv_des;
    @BindView(R.id.tv_count)
    TextView tv_count;
    @BindView(R.id.tv_time)
    TextView tv_time;


    /**
     * Steps per day of the page's month, with index 0 being day 1. Its length is the month's day
     * count and is the divisor for the average goal percentage.
     */
    private float[] monthStepsArray;
    /**
     * Month total, accumulated in initCacheData; the early return there keeps it from being added
     * to twice.
     */
    private float monthSteps;
    /**
     * Six chart points, x 0 to 5, one per day range labelled in initXAxis. A non-empty list makes
     * initCacheData return early.
     */
    private ArrayList<Entry> monthValues = new ArrayList<>();
    /**
     * Used only by initCacheData_Old to format today's date with the time written as midnight.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd 00:00:00", Locale.CHINA);
    private int position = 0;                                // 0 - 23 对应最近24个月，23为本月，22为上个月
    /**
     * Daily step goal from preferences, falling back to Constant.DEFAULT_STEPS; it is the divisor
     * of every daily percentage.
     */
    private int targetSteps;
    /**
     * Device address that filters the StateModel rows; it is empty when the preference is unset.
     */
    private String address = "";

    /**
     * Stores the page under EXTRA; init reads it back with 0 as the default when the argument is
     * missing.
     */
    public static SportMonthFragment newInatance(int page) {
        SportMonthFragment fragment = new SportMonthFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA, page);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getResourceId() {
        return R.layout.fragment_sport_detail_child;
    }

    @Override
    protected void init() {

        targetSteps = (int) SPUtils.get(getContext(), "target_steps", Constant.DEFAULT_STEPS);
        address = (String) SPUtils.get(getContext(), "data_address", "");
        position = getArguments().getInt(EXTRA, 0);
        // An empty no-data text keeps the chart blank, with no message shown, until data is set.
        lineChart.setNoDataText("");
        lineChart.invalidate();
        // initCacheData must run first, because the next three calls read the array, list and
        // total it fills.
        initCacheData();
        initCenterView();
        initChart();
        initBottom();

        // In Dutch the right-hand icon is hidden; initCenterView also hides the right-hand
        // description for that language.
        if (Locale.getDefault().getLanguage().equals("nl")) {
            ivBottomRight.setVisibility(View.GONE);
        } else {
            ivBottomRight.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Configures the chart, scales the left axis to the data and attaches monthValues through
     * setData. monthValues must already be filled so that the axis maximum can be computed.
     */
    private void initChart() {
        lineChart.setTouchEnabled(false);
        lineChart.setDragEnabled(true);
        // 可缩放
        lineChart.setScaleEnabled(true);

        lineChart.setPinchZoom(true);

        Description des = new Description();
        des.setEnabled(false);
        lineChart.setDescription(des);

        // 不显示网格
        lineChart.getXAxis().setDrawGridLines(false);
        lineChart.setDrawGridBackground(false);
        LimitLine ll = new LimitLine(10f, "Index 10");
        ll.setLineWidth(10f);
        ll.enableDashedLine(10f, 10f, 0f);
        ll.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_BOTTOM);
        ll.setTextSize(10f);
        initXAxis();
        YAxis leftAxis = lineChart.getAxis(YAxis.AxisDependency.LEFT);
        leftAxis.setAxisMinValue(0);
        leftAxis.setAxisLineColor(getResources().getColor(R.color.transparent));
        // Rounds the largest range sum up to the next multiple of 1000 strictly above it. A
        // maximum of 4321 gives 5000, an exact 5000 gives 6000, and an empty month gives 1000.
        int max = 0;
        for (int i = 0; i < monthValues.size(); i++) {
            float y = monthValues.get(i).getY();
            if (y > max) {
                max = (int) y;
            }
        }
        leftAxis.setAxisMaximum((max / 1000 + 1) * 1000);
        // Forcing three labels places them at 0, the middle and the maximum, for example 0, 2500
        // and 5000.
        leftAxis.setLabelCount(3, true);
        leftAxis.setDrawZeroLine(true);

        leftAxis.setTextColor(Color.parseColor("#94B1E5"));

        leftAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Drops any fraction, so a value of 2500.0 shows as 2500.
                return (int) value + "";
            }
        });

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

    /**
     * Reuses the first dataset when the chart already has data, replacing its values and notifying
     * the chart. Otherwise it builds a new styled dataset. Sorting first keeps the entries in
     * ascending x, which the line chart expects.
     */
    private void setData() {
        if (monthValues == null) {
            return;
        }

        Collections.sort(monthValues, new EntryXComparator());

        if (lineChart.getData() != null && lineChart.getData().getDataSetCount() > 0) {
            LineDataSet set1 = (LineDataSet) lineChart.getData().getDataSetByIndex(0);
            set1.setValues(monthValues);
            lineChart.getData().notifyDataChanged();
            lineChart.notifyDataSetChanged();
        } else {

            // create a dataset and give it a type
            LineDataSet set1 = new LineDataSet(monthValues, "DataSet 1");
            set1.setDrawValues(false);
            set1.setColor(Color.parseColor("#BECCE6"));
            set1.setCircleColor(Color.WHITE);
            set1.setCircleColorHole(Color.parseColor("#94B1E5"));
            set1.setLineWidth(2);
            set1.setDrawCircleHole(true);
            set1.setDrawCircles(true);
            set1.setCircleRadius(5);
            set1.setCircleHoleRadius(2);
            set1.setValueTextSize(9f);
            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1); // add the datasets

            // create a data object with the datasets
            LineData data = new LineData(dataSets);

            // set data
            lineChart.setData(data);
        }
    }

    /**
     * Labels x positions 0 to 5 with the six day ranges that initCacheData sums, the last being
     * the end of the month. Positions past the last label get an empty string.
     */
    private void initXAxis() {
        XAxis xAxis = lineChart.getXAxis();
        xAxis.enableGridDashedLine(10, 10, 0);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(false);
        xAxis.setTextColor(Color.parseColor("#94B1E5"));
        xAxis.setTextSize(8);
        final String finalStr[] = {"1-5", "6-11", "12-17", "18-23", "24-29", getString(R.string.month_end)};
        xAxis.setAxisMaximum(5);
        xAxis.setLabelCount(5);

        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                if ((int) value < finalStr.length)
                    return finalStr[(int) value];
                else
                    return "";
            }
        });
    }

    /**
     * Computes the month's average goal percentage, then fills the center ring, the total line,
     * the date range and the title.
     */
    private void initCenterView() {
        int goalPercent = 0;

        // Each day's share of the target is truncated to a whole percent and capped at 100 before
        // summing. With a target of 10000, a 12000-step day adds 100 and a 4567-step day adds 45.
        for (int i = 0; i < monthStepsArray.length; i++) {
            int temp = (int) ((monthStepsArray[i] / targetSteps) * 100);
            temp = temp >= 100 ? 100 : temp;
            goalPercent += temp;
        }


        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);

        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);

        int maximum = monthStepsArray.length;
        // Divides by the day count of the page's month, truncating. For example,
        // 15 days at 100 in a 30-day month gives 1500 / 30 = 50.
        goalPercent = goalPercent / maximum;

        tv_des.setText(getString(R.string.month_reach_goal));
        // The offset passed to DateUtils is 0 for the newest page and negative for earlier pages,
        // for example -1 for page 22.
        tv_time.setText(DateUtils.getFirstDayOfMonth(position - 23) + "~" + DateUtils.getLastDayOfMonth(position - 23));
        String language = Locale.getDefault().getLanguage();
        // Polish uses fixed text. For Dutch the right description is hidden.
        if (language.equals("pl")) {
            tv_count.setText("Suma kroków " + (int) monthSteps);
        } else if (language.equals("nl")) {
            tvBottomRightDes.setVisibility(View.GONE);
            tv_count.setText(getString(R.string.total) + " " + (int) monthSteps + " " + getString(R.string.steps));
        } else {
            tvBottomRightDes.setVisibility(View.VISIBLE);
            tv_count.setText(getString(R.string.total) + " " + (int) monthSteps + " " + getString(R.string.steps));
        }

        // The shown value is capped at 100. The span from length minus 1 to length covers only the
        // trailing % sign, which gets size 13 and the gray color.
        CharSequence charSequence = TextUtils.changeTextSizeAndColor(goalPercent >= 100 ? 100 + "%" : goalPercent + "%"
                , 13, getResources().getColor(R.color.gray)
                , (goalPercent >= 100 ? 100 + "%" : goalPercent + "%").length() - 1
                , (goalPercent >= 100 ? 100 + "%" : goalPercent + "%").length());
        tv_percent.setText(charSequence);
        // Locking the ring and disabling touch make it display-only.
        circularSeekBar.setMax(100);
        circularSeekBar.setProgress(goalPercent < 100 ? goalPercent : 100);
        circularSeekBar.setLockEnabled(true);
        circularSeekBar.setIsTouchEnabled(false);

        // The two newest pages take fixed titles; every other page takes the name of a calendar
        // month counted back from today.
        if (position == 23) {  //本月
            tv_child_title.setText(getString(R.string.this_month));
        } else if (position == 22) { //上个月
            tv_child_title.setText(getString(R.string.last_month));
        } else {
            // Steps back from the current month, for example position 10 goes back 13 months.
            calendar.add(Calendar.MONTH, -(Constant.MAX_MONTH - position - 1));
            switch (calendar.get(Calendar.MONTH)) {
                case Calendar.JANUARY:
                    tv_child_title.setText(getString(R.string.january));
                    break;
                case Calendar.FEBRUARY:
                    tv_child_title.setText(getString(R.string.february));
                    break;
                case Calendar.MARCH:
                    tv_child_title.setText(getString(R.string.march));
                    break;
                case Calendar.APRIL:
                    tv_child_title.setText(getString(R.string.april));
                    break;
                case Calendar.MAY:
                    tv_child_title.setText(getString(R.string.may));
                    break;
                case Calendar.JUNE:
                    tv_child_title.setText(getString(R.string.june));
                    break;
                case Calendar.JULY:
                    tv_child_title.setText(getString(R.string.july));
                    break;
                case Calendar.AUGUST:
                    tv_child_title.setText(getString(R.string.august));
                    break;
                case Calendar.SEPTEMBER:
                    tv_child_title.setText(getString(R.string.september));
                    break;
                case Calendar.OCTOBER:
                    tv_child_title.setText(getString(R.string.october));
                    break;
                case Calendar.NOVEMBER:
                    tv_child_title.setText(getString(R.string.november));
                    break;
                case Calendar.DECEMBER:
                    tv_child_title.setText(getString(R.string.december));
                    break;
            }
        }
    }

    /**
     * Fills monthStepsArray, monthSteps and monthValues for the page's month from the StateModel
     * rows of the saved address.
     */
    private void initCacheData() {
        if (monthValues != null && monthValues.size() > 0) return;
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        // Day bounds are read from this calendar, so the time of day is cleared before any date
        // arithmetic.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        //以每天从0点计算
        //定位到该页对应月份的最后一天
        calendar.add(Calendar.MONTH, (position + 2 - Constant.MAX_MONTH));
        // Subtracting the day of month rolls back to the last day of the previous month, so the
        // add above must target the month after the page's month. For example, from any date in
        // March this step gives the last day of February.
        calendar.add(Calendar.DAY_OF_MONTH, -calendar.get(Calendar.DAY_OF_MONTH));

        // Both branches give the day count of the page's month, since the calendar now sits on its
        // last day.
        int maxDate = 0;

        if (position == 23) {
            maxDate = calendar.get(Calendar.DATE);
        } else {
            maxDate = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        }

        monthStepsArray = new float[maxDate];
        for (int i = 0; i < monthStepsArray.length; i++) {
            // Each pass sets day i+1 and then advances one day to get the next midnight as the
            // upper bound. The add stays within the month except on the last day, which is also
            // the last pass.
            calendar.set(Calendar.DATE, i + 1);//把日期设置为当月i+1天
            long s = calendar.getTimeInMillis();
            calendar.add(Calendar.DATE, 1);
            // Only rows of the saved address with State 1 or 2 are counted, in ascending recvTime
            // order so the last element is the latest. BETWEEN includes both ends, so a row
            // stamped exactly at the next midnight falls within two days.
            List<StateModel> list = DataSupport.where("recvTime" +
                    " BETWEEN " + s + " AND " + calendar.getTimeInMillis() + " AND address=? AND (State=1 OR State=2)", address)
                    .order("recvTime ASC").find(StateModel.class);
            if (list.size() < 1) {
                monthSteps += 0;
                monthStepsArray[i] = 0;
            } else {
                // The day's value is the latest row's steps, not a sum of the rows.
                int temp = list.get(list.size() - 1).getSteps();
                // 最后一条记录步数为0时，向前查找更大的步数
                if (temp == 0) {
                    // Walking back from the end, the first earlier row with more than 0 steps
                    // wins. For example, rows of 300, 500 and 0 give 500, and a day of all zeros
                    // stays 0.
                    for (int j = list.size() - 1; j > 0; j--) {
                        if (list.get(j - 1).getSteps() > temp) {
                            temp = list.get(j - 1).getSteps();
                            break;
                        }
                    }
                }
                monthSteps += temp;
                monthStepsArray[i] = temp;
            }
        }
        // The six day-range sums; the field monthSteps keeps the month total.
        int[] rangeSteps = new int[6];
        // Day numbers map to the ranges 1-5, 6-11, 12-17, 18-23, 24-29 and 30 onward, matching the
        // x-axis labels. In a 31-day month days 30 and 31 fill index 5, while in February index 5
        // stays 0.
        for (int i = 0; i < monthStepsArray.length; i++) {
            int temp = i + 1;
            if (temp <= 5) {
                rangeSteps[0] = (int) (rangeSteps[0] + monthStepsArray[i]);
            } else if (temp <= 11) {
                rangeSteps[1] = (int) (rangeSteps[1] + monthStepsArray[i]);
            } else if (temp <= 17) {
                rangeSteps[2] = (int) (rangeSteps[2] + monthStepsArray[i]);
            } else if (temp <= 23) {
                rangeSteps[3] = (int) (rangeSteps[3] + monthStepsArray[i]);
            } else if (temp <= 29) {
                rangeSteps[4] = (int) (rangeSteps[4] + monthStepsArray[i]);
            } else {
                rangeSteps[5] = (int) (rangeSteps[5] + monthStepsArray[i]);
            }
        }
        // All six points are added even when they are zero, so the chart always has x 0 to 5.
        for (int i = 0; i < 6; i++) {
            monthValues.add(new Entry(i, rangeSteps[i]));
        }
    }

    /**
     * Builds one chart entry per day of the current month up to today, each the summed count of
     * SportModel rows within that day, rather than six range sums.
     */
    private void initCacheData_Old() {
        if (monthValues != null && monthValues.size() > 0) return;
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        String time = sdf.format(calendar.getTime());
        // The day count is today's day of month, so days after today are not read.
        int max = calendar.get(Calendar.DAY_OF_MONTH);
        monthStepsArray = new float[max];
        for (int i = 0; i < max; i++) {
            String where = "received_time between datetime('" + time + "' , 'startMainActivity of month' , '+" + i + " day') and datetime('" + time + "' , 'startMainActivity of month', '+" + (i + 1) + " day')";
            float count = DataSupport.where(where).sum(SportModel.class, "count", float.class);
            monthStepsArray[i] = count;
            monthSteps += count;
            monthValues.add(new Entry(i, count));
        }
    }

    /**
     * Fills the bottom row from monthSteps and monthStepsArray: the distance in the unit chosen in
     * preferences, the calories, and whether the average goal percentage reached 100.
     */
    private void initBottom() {

        llWanring.setVisibility(View.GONE);
        ivBottomLeft.setImageResource(R.drawable.ring);
        ivBottomRight.setImageResource(R.drawable.star);
        ivBottomCenter.setImageResource(R.drawable.hot);
        String unit = (String) SPUtils.get(getContext(), "unit", "kilometers");
        // Any unit value other than kilometers is treated as miles, both for the suffix and for
        // the distance calculation.
        tvBottomLeftNumUnit.setText(android.text.TextUtils.equals(unit, "kilometers") ? " km" : " mi");
        String achieveText = getString(R.string.missed);
        String distance = android.text.TextUtils.equals(unit, "kilometers") ? SportCalculateUtils.kmCount(getContext(), monthSteps) : SportCalculateUtils.milesCount(getContext(), monthSteps);
        String calorie = SportCalculateUtils.calorieCount(getContext(), monthSteps);
        // Uses the same capped average as initCenterView; here it only decides between the missed
        // and achieved texts.
        int goalPercent = 0;
        for (int i = 0; i < monthStepsArray.length; i++) {
            int temp = (int) ((monthStepsArray[i] / targetSteps) * 100);
            temp = temp >= 100 ? 100 : temp;
            goalPercent += temp;
        }

        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);

        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);

        int maximum = monthStepsArray.length;
        goalPercent = goalPercent / maximum;
        if (goalPercent >= 100) {
            achieveText = getString(R.string.achieved);
        }

        if (android.text.TextUtils.equals(unit, "kilometers")) {
            tvBottomLeftNum.setText(distance);
        } else {
            tvBottomLeftNum.setText(distance);
        }
        tvBottomBottomDes.setText(getString(R.string.distance));
        // The last five characters of the calorie text get size 13 and the gray color, so the text
        // must be at least five characters long.
        CharSequence charSequence = TextUtils.changeTextSizeAndColor(calorie, 13, getResources().getColor(R.color.gray)
                , calorie.length() - 5
                , calorie.length());
        tvBottomCenterNum.setText(charSequence);
        tvBottomCenterDes.setText(getString(R.string.calories_burned));
        tvBottomRightNum.setText(achieveText);
        // Polish uses a fixed description; every other language uses the month goal string.
        if (Locale.getDefault().getLanguage().equals("pl")) {
            tvBottomRightDes.setText("Cel aktywności");
        } else {
            tvBottomRightDes.setText(getString(R.string.month_reach_goal));
        }
    }
}
