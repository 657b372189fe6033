/*
 * Links the activity's flamelayout field to its view. bind looks up the required view by id and
 * casts it, and unbind sets the field back to null.
 */
package com.ixvizo.eu.aty.scene.panel;

import android.view.View;

import butterknife.ButterKnife;

import com.ixvizo.eu.R;

public class AllControlActivity$$ViewBinder<T extends com.ixvizo.eu.aty.scene.panel.AllControlActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.flamelayout, "field 'flamelayout'");
        target.flamelayout = finder.castView(view, R.id.flamelayout, "field 'flamelayout'");
    }

    @Override
    public void unbind(T target) {
        target.flamelayout = null;
    }
}
