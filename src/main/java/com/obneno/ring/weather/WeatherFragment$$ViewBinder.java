/*
 * Binds the views of a WeatherFragment by resource id into its fields and sends clicks on the two
 * temperature-unit views to its OnClick method. bind returns an InnerUnbinder whose constructor
 * does every lookup at once. Calling unbind later nulls the fields and detaches both click
 * listeners, so it must run when the view hierarchy goes away, and only once.
 */
package com.obneno.ring.weather;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.obneno.ring.R;

public class WeatherFragment$$ViewBinder<T extends WeatherFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  /**
   * Holds the target plus the two clickable views, because unbind needs them to remove the
   * listeners it installed.
   */
  protected static class InnerUnbinder<T extends WeatherFragment> implements Unbinder {
    protected T target;

    private View tvTempUnitFView;

    private View tvTempUnitCView;

    protected InnerUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      View view;
      // Each required lookup throws if the id is absent from source or the view is not of the
      // given class; the string only labels the field in that message.
      target.iv_weather = finder.findRequiredViewAsType(source, R.id.iv_weather, "field 'iv_weather'", ImageView.class);
      target.tv_temp = finder.findRequiredViewAsType(source, R.id.tv_temp, "field 'tv_temp'", TextView.class);
      target.tv_city = finder.findRequiredViewAsType(source, R.id.tv_city, "field 'tv_city'", TextView.class);
      target.rv_weather = finder.findRequiredViewAsType(source, R.id.rv_weather, "field 'rv_weather'", RecyclerView.class);
      target.tv_high = finder.findRequiredViewAsType(source, R.id.tv_temp_high, "field 'tv_high'", TextView.class);
      target.tv_low = finder.findRequiredViewAsType(source, R.id.tv_temp_low, "field 'tv_low'", TextView.class);
      target.tv_ray = finder.findRequiredViewAsType(source, R.id.tv_ray, "field 'tv_ray'", TextView.class);
      target.tv_humidity = finder.findRequiredViewAsType(source, R.id.tv_humidity, "field 'tv_humidity'", TextView.class);
      // The two unit views need the raw View as well as the cast field, since the listener is set
      // on the View and kept for unbind.
      view = finder.findRequiredView(source, R.id.tv_temp_unit_f, "field 'f' and method 'OnClick'");
      target.tv_temp_unit_f = finder.castView(view, R.id.tv_temp_unit_f, "field 'f'");
      tvTempUnitFView = view;
      // DebouncingOnClickListener drops rapid repeat clicks, so a double tap on F or C reaches
      // OnClick once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.OnClick(clicked);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_temp_unit_c, "field 'c' and method 'OnClick'");
      target.tv_temp_unit_c = finder.castView(view, R.id.tv_temp_unit_c, "field 'c'");
      tvTempUnitCView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.OnClick(clicked);
        }
      });
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A second unbind finds target already null and throws, so double unbinding shows up instead
      // of passing silently.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.iv_weather = null;
      target.tv_temp = null;
      target.tv_city = null;
      target.rv_weather = null;
      target.tv_high = null;
      target.tv_low = null;
      target.tv_ray = null;
      target.tv_humidity = null;
      target.tv_temp_unit_f = null;
      target.tv_temp_unit_c = null;

      tvTempUnitFView.setOnClickListener(null);
      tvTempUnitFView = null;
      tvTempUnitCView.setOnClickListener(null);
      tvTempUnitCView = null;

      // Clearing target last is what marks this unbinder as spent for the check above.
      this.target = null;
    }
  }
}
