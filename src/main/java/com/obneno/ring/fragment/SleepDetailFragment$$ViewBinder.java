/*
 * Binds the sleep detail fragment's views. Constructing InnerUnbinder looks up each required view
 * by id in the source, stores it in the fragment's package-visible fields and attaches a debounced
 * click handler to the left arrow image. Calling unbind later reverses all of that, and it may be
 * called only once per binding.
 */
package com.obneno.ring.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.obneno.ring.R;

public class SleepDetailFragment$$ViewBinder<T extends SleepDetailFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends SleepDetailFragment> implements Unbinder {
    protected T target;

    /**
     * Kept so that unbind can still detach the click listener from the left arrow image after the
     * fragment's own ivLeft field has been nulled.
     */
    private View viewLeft;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      target.tvLeft = finder.findRequiredViewAsType(source, R.id.tv_left, "field 'tvLeft'", TextView.class);
      // Looked up once as a plain View so the same instance serves as the ivLeft field, the
      // viewLeft reference and the click source; the description string is what the error names if
      // the view is missing.
      view = finder.findRequiredView(source, R.id.iv_left, "field 'ivLeft' and method 'onClick'");
      target.ivLeft = finder.castView(view, R.id.iv_left, "field 'ivLeft'");
      viewLeft = view;
      // Butter Knife's debouncing listener filters rapid repeat taps before calling doClick, which
      // forwards to target.onClick() and so pops the fragment.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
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
      // A null target marks a binding that is already released, so a second unbind fails at once
      // instead of clearing fields twice.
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

      // Removing the listener drops the anonymous listener, which captures target, so the view no
      // longer holds onto the fragment.
      viewLeft.setOnClickListener(null);
      viewLeft = null;

      this.target = null;
    }
  }
}
