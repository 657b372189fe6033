/*
 * Settings screen for the current area, with one button to rename it and one to delete it.
 * initData reads the current room through PublicManager, and both click handlers use that curRoom.
 * Deletion is confirmed in a dialog and then checks that the room holds no devices. Only then does
 * it send the delete command. On success it sends data-change broadcasts and closes the screen.
 */
package com.ixvizo.eu.aty;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ixvizo.eu.R;
import com.ixvizo.eu.aty.base.BaseEuActivity;
import com.ixvizo.eu.aty.name.ModifyAreaNameActivity;
import com.ixvizo.eu.callback.AppCmdCallback;
import com.ixvizo.eu.callback.CmdMsgCallback;
import com.ixvizo.eu.callback.RunAction;
import com.ixvizo.eu.mode.UserOperation;
import com.ixvizo.eu.view.dialog.CommonDialog;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.manger.PublicManager;
import com.ixvizo.sdk.model.Room;
import com.renvinix.znlib.common.MyToast;

import java.util.List;

public class AreaSetActivity extends BaseEuActivity {

    private Button modifyNameBtn;
    private Button delAreaBtn;
    private Room curRoom;

    @Override
    public void initTitleBar() {
        setLeftButtonDefaultClick();
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_area_set);
        modifyNameBtn = (Button) findViewById(R.id.area_set_modify_name_btn);
        delAreaBtn = (Button) findViewById(R.id.area_set_delete_area_btn);
    }

    @Override
    public void initData() {
        super.initData();
        curRoom = new PublicManager().GET_CURRENT_ROOM();
        // Managers never see the delete button: it is set to GONE rather than disabled, so its
        // listener cannot fire for them.
        if (UserOperation.isManager()) {
            delAreaBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void initEvent() {
        modifyNameBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This screen closes before the rename screen opens, so returning from rename
                // skips it. The current area name is passed under the key areaName.
                finish();
                Bundle bundle = new Bundle();
                bundle.putString("areaName", curRoom.getAreaName());
                forward(ModifyAreaNameActivity.class, bundle);
            }
        });

        delAreaBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final String areaName = String.format(getString(R.string.area_n), curRoom.getAreaName());
                String string = String.format(getString(R.string.sure_warn), String.format(getString(R.string.del_remind), areaName));
                CommonDialog commonDialog = new CommonDialog(AreaSetActivity.this, areaName, string, R.string.yes, R.string.no);
                commonDialog.setOnLeftClickListener(new CommonDialog.DialogLeftListener() {

                    @Override
                    public void dialogLeftBtnListener(String text, DialogInterface dialog, int which) {
                        // REFRESH_DATA with true and two zero shorts returns the devices still in
                        // the room. A non-empty list blocks deletion with a toast, while a null or
                        // empty result goes on to delArea.
                        List<BaseControlDevice> deles = curRoom.REFRESH_DATA(true, (short) 0, (short) 0);
                        if (deles != null && deles.size() > 0) {
                            MyToast.showShort(getString(R.string.toast_delete_area_failed));
                        } else {
                            delArea();
                        }
                    }
                }).createDialog().show();
            }
        });
    }

    /**
     * 删除区域操作
     */
    private void delArea() {
        sendCmd(new RunAction() {

            @Override
            public void run(CmdMsgCallback callback) throws Exception {
                curRoom.DELETE(callback);
            }
        }, new AppCmdCallback.Callback() {

            @Override
            public void success(int returnCode, String returnMsg, List<?> data) {
                // Broadcasts with codes 2 and 14 go out before finish, so listeners hear of the
                // deletion while the screen still exists. On failure cmdFailDialog shows the
                // return code and the screen stays open.
                sendDataChangeBroadcast(2, null);
                sendDataChangeBroadcast(14, null);
                finish();
            }

            @Override
            public void fail(int returnCode, String returnMsg, List<?> data) {
                cmdFailDialog(returnCode);
            }
        }, R.string.tip_deleting);
    }
}
