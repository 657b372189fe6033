package com.ixvizo.eu.aty.scene.panel;

import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixvizo.eu.R;
import com.ixvizo.eu.aty.base.BaseEuActivity;
import com.ixvizo.sdk.manger.PublicManager;

/**
 * 自定义时间
 * The "specified time" row of ChooseTimeActivity: the minutes of the sensor function, from 1 to 250
 * as for the turn-off delay of NobodyDetectedActivity. They are stored as the rule's parameter, as
 * the 5/10/20 rows do, before NamedButtonActivity saves the rule.
 */
public class CustomTimeActivity extends BaseEuActivity {

    @Bind(R.id.custom_time_txt)
    TextView tvCustomTime;
    @Bind(R.id.custom_time_seekbar)
    SeekBar seekbar;
    @Bind(R.id.custom_time_min_txt)
    TextView tvMinTime;
    @Bind(R.id.custom_time_max_txt)
    TextView tvMaxTime;

    /**
     * Minutes. The seekbar holds minuteValue - 1, so 120 sits at progress 119.
     */
    private int minuteValue = 120;

    @Override
    public void initView() {
        setContentView(R.layout.activity_custom_time);
        ButterKnife.bind(this);
    }

    @Override
    public void initTitleBar() {
        setTitle(getString(R.string.specified_time));
        setLeftButtonDefaultClick();
    }

    @Override
    public void initData() {
        super.initData();
        tvMinTime.setText(String.format(getString(R.string.percent_minute), "1"));
        tvMaxTime.setText(String.format(getString(R.string.percent_minute), "250"));
        seekbar.setProgress(minuteValue - 1);
        showMinute();
    }

    @Override
    public void initEvent() {
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                minuteValue = progress + 1;
                showMinute();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void showMinute() {
        tvCustomTime.setText(String.format(getString(R.string.percent_minute), String.valueOf(minuteValue)));
    }

    @OnClick(R.id.custom_time_next_btn)
    public void onNextClicked() {
        new PublicManager().UPDATE_IFTTT_PARM(minuteValue);
        forward(NamedButtonActivity.class);
    }
}
