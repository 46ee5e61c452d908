/*
 * Butter Knife view binder for CustomDetailFragment. The constructor of the inner unbinder looks
 * up the fragment's views, stores them in the fragment's fields, and sends clicks on the sync and
 * change-background views to the fragment's OnClick. It keeps both clicked views so that unbind
 * can remove their listeners and clear the fields. A second unbind throws.
 */
package com.obneno.ring.UpdateImage;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.obneno.ring.R;

public class CustomDetailFragment$$ViewBinder<T extends CustomDetailFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    // All view lookups run in the unbinder's constructor, so the views are bound once this
    // returns. The caller must keep the returned Unbinder to undo them later.
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends CustomDetailFragment> implements Unbinder {
    protected T target;

    /**
     * Kept only so unbind can remove the click listener. The fragment's tvSync field is cleared on
     * its own.
     */
    private View tvSyncView;

    private View tvChangeBgView;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      target.list = finder.findRequiredViewAsType(source, R.id.rv_list, "field 'list'", RecyclerView.class);
      target.image = finder.findRequiredViewAsType(source, R.id.iv_image, "field 'image'", ImageView.class);
      target.progress = finder.findRequiredViewAsType(source, R.id.pb_sync_bar, "field 'progress'", ProgressBar.class);
      // One lookup serves both the field and the click handler. If the view is missing, the error
      // text names both uses.
      view = finder.findRequiredView(source, R.id.tv_sync, "field 'tvSync' and method 'OnClick'");
      target.tvSync = finder.castView(view, R.id.tv_sync, "field 'tvSync'");
      tvSyncView = view;
      // The debouncing listener drops a second tap that arrives before it re-enables itself.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnClick(p0);
        }
      });
      // tv_change_bg has no field on the fragment. Only its click listener is bound.
      view = finder.findRequiredView(source, R.id.tv_change_bg, "method 'OnClick'");
      tvChangeBgView = view;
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
      // A null target means unbind has already run, so a second call fails loudly.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.list = null;
      target.image = null;
      target.progress = null;
      target.tvSync = null;

      // Listeners are removed before the views are dropped, so the views no longer hold an
      // anonymous listener that refers to the target.
      tvSyncView.setOnClickListener(null);
      tvSyncView = null;
      tvChangeBgView.setOnClickListener(null);
      tvChangeBgView = null;

      this.target = null;
    }
  }
}
