/*
 * Binds RestoreFragment's layout views to its fields and sends clicks on the two restore rows and
 * the back control to its one onClick method. bind does all lookups in the InnerUnbinder
 * constructor. The unbinder keeps the clicked views so that unbind can detach their listeners and
 * null the target's fields. unbind may run only once for each bind.
 */
package com.obneno.ring.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.obneno.ring.R;

public class RestoreFragment$$ViewBinder<T extends RestoreFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends RestoreFragment> implements Unbinder {
    protected T target;

    private View boundClearWristbandView;

    private View boundClearAppView;

    /**
     * The back control is bound only for its click, not to a target field, so this reference is
     * the only way unbind can reach it.
     */
    private View boundBackView;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      target.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
      target.ivLeft = finder.findRequiredViewAsType(source, R.id.iv_left, "field 'ivLeft'", ImageView.class);
      target.tvLeft = finder.findRequiredViewAsType(source, R.id.tv_left, "field 'tvLeft'", TextView.class);
      target.rl_background = finder.findRequiredViewAsType(source, R.id.rl_background, "field 'rl_background'", RelativeLayout.class);
      View view;
      // Required lookups fail when the layout lacks the id, so a layout missing any of these rows
      // stops binding instead of leaving a null field.
      view = finder.findRequiredView(source, R.id.rl_restore_clear_wristband, "field 'rl_clearWristband' and method 'onClick'");
      target.rl_clearWristband = finder.castView(view, R.id.rl_restore_clear_wristband, "field 'rl_clearWristband'");
      boundClearWristbandView = view;
      // Debouncing ignores further clicks until a reset posted to the main thread has run, so a
      // quick double tap reaches onClick once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.rl_restore_clear_app, "field 'rl_clearApp' and method 'onClick'");
      target.rl_clearApp = finder.castView(view, R.id.rl_restore_clear_app, "field 'rl_clearApp'");
      boundClearAppView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.ll_back, "method 'onClick'");
      boundBackView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A second unbind throws, because the first one set target to null at its end.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.tvTitle = null;
      target.ivLeft = null;
      target.tvLeft = null;
      target.rl_background = null;
      target.rl_clearWristband = null;
      target.rl_clearApp = null;

      // Listeners are cleared through the stored views, because the target fields were already
      // nulled above.
      boundClearWristbandView.setOnClickListener(null);
      boundClearWristbandView = null;
      boundClearAppView.setOnClickListener(null);
      boundClearAppView = null;
      boundBackView.setOnClickListener(null);
      boundBackView = null;

      this.target = null;
    }
  }
}
