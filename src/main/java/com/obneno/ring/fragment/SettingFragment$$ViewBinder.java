/*
 * Connects a SettingFragment's views to its fields and click handler, the way ButterKnife does.
 * bind creates an InnerUnbinder, whose constructor looks each view up in source through finder,
 * stores the typed ones into the target's fields and gives each clickable row a listener that
 * calls target.onClick. unbind undoes all of it and may run only once per InnerUnbinder; the
 * target's fields stay null until the next bind.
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

/**
 * Binds the settings list's fields and sends every row's click to onClick: the ids of its OnClick
 * list, plus rl_mine (the bound ring), whose case onClick handles. The third-party row is
 * bound as rl_3rdParty; the row inside it, rl_third_party, is the one tapped.
 */
public class SettingFragment$$ViewBinder<T extends SettingFragment> implements ViewBinder<T> {
  /**
   * source is where finder looks the ids up; every lookup happens right here, so a layout missing
   * one of the ids fails at bind time.
   */
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // A fresh InnerUnbinder per bind, so each bind's views are cleared by its own unbind.
    return new InnerUnbinder<>(target, finder, source);
  }

  /**
   * Holds the target only to clear it later; each bound*View keeps a view that got a listener,
   * including rows with no field in the target, so unbind can remove every listener.
   */
  protected static class InnerUnbinder<T extends SettingFragment> implements Unbinder {
    protected T target;
    private View boundIvLeftView;
    private View boundRlAlarmView;
    private View boundRlUpgradeView;
    private View boundRlUserinfoView;
    private View boundRlSearchView;
    private View boundRlRestoreFactoryView;
    private View boundRlWeatherView;
    private View boundRlContactView;
    private View boundRlUpgradeImageView;
    private View boundRlPrivacyView;
    private View boundIvBgView;
    private View boundRlNotifyView;
    private View boundRlPhotoView;
    private View boundRlFeaturesView;
    private View boundRlThirdPartyView;
    private View boundRlMineView;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      // Holds each view found for a listener between its lookup and the listener being set.
      View view;
      // findRequiredViewAsType throws an IllegalStateException, naming the field by the given
      // description, when the id is missing or the view has another type.
      target.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
      target.tvLeft = finder.findRequiredViewAsType(source, R.id.tv_left, "field 'tvLeft'", TextView.class);
      // The same view object gets the field and the listener, so the fragment's ivLeft is the view
      // that sends the clicks.
      view = finder.findRequiredView(source, R.id.iv_left, "field 'ivLeft' and method 'onClick'");
      // castView turns the found view into the field's type and throws, naming ivLeft, if the
      // layout has another view type under iv_left.
      target.ivLeft = finder.castView(view, R.id.iv_left, "field 'ivLeft'");
      boundIvLeftView = view;
      // The debouncing listener drops a click that comes before the main thread finished handling
      // the last one, so a quick double tap acts once; v is the only thing onClick gets to tell
      // the rows apart.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      // tvRight, ivRight and the other plain fields get no listener; only the ids whose
      // description mentions the method get one.
      target.tvRight = finder.findRequiredViewAsType(source, R.id.tv_right, "field 'tvRight'", TextView.class);
      target.ivRight = finder.findRequiredViewAsType(source, R.id.iv_right, "field 'ivRight'", ImageView.class);
      target.tvUpgradeState = finder.findRequiredViewAsType(source, R.id.tv_upgrade_state, "field 'tvUpgradeState'", TextView.class);
      target.tvVersion = finder.findRequiredViewAsType(source, R.id.tv_version, "field 'tvVersion'", TextView.class);
      view = finder.findRequiredView(source, R.id.rl_alarm, "field 'rlAlarm' and method 'onClick'");
      target.rlAlarm = finder.castView(view, R.id.rl_alarm, "field 'rlAlarm'");
      boundRlAlarmView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.rl_upgrade, "field 'rlUpgrade' and method 'onClick'");
      target.rlUpgrade = finder.castView(view, R.id.rl_upgrade, "field 'rlUpgrade'");
      boundRlUpgradeView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.rl_userinfo, "field 'rlUserinfo' and method 'onClick'");
      target.rlUserinfo = finder.castView(view, R.id.rl_userinfo, "field 'rlUserinfo'");
      boundRlUserinfoView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.rl_search, "field 'rlSearch' and method 'onClick'");
      target.rlSearch = finder.castView(view, R.id.rl_search, "field 'rlSearch'");
      boundRlSearchView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      // The field is rl_restore though the id is rl_restore_factory; its listener is kept in
      // boundRlRestoreFactoryView.
      view = finder.findRequiredView(source, R.id.rl_restore_factory, "field 'rl_restore' and method 'onClick'");
      target.rl_restore = finder.castView(view, R.id.rl_restore_factory, "field 'rl_restore'");
      boundRlRestoreFactoryView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      // Bound as a field only, with no listener.
      target.rl_background = finder.findRequiredViewAsType(source, R.id.rl_background, "field 'rl_background'", RelativeLayout.class);
      view = finder.findRequiredView(source, R.id.rl_weather, "field 'rl_weather' and method 'onClick'");
      target.rl_weather = finder.castView(view, R.id.rl_weather, "field 'rl_weather'");
      boundRlWeatherView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      // The outer third-party row has no listener; taps go to the row rl_third_party inside it,
      // bound below.
      target.rl_3rdParty = finder.findRequiredViewAsType(source, R.id.rl_3rdParty, "field 'rl_3rdParty'", RelativeLayout.class);
      view = finder.findRequiredView(source, R.id.rl_contact, "field 'rlContact' and method 'onClick'");
      target.rlContact = finder.castView(view, R.id.rl_contact, "field 'rlContact'");
      boundRlContactView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      // From here on the rows are bound for clicks only: the target gets no field for them, and
      // the view lives only in its bound*View.
      view = finder.findRequiredView(source, R.id.rl_upgrade_image, "method 'onClick'");
      boundRlUpgradeImageView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.rl_privacy, "method 'onClick'");
      boundRlPrivacyView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.iv_bg, "method 'onClick'");
      boundIvBgView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.rl_notify, "method 'onClick'");
      boundRlNotifyView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.rl_photo, "method 'onClick'");
      boundRlPhotoView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.rl_features, "method 'onClick'");
      boundRlFeaturesView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.rl_third_party, "method 'onClick'");
      boundRlThirdPartyView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      // rl_mine, the bound ring's row, gets the same handler as the others.
      view = finder.findRequiredView(source, R.id.rl_mine, "method 'onClick'");
      boundRlMineView = view;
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
      // Must run at most once: a second call finds target null and throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      // Every field the constructor set is nulled, so the fragment stops holding views of a
      // discarded layout; code reaching them after this sees null.
      target.tvTitle = null;
      target.tvLeft = null;
      target.ivLeft = null;
      target.tvRight = null;
      target.ivRight = null;
      target.tvUpgradeState = null;
      target.tvVersion = null;
      target.rlAlarm = null;
      target.rlUpgrade = null;
      target.rlUserinfo = null;
      target.rlSearch = null;
      target.rl_restore = null;
      target.rl_background = null;
      target.rl_weather = null;
      target.rl_3rdParty = null;
      target.rlContact = null;

      // Each listener captured target, so clearing them drops the views' reference to the
      // fragment; the rows with only a click binding are cleared here too.
      boundIvLeftView.setOnClickListener(null);
      boundIvLeftView = null;
      boundRlAlarmView.setOnClickListener(null);
      boundRlAlarmView = null;
      boundRlUpgradeView.setOnClickListener(null);
      boundRlUpgradeView = null;
      boundRlUserinfoView.setOnClickListener(null);
      boundRlUserinfoView = null;
      boundRlSearchView.setOnClickListener(null);
      boundRlSearchView = null;
      boundRlRestoreFactoryView.setOnClickListener(null);
      boundRlRestoreFactoryView = null;
      boundRlWeatherView.setOnClickListener(null);
      boundRlWeatherView = null;
      boundRlContactView.setOnClickListener(null);
      boundRlContactView = null;
      boundRlUpgradeImageView.setOnClickListener(null);
      boundRlUpgradeImageView = null;
      boundRlPrivacyView.setOnClickListener(null);
      boundRlPrivacyView = null;
      boundIvBgView.setOnClickListener(null);
      boundIvBgView = null;
      boundRlNotifyView.setOnClickListener(null);
      boundRlNotifyView = null;
      boundRlPhotoView.setOnClickListener(null);
      boundRlPhotoView = null;
      boundRlFeaturesView.setOnClickListener(null);
      boundRlFeaturesView = null;
      boundRlThirdPartyView.setOnClickListener(null);
      boundRlThirdPartyView = null;
      boundRlMineView.setOnClickListener(null);
      boundRlMineView = null;

      // Clearing target last is what makes a later unbind throw instead of clearing again.
      this.target = null;
    }
  }
}
