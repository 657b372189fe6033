/*
 * Shows the time choices for a scene step and saves the one picked. initView sets each row's text
 * to a sentence with its duration phrase colored blue. A tap on one of the three fixed rows stores
 * 5, 10 or 20 minutes through PublicManager.UPDATE_IFTTT_PARM and opens NamedButtonActivity, while
 * the custom-time view opens CustomTimeActivity, where no value is stored here.
 */
package com.ixvizo.eu.aty.scene.panel;

import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixvizo.eu.R;
import com.ixvizo.eu.aty.base.BaseEuActivity;
import com.ixvizo.eu.util.StringFormatUtil;
import com.ixvizo.sdk.manger.PublicManager;

public class ChooseTimeActivity extends BaseEuActivity {

    @Bind(R.id.tv_choose_time1)
    TextView tvChooseTime1;

    @Bind(R.id.tv_choose_time2)
    TextView tvChooseTime2;

    @Bind(R.id.tv_choose_time3)
    TextView tvChooseTime3;

    @Bind(R.id.tv_choose_time4)
    TextView tvChooseTime4;

    @Override
    public void initView() {
        setContentView(R.layout.activity_choose_time);
        ButterKnife.bind(this);
        SpannableStringBuilder stringBuilder;
        // StringFormatUtil combines each row's sentence with its duration label and colors the
        // label with text_blue; the fourth row uses the specified-time label.
        stringBuilder = new StringFormatUtil(this, getString(R.string.choose_time_txt1), getString(R.string.five_minutes), R.color.text_blue).fillColor().getResult();
        SpannableStringBuilder stringBuilder2;
        stringBuilder2= new StringFormatUtil(this, getString(R.string.choose_time_txt2), getString(R.string.ten_minutes), R.color.text_blue).fillColor().getResult();
        SpannableStringBuilder stringBuilder3;
        stringBuilder3 = new StringFormatUtil(this, getString(R.string.choose_time_txt3), getString(R.string.twenty_minutes), R.color.text_blue).fillColor().getResult();
        SpannableStringBuilder stringBuilder4;
        stringBuilder4 = new StringFormatUtil(this, getString(R.string.choose_time_txt4), getString(R.string.specified_time), R.color.text_blue).fillColor().getResult();
        tvChooseTime1.setText(stringBuilder);
        tvChooseTime2.setText(stringBuilder2);
        tvChooseTime3.setText(stringBuilder3);
        tvChooseTime4.setText(stringBuilder4);
    }

    @Override
    public void initTitleBar() {
        setTitle(getString(R.string.choose_time));
        setLeftButtonDefaultClick();
    }

    @Override
    public void initData() {
        super.initData();


    }

    @OnClick({R.id.rl_choose_time1, R.id.rl_choose_time2, R.id.rl_choose_time3})
    public void onChooseTimeClicked(View view) {
        // Only the three bound row ids reach this handler, so each of them replaces the 0 with 5,
        // 10 or 20 before it is stored.
        int minuteValue = 0;
        switch (view.getId()) {
            case R.id.rl_choose_time1:
                minuteValue = 5;
                break;
            case R.id.rl_choose_time2:
                minuteValue = 10;
                break;
            case R.id.rl_choose_time3:
                minuteValue = 20;
                break;
        }
        new PublicManager().UPDATE_IFTTT_PARM(minuteValue);
        forward(NamedButtonActivity.class);
    }

    /**
     * The custom-time row stores no minute value here; CustomTimeActivity is opened without
     * extras.
     */
    @OnClick(R.id.setting_custom_time_view)
    public void onCustomTimeClicked() {
        forward(CustomTimeActivity.class);
    }
}
