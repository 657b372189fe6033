/*
 * Shows the panel's button list for the current room, plus a block of group controls. The controls
 * send on/off, brightness-step and color-temperature-step commands to the room's group. initData
 * loads the current room, then inflates one of two control layouts; the one with warm and cool
 * buttons is used only if the room contains a Warm device. Long-pressing one of four button views,
 * or agreeing to set up an unconfigured button in setClick, marks that panel button for a scene
 * and opens SetButtonActivity with its index. Each command goes through sendCmd, and any failure
 * code is shown with cmdFailDialog.
 */
package com.ixvizo.eu.aty.scene.panel;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.ixvizo.eu.R;
import com.ixvizo.eu.app.IxvizoEuApp;
import com.ixvizo.eu.aty.scene.panel.base.ButtonListBaseActivity;
import com.ixvizo.eu.callback.AppCmdCallback;
import com.ixvizo.eu.callback.CmdMsgCallback;
import com.ixvizo.eu.callback.RunAction;
import com.ixvizo.eu.constant.common;
import com.ixvizo.eu.view.dialog.CommonDialog;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.device.Warm;
import com.ixvizo.sdk.manger.PublicManager;
import com.ixvizo.sdk.model.Button;
import com.ixvizo.sdk.model.Room;

import java.util.List;

public class ButtonListActivity extends ButtonListBaseActivity {

    /**
     * Loaded in initData. Every group command uses its group number, so it must be set before
     * initGroupControlButton or any click.
     */
    private Room currentArea;
    @Bind(R.id.fl_container)
    FrameLayout fl_container;

    @Override
    public void initTitleBar() {
        setLeftButtonDefaultClick();
        // The edit button in the title bar opens PanelEditActivity.
        setRightButtonClick(R.drawable.edit_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forward(PanelEditActivity.class);
            }
        });
        // Sets the application's button list flag to true each time the title bar is built.
        IxvizoEuApp.getInstance().setButtonList(true);
    }


    @Override
    public void initData() {
        super.initData();
        // The room has to be loaded before initGroupControlButton, because isSupportAdjustCct
        // reads its devices.
        currentArea = new PublicManager().GET_CURRENT_ROOM();
        initGroupControlButton();
    }

    @OnClick({R.id.v_button_list1, R.id.v_button_list2, R.id.v_button_list3, R.id.v_button_list4})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.v_button_list1:
                break;
            case R.id.v_button_list2:
                break;
            case R.id.v_button_list3:
                break;
            case R.id.v_button_list4:
                break;

        }

    }

    @OnLongClick({R.id.v_button_list1, R.id.v_button_list2, R.id.v_button_list3, R.id.v_button_list4})
    public boolean onViewLongClicked(View view) {
        // Maps the four button views to panel button indexes 0 to 3; num stays 0 for any other id.
        int num = 0;
        switch (view.getId()) {
            case R.id.v_button_list1:
                num = 0;
                break;
            case R.id.v_button_list2:
                num = 1;
                break;
            case R.id.v_button_list3:
                num = 2;
                break;
            case R.id.v_button_list4:
                num = 3;
                break;

        }
        setLongClick(num);
        // Returning true consumes the long press, so Android does not also deliver a click for it.
        return true;
    }

    /**
     * If PublicManager reports the button as already set, a click command is sent for it through
     * sendCmd. Otherwise a dialog offers to set it up, and its left button does the same as
     * setLongClick. num indexes panel.getButtons() directly, so it must lie within that list.
     */
    protected void setClick(final int num) {
        if (new PublicManager().IS_BUTTON_HAS_SETED(panel.getButtons().get(num))) {
            sendCmd(new RunAction() {
                @Override
                public void run(CmdMsgCallback callback)
                        throws Exception {
                    new PublicManager().SEND_PANEL_BUTTON_CLICK(panel.getButtons().get(num), callback);
                }
            }, new AppCmdCallback.Callback() {
                @Override
                public void success(int succode, String content, List<?> list) {
                }

                @Override
                public void fail(int failcode, String content, List<?> list) {
                    cmdFailDialog(failcode);
                }
            });
        }else{
            new CommonDialog(ButtonListActivity.this, R.string.button_list_dialog_text1,  R.string.button_list_dialog_text2,  R.string.cancel).setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
                public void dialogLeftBtnListener(String text, DialogInterface btn, int position) {
                    panel.getButtons().get(num).SET_SCENE();
                    Bundle b = new Bundle();
                    b.putInt(common.BUTTONPOSITION, num);
                    forward(SetButtonActivity.class, b);
                }
            }).createDialog().show();
        }
    }

    protected void setLongClick(int num) {
        // SET_SCENE is called on the panel button before forwarding, and SetButtonActivity gets
        // the index under common.BUTTONPOSITION.
        panel.getButtons().get(num).SET_SCENE();
        Bundle b = new Bundle();
        b.putInt(common.BUTTONPOSITION, num);
        forward(SetButtonActivity.class,b);
    }

    private void allOnOrOff(final boolean isOn) {
        sendCmd(new RunAction() {
            @Override
            public void run(CmdMsgCallback callback) throws Exception {
                // Sends one command addressed to the current room's group number rather than one
                // per device.
                new PublicManager().SEND_GROUP_ON_OFF(currentArea.getGpNo(), isOn, callback);
            }
        }, new AppCmdCallback.Callback() {
            @Override
            public void success(int succode, String content, List<?> list) {

            }

            @Override
            public void fail(int failcode, String content, List<?> list) {
                cmdFailDialog(failcode);
            }
        });
    }

    /**
     * 减暗或加亮
     */
    private void sendGroupDim(final boolean isUp) {
        sendCmd(new RunAction() {
            @Override
            public void run(CmdMsgCallback callback) throws Exception {
                // isUp true steps brightness up and false steps it down, as mapped by the add and
                // reduce buttons in onClick.
                new PublicManager().SEND_GROUP_DIM_STEP_UP_DOWN(currentArea.getGpNo(), isUp,callback);
            }
        }, new AppCmdCallback.Callback() {
            @Override
            public void success(int succode, String content, List<?> list) {

            }

            @Override
            public void fail(int failcode, String content, List<?> list) {
                cmdFailDialog(failcode);
            }
        });
    }

    /**
     * 冷色或者暖色
     */
    private void sendGroupCct(final boolean isUp) {
        sendCmd(new RunAction() {
            @Override
            public void run(CmdMsgCallback callback) throws Exception {
                // onClick passes true for the cool button and false for the warm one.
                new PublicManager().SEND_GROUP_CCT_STEP_UP_DOWN(currentArea.getGpNo(), isUp ,callback);
            }
        }, new AppCmdCallback.Callback() {
            @Override
            public void success(int succode, String content, List<?> list) {

            }

            @Override
            public void fail(int failcode, String content, List<?> list) {
                cmdFailDialog(failcode);
            }
        });
    }

    private void initGroupControlButton() {

        LayoutInflater inflater = LayoutInflater.from(this);
        // The warm and cool buttons exist only in the CCT layout, so only this branch attaches
        // listeners to them. The on, off and brightness buttons are looked up below in either
        // layout.
        if (isSupportAdjustCct()) {
            inflater.inflate(R.layout.merge_scene_dim_cct, fl_container);
            findViewById(R.id.easily_control_all_warm).setOnClickListener(this);
            findViewById(R.id.easily_control_all_cool).setOnClickListener(this);
        } else {
            inflater.inflate(R.layout.merge_easily_control_scence, fl_container);
        }
        findViewById(R.id.easily_control_all_on_btn).setOnClickListener(this);
        findViewById(R.id.easily_control_all_off_btn).setOnClickListener(this);
        findViewById(R.id.easily_control_add_bright_btn).setOnClickListener(this);
        findViewById(R.id.easily_control_reduce_bright_btn).setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        // Routes the group control buttons registered in initGroupControlButton; any other id
        // falls through to default and does nothing.
        switch (v.getId()) {
            case R.id.easily_control_all_off_btn:
                allOnOrOff(false);
                break;
            case R.id.easily_control_all_on_btn:
                allOnOrOff(true);
                break;
            case R.id.easily_control_reduce_bright_btn:
                sendGroupDim(false);
                break;
            case R.id.easily_control_add_bright_btn:
                sendGroupDim(true);
                break;
            case R.id.easily_control_all_warm:
                sendGroupCct(false);
                break;
            case R.id.easily_control_all_cool:
                sendGroupCct(true);
                break;

            default:
                break;
        }

    }

    /**
     * 是否支持调节暖色
     */
    private boolean isSupportAdjustCct() {
        // Scans the devices returned by REFRESH_DATA and stops at the first Warm instance; an
        // empty list leaves the result false.
        boolean flag = false;
        List<BaseControlDevice> devices = currentArea.REFRESH_DATA(true, (short) 0, (short) 0);
        for (BaseControlDevice baseControlDevice : devices) {
            if (baseControlDevice instanceof Warm) {
                flag = true;
                break;
            }
        }
        return flag;
    }
}
