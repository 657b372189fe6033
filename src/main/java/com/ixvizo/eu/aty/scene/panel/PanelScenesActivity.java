/*
 * Lists the current room's PanelEuScene devices and keeps the list current. initData loads the
 * list into PanelScenesAdapter. A receiver registered in initView reloads it on every "NOTIFY"
 * broadcast until onDestroy unregisters it.
 */
package com.ixvizo.eu.aty.scene.panel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixvizo.eu.R;
import com.ixvizo.eu.adapter.scene.PanelScenesAdapter;
import com.ixvizo.eu.aty.base.BaseEuActivity;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.device.PanelEuScene;
import com.ixvizo.sdk.manger.PublicManager;

import java.util.List;

public class PanelScenesActivity extends BaseEuActivity {

    private MyBroadCastReceiver receiver;
    private PanelScenesAdapter mAdapter;
    private List<BaseControlDevice> panels;//面板实体集合
    @Bind(R.id.panel_scenes_recycleview)
    RecyclerView recyclerView;


    public PanelScenesActivity() {
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_panel_scenes);
        ButterKnife.bind(this);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);

        // The adapter is built with panels as it stands at this moment; later loads reach it only
        // through setData in reGetData.
        mAdapter = new PanelScenesAdapter(this, panels);
        recyclerView.setAdapter(mAdapter);

        // Registered here and unregistered in onDestroy, so the receiver lives only as long as the
        // activity.
        receiver = new MyBroadCastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("NOTIFY");
        registerReceiver(receiver, intentFilter);
    }

    @Override
    public void initTitleBar() {
        setTitle(getString(R.string.smart_switch_scene));
        setLeftButtonDefaultClick();
    }

    @Override
    public void initData() {
        super.initData();
        reGetData();
    }

    /**
     * Each call makes a new PublicManager, asks the current room for its PanelEuScene devices and
     * hands the list to the adapter. mAdapter must already exist, because this dereferences it.
     */
    private void reGetData() {
        PublicManager publicManager = new PublicManager();
        panels = publicManager.GET_CURRENT_ROOM().REFRESH_DATA(PanelEuScene.class);
        mAdapter.setData(panels);
    }

    /**
     * Non-static inner class, so it can call reGetData on the enclosing activity.
     */
    public class MyBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter admits only "NOTIFY", so this case-insensitive check passes for every
            // intent delivered here.
            if (intent.getAction().equalsIgnoreCase("NOTIFY")) {
                reGetData();
            }
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
