/*
 * Binds OnlineImageFragment's grid through ButterKnife: bind() builds an InnerUnbinder, whose
 * constructor finds the rv_list RecyclerView in the source and stores it in the fragment's
 * listView; unbind() clears that field again.
 */
package com.obneno.ring.UpdateImage;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.obneno.ring.R;

public class OnlineImageFragment$$ViewBinder<T extends OnlineImageFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends OnlineImageFragment> implements Unbinder {
    protected T target;

    protected InnerUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      target.listView = finder.findRequiredViewAsType(source, R.id.rv_list, "field 'listView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A second unbind throws, since the first call has already dropped the target reference.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.listView = null;

      this.target = null;
    }
  }
}
