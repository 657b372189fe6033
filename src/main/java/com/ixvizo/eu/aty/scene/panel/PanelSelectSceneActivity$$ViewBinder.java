/*
 * Binds PanelSelectSceneActivity's single RecyclerView field by id and clears it on unbind.
 */
package com.ixvizo.eu.aty.scene.panel;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.ixvizo.eu.R;

public class PanelSelectSceneActivity$$ViewBinder<T extends com.ixvizo.eu.aty.scene.panel.PanelSelectSceneActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Throws, naming field 'recyclerview', if the layout lacks this id.
    view = finder.findRequiredView(source, R.id.recyclerview, "field 'recyclerview'");
    target.recyclerview = finder.castView(view, R.id.recyclerview, "field 'recyclerview'");
  }

  /**
   * Nulling the field drops the activity's reference to the view.
   */
  @Override public void unbind(T target) {
    target.recyclerview = null;
  }
}
