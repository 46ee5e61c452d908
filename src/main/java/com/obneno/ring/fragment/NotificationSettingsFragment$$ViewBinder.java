/*
 * Connects the notification settings fragment to its inflated views. bind creates an
 * InnerUnbinder, and its constructor does all the work: it looks up each view by id in the given
 * source, stores it in the fragment's fields, and routes clicks on the back row to the fragment's
 * onClick. unbind undoes this. The fragment's view fields can be used only between bind and
 * unbind, and they must not be private so this class can assign them.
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

import com.kyleduo.switchbutton.SwitchButton;
import com.obneno.ring.R;

public class NotificationSettingsFragment$$ViewBinder<T extends com.obneno.ring.fragment.NotificationSettingsFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The returned unbinder has already bound everything. The caller must keep it so it can call
    // unbind when the views are discarded.
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends com.obneno.ring.fragment.NotificationSettingsFragment> implements Unbinder {
    protected T target;

    /**
     * Kept only so unbind can detach the click listener set on the back row.
     */
    private View llBackView;

    protected InnerUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // Each lookup fails if the id is missing or the view has another type, and the error names
      // the quoted field. The layout must therefore contain all of these ids with these view
      // types.
      target.tv_title = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
      target.iv_left = finder.findRequiredViewAsType(source, R.id.iv_left, "field 'iv_left'", ImageView.class);
      target.sbCall = finder.findRequiredViewAsType(source, R.id.sb_call, "field 'sbCall'", SwitchButton.class);
      target.sbSMS = finder.findRequiredViewAsType(source, R.id.sb_sms, "field 'sbSMS'", SwitchButton.class);
      target.sbWeChat = finder.findRequiredViewAsType(source, R.id.sb_wechat, "field 'sbWeChat'", SwitchButton.class);
      target.sbQQ = finder.findRequiredViewAsType(source, R.id.sb_qq, "field 'sbQQ'", SwitchButton.class);
      target.sbFB = finder.findRequiredViewAsType(source, R.id.sb_fb, "field 'sbFB'", SwitchButton.class);
      target.sbTwitter = finder.findRequiredViewAsType(source, R.id.sb_twitter, "field 'sbTwitter'", SwitchButton.class);
      target.sbWhatsApp = finder.findRequiredViewAsType(source, R.id.sb_whatsapp, "field 'sbWhatsApp'", SwitchButton.class);
      target.sbInstagram = finder.findRequiredViewAsType(source, R.id.sb_instagram, "field 'sbInstagram'", SwitchButton.class);
      target.sbLine = finder.findRequiredViewAsType(source, R.id.sb_line, "field 'sbLine'", SwitchButton.class);
      target.sbShock = finder.findRequiredViewAsType(source, R.id.sb_shock, "field 'sbShock'", SwitchButton.class);
      target.rl_fb = finder.findRequiredViewAsType(source, R.id.rl_fb, "field 'rl_fb'", RelativeLayout.class);
      target.rl_twitter = finder.findRequiredViewAsType(source, R.id.rl_twitter, "field 'rl_twitter'", RelativeLayout.class);
      target.rl_whatsapp = finder.findRequiredViewAsType(source, R.id.rl_whatsapp, "field 'rl_whatsapp'", RelativeLayout.class);
      target.rl_instagram = finder.findRequiredViewAsType(source, R.id.rl_instagram, "field 'rl_instagram'", RelativeLayout.class);
      target.rl_line = finder.findRequiredViewAsType(source, R.id.rl_line, "field 'rl_line'", RelativeLayout.class);
      target.rlShock = finder.findRequiredViewAsType(source, R.id.rl_shock, "field 'rlShock'", RelativeLayout.class);
      // The back row gets no field on the fragment. Only its click is bound, and the quoted text
      // names the method in any lookup error.
      View view = finder.findRequiredView(source, R.id.ll_back, "method 'onClick'");
      llBackView = view;
      // The debouncing listener suppresses taps that arrive in quick succession, so a fast double
      // tap calls onClick once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.onClick(view);
        }
      });
    }

    @Override
    public void unbind() {
      T target = this.target;
      // Calling unbind a second time throws, because the first call clears target at its end.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.tv_title = null;
      target.iv_left = null;
      target.sbCall = null;
      target.sbSMS = null;
      target.sbWeChat = null;
      target.sbQQ = null;
      target.sbFB = null;
      target.sbTwitter = null;
      target.sbWhatsApp = null;
      target.sbInstagram = null;
      target.sbLine = null;
      target.sbShock = null;
      target.rl_fb = null;
      target.rl_twitter = null;
      target.rl_whatsapp = null;
      target.rl_instagram = null;
      target.rl_line = null;
      target.rlShock = null;

      // Removing the listener drops the anonymous listener's hold on the fragment before the view
      // reference is released.
      llBackView.setOnClickListener(null);
      llBackView = null;

      this.target = null;
    }
  }
}
