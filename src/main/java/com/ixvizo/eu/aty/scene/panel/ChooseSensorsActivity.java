/*
 * Lets the user pick which motion-capable sensors trigger a panel scene, then stores the choice
 * through PublicManager and moves on in the scene setup flow. initData builds one ChooseSensor row
 * per sensor, preselecting the first ten or, in edit mode, the ones already saved as triggers, and
 * the adapter shows that list. On Next the chosen devices are counted: more than ten shows a
 * warning, scene and app panels may go on with none by skipping, and auto panels need at least
 * one. Chosen sensors go on to NobodyDetectedActivity, while skipping clears the triggers and
 * opens NamedButtonActivity.
 */
package com.ixvizo.eu.aty.scene.panel;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixvizo.eu.R;
import com.ixvizo.eu.adapter.scene.ChooseSensorsAdapter;
import com.ixvizo.eu.aty.base.BaseEuActivity;
import com.ixvizo.eu.constant.common;
import com.ixvizo.eu.util.DaylightUtil;
import com.ixvizo.eu.util.ListUtil;
import com.ixvizo.eu.view.dialog.CommonDialog;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.device.PanelEuScene;
import com.ixvizo.sdk.device.PanelVirtualAPP;
import com.ixvizo.sdk.device.PanelVirtualAuto;
import com.ixvizo.sdk.manger.PublicManager;
import com.ixvizo.sdk.model.TriggerActionIfttt;

import java.util.ArrayList;
import java.util.List;

public class ChooseSensorsActivity extends BaseEuActivity {

    /**
     * Intent extra key; initData reads it as a boolean that defaults to false.
     */
    public static String IS_EDIT = "isedit";
    @Bind(R.id.choose_sensors_recycleview)
    RecyclerView recyclerView;

    /**
     * Current panel device from PublicManager, assigned in initData; its subtype picks the
     * title-bar and Next button behaviour.
     */
    BaseControlDevice device;

    private ChooseSensorsAdapter mAdapter;
    /**
     * Row list shared with the adapter; rows are appended in initData and their flags read back in
     * onBtnNextClicked.
     */
    private List<ChooseSensor> mData = new ArrayList<>();
    private  Boolean isedit = false;

    @Override
    public void initView() {
        setContentView(R.layout.activity_choose_sensors);
        ButterKnife.bind(this);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);

        mAdapter = new ChooseSensorsAdapter(this, mData);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void initTitleBar() {
        setTitle(getString(R.string.choose_sensors));
        setLeftButtonDefaultClick();
        // Reads the device field, so the Skip button appears only if initData has already assigned
        // a PanelEuScene or PanelVirtualAPP.
        if (device instanceof PanelEuScene || device instanceof PanelVirtualAPP) {
            setRightButtonClick(getString(R.string.skip), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    skip();
                }
            });
        }
    }

    private void skip() {
        // Skipping saves an empty trigger list and fixed rule values, then jumps to
        // NamedButtonActivity without passing through NobodyDetectedActivity.
        new PublicManager().UPDATE_IFTTT_TRIGGERS(new ArrayList<BaseControlDevice>());
        new PublicManager().UPDATE_IFTTT_DOID(12);
        new PublicManager().UPDATE_IFTTT_RULETMPID(17);
        forward(NamedButtonActivity.class);
    }

    @Override
    public void initData() {
        super.initData();
        isedit = getIntent().getBooleanExtra(IS_EDIT, false);
        device = new PublicManager().GET_CURRENT_DEVICE();
        // Sensors are sorted by SKU and name before numbering, so that order decides which ten are
        // preselected.
        List<BaseControlDevice> deviceList = ListUtil.sortListBySkuAndName(DaylightUtil.obtainCanMotionSensor());
        int i = 0;
        for (BaseControlDevice device : deviceList) {
            i++;
            ChooseSensor chooseSensor = new ChooseSensor();
            // i is counted from 1, so the first ten sorted sensors start selected; with 12
            // sensors, rows 1 to 10 are selected and rows 11 and 12 are not.
            if (i <= 10) {
                chooseSensor.setChose(true);
            } else {
                chooseSensor.setChose(false);
            }
            chooseSensor.setDevice(device);
            mData.add(chooseSensor);
        }
        // Edit mode replaces the default selection: a sensor is selected only if its MAC matches
        // a saved trigger, ignoring case.
        if(isedit) {
            TriggerActionIfttt  triggerActionIfttt = new PublicManager().GET_TRIGGER_ACTION_IFTTT();
            if(triggerActionIfttt != null) {
                List<BaseControlDevice> chooseSensors = triggerActionIfttt.getTriggerDevices();
                for(int j = 0;j<mData.size();j++) {
                    boolean exist = false;
                    for(int k = 0;k< chooseSensors.size();k++) {
                        if(mData.get(j).getDevice().getMac().equalsIgnoreCase(chooseSensors.get(k).getMac())) {
                            exist = true;
                            break;
                        }
                    }
                    mData.get(j).setChose(exist);
                }
            }
        }
        mAdapter.setData(mData);
    }

    @OnClick(R.id.button_next)
    public void onBtnNextClicked() {
        List<BaseControlDevice> choseDevices = new ArrayList<BaseControlDevice>();
        for (ChooseSensor chooseSensor : mData) {
            if (chooseSensor.isChose()) {
                choseDevices.add(chooseSensor.getDevice());
            }
        }

        int choseDevicesCount = choseDevices.size();
        // Eleven chosen sensors show the at-most dialog with 10 filled in and nothing is saved or
        // opened.
        if (choseDevicesCount > 10) {
            String dialogDesc = String.format(getString(R.string.tip_chose_sensors_at_most), 10);
            new CommonDialog(this, dialogDesc, R.string.ok).createDialog().show();
        } else if (device instanceof PanelEuScene || device instanceof PanelVirtualAPP) {
            // For scene and app panels an empty selection is allowed and is handled like the Skip
            // button.
            if (choseDevicesCount > 0) {
                forwordNamedButtonActivity(choseDevices);
            } else {
                skip();
            }
        } else if (device instanceof PanelVirtualAuto) {
            Log.v("liu_scene", "ChoseSensorsActivity---自动场景");
            // Auto panels need at least one sensor; for any other device type the button does
            // nothing.
            if (choseDevicesCount<=0) {
                new CommonDialog(this, R.string.tip_chose_1_sensor_at_least, R.string.ok).createDialog().show();
            } else {
                forwordNamedButtonActivity(choseDevices);
            }
        }
    }

    /**
     * Saves the chosen devices as the triggers, then opens NobodyDetectedActivity, passing this
     * screen's edit flag and the incoming copy flag (false when absent).
     */
    private void forwordNamedButtonActivity(List<BaseControlDevice> choseDevices) {
        new PublicManager().UPDATE_IFTTT_TRIGGERS(choseDevices);
        Bundle bundle = new Bundle();
        bundle.putBoolean(NobodyDetectedActivity.IS_EDIT,isedit);
        bundle.putBoolean(common.ISCOPY, getIntent().getBooleanExtra(common.ISCOPY, false));
        forward(NobodyDetectedActivity.class, bundle);
    }

    /**
     * One list row: a sensor plus its selected flag, which the adapter and onBtnNextClicked read.
     */
    public class ChooseSensor {
        private BaseControlDevice device;
        private boolean isChose;

        public boolean isChose() {
            return isChose;
        }

        public void setChose(boolean chose) {
            isChose = chose;
        }

        public BaseControlDevice getDevice() {
            return device;
        }

        public void setDevice(BaseControlDevice device) {
            this.device = device;
        }
    }
}
