package com.obneno.ring.fragment;

import com.obneno.ring.R;

/**
 * Home page 1: last night's sleep.
 */
public class SleepFragment extends BaseFragment {

    public static SleepFragment newInstance() {
        return new SleepFragment();
    }

    @Override
    protected int getResourceId() {
        return R.layout.fragment_main;
    }

    @Override
    protected int getTitleResId() {
        return R.string.sleep_detail;
    }

    @Override
    protected void init() {
    }

    public long getSleepHours() {
        return 0;
    }

    public long getRestlessHours() {
        return 0;
    }

    public int getAwakeCnt() {
        return 0;
    }
}
