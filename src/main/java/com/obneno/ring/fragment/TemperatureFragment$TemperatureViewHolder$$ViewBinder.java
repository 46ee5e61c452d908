/*
 * Binds the three TextViews of one list row (tvTime, tvNum, tvDes) to a TemperatureViewHolder by
 * resource id when the Unbinder is constructed. unbind nulls those fields and then the target, so
 * a second unbind throws IllegalStateException instead of clearing again.
 */
package com.obneno.ring.fragment;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.obneno.ring.R;

public class TemperatureFragment$TemperatureViewHolder$$ViewBinder<T extends TemperatureFragment.TemperatureViewHolder> implements ViewBinder<T> {

    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        return new InnerUnbinder<>(target, finder, source);
    }

    protected static class InnerUnbinder<T extends TemperatureFragment.TemperatureViewHolder> implements Unbinder {
        protected T target;

        protected InnerUnbinder(T target, Finder finder, Object source) {
            this.target = target;

            // Each lookup raises an error naming the field if the row layout lacks the id or holds
            // another view type.
            target.tvTime = finder.findRequiredViewAsType(source, R.id.tvTime, "field 'tvTime'", TextView.class);
            target.tvNum = finder.findRequiredViewAsType(source, R.id.tvNum, "field 'tvNum'", TextView.class);
            target.tvDes = finder.findRequiredViewAsType(source, R.id.tvDes, "field 'tvDes'", TextView.class);
        }

        @Override
        public void unbind() {
            T target = this.target;
            if (target == null) throw new IllegalStateException("Bindings already cleared.");

            target.tvTime = null;
            target.tvNum = null;
            target.tvDes = null;

            this.target = null;
        }
    }
}
