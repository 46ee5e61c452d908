/*
 * Binds PhotoFragment2's views and click handling through Butter Knife. bind creates an
 * InnerUnbinder whose constructor looks up each required view in the source, assigns the
 * fragment's four view fields and sends clicks on five views to the fragment's OnClick. The
 * unbinder keeps its own references to the clickable views so that unbind can detach their
 * listeners. unbind may run only once, and afterwards the fragment's view fields are null.
 */
package com.obneno.ring.fragment;

import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.obneno.ring.R;

public class PhotoFragment2$$ViewBinder<T extends PhotoFragment2> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder does the binding in its constructor and also holds what is needed to undo it,
    // so callers keep the returned object and call unbind on it later.
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends PhotoFragment2> implements Unbinder {
    @SuppressWarnings("NullableProblems")
    protected T target;

    @SuppressWarnings("NullableProblems")  private View tvLightView;

    @SuppressWarnings("NullableProblems")  private View ivTakeView;

    @SuppressWarnings("NullableProblems")  private View ivSceneView;

    @SuppressWarnings("NullableProblems")  private View ivPhotoView;

    @SuppressWarnings("NullableProblems")  private View tvCancelView;

    /**
     * findRequiredView fails when an id is missing from the layout, so the fragment's layout must
     * contain all six ids. The description strings only feed that failure message.
     */
    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      target.surfaceView = finder.findRequiredViewAsType(source, R.id.sv_surface, "field 'surfaceView'", SurfaceView.class);
      View view;
      // tv_light and iv_take are both stored on the fragment and clickable. iv_scene, iv_photo and
      // tv_cancel are only clickable, so only this unbinder's fields keep them.
      view = finder.findRequiredView(source, R.id.tv_light, "field 'tv_light' and method 'OnClick'");
      target.tv_light = finder.castView(view, R.id.tv_light, "field 'tv_light'");
      tvLightView = view;
      // Each listener is debounced and passes the clicked view on, so the single OnClick method
      // tells the views apart by id.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnClick(p0);
        }
      });
      target.tvDelay = finder.findRequiredViewAsType(source, R.id.tvDelay, "field 'tvDelay'", TextView.class);
      view = finder.findRequiredView(source, R.id.iv_take, "field 'iv_take' and method 'OnClick'");
      target.iv_take = finder.castView(view, R.id.iv_take, "field 'iv_take'");
      ivTakeView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.iv_scene, "method 'OnClick'");
      ivSceneView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.iv_photo, "method 'OnClick'");
      ivPhotoView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_cancel, "method 'OnClick'");
      tvCancelView = view;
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
      // A second unbind finds target null and throws, so each bind pairs with exactly one unbind.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.surfaceView = null;
      target.tv_light = null;
      target.tvDelay = null;
      target.iv_take = null;

      // Clearing the listeners drops the anonymous classes' captured reference to the fragment, so
      // the views no longer hold on to it.
      tvLightView.setOnClickListener(null);
      tvLightView = null;
      ivTakeView.setOnClickListener(null);
      ivTakeView = null;
      ivSceneView.setOnClickListener(null);
      ivSceneView = null;
      ivPhotoView.setOnClickListener(null);
      ivPhotoView = null;
      tvCancelView.setOnClickListener(null);
      tvCancelView = null;

      this.target = null;
    }
  }
}
