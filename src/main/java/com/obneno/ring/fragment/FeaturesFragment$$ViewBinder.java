/*
 * Wires FeaturesFragment's widgets to the views of its layout and routes taps back to the
 * fragment. The constructor looks up each view in source by id and stores it in the fragment's
 * package-visible fields. It then attaches debounced click listeners to the time-format row, the
 * long-sit row and the back area, and each listener forwards to target.onClick. unbind reverses
 * all of this and may run only once per bind, because a second call throws.
 */
package com.obneno.ring.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.kyleduo.switchbutton.SwitchButton;
import com.obneno.ring.R;

public class FeaturesFragment$$ViewBinder<T extends FeaturesFragment> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<T>(target, finder, source);
  }

  /**
   * Holds the target and the three clicked views so unbind can detach their listeners; the back
   * area has no field on the fragment, so llBackView is its only handle.
   */
  protected static class InnerUnbinder<T extends FeaturesFragment> implements Unbinder {
    protected T target;

    private View llBackView;

    private View rlTimeFormatView;
    private View rlLongsitView;

    /**
     * Every lookup is a required one, so a missing id or a view of the wrong type throws, and the
     * quoted text names the field or method in that error.
     */
    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      target.tv_title = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
      target.iv_left = finder.findRequiredViewAsType(source, R.id.iv_left, "field 'iv_left'", ImageView.class);
      target.tvLeft = finder.findRequiredViewAsType(source, R.id.tv_left, "field 'tvLeft'", TextView.class);
      View view;
      view = finder.findRequiredView(source, R.id.rl_timeFormat, "field 'rl_timeFormat' and method 'onClick'");
      target.rl_timeFormat = finder.castView(view, R.id.rl_timeFormat, "field 'rl_timeFormat'");
      rlTimeFormatView = view;
      // DebouncingOnClickListener ignores further clicks until the main thread runs the re-enable
      // it posts after the first one, so clicks arriving together reach onClick only once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      target.tv_timeFormat = finder.findRequiredViewAsType(source, R.id.tv_display_timeFormat, "field 'tv_timeFormat'", TextView.class);
      view = finder.findRequiredView(source, R.id.rl_longsit, "field 'rl_longsit' and method 'onClick'");
      target.rl_longsit = finder.castView(view, R.id.rl_longsit, "field 'rl_longsit'");
      rlLongsitView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      target.sb_longsit = finder.findRequiredViewAsType(source, R.id.sb_longsit, "field 'sb_longsit'", SwitchButton.class);
      target.tv_longsit_time = finder.findRequiredViewAsType(source, R.id.tv_longsit_time, "field 'tv_longsit_time'", TextView.class);
      target.sb_liftarm = finder.findRequiredViewAsType(source, R.id.sb_liftarm, "field 'sb_liftarm'", SwitchButton.class);
      view = finder.findRequiredView(source, R.id.ll_back, "method 'onClick'");
      llBackView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A null target means unbind already ran; the throw makes a second unbind fail loudly
      // instead of silently doing nothing.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.tv_title = null;
      target.iv_left = null;
      target.tvLeft = null;
      target.rl_timeFormat = null;
      target.tv_timeFormat = null;
      target.rl_longsit = null;
      target.sb_longsit = null;
      target.tv_longsit_time = null;
      target.sb_liftarm = null;

      // Listeners are removed before the references are dropped, so the views stop holding the
      // anonymous classes that capture the fragment.
      rlTimeFormatView.setOnClickListener(null);
      rlTimeFormatView = null;
      rlLongsitView.setOnClickListener(null);
      rlLongsitView = null;
      llBackView.setOnClickListener(null);
      llBackView = null;

      this.target = null;
    }
  }
}
