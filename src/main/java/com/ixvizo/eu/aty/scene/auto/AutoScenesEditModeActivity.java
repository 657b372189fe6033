/*
 * Edit-mode form of the automation scene list. It shows the current virtual auto panel's buttons
 * with the adapter's third argument set to true. Tapping a button marks it with SET_SCENE and
 * opens CustomSceneActivity instead of sending its click. Long presses do nothing, and the title
 * bar has only the back button.
 */
package com.ixvizo.eu.aty.scene.auto;

import android.view.View;

import com.ixvizo.eu.R;
import com.ixvizo.eu.adapter.scene.AutoScenesAdapter;
import com.ixvizo.eu.aty.BaseRecyclerViewActivity;
import com.ixvizo.eu.aty.scene.panel.CustomSceneActivity;
import com.ixvizo.sdk.device.PanelVirtualAuto;
import com.ixvizo.sdk.manger.PublicManager;
import com.ixvizo.sdk.model.Button;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动化场景列表 编辑模式
 */
public class AutoScenesEditModeActivity extends BaseRecyclerViewActivity {


    private AutoScenesAdapter adapter;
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
        // The cast requires the current device to be a PanelVirtualAuto, and initEvent needs the
        // adapter built here.
        PanelVirtualAuto panel = (PanelVirtualAuto) new PublicManager().GET_CURRENT_DEVICE();
        mData = panel.getButtons();


        adapter = new AutoScenesAdapter(this, mData, true);
        recyclerView.setAdapter(adapter);


    }

    @Override
    public void initEvent() {
        adapter.setAdapterListener(new AutoScenesAdapter.OnItemClickListener() {

            @Override
            public void setOnItemClickListener(View view, final int position) {
                mData.get(position).SET_SCENE();
                forward(CustomSceneActivity.class);
            }

            @Override
            public void setOnItemLongClickListener(View view, int position) {
            }
        });
    }
}
