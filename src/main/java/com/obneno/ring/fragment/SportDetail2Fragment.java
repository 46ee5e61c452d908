/*
 * Shows a detail screen with a title bar and a three-option radio group, each option mapped to a
 * child SportContainerFragment created on first use inside one shared container. init sets up the
 * title bar and radio listener, then shows position 0. Every later selection runs a single
 * transaction that hides all cached children and then either adds the chosen child or shows its
 * cached instance. The fragments map is the cache keyed by position and is filled only inside
 * selectTab.
 */
package com.obneno.ring.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.obneno.ring.R;

import java.util.HashMap;
import java.util.Map;

public class SportDetail2Fragment extends BaseFragment {

    private static final String DEEP        = "deepSleep";
    private static final String SHALLOW     = "shallowSleep";
    private static final String AWAKE       = "awake";

    /**
     * Tags indexed by tab position and applied when a child is first added; a position above 2
     * would throw at this array.
     */
    private static final String[]           FRAGMENT_TAG            = {"day", "month", "year"};

    TextView                                    tvLeft;
    ImageView                                   ivLeft;
    TextView                                    tvTitle;
    RadioButton                                 rbDay;
    RadioButton                                 rbWeek;
    RadioButton                                 rbMonth;
    RadioGroup                                  rgDate;
    FrameLayout                                 container;
    RelativeLayout rl_background;

    /**
     * Entries are never removed, so returning to a tab reuses the same child instance and whatever
     * state it holds.
     */
    private Map<Integer, Fragment> fragments = new HashMap<>();

    public static SportDetail2Fragment newInstance() {
        return new SportDetail2Fragment();
    }

    @Override
    protected int getResourceId() {
        return R.layout.fragment_sleep_detail;
    }

    @Override
    protected void init() {
        initTitle();
        // The rbDay.setChecked call in initTitle runs before the radio listener is attached and so
        // selects nothing; this call shows the first child explicitly.
        selectTab(0);
    }

    private void initTitle() {
        tvLeft.setText(getString(R.string.back));
        tvLeft.setOnClickListener(v -> popFragment());

        // An empty listener makes the background consume taps so they are not handled by views
        // beneath this fragment.
        rl_background.setOnClickListener(v -> {
            //to do nothing.
        });

        ivLeft.setImageResource(R.drawable.arrow_left_black);

        tvTitle.setText(getString(R.string.pedometer_detail));
        tvTitle.setTextColor(getResources().getColor(R.color.black));
        rbDay.setChecked(true);
        rgDate.setOnCheckedChangeListener(
                (group, checkedId) -> changeSelectedContent(checkedId));
    }
    
    private void selectTab(int position) {
        FragmentManager fragmentManager = getChildFragmentManager();
        Fragment fragment = fragments.get(position);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Hiding every cached child first leaves only the one added or shown below visible;
        // switching from position 0 to 1 hides child 0, then adds child 1.
        hiddenFragment(transaction);
        if (fragment == null) {
            switch (position) {
                case 0:
                    fragment = SportContainerFragment.newInstance(0);
                    break;
                case 1:
                    fragment = SportContainerFragment.newInstance(1);
                    break;
                case 2:
                    fragment = SportContainerFragment.newInstance(2);
                    break;
            }
            fragments.put(position, fragment);
            // A first visit adds the child to the container under its position's tag; later visits
            // take the else branch and only show it.
            transaction.add(container.getId(), fragment, FRAGMENT_TAG[position]);
        } else {
            transaction.show(fragment);
        }

        // commit schedules the hide, add and show steps together rather than running them at once.
        transaction.commit();
    }

    private void hiddenFragment(FragmentTransaction transaction) {
        // Covers positions 0 to 2, the same range selectTab creates children for.
        for (int i = 0; i < 3; i++) {
            Fragment fragment = fragments.get(i);
            if (fragment != null) {
                transaction.hide(fragment);
            }
        }
    }

    private void changeSelectedContent(int checkedId) {
        // Maps the checked radio id to a tab position; any other id leaves the visible child
        // unchanged.
        switch (checkedId) {
            case R.id.rb_day:
                selectTab(0);
                break;
            case R.id.rb_week:
                selectTab(1);
                break;
            case R.id.rb_month:
                selectTab(2);
                break;
        }
    }

    /**
     * Called by the bound left-arrow click, leaving the screen the same way the back text label
     * does.
     */
    public void onClick() {
        popFragment();
    }

    public static SportDetail2Fragment newInsatnce() {
        return new SportDetail2Fragment();
    }
}
