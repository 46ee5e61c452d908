/*
 * Gives fragments a shared lifecycle. onCreateView inflates the layout from getResourceId and
 * binds views with ButterKnife. onActivityCreated stores the saved state and calls the subclass's
 * init. onDestroy unbinds the views and cancels every Rx subscription collected through
 * addSubscription or sendRequest. Navigation calls go to the hosting MainActivity, captured in
 * onAttach, so subclasses only supply a layout and an init step and can rely on bound views when
 * init runs.
 */
package com.obneno.ring.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obneno.ring.R;
import com.obneno.ring.activity.MainActivity;
import com.obneno.ring.http.ApiManager;

import rx.Observable;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public abstract class BaseFragment  extends Fragment {

    protected static String EXTRA = "extra";
    private Unbinder unbinder;
    protected Bundle savedInstanceState;
    protected CompositeSubscription compositeSubscription;
    protected MaterialDialog materialDialog;

    protected MainActivity mainActivity;
    protected Context mContext;

    @Override
    public void onAttach(Context context) {
        // The cast throws ClassCastException if the host is any activity other than MainActivity,
        // so these fragments can only be attached there.
        mainActivity = (MainActivity) context;
        mContext = getContext();
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getResourceId(), container, false);
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        this.savedInstanceState = savedInstanceState;
        // init runs before super.onActivityCreated, after onCreateView has already bound the
        // views.
        init();
        super.onActivityCreated(savedInstanceState);

    }

    @Override public void onDestroy() {
        super.onDestroy();
        // A NullPointerException here is swallowed, for example when unbinder is null because
        // onCreateView never ran.
        try {
            unbinder.unbind();
            if (compositeSubscription != null){
                compositeSubscription.unsubscribe();
            }
        } catch (NullPointerException ignored) {

        }
    }

    protected void pushFragment(Fragment fragment) {
        if (fragment == null) return;
        mainActivity.pushFragment(this, fragment);
    }

    protected void pushFragment(int layoutId, Fragment fragment, Fragment currentFragment) {
        if (currentFragment == null) return;
        mainActivity.pushFragment(layoutId, fragment, currentFragment);
    }

    protected void popFragment() {
        mainActivity.popFragment();
    }

    /**
     * Creates the composite lazily on first use, so fragments that never subscribe allocate
     * nothing and onDestroy skips the unsubscribe.
     */
    protected void addSubscription(Subscription subscription) {
        if (compositeSubscription == null) {
            compositeSubscription = new CompositeSubscription();
        }
        compositeSubscription.add(subscription);
    }

    /**
     * The argument is not used; the method only returns the lazily created composite.
     */
    protected CompositeSubscription getSubscription(Subscription subscription) {
        if (compositeSubscription == null) {
            compositeSubscription = new CompositeSubscription();
        }
        return compositeSubscription;
    }

    /**
     * The returned subscription is tracked so onDestroy cancels the request if it is still
     * pending.
     */
    protected <T> void sendRequest(Observable<T> ob, ApiManager.HttpCallback<T> callback) {
        addSubscription(ApiManager.getInstance().execute(ob, callback));
    }

    protected int getTitleResId() {
        return R.string.name;
    }



    protected abstract int getResourceId();

    protected abstract void init();

    public void nextDay() {}

    /**
     * Clearing the field after dismissing makes repeated calls do nothing.
     */
    protected void dismissDialog() {
        if (materialDialog != null) {
            materialDialog.dismiss();
            materialDialog = null;
        }
    }
}
