/*
 * Shows four sensor-function rows and turns a tap into the start of an IFTTT rule setup. Each
 * handler writes rule template id 17 and a do-id into PublicManager, then opens the next screen.
 * Row one sets do-id 1 and opens NamedButtonActivity. Rows two and three set do-id 2 or 3 and open
 * ChooseTimeActivity.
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

public class SensorsFuctionActivity extends BaseEuActivity {
    @Bind(R.id.tv_sensors_function1)
    TextView tvSensorsFuction1;
    @Bind(R.id.tv_sensors_function2)
    TextView tvSensorsFuction2;
    @Bind(R.id.tv_sensors_function3)
    TextView tvSensorsFuction3;
    @Bind(R.id.tv_sensors_function4)
    TextView tvSensorsFuction4;

    @Override
    public void initView() {
        setContentView(R.layout.activity_sensors_fuction);
        ButterKnife.bind(this);
        // Two styled texts are built, one from turn_on and one from turn_off, each with text_blue.
        // Rows one and three share the first, and rows two and four share the second.
        SpannableStringBuilder stringBuilder = new StringFormatUtil(this,getString(R.string.sensor_function_txt1),getString(R.string.turn_on),R.color.text_blue).fillColor().getResult();
        SpannableStringBuilder stringBuilder1 = new StringFormatUtil(this,getString(R.string.sensor_function_txt2),getString(R.string.turn_off),R.color.text_blue).fillColor().getResult();
        tvSensorsFuction1.setText(stringBuilder);
        tvSensorsFuction2.setText(stringBuilder1);
        tvSensorsFuction3.setText(stringBuilder);
        tvSensorsFuction4.setText(stringBuilder1);
    }

    @Override
    public void initTitleBar() {
        setTitle(getString(R.string.sensor_function));
        setLeftButtonDefaultClick();
    }

    @Override
    public void initData() {
        super.initData();
    }

    @OnClick(R.id.rl_sensors_function1)
    public void onFunction1Clicked() {
        // The template id and the do-id are both written before forward opens the next screen.
        new PublicManager().UPDATE_IFTTT_RULETMPID(17);
        new PublicManager().UPDATE_IFTTT_DOID(1);
        forward(NamedButtonActivity.class);
    }

    @OnClick({R.id.rl_sensors_function2, R.id.rl_sensors_function3})
    public void onFunction2Clicked(View view) {
        // doid stays 0 only if this handler receives a view other than the two bound rows.
        int doid=0;
        switch (view.getId()){
            case R.id.rl_sensors_function2:
                doid=2;
                break;
            case R.id.rl_sensors_function3:
                doid=3;
                break;
            default:
                break;
        }

        new PublicManager().UPDATE_IFTTT_RULETMPID(17);
        new PublicManager().UPDATE_IFTTT_DOID(doid);
        forward(ChooseTimeActivity.class);
    }

}
