/*
 * Entry screen for light parameter settings; its single fade-setting button opens
 * CctFadeSetActivity.
 */
package com.ixvizo.eu.aty;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixvizo.eu.R;
import com.ixvizo.eu.aty.base.BaseEuActivity;

public class CctParamSettingActivity extends BaseEuActivity
{

    @Override
    public void initTitleBar ()
    {
        setLeftButtonDefaultClick();
    }

    @Override
    public void initView ()
    {
        setContentView(R.layout.activity_cct_fade_settings);
        ButterKnife.bind(this);
    }

    @OnClick(R.id.fade_setting_btn)
    public void fadeSetting ()
    {
        // Opens the fade-time screen through the base activity's forward helper.
        forward(CctFadeSetActivity.class);
    }
}
