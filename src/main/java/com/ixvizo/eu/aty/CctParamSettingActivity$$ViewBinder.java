/*
 * Connects the fade-setting button of CctParamSettingActivity to its fadeSetting method through a
 * click listener. No fields are bound.
 */
package com.ixvizo.eu.aty;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixvizo.eu.R;

public class CctParamSettingActivity$$ViewBinder<T extends CctParamSettingActivity> implements ButterKnife.ViewBinder<T>
{
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source)
    {
        View view;
        view = finder.findRequiredView(source, R.id.fade_setting_btn, "method 'fadeSetting'");
        // DebouncingOnClickListener ignores quick repeat taps, so a double tap does not open the
        // next screen twice.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.fadeSetting();
            }
        });
    }

    /**
     * Empty because bind stores nothing in the target that would need clearing.
     */
    @Override
    public void unbind(T target)
    {
    }
}
