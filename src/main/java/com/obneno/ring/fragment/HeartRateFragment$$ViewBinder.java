/*
 * Binds HeartRateFragment's view fields to layout views by id, and later releases them. bind
 * creates an InnerUnbinder whose constructor does all the work: it looks up each required view in
 * source, casts it, and stores it on the target. It also gives the test checkbox a debounced click
 * listener that forwards to target.onClick. unbind nulls every field set here, detaches that
 * listener and drops the target, so it works once per bind.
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

// Generated code from Butter Knife. Do not modify!
public class HeartRateFragment$$ViewBinder<T extends HeartRateFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The returned object is the only handle for later releasing the references set in its
    // constructor.
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends HeartRateFragment> implements Unbinder {
    /**
     * Non-null from construction until unbind, which uses null here to detect a repeated call.
     */
    protected T target;

    /**
     * Kept apart from target.cbTest because unbind nulls the target's field before it removes the
     * listener, and needs the view for that second step.
     */
    private View cbTest;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      // Each required lookup fails with a message naming the field if the id is absent or the view
      // is not of the given class. A layout change therefore surfaces at bind time, not at first
      // use.
      target.tvTime = finder.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
      target.ivSync = finder.findRequiredViewAsType(source, R.id.iv_sync, "field 'ivSync'", ImageView.class);
      target.circleProgressBarLarge = finder.findRequiredViewAsType(source, R.id.circleProgressBar_large, "field 'circleProgressBarLarge'", YohoProgressBar.class);
      target.progressBarSmall = finder.findRequiredViewAsType(source, R.id.progressBar_small, "field 'progressBarSmall'", YohoProgressBar.class);
      target.ivCount = finder.findRequiredViewAsType(source, R.id.iv_count, "field 'ivCount'", ImageView.class);
      target.tvCount = finder.findRequiredViewAsType(source, R.id.tv_count, "field 'tvCount'", TextView.class);
      target.tvCountDes = finder.findRequiredViewAsType(source, R.id.tv_count_des, "field 'tvCountDes'", TextView.class);
      target.tvLevel = finder.findRequiredViewAsType(source, R.id.tv_level, "field 'tvLevel'", TextView.class);
      target.ivHeartStatus = finder.findRequiredViewAsType(source, R.id.iv_center_left, "field 'ivHeartStatus'", ImageView.class);
      target.tvHeartStatus = finder.findRequiredViewAsType(source, R.id.tv_center_left, "field 'tvHeartStatus'", TextView.class);
      target.ivHeartQuality = finder.findRequiredViewAsType(source, R.id.iv_center_right, "field 'ivHeartQuality'", ImageView.class);
      target.tvHeartQuality = finder.findRequiredViewAsType(source, R.id.tv_center_right, "field 'tvHeartQuality'", TextView.class);
      target.llBottom = finder.findRequiredViewAsType(source, R.id.ll_bottom, "field 'llBottom'", LinearLayout.class);
      target.llWanring = finder.findRequiredViewAsType(source, R.id.ll_wanring, "field 'llWanring'", LinearLayout.class);
      target.llCircleInfo = finder.findRequiredViewAsType(source, R.id.llCircleInfo, "field 'llCircleInfo'", LinearLayout.class);
      target.ivBottomFlag = finder.findRequiredViewAsType(source, R.id.iv_bottom_flag, "field 'ivBottomFlag'", ImageView.class);
      target.tvBottomDes = finder.findRequiredViewAsType(source, R.id.tv_bottom_des, "field 'tvBottomDes'", TextView.class);
      target.frame = finder.findRequiredViewAsType(source, R.id.frame, "field 'frame'", FrameLayout.class);
      target.llDes = finder.findRequiredViewAsType(source, R.id.llDes, "field 'llDes'", LinearLayout.class);
      // One lookup serves both the cbTest field and the click listener, which is why the
      // description names both.
      View view = finder.findRequiredView(source, R.id.cbTest, "field 'cbTest' and method 'onClick'");
      target.cbTest = finder.castView(view, R.id.cbTest, "field 'cbTest'");
      cbTest = view;
      // Debouncing drops further clicks until the main thread resets it, so a rapid double tap
      // reaches onClick only once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      target.recyclerView = finder.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
      target.ringView = finder.findRequiredViewAsType(source, R.id.ringView, "field 'ringView'", HeartbeatView.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A second unbind fails here instead of silently nulling fields again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.tvTime = null;
      target.ivSync = null;
      target.circleProgressBarLarge = null;
      target.progressBarSmall = null;
      target.ivCount = null;
      target.tvCount = null;
      target.tvCountDes = null;
      target.tvLevel = null;
      target.ivHeartStatus = null;
      target.tvHeartStatus = null;
      target.ivHeartQuality = null;
      target.tvHeartQuality = null;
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

      // The listener is removed so the view no longer holds a reference back to the target.
      cbTest.setOnClickListener(null);
      cbTest = null;

      this.target = null;
    }
  }
}
