/*
 * ButterKnife binder that finds the required sensor_report_btn view and sends its debounced clicks
 * to the activity's report(); unbind has nothing to release.
 */
package com.ixvizo.eu.aty;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixvizo.eu.R;

public class ReportParamSettingActivity$$ViewBinder<T extends ReportParamSettingActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.sensor_report_btn, "method 'report'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.report();
      }
    });
  }

  @Override
  public void unbind(T target) {
  }
}
