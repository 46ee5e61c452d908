/*
 * Binds a HeartViewHolder's time and value text views from the row view passed as source. The
 * holder's constructor triggers this, so both ids must exist in every inflated row. unbind nulls
 * both fields and the stored target, and a second call throws because the target is then null.
 */
package com.obneno.ring.fragment;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.obneno.ring.R;

// Generated code from Butter Knife. Do not modify!
public class HeartRateFragment$HeartViewHolder$$ViewBinder<T extends HeartRateFragment.HeartViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends HeartRateFragment.HeartViewHolder> implements Unbinder {
    protected T target;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      target.tvTime = finder.findRequiredViewAsType(source, R.id.tvTime, "field 'tvTime'", TextView.class);
      target.tvNum = finder.findRequiredViewAsType(source, R.id.tvNum, "field 'tvNum'", TextView.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.tvTime = null;
      target.tvNum = null;

      this.target = null;
    }
  }
}
