package com.ixvizo.eu.aty;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import com.ixvizo.eu.R;
import com.ixvizo.eu.aty.base.BaseEuActivity;
import com.ixvizo.eu.callback.AppCmdCallback;
import com.ixvizo.eu.callback.CmdMsgCallback;
import com.ixvizo.eu.callback.RunAction;
import com.ixvizo.eu.util.SharedPreferencesUtils;
import com.ixvizo.eu.view.dialog.CommonDialog;
import com.ixvizo.sdk.manger.PublicManager;
import com.ixvizo.sdk.util.PhoneUtil;

import java.util.List;

/**
 * 添加设备
 * Opened by AreaActivity's "add device" button (installers only). It tells how to get factory-new
 * devices ready and starts the search. It also holds the restore of the whole mesh: every device
 * of the project back to its factory settings, and, if that fails, clearing the project's areas
 * and devices from the app anyway.
 */
public class DeviceCreateActivity extends BaseEuActivity {

    private Button searchBtn;
    private Button restoreBtn;

    @Override
    public void initTitleBar() {
        setLeftButtonDefaultClick();
        setTitle(getString(R.string.s2_add_devices));
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_device_create);
        searchBtn = (Button) findViewById(R.id.device_create_search_btn);
        restoreBtn = (Button) findViewById(R.id.device_create_restore_btn);
    }

    @Override
    public void initEvent() {
        searchBtn.setOnClickListener(this);
        restoreBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.device_create_search_btn:
                // This screen closes, so the search result's "done" returns straight to the area.
                forward(DeviceSearchActivity.class);
                finish();
                break;
            case R.id.device_create_restore_btn:
                String restore = getString(R.string.s2_restore_all_devices);
                new CommonDialog(this, restore, String.format(getString(R.string.sure_warn), getString(R.string.s2_restore_all_devices_remind)), R.string.yes, R.string.no)
                        .setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
                            @Override
                            public void dialogLeftBtnListener(String tag, DialogInterface dialog, int which) {
                                restoreAllDevice();
                            }
                        }).createDialog().show();
                break;
        }
    }

    /**
     * 恢复出厂设置
     * The SDK deletes the project's devices (not the app panels) and their rules from the app before
     * it broadcasts the factory reset to the mesh, so the areas stay and are empty afterwards.
     */
    private void restoreAllDevice() {
        sendCmd(new RunAction() {
            @Override
            public void run(CmdMsgCallback cb) throws Exception {
                new PublicManager().SEND_RESTORE_DEVICE_ALL(cb);
            }
        }, new AppCmdCallback.Callback() {
            @Override
            public void success(int code, String msg, List<?> dataList) {
                // The area list and the area's device list are reloaded.
                sendDataChangeBroadcast(3, null);
                sendDataChangeBroadcast(2, null);
                new CommonDialog(DeviceCreateActivity.this, R.string.s2_tip_restore_devices_success, R.string.ok)
                        .setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
                            @Override
                            public void dialogLeftBtnListener(String tag, DialogInterface dialog, int which) {
                                finish();
                            }
                        }).createDialog().show();
            }

            @Override
            public void fail(int code, String msg, List<?> dataList) {
                String tip;
                if (code == 902) {//没有可用的蓝牙网关
                    tip = String.format(getString(R.string.tip_cmd_no_available_ble_devices), code);
                } else if (code == 919) {
                    // Only 919 counts toward the GPS prompt.
                    count++;
                    tip = String.format(getString(R.string.tip_cmd_no_available_ble_devices), code);
                } else if (code == 903) {//GATT连接失败
                    tip = String.format(getString(R.string.tip_cmd_gatt_connection_failed), code);
                } else if (code == 901) {//复位无应答
                    tip = String.format(getString(R.string.s2_tip_cmd_restore_devices_failed), code);
                } else {
                    tip = String.format(getString(R.string.tip_cmd_normal_failed), code);
                }
                // Like "delete anyway" for one device: the project can be cleared from the app even
                // though the mesh did not answer.
                new CommonDialog(DeviceCreateActivity.this, tip, R.string.s2_clear_anyway, R.string.ok)
                        .setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
                            @Override
                            public void dialogLeftBtnListener(String tag, DialogInterface dialog, int which) {
                                clearAllDeviceDialog();
                            }
                        }).createDialog().show();
                showOpenGpsDialog();
            }
        }, R.string.s2_tip_restoring_devices);
    }

    /**
     * 清空所有房间和设备
     * Asks again, because this also removes every area. CLEAR_ALL_DEVICE deletes the rooms, devices
     * and rules from the database at once and rebuilds the lists in the background; the current area
     * is gone, so the area screen closes (tag 14) and the area list reloads (tag 2).
     */
    private void clearAllDeviceDialog() {
        new CommonDialog(this, getString(R.string.s2_clear_anyway), String.format(getString(R.string.sure_warn), getString(R.string.s2_clear_all_devices_remind)), R.string.yes, R.string.no)
                .setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
                    @Override
                    public void dialogLeftBtnListener(String tag, DialogInterface dialog, int which) {
                        new PublicManager().CLEAR_ALL_DEVICE();
                        sendDataChangeBroadcast(2, null);
                        sendDataChangeBroadcast(14, null);
                        finish();
                    }
                }).createDialog().show();
    }

    /**
     * The GPS prompt needs location off, the "isshowhint" flag still false and at least two 919
     * failures; count goes back to 0 once it is shown.
     */
    private void showOpenGpsDialog() {
        Boolean bool = (Boolean) SharedPreferencesUtils.getParam(this, "isshowhint", false);
        if (!PhoneUtil.isOPenGPS() && !bool && count >= 2) {
            new CommonDialog(this, R.string.tip_opengps, R.string.ok, R.string.cancel, R.string.nomorehints)
                    .setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
                        @Override
                        public void dialogLeftBtnListener(String tag, DialogInterface dialog, int which) {
                            // 转到手机设置界面，用户设置GPS
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                        }
                    }).setDialogHintListener(new CommonDialog.DialogHintListener() {
                @Override
                public void dialogHintBtnListener(String tag, DialogInterface dialog, boolean bool) {
                    SharedPreferencesUtils.setParam(DeviceCreateActivity.this, "isshowhint", bool);
                }
            }).createDialog().show();
            count = 0;
        }
    }
}
