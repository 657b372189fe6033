/*
 * Fills the four view fields of a ChooseSensorsAdapter.ViewHolder from its item view, then clears
 * them again. bind looks up each view by resource ID and casts it to the field's type. unbind
 * nulls the same four fields.
 */
package com.ixvizo.eu.adapter.scene;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixvizo.eu.R;

public class ChooseSensorsAdapter$ViewHolder$$ViewBinder<T extends ChooseSensorsAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each view is required. If the layout lacks the ID, the finder fails and its message uses the
    // quoted field name, so a renamed ID shows up here rather than later as a null field.
    view = finder.findRequiredView(source, R.id.cb_choose_sensors_item, "field 'cbChooseSensorsItem'");
    target.cbChooseSensorsItem = finder.castView(view, R.id.cb_choose_sensors_item, "field 'cbChooseSensorsItem'");
    view = finder.findRequiredView(source, R.id.tv_choose_sensors_item_name, "field 'tvChooseSensorsItemName'");
    target.tvChooseSensorsItemName = finder.castView(view, R.id.tv_choose_sensors_item_name, "field 'tvChooseSensorsItemName'");
    view = finder.findRequiredView(source, R.id.tv_choose_sensors_item_model, "field 'tvChooseSensorsItemModel'");
    target.tvChooseSensorsItemModel = finder.castView(view, R.id.tv_choose_sensors_item_model, "field 'tvChooseSensorsItemModel'");
    view = finder.findRequiredView(source, R.id.btn_choose_sensors_item_identify, "field 'btnChooseSensorsItemIdentify'");
    target.btnChooseSensorsItemIdentify = finder.castView(view, R.id.btn_choose_sensors_item_identify, "field 'btnChooseSensorsItemIdentify'");
  }

  /**
   * Drops the references that bind set so the holder stops pointing at its views. It must name the
   * same fields that bind fills.
   */
  @Override public void unbind(T target) {
    target.cbChooseSensorsItem = null;
    target.tvChooseSensorsItemName = null;
    target.tvChooseSensorsItemModel = null;
    target.btnChooseSensorsItemIdentify = null;
  }
}
