/*
 * Variant of the parameter screen for TOF sensors: it uses a one-minute default normal delay,
 * always shows the sensitivity row, reads both values with the smart-parameter query, and opens
 * the TOF delay editor.
 */
package com.ixvizo.eu.aty;

import android.os.Bundle;
import android.view.View;

public class ParamSettingTofActivity extends ParamSettingActivity {
    //普通模式默认时间 1分钟
    private final static int NORMAL_MODE_TIME = 60;

    @Override
    public void initData() {
        // Set before super.initData, because the query it starts and the later clicks both use
        // normalTime.
        normalTime = NORMAL_MODE_TIME;
        super.initData();
    }

    @Override
    protected void query() {
        mSensibilityLayout.setVisibility(View.VISIBLE);
        querySmartParam(device.SUPPORT_SMART_PARAM_KEYS);
    }
    @Override
    public void initEvent() {
        super.initEvent();
        delayTimeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                if (delayTime == 0) {
                    bundle.putInt("delayTime", normalTime);
                } else {
                    bundle.putInt("delayTime", delayTime);
                }
                forward(TOFParamDelayTimeActivity.class, bundle);
            }

        });
    }
}
