/*
 * Wires every view field of a SportWeekFragment to its view in an inflated layout, and later
 * releases those references. bind passes the target, the Finder and the source object to
 * InnerUnbinder, whose constructor looks up each layout id in the source and assigns the typed
 * view to the matching fragment field. The returned Unbinder is the only holder of the target, and
 * calling unbind clears every field it set and then forgets the target, so it may be called once.
 * Binding must happen before the fragment touches any of these fields, because they stay null
 * until then.
 */
package com.obneno.ring.fragment;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.github.mikephil.charting.charts.LineChart;
import com.obneno.ring.R;
import com.obneno.ring.view.CircularSeekBar;

/**
 * Generic over T so that any SportWeekFragment subtype can be bound with the same lookups; T must
 * expose the package-visible view fields.
 */
public class SportWeekFragment$$ViewBinder<T extends SportWeekFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // All lookups run eagerly inside the constructor, so a missing or wrongly typed view fails
    // here rather than on first use.
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends SportWeekFragment> implements Unbinder {
    /**
     * unbind sets this to null, and a null value marks the unbinder as already spent.
     */
    protected T target;

    protected InnerUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // Each lookup is required, and the string names the field in the error raised when the id is
      // absent from source or the view is not of the given class. A field added to the fragment
      // therefore needs its line here and a matching line in unbind.
      target.ivBottomLeft = finder.findRequiredViewAsType(source, R.id.iv_bottom_left, "field 'ivBottomLeft'", ImageView.class);
      target.tvBottomLeftNum = finder.findRequiredViewAsType(source, R.id.tv_bottom_left_num, "field 'tvBottomLeftNum'", TextView.class);
      target.tvBottomLeftNumUnit = finder.findRequiredViewAsType(source, R.id.tv_bottom_left_num_unit, "field 'tvBottomLeftNumUnit'", TextView.class);
      target.tvBottomBottomDes = finder.findRequiredViewAsType(source, R.id.tv_bottom_bottom_des, "field 'tvBottomBottomDes'", TextView.class);
      target.ivBottomCenter = finder.findRequiredViewAsType(source, R.id.iv_bottom_center, "field 'ivBottomCenter'", ImageView.class);
      target.tvBottomCenterNum = finder.findRequiredViewAsType(source, R.id.tv_bottom_center_num, "field 'tvBottomCenterNum'", TextView.class);
      target.tvBottomCenterDes = finder.findRequiredViewAsType(source, R.id.tv_bottom_center_des, "field 'tvBottomCenterDes'", TextView.class);
      target.ivBottomRight = finder.findRequiredViewAsType(source, R.id.iv_bottom_right, "field 'ivBottomRight'", ImageView.class);
      target.tvBottomRightNum = finder.findRequiredViewAsType(source, R.id.tv_bottom_right_num, "field 'tvBottomRightNum'", TextView.class);
      target.tvBottomRightDes = finder.findRequiredViewAsType(source, R.id.tv_bottom_right_des, "field 'tvBottomRightDes'", TextView.class);
      target.llBottom = finder.findRequiredViewAsType(source, R.id.ll_bottom, "field 'llBottom'", LinearLayout.class);
      target.tvWarningStatus = finder.findRequiredViewAsType(source, R.id.tv_warning_status, "field 'tvWarningStatus'", TextView.class);
      target.ivWarning = finder.findRequiredViewAsType(source, R.id.iv_warning, "field 'ivWarning'", ImageView.class);
      target.tvAdvice = finder.findRequiredViewAsType(source, R.id.tv_advice, "field 'tvAdvice'", TextView.class);
      target.llWanring = finder.findRequiredViewAsType(source, R.id.ll_wanring, "field 'llWanring'", LinearLayout.class);
      target.lineChart = finder.findRequiredViewAsType(source, R.id.lineChart, "field 'lineChart'", LineChart.class);
      target.tv_child_title = finder.findRequiredViewAsType(source, R.id.tv_child_title, "field 'tv_child_title'", TextView.class);
      target.tvTarget = finder.findRequiredViewAsType(source, R.id.tvTarget, "field 'tvTarget'", TextView.class);
      target.tvTime = finder.findRequiredViewAsType(source, R.id.tvTime, "field 'tvTime'", TextView.class);
      // The layout id seekbar differs from the field name circularSeekBar, so renaming either side
      // means changing this line too.
      target.circularSeekBar = finder.findRequiredViewAsType(source, R.id.seekbar, "field 'circularSeekBar'", CircularSeekBar.class);
      target.tv_percent = finder.findRequiredViewAsType(source, R.id.tv_percent, "field 'tv_percent'", TextView.class);
      target.tv_des = finder.findRequiredViewAsType(source, R.id.tv_des, "field 'tv_des'", TextView.class);
      target.tv_count = finder.findRequiredViewAsType(source, R.id.tv_count, "field 'tv_count'", TextView.class);
      target.tv_time = finder.findRequiredViewAsType(source, R.id.tv_time, "field 'tv_time'", TextView.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A second unbind on the same instance throws instead of silently doing nothing.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      // Nulling each field means the fragment no longer holds views from this layout, so the list
      // must match the constructor's assignments one for one.
      target.ivBottomLeft = null;
      target.tvBottomLeftNum = null;
      target.tvBottomLeftNumUnit = null;
      target.tvBottomBottomDes = null;
      target.ivBottomCenter = null;
      target.tvBottomCenterNum = null;
      target.tvBottomCenterDes = null;
      target.ivBottomRight = null;
      target.tvBottomRightNum = null;
      target.tvBottomRightDes = null;
      target.llBottom = null;
      target.tvWarningStatus = null;
      target.ivWarning = null;
      target.tvAdvice = null;
      target.llWanring = null;
      target.lineChart = null;
      target.tv_child_title = null;
      target.tvTarget = null;
      target.tvTime = null;
      target.circularSeekBar = null;
      target.tv_percent = null;
      target.tv_des = null;
      target.tv_count = null;
      target.tv_time = null;

      // Done last, so the null check above only trips after every field has been cleared.
      this.target = null;
    }
  }
}
