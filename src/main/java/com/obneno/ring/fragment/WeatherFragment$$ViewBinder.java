/*
 * Connects a WeatherFragment to its inflated layout and later disconnects it. bind creates an
 * InnerUnbinder, and the InnerUnbinder's constructor looks up each view by resource id, stores it
 * in the matching fragment field and attaches click listeners. Those listeners all forward to the
 * single target.OnClick method, which tells the clicks apart by view id. The returned Unbinder
 * must later have unbind called exactly once to null the fields and detach the listeners.
 */
package com.obneno.ring.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.obneno.ring.R;

// Generated code from Butter Knife. Do not modify!
public class WeatherFragment$$ViewBinder<T extends WeatherFragment> implements ViewBinder<T> {
  /**
   * All binding happens inside the InnerUnbinder constructor, so the fragment's fields are filled
   * before this returns; the caller keeps the result to undo the binding later.
   */
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  /**
   * Holds the target plus every view that got a listener, because unbind has to reach those views
   * after the target's own fields have been cleared.
   */
  protected static class InnerUnbinder<T extends WeatherFragment> implements Unbinder {
    protected T target;

    /**
     * These four references exist only so unbind can remove listeners; llBackView has no matching
     * field on the fragment at all.
     */
    private View tvUnitFView;

    private View tvUnitCView;

    private View tvLeftView;

    private View llBackView;

    protected InnerUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      View view;
      // A required lookup fails with an exception naming the quoted field when the id is missing
      // or the view has the wrong type, so layout and fields must stay in step.
      target.iv_weather = finder.findRequiredViewAsType(source, R.id.iv_weather, "field 'iv_weather'", ImageView.class);
      target.tv_temp = finder.findRequiredViewAsType(source, R.id.tv_temp, "field 'tv_temp'", TextView.class);
      target.tv_city = finder.findRequiredViewAsType(source, R.id.tv_city, "field 'tv_city'", TextView.class);
      target.rv_weather = finder.findRequiredViewAsType(source, R.id.rv_weather, "field 'rv_weather'", RecyclerView.class);
      // Field names need not match ids: tv_high and tv_low come from tv_temp_high and tv_temp_low.
      target.tv_high = finder.findRequiredViewAsType(source, R.id.tv_temp_high, "field 'tv_high'", TextView.class);
      target.tv_low = finder.findRequiredViewAsType(source, R.id.tv_temp_low, "field 'tv_low'", TextView.class);
      target.tv_ray = finder.findRequiredViewAsType(source, R.id.tv_ray, "field 'tv_ray'", TextView.class);
      target.tv_humidity = finder.findRequiredViewAsType(source, R.id.tv_humidity, "field 'tv_humidity'", TextView.class);
      // The view is fetched untyped first so the same instance can get both the typed field and
      // the click listener; the quoted text is only used in failure messages.
      view = finder.findRequiredView(source, R.id.tv_temp_unit_f, "field 'tvUnitF' and method 'OnClick'");
      target.tvUnitF = finder.castView(view, R.id.tv_temp_unit_f, "field 'tvUnitF'");
      tvUnitFView = view;
      // Butter Knife's debouncing listener drops a further click that arrives before the previous
      // one has been handled, so fast repeated taps do not reach OnClick twice.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_temp_unit_c, "field 'tvUnitC' and method 'OnClick'");
      target.tvUnitC = finder.castView(view, R.id.tv_temp_unit_c, "field 'tvUnitC'");
      tvUnitCView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_left, "field 'tvLeft' and method 'OnClick'");
      target.tvLeft = finder.castView(view, R.id.tv_left, "field 'tvLeft'");
      tvLeftView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnClick(p0);
        }
      });
      target.ivLeft = finder.findRequiredViewAsType(source, R.id.iv_left, "field 'ivLeft'", ImageView.class);
      target.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
      // ll_back is bound for its click alone; the fragment keeps no field for it.
      view = finder.findRequiredView(source, R.id.ll_back, "method 'OnClick'");
      llBackView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnClick(p0);
        }
      });
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A second unbind finds target already null and throws instead of silently doing nothing.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.iv_weather = null;
      target.tv_temp = null;
      target.tv_city = null;
      target.rv_weather = null;
      target.tv_high = null;
      target.tv_low = null;
      target.tv_ray = null;
      target.tv_humidity = null;
      target.tvUnitF = null;
      target.tvUnitC = null;
      target.tvLeft = null;
      target.ivLeft = null;
      target.tvTitle = null;

      // Removing the listeners matters because each anonymous listener holds the target, which
      // would otherwise stay reachable from the views.
      tvUnitFView.setOnClickListener(null);
      tvUnitFView = null;
      tvUnitCView.setOnClickListener(null);
      tvUnitCView = null;
      tvLeftView.setOnClickListener(null);
      tvLeftView = null;
      llBackView.setOnClickListener(null);
      llBackView = null;

      // Clearing target last is what marks the bindings as gone for the check above.
      this.target = null;
    }
  }
}
