/*
 * Shows the logged-in user's rooms as a refreshable list, with direct group on/off per room, a
 * scan-to-switch-user flow and a logout flow. The list is filled from PublicManager's room list in
 * refreshList. It is refilled on initial data load and on pull-to-refresh. Every device command
 * goes through the inherited sendCmd with a callback whose failure path shows cmdFailDialog. A
 * scanned QR code is passed to a user-data download, and on success the screen reopens itself so
 * the list is rebuilt from the new data.
 */
package com.ixvizo.eu.aty.user;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.ixvizo.eu.R;
import com.ixvizo.eu.adapter.AreaAdapter;
import com.ixvizo.eu.aty.BaseRecyclerViewActivity;
import com.ixvizo.eu.aty.SelectCharacterActivity;
import com.ixvizo.eu.callback.AppCmdCallback;
import com.ixvizo.eu.callback.CmdMsgCallback;
import com.ixvizo.eu.callback.RunAction;
import com.ixvizo.eu.view.dialog.CommonDialog;
import com.ixvizo.sdk.manger.PublicManager;
import com.ixvizo.sdk.model.Room;
import com.renvinix.znlib.common.ActivityStackControlUtil;
import com.renvinix.znlib.common.MyToast;
import com.renvinix.znlib.view_activity.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 以房间列表的形式显示用户数据.
 *
 */
public class UserAreaActivity extends BaseRecyclerViewActivity {

    private AreaAdapter adapter;
    /**
     * The adapter holds this same list instance, so refreshList clears and refills it in place
     * rather than replacing it; a new list here would leave the adapter showing stale rooms.
     */
    private List<Room> areaList = new ArrayList<>();


    @Override
    public void initTitleBar() {
        setTitle(getString(R.string.area));
        //扫一扫和登出
        setLeftButtonClick(getString(R.string.scan), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current session is logged out before the scanner opens; a successful scan
                // then loads another user's data through getUserAllBaseData.
                new PublicManager().LOGOUT();
                Intent intent = new Intent(context,CaptureActivity.class);
                // The extra carries the string resource id as an int, not the resolved text.
                intent.putExtra("scanDesc",R.string.scan_desc);
                // Request code 101 is the one handled in onActivityResult.
                startActivityForResult(intent, 101);
            }
        });
        setRightButtonClick(getString(R.string.logout), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left button is the "yes" choice, so only that listener is set; "no" just
                // closes the dialog.
                CommonDialog commonDialog = new CommonDialog(UserAreaActivity.this, R.string.tip_confirm_exit, R.string.yes, R.string.no);
                commonDialog.setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
                    @Override
                    public void dialogLeftBtnListener(String btnType, DialogInterface dialogInterface, int which) {
                        new PublicManager().LOGOUT();
                        Intent intent = new Intent(context, SelectCharacterActivity.class);
                        // Clearing the task removes this screen and everything under it, so Back
                        // from the role selection cannot return to the logged-out room list.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    }
                });
                commonDialog.createDialog().show();
            }
        });
    }


    @Override
    public void initView() {
        // The layout must be set before super.initView, because recyclerView is used right after
        // that call and comes from this layout.
        setContentView(R.layout.activity_base_recyclerview_and_btn);
        super.initView();

        adapter = new AreaAdapter(context, areaList);
        recyclerView.setAdapter(adapter);
    }


    @Override
    public void initData() {
        super.initData();
        refreshList();
    }

    @Override
    public void onResume() {
        super.onResume();
        //未连接且有蓝牙设备时,先建立APP到MESH节点的连接
        if (new PublicManager().GET_IS_GATT_CONNECTED() == false && new PublicManager().GET_BLE_LIST().size() > 0) {
            connectDeviceDetail();
        }
    }

    @Override
    public void initEvent() {
        super.initEvent();
        adapter.setAdapterListener(new AreaAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {
                //选中房间后进入房间场景页面
                Room room = areaList.get(position);
                // CHOOSE runs before forwarding because UserSceneActivity takes its room from
                // PublicManager's GET_CURRENT_ROOM.
                room.CHOOSE();
                forward(UserSceneActivity.class);
            }

            @Override
            public void setOnOnClickListener(View view, int position) {
                //直接on房间(只发组控命令)
                int gpNo = areaList.get(position).getGpNo();
                itemOnOrOff(gpNo, true);
            }

            @Override
            public void setOnOffClickListener(View view, int position) {
                //直接off房间(只发组控命令)
                int gpNo = areaList.get(position).getGpNo();
                itemOnOrOff(gpNo, false);
            }
        });
    }

    /**
     * 创建APP->MESH所有节点的连接
     */
    private void connectDeviceDetail() {
        sendCmd(new RunAction() {
            @Override
            public void run(CmdMsgCallback action) throws Exception {
                new PublicManager().SEND_CONNECT_DEVICE_DETAIL(action);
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
    }

    /**
     * 房间列表 直接开灯关灯 操作(直接操作组控)
     */
    private void itemOnOrOff(final int gpNo, final boolean isOn) {
        sendCmd(new RunAction() {
            @Override
            public void run(CmdMsgCallback action) throws Exception {
                new PublicManager().SEND_GROUP_ON_OFF(gpNo, isOn, action);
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
    }

    private void refreshList() {
        // Clearing before addAll keeps rooms from being duplicated on each refresh.
        if (areaList != null && areaList.size() > 0) {
            areaList.clear();
        }
        areaList.addAll(new PublicManager().GET_ROOMLIST());
        // If GET_ROOMLIST returns no rooms, size 0 gives isNoData(true, no_room) and the
        // empty-state text is shown; with three rooms it gets false.
        isNoData(areaList.size() > 0 ? false : true, getString(R.string.no_room));
        adapter.notifyDataSetChanged();
        // Ends the pull-to-refresh indicator, including after a pull-to-refresh triggered through
        // recyclerViewRefresh.
        stopRefresh();
    }

    @Override
    protected void recyclerViewRefresh() {
        refreshList();
    }


    /**
     * 根据扫描的二维码下载用户数据并重新打开房间列表
     */
    private void getUserAllBaseData(final String qrCode) {
        sendHttp(new RunAction() {
            @Override
            public void run(CmdMsgCallback callback) throws Exception {
                new PublicManager().ISEND_DOWNLOAD_USER_DATA(qrCode, callback);
            }
        }, new AppCmdCallback.CallHttp() {
            @Override
            public void success(JSONObject obj, String msg) {
                // A fresh UserAreaActivity is started and this one finished, so the room list is
                // rebuilt from the newly downloaded user data.
                forward(UserAreaActivity.class);
                finish();

            }
            @Override
            public void fail(int code, String msg) {
                // When either shared handler has already dealt with the code, no further dialog is
                // shown.
                if (isCommonHttpFailDialog(code) || IsNetErrorNormalDialog(code)) {

                } else {
                    String dialogDesc;
                    // Code 127 gets its own message, the disabled-QR-code text; any other code
                    // gets the generic failure text. Both are formatted with the code.
                    if (code == 127) {
                        dialogDesc = String.format(getString(R.string.tip_http_user_scan_disable_qr_code), code);
                    } else {
                        dialogDesc = String.format(getString(R.string.tip_http_normal_failed), code);
                    }
                    new CommonDialog(UserAreaActivity.this, dialogDesc, R.string.ok).createDialog().show();
                }
            }
        }, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            //扫一扫二维码
            case 101:
                if (resultCode == Activity.RESULT_OK) {
                    // The scanner returns its decoded text under the "deviceinfo" key; an empty or
                    // missing value counts as a failed scan.
                    String datas = data.getStringExtra("deviceinfo");
                    if (!TextUtils.isEmpty(datas)) {
                        getUserAllBaseData(datas);
                    } else {
                        MyToast.showShort(getString(R.string.scan_fail));
                    }
                } else if (resultCode == 120) {
                    MyToast.showShort(R.string.scan_problem);
                }
                break;

            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 点击返回键时的处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Requiring repeat count 0 means holding Back opens only one confirmation dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            CommonDialog commonDialog = new CommonDialog(this, R.string.dialog_quit_app_warn, R.string.yes, R.string.no);
            commonDialog.setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
                @Override
                public void dialogLeftBtnListener(String btnType, DialogInterface dialogInterface, int which) {
                    // Finishes every activity in the stack, then this one, then ends the process.
                    ActivityStackControlUtil.finishProgram();
                    finish();
                    System.exit(0);
                }
            });
            commonDialog.createDialog().show();
            // Returning true consumes Back so the activity does not close unless the user
            // confirms.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
