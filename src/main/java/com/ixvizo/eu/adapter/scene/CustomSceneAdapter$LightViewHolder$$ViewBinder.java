/*
 * Connects a light row holder to its layout. bind finds each view by id, casts it where the field
 * needs a narrower type and assigns it. It also wires the on, off, plus and minus controls to the
 * holder's onViewClicked. unbind clears each of those fields later.
 */
package com.ixvizo.eu.adapter.scene;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixvizo.eu.R;

public class CustomSceneAdapter$LightViewHolder$$ViewBinder<T extends CustomSceneAdapter.LightViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A missing id makes findRequiredView throw, so every id below must be present in the light
    // row layout.
    view = finder.findRequiredView(source, R.id.ll_scene_item, "field 'llsceneitem'");
    target.llsceneitem = finder.castView(view, R.id.ll_scene_item, "field 'llsceneitem'");
    view = finder.findRequiredView(source, R.id.tv_light_name, "field 'tvLightName'");
    target.tvLightName = finder.castView(view, R.id.tv_light_name, "field 'tvLightName'");
    view = finder.findRequiredView(source, R.id.btn_on, "field 'btnOn' and method 'onViewClicked'");
    target.btnOn = finder.castView(view, R.id.btn_on, "field 'btnOn'");
    // Each debouncing listener drops quick repeat taps and passes the tapped view on;
    // onViewClicked tells the controls apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_off, "field 'btnOff' and method 'onViewClicked'");
    target.btnOff = finder.castView(view, R.id.btn_off, "field 'btnOff'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // vLess and vPlus are plain View fields, so they take the found view without a cast but still
    // get a click listener.
    view = finder.findRequiredView(source, R.id.v_less, "field 'vLess' and method 'onViewClicked'");
    target.vLess = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // starRatingView is stored but gets no click listener. Its rating callbacks are registered by
    // the holder's constructor after bind returns.
    view = finder.findRequiredView(source, R.id.starRatingView, "field 'starRatingView'");
    target.starRatingView = finder.castView(view, R.id.starRatingView, "field 'starRatingView'");
    view = finder.findRequiredView(source, R.id.v_plus, "field 'vPlus' and method 'onViewClicked'");
    target.vPlus = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_per, "field 'tvPer'");
    target.tvPer = finder.castView(view, R.id.tv_per, "field 'tvPer'");
    view = finder.findRequiredView(source, R.id.rl_control_item_bottom, "field 'rlControlItemBottom'");
    target.rlControlItemBottom = finder.castView(view, R.id.rl_control_item_bottom, "field 'rlControlItemBottom'");
    view = finder.findRequiredView(source, R.id.cct_container, "field 'cctContainer'");
    target.cctContainer = finder.castView(view, R.id.cct_container, "field 'cctContainer'");
    // The colour temperature bar is cast to CctSeekbar; a different view type under this id fails
    // the cast.
    view = finder.findRequiredView(source, R.id.cct_seekbar, "field 'cctSeekbar'");
    target.cctSeekbar = finder.castView(view, R.id.cct_seekbar, "field 'cctSeekbar'");
    view = finder.findRequiredView(source, R.id.tv_custom_cct, "field 'mCctValueTxt'");
    target.mCctValueTxt = finder.castView(view, R.id.tv_custom_cct, "field 'mCctValueTxt'");
    view = finder.findRequiredView(source, R.id.tv_lablename, "field 'tvlablename'");
    target.tvlablename = finder.castView(view, R.id.tv_lablename, "field 'tvlablename'");
    view = finder.findRequiredView(source, R.id.view_line1, "field 'viewline1'");
    target.viewline1 = view;
    view = finder.findRequiredView(source, R.id.view_bg, "field 'viewbg'");
    target.viewbg = view;
  }

  @Override
  public void unbind(T target) {
    // Clears every field that bind set; the click listeners remain on the views.
    target.llsceneitem = null;
    target.tvLightName = null;
    target.btnOn = null;
    target.btnOff = null;
    target.vLess = null;
    target.starRatingView = null;
    target.vPlus = null;
    target.tvPer = null;
    target.rlControlItemBottom = null;
    target.cctContainer = null;
    target.cctSeekbar = null;
    target.mCctValueTxt = null;
    target.tvlablename = null;
    target.viewline1 = null;
    target.viewbg = null;
  }
}
