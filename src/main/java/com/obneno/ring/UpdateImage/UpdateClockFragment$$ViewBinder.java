/*
 * Connects UpdateClockFragment's pager and tab views through ButterKnife. The InnerUnbinder
 * constructor looks up the viewPager, the two tab labels and the back area, and stores the first
 * three in the fragment. It gives the two tabs and the back area a debouncing click listener that
 * calls the fragment's OnClick. It keeps its own references to those three clickable views so
 * unbind() can detach their listeners before dropping them.
 */
package com.obneno.ring.UpdateImage;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.obneno.ring.R;

public class UpdateClockFragment$$ViewBinder<T extends UpdateClockFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends UpdateClockFragment> implements Unbinder {
    protected T target;

    private View onlineView;

    private View userDefineView;

    /**
     * The back area has no field in the fragment, so this is its only reference here.
     */
    private View backView;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      target.pager = finder.findRequiredViewAsType(source, R.id.viewPager, "field 'pager'", ViewPager.class);
      // The view is looked up once and used both as the online field and as the click source.
      view = finder.findRequiredView(source, R.id.tv_online, "field 'online' and method 'OnClick'");
      target.online = finder.castView(view, R.id.tv_online, "field 'online'");
      onlineView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_user_define, "field 'custom' and method 'OnClick'");
      target.custom = finder.castView(view, R.id.tv_user_define, "field 'custom'");
      userDefineView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.ll_back, "method 'OnClick'");
      backView = view;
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
      // A second unbind throws because the first call set target to null.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.pager = null;
      target.online = null;
      target.custom = null;

      onlineView.setOnClickListener(null);
      onlineView = null;
      userDefineView.setOnClickListener(null);
      userDefineView = null;
      backView.setOnClickListener(null);
      backView = null;

      this.target = null;
    }
  }
}
