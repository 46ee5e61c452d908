package com.obneno.ring;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.obneno.ring.activity.MainActivity;
import com.obneno.ring.fragment.HomePageFragment;

/**
 * Finds what a user sees: the top-level fragment shown, a page of the home pager.
 */
public class Screens {

    /** The top-level fragment of this class, or null. */
    public static <T extends Fragment> T top(MainActivity activity, Class<T> type) {
        // Fragments are found by a tag equal to their class name. A fragment added under another
        // tag yields null, and casting null stays null.
        return type.cast(activity.getSupportFragmentManager().findFragmentByTag(type.getName()));
    }

    /** The home pager's page of this class, or null. */
    public static <T extends Fragment> T page(MainActivity activity, Class<T> type) {
        // This throws if the home page is not the shown top fragment.
        HomePageFragment home = top(activity, HomePageFragment.class);
        // Only pager pages the child manager has already created are found.
        for (Fragment fragment : home.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    public static <T extends View> T view(Fragment fragment, int id) {
        // This throws if the fragment's view is not created yet.
        return fragment.getView().findViewById(id);
    }

    public static String text(Fragment fragment, int id) {
        // This throws ClassCastException if the view is not a TextView.
        return ((android.widget.TextView) view(fragment, id)).getText().toString();
    }
}
