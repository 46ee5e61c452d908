/*
 * Shows a swipeable pager of metric pages that always begins with sport and sleep, and adds or
 * removes heart rate, blood pressure and temperature pages from the firmware version and stored
 * capability flags. init builds the page list and runs chkHRandBPFragment on the stored version,
 * then attaches an adapter that reads the shared fragments list directly. A broadcast with a new
 * firmware version reruns the same check, and any change to the list refreshes the adapter and
 * rebuilds the dot indicator. currentIndex is shared by the page listener, initIndex and that
 * refresh, so title, indicator and pager stay on one page. onResume schedules a one-shot callback
 * just after the next midnight that moves each page to the next day, and onDestroy unregisters the
 * receiver and cancels that callback.
 */
package com.obneno.ring.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obneno.ring.R;
import com.obneno.ring.utils.SPUtils;
import com.obneno.ring.view.IndicatorViewHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HomePageFragment extends BaseFragment {

    public static final boolean DEBUG = true;
    public static final String TAG = HomePageFragment.class.getSimpleName();

    ViewPager viewPager;
    LinearLayout llIndex;
    TextView tvTitle;
    ImageView ivLeft;
    ImageView ivRight;
    FrameLayout rlBar;

    private List<ImageView> index;
    private List<BaseFragment> fragments;
    private FragmentStatePagerAdapter adapter;
    private SportFragment sportFragment;
    private SleepFragment sleepFragment;
    private int currentIndex;

    RelativeLayout rlHome;

    /**
     * Registered in init and unregistered in onDestroy. The filter admits only the
     * firmware-version action, whose extra goes through the same page check that init runs on the
     * stored version.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DEBUG) Log.i(TAG, "action = " + action);
            if (action.equals("com.obneno.ring.ACTION_READ_FIRMWARE_VERSION")) {
                String firmwareVersion = intent.getStringExtra("firmware_version");
                chkHRandBPFragment(firmwareVersion);
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void init() {
        if (DEBUG) Log.i(TAG, "init()");

        getContext().registerReceiver(receiver, setIntentFilter());

        // Sport and sleep are always the first two pages. checkHeartRate() inserts at index 2 and
        // relies on both being present.
        fragments = new ArrayList<>();
        sportFragment = SportFragment.newInstance();
        sleepFragment = SleepFragment.newInstance();
        fragments.add(sportFragment);
        fragments.add(sleepFragment);

        ivLeft.setImageResource(R.drawable.menu);

        tvTitle.setText(sportFragment.getTitleResId());

        ivRight.setImageResource(R.drawable.share);
        ivRight.setVisibility(View.GONE);

        initIndex();

        // When no version is stored, the empty default fails chkHRandBPFragment's length check, so
        // only the sport and sleep pages are shown.
        String firmwareVersion = (String)SPUtils.get(getContext(), "firmware_version", "");
        chkHRandBPFragment(firmwareVersion);

        adapter = new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                return fragments.get(i);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            // POSITION_NONE makes notifyDataSetChanged drop and recreate every page. This is
            // needed because inserting heart rate at index 2 shifts the positions of the pages
            // after it.
            @Override
            public int getItemPosition(Object obj) {
                return POSITION_NONE;
            }
        };
        viewPager.setAdapter(adapter);
	    // The offscreen limit equals the page count, so every page stays alive while swiping and
	    // none is destroyed and rebuilt.
	    viewPager.setOffscreenPageLimit(fragments.size());  // default is 1
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Keeps currentIndex in step with the pager, so a later page-list refresh can return
            // to the same page.
            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                tvTitle.setText(fragments.get(position).getTitleResId());
                IndicatorViewHelper.setIndicator(position, index);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        viewPager.setCurrentItem(currentIndex);
    }

    @Override
    protected int getResourceId() {
        return R.layout.fragment_homepage;
    }

    @Override
    public void onResume() {
        if (DEBUG) Log.i(TAG, "onResume()");
        super.onResume();

        // Runs on every resume. tomorrowTimer first removes any pending post, so at most one
        // midnight callback is queued.
        tomorrowTimer();
    }

    @Override
    public void onPause() {
        if (DEBUG) Log.i(TAG, "onPause()");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (DEBUG) Log.i(TAG, "onDestroy()");
        super.onDestroy();

        getContext().unregisterReceiver(receiver);
        // Cancels the pending midnight callback so it cannot fire after the fragment is destroyed.
        tomorrowHandler.removeCallbacks(tomorrowRunable);
    }

    /**
     * Rebuilds the dots with one per page, clearing the old dots when called after the list
     * changed. If the list shrank below currentIndex, it resets to 0: with five pages on index 4,
     * removing the temperature page leaves no index 4, so it becomes 0.
     */
    private void initIndex() {
        if (DEBUG) Log.i(TAG, "initIndex()");
        if (index != null) {
            index.clear();
            llIndex.removeAllViews();
        }
        index = IndicatorViewHelper.creatIndexLayout(getContext(), fragments.size(), 0, llIndex);
        if (currentIndex >= fragments.size()) currentIndex = 0;
        IndicatorViewHelper.setIndicator(currentIndex, index);
    }

    private void chkHRandBPFragment(String version) {
        if (DEBUG) Log.i(TAG, "chkHRandBPFragment()");
        // A version that is empty or not exactly 11 characters long is ignored and leaves the page
        // list unchanged.
        if (TextUtils.isEmpty(version) || version.length() != 11) {
            return;
        }

        // The checks change the list the adapter reads, so they run on the UI thread. Heart rate
        // is inserted at position 2, while blood pressure and temperature are appended to the end.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int verA = checkVersionA(version);

                boolean fragmentsChanged = false;

                boolean hrChanged = checkHeartRate(verA);
                fragmentsChanged = fragmentsChanged | hrChanged;

                boolean bpChanged = checkBloodPressure(verA);
                fragmentsChanged = fragmentsChanged | bpChanged;

                boolean temperatureChanged = checkTemperature();
                fragmentsChanged = fragmentsChanged | temperatureChanged;

                if (fragmentsChanged) {
                    try {
                        // init calls this check before it assigns the adapter, so adapter can be
                        // null here. The refresh then sets the offscreen limit to the new page
                        // count, rebuilds the indicator and restores the page, falling back to 0
                        // if that page is gone.
                        if (adapter != null) adapter.notifyDataSetChanged();
                        viewPager.setOffscreenPageLimit(fragments.size());
                        llIndex.removeAllViews();
                        initIndex();
                        currentIndex = currentIndex >= fragments.size() ? 0 : currentIndex;
                        viewPager.setCurrentItem(currentIndex);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Maps the first character of the version, in either case, to a value with that hex digit in
     * the high nibble: "3…" gives 0x30 and "a…" gives 0xA0. "0" or any non-hex first character
     * gives 0.
     */
    private int checkVersionA(String version) {
        if (version == null || version.isEmpty()) {
            return 0x00;
        }

        // The first hex digit of the firmware version becomes the high nibble
        switch (version.substring(0, 1).toUpperCase()) {
            case "1": return 0x10;
            case "2": return 0x20;
            case "3": return 0x30;
            case "4": return 0x40;
            case "5": return 0x50;
            case "6": return 0x60;
            case "7": return 0x70;
            case "8": return 0x80;
            case "9": return 0x90;
            case "A": return 0xA0;
            case "B": return 0xB0;
            case "C": return 0xC0;
            case "D": return 0xD0;
            case "E": return 0xE0;
            case "F": return 0xF0;
            default: return 0x00;
        }
    }

    private boolean checkBloodPressure(int verA) {
        boolean has_valid_flag = (boolean) SPUtils.get(getContext(), "has_valid_flag", false);
        boolean has_bloodpressure = (boolean) SPUtils.get(getContext(), "has_bloodpressure", false);
        // When has_valid_flag is stored as true, the stored has_bloodpressure flag decides.
        // Otherwise the version value must be above 0x30, so a version starting with 3 gets heart
        // rate but not blood pressure.
        boolean version_has_bp = has_valid_flag ? has_bloodpressure : verA > 0x30;

        boolean fragment_has_bp = false;
        int index = 0;
        // The loop leaves index at the match, which is the position removed below. With no match
        // it ends at the list size, but then nothing is removed.
        for (index = 0; index < fragments.size(); index++) {
            if (fragments.get(index).getClass().equals(BloodPressureFragment.class)) {
                fragment_has_bp = true;
                break;
            }
        }

        // Returns true only when a page was added or removed, so the caller refreshes the pager
        // only on a real change.
        if (version_has_bp) {
            if (!fragment_has_bp) {
                fragments.add(BloodPressureFragment.newInstance());
                return true;
            }
        } else {
            if (fragment_has_bp) {
                fragments.remove(index);
                return true;
            }
        }

        return false;
    }

    private boolean checkHeartRate(int verA) {
        boolean has_valid_flag = (boolean) SPUtils.get(getContext(), "has_valid_flag", false);
        boolean has_heartrate = (boolean) SPUtils.get(getContext(), "has_heartrate", false);
        // Same rule as blood pressure but inclusive: with no valid flag stored, a version value of
        // 0x30 or more qualifies.
        boolean version_has_heartrate = has_valid_flag ? has_heartrate : verA >= 0x30;

        boolean fragment_has_heartrate = false;
        int index = 0;
        for (index = 0; index < fragments.size(); index++) {
            if (fragments.get(index).getClass().equals(HeartRateFragment.class)) {
                fragment_has_heartrate = true;
                break;
            }
        }

        if (version_has_heartrate) {
            if (!fragment_has_heartrate) {
                // Inserting at 2 needs at least two pages already in the list. The fixed position
                // keeps heart rate on the page that onClick treats as heart rate.
                fragments.add(2, HeartRateFragment.newInstance());
                return true;
            }
        } else {
            if (fragment_has_heartrate) {
                fragments.remove(index);
                return true;
            }
        }

        return false;
    }

    private boolean checkTemperature() {
        // Temperature depends only on the stored flag, never on the firmware version.
        boolean has_temperature = (boolean) SPUtils.get(getContext(), "has_temperature", false);

        boolean fragment_has_temperature = false;
        int index = 0;
        for (index = 0; index < fragments.size(); index++) {
            if (fragments.get(index).getClass().equals(TemperatureFragment.class)) {
                fragment_has_temperature = true;
                break;
            }
        }

        if (has_temperature) {
            if (!fragment_has_temperature) {
                fragments.add(new TemperatureFragment());
                return true;
            }
        } else {
            if (fragment_has_temperature) {
                fragments.remove(index);
                return true;
            }
        }

        return false;
    }

    public void onClick(View v) {
        // Clicks are ignored unless the main activity reports this fragment as its current one, so
        // a tap that arrives while another fragment is on top does nothing.
        if (!(mainActivity.getCurrentFragment().equals(HomePageFragment.class.getName()))) return;
        switch (v.getId()) {
            case R.id.iv_left:
                pushFragment(SettingFragment.newInstance());
                break;
            case R.id.iv_righ:
                // The share type follows the pager position. Sport sends its steps, and sleep
                // sends deep-sleep and restless times cast to int plus the awake count. Pages 2
                // and 3 send only a type with null values, and any later page sends an empty type.
                String type = "";
                int[] values = null;
                if (viewPager.getCurrentItem() == 0) { // sport
                    type = "sport";
                    if (sportFragment != null) {
                        values = new int[] {
                            sportFragment.getSteps()
                        };
                    }
                } else if (viewPager.getCurrentItem() == 1) { // sleep
                    type = "sleep";
                    if (sleepFragment != null) {
                        values = new int[] {
                                (int)sleepFragment.getDeepSleepMillis(), (int)sleepFragment.getRestlessMillis(), sleepFragment.getAwakeCnt()
                        };
                    }
                } else if (viewPager.getCurrentItem() == 2) { // heart rate
                    type = "heart";
                } else if (viewPager.getCurrentItem() == 3) { // blood pressure
                    type = "blood_pressure";
                }
                pushFragment(ShareFragment.newInstance(type, values));
                break;
        }
    }

    public static Fragment newInstance() {
        if (DEBUG) Log.i(TAG, "newInstance()");
        return new HomePageFragment();
    }

    private static IntentFilter setIntentFilter() {
        if (DEBUG) Log.i(TAG, "setIntentFilter()");
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.obneno.ring.ACTION_READ_FIRMWARE_VERSION");
        return intentFilter;
    }

    Handler tomorrowHandler = new Handler();
    /**
     * The runnable does not repost itself, so the next midnight is scheduled only on the next
     * onResume.
     */
    Runnable tomorrowRunable = () -> {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                for (BaseFragment fragment :
                        fragments) {
                    fragment.nextDay();
                }
            });
        }
    };

    /**
     * Computes the delay to 10 seconds past the next midnight in the default time zone: at
     * 22:00:00.000 the target is 00:00:10.000 the next day, a delay of 7,210,000 ms. Milliseconds
     * are not reset, so the current millisecond value carries into the target.
     */
    private void tomorrowTimer() {
        tomorrowHandler.removeCallbacks(tomorrowRunable);
        Calendar calendar = Calendar.getInstance();
        long nowTimer = calendar.getTimeInMillis();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 10);
        long tomorrowTimer = calendar.getTimeInMillis();
        tomorrowHandler.postDelayed(tomorrowRunable, tomorrowTimer - nowTimer);
    }

    /**
     * Converts the screen width from pixels to dp by dividing by density, then adds 0.5. For
     * example, 1080 px at density 2.75 gives about 392.7 + 0.5 = 393.2.
     */
    public float getScreenWidthDp(Context context) {
        float scale = context.getResources().getDisplayMetrics().density;
        scale = scale >0 ? scale: 1; // guard against a zero density
        return  context.getResources().getDisplayMetrics().widthPixels / scale + 0.5f;
    }
}
