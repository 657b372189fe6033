/*
 * Connects ParamSensibilityActivity to its layout for ButterKnife. bind finds each required view
 * by id, casts it to the target field's type and assigns it. It also gives the save button a
 * debouncing click listener that calls save. unbind sets the four view fields back to null.
 */
package com.ixvizo.eu.aty;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixvizo.eu.R;

public class ParamSensibilityActivity$$ViewBinder<T extends ParamSensibilityActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.sensibility_starRatingView, "field 'seekbar'");
    target.seekbar = finder.castView(view, R.id.sensibility_starRatingView, "field 'seekbar'");
    view = finder.findRequiredView(source, R.id.sensibility_value_txt, "field 'mSensibilityTxt'");
    target.mSensibilityTxt = finder.castView(view, R.id.sensibility_value_txt, "field 'mSensibilityTxt'");
    view = finder.findRequiredView(source, R.id.v_sensibility_less, "field 'vLess'");
    target.vLess = view;
    view = finder.findRequiredView(source, R.id.v_sensibility_plus, "field 'vPlus'");
    target.vPlus = view;
    // The save button is not kept in a field and is looked up only to attach the handler;
    // DebouncingOnClickListener ignores a repeat click that comes too soon after the last.
    view = finder.findRequiredView(source, R.id.param_sensibility_save_btn, "method 'save'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.save();
      }
    });
  }

  @Override public void unbind(T target) {
    target.seekbar = null;
    target.mSensibilityTxt = null;
    target.vLess = null;
    target.vPlus = null;
  }
}
