/*
 * Shows live readings of a daylight sensor device, reusing the refresh and device-sync flow
 * inherited from ElectricRelayActivity. initData fetches the current device from PublicManager
 * into the sensor field before the parent's initData runs. Each device passed to sysnDeviceState
 * is drawn by refreshData. Lux, humidity and temperature are always written. The remaining rows
 * depend on the device subtype: CO2 and VOC for SensorDaylightCO2, PM2.5 for SensorDaylightPM25,
 * and motion for anything else. The CO2, VOC and PM2.5 helpers map a numeric level to a localized
 * label and a colour.
 */
package com.ixvizo.eu.aty;

import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvizo.eu.R;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.device.SensorDaylightCO2;
import com.ixvizo.sdk.device.SensorDaylightPM25;
import com.ixvizo.sdk.device.SensorMotionDaylight;
import com.ixvizo.sdk.manger.PublicManager;

public class SensorSettingActivity extends ElectricRelayActivity {

    /**
     * One TextView per reading; the optional ones sit inside LinearLayout rows that refreshData
     * reveals by casting each view's parent.
     */
    TextView mHumTxt, mTempTxt, mLuxTxt, mPm25Txt, mMotionTxt, mCo2Txt, mVocTxt;
    /**
     * Device fetched in initData; the level helpers read this field and cast it to the subtype
     * that refreshData detected.
     */
    private SensorMotionDaylight sensor;

    @Override
    public void initView() {
        setContentView(R.layout.activity_sensor_setting);
        mLuxTxt = findViewById(R.id.sensor_lux_txt);
        mHumTxt = findViewById(R.id.sensor_hum_txt);
        mTempTxt = findViewById(R.id.sensor_temp_txt);
        mPm25Txt = findViewById(R.id.sensor_pm25_txt);
        mMotionTxt = findViewById(R.id.sensor_motion_txt);
        mCo2Txt = findViewById(R.id.sensor_co2_txt);
        mVocTxt = findViewById(R.id.sensor_voc_txt);
        // Fills the inherited swipeRefreshLayout field from this layout, because this initView
        // replaces the parent's and does not call super.
        swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swiperefreshlayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.main_color);
    }

    @Override
    public void initData() {
        // The cast throws ClassCastException if the current device is not a SensorMotionDaylight.
        // It runs before super.initData, so the field is set by the time the parent's data setup
        // runs.
        sensor =  (SensorMotionDaylight)new PublicManager().GET_CURRENT_DEVICE();
        super.initData();
    }

    private void refreshData(SensorMotionDaylight sensor){
        mLuxTxt.setText(String.format(getString(R.string.bright), String.valueOf(sensor.getDaylight())));
        mHumTxt.setText(String.format(getString(R.string.label_pre), String.valueOf(sensor.getHumidity())));
        mTempTxt.setText(String.format(getString(R.string.tem), String.valueOf(sensor.getTemp())));
        // The CO2 subtype is tested before PM2.5, so a device matching both gets the CO2 and VOC
        // rows. Rows are only made visible here and never hidden again.
        if(sensor instanceof SensorDaylightCO2){
            ((LinearLayout)mCo2Txt.getParent()).setVisibility(View.VISIBLE);
            ((LinearLayout)mVocTxt.getParent()).setVisibility(View.VISIBLE);
            getCo2State();
            getVocState();
        }else if(sensor instanceof SensorDaylightPM25){
            ((LinearLayout)mPm25Txt.getParent()).setVisibility(View.VISIBLE);
            getPm25State();
        }else{
            ((LinearLayout)mMotionTxt.getParent()).setVisibility(View.VISIBLE);
            // The motion text switches between the motion and no-motion labels according to
            // isPeopleIn.
            mMotionTxt.setText(sensor.isPeopleIn() ? R.string.motion : R.string.label_sensor_no_motion);
        }
    }

    private void getCo2State(){
        // These defaults stay when the level matches no case: an empty label and black text.
        // Example: level 2 gives the lightly label and colour, so the row reads the formatted CO2
        // value, two spaces, then that label.
        String state = "";
        int color = Color.BLACK;
        switch (((SensorDaylightCO2)sensor).getCO2State()){
            case 0:
                state = getString(R.string.label_co2_excellent);
                color= getResources().getColor(R.color.sensor_state_excellent);
            break;
            case 1:
                state =  getString(R.string.label_co2_good);
                color= getResources().getColor(R.color.sensor_state_good);
            break;
            case 2:
                state =  getString(R.string.label_co2_lightly);
                color= getResources().getColor(R.color.sensor_state_lightly);
            break;
            case 3:
                state =  getString(R.string.label_co2_moderately);
                color= getResources().getColor(R.color.sensor_state_moderately);
            break;
        }
        mCo2Txt.setTextColor(color);
        mCo2Txt.setText(String.format(getString(R.string.label_co2_value), String.valueOf(((SensorDaylightCO2)sensor).getCo2())) + "  "+state);
    }

    private void getVocState(){
        String state = "";
        int color = Color.BLACK;
        // The VOC row shows only the level label with no numeric value, unlike the CO2 and PM2.5
        // rows.
        switch (((SensorDaylightCO2)sensor).getVoc()){
            case 0:
                state = getString(R.string.label_voc_excellent);
                color= getResources().getColor(R.color.sensor_state_excellent);
            break;
            case 1:
                state =  getString(R.string.label_voc_good);
                color= getResources().getColor(R.color.sensor_state_good);
            break;
            case 2:
                state =  getString(R.string.label_voc_lightly);
                color= getResources().getColor(R.color.sensor_state_lightly);
            break;
            case 3:
                state =  getString(R.string.label_voc_moderately);
                color= getResources().getColor(R.color.sensor_state_moderately);
            break;
        }
        mVocTxt.setTextColor(color);
        mVocTxt.setText(state);
    }

    private void getPm25State(){
        String state = "";
        int color = Color.BLACK;
        // PM2.5 has six levels, 0 to 5, adding heavily and severely to the four used for CO2; any
        // other level leaves an empty label in black.
        switch (((SensorDaylightPM25)sensor).getPM25State()){
            case 0:
                state = getString(R.string.label_pm25_excellent);
                color= getResources().getColor(R.color.sensor_state_excellent);
            break;
            case 1:
                state =  getString(R.string.label_pm25_good);
                color= getResources().getColor(R.color.sensor_state_good);
            break;
            case 2:
                state =  getString(R.string.label_pm25_lightly);
                color= getResources().getColor(R.color.sensor_state_lightly);
            break;
            case 3:
                state =  getString(R.string.label_pm25_moderately);
                color= getResources().getColor(R.color.sensor_state_moderately);
            break;
            case 4:
                state =  getString(R.string.label_pm25_heavily);
                color= getResources().getColor(R.color.sensor_state_heavily);
            break;
            case 5:
                state =  getString(R.string.label_pm25_severely);
                color= getResources().getColor(R.color.sensor_state_severely);
            break;
        }
        mPm25Txt.setTextColor(color);
        mPm25Txt.setText(String.format(getString(R.string.label_pm25_value), String.valueOf(((SensorDaylightPM25)sensor).getPm25())) + "  "+state);
    }

    @Override
    protected void sysnDeviceState(BaseControlDevice sensor) {
        refreshData((SensorMotionDaylight)sensor);
    }
}
