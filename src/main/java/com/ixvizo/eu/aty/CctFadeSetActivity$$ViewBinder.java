/*
 * Binds the fade-time screen's six views into the matching fields of a CctFadeSetActivity. Each
 * view is looked up by its layout id in the source and cast to the field's type. unbind clears
 * those same fields.
 */
package com.ixvizo.eu.aty;

import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixvizo.eu.R;

public class CctFadeSetActivity$$ViewBinder<T extends CctFadeSetActivity> implements ButterKnife.ViewBinder<T>
{
    /**
     * Each step first finds the view by id, then casts it to the field's declared type. The quoted
     * description, such as "field 'mSeekBar'", names the field in the error ButterKnife raises
     * when the id is not found in the source or the view has the wrong type.
     */
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source)
    {
        View view;
        view = finder.findRequiredView(source, R.id.param_delay_time_seekbar, "field 'mSeekBar'");
        target.mSeekBar = finder.castView(view, R.id.param_delay_time_seekbar, "field 'mSeekBar'");
        view = finder.findRequiredView(source, R.id.delay_time_min_txt, "field 'mMinTxt'");
        target.mMinTxt = finder.castView(view, R.id.delay_time_min_txt, "field 'mMinTxt'");
        view = finder.findRequiredView(source, R.id.delay_time_max_txt, "field 'mMaxTxt'");
        target.mMaxTxt = finder.castView(view, R.id.delay_time_max_txt, "field 'mMaxTxt'");
        view = finder.findRequiredView(source, R.id.param_delay_delay_time_txt, "field 'mFadeTimeTxt'");
        target.mFadeTimeTxt = finder.castView(view, R.id.param_delay_delay_time_txt, "field 'mFadeTimeTxt'");
        view = finder.findRequiredView(source, R.id.btn_fade_switch, "field 'mFadeSwitch'");
        target.mFadeSwitch = finder.castView(view, R.id.btn_fade_switch, "field 'mFadeSwitch'");
        view = finder.findRequiredView(source, R.id.fade_time_contain, "field 'mFadeTimeContainer'");
        target.mFadeTimeContainer = finder.castView(view, R.id.fade_time_contain, "field 'mFadeTimeContainer'");
    }

    /**
     * Nulls all six fields set in bind, so the activity stops holding its views; any code that
     * runs after unbind must treat them as null.
     */
    @Override
    public void unbind(T target)
    {
        target.mSeekBar = null;
        target.mMinTxt = null;
        target.mMaxTxt = null;
        target.mFadeTimeTxt = null;
        target.mFadeSwitch = null;
        target.mFadeTimeContainer = null;
    }
}
