/*
 * Second step in picking a module scene for a panel button. It shows the rooms of the plan chosen
 * in PanelSelectPlanActivity, looked up by the PLANPOSITION extra (default 0). A tap opens
 * PanelSelectSceneActivity with the button position, the plan position and the tapped room's
 * position. The refresh, progress and notify hooks of BaseDeviceListActivity are left empty.
 */
package com.ixvizo.eu.aty.scene.panel;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixvizo.eu.R;
import com.ixvizo.eu.adapter.SelectAreaAdapter;
import com.ixvizo.eu.aty.BaseDeviceListActivity;
import com.ixvizo.eu.constant.common;
import com.ixvizo.sdk.manger.PublicManager;
import com.ixvizo.sdk.model.SceneModule;

import java.util.List;

public class PanelSelectAreaActivity extends BaseDeviceListActivity implements SelectAreaAdapter.OnNameClickListener {

    @Bind(R.id.recyclerview)
    RecyclerView recyclerview;
    @Bind(R.id.swiperefreshlayout)
    SwipeRefreshLayout swipeRefreshLayout;

    private SelectAreaAdapter adapter;
    private PublicManager publicManager = new PublicManager();
    /**
     * Loaded by whichever of initTitleBar and initData runs first; the null check stops the second
     * one from looking it up again.
     */
    SceneModule.ModulePlan modulePlan;

    @Override
    public void initTitleBar() {
        setLeftButtonDefaultClick();
        int planposition = getIntent().getIntExtra(common.PLANPOSITION,0);
        if (modulePlan == null){
            // The plan index comes straight from the extra, so an index past the end of the list
            // throws IndexOutOfBoundsException.
            modulePlan = publicManager.getSceneModule().getModulePlans().get(planposition);
        }
        setTitle(modulePlan.getName());
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_panel_select_area);
        setIsRefresh(false);
        ButterKnife.bind(this);
        super.initView();
    }

    @Override
    public void initData() {
        super.initData();
        int planposition = getIntent().getIntExtra(common.PLANPOSITION,0);
        if (modulePlan == null){
            modulePlan = publicManager.getSceneModule().getModulePlans().get(planposition);
        }
        List<SceneModule.ModuleRoom> rooms = modulePlan.getRooms();
        adapter = new SelectAreaAdapter(this, rooms);
        recyclerview.setAdapter(adapter);
    }

    @Override
    public void initEvent() {
        // adapter is only created in initData, so initData must run before this.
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
        // The button and plan positions are passed on unchanged from this activity's own intent (0
        // if absent), and the tapped row becomes AREAPOSITION.
        Bundle bundle = new Bundle();
        bundle.putInt(common.BUTTONPOSITION,getIntent().getIntExtra(common.BUTTONPOSITION,0));
        bundle.putInt(common.PLANPOSITION,getIntent().getIntExtra(common.PLANPOSITION,0));
        bundle.putInt(common.AREAPOSITION,position);
        forward(PanelSelectSceneActivity.class,bundle);
    }
}
