/*
 * First step in picking a module scene for a panel button. It lists the scene module's plans. A
 * tap passes the incoming BUTTONPOSITION, plus the tapped plan's index as PLANPOSITION, to
 * PanelSelectAreaActivity. It reuses the area-selection layout, with refresh turned off and the
 * base class's refresh and broadcast hooks left empty.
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
import com.ixvizo.eu.adapter.SelectPlanAdapter;
import com.ixvizo.eu.aty.BaseDeviceListActivity;
import com.ixvizo.eu.constant.common;
import com.ixvizo.sdk.manger.PublicManager;
import com.ixvizo.sdk.model.SceneModule;

import java.util.ArrayList;
import java.util.List;

public class PanelSelectPlanActivity extends BaseDeviceListActivity implements SelectPlanAdapter.OnNameClickListener {

    @Bind(R.id.recyclerview)
    RecyclerView recyclerview;
    @Bind(R.id.swiperefreshlayout)
    SwipeRefreshLayout swipeRefreshLayout;

    private SelectPlanAdapter adapter;
    private PublicManager publicManager = new PublicManager();
    private SceneModule sceneModule;
    /**
     * Starts empty and is replaced by the module's own list in initData.
     */
    private List<SceneModule.ModulePlan> plans = new ArrayList<>();

    @Override
    public void initTitleBar() {
        setLeftButtonDefaultClick();
        // Whichever of initTitleBar and initData runs first fetches sceneModule; the title itself
        // does not use it.
        if (sceneModule == null){
            sceneModule = publicManager.getSceneModule();
        }
        setTitle(R.string.choose_moudle);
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
        if (sceneModule == null){
            sceneModule = publicManager.getSceneModule();
        }
        plans = sceneModule.getModulePlans();
        // adapter exists only after this line, so initEvent depends on initData having run first.
        adapter = new SelectPlanAdapter(this, plans);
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
        Bundle bundle = new Bundle();
        // A missing BUTTONPOSITION extra is passed on as 0, and the next screens use it as a
        // button index.
        bundle.putInt(common.BUTTONPOSITION,getIntent().getIntExtra(common.BUTTONPOSITION,0));
        bundle.putInt(common.PLANPOSITION,position);
        forward(PanelSelectAreaActivity.class,bundle);
    }
}
