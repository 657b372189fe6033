/*
 * Sensor parameter screen that swaps in its own layout and empties the parent's device query and
 * event setup, leaving one button that opens SensorReportSetActivity.
 */
package com.ixvizo.eu.aty;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixvizo.eu.R;

/**
 * 传感器参数设置
 *
 */
public class ReportParamSettingActivity extends ParamSettingActivity {

    @Override
    public void initView() {
        setContentView(R.layout.activity_report_param_settings);
        ButterKnife.bind(this);
    }

    @Override
    protected void query() {
        // 不需要查询设备参数
    }

    @Override
    public void initEvent() {

    }

    @OnClick(R.id.sensor_report_btn)
    public void report() {
        forward(SensorReportSetActivity.class);
    }
}
