/*
 * Butter Knife view binder for UserInfoDetailActivity. bind looks up the seven required text views
 * by id in the given source and assigns them to the target's package-visible fields, and unbind
 * sets each of those fields back to null.
 */
package com.ixvizo.eu.aty;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixvizo.eu.R;

public class UserInfoDetailActivity$$ViewBinder<T extends UserInfoDetailActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with an error naming the field if the id is missing from the source,
   * and castView casts the view to the field's declared TextView type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_Useremail, "field 'tvUseremail'");
    target.tvUseremail = finder.castView(view, R.id.tv_Useremail, "field 'tvUseremail'");
    view = finder.findRequiredView(source, R.id.tv_usercloudiD, "field 'tvUsercloudiD'");
    target.tvUsercloudiD = finder.castView(view, R.id.tv_usercloudiD, "field 'tvUsercloudiD'");
    view = finder.findRequiredView(source, R.id.tv_userlevel, "field 'tvUserlevel'");
    target.tvUserlevel = finder.castView(view, R.id.tv_userlevel, "field 'tvUserlevel'");
    view = finder.findRequiredView(source, R.id.tv_projectcode, "field 'tvProjectcode'");
    target.tvProjectcode = finder.castView(view, R.id.tv_projectcode, "field 'tvProjectcode'");
    view = finder.findRequiredView(source, R.id.tv_projectname, "field 'tvProjectname'");
    target.tvProjectname = finder.castView(view, R.id.tv_projectname, "field 'tvProjectname'");
    view = finder.findRequiredView(source, R.id.tv_projectinstaller, "field 'tvProjectinstaller'");
    target.tvProjectinstaller = finder.castView(view, R.id.tv_projectinstaller, "field 'tvProjectinstaller'");
    view = finder.findRequiredView(source, R.id.tv_devicecount, "field 'tvDevicecount'");
    target.tvDevicecount = finder.castView(view, R.id.tv_devicecount, "field 'tvDevicecount'");
  }

  /**
   * Clearing the fields lets the target drop its references to the views once it is unbound.
   */
  @Override public void unbind(T target) {
    target.tvUseremail = null;
    target.tvUsercloudiD = null;
    target.tvUserlevel = null;
    target.tvProjectcode = null;
    target.tvProjectname = null;
    target.tvProjectinstaller = null;
    target.tvDevicecount = null;
  }
}
