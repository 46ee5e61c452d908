/*
 * Pages through step history: days, weeks or months by the type argument. The page count comes
 * from Constant for that type, and each page is created on demand with its position. The pager is
 * set to its last page once the adapter is in place.
 */
package com.obneno.ring.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obneno.ring.R;
import com.obneno.ring.constant.Constant;

/**
 * Pages of the step history of type 0 (days), 1 (weeks) or 2 (months). It opens on the last
 * page, the current period; swiping back shows earlier ones.
 */
public class SportContainerFragment extends BaseFragment {

    public static Fragment newInstance(int type) {
        SportContainerFragment fragment = new SportContainerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA, type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getResourceId() {
        return R.layout.fragment_sport_container;
    }

    @Override
    protected void init() {
        final int type = getArguments().getInt(EXTRA);
        // One page per day, week or month back, up to the Constant limit for the type.
        final int count = type == 0 ? Constant.MAX_DAY : type == 1 ? Constant.MAX_WEEK : Constant.MAX_MONTH;
        ViewPager viewPager = getView().findViewById(R.id.viewPager);
        // The child fragment manager ties the pages to this fragment.
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the page in view; the others stop at
        // STARTED.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                if (type == 0) {
                    // The pager position is passed on unchanged; each page fragment decides which
                    // period it stands for.
                    return SportDayFragment.newInatance(position);
                } else if (type == 1) {
                    return SportWeekFragment.newInatance(position);
                }
                return SportMonthFragment.newInatance(position);
            }

            @Override
            public int getCount() {
                return count;
            }
        });
        // Selecting count - 1 must come after setAdapter, since the pager has no pages before
        // that.
        viewPager.setCurrentItem(count - 1);
    }
}
