/*
 * ButterKnife binder for ScenesActivity. bind() looks up eight views in source and stores them in
 * the activity's fields. It also gives each of the four row layouts a debounced click listener
 * that calls the matching handler on the activity. unbind() clears the same eight fields, so the
 * views must be bound again before the fields are used.
 */
package com.ixvizo.eu.aty.scene;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixvizo.eu.R;

public class ScenesActivity$$ViewBinder<T extends ScenesActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails, with this description in its error, if R.id.rl_panel is missing from
    // the layout. The same rule holds for every lookup below.
    view = finder.findRequiredView(source, R.id.rl_panel, "field 'panel_scene_layout' and method 'onPanelClick'");
    target.panel_scene_layout = finder.castView(view, R.id.rl_panel, "field 'panel_scene_layout'");
    // The listener goes on the looked-up layout itself. DebouncingOnClickListener drops clicks
    // that arrive in quick succession, so a double tap calls onPanelClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onPanelClick();
      }
    });
    view = finder.findRequiredView(source, R.id.rl_app, "field 'app_scene_layout' and method 'onAppClicked'");
    target.app_scene_layout = finder.castView(view, R.id.rl_app, "field 'app_scene_layout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onAppClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.rl_auto, "field 'auto_scene_layout' and method 'onAutoClick'");
    target.auto_scene_layout = finder.castView(view, R.id.rl_auto, "field 'auto_scene_layout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onAutoClick();
      }
    });
    view = finder.findRequiredView(source, R.id.rl_daylight, "field 'daylight_scene_layout' and method 'onDaylight'");
    target.daylight_scene_layout = finder.castView(view, R.id.rl_daylight, "field 'daylight_scene_layout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onDaylight();
      }
    });
    // The four text views only have their fields filled. They get no click listener, so taps reach
    // the handlers only through their parent layouts.
    view = finder.findRequiredView(source, R.id.scene_panel_txt, "field 'panelTxt'");
    target.panelTxt = finder.castView(view, R.id.scene_panel_txt, "field 'panelTxt'");
    view = finder.findRequiredView(source, R.id.scene_app_txt, "field 'appTxt'");
    target.appTxt = finder.castView(view, R.id.scene_app_txt, "field 'appTxt'");
    view = finder.findRequiredView(source, R.id.scene_auto_txt, "field 'autoTxt'");
    target.autoTxt = finder.castView(view, R.id.scene_auto_txt, "field 'autoTxt'");
    view = finder.findRequiredView(source, R.id.scene_daylight_txt, "field 'daylightTxt'");
    target.daylightTxt = finder.castView(view, R.id.scene_daylight_txt, "field 'daylightTxt'");
  }

  /**
   * Only the fields are set to null. The click listeners stay on the views, and each still holds
   * target.
   */
  @Override public void unbind(T target) {
    target.panel_scene_layout = null;
    target.app_scene_layout = null;
    target.auto_scene_layout = null;
    target.daylight_scene_layout = null;
    target.panelTxt = null;
    target.appTxt = null;
    target.autoTxt = null;
    target.daylightTxt = null;
  }
}
