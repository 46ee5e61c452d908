package com.obneno.ring.fragment;

import androidx.fragment.app.Fragment;

import com.obneno.ring.R;

/**
 * The sleep history of a day (type 0), week (1) or month (2).
 */
public class SleepContainerFragment extends BaseFragment {

    public static Fragment newInstance(int type) {
        return new SleepContainerFragment();
    }

    @Override
    protected int getResourceId() {
        return R.layout.fragment_sport_detail_child;
    }

    @Override
    protected void init() {
    }
}
