/*
 * Connects NobodyDetectedActivity to its layout through ButterKnife. bind looks up each required
 * view in source by id, casts it to the field's type and stores it on target. It then attaches
 * click listeners that send the three option rows to onItemClick and the next button to
 * onNextClick. unbind clears the same fields so the activity stops holding the views. Each
 * description string passed with an id only names the field or method for the error ButterKnife
 * raises when that id is missing from the layout.
 */
package com.ixvizo.eu.aty.scene.panel;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixvizo.eu.R;

/**
 * The bound T lets this binder serve NobodyDetectedActivity or a subclass. Because it sits in the
 * same package, it can write the activity's package-private fields directly.
 */
public class NobodyDetectedActivity$$ViewBinder<T extends NobodyDetectedActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Every lookup uses findRequiredView, so a layout without one of these ids fails here with an
     * error instead of leaving a null field. The single local view is reused for each step.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.low_version_container, "field 'mLowVersionContainer'");
        target.mLowVersionContainer = finder.castView(view, R.id.low_version_container, "field 'mLowVersionContainer'");
        view = finder.findRequiredView(source, R.id.item_nobody_off_cb, "field 'mTurnOffCb'");
        target.mTurnOffCb = finder.castView(view, R.id.item_nobody_off_cb, "field 'mTurnOffCb'");
        // This row is both a stored field and a click target. Its view is cast for the field and
        // then given a listener on the following lines.
        view = finder.findRequiredView(source, R.id.item_nobody_off_rl, "field 'mTurnOffRl' and method 'onItemClick'");
        target.mTurnOffRl = finder.castView(view, R.id.item_nobody_off_rl, "field 'mTurnOffRl'");
        ((View) view).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // All three option rows share onItemClick, which tells them apart by the clicked
                // view's id. The debouncing listener drops clicks that arrive in quick succession.
                target.onItemClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.item_dim_light_rl, "field 'mDimLightRl' and method 'onItemClick'");
        target.mDimLightRl = finder.castView(view, R.id.item_dim_light_rl, "field 'mDimLightRl'");
        ((View) view).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onItemClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.item_dim_light_cb, "field 'mDimLightCb'");
        target.mDimLightCb = finder.castView(view, R.id.item_dim_light_cb, "field 'mDimLightCb'");
        view = finder.findRequiredView(source, R.id.rl_control_dim_item_bottom, "field 'mDimLightContainer'");
        target.mDimLightContainer = finder.castView(view, R.id.rl_control_dim_item_bottom, "field 'mDimLightContainer'");
        view = finder.findRequiredView(source, R.id.dim_starRatingView, "field 'mDimLightSV'");
        target.mDimLightSV = finder.castView(view, R.id.dim_starRatingView, "field 'mDimLightSV'");
        // The step buttons are held as plain View, so the found view is stored without a cast.
        view = finder.findRequiredView(source, R.id.v_dim_less, "field 'vDimLes'");
        target.vDimLes = view;
        view = finder.findRequiredView(source, R.id.v_dim_plus, "field 'vDimPlus'");
        target.vDimPlus = view;
        view = finder.findRequiredView(source, R.id.tv_dim_per, "field 'tvDimPer'");
        target.tvDimPer = finder.castView(view, R.id.tv_dim_per, "field 'tvDimPer'");
        view = finder.findRequiredView(source, R.id.dim_turn_container, "field 'mDimTurnContainer'");
        target.mDimTurnContainer = finder.castView(view, R.id.dim_turn_container, "field 'mDimTurnContainer'");
        view = finder.findRequiredView(source, R.id.item_dim_light_turn_off_later_cb, "field 'mDimTurnOffCb'");
        target.mDimTurnOffCb = finder.castView(view, R.id.item_dim_light_turn_off_later_cb, "field 'mDimTurnOffCb'");
        view = finder.findRequiredView(source, R.id.item_dim_light_turn_off_later_rl, "field 'mDimTurnOffRl' and method 'onItemClick'");
        target.mDimTurnOffRl = finder.castView(view, R.id.item_dim_light_turn_off_later_rl, "field 'mDimTurnOffRl'");
        ((View) view).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onItemClick(p0);
            }
        });
        // These fields are the ones the activity uses for the dim-then-turn-off option, as opposed
        // to the dim-only fields bound above.
        view = finder.findRequiredView(source, R.id.starRatingView, "field 'mDimTurnOffSV'");
        target.mDimTurnOffSV = finder.castView(view, R.id.starRatingView, "field 'mDimTurnOffSV'");
        view = finder.findRequiredView(source, R.id.v_less, "field 'vLess'");
        target.vLess = view;
        view = finder.findRequiredView(source, R.id.v_plus, "field 'vPlus'");
        target.vPlus = view;
        view = finder.findRequiredView(source, R.id.tv_per, "field 'tvPer'");
        target.tvPer = finder.castView(view, R.id.tv_per, "field 'tvPer'");
        view = finder.findRequiredView(source, R.id.seekbar, "field 'seekbar'");
        target.seekbar = finder.castView(view, R.id.seekbar, "field 'seekbar'");
        view = finder.findRequiredView(source, R.id.tv_custom_time, "field 'tvCustomTime'");
        target.tvCustomTime = finder.castView(view, R.id.tv_custom_time, "field 'tvCustomTime'");
        view = finder.findRequiredView(source, R.id.tv_dim_min_only_dim, "field 'tvDimMinOnlyDim'");
        target.tvDimMinOnlyDim = finder.castView(view, R.id.tv_dim_min_only_dim, "field 'tvDimMinOnlyDim'");
        view = finder.findRequiredView(source, R.id.tv_dim_max_only_dim, "field 'tvDimMaxOnlyDim'");
        target.tvDimMaxOnlyDim = finder.castView(view, R.id.tv_dim_max_only_dim, "field 'tvDimMaxOnlyDim'");
        view = finder.findRequiredView(source, R.id.tv_dim_min_turnoff, "field 'tvDimMinTurnOff'");
        target.tvDimMinTurnOff = finder.castView(view, R.id.tv_dim_min_turnoff, "field 'tvDimMinTurnOff'");
        view = finder.findRequiredView(source, R.id.tv_dim_max_turnoff, "field 'tvDimMaxTurnOff'");
        target.tvDimMaxTurnOff = finder.castView(view, R.id.tv_dim_max_turnoff, "field 'tvDimMaxTurnOff'");
        view = finder.findRequiredView(source, R.id.tv_min_turnoff, "field 'tvMinTurnOff'");
        target.tvMinTurnOff = finder.castView(view, R.id.tv_min_turnoff, "field 'tvMinTurnOff'");
        view = finder.findRequiredView(source, R.id.tv_max_turnoff, "field 'tvMaxTurnOff'");
        target.tvMaxTurnOff = finder.castView(view, R.id.tv_max_turnoff, "field 'tvMaxTurnOff'");
        // The next button is only a click target, so no field holds it and unbind has nothing to
        // clear for it.
        view = finder.findRequiredView(source, R.id.btn_next, "method 'onNextClick'");
        ((View) view).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNextClick();
            }
        });
    }

    /**
     * Only the fields are nulled. The listeners attached in bind stay on their views and still
     * reach target through their anonymous classes.
     */
    @Override
    public void unbind(T target) {
        target.mLowVersionContainer = null;
        target.mTurnOffCb = null;
        target.mTurnOffRl = null;
        target.mDimLightRl = null;
        target.mDimLightCb = null;
        target.mDimLightContainer = null;
        target.mDimLightSV = null;
        target.vDimLes = null;
        target.vDimPlus = null;
        target.tvDimPer = null;
        target.mDimTurnContainer = null;
        target.mDimTurnOffCb = null;
        target.mDimTurnOffRl = null;
        target.mDimTurnOffSV = null;
        target.vLess = null;
        target.vPlus = null;
        target.tvPer = null;
        target.seekbar = null;
        target.tvCustomTime = null;
        target.tvDimMinOnlyDim = null;
        target.tvDimMaxOnlyDim = null;
        target.tvDimMinTurnOff = null;
        target.tvDimMaxTurnOff = null;
        target.tvMinTurnOff = null;
        target.tvMaxTurnOff = null;

    }
}
