/*
 * Wires the four views of an AppScenesAdapter row holder: bind finds each required id in the
 * source and casts it into its field, and unbind sets the same fields back to null. The edit
 * button is cast to android.widget.Button, the type the holder declares by its full name.
 */
package com.ixvizo.eu.adapter.scene;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixvizo.eu.R;

public class AppScenesAdapter$ViewHolder$$ViewBinder<T extends AppScenesAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_app_scene_name, "field 'tvAppSceneName'");
    target.tvAppSceneName = finder.castView(view, R.id.tv_app_scene_name, "field 'tvAppSceneName'");
    view = finder.findRequiredView(source, R.id.rl_app_scene, "field 'rlAppScene'");
    target.rlAppScene = finder.castView(view, R.id.rl_app_scene, "field 'rlAppScene'");
    view = finder.findRequiredView(source, R.id.rl_app_circle_img, "field 'circleImg'");
    target.circleImg = finder.castView(view, R.id.rl_app_circle_img, "field 'circleImg'");
    // A missing btn_editscene id fails here, so item_app_scenes must contain it for this adapter
    // even though AppEditModeAdapter's binder never looks it up.
    view = finder.findRequiredView(source, R.id.btn_editscene, "field 'btneditscene'");
    target.btneditscene = (Button) finder.castView(view, R.id.btn_editscene, "field 'btneditscene'");
  }

  @Override public void unbind(T target) {
    target.tvAppSceneName = null;
    target.rlAppScene = null;
    target.circleImg = null;
    target.btneditscene = null;
  }
}
