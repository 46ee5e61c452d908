/*
 * Connects the add-alarm screen's layout to its fields in the Butter Knife manner. bind creates an
 * InnerUnbinder whose constructor looks up every required view by id in source and stores it in
 * the activity's fields. The back row and the right-hand text also get debounced click listeners,
 * and both call target.onClic, which tells them apart by view id. unbind reverses all of this: it
 * clears the fields, removes the two listeners and drops the target, and calling it twice throws
 * IllegalStateException.
 */
package com.obneno.ring.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.obneno.ring.R;

public class AddAlarmActivity$$ViewBinder<T extends AddAlarmActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends AddAlarmActivity> implements Unbinder {
    protected T target;

    /**
     * Kept apart from the target's field so unbind can still remove the listener after that field
     * has been cleared.
     */
    private View llBackClickView;

    private View tvRightClickView;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      target.iv_left = finder.findRequiredViewAsType(source, R.id.iv_left, "field 'iv_left'", ImageView.class);
      View view;
      // The message names both the field and the click method, so a layout without this id fails
      // with a message pointing at both bindings.
      view = finder.findRequiredView(source, R.id.ll_back, "field 'll_back' and method 'onClic'");
      target.ll_back = (LinearLayout) finder.castView(view, R.id.ll_back, "field 'll_back'");
      llBackClickView = view;
      // The debouncing listener ignores further clicks until the main thread has handled the
      // first, so a quick double tap calls onClic once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClic(p0);
        }
      });
      target.tv_left = finder.findRequiredViewAsType(source, R.id.tv_left, "field 'tv_left'", TextView.class);
      target.tv_title = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
      view = finder.findRequiredView(source, R.id.tv_right, "field 'tv_right' and method 'onClic'");
      target.tv_right = (TextView) finder.castView(view, R.id.tv_right, "field 'tv_right'");
      tvRightClickView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClic(p0);
        }
      });
      target.timePicker = finder.findRequiredViewAsType(source, R.id.timePicker, "field 'timePicker'", TimePicker.class);
      target.edt_name = finder.findRequiredViewAsType(source, R.id.edt_name, "field 'edt_name'", EditText.class);
      target.tv_repeat = finder.findRequiredViewAsType(source, R.id.tv_repeat, "field 'tv_repeat'", TextView.class);
      target.ll_week = finder.findRequiredViewAsType(source, R.id.ll_week, "field 'll_week'", LinearLayout.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // The target is cleared at the end, so a second unbind finds null and fails here instead of
      // failing on the views.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.iv_left = null;
      target.ll_back = null;
      target.tv_left = null;
      target.tv_title = null;
      target.tv_right = null;
      target.timePicker = null;
      target.edt_name = null;
      target.tv_repeat = null;
      target.ll_week = null;

      // The anonymous listeners capture target, so removing them here lets the view stop holding
      // the activity.
      llBackClickView.setOnClickListener(null);
      llBackClickView = null;
      tvRightClickView.setOnClickListener(null);
      tvRightClickView = null;

      this.target = null;
    }
  }
}
