/*
 * Connects a motor row holder to its layout. bind looks up each view by id, casts it to the type
 * of the holder's field and stores it there. It also attaches click listeners that forward to the
 * holder's onViewClicked. unbind clears the same fields afterwards. The text passed with each
 * lookup names the field or method and is used in the library's error message when a required view
 * is missing.
 */
package com.ixvizo.eu.adapter.scene;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixvizo.eu.R;

/**
 * Typed on the holder class, so bind and unbind can write the holder's fields directly from this
 * package.
 */
public class CustomSceneAdapter$DoyyaMotorViewHolder$$ViewBinder<T extends CustomSceneAdapter.DoyyaMotorViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent from source, so every id used here must exist
    // in the inflated motor row layout.
    view = finder.findRequiredView(source, R.id.ll_scene_item, "field 'llsceneitem'");
    target.llsceneitem = finder.castView(view, R.id.ll_scene_item, "field 'llsceneitem'");
    view = finder.findRequiredView(source, R.id.tv_motor_name, "field 'tvMotroName'");
    target.tvMotroName = finder.castView(view, R.id.tv_motor_name, "field 'tvMotroName'");
    // btn_join is both stored in a field and made clickable; the listener goes on the same view
    // object that was cast.
    view = finder.findRequiredView(source, R.id.btn_join, "field 'btnjoin' and method 'onViewClicked'");
    target.btnjoin = finder.castView(view, R.id.btn_join, "field 'btnjoin'");
    // DebouncingOnClickListener drops rapid repeat taps. Each listener hands the tapped view to
    // onViewClicked, which branches on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_nojoin, "field 'btnnojoin' and method 'onViewClicked'");
    target.btnnojoin = finder.castView(view, R.id.btn_nojoin, "field 'btnnojoin'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Both the position bar and the angle bar are cast to StarRatingView; a different view type
    // under these ids fails the cast.
    view = finder.findRequiredView(source, R.id.seekbar, "field 'seekbarPosition'");
    target.seekbarPosition = finder.castView(view, R.id.seekbar, "field 'seekbarPosition'");
    view = finder.findRequiredView(source, R.id.tv_process, "field 'tvProcessPosition'");
    target.tvProcessPosition = finder.castView(view, R.id.tv_process, "field 'tvProcessPosition'");
    view = finder.findRequiredView(source, R.id.seekbar_angel, "field 'seekbarAngel'");
    target.seekbarAngel = finder.castView(view, R.id.seekbar_angel, "field 'seekbarAngel'");
    view = finder.findRequiredView(source, R.id.tv_angel_process, "field 'tvProcessAngel'");
    target.tvProcessAngel = finder.castView(view, R.id.tv_angel_process, "field 'tvProcessAngel'");
    view = finder.findRequiredView(source, R.id.rl_angel, "field 'rlAngel'");
    target.rlAngel = finder.castView(view, R.id.rl_angel, "field 'rlAngel'");
    view = finder.findRequiredView(source, R.id.rl_all, "field 'rlAll'");
    target.rlAll = finder.castView(view, R.id.rl_all, "field 'rlAll'");
    view = finder.findRequiredView(source, R.id.tv_lablename, "field 'tvlablename'");
    target.tvlablename = finder.castView(view, R.id.tv_lablename, "field 'tvlablename'");
    // viewline1 and viewbg are plain View fields, so the found view is stored without a cast.
    view = finder.findRequiredView(source, R.id.view_line1, "field 'viewline1'");
    target.viewline1 = view;
    view = finder.findRequiredView(source, R.id.view_bg, "field 'viewbg'");
    target.viewbg = view;
    // The four step buttons have no field, so only a click listener is attached to each.
    view = finder.findRequiredView(source, R.id.rl_low, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_add, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_angel_low, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_angel_add, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the field references are cleared; the listeners set in bind stay on the views.
    target.llsceneitem = null;
    target.tvMotroName = null;
    target.btnjoin = null;
    target.btnnojoin = null;
    target.seekbarPosition = null;
    target.tvProcessPosition = null;
    target.seekbarAngel = null;
    target.tvProcessAngel = null;
    target.rlAngel = null;
    target.rlAll = null;
    target.tvlablename = null;
    target.viewline1 = null;
    target.viewbg = null;
  }
}
