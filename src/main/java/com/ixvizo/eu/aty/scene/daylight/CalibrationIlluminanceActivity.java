/*
 * Shows the illuminance calibration requirement in the daylight rule setup. initView inflates the
 * layout and binds the two text views, and initData must run after that binding to fill them with
 * the 22sp heading and its body text. The next button then opens the threshold screen.
 */
package com.ixvizo.eu.aty.scene.daylight;

import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixvizo.eu.R;
import com.ixvizo.eu.aty.base.BaseEuActivity;

public class CalibrationIlluminanceActivity extends BaseEuActivity {
    @Bind(R.id.requirement_title_txt)
    TextView mRequirementTitleTxt;
    @Bind(R.id.requirement_content_txt)
    TextView mRequirementContentTxt;

    @Override
    public void initTitleBar() {
        setTitle(getString(R.string.Calibration_Illuminance));
        setLeftButtonDefaultClick();
    }





    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_calibration_illuminance);
        ButterKnife.bind(this);
    }

    @Override
    public void initData() {
        super.initData();
        mRequirementTitleTxt.setTextSize(22.0F);
        mRequirementTitleTxt.setText(R.string.label_requirement);
        mRequirementContentTxt.setText(R.string.label_requirement_content);
    }

    /**
     * Passes no extras, because the chosen sensor is already held in DaylightUtil from the
     * previous screen.
     */
    @OnClick(2131624100)
    public void OnNextBtnClick() {
        forward(SetThresholdActivity.class);
    }
}
