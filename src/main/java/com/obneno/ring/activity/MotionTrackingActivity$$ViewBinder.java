/*
 * Connects the motion tracking screen's layout to its fields in the Butter Knife manner. bind
 * creates an InnerUnbinder whose constructor finds each required button and text view by id and
 * stores it in the activity. No listeners are attached here, because the activity sets them
 * itself. unbind clears the five fields and drops the target.
 */
package com.obneno.ring.activity;

import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.obneno.ring.R;

public class MotionTrackingActivity$$ViewBinder<T extends MotionTrackingActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends MotionTrackingActivity> implements Unbinder {
    protected T target;

    protected InnerUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // A layout missing any of these ids fails here, before the activity's initView uses the
      // fields.
      target.btnBack = finder.findRequiredViewAsType(source, R.id.button_motion_tracking_back, "field 'btnBack'", Button.class);
      target.btnRecords = finder.findRequiredViewAsType(source, R.id.button_motion_tracking_records, "field 'btnRecords'", Button.class);
      target.btnStart = finder.findRequiredViewAsType(source, R.id.button_motion_tracking_start, "field 'btnStart'", Button.class);
      target.tvDuration = finder.findRequiredViewAsType(source, R.id.textView_motion_tracking_duration, "field 'tvDuration'", TextView.class);
      target.tvDist = finder.findRequiredViewAsType(source, R.id.textView_motion_tracking_dist, "field 'tvDist'", TextView.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // The target is nulled at the end of unbind, so a second call is rejected here.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.btnBack = null;
      target.btnRecords = null;
      target.btnStart = null;
      target.tvDuration = null;
      target.tvDist = null;

      this.target = null;
    }
  }
}
