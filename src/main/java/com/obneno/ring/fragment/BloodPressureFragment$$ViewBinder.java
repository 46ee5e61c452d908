/*
 * Copies views from the blood-pressure layout into the matching fields of a BloodPressureFragment
 * by resource id, and routes clicks on cbTest to the fragment's onClick(View). All lookups happen
 * in the InnerUnbinder constructor. The returned InnerUnbinder keeps the fragment and the clicked
 * view so that unbind() can later null every field and detach the click listener. unbind() may run
 * only once; a second call throws.
 */
package com.obneno.ring.fragment;

import android.view.View;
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

public class BloodPressureFragment$$ViewBinder<T extends BloodPressureFragment> implements ViewBinder<T> {
  /** Create a new {@link Unbinder} instance that can be used to unbind views from the target. */
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // Binding is complete once this constructor returns. The Unbinder it returns is the only way
    // to undo the binding.
    return new InnerUnbinder<T>(target, finder, source);
  }

  /**
   * Holds the target between bind and unbind. A null target means the bindings were already
   * cleared.
   */
  protected static class InnerUnbinder<T extends BloodPressureFragment> implements Unbinder {
    protected T target;

    /**
     * Keeps cbTest as a plain View so unbind() can remove its listener even after target.cbTest
     * has been set to null.
     */
    private View viewTest;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      target.llDes = finder.findRequiredViewAsType(source, R.id.llDes, "field 'llDes'", LinearLayout.class);
      target.llBottom = finder.findRequiredViewAsType(source, R.id.ll_bottom, "field 'llBottom'", LinearLayout.class);
      target.llWanring = finder.findRequiredViewAsType(source, R.id.ll_wanring, "field 'llWanring'", LinearLayout.class);
      target.ivSync = finder.findRequiredViewAsType(source, R.id.iv_sync, "field 'ivSync'", ImageView.class);
      // cbTest is both a field and a click source, so it is looked up once as a View. castView
      // then converts it to the field's declared type, and the same view is reused for the
      // listener.
      view = finder.findRequiredView(source, R.id.cbTest, "field 'cbTest' and method 'onClick'");
      target.cbTest = finder.castView(view, R.id.cbTest, "field 'cbTest'");
      viewTest = view;
      // ButterKnife's debouncing wrapper drops taps that arrive in quick succession before
      // forwarding the click to the fragment's onClick.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.onClick(clickedView);
        }
      });
      target.tvTime = finder.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
      target.circleProgressBarLarge = finder.findRequiredViewAsType(source, R.id.circleProgressBar_large, "field 'circleProgressBarLarge'", YohoProgressBar.class);
      target.progressBarSmall = finder.findRequiredViewAsType(source, R.id.progressBar_small, "field 'progressBarSmall'", YohoProgressBar.class);
      target.ivBottomFlag = finder.findRequiredViewAsType(source, R.id.iv_bottom_flag, "field 'ivBottomFlag'", ImageView.class);
      target.tvBottomDes = finder.findRequiredViewAsType(source, R.id.tv_bottom_des, "field 'tvBottomDes'", TextView.class);
      target.tvCount = finder.findRequiredViewAsType(source, R.id.tv_count, "field 'tvCount'", TextView.class);
      target.tvCountDes = finder.findRequiredViewAsType(source, R.id.tv_count_des, "field 'tvCountDes'", TextView.class);
      target.ivCount = finder.findRequiredViewAsType(source, R.id.iv_count, "field 'ivCount'", ImageView.class);
      target.llCircleInfo = finder.findRequiredViewAsType(source, R.id.llCircleInfo, "field 'llCircleInfo'", LinearLayout.class);
      target.recyclerView = finder.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
      target.ringView = finder.findRequiredViewAsType(source, R.id.ringView, "field 'ringView'", HeartbeatView.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // Guards against a second unbind. By then every field is already null and viewTest has been
      // cleared.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.llDes = null;
      target.llBottom = null;
      target.llWanring = null;
      target.ivSync = null;
      target.cbTest = null;
      target.tvTime = null;
      target.circleProgressBarLarge = null;
      target.progressBarSmall = null;
      target.ivBottomFlag = null;
      target.tvBottomDes = null;
      target.tvCount = null;
      target.tvCountDes = null;
      target.ivCount = null;
      target.llCircleInfo = null;
      target.recyclerView = null;
      target.ringView = null;

      // Removing the listener drops the anonymous class's reference to the fragment, so the view
      // no longer keeps it reachable.
      viewTest.setOnClickListener(null);
      viewTest = null;
      this.target = null;
    }
  }
}
