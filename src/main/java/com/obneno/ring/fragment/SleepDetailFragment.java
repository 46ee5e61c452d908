/*
 * Shows the sleep statistics screen: a title bar with a back action, and three radio buttons that
 * switch one container between SleepContainerFragment children built with indexes 0, 1 and 2. A
 * child is created the first time its tab is selected, added under its FRAGMENT_TAG entry and kept
 * in the fragments map. After that it is only hidden or shown, so each child keeps its state while
 * another is visible. init relies on the bound view fields already being set.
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

/**
 * 描述:睡眠统计
 */

public class SleepDetailFragment extends BaseFragment {

    TextView tvLeft;
    ImageView ivLeft;
    TextView tvTitle;
    RadioButton rbDay;
    RadioButton rbWeek;
    RadioButton rbMonth;
    RadioGroup rgDate;
    FrameLayout container;
    RelativeLayout rl_background;

    private static final String DEEP = "deepSleep";
    private static final String SHALLOW = "shallowSleep";
    private static final String AWAKE = "awake";
    /**
     * Tags are indexed 0 to 2 in the same order as selectTab's indexes; a child's tag is how init
     * finds it again in the child fragment manager.
     */
    private static final String[] FRAGMENT_TAG = new String[]{
            "day","month","year",
    };

    /**
     * Maps tab index 0 to 2 to its child fragment; a null value means that child has not been
     * created yet.
     */
    private Map<Integer, Fragment> fragments = new HashMap<>();
    public static SleepDetailFragment newInstance() {
        return new SleepDetailFragment();
    }

    @Override
    protected int getResourceId() {
        return R.layout.fragment_sleep_detail;
    }

    @Override
    protected void init() {
        initTitle();
        // After a configuration change or a restore the child manager already holds the children.
        for (int i = 0; i < FRAGMENT_TAG.length; i++) {
            // findFragmentByTag returns null for a tag that was never added; on a first launch,
            // for example, all three entries are null and selectTab(0) below creates child 0.
            fragments.put(i, getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG[i]));
        }
        // Needed because rbDay is checked before the change listener is attached, so no callback
        // opens the first tab.
        selectTab(0);

    }

    private void initTitle() {
        // Both the back text and the left arrow, which reaches onClick through the view binder,
        // pop this fragment.
        tvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popFragment();
            }
        });
        tvLeft.setText(getString(R.string.back));
        ivLeft.setImageResource(R.drawable.arrow_left_black);
        tvTitle.setText(getString(R.string.sleep_detail));
        tvTitle.setTextColor(getResources().getColor(R.color.black));
        // Swallow clicks so they don't reach views underneath
        rl_background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        rbDay.setChecked(true);
        rgDate.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                changeSelectedContent(checkedId);
            }
        });
    }

    /**
     * Builds a single transaction that hides every existing child and then either adds the child
     * for index or shows the existing one. For example, the first selectTab(1) hides child 0 and
     * adds SleepContainerFragment.newInstance(1) under the tag "month".
     */
    private void selectTab(int index) {
        FragmentManager fm = getChildFragmentManager();
        Fragment fragment = fragments.get(index);
        FragmentTransaction ft = fm.beginTransaction();
        hiddenFragment(ft);

        // Callers pass only 0 to 2, and each of those values is covered by a case below.
        if (fragment == null) {
            switch (index) {
                case 0:
                    fragment = SleepContainerFragment.newInstance(0);
                    break;
                case 1:
                    fragment = SleepContainerFragment.newInstance(1);
                    break;
                case 2:
                    fragment = SleepContainerFragment.newInstance(2);
                    break;
            }
            fragments.put(index, fragment);
            ft.add(container.getId(), fragment, FRAGMENT_TAG[index]);
        } else {
            ft.show(fragment);
        }
        // commit schedules the transaction, so the hide and the add or show are applied together
        // when the manager executes it.
        ft.commit();
    }

    private void hiddenFragment(FragmentTransaction ft) {
        Fragment fragment;
        // The bound 3 matches the number of tabs; children that do not exist yet are skipped.
        for (int i = 0; i < 3; i++) {
            fragment = fragments.get(i);
            if (fragment != null) {
                ft.hide(fragment);
            }
        }
    }

    /**
     * Maps the checked radio button id to its tab index; any other id is ignored.
     */
    private void changeSelectedContent(int checkedId) {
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

            default:
                break;
        }
    }

    /**
     * Target of the left arrow click wired in SleepDetailFragment$$ViewBinder.
     */
    public void onClick() {
        popFragment();
    }

}
