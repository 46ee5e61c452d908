/*
 * Connects a SportFragment's view fields to the views in its layout and later detaches them. bind
 * passes the fragment, a butterknife Finder and the view source to a new InnerUnbinder. Its
 * constructor looks up each view by resource id, stores it in the fragment's package-visible
 * field, and attaches click listeners to three of those views. Each listener forwards to the
 * fragment's onClick. The returned Unbinder's unbind nulls those fields and removes the listeners,
 * and a second call throws.
 */
package com.obneno.ring.fragment;

import android.view.View;
import android.widget.Button;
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
import com.obneno.ring.view.YohoProgressBar;

public class SportFragment$$ViewBinder<T extends SportFragment> implements ViewBinder<T> {
  /**
   * The caller must keep the returned Unbinder and call unbind when the views go away, because
   * nothing else here clears the fragment's fields.
   */
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends SportFragment> implements Unbinder {
    /**
     * Holds the fragment only until unbind. The null that unbind leaves here is how a repeated
     * unbind call is detected.
     */
    protected T target;

    /**
     * Kept apart from target.ivSync so that unbind can remove the listener from the same view
     * object after that field has been nulled.
     */
    private View viewSync;

    private View viewFrame;

    private View viewMotionTracking;

    /**
     * Each findRequired lookup fails at once if the id is absent or the view has another type, and
     * the quoted field text is used in the failure message. Lookups after a failing one are not
     * done, so a layout change must keep every id listed here.
     */
    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      target.tvTime = finder.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
      // This view both fills a field and gets a click handler. It is fetched untyped for the
      // listener and cast separately for the field.
      viewSync = finder.findRequiredView(source, R.id.iv_sync, "field 'ivSync' and method 'onClick'");
      target.ivSync = finder.castView(viewSync, R.id.iv_sync, "field 'ivSync'");
      // Butterknife's DebouncingOnClickListener drops clicks that follow too closely on an
      // accepted one before calling doClick.
      viewSync.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          // All three clickable views end in the same target.onClick, which tells them apart by
          // view id.
          target.onClick(p0);
        }
      });
      target.tvSportLevel = finder.findRequiredViewAsType(source, R.id.tv_level, "field 'tvSportLevel'", TextView.class);
      target.ivLocation = finder.findRequiredViewAsType(source, R.id.iv_center_left, "field 'ivLocation'", ImageView.class);
      target.tvWeekDistance = finder.findRequiredViewAsType(source, R.id.tv_center_left, "field 'tvWeekDistance'", TextView.class);
      target.ivStep = finder.findRequiredViewAsType(source, R.id.iv_center_right, "field 'ivStep'", ImageView.class);
      target.tvWeekSteps = finder.findRequiredViewAsType(source, R.id.tv_center_right, "field 'tvWeekSteps'", TextView.class);
      target.ivKm = finder.findRequiredViewAsType(source, R.id.iv_bottom_left, "field 'ivKm'", ImageView.class);
      target.tvDistance = finder.findRequiredViewAsType(source, R.id.tv_bottom_left_num, "field 'tvDistance'", TextView.class);
      // tvDiatance is a separate field from tvDistance. This one gets the bottom-left description
      // view, and tvDistance gets the number above it.
      target.tvDiatance = finder.findRequiredViewAsType(source, R.id.tv_bottom_bottom_des, "field 'tvDiatance'", TextView.class);
      target.ivEnergy = finder.findRequiredViewAsType(source, R.id.iv_bottom_center, "field 'ivEnergy'", ImageView.class);
      target.tvCalorie = finder.findRequiredViewAsType(source, R.id.tv_bottom_center_num, "field 'tvCalorie'", TextView.class);
      target.tvEnergyDes = finder.findRequiredViewAsType(source, R.id.tv_bottom_center_des, "field 'tvEnergyDes'", TextView.class);
      target.ivLevel = finder.findRequiredViewAsType(source, R.id.iv_bottom_right, "field 'ivLevel'", ImageView.class);
      target.tvLevel = finder.findRequiredViewAsType(source, R.id.tv_bottom_right_num, "field 'tvLevel'", TextView.class);
      target.tvLevelDes = finder.findRequiredViewAsType(source, R.id.tv_bottom_right_des, "field 'tvLevelDes'", TextView.class);
      target.ivBottomFlag = finder.findRequiredViewAsType(source, R.id.iv_bottom_flag, "field 'ivBottomFlag'", ImageView.class);
      target.tvBottomDes = finder.findRequiredViewAsType(source, R.id.tv_bottom_des, "field 'tvBottomDes'", TextView.class);
      target.tvSteps = finder.findRequiredViewAsType(source, R.id.tv_count, "field 'tvSteps'", TextView.class);
      target.tvCountDes = finder.findRequiredViewAsType(source, R.id.tv_count_des, "field 'tvCountDes'", TextView.class);
      target.ivCount = finder.findRequiredViewAsType(source, R.id.iv_count, "field 'ivCount'", ImageView.class);
      // The two progress bars are looked up as YohoProgressBar, so the layout must declare that
      // exact view class for both ids.
      target.progressBarSmall = finder.findRequiredViewAsType(source, R.id.progressBar_small, "field 'progressBarSmall'", YohoProgressBar.class);
      target.progressBarLarge = finder.findRequiredViewAsType(source, R.id.circleProgressBar_large, "field 'progressBarLarge'", YohoProgressBar.class);
      target.llBottom = finder.findRequiredViewAsType(source, R.id.ll_bottom, "field 'llBottom'", LinearLayout.class);
      target.llWanring = finder.findRequiredViewAsType(source, R.id.ll_wanring, "field 'llWanring'", LinearLayout.class);
      viewFrame = finder.findRequiredView(source, R.id.frame, "field 'frame' and method 'onClick'");
      target.frame = finder.castView(viewFrame, R.id.frame, "field 'frame'");
      viewFrame.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      target.tvUnit = finder.findRequiredViewAsType(source, R.id.tv_bottom_left_num_unit, "field 'tvUnit'", TextView.class);
      target.recyclerView = finder.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
      // The motion-tracking button is bound and made clickable here even though the fragment hides
      // it in initView.
      viewMotionTracking = finder.findRequiredView(source, R.id.button_motion_tracking, "field 'btnMotion' and method 'onClick'");
      target.btnMotion = finder.castView(viewMotionTracking, R.id.button_motion_tracking, "field 'btnMotion'");
      viewMotionTracking.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }

    /**
     * Must run on the same thread as the views. After it returns, any fragment code that touches
     * these fields without a null check will fail.
     */
    @Override public void unbind() {
      T target = this.target;
      // Throws on a second call instead of silently doing nothing twice.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.tvTime = null;
      target.ivSync = null;
      target.tvSportLevel = null;
      target.ivLocation = null;
      target.tvWeekDistance = null;
      target.ivStep = null;
      target.tvWeekSteps = null;
      target.ivKm = null;
      target.tvDistance = null;
      target.tvDiatance = null;
      target.ivEnergy = null;
      target.tvCalorie = null;
      target.tvEnergyDes = null;
      target.ivLevel = null;
      target.tvLevel = null;
      target.tvLevelDes = null;
      target.ivBottomFlag = null;
      target.tvBottomDes = null;
      target.tvSteps = null;
      target.tvCountDes = null;
      target.ivCount = null;
      target.progressBarSmall = null;
      target.progressBarLarge = null;
      target.llBottom = null;
      target.llWanring = null;
      target.frame = null;
      target.tvUnit = null;
      target.recyclerView = null;
      target.btnMotion = null;

      // Removes the anonymous listeners, which capture target, so the views no longer keep the
      // fragment reachable through them.
      viewSync.setOnClickListener(null);
      viewSync = null;
      viewFrame.setOnClickListener(null);
      viewFrame = null;
      viewMotionTracking.setOnClickListener(null);
      viewMotionTracking = null;

      // Cleared last, so the guard above rejects any later call.
      this.target = null;
    }
  }
}
