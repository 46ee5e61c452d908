/*
 * Binds the views of a HomePageFragment layout to the fragment's fields with ButterKnife and sends
 * clicks on its two toolbar image views to the fragment's onClick. bind hands all work to
 * InnerUnbinder, whose constructor does every lookup and attaches every listener at once. unbind
 * later nulls the same fields and detaches both listeners, and it may run only once per bind.
 */
package com.obneno.ring.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.obneno.ring.R;

public class HomePageFragment$$ViewBinder<T extends HomePageFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  /**
   * Keeps the target and the two clickable views so unbind can undo exactly what the constructor
   * set. viewLeft and viewRight are held apart from the target's fields because those fields are
   * nulled before the listeners are removed.
   */
  protected static class InnerUnbinder<T extends HomePageFragment> implements Unbinder {
    protected T target;

    private View viewLeft;

    private View viewRight;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      target.viewPager = finder.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
      target.llIndex = finder.findRequiredViewAsType(source, R.id.ll_index, "field 'llIndex'", LinearLayout.class);
      target.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
      // One lookup serves both the field and the click listener. The description names both, so an
      // error for a missing view says which binding failed.
      view = finder.findRequiredView(source, R.id.iv_left, "field 'ivLeft' and method 'onClick'");
      target.ivLeft = finder.castView(view, R.id.iv_left, "field 'ivLeft'");
      viewLeft = view;
      // DebouncingOnClickListener filters rapid repeat clicks before it passes a click on to the
      // fragment's onClick.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.iv_righ, "field 'ivRight' and method 'onClick'");
      target.ivRight = finder.castView(view, R.id.iv_righ, "field 'ivRight'");
      viewRight = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      target.rlBar = finder.findRequiredViewAsType(source, R.id.rlBar, "field 'rlBar'", FrameLayout.class);
      target.rlHome = finder.findRequiredViewAsType(source, R.id.ll_home, "field 'rlHome'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A null target means unbind already ran, so a second call throws instead of touching
      // released views.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.viewPager = null;
      target.llIndex = null;
      target.tvTitle = null;
      target.ivLeft = null;
      target.ivRight = null;
      target.rlBar = null;
      target.rlHome = null;

      viewLeft.setOnClickListener(null);
      viewLeft = null;
      viewRight.setOnClickListener(null);
      viewRight = null;

      this.target = null;
    }
  }
}
