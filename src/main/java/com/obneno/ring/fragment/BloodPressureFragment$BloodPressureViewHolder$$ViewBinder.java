/*
 * Fills the two text fields of a BloodPressureViewHolder from an inflated list row, looking each
 * up by id in the source view. unbind() nulls both fields and the held target, and throws if it is
 * called a second time.
 */
package com.obneno.ring.fragment;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.obneno.ring.R;

public class BloodPressureFragment$BloodPressureViewHolder$$ViewBinder<T extends BloodPressureFragment.BloodPressureViewHolder> implements ViewBinder<T> {
  /** Create a new {@link Unbinder} instance that can be used to unbind views from the target. */
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<T>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends BloodPressureFragment.BloodPressureViewHolder> implements Unbinder {
    protected T target;

    /**
     * The fields are set in this constructor, so a holder is usable as soon as bind returns.
     */
    protected InnerUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      target.tvTime = finder.findRequiredViewAsType(source, R.id.tvTime, "field 'tvTime'", TextView.class);
      target.tvNum = finder.findRequiredViewAsType(source, R.id.tvNum, "field 'tvNum'", TextView.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A null target shows that unbind already ran, and a repeat call fails here instead of
      // silently passing.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.tvTime = null;
      target.tvNum = null;
      this.target = null;
    }
  }
}
