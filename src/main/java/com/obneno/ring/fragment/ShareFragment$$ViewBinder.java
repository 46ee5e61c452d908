/*
 * Binds the share screen's views into a ShareFragment, wires its seven share rows to the
 * fragment's onClick, and undoes all of it on request. bind creates an InnerUnbinder whose
 * constructor does every lookup at once through the Finder against the given source, so the
 * fragment's view fields are non-null only between bind and unbind. The unbinder keeps its own
 * references to the click rows because the fragment has no fields for them, and unbind needs them
 * to detach the listeners. unbind may run only once; a second call throws.
 */
package com.obneno.ring.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.obneno.ring.R;
import com.obneno.ring.view.YohoProgressBar;

/**
 * <p>
 * Fragment类型的ButterKnife代码
 */

public class ShareFragment$$ViewBinder<T extends ShareFragment> implements ViewBinder<T> {
    /**
     * Returns the unbinder the caller must keep. Building it is the binding itself, so a layout
     * that lacks a required id fails here rather than later.
     */
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        return new InnerUnbinder<>(target, finder, source);
    }

    /**
     * Holds the target and the click-only rows between bind and unbind. The target field also
     * serves as the bound flag: null means the bindings are already cleared.
     */
    protected static class InnerUnbinder<T extends ShareFragment> implements Unbinder {
        protected T target;

        /**
         * Click-only views are kept here, not on the target, so that unbind can remove their
         * listeners.
         */
        private View llQq;
        private View llWechat;
        private View llWechatCircle;
        private View llWeibo;
        private View llFb;
        private View llTwitter;
        private View llWhatsapp;

        protected InnerUnbinder(T target, Finder finder, Object source) {
            this.target = target;

            // findRequiredViewAsType throws if the id is missing or the view is not of the given
            // class. The quoted string names the field in that error message.
            target.rlCenter = finder.findRequiredViewAsType(source, R.id.rlCenter, "field 'rlCenter'", RelativeLayout.class);
            target.progressBar = finder.findRequiredViewAsType(source, R.id.progressBar_small, "field 'progressBar'", YohoProgressBar.class);
            target.pbCenter = finder.findRequiredViewAsType(source, R.id.pbCenter, "field 'pbCenter'", YohoProgressBar.class);
            target.tv_count = finder.findRequiredViewAsType(source, R.id.tv_count, "field 'tv_count'", TextView.class);
            target.tvTarget = finder.findRequiredViewAsType(source, R.id.tv_target, "field 'tvTarget'", TextView.class);
            target.tv_title = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
            target.tvLeft = finder.findRequiredViewAsType(source, R.id.tv_left, "field 'tvLeft'", TextView.class);
            target.ll_back = finder.findRequiredViewAsType(source, R.id.ll_back, "field 'll_back'", LinearLayout.class);
            target.tvBottomLeftNum = finder.findRequiredViewAsType(source, R.id.tv_bottom_left_num, "field 'tvBottomLeftNum'", TextView.class);
            target.tv_bottom_bottom_des = finder.findRequiredViewAsType(source, R.id.tv_bottom_bottom_des, "field 'tv_bottom_bottom_des'", TextView.class);
            target.tv_bottom_left_num_unit = finder.findRequiredViewAsType(source, R.id.tv_bottom_left_num_unit, "field 'tv_bottom_left_num_unit'", TextView.class);
            target.tv_bottom_center_num = finder.findRequiredViewAsType(source, R.id.tv_bottom_center_num, "field 'tv_bottom_center_num'", TextView.class);
            target.tv_bottom_center_des = finder.findRequiredViewAsType(source, R.id.tv_bottom_center_des, "field 'tv_bottom_center_des'", TextView.class);
            target.tv_bottom_right_num = finder.findRequiredViewAsType(source, R.id.tv_bottom_right_num, "field 'tv_bottom_right_num'", TextView.class);
            target.tv_bottom_right_des = finder.findRequiredViewAsType(source, R.id.tv_bottom_right_des, "field 'tv_bottom_right_des'", TextView.class);
            target.ivLeft = finder.findRequiredViewAsType(source, R.id.iv_left, "field 'ivLeft'", ImageView.class);
            target.iv_bottom_center = finder.findRequiredViewAsType(source, R.id.iv_bottom_center, "field 'iv_bottom_center'", ImageView.class);
            target.ivBottomLeft = finder.findRequiredViewAsType(source, R.id.iv_bottom_left, "field 'ivBottomLeft'", ImageView.class);
            target.iv_bottom_right = finder.findRequiredViewAsType(source, R.id.iv_bottom_right, "field 'iv_bottom_right'", ImageView.class);
            target.ivSleep = finder.findRequiredViewAsType(source, R.id.ivSleep, "field 'ivSleep'", ImageView.class);
            target.ivHeart = finder.findRequiredViewAsType(source, R.id.ivHeart, "field 'ivHeart'", ImageView.class);
            target.ivRun = finder.findRequiredViewAsType(source, R.id.ivRun, "field 'ivRun'", ImageView.class);
            target.llRight = finder.findRequiredViewAsType(source, R.id.llRight, "field 'llRight'", LinearLayout.class);
            target.ll_bottom = finder.findRequiredViewAsType(source, R.id.ll_bottom, "field 'll_bottom'", LinearLayout.class);
            // findRequiredView returns a plain View because only a listener is attached. The
            // description names the handler method for the missing-view error.
            llQq = finder.findRequiredView(source, R.id.ll_qq, "method 'onClick'");
            // ButterKnife's debouncing listener ignores clicks that arrive before the re-enable it
            // posts to the main thread has run, so a fast double tap reaches onClick once. The
            // listener captures target and passes the tapped row as the view.
            llQq.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.onClick(view);
                }
            });
            // Each remaining share row gets the same wiring, and all seven call the same fragment
            // onClick.
            llWechat = finder.findRequiredView(source, R.id.ll_wechat, "method 'onClick'");
            llWechat.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.onClick(view);
                }
            });
            llWechatCircle = finder.findRequiredView(source, R.id.ll_wechat_circle, "method 'onClick'");
            llWechatCircle.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.onClick(view);
                }
            });
            llWeibo = finder.findRequiredView(source, R.id.ll_weibo, "method 'onClick'");
            llWeibo.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.onClick(view);
                }
            });
            llFb = finder.findRequiredView(source, R.id.ll_fb, "method 'onClick'");
            llFb.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.onClick(view);
                }
            });
            llTwitter = finder.findRequiredView(source, R.id.ll_twitter, "method 'onClick'");
            llTwitter.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.onClick(view);
                }
            });
            llWhatsapp = finder.findRequiredView(source, R.id.ll_whatsapp, "method 'onClick'");
            llWhatsapp.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.onClick(view);
                }
            });
        }

        @Override
        public void unbind() {
            // The field is read into a local first, so the null check and the clearing below act
            // on one reference.
            T target = this.target;
            // Guards against a second unbind. The target field is cleared at the end, so a repeat
            // call lands here.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");

            // Nulls every bound field so the fragment drops its view references. Any code that
            // touches these fields after unbind sees null.
            target.rlCenter = null;
            target.progressBar = null;
            target.pbCenter = null;
            target.tv_count = null;
            target.tvTarget = null;
            target.tv_title = null;
            target.tvLeft = null;
            target.ll_back = null;
            target.tvBottomLeftNum = null;
            target.tv_bottom_bottom_des = null;
            target.tv_bottom_left_num_unit = null;
            target.tv_bottom_center_num = null;
            target.tv_bottom_center_des = null;
            target.tv_bottom_right_num = null;
            target.tv_bottom_right_des = null;
            target.ivLeft = null;
            target.iv_bottom_center = null;
            target.ivBottomLeft = null;
            target.iv_bottom_right = null;
            target.ivSleep = null;
            target.ivHeart = null;
            target.ivRun = null;
            target.llRight = null;
            target.ll_bottom = null;

            // Each listener is removed before its row reference is dropped, because the listener
            // holds the target and would otherwise keep the fragment reachable from the view.
            llQq.setOnClickListener(null);
            llQq = null;
            llWechat.setOnClickListener(null);
            llWechat = null;
            llWechatCircle.setOnClickListener(null);
            llWechatCircle = null;
            llWeibo.setOnClickListener(null);
            llWeibo = null;
            llFb.setOnClickListener(null);
            llFb = null;
            llTwitter.setOnClickListener(null);
            llTwitter = null;
            llWhatsapp.setOnClickListener(null);
            llWhatsapp = null;

            // Marks this unbinder as spent; the guard above relies on it.
            this.target = null;
        }
    }
}
