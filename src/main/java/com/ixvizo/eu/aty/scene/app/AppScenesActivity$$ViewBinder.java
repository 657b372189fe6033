/*
 * Copies AppScenesActivity's two @Bind views into its fields. bind looks up each id in the source,
 * requires it to exist, and casts it to the field's type. unbind sets both fields back to null.
 */
package com.ixvizo.eu.aty.scene.app;

import android.view.View;

import butterknife.ButterKnife;

import com.ixvizo.eu.R;

public class AppScenesActivity$$ViewBinder<T extends AppScenesActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.app_scene_recycleview, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.app_scene_recycleview, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.fl_container, "field 'fl_container'");
    target.fl_container = finder.castView(view, R.id.fl_container, "field 'fl_container'");
  }

  @Override public void unbind(T target) {
    target.recyclerView = null;
    target.fl_container = null;
  }
}
