/*
 * Wires each of the ten views that DeviceSetActivity uses to its layout id, and releases them
 * again. bind looks up each id in source through the Finder, casts the view to the field's type
 * and stores it on the target. unbind nulls the same ten fields. The quoted field name passed with
 * each lookup lets ButterKnife name the field in its error when a view is absent or has the wrong
 * type.
 */
package com.ixvizo.eu.aty;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixvizo.eu.R;

public class DeviceSetActivity$$ViewBinder<T extends DeviceSetActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * All lookups are required, so findRequiredView fails rather than leaving a field null. The
   * layout must contain all ten ids before bind runs, and each cast must match the view's real
   * class. For example, device_mac_txt must be a TextView.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.device_modify_name_btn, "field 'modifyNameBtn'");
    target.modifyNameBtn = (Button) finder.castView(view, R.id.device_modify_name_btn, "field 'modifyNameBtn'");
    view = finder.findRequiredView(source, R.id.device_reset_setting_btn, "field 'resetSettingBtn'");
    target.resetSettingBtn = (Button) finder.castView(view, R.id.device_reset_setting_btn, "field 'resetSettingBtn'");
    view = finder.findRequiredView(source, R.id.device_param_setting_btn, "field 'paramSettingBtn'");
    target.paramSettingBtn = (Button) finder.castView(view, R.id.device_param_setting_btn, "field 'paramSettingBtn'");
    view = finder.findRequiredView(source, R.id.device_edition_txt, "field 'editionTxt'");
    target.editionTxt = (TextView) finder.castView(view, R.id.device_edition_txt, "field 'editionTxt'");
    view = finder.findRequiredView(source, R.id.device_sku_txt, "field 'skuTxt'");
    target.skuTxt = (TextView) finder.castView(view, R.id.device_sku_txt, "field 'skuTxt'");
    view = finder.findRequiredView(source, R.id.device_del_device_btn, "field 'delDeviceBtn'");
    target.delDeviceBtn = (Button) finder.castView(view, R.id.device_del_device_btn, "field 'delDeviceBtn'");
    view = finder.findRequiredView(source, R.id.device_mac_txt, "field 'macTxt'");
    target.macTxt = (TextView) finder.castView(view, R.id.device_mac_txt, "field 'macTxt'");
    view = finder.findRequiredView(source, R.id.tv_status, "field 'mtvstatus'");
    target.mtvstatus = (TextView) finder.castView(view, R.id.tv_status, "field 'mtvstatus'");
    view = finder.findRequiredView(source, R.id.tv_fault_detail, "field 'mtvfaultdetail'");
    target.mtvfaultdetail = (TextView) finder.castView(view, R.id.tv_fault_detail, "field 'mtvfaultdetail'");
    view = finder.findRequiredView(source, R.id.rl_state, "field 'mrlstate'");
    target.mrlstate = (RelativeLayout) finder.castView(view, R.id.rl_state, "field 'mrlstate'");
  }

  /**
   * Clears exactly the fields that bind set, so the activity holds no view references after
   * unbinding. Any field added to bind must also be cleared here.
   */
  @Override public void unbind(T target) {
    target.modifyNameBtn = null;
    target.resetSettingBtn = null;
    target.paramSettingBtn = null;
    target.editionTxt = null;
    target.skuTxt = null;
    target.delDeviceBtn = null;
    target.macTxt = null;
    target.mtvstatus = null;
    target.mtvfaultdetail = null;
    target.mrlstate = null;
  }
}
