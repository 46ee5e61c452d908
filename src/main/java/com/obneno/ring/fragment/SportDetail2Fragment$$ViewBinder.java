/*
 * Binds the views of SportDetail2Fragment's layout to its fields and wires the left arrow's click
 * to the fragment's onClick, then undoes both on unbind. bind hands all the lookup work to an
 * InnerUnbinder constructor and returns it. Its unbind nulls every bound field and detaches the
 * click listener, and a second unbind throws.
 */
package com.obneno.ring.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.obneno.ring.R;

public class SportDetail2Fragment$$ViewBinder<T extends SportDetail2Fragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // The binder keeps no state of its own, so each bind call yields an independent unbinder tied
    // to one target.
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends SportDetail2Fragment> implements Unbinder {
    protected T target;

    /**
     * Kept so unbind can detach the click listener from the same view it was set on, because
     * target.ivLeft is nulled before that step.
     */
    private View viewLeft;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      target.tvLeft = finder.findRequiredViewAsType(source, R.id.tv_left, "field 'tvLeft'", TextView.class);
      View view;
      // findRequiredView fails when the id is missing from the layout; the message names both the
      // field and the click method that depend on it.
      view = finder.findRequiredView(source, R.id.iv_left, "field 'ivLeft' and method 'onClick'");
      target.ivLeft = finder.castView(view, R.id.iv_left, "field 'ivLeft'");
      viewLeft = view;
      // DebouncingOnClickListener drops clicks that follow too closely, so rapid taps on the arrow
      // reach onClick only once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick();
        }
      });
      target.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
      target.rbDay = finder.findRequiredViewAsType(source, R.id.rb_day, "field 'rbDay'", RadioButton.class);
      target.rbWeek = finder.findRequiredViewAsType(source, R.id.rb_week, "field 'rbWeek'", RadioButton.class);
      target.rbMonth = finder.findRequiredViewAsType(source, R.id.rb_month, "field 'rbMonth'", RadioButton.class);
      target.rgDate = finder.findRequiredViewAsType(source, R.id.rg_date, "field 'rgDate'", RadioGroup.class);
      target.container = finder.findRequiredViewAsType(source, R.id.container, "field 'container'", FrameLayout.class);
      target.rl_background = finder.findRequiredViewAsType(source, R.id.rl_background, "field 'rl_background'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // target doubles as the bound flag: unbind nulls it as its last step, so a second call stops
      // here.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.tvLeft = null;
      target.ivLeft = null;
      target.tvTitle = null;
      target.rbDay = null;
      target.rbWeek = null;
      target.rbMonth = null;
      target.rgDate = null;
      target.container = null;
      target.rl_background = null;

      // Removing the listener drops the anonymous class's hold on the captured final target.
      viewLeft.setOnClickListener(null);
      viewLeft = null;

      this.target = null;
    }
  }
}
