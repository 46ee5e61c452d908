/*
 * Binds ContactsFragment's views. bind returns an InnerUnbinder whose constructor looks up the
 * list, title and two header image views in the source and stores them in the fragment's fields,
 * attaching debounced click listeners that send both image views to OnClick. unbind later clears
 * those fields and listeners so the fragment stops holding the views.
 */
package com.obneno.ring.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.obneno.ring.R;

public class ContactsFragment$$ViewBinder<T extends ContactsFragment> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    return new InnerUnbinder<T>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends ContactsFragment> implements Unbinder {
    protected T target;

    /**
     * Kept apart from target.ivLeft so unbind can still remove the listener after clearing the
     * fragment's field.
     */
    private View ivLeftView;

    private View ivAddContactView;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      // The required lookups fail with an exception when the id is missing from the layout, rather
      // than leaving a null field.
      target.rvList = finder.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", RecyclerView.class);
      view = finder.findRequiredView(source, R.id.iv_left, "field 'ivLeft' and method 'OnClick'");
      target.ivLeft = finder.castView(view, R.id.iv_left, "field 'ivLeft'");
      ivLeftView = view;
      // The debouncing listener drops rapid repeat taps, so one quick double tap does not pop the
      // fragment twice.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.OnClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.iv_righ, "field 'ivAddContact' and method 'OnClick'");
      target.ivAddContact = finder.castView(view, R.id.iv_righ, "field 'ivAddContact'");
      ivAddContactView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.OnClick(p0);
        }
      });
      target.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    }

    @Override public void unbind() {
      T target = this.target;
      // target is set to null at the end of the first unbind, so a second call throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.rvList = null;
      target.ivLeft = null;
      target.ivAddContact = null;
      target.tvTitle = null;

      ivLeftView.setOnClickListener(null);
      ivLeftView = null;
      ivAddContactView.setOnClickListener(null);
      ivAddContactView = null;

      this.target = null;
    }
  }
}
