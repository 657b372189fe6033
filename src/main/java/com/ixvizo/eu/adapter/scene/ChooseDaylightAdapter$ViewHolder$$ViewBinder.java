/*
 * Wires the four views of a ChooseDaylightAdapter row holder: bind finds each required id in the
 * source and casts it into the checkbox, the name and model text fields and the identify button,
 * and unbind sets all four back to null. findRequiredView fails on an absent id and names the
 * field in its message.
 */
package com.ixvizo.eu.adapter.scene;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixvizo.eu.R;

public class ChooseDaylightAdapter$ViewHolder$$ViewBinder<T extends ChooseDaylightAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cb_choose_sensors_item, "field 'cbChooseSensorsItem'");
    target.cbChooseSensorsItem = finder.castView(view, R.id.cb_choose_sensors_item, "field 'cbChooseSensorsItem'");
    view = finder.findRequiredView(source, R.id.tv_choose_sensors_item_name, "field 'tvChooseSensorsItemName'");
    target.tvChooseSensorsItemName = finder.castView(view, R.id.tv_choose_sensors_item_name, "field 'tvChooseSensorsItemName'");
    view = finder.findRequiredView(source, R.id.tv_choose_sensors_item_model, "field 'tvChooseSensorsItemModel'");
    target.tvChooseSensorsItemModel = finder.castView(view, R.id.tv_choose_sensors_item_model, "field 'tvChooseSensorsItemModel'");
    view = finder.findRequiredView(source, R.id.btn_choose_sensors_item_identify, "field 'btnChooseSensorsItemIdentify'");
    target.btnChooseSensorsItemIdentify = (Button) finder.castView(view, R.id.btn_choose_sensors_item_identify, "field 'btnChooseSensorsItemIdentify'");
  }

  /**
   * Clears exactly the fields bind set, so the holder stops referencing the row's views.
   */
  @Override public void unbind(T target) {
    target.cbChooseSensorsItem = null;
    target.tvChooseSensorsItemName = null;
    target.tvChooseSensorsItemModel = null;
    target.btnChooseSensorsItemIdentify = null;
  }
}
