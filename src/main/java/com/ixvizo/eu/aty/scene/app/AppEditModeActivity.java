package com.ixvizo.eu.aty.scene.app;

import com.ixvizo.eu.R;
import com.ixvizo.eu.adapter.scene.AppEditModeAdapter;
import com.ixvizo.eu.aty.BaseRecyclerViewActivity;
import com.ixvizo.sdk.device.Panel;
import com.ixvizo.sdk.manger.PublicManager;
import com.ixvizo.sdk.model.Button;

import java.util.ArrayList;
import java.util.List;

/**
 * APP场景列表 编辑模式
 * Opened by the edit button of AppScenesActivity. It lists the four buttons of the area's app
 * panel; a tap opens the scene setup of that button (AppEditModeAdapter), whether it is set or not,
 * where the scene list itself would run it.
 */
public class AppEditModeActivity extends BaseRecyclerViewActivity {

    private AppEditModeAdapter adapter;
    private List<Button> mData = new ArrayList<>();

    @Override
    protected void recyclerViewRefresh() {

    }

    @Override
    public void initTitleBar() {
        setLeftButtonDefaultClick();
        setTitle(getString(R.string.edit_mode));
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_base_recyclerview_and_btn);
        setIsRefresh(false);
        super.initView();
    }

    @Override
    public void initData() {
        super.initData();
        // The adapter always shows four rows, so it gets the buttons from the start.
        mData = ((Panel) new PublicManager().GET_CURRENT_DEVICE()).getButtons();
        adapter = new AppEditModeAdapter(this, mData);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Reloads the buttons on every resume, so a name set in the scene setup shows here. The current
     * device is the app panel (PanelVirtualAPP) that ScenesActivity chose.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mData = ((Panel) new PublicManager().GET_CURRENT_DEVICE()).getButtons();
        adapter.setData(mData);
    }
}
