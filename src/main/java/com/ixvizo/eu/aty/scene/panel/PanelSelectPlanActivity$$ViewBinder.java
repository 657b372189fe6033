/*
 * Looks up PanelSelectPlanActivity's RecyclerView and SwipeRefreshLayout by id and stores them in
 * its package-visible fields, and sets them back to null on unbind.
 */
package com.ixvizo.eu.aty.scene.panel;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.ixvizo.eu.R;

public class PanelSelectPlanActivity$$ViewBinder<T extends com.ixvizo.eu.aty.scene.panel.PanelSelectPlanActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // If the id is absent, findRequiredView fails and names the field; castView converts the found
    // view to the field's declared type.
    view = finder.findRequiredView(source, R.id.recyclerview, "field 'recyclerview'");
    target.recyclerview = finder.castView(view, R.id.recyclerview, "field 'recyclerview'");
    view = finder.findRequiredView(source, R.id.swiperefreshlayout, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = finder.castView(view, R.id.swiperefreshlayout, "field 'swipeRefreshLayout'");
  }

  /**
   * Clearing both fields lets the views be released along with the layout.
   */
  @Override public void unbind(T target) {
    target.recyclerview = null;
    target.swipeRefreshLayout = null;
  }
}
