package com.ixvizo.eu.aty;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import com.ixvizo.eu.R;
import com.ixvizo.eu.callback.AppCmdCallback;
import com.ixvizo.eu.callback.CmdMsgCallback;
import com.ixvizo.eu.callback.RunAction;
import com.ixvizo.eu.util.SharedPreferencesUtils;
import com.ixvizo.eu.view.dialog.CommonDialog;
import com.ixvizo.sdk.device.Panel;
import com.ixvizo.sdk.device.Sensor;
import com.ixvizo.sdk.device.SensorMotionDaylight;
import com.ixvizo.sdk.manger.PublicManager;
import com.ixvizo.sdk.util.PhoneUtil;

import java.util.List;

/**
 * 删除设备时退出房间失败
 * Opened by DeviceSetActivity when a panel or sensor that is being deleted could not leave its
 * area (901); the list shows the devices that did not answer. Retry repeats the group quit and then
 * goes on with the delete as DeviceSetActivity does after a quit (sensor: reset, panel: delete).
 * "Delete anyway" deletes the device without the quit. When the device is gone, the lists are
 * reloaded and the device's settings screen closes (tag 23).
 */
public class DeleteFailedActivity extends BaseFailActivity {

    /**
     * DeviceSetActivity's own "from" extra, passed on: "device", "device_search_result" or null. It
     * picks the list broadcasts in refreshDeviceListPage.
     */
    private String from;

    @Override
    public void initTitleBar() {
        setLeftButtonDefaultClick();
    }

    @Override
    public void initData() {
        from = getIntent().getStringExtra("from");
        super.initData();
        setContent(2);
        descTxt.setText(getString(R.string.add_or_remove_smart_switch_or_sensor_failed));
        setBtnText(getString(R.string.del_anyway), getString(R.string.retry));
    }

    @Override
    protected void left() {
        del();
    }

    @Override
    protected void right() {
        deviceQuit();
    }

    @Override
    protected void broadCastReceiveProgress(String progress) {
        resetPgsTxt(progress);
    }

    /**
     * 重新退出当前房间所属的组
     */
    private void deviceQuit() {
        sendCmd(new RunAction() {
            @Override
            public void run(CmdMsgCallback callback) throws Exception {
                new PublicManager().SEND_ADD_QUIT_GROUP(device, false, new PublicManager().GET_CURRENT_ROOM().getGpNo(), callback);
            }
        }, new AppCmdCallback.Callback() {
            @Override
            public void success(int succode, String content, List<?> objects) {
                // The same next step as in DeviceSetActivity after the quit.
                if (device instanceof Sensor) {
                    resetDevice();
                } else if (device instanceof Panel) {
                    del();
                }
            }

            @Override
            public void fail(int failcode, String content, List<?> objects) {
                // 901 only refreshes the list with the devices that still did not answer.
                retryFailToRefresh(objects);
                if (failcode != 901) {
                    String dialogDesc;
                    if (failcode == 908) {
                        dialogDesc = String.format(getString(R.string.tip_cmd_gpno_is_same_witsaveh_another_device), failcode);
                    } else if (failcode == 910) {
                        dialogDesc = String.format(getString(R.string.tip_cmd_not_all_device_online), failcode);
                    } else if (failcode == 902) {
                        dialogDesc = String.format(getString(R.string.tip_cmd_no_available_ble_devices), failcode);
                    } else if (failcode == 919) {
                        count++;
                        dialogDesc = String.format(getString(R.string.tip_cmd_no_available_ble_devices), failcode);
                    } else if (failcode == 903) {
                        dialogDesc = String.format(getString(R.string.tip_cmd_gatt_connection_failed), failcode);
                    } else {
                        dialogDesc = String.format(getString(R.string.tip_cmd_normal_failed), failcode);
                    }
                    new CommonDialog(DeleteFailedActivity.this, dialogDesc, R.string.ok).createDialog().show();
                    showOpenGpsDialog();
                }
            }
        }, R.string.tip_removing_device);
    }

    /**
     * 删除时重置传感器
     * Type 0 resets the sensor to factory settings, deletes it and uploads the project; every
     * failure offers "delete anyway", as in DeviceSetActivity.
     */
    private void resetDevice() {
        sendCmd(new RunAction() {
            @Override
            public void run(CmdMsgCallback callback) throws Exception {
                new PublicManager().SEND_RESET(device, 0, callback);
            }
        }, new AppCmdCallback.Callback() {
            @Override
            public void success(int succode, String content, List<?> objects) {
                refreshDeviceListPage();
            }

            @Override
            public void fail(int failcode, String content, List<?> objects) {
                if (isAccountFailDialog(failcode)) {
                    return;
                }
                String tip;
                if (failcode == 902) {
                    tip = String.format(getString(R.string.tip_cmd_no_available_ble_devices), failcode);
                } else if (failcode == 919) {
                    count++;
                    tip = String.format(getString(R.string.tip_cmd_no_available_ble_devices), failcode);
                } else if (failcode == 901) {
                    tip = String.format(getString(R.string.tip_cmd_delete_failed_in_reset), failcode);
                } else if (failcode == 903) {
                    tip = String.format(getString(R.string.tip_cmd_gatt_connection_failed), failcode);
                } else if (failcode == 11) {//网络错误
                    tip = String.format(getString(R.string.tip_http_normal_net_error), failcode);
                } else {
                    tip = String.format(getString(R.string.tip_cmd_normal_failed), failcode);
                }
                new CommonDialog(DeleteFailedActivity.this, tip, R.string.del_anyway, R.string.ok)
                        .setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
                            @Override
                            public void dialogLeftBtnListener(String tag, DialogInterface dialog, int which) {
                                del();
                            }
                        }).createDialog().show();
                showOpenGpsDialog();
            }
        }, R.string.tip_resetting_device);
    }

    /**
     * 删除设备
     */
    private void del() {
        sendCmd(new RunAction() {
            @Override
            public void run(CmdMsgCallback callback) throws Exception {
                device.DELETE(callback, true);
            }
        }, new AppCmdCallback.Callback() {
            @Override
            public void success(int succode, String content, List<?> objects) {
                refreshDeviceListPage();
            }

            @Override
            public void fail(int failcode, String content, List<?> objects) {
                if (isAccountFailDialog(failcode)) {
                    return;
                }
                String tip;
                if (failcode == 902) {
                    tip = String.format(getString(R.string.tip_cmd_no_available_ble_devices), failcode);
                } else if (failcode == 919) {
                    count++;
                    tip = String.format(getString(R.string.tip_cmd_no_available_ble_devices), failcode);
                } else if (failcode == 903) {
                    tip = String.format(getString(R.string.tip_cmd_gatt_connection_failed), failcode);
                } else {
                    tip = String.format(getString(R.string.tip_cmd_normal_failed), failcode);
                }
                // Retry sends a fresh delete each time.
                new CommonDialog(DeleteFailedActivity.this, tip, R.string.retry, R.string.cancel)
                        .setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
                            @Override
                            public void dialogLeftBtnListener(String tag, DialogInterface dialog, int which) {
                                del();
                            }
                        }).createDialog().show();
                showOpenGpsDialog();
            }
        }, R.string.tip_deleting_device);
    }

    /**
     * The delete uploads the project, so the cloud may answer 104 (login expired: log out and
     * restart at role selection) or 131 (project of another account: back to project selection),
     * both with a cleared task, as in DeviceSetActivity. Returns true if one of them was shown.
     */
    private boolean isAccountFailDialog(int failcode) {
        if (failcode == 104) {
            String tip = String.format(getString(R.string.tip_http_normal_fail_token), failcode);
            new CommonDialog(DeleteFailedActivity.this, tip, R.string.ok)
                    .setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
                        @Override
                        public void dialogLeftBtnListener(String tag, DialogInterface dialog, int which) {
                            new PublicManager().LOGOUT();
                            forward(SelectCharacterActivity.class, null, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        }
                    }).createDialog().show();
            return true;
        } else if (failcode == 131) {
            String tip = String.format(getString(R.string.tip_http_normal_fail_opcode_not_belong_user), failcode);
            new CommonDialog(DeleteFailedActivity.this, tip, R.string.ok)
                    .setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
                        @Override
                        public void dialogLeftBtnListener(String tag, DialogInterface dialog, int which) {
                            forward(ChoseProjectActivity.class, null, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        }
                    }).createDialog().show();
            return true;
        }
        return false;
    }

    /**
     * The GPS prompt needs location off, the "isshowhint" flag still false and at least two 919
     * failures; count goes back to 0 once it is shown.
     */
    private void showOpenGpsDialog() {
        Boolean noShowLater = (Boolean) SharedPreferencesUtils.getParam(this, "isshowhint", false);
        if (!PhoneUtil.isOPenGPS() && !noShowLater && count >= 2) {
            new CommonDialog(this, R.string.tip_opengps, R.string.ok, R.string.cancel, R.string.nomorehints)
                    .setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
                        @Override
                        public void dialogLeftBtnListener(String btnType, DialogInterface dialogInterface, int which) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);//系统定位设置界面
                            startActivity(intent);
                        }
                    })
                    .setDialogHintListener(new CommonDialog.DialogHintListener() {
                        @Override
                        public void dialogHintBtnListener(String btnType, DialogInterface dialogInterface, boolean ischeck) {
                            SharedPreferencesUtils.setParam(DeleteFailedActivity.this, "isshowhint", ischeck);
                        }
                    })
                    .createDialog().show();
            count = 0;
        }
    }

    /**
     * The same broadcasts as DeviceSetActivity.refreshDeviceListPage, plus 23, which closes that
     * settings screen, since its device no longer exists.
     */
    private void refreshDeviceListPage() {
        if (TextUtils.equals(from, "device")) {
            sendDataChangeBroadcast(3, null);
            sendDataChangeBroadcast(2, null);
        } else if (TextUtils.equals(from, "device_search_result")) {
            sendDataChangeBroadcast(4, null);
        }
        if (device instanceof Panel) {
            sendDataChangeBroadcast(13, null);
        }
        if (device instanceof SensorMotionDaylight) {
            sendDataChangeBroadcast(19, null);
        }
        sendDataChangeBroadcast(23, null);
        finish();
    }
}
