/*
 * Wires the SetButtonActivity layout into the activity's fields and click handlers. bind looks up
 * each view by id through the ButterKnife Finder and casts it into the matching field. For the
 * four select buttons and the set and copy buttons, it also attaches a DebouncingOnClickListener
 * that passes the click to onViewClicked or onSetClicked. unbind clears every field that bind
 * assigned. bind must run before the activity reads any of these fields, because they are null
 * until it does.
 */
package com.ixvizo.eu.aty.scene.panel;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixvizo.eu.R;

/**
 * Generic over T so the same binder also fills the fields when the bound object is a subclass of
 * SetButtonActivity.
 */
public class SetButtonActivity$$ViewBinder<T extends SetButtonActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Reuses one View variable for every lookup. Each castView is given the same id as the
   * findRequiredView before it, so a view missing from the layout fails at the lookup, and the
   * description string names the field in that error.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_set_button1a, "field 'tvSetButton1a'");
    target.tvSetButton1a = finder.castView(view, R.id.tv_set_button1a, "field 'tvSetButton1a'");
    view = finder.findRequiredView(source, R.id.tv_set_button1b, "field 'tvSetButton1b'");
    target.tvSetButton1b = finder.castView(view, R.id.tv_set_button1b, "field 'tvSetButton1b'");
    // The description names both the field and the handler because this view is stored in
    // select1Btn and also receives the click listener on the next lines.
    view = finder.findRequiredView(source, R.id.btn_setbutton_select1, "field 'select1Btn' and method 'onViewClicked'");
    target.select1Btn = finder.castView(view, R.id.btn_setbutton_select1, "field 'select1Btn'");
    // target is final so the anonymous listener can call back into the very activity instance
    // being bound. The other select buttons repeat this pattern with their own ids.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_set_button2a, "field 'tvSetButton2a'");
    target.tvSetButton2a = finder.castView(view, R.id.tv_set_button2a, "field 'tvSetButton2a'");
    view = finder.findRequiredView(source, R.id.tv_set_button2b, "field 'tvSetButton2b'");
    target.tvSetButton2b = finder.castView(view, R.id.tv_set_button2b, "field 'tvSetButton2b'");
    view = finder.findRequiredView(source, R.id.btn_setbutton_select2, "field 'select2Btn' and method 'onViewClicked'");
    target.select2Btn = finder.castView(view, R.id.btn_setbutton_select2, "field 'select2Btn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_set_button3a, "field 'tvSetButton3a'");
    target.tvSetButton3a = finder.castView(view, R.id.tv_set_button3a, "field 'tvSetButton3a'");
    view = finder.findRequiredView(source, R.id.tv_set_button3b, "field 'tvSetButton3b'");
    target.tvSetButton3b = finder.castView(view, R.id.tv_set_button3b, "field 'tvSetButton3b'");
    view = finder.findRequiredView(source, R.id.btn_setbutton_select3, "field 'select3Btn' and method 'onViewClicked'");
    target.select3Btn = finder.castView(view, R.id.btn_setbutton_select3, "field 'select3Btn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_set_button4a, "field 'tvSetButton4a'");
    target.tvSetButton4a = finder.castView(view, R.id.tv_set_button4a, "field 'tvSetButton4a'");
    view = finder.findRequiredView(source, R.id.tv_set_button4b, "field 'tvSetButton4b'");
    target.tvSetButton4b = finder.castView(view, R.id.tv_set_button4b, "field 'tvSetButton4b'");
    view = finder.findRequiredView(source, R.id.btn_setbutton_select4, "field 'select4Btn' and method 'onViewClicked'");
    target.select4Btn = finder.castView(view, R.id.btn_setbutton_select4, "field 'select4Btn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The low-version notice is only stored, with no listener; initData makes it visible when some
    // light's firmware version is too low.
    view = finder.findRequiredView(source, R.id.low_version_container, "field 'mLowVersionContainer'");
    target.mLowVersionContainer = finder.castView(view, R.id.low_version_container, "field 'mLowVersionContainer'");
    // Both the set button and the copy button go to the same onSetClicked handler, which tells
    // them apart by view id, so the ids here must match the cases there.
    view = finder.findRequiredView(source, R.id.btn_set, "field 'mCustomSetBtn' and method 'onSetClicked'");
    target.mCustomSetBtn = finder.castView(view, R.id.btn_set, "field 'mCustomSetBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSetClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_copy, "field 'mCustomCopyBtn' and method 'onSetClicked'");
    target.mCustomCopyBtn = finder.castView(view, R.id.btn_copy, "field 'mCustomCopyBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSetClicked(p0);
      }
    });
    // These four labels receive their "default scene N" text in initView. Like the description
    // text views, they only need the field assignment.
    view = finder.findRequiredView(source, R.id.default_scene_1_txt, "field 'mDefaultName_1'");
    target.mDefaultName_1 = finder.castView(view, R.id.default_scene_1_txt, "field 'mDefaultName_1'");
    view = finder.findRequiredView(source, R.id.default_scene_2_txt, "field 'mDefaultName_2'");
    target.mDefaultName_2 = finder.castView(view, R.id.default_scene_2_txt, "field 'mDefaultName_2'");
    view = finder.findRequiredView(source, R.id.default_scene_3_txt, "field 'mDefaultName_3'");
    target.mDefaultName_3 = finder.castView(view, R.id.default_scene_3_txt, "field 'mDefaultName_3'");
    view = finder.findRequiredView(source, R.id.default_scene_4_txt, "field 'mDefaultName_4'");
    target.mDefaultName_4 = finder.castView(view, R.id.default_scene_4_txt, "field 'mDefaultName_4'");
  }

  /**
   * Nulls the same nineteen fields that bind assigned, so the activity stops referencing its
   * views. Calling the fields after this throws NullPointerException.
   */
  @Override public void unbind(T target) {
    target.tvSetButton1a = null;
    target.tvSetButton1b = null;
    target.select1Btn = null;
    target.tvSetButton2a = null;
    target.tvSetButton2b = null;
    target.select2Btn = null;
    target.tvSetButton3a = null;
    target.tvSetButton3b = null;
    target.select3Btn = null;
    target.tvSetButton4a = null;
    target.tvSetButton4b = null;
    target.select4Btn = null;
    target.mLowVersionContainer = null;
    target.mCustomSetBtn = null;
    target.mCustomCopyBtn = null;
    target.mDefaultName_1 = null;
    target.mDefaultName_2 = null;
    target.mDefaultName_3 = null;
    target.mDefaultName_4 = null;
  }
}
