/*
 * Lists the buttons of the current virtual auto panel and runs a button's scene when it is tapped.
 * A tap first checks whether the button has been set. If it has, the button click is sent through
 * sendCmd and only failures are reported. If it has not, a dialog offers to set it up, which marks
 * the button with SET_SCENE and opens CustomSceneActivity. A long press does the same without the
 * check, and the title bar's edit icon opens AutoScenesEditModeActivity.
 */
package com.ixvizo.eu.aty.scene.auto;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.ixvizo.eu.R;
import com.ixvizo.eu.adapter.scene.AutoScenesAdapter;
import com.ixvizo.eu.aty.BaseRecyclerViewActivity;
import com.ixvizo.eu.aty.scene.panel.CustomSceneActivity;
import com.ixvizo.eu.callback.AppCmdCallback;
import com.ixvizo.eu.callback.CmdMsgCallback;
import com.ixvizo.eu.callback.RunAction;
import com.ixvizo.eu.view.dialog.CommonDialog;
import com.ixvizo.sdk.device.PanelVirtualAuto;
import com.ixvizo.sdk.manger.PublicManager;
import com.ixvizo.sdk.model.Button;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动化场景列表
 */
public class AutoScenesActivity extends BaseRecyclerViewActivity {


    private AutoScenesAdapter adapter;
    /**
     * Adapter positions index into this list, so it has to match what the adapter shows.
     */
    private List<Button> mData = new ArrayList<>();

    @Override
    public void initTitleBar() {
        setLeftButtonDefaultClick();
        setTitle(getString(R.string.auto_scenes));
        setRightButtonClick(R.drawable.edit_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //编辑模式
                forward(AutoScenesEditModeActivity.class);
            }
        });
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
        // The cast requires the current device to be a PanelVirtualAuto. initEvent uses the
        // adapter created here, so this method must run before it.
        PanelVirtualAuto panel = (PanelVirtualAuto) new PublicManager().GET_CURRENT_DEVICE();
        mData = panel.getButtons();

        // The third argument is false here and true in AutoScenesEditModeActivity, which is the
        // only difference between the two screens' adapters.
        adapter = new AutoScenesAdapter(this, mData, false);
        recyclerView.setAdapter(adapter);


    }

    @Override
    protected void recyclerViewRefresh() {

    }

    @Override
    public void dataChangeHander(int tag, Bundle b) {
        super.dataChangeHander(tag, b);
        // Tag 17 signals that the panel's button list changed. The list is fetched again and the
        // adapter is asked to redraw.
        switch (tag) {
            // 面板按键列表变化
            case 17:
                PanelVirtualAuto panel = (PanelVirtualAuto) new PublicManager().GET_CURRENT_DEVICE();
                mData = panel.getButtons();
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void initEvent() {
        adapter.setAdapterListener(new AutoScenesAdapter.OnItemClickListener() {

            @Override
            public void setOnItemClickListener(View view, final int position) {
                // position is final so the RunAction and the dialog listener read the same item
                // later, when they run.
                boolean setState = new PublicManager().IS_BUTTON_HAS_SETED(mData.get(position));
                if (setState) {
                    sendCmd(new RunAction() {
                        @Override
                        public void run(CmdMsgCallback callback) throws Exception {
                            new PublicManager().SEND_PANEL_BUTTON_CLICK(mData.get(position), callback);
                        }
                    }, new AppCmdCallback.Callback() {
                        @Override
                        public void success(int succode, String content, List<?> objects) {
                        }

                        @Override
                        public void fail(int failcode, String content, List<?> objects) {
                            cmdFailDialog(failcode);
                        }
                    });
                } else {
                    new CommonDialog(AutoScenesActivity.this,
                            R.string.button_list_dialog_text1,
                            R.string.button_list_dialog_text2, R.string.cancel)
                            .setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
                                @Override
                                public void dialogLeftBtnListener(String btnType, DialogInterface dialogInterface, int which) {
                                    // SET_SCENE is called on the button before forwarding, as in
                                    // the long-press path below.
                                    mData.get(position).SET_SCENE();
                                    forward(CustomSceneActivity.class);
                                }
                            }).createDialog().show();
                }
            }

            @Override
            public void setOnItemLongClickListener(View view, int position) {
                mData.get(position).SET_SCENE();
                forward(CustomSceneActivity.class);
            }
        });
    }
}
