package com.obneno.ring.fragment;

import androidx.fragment.app.Fragment;

import com.obneno.ring.R;

/**
 * The alarm list.
 */
public class AlarmFragment extends BaseFragment {

    public static Fragment newInstance() {
        return new AlarmFragment();
    }

    @Override
    protected int getResourceId() {
        return R.layout.fragment_alarm;
    }

    @Override
    protected void init() {
    }
}
