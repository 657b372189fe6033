/*
 * Wires the three views of an AppEditModeAdapter row holder: bind looks up each required id in the
 * source and casts it into the matching holder field, and unbind clears the same three fields.
 * findRequiredView fails when an id is absent, naming the field in its message.
 */
package com.ixvizo.eu.adapter.scene;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixvizo.eu.R;

public class AppEditModeAdapter$ViewHolder$$ViewBinder<T extends AppEditModeAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_app_scene_name, "field 'tvAppSceneName'");
    target.tvAppSceneName = finder.castView(view, R.id.tv_app_scene_name, "field 'tvAppSceneName'");
    view = finder.findRequiredView(source, R.id.rl_app_scene, "field 'rlAppScene'");
    target.rlAppScene = finder.castView(view, R.id.rl_app_scene, "field 'rlAppScene'");
    view = finder.findRequiredView(source, R.id.rl_app_circle_img, "field 'circleImg'");
    target.circleImg = finder.castView(view, R.id.rl_app_circle_img, "field 'circleImg'");
  }

  /**
   * Nulls exactly the fields bind set, so the holder no longer points at the row's views.
   */
  @Override public void unbind(T target) {
    target.tvAppSceneName = null;
    target.rlAppScene = null;
    target.circleImg = null;
  }
}
