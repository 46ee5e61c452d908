/*
 * Settings page for third-party bindings. A switch is loaded from "enable_google_fit" and written
 * back on every toggle. A row is shown only when "support_werun" is stored as true. The back
 * button pops the page.
 */
package com.obneno.ring.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.kyleduo.switchbutton.SwitchButton;
import com.obneno.ring.R;
import com.obneno.ring.utils.SPUtils;

/**
 * Third-party binding: the Google Fit switch (enable_google_fit), and the WeRun row where the ring
 * supports it (support_werun).
 */
public class ThirdPartyFragment extends BaseFragment {

    public static Fragment newInstance() {
        return new ThirdPartyFragment();
    }

    @Override
    protected int getResourceId() {
        return R.layout.fragment_third_party;
    }

    @Override
    protected void init() {
        View view = getView();
        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.third_party);
        view.findViewById(R.id.ll_back).setOnClickListener(v -> popFragment());
        SwitchButton googleFit = view.findViewById(R.id.sb_google_fit);
        // The stored state is applied before the listener is attached, so setting it does not
        // write back.
        googleFit.setChecked((boolean) SPUtils.get(getContext(), "enable_google_fit", false));
        googleFit.setOnCheckedChangeListener((button, isChecked) ->
                SPUtils.put(getContext(), "enable_google_fit", isChecked));
        boolean werun = (boolean) SPUtils.get(getContext(), "support_werun", false);
        // GONE removes the row from the layout, so no blank space is left when it is hidden.
        view.findViewById(R.id.rl_werun).setVisibility(werun ? View.VISIBLE : View.GONE);
    }
}
