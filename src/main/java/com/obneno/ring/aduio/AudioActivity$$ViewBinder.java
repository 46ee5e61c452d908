/*
 * Connects the activity's text view field to the layout view with id tv_arc and disconnects it on
 * unbind. The unbinder keeps the target so that unbind can null the field, and it throws if unbind
 * is called a second time.
 */
package com.obneno.ring.aduio;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.obneno.ring.R;

public class AudioActivity$$ViewBinder<T extends AudioActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends AudioActivity> implements Unbinder {
    protected T target;

    protected InnerUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // The description string names the field, and Butter Knife uses it in the error it raises
      // when the view is missing from the layout.
      target.textView = finder.findRequiredViewAsType(source, R.id.tv_arc, "field 'textView'", TextView.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // The target is nulled after the first unbind, so this guard rejects a repeated unbind
      // instead of silently doing nothing.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.textView = null;

      this.target = null;
    }
  }
}
