/*
 * Last step in picking a module scene for a panel button. It lists the scenes of the room picked
 * by PLANPOSITION and AREAPOSITION. On a tap, it records the plan as chosen and builds a list of
 * the current room's devices switched on. It then has PublicManager build the rule for the tapped
 * scene and the chosen button, and opens CustomSceneActivity in copy mode. Every lookup indexes
 * into publicManager.getSceneModule(), with 0 for a missing extra.
 */
package com.ixvizo.eu.aty.scene.panel;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixvizo.eu.R;
import com.ixvizo.eu.adapter.SelectSceneAdapter;
import com.ixvizo.eu.aty.BaseDeviceListActivity;
import com.ixvizo.eu.constant.common;
import com.ixvizo.eu.util.DaylightUtil;
import com.ixvizo.eu.util.ListUtil;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.device.Panel;
import com.ixvizo.sdk.device.Sensor;
import com.ixvizo.sdk.manger.PublicManager;
import com.ixvizo.sdk.model.Button;
import com.ixvizo.sdk.model.SceneModule;

import java.util.ArrayList;
import java.util.List;

public class PanelSelectSceneActivity extends BaseDeviceListActivity implements SelectSceneAdapter.OnNameClickListener {

    @Bind(R.id.recyclerview)
    RecyclerView recyclerview;
    private SelectSceneAdapter adapter;
    private PublicManager publicManager = new PublicManager();
    /**
     * Despite its name, this holds the room's scenes; onClick reads the tapped scene's code from
     * it.
     */
    private List<SceneModule.ModuleScene> rooms = new ArrayList<>();
    private SceneModule.ModuleRoom moduleRoom;
    /**
     * Kept in a field so onClick can look up the plan's code again.
     */
    private int planposition;
    private int areaposition;



    @Override
    public void initTitleBar() {
        setLeftButtonDefaultClick();
        planposition = getIntent().getIntExtra(common.PLANPOSITION,0);
        areaposition= getIntent().getIntExtra(common.AREAPOSITION,0);
        if (moduleRoom == null){
            moduleRoom = publicManager.getSceneModule().getModulePlans().get(planposition).getRooms().get(areaposition);
        }
        setTitle(moduleRoom.getName());
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_panel_select_scene);
        setIsRefresh(false);
        ButterKnife.bind(this);
        super.initView();
    }

    @Override
    public void initData() {
        super.initData();
        planposition = getIntent().getIntExtra(common.PLANPOSITION,0);
        areaposition= getIntent().getIntExtra(common.AREAPOSITION,0);
        if (moduleRoom == null){
            moduleRoom = publicManager.getSceneModule().getModulePlans().get(planposition).getRooms().get(areaposition);
        }
        rooms = moduleRoom.getScenes();
        adapter = new SelectSceneAdapter(this, rooms);
        recyclerview.setAdapter(adapter);
    }

    @Override
    public void initEvent() {
        adapter.setOnNameClickListener(this);
    }

    @Override
    protected void dropRefresh() {

    }

    @Override
    protected void broadCastReceiveProgress(String mac) {

    }

    @Override
    protected void broadCastReceiveNotify(Intent intent) {
    }

    @Override
    public void onClick(View v, int position) {

        String moduleID = publicManager.getSceneModule().getModulePlans().get(planposition).getCode();

        // The plan's code is recorded through updateChoosePlanId before the rule is built.
        publicManager.updateChoosePlanId(moduleID);

        // The cast requires the current device to be a Panel; any other type throws
        // ClassCastException.
        Panel panel = (Panel) publicManager.GET_CURRENT_DEVICE();
        List<BaseControlDevice> deviceList = new ArrayList<>();
        List<BaseControlDevice> actionList = publicManager.GET_CURRENT_ROOM().REFRESH_DATA(true, (short) 0, (short) 0);

        // 深clone 防止底层数据被改
        for (int i = 0; i < actionList.size(); i++) {
            // A device whose clone fails is skipped after its stack trace is printed, so
            // deviceList can be shorter than actionList.
            try {
                BaseControlDevice tempClone = (BaseControlDevice) actionList.get(i).clone();
                deviceList.add(tempClone);
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }


        // 去除传感器和面板，其余设备设置为开
        for (int i = 0; i < deviceList.size(); i++) {
            // After a removal, i-- rechecks the index the next element has shifted into. With
            // Sensor, Panel, Light, both removals happen at index 0, and Light is then switched
            // on. Only the clones change.
            if ((deviceList.get(i) instanceof Sensor) || (deviceList.get(i) instanceof Panel)) {
                deviceList.remove(i);
                i--;
            } else {
                deviceList.get(i).setSwitchState(1);
            }
        }

        // Motion sensors from DaylightUtil, sorted by SKU and name, go to the rule builder as a
        // separate list.
        List<BaseControlDevice> motionSensors = ListUtil.sortListBySkuAndName(DaylightUtil.obtainCanMotionSensor());

        String moduleSceneID = rooms.get(position).getCode();
        // BUTTONPOSITION indexes panel.getButtons() directly; a missing extra picks button 0.
        int code = getIntent().getIntExtra(common.BUTTONPOSITION,0);
        publicManager.getModuleTriggerActionIfttts(moduleSceneID, panel.getButtons().get(code), deviceList, motionSensors);

        Bundle bundle = new Bundle();
        // Only the IS_COPY flag travels in the bundle; the plan, scene, button and device data
        // were handed to PublicManager above.
        bundle.putBoolean(CustomSceneActivity.IS_COPY,true);
        forward(CustomSceneActivity.class,bundle);
    }
}
