/*
 * Binds the views of a TemperatureFragment layout to the fragment's fields, and later clears them.
 * bind creates an InnerUnbinder whose constructor looks up each view in source by resource id
 * through the Finder and stores it in the matching target field. It also attaches a click listener
 * on cbTest that forwards to target.onClick. unbind undoes all of this: it nulls each field it
 * set, detaches that listener and drops the target, so the pair must be called bind first and then
 * unbind once.
 */
package com.obneno.ring.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.obneno.ring.R;
import com.obneno.ring.view.HeartbeatView;
import com.obneno.ring.view.YohoProgressBar;

public class TemperatureFragment$$ViewBinder<T extends TemperatureFragment> implements ViewBinder<T> {

    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        // The binding happens eagerly in the constructor, so every field is set before bind
        // returns; the returned Unbinder is the only way to undo it.
        return new InnerUnbinder<>(target, finder, source);
    }

    protected static class InnerUnbinder<T extends TemperatureFragment> implements Unbinder {
        protected T target;

        /**
         * Keeps the cbTest view itself so that unbind can still remove its click listener after
         * target.cbTest has been nulled.
         */
        private View viewTest;

        protected InnerUnbinder(final T target, Finder finder, Object source) {
            this.target = target;

            // findRequiredViewAsType raises an error when the id is absent or the view has another
            // type; the quoted text names the field in that error.
            target.tvTime = finder.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
            target.ivSync = finder.findRequiredViewAsType(source, R.id.iv_sync, "field 'ivSync'", ImageView.class);
            target.circleProgressBarLarge = finder.findRequiredViewAsType(source, R.id.circleProgressBar_large, "field 'circleProgressBarLarge'", YohoProgressBar.class);
            target.progressBarSmall = finder.findRequiredViewAsType(source, R.id.progressBar_small, "field 'progressBarSmall'", YohoProgressBar.class);
            target.ivCount = finder.findRequiredViewAsType(source, R.id.iv_count, "field 'ivCount'", ImageView.class);
            // Some fields are bound to ids with other names, such as tv_count. Match each field by
            // its id, not its name.
            target.tvTemperature = finder.findRequiredViewAsType(source, R.id.tv_count, "field 'tvTemperature'", TextView.class);
            target.tvCountDes = finder.findRequiredViewAsType(source, R.id.tv_count_des, "field 'tvCountDes'", TextView.class);
            target.tvLevel = finder.findRequiredViewAsType(source, R.id.tv_level, "field 'tvLevel'", TextView.class);
            target.ivCenterLeft = finder.findRequiredViewAsType(source, R.id.iv_center_left, "field 'ivCenterLeft'", ImageView.class);
            target.tvCenterLeft = finder.findRequiredViewAsType(source, R.id.tv_center_left, "field 'tvCenterLeft'", TextView.class);
            target.ivCenterRight = finder.findRequiredViewAsType(source, R.id.iv_center_right, "field 'ivCenterRight'", ImageView.class);
            target.tvCenterRight = finder.findRequiredViewAsType(source, R.id.tv_center_right, "field 'tvCenterRight'", TextView.class);
            target.llBottom = finder.findRequiredViewAsType(source, R.id.ll_bottom, "field 'llBottom'", LinearLayout.class);
            target.llWanring = finder.findRequiredViewAsType(source, R.id.ll_wanring, "field 'llWanring'", LinearLayout.class);
            target.llCircleInfo = finder.findRequiredViewAsType(source, R.id.llCircleInfo, "field 'llCircleInfo'", LinearLayout.class);
            target.ivBottomFlag = finder.findRequiredViewAsType(source, R.id.iv_bottom_flag, "field 'ivBottomFlag'", ImageView.class);
            target.tvBottomDes = finder.findRequiredViewAsType(source, R.id.tv_bottom_des, "field 'tvBottomDes'", TextView.class);
            target.frame = finder.findRequiredViewAsType(source, R.id.frame, "field 'frame'", FrameLayout.class);
            target.llDes = finder.findRequiredViewAsType(source, R.id.llDes, "field 'llDes'", LinearLayout.class);
            // cbTest is bound in two steps, first as a plain View and then cast, because the same
            // View object is also kept in viewTest and given the click listener. The description
            // therefore names both the field and the method.
            View view = finder.findRequiredView(source, R.id.cbTest, "field 'cbTest' and method 'onClick'");
            target.cbTest = finder.castView(view, R.id.cbTest, "field 'cbTest'");
            viewTest = view;
            // ButterKnife's debouncing wrapper suppresses rapid repeat clicks before calling
            // doClick.
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View clicked) {
                    // The listener captures target, so the fragment stays reachable from the view
                    // until unbind removes the listener.
                    target.onClick(clicked);
                }
            });
            target.recyclerView = finder.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
            target.ringView = finder.findRequiredViewAsType(source, R.id.ringView, "field 'ringView'", HeartbeatView.class);
            target.llTeperature = finder.findRequiredViewAsType(source, R.id.ll_temperature_unit, "field 'llTeperature'", LinearLayout.class);
            target.tvC = finder.findRequiredViewAsType(source, R.id.tv_temp_c, "field 'tvC'", TextView.class);
            target.tvF = finder.findRequiredViewAsType(source, R.id.tv_temp_f, "field 'tvF'", TextView.class);
        }

        @Override
        public void unbind() {
            T target = this.target;
            // A null target means unbind already ran; a second call fails here instead of silently
            // doing nothing.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");

            target.tvTime = null;
            target.ivSync = null;
            target.circleProgressBarLarge = null;
            target.progressBarSmall = null;
            target.ivCount = null;
            target.tvTemperature = null;
            target.tvCountDes = null;
            target.tvLevel = null;
            target.ivCenterLeft = null;
            target.tvCenterLeft = null;
            target.ivCenterRight = null;
            target.tvCenterRight = null;
            target.llBottom = null;
            target.llWanring = null;
            target.llCircleInfo = null;
            target.ivBottomFlag = null;
            target.tvBottomDes = null;
            target.frame = null;
            target.llDes = null;
            target.cbTest = null;
            target.recyclerView = null;
            target.ringView = null;
            target.llTeperature = null;
            target.tvC = null;
            target.tvF = null;

            // Removing the listener releases the anonymous class that holds target; viewTest is
            // cleared afterwards so the view is not kept either.
            viewTest.setOnClickListener(null);
            viewTest = null;

            // Clearing target is what makes a later unbind hit the IllegalStateException above.
            this.target = null;
        }
    }
}
