/*
 * Binds the views of a UserInfoFragment layout onto the fragment's fields and forwards clicks on
 * eight of them to its onClick method. bind hands every lookup to an InnerUnbinder, whose
 * constructor looks up each view in the source through the Finder, assigns the typed fields and
 * attaches click listeners. The unbinder keeps its own references to the clickable views, so
 * unbind can null the fragment's fields, detach those listeners and then refuse a second call.
 */
package com.obneno.ring.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.obneno.ring.R;

/**
 * Tied to UserInfoFragment and its subclasses through the type bound, so every field and the
 * onClick method it touches must be visible from this package.
 */
public class UserInfoFragment$$ViewBinder<T extends UserInfoFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // All work happens in the unbinder's constructor; the returned Unbinder is the only handle for
    // undoing it.
    return new InnerUnbinder<>(target, finder, source);
  }

  /**
   * Holds the bound target plus one View per click listener it installs, so the listeners can be
   * removed later without looking the views up again.
   */
  protected static class InnerUnbinder<T extends UserInfoFragment> implements Unbinder {
    /**
     * Non-null from construction until unbind, and unbind uses a null value to detect a repeated
     * call.
     */
    protected T target;

    /**
     * Kept only so unbind can clear its click listener; the same pattern holds for each of the
     * View fields below.
     */
    private View ivHeadView;

    private View rlAgeView;

    private View rlSexView;

    private View rlHeightView;

    private View rlWeightView;

    private View rlTargetView;

    private View rlSleepView;

    private View llBackView;

    protected InnerUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      View view;
      // The required lookups fail when the id is missing from the source or the view has the wrong
      // type, and the quoted description names the field in that failure message.
      target.ivLeft = finder.findRequiredViewAsType(source, R.id.iv_left, "field 'ivLeft'", ImageView.class);
      target.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
      target.rlBackground = finder.findRequiredViewAsType(source, R.id.rl_background, "field 'rlBackground'", RelativeLayout.class);
      // Fetched as a plain View first because the same object serves both as the typed field and
      // as the click target, so it is cast separately on the next step.
      view = finder.findRequiredView(source, R.id.iv_head, "field 'ivHead' and method 'onClick'");
      target.ivHead = finder.castView(view, R.id.iv_head, "field 'ivHead'");
      ivHeadView = view;
      // Each listener calls the fragment's single onClick, which branches on the clicked view's
      // id; the debouncing base class filters rapid repeated clicks before doClick runs.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      target.tvSex = finder.findRequiredViewAsType(source, R.id.tv_sex, "field 'tvSex'", TextView.class);
      target.tvAge = finder.findRequiredViewAsType(source, R.id.tv_age, "field 'tvAge'", TextView.class);
      target.tvHeight = finder.findRequiredViewAsType(source, R.id.tv_height, "field 'tvHeight'", TextView.class);
      target.tvWeight = finder.findRequiredViewAsType(source, R.id.tv_weight, "field 'tvWeight'", TextView.class);
      target.tvTarget = finder.findRequiredViewAsType(source, R.id.tv_target, "field 'tvTarget'", TextView.class);
      target.tvSleep = finder.findRequiredViewAsType(source, R.id.tv_sleep, "field 'tvSleep'", TextView.class);
      view = finder.findRequiredView(source, R.id.rl_age, "field 'rlAge' and method 'onClick'");
      target.rlAge = finder.castView(view, R.id.rl_age, "field 'rlAge'");
      rlAgeView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.rl_sex, "field 'rlSex' and method 'onClick'");
      target.rlSex = finder.castView(view, R.id.rl_sex, "field 'rlSex'");
      rlSexView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.rl_height, "field 'rlHeight' and method 'onClick'");
      target.rlHeight = finder.castView(view, R.id.rl_height, "field 'rlHeight'");
      rlHeightView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.rl_weight, "field 'rlWeight' and method 'onClick'");
      target.rlWeight = finder.castView(view, R.id.rl_weight, "field 'rlWeight'");
      rlWeightView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.rl_target, "field 'rlTarget' and method 'onClick'");
      target.rlTarget = finder.castView(view, R.id.rl_target, "field 'rlTarget'");
      rlTargetView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      target.tv_left = finder.findRequiredViewAsType(source, R.id.tv_left, "field 'tv_left'", TextView.class);
      target.rb_miles = finder.findRequiredViewAsType(source, R.id.unit_dist_miles, "field 'rb_miles'", RadioButton.class);
      target.rb_km = finder.findRequiredViewAsType(source, R.id.unit_dist_km, "field 'rb_km'", RadioButton.class);
      target.rb_foot = finder.findRequiredViewAsType(source, R.id.unit_height_foot, "field 'rb_foot'", RadioButton.class);
      target.rb_cm = finder.findRequiredViewAsType(source, R.id.unit_height_cm, "field 'rb_cm'", RadioButton.class);
      target.rb_pounds = finder.findRequiredViewAsType(source, R.id.unit_weight_pounds, "field 'rb_pounds'", RadioButton.class);
      target.rb_kg = finder.findRequiredViewAsType(source, R.id.unit_weight_kg, "field 'rb_kg'", RadioButton.class);
      // rlSleep and ll_back receive only a click listener and no fragment field, so this lookup
      // and the one for ll_back have no castView step.
      view = finder.findRequiredView(source, R.id.rlSleep, "method 'onClick'");
      rlSleepView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.ll_back, "method 'onClick'");
      llBackView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }

    /**
     * Releases the view references held by the fragment and by this unbinder.
     */
    @Override
    public void unbind() {
      T target = this.target;
      // A second call finds target already null and throws instead of clearing the fields twice.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.ivLeft = null;
      target.tvTitle = null;
      target.rlBackground = null;
      target.ivHead = null;
      target.tvSex = null;
      target.tvAge = null;
      target.tvHeight = null;
      target.tvWeight = null;
      target.tvTarget = null;
      target.tvSleep = null;
      target.rlAge = null;
      target.rlSex = null;
      target.rlHeight = null;
      target.rlWeight = null;
      target.rlTarget = null;
      target.tv_left = null;
      target.rb_miles = null;
      target.rb_km = null;
      target.rb_foot = null;
      target.rb_cm = null;
      target.rb_pounds = null;
      target.rb_kg = null;

      // Listeners are removed as well as references dropped, because each anonymous listener
      // captures the target and would otherwise keep the fragment reachable from its views.
      ivHeadView.setOnClickListener(null);
      ivHeadView = null;
      rlAgeView.setOnClickListener(null);
      rlAgeView = null;
      rlSexView.setOnClickListener(null);
      rlSexView = null;
      rlHeightView.setOnClickListener(null);
      rlHeightView = null;
      rlWeightView.setOnClickListener(null);
      rlWeightView = null;
      rlTargetView.setOnClickListener(null);
      rlTargetView = null;
      rlSleepView.setOnClickListener(null);
      rlSleepView = null;
      llBackView.setOnClickListener(null);
      llBackView = null;

      // Cleared last, which marks the bindings as released for the check at the start of this
      // method.
      this.target = null;
    }
  }
}
