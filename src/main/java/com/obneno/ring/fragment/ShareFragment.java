/*
 * Builds a share card for one of four kinds of reading (heart rate, blood pressure, sleep or
 * steps) and captures the card as a bitmap when a share row is tapped. newInstance packs the kind
 * and an int array into the arguments. init needs the view fields already bound by the view
 * binder; it wires the back row and runs initView, which picks the layout variant from the kind.
 * Heart and blood-pressure cards read the latest stored record for the saved device address, while
 * sleep and sport cards take their figures from the array. On Polish-language devices several
 * labels are hard-coded Polish text instead of string resources.
 */
package com.obneno.ring.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obneno.ring.R;
import com.obneno.ring.constant.Constant;
import com.obneno.ring.model.BloodPressureModel;
import com.obneno.ring.model.HeartRateModel;
import com.obneno.ring.utils.SPUtils;
import com.obneno.ring.utils.SportCalculateUtils;
import com.obneno.ring.utils.TextUtils;
import com.obneno.ring.view.YohoProgressBar;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.litepal.crud.DataSupport;

public class ShareFragment extends BaseFragment {

    /**
     * Values for the TYPE argument that initView switches on. Any other value leaves the inflated
     * layout untouched.
     */
    public static final String TYPE_HEART = "heart";
    public static final String TYPE_BLOODPRESSURE = "blood_pressure";
    public static final String TYPE_SLEEP = "sleep";
    public static final String TYPE_SPORT = "sport";
    /**
     * Argument keys written by newInstance and read in initView.
     */
    public static final String TYPE = "type";
    public static final String EXTRA = "extra";

    // Views are bound by ShareFragment$$ViewBinder
    RelativeLayout rlCenter;
    /**
     * progressBar shows progress toward the daily goal in the sleep and sport cards.
     */
    YohoProgressBar progressBar;
    YohoProgressBar pbCenter;
    TextView tv_count;
    TextView tvTarget;
    TextView tv_title;
    TextView tvLeft;
    LinearLayout ll_back;
    TextView tvBottomLeftNum;
    TextView tv_bottom_bottom_des;
    TextView tv_bottom_left_num_unit;
    TextView tv_bottom_center_num;
    TextView tv_bottom_center_des;
    TextView tv_bottom_right_num;
    TextView tv_bottom_right_des;
    ImageView ivLeft;
    ImageView iv_bottom_center;
    ImageView ivBottomLeft;
    ImageView iv_bottom_right;
    ImageView ivSleep;
    ImageView ivHeart;
    ImageView ivRun;
    LinearLayout llRight;
    LinearLayout ll_bottom;

    /**
     * Filled by onClick from rlCenter's drawing cache.
     */
    private Bitmap bitmap;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    /**
     * Formats a sleep duration in milliseconds as if it were a time of day. initView sets it to
     * GMT so that no local offset shifts the hours.
     */
    private SimpleDateFormat millisFormat = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
    /**
     * Shows up to two decimals with no trailing zeros, e.g. 1.5 rather than 1.50.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("#.##");

    @Override
    protected int getResourceId() {
        return R.layout.fragment_share;
    }

    @Override
    protected void init() {
        // The back row calls the base popFragment.
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popFragment();
            }
        });

        initView();
    }

    /**
     * Reads the type argument with no null check on getArguments, so the fragment must be created
     * through newInstance.
     */
    private void initView() {
        tv_title.setText(getString(R.string.share));
        tvLeft.setText(getString(R.string.back));

        ivLeft.setImageResource(R.drawable.arrow_left_black);
        millisFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        String type = getArguments().getString(TYPE, "");
        switch (type) {
            case TYPE_HEART:
                // Single-value cards hide the bottom statistics row and show only the heart icon.
                ll_bottom.setVisibility(View.GONE);
                ivRun.setVisibility(View.INVISIBLE);
                ivSleep.setVisibility(View.INVISIBLE);
                ivHeart.setVisibility(View.VISIBLE);
                // LitePal findLast returns the newest stored heart-rate row whose address matches
                // the saved device address, or null when there is none.
                HeartRateModel lastHr = DataSupport.where("address=?", (String) SPUtils.get(getContext(), "data_address", "")).findLast(HeartRateModel.class);
                if (lastHr != null) tv_count.setText(String.valueOf(lastHr.getHeartRate()));
                else tv_count.setText("-/-");
                // Polish gets a literal label instead of the resource.
                if(Locale.getDefault().getLanguage().equals("pl"))tvTarget.setText("Tętno bieżące ud./min.");
                else tvTarget.setText(getString(R.string.current_hr));
                break;
            case TYPE_BLOODPRESSURE:
                ll_bottom.setVisibility(View.GONE);
                ivRun.setVisibility(View.INVISIBLE);
                ivSleep.setVisibility(View.INVISIBLE);
                ivHeart.setVisibility(View.VISIBLE);
                BloodPressureModel bloodPressureModel = DataSupport.where("address=?",
                        (String) SPUtils.get(getContext(), "data_address", "")).findLast(BloodPressureModel.class);
                // The reading is displayed through BloodPressureModel.toString.
                if (bloodPressureModel != null)
                    tv_count.setText(bloodPressureModel.toString());
                else tv_count.setText("-/-");
                if(Locale.getDefault().getLanguage().equals("pl"))tvTarget.setText("Ciśnienie bieżące mmHg");
                else tvTarget.setText(getString(R.string.current_blood_pressure));
                break;
            case TYPE_SLEEP:
                ivRun.setVisibility(View.INVISIBLE);
                ivHeart.setVisibility(View.INVISIBLE);
                ivSleep.setVisibility(View.VISIBLE);
                // Expects at least three ints: deep and light sleep in milliseconds (divided by
                // 3,600,000 below to get hours) and the number of wake-ups. A missing array
                // returns early, after the icons are set but before any text is filled.
                int[] sleep = getArguments().getIntArray(EXTRA);
                if (null == sleep) return;
                int deep = sleep[0];
                int shallow = sleep[1];
                int awakeCount = sleep[2];

                int allSleepTime = sleep[0] + sleep[1];
                // The goal is in hours; it is shown in the label and used as the progress bar
                // maximum.
                int targetSleep = (int) SPUtils.get(getContext(), "target_sleep", Constant.DEFAULT_SLEEP);
                if (Locale.getDefault().getLanguage().equals("pl")){
                    tvTarget.setText("Cel snu "+targetSleep+" godz.");
                }else {
                    tvTarget.setText(getString(R.string.day_reach_goal)+"\n"+targetSleep + " " + getString(R.string.hours));
                }
                // A total of 27,000,000 ms (7.5 h) formats as "07:30:00", giving hourInt 7 and
                // minuteInt 30. A zero total skips formatting and yields "00:00", which parses the
                // same way.
                String sleepSpend = allSleepTime == 0 ? "00:00" : millisFormat.format(allSleepTime);

                int hourInt = Integer.parseInt(sleepSpend.substring(0, 2));
                int minuteInt = Integer.parseInt(sleepSpend.substring(3, 5));
                // Spans shrink the unit words to 13sp and gray them so the numbers stand out. With
                // one-digit hours, "7 godz. 30 min." styles chars 1 to 7 (" godz.") and the last
                // five (" min."). Two-digit hours shift the first span one place right.
                if (Locale.getDefault().getLanguage().equals("pl")){
                    String hour_and_min = hourInt + " godz. " + minuteInt + " min.";
                    Spannable spannable = new SpannableString(hour_and_min);
                    if (hourInt < 10) {
                        spannable.setSpan(new AbsoluteSizeSpan(13, true), 1, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannable.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.gray)), 1, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        spannable.setSpan(new AbsoluteSizeSpan(13, true), 2, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannable.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.gray)), 2, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    spannable.setSpan(new AbsoluteSizeSpan(13, true), hour_and_min.length() - 4 - 1, hour_and_min.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannable.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.gray)), hour_and_min.length() - 4 - 1, hour_and_min.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv_count.setText(spannable);
                }else {
                    // Same scheme with the resource unit words. The first span runs from just
                    // after the hour digits through the hours word, and the second covers the
                    // final space and minutes word. With a five-letter hours word and hour 7, the
                    // first span covers 1 to 7.
                    String hour_and_min = hourInt + " " + getString(R.string.hours) + " " + minuteInt + " " + getString(R.string.minutes);
                    Spannable spannable = new SpannableString(hour_and_min);
                    if (hourInt < 10) {
                        spannable.setSpan(new AbsoluteSizeSpan(13, true), 1, getString(R.string.hours).length() + 1 + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannable.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.gray)), 1, getString(R.string.hours).length() + 1 + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        spannable.setSpan(new AbsoluteSizeSpan(13, true), 2, getString(R.string.hours).length() + 2 + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannable.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.gray)), 2, getString(R.string.hours).length() + 2 + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    spannable.setSpan(new AbsoluteSizeSpan(13, true), hour_and_min.length() - (getString(R.string.minutes).length()) - 1, hour_and_min.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannable.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.gray)), hour_and_min.length() - (getString(R.string.minutes).length()) - 1, hour_and_min.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv_count.setText(spannable);
                }
                // Progress counts whole hours against the goal in hours. Minutes are dropped, so 7
                // h 50 min counts as 7.
                progressBar.setMAX(targetSleep);
                progressBar.setProgress(hourInt);

                if (Locale.getDefault().getLanguage().equals("pl")){
                    ivBottomLeft.setImageResource(R.drawable.sleep);
                    // Deep sleep is converted to hours, e.g. 5,400,000 ms gives "1.5". The styled
                    // range starts after the number and its space and runs to the end, covering
                    // the unit.
                    String deep_sleep_time = decimalFormat.format(deep / 3600000F) + " " + "godz.";
                    CharSequence hour_and_min_sp = TextUtils.changeTextSizeAndColor(deep_sleep_time, 13, getResources().getColor(R.color.gray), decimalFormat.format(deep / 3600000F).length() + 1, deep_sleep_time.length());
                    tvBottomLeftNum.setText(hour_and_min_sp);
                    tv_bottom_bottom_des.setText(getString(R.string.deep_sleep));

                    iv_bottom_center.setImageResource(R.drawable.sleep_light);
                    // Light sleep uses the same hour conversion and styling, labelled with the
                    // restless string.
                    String shallow_sleep_time = decimalFormat.format(shallow / 3600000F) + " " + "godz.";
                    CharSequence hour_and_min_shallow_sp = TextUtils.changeTextSizeAndColor(shallow_sleep_time, 13, getResources().getColor(R.color.gray), decimalFormat.format(shallow / 3600000F).length() + 1, shallow_sleep_time.length());
                    tv_bottom_center_num.setText(hour_and_min_shallow_sp);
                    tv_bottom_center_des.setText(getString(R.string.restless));
                }else {
                    ivBottomLeft.setImageResource(R.drawable.sleep);
                    String deep_sleep_time = decimalFormat.format(deep / 3600000F) + " " + getString(R.string.hours);
                    CharSequence hour_and_min_sp = TextUtils.changeTextSizeAndColor(deep_sleep_time, 13, getResources().getColor(R.color.gray), decimalFormat.format(deep / 3600000F).length() + 1, deep_sleep_time.length());
                    tvBottomLeftNum.setText(hour_and_min_sp);
                    tv_bottom_bottom_des.setText(getString(R.string.deep_sleep));

                    iv_bottom_center.setImageResource(R.drawable.sleep_light);
                    String shallow_sleep_time = decimalFormat.format(shallow / 3600000F) + " " + getString(R.string.hours);
                    CharSequence hour_and_min_shallow_sp = TextUtils.changeTextSizeAndColor(shallow_sleep_time, 13, getResources().getColor(R.color.gray), decimalFormat.format(shallow / 3600000F).length() + 1, shallow_sleep_time.length());
                    tv_bottom_center_num.setText(hour_and_min_shallow_sp);
                    tv_bottom_center_des.setText(getString(R.string.restless));
                }

                iv_bottom_right.setImageResource(R.drawable.awake);
                // Wake-ups are a plain count; the styled range begins after the digits and the
                // space.
                String wake_time = awakeCount + " " + getString(R.string.count);
                CharSequence wake_time_shallow_sp = TextUtils.changeTextSizeAndColor(wake_time, 13, getResources().getColor(R.color.gray), String.valueOf(awakeCount).length() + 1, wake_time.length());
                tv_bottom_right_num.setText(wake_time_shallow_sp);
                tv_bottom_right_des.setText(getString(R.string.awake));
                tv_bottom_right_des.setTextColor(getResources().getColor(R.color.gray));
                break;
            case TYPE_SPORT:
                ivRun.setVisibility(View.VISIBLE);
                ivSleep.setVisibility(View.INVISIBLE);
                ivHeart.setVisibility(View.INVISIBLE);
                llRight.setVisibility(View.GONE);
                // The step goal comes from preferences, defaulting to the Constant value. It sets
                // both the label and the progress maximum.
                int goal = (int) SPUtils.get(getContext(), "target_steps", Constant.DEFAULT_STEPS);
                if (Locale.getDefault().getLanguage().equals("pl")){
                    tvTarget.setText("Cel aktywności\n" + goal + " Kroków");
                }else {
                    tvTarget.setText(getString(R.string.day_reach_goal) + "\n" + goal + " " + getString(R.string.steps));
                }
                // A missing array returns after the goal label is set but before the progress and
                // bottom row are filled. Otherwise sport[0] is the current step count.
                int[] sport = getArguments().getIntArray(EXTRA);
                if (null == sport) return;
                int currentSteps = sport[0];
                progressBar.setMAX(goal);
                progressBar.setProgress(currentSteps);
                ivBottomLeft.setImageResource(R.drawable.ring);
                // Both branches compute the styled range back from the end, using the steps
                // resource length plus one.
                if (Locale.getDefault().getLanguage().equals("pl")){
                    String step_value = currentSteps + " " + "Kroków";
                    CharSequence spanned = TextUtils.changeTextSizeAndColor(step_value, 13, getResources().getColor(R.color.gray), step_value.length() - getString(R.string.steps).length() - 1, step_value.length());
                    tv_count.setText(spanned);
                }else {
                    String step_value = currentSteps + " " + getString(R.string.steps);
                    CharSequence spanned = TextUtils.changeTextSizeAndColor(step_value, 13, getResources().getColor(R.color.gray), step_value.length() - getString(R.string.steps).length() - 1, step_value.length());
                    tv_count.setText(spanned);
                }

                // This is the distance unit preference; anything other than exactly "kilometers"
                // shows miles.
                String unit = (String) SPUtils.get(getContext(), "unit", "kilometers");
                boolean isKm = android.text.TextUtils.equals(unit, "kilometers");

                if (isKm) {
                    // SportCalculateUtils returns the distance already as text. The unit goes in a
                    // separate gray view beside it.
                    String kmCount = SportCalculateUtils.kmCount(getContext(), currentSteps);
                    tvBottomLeftNum.setText(kmCount);
                } else {
                    String milesCount = SportCalculateUtils.milesCount(getContext(), currentSteps);
                    tvBottomLeftNum.setText(milesCount);
                }
                tv_bottom_bottom_des.setText(getString(R.string.distance));
                tv_bottom_left_num_unit.setText(isKm ? " km" : " mi");
                tv_bottom_left_num_unit.setTextColor(getResources().getColor(R.color.gray));
                iv_bottom_center.setImageResource(R.drawable.hot);

                // The last four characters of the calorie text are styled as its unit.
                String calorie = SportCalculateUtils.calorieCount(getContext(), currentSteps);
                CharSequence spanned = TextUtils.changeTextSizeAndColor(calorie, 13, getResources().getColor(R.color.gray), calorie.length() - 4, calorie.length());
                tv_bottom_center_num.setText(spanned);
                tv_bottom_center_des.setText(getString(R.string.calories_burned));
                // The sport card has no third statistic, so the right column is hidden.
                iv_bottom_right.setVisibility(View.GONE);
                tv_bottom_right_num.setVisibility(View.GONE);
                tv_bottom_right_des.setVisibility(View.GONE);

                break;
            default:
                break;
        }

    }

    /**
     * The view binder calls this for all seven share rows. It ignores which row was tapped and
     * snapshots rlCenter through its drawing cache into bitmap.
     */
    public void onClick(View v) {
        rlCenter.setDrawingCacheEnabled(true);
        bitmap = rlCenter.getDrawingCache();
    }

    /**
     * Compresses the bitmap to JPEG at full quality into memory, then inserts it into the
     * MediaStore images collection with the title "Yoho". Returns the content Uri of the new
     * entry, or null when the insert yields no path.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Yoho", null);
        if (path != null) {
            return Uri.parse(path);
        }
        return null;
    }

    /**
     * This is the only shown place that sets TYPE and EXTRA. extra may be null for heart and blood
     * pressure, since those cards never read it.
     */
    public static Fragment newInstance(String type, int[] extra) {
        ShareFragment shareFragment = new ShareFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TYPE, type);
        bundle.putIntArray(EXTRA, extra);
        shareFragment.setArguments(bundle);
        return shareFragment;
    }
}
