/*
 * Lets the user pick exactly one daylight sensor for a rule. initData wraps every sensor from
 * DaylightUtil in a ChooseSensor entry and preselects the first, and the item-click listener keeps
 * a single entry chosen. The next button collects the chosen entries into sensors. With exactly
 * one, it becomes the rule trigger and DaylightUtil's chosen sensor before calibration opens;
 * otherwise a dialog reports that no sensor was chosen.
 */
package com.ixvizo.eu.aty.scene.daylight;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixvizo.eu.R;
import com.ixvizo.eu.adapter.scene.ChooseDaylightAdapter;
import com.ixvizo.eu.aty.base.BaseEuActivity;
import com.ixvizo.eu.util.DaylightUtil;
import com.ixvizo.eu.view.dialog.CommonDialog;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.device.SensorMotionDaylight;
import com.ixvizo.sdk.manger.PublicManager;

import java.util.ArrayList;
import java.util.List;

public class ChooseDaylightActivity extends BaseEuActivity {
    private ChooseDaylightAdapter mAdapter;
    /**
     * Rebuilt on every next click from the chosen entries, so selections from earlier presses are
     * never kept.
     */
    private List<BaseControlDevice> sensors=new ArrayList<>();
    @Bind(R.id.choose_daylight_recycleview)
    RecyclerView recyclerView;
    /**
     * The adapter is given this same list instance, so changed choose flags show once
     * notifyDataSetChanged runs.
     */
    private List<ChooseSensor> chooseSensorList=new ArrayList<>();

    @Override
    public void initView() {
        setContentView(R.layout.activity_choose_daylight);
        ButterKnife.bind(this);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        mAdapter = new ChooseDaylightAdapter(this, chooseSensorList);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void initTitleBar() {
        setTitle(getString(R.string.Choose_daylight));
        setLeftButtonDefaultClick();
    }










    @Override
    public void initData() {
        super.initData();
        List<BaseControlDevice> mSensors= DaylightUtil.obtainAllSensor();
        for(BaseControlDevice controlDevice:mSensors){
            ChooseSensor chooseSensor=new ChooseSensor();
            chooseSensor.setDevice(controlDevice);
            chooseSensorList.add(chooseSensor);
        }
        // the first sensor is preselected
        if (!chooseSensorList.isEmpty()) {
            // Skipped when there are no sensors, which leaves nothing chosen, so the next button
            // shows the dialog.
            chooseSensorList.get(0).setChoose(true);
        }
        mAdapter.setData(chooseSensorList);


    }

    @Override
    public void initEvent() {
        super.initEvent();
        mAdapter.setAdapterListener(new ChooseDaylightAdapter.OnItemClickListener() {
            @Override
            public void onItemCilck(int position) {
                // Clears every other entry, so clicking position 2 in a list of four leaves only
                // index 2 chosen. The whole list is redrawn because the old and the new row both
                // change.
                for(int i=0;i<chooseSensorList.size();i++){
                    if(position==i){
                        chooseSensorList.get(i).setChoose(true);
                    }else {
                        chooseSensorList.get(i).setChoose(false);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @OnClick(2131624081)
    public void OnNextBtnClick() {
        if (sensors != null) {
            if (sensors.size() > 0) {
                sensors.clear();
            }
            for(ChooseSensor controlDevice:chooseSensorList){
                if(controlDevice.isChoose()){
                    sensors.add(controlDevice.getDevice());
                }
            }
            // One entry is preselected and clicks keep exactly one chosen, so the count here is 1
            // whenever a sensor exists and 0 for an empty list.
            if (sensors.size() != 1) {
                new CommonDialog(this, R.string.no_sensor_dialog, R.string.ok)
                        .createDialog().show();
            } else {
                new PublicManager().UPDATE_IFTTT_TRIGGERS(sensors);
                // The chosen device must be a SensorMotionDaylight; any other type throws
                // ClassCastException here.
                DaylightUtil.setChooseSensor( (SensorMotionDaylight) sensors.get(0));
                forward(CalibrationIlluminanceActivity.class);
            }
        }
    }



    /**
     * Pairs a sensor device with the selection flag that the click listener and the next handler
     * work on.
     */
    public class ChooseSensor{
        private BaseControlDevice device;
        private boolean isChose;

        public boolean isChoose() {
            return isChose;
        }

        public void setChoose(boolean choose) {
            isChose = choose;
        }

        public BaseControlDevice getDevice() {
            return device;
        }

        public void setDevice(BaseControlDevice device) {
            this.device = device;
        }
    }
}
