/*
 * Binds PanelActivity's fl_container field to its view, failing through findRequiredView if the
 * layout lacks it, and clears the field again on unbind.
 */
package com.ixvizo.eu.aty;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.ixvizo.eu.R;

public class PanelActivity$$ViewBinder<T extends com.ixvizo.eu.aty.PanelActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.fl_container, "field 'fl_container'");
        target.fl_container = finder.castView(view, R.id.fl_container, "field 'fl_container'");
    }

    @Override
    public void unbind(T target) {
        target.fl_container = null;
    }
}
