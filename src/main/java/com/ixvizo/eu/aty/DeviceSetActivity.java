/*
 * Shows one device's details (firmware version, merged SKU, MAC and a light's relay or fault
 * status) and offers rename, parameter, reset and delete actions according to the user's role and
 * the device's class. initData fetches the current device from PublicManager, and initTitleBar,
 * onClick and all command paths read that field. Deleting picks one of three commands: a plain
 * delete, a reset, or leaving the current room's group. Each command runs through sendCmd with a
 * progress text. On success, broadcasts refresh the device lists and the screen closes. On
 * failure, error codes map to dialogs, often with a fallback to plain deletion. The count field,
 * which this class reads and writes but does not declare, tallies code 919 failures across all
 * three paths to decide when to suggest turning on GPS.
 */
package com.ixvizo.eu.aty;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixvizo.eu.R;
import com.ixvizo.eu.aty.name.ModifyDeviceNameActivity;
import com.ixvizo.eu.callback.AppCmdCallback;
import com.ixvizo.eu.callback.CmdMsgCallback;
import com.ixvizo.eu.callback.RunAction;
import com.ixvizo.eu.mode.DeviceOperation;
import com.ixvizo.eu.mode.UserOperation;
import com.ixvizo.eu.util.SharedPreferencesUtils;
import com.ixvizo.eu.util.SkuTransform;
import com.ixvizo.eu.view.dialog.CommonDialog;
import com.ixvizo.sdk.bleinterface.IMethod_GradualChange;
import com.ixvizo.sdk.bleinterface.IMethod_Settings;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.device.Light;
import com.ixvizo.sdk.device.LightCTControlBox;
import com.ixvizo.sdk.device.LightCurtainMotor;
import com.ixvizo.sdk.device.LightOnlySwitchCommercialSwitch;
import com.ixvizo.sdk.device.Panel;
import com.ixvizo.sdk.device.Sensor;
import com.ixvizo.sdk.device.SensorDaylightPM25;
import com.ixvizo.sdk.device.SensorMotionDaylight;
import com.ixvizo.sdk.device.SensorMotionDaylightTOF;
import com.ixvizo.sdk.device.Warm;
import com.ixvizo.sdk.manger.PublicManager;
import com.ixvizo.sdk.util.PhoneUtil;

import java.util.List;

/**
 * 传过来的
 * intent.putExtra("from","device");    //需要监听广播（添加设备）
 * intent.putExtra("from","device_search_result");
 */
public class DeviceSetActivity extends BaseBroadcastProgressActivity {
    /**
     * These views are filled by the generated ViewBinder. initData only ever makes the buttons,
     * mrlstate and mtvfaultdetail VISIBLE (or hides resetSettingBtn again for panels), so their
     * visibility otherwise comes from the layout.
     */
    @Bind(R.id.device_modify_name_btn)
    Button modifyNameBtn;
    @Bind(R.id.device_reset_setting_btn)
    Button resetSettingBtn;
    @Bind(R.id.device_param_setting_btn)
    Button paramSettingBtn;
    @Bind(R.id.device_edition_txt)
    TextView editionTxt;
    @Bind(R.id.device_sku_txt)
    TextView skuTxt;
    @Bind(R.id.device_del_device_btn)
    Button delDeviceBtn;
    @Bind(R.id.device_mac_txt)
    TextView macTxt;
    @Bind(R.id.tv_status)
    TextView mtvstatus;

    @Bind(R.id.tv_fault_detail)
    TextView mtvfaultdetail;
    @Bind(R.id.rl_state)
    RelativeLayout mrlstate;

    /**
     * The device shown on this screen, taken from PublicManager in initData. Every click handler,
     * command and refresh below acts on it.
     */
    private BaseControlDevice device;
    /**
     * Caller tag from the intent's "from" extra, either "device" or "device_search_result". It is
     * passed on to the rename and delete-failed screens, and refreshDeviceListPage uses it to
     * choose which list broadcasts to send. If the extra is absent it stays null, and
     * TextUtils.equals then matches neither tag, so no list broadcast is sent.
     */
    private String from = null;

    @Override
    public void initTitleBar() {

        // Reads device, so it depends on initData having already assigned it.
        setLeftButtonDefaultClick();
        setTitle(device.getDeviceName());
    }

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_device);
        // Binding must follow setContentView, because the required lookups search the layout that
        // was just set and fail for any id not yet present.
        ButterKnife.bind(this);
    }

    @Override
    protected void broadCastReceiveProgress(String tagNo) {
        // Forwards the tag carried by a progress broadcast to resetPgsTxt, which updates the
        // progress text of a command running through sendCmd.
        resetPgsTxt(tagNo);
    }

    @Override
    public void initData() {
        super.initData();
        device = new PublicManager().GET_CURRENT_DEVICE();
        //编辑权限的，需要显示，才可见
        if (UserOperation.isInstaller() || UserOperation.isManager()) {
            modifyNameBtn.setVisibility(View.VISIBLE);
        }

        // The status row appears only for lights that are not curtain motors, CT control boxes or
        // commercial switches.
        if (device instanceof Light && !(device instanceof LightCurtainMotor) && !(device instanceof LightCTControlBox)
                && !(device instanceof LightOnlySwitchCommercialSwitch)) {
            mrlstate.setVisibility(View.VISIBLE);

        }

        // Any device implementing IMethod_Settings gets the parameters button; onClick then
        // chooses the concrete settings screen by device type.
        if (device instanceof IMethod_Settings) {
            paramSettingBtn.setVisibility(View.VISIBLE);
        }

        //安装者才能操作
        if (UserOperation.isInstaller()) {
            // Installers get reset and delete. Panels then have reset hidden again, leaving only
            // delete, which delDevice handles for panels with a plain delete or a group quit.
            resetSettingBtn.setVisibility(View.VISIBLE);
            delDeviceBtn.setVisibility(View.VISIBLE);
            if (device instanceof Panel)
                resetSettingBtn.setVisibility(View.GONE);
        }
        from = getIntent().getStringExtra("from");

        // The int cast makes the text a whole number. The string concatenation matters because
        // setText with a bare int would treat the number as a string resource id.
        editionTxt.setText((int) device.getVersion() + "");

        skuTxt.setText(SkuTransform.mergeClassSku(device.getProductClass(), device.getProductSku()));
        macTxt.setText(device.getMac());

        // This check differs from the visibility check above: LightCurtainMotor is not excluded
        // here. Its status text is filled in even though its status row stays hidden.
        if (device instanceof Light && !(device instanceof LightOnlySwitchCommercialSwitch) && !(device instanceof LightCTControlBox)) {
            // Only the high nibble carries the status. For example, state 0x23 masks to 0x20 and
            // shows end of life, while 0x05 masks to 0x00 and shows OK. The three failure cases
            // also reveal the detail line with its own explanation text.
            switch (device.getState() & 0xf0) {
                case 0x00:
                    //正常
                    mtvstatus.setText(R.string.relay_status_ok);
                    mtvstatus.setTextColor(getResources().getColor(R.color.blue_light));
                    break;
                case 0x10:
                    //故障
                    mtvstatus.setText(R.string.relay_status_fault);
                    mtvstatus.setTextColor(getResources().getColor(R.color.red_light));
                    mtvfaultdetail.setText(R.string.ct_status_fault_prompt);
                    mtvfaultdetail.setVisibility(View.VISIBLE);

                    break;
                case 0x20:
                    //寿命到期
                    mtvstatus.setText(R.string.relay_status_end_of_life);
                    mtvstatus.setTextColor(getResources().getColor(R.color.red_light));
                    mtvfaultdetail.setText(R.string.relay_status_end_of_life_prompt);
                    mtvfaultdetail.setVisibility(View.VISIBLE);

                    break;
                case 0x30:
                    //灯具故障
                    mtvstatus.setText(R.string.error_lightfailure);
                    mtvstatus.setTextColor(getResources().getColor(R.color.red_light));
                    mtvfaultdetail.setText(R.string.error_lightfailure_detail);
                    mtvfaultdetail.setVisibility(View.VISIBLE);
                    break;
                // Any other high nibble, 0x40 through 0xF0, is shown the same as normal, in blue,
                // with no detail line.
                default:
                    mtvstatus.setText(R.string.relay_status_ok);
                    mtvstatus.setTextColor(getResources().getColor(R.color.blue_light));
                    break;
            }
        }
    }

    @Override
    public void initEvent() {
        // All four buttons share this activity as listener and are told apart by view id in
        // onClick. They are registered even when hidden, so only their visibility limits who can
        // press them.
        modifyNameBtn.setOnClickListener(this);
        resetSettingBtn.setOnClickListener(this);
        delDeviceBtn.setOnClickListener(this);
        paramSettingBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Read once so the reset and delete dialogs can use it both as title and inside their
        // messages.
        final String deviceName = device.getDeviceName();
        switch (v.getId()) {
            case R.id.device_modify_name_btn:
                Bundle bundle = new Bundle();
                bundle.putString("from", from);
                forward(ModifyDeviceNameActivity.class, bundle);
                break;
            case R.id.device_reset_setting_btn:
                // The message is nested twice: the device name fills reset_setting_lower, and that
                // sentence fills sure_warn.
                String remind = String.format(getString(R.string.reset_setting_lower), deviceName);
                new CommonDialog(DeviceSetActivity.this, deviceName, String.format(getString(R.string.sure_warn), remind), R.string.yes, R.string.no)
                        .setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
                            @Override
                            public void dialogLeftBtnListener(String tag, DialogInterface dialog, int which) {
                                // The left (yes) button resets only the device's settings (type
                                // 1). The device is not removed.
                                resetDevice(1);
                            }
                        }).createDialog().show();
                break;
            case R.id.device_del_device_btn:
                remind = String.format(getString(R.string.del_device_remind), deviceName);
                new CommonDialog(DeviceSetActivity.this, deviceName, String.format(getString(R.string.sure_warn), remind), R.string.yes, R.string.no)
                        .setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
                            @Override
                            public void dialogLeftBtnListener(String tag, DialogInterface dialog, int which) {
                                // Confirmation leads to delDevice, which chooses the actual
                                // command from the device class and whether it belongs to a room.
                                delDevice();
                            }
                        }).createDialog().show();
                break;
            case R.id.device_param_setting_btn:

                // The order of checks matters, because a device matching several of them gets the
                // first screen listed. Any other IMethod_Settings device falls through to the
                // generic ParamSettingActivity.
                if (device instanceof IMethod_GradualChange) {
                    forward(CctParamSettingActivity.class);
                } else if (device instanceof SensorDaylightPM25) {
                    forward(ReportParamSettingActivity.class);

                } else if (device instanceof SensorMotionDaylightTOF) {
                    forward(ParamSettingTofActivity.class);
                } else if (device instanceof LightCurtainMotor) {          //杜亚 电机
                    forward(DooyaMotorSettingActivity.class);
                } else {

                forward(ParamSettingActivity.class);
                }
                break;
        }

    }

    @Override
    public void dataChangeHander(int typeId, Bundle bundle) {
        super.dataChangeHander(typeId, bundle);
        // Type 7 refreshes the title from the device, with a guard against a null device. Type 23
        // closes this screen.
        switch (typeId) {
            case 7:
                if (device != null) setTitle(device.getDeviceName());
                break;
            case 23:
                finish();
                break;
        }
    }

    /**
     * 按设备类型和是否属于房间，选择删除、重置或退组
     */
    private void delDevice() {
        // Decision table. With no room, a panel is deleted, a light or sensor is reset with type
        // 0, and anything else is deleted. With a room, a panel or sensor first quits the room's
        // group (deviceQuit then resets or deletes it), a light is reset with type 0, and anything
        // else is deleted. Panel is tested before Light and Sensor, so a panel always takes the
        // panel branch.
        if (device.getRoom() == null) {
            if (device instanceof Panel) del();
            else if (device instanceof Light || device instanceof Sensor) resetDevice
                    (0);
            else del();
        } else {
            if (device instanceof Panel || device instanceof Sensor) deviceQuit();
            else if (device instanceof Light) resetDevice(0);
            else del();
        }
    }

    /**
     * 重置设备setting或者delete
     *
     * @param type 0 删除时重置设备，1 重置设置
     */
    private void resetDevice(final int type) {
        // Runs SEND_RESET through sendCmd, showing "resetting device" for type 0 and "resetting
        // device setting" for type 1. Type 0 is the reset done while deleting. Type 1 is the
        // user's settings reset.
        sendCmd(new RunAction() {
            @Override
            public void run(CmdMsgCallback cb) throws Exception {
                new PublicManager().SEND_RESET(device, type, cb);
            }
        }, new AppCmdCallback.Callback() {
            @Override
            public void success(int code, String msg, List<?> dataList) {
                // Success for either type ends here, so even a settings-only reset sends the list
                // broadcasts and closes this screen.
                refreshDeviceListPage();
            }

            @Override
            public void fail(int code, String msg, List<?> dataList) {
                // Code 104 and code 131 are handled the same way for both types. Code 104 shows
                // the token tip, and its button logs out and returns to role selection. Code 131
                // sends the user back to project selection.
                if (code == 104) {
                    String remind = String.format(getString(R.string.tip_http_normal_fail_token), code);
                    new CommonDialog(DeviceSetActivity.this, remind, R.string.ok)
                            .setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
                                @Override
                                public void dialogLeftBtnListener(String tag, DialogInterface dialog, int which) {
                                    new PublicManager().LOGOUT();
                                    // NEW_TASK together with CLEAR_TASK empties the back stack, so
                                    // the user cannot return to this screen after logging out.
                                    forward(SelectCharacterActivity.class, null, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                }
                            }).createDialog().show();
                } else if (code == 131) {
                    String remind = String.format(getString(R.string.tip_http_normal_fail_opcode_not_belong_user), code);
                    new CommonDialog(DeviceSetActivity.this, remind, R.string.ok)
                            .setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
                                @Override
                                public void dialogLeftBtnListener(String tag, DialogInterface dialog, int which) {
                                    forward(ChoseProjectActivity.class, null, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                }
                            }).createDialog().show();
                } else if (type == 0) {
                    // Reset during delete (type 0). Every failure dialog offers "delete anyway",
                    // which falls back to del() and deletes without the reset.
                    String tip = "";
                    if (code == 902) {//没有可用的蓝牙网关
                        tip = String.format(getString(R.string.tip_cmd_no_available_ble_devices), code);
                    } else if (code == 919) {//未搜索到可reset的设备
                        // Only code 919 counts toward the GPS prompt. Code 902 shows the same
                        // message but does not increase count.
                        count++;
                        tip = String.format(getString(R.string.tip_cmd_no_available_ble_devices), code);
                    } else if (code == 901) {  //删除失败
                        tip = String.format(getString(R.string.tip_cmd_delete_failed_in_reset), code);
                    } else if (code == 903) {  //GATT连接失败
                        tip = String.format(getString(R.string.tip_cmd_gatt_connection_failed), code);
                    } else if (code == 11) {//网络错误
                        tip = String.format(getString(R.string.tip_http_normal_net_error), code);
                    } else {
                        tip = String.format(getString(R.string.tip_cmd_normal_failed), code);
                    }
                    new CommonDialog(DeviceSetActivity.this, tip, R.string.del_anyway, R.string.ok)
                            .setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
                                @Override
                                public void dialogLeftBtnListener(String tag, DialogInterface dialog, int which) {
                                    del();
                                }
                            }).createDialog().show();
                    // The GPS prompt needs three things: GPS off, the isshowhint preference still
                    // false, and at least two 919 failures since count was last reset. For
                    // example, a second 919 failure with GPS off shows it, and count then returns
                    // to 0.
                    Boolean bool = (Boolean) SharedPreferencesUtils.getParam(DeviceSetActivity.this, "isshowhint", false);
                    if (!PhoneUtil.isOPenGPS() && !bool && count >= 2) {
                        new CommonDialog(DeviceSetActivity.this, R.string.tip_opengps, R.string.ok, R.string.cancel, R.string.nomorehints)
                                .setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
                                    @Override
                                    public void dialogLeftBtnListener(String tag, DialogInterface dialog, int which) {
                                        // 转到手机设置界面，用户设置GPS
                                        Intent intent = new Intent(
                                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        // Opens the system location settings so the user can
                                        // switch GPS on, since BLE scans can depend on location
                                        // being enabled.
                                        startActivity(intent);
                                    }
                                }).setDialogHintListener(new CommonDialog.DialogHintListener() {
                            @Override
                            public void dialogHintBtnListener(String tag, DialogInterface dialog, boolean bool) {
                                // Stores the no-more-hints checkbox state under isshowhint, the
                                // same key all three command paths read. Ticking it suppresses the
                                // prompt everywhere.
                                SharedPreferencesUtils.setParam(DeviceSetActivity.this, "isshowhint", bool);
                            }
                        }).createDialog().show();
                        count = 0;
                    }
                } else {
                    // Settings reset (type 1). Failures only inform, with an OK button and no
                    // fallback action. The codes match the type 0 branch, except that 901 here
                    // reads as a reset failure instead of a delete failure.
                    String tip = "";
                    if (code == 901) {//  重置设备失败
                        tip = String.format(getString(R.string.tip_cmd_reset_device_failed), code);
                    } else if (code == 903) {    //  GATT连接失败
                        tip = String.format(getString(R.string.tip_cmd_gatt_connection_failed), code);
                    } else if (code == 902) {
                        tip = String.format(getString(R.string.tip_cmd_no_available_ble_devices), code);
                    } else if (code == 919) {
                        count++;
                        tip = String.format(getString(R.string.tip_cmd_no_available_ble_devices), code);
                    } else if (code == 11) {//网络错误
                        tip = String.format(getString(R.string.tip_http_normal_net_error), code);
                    } else {
                        tip = String.format(getString(R.string.tip_cmd_normal_failed), code);
                    }

                    new CommonDialog(DeviceSetActivity.this, tip, R.string.ok).createDialog().show();
                    Boolean bool = (Boolean) SharedPreferencesUtils.getParam(DeviceSetActivity.this, "isshowhint", false);
                    // The same GPS-prompt rule as in the type 0 branch, sharing both count and
                    // isshowhint.
                    if (!PhoneUtil.isOPenGPS() && !bool && count >= 2) {
                        new CommonDialog(DeviceSetActivity.this, R.string.tip_opengps, R.string.ok, R.string.cancel, R.string.nomorehints)
                                .setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
                                    @Override
                                    public void dialogLeftBtnListener(String tag, DialogInterface dialog, int which) {
                                        // 转到手机设置界面，用户设置GPS
                                        Intent intent = new Intent(
                                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        startActivity(intent);
                                    }
                                }).setDialogHintListener(new CommonDialog.DialogHintListener() {
                            @Override
                            public void dialogHintBtnListener(String tag, DialogInterface dialog, boolean bool) {
                                SharedPreferencesUtils.setParam(DeviceSetActivity.this, "isshowhint", bool);
                            }
                        }).createDialog().show();
                        count = 0;
                    }
                }
            }


        }, type == 0 ? R.string.tip_resetting_device : R.string.tip_resetting_device_setting);
    }

    /**
     * 删除设备
     */
    private void del() {
        // Deletes the device through its own DELETE call under the "deleting device" progress
        // text. Success refreshes the lists and closes the screen, just as a successful reset
        // does.
        sendCmd(new RunAction() {
            @Override
            public void run(CmdMsgCallback cb) throws Exception {
                device.DELETE(cb, true);
            }
        }, new AppCmdCallback.Callback() {
            @Override
            public void success(int code, String msg, List<?> dataList) {
                refreshDeviceListPage();
            }

            @Override
            public void fail(int code, String msg, List<?> dataList) {

                String tip = null;
                // Codes 104 and 131 lead to logout or project selection exactly as in resetDevice.
                if (code == 104) {
                    tip = String.format(getString(R.string.tip_http_normal_fail_token), code);
                    new CommonDialog(DeviceSetActivity.this, tip, R.string.ok)
                            .setOnLeftClickListener(new CommonDialog
                                    .DialogLeftListener() {
                                @Override
                                public void dialogLeftBtnListener(String tag, DialogInterface dialog, int which) {
                                    new PublicManager().LOGOUT();
                                    forward(SelectCharacterActivity.class, null, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                }
                            }).createDialog().show();
                } else if (code == 131) {
                    tip = String.format(getString(R.string.tip_http_normal_fail_opcode_not_belong_user), code);
                    new CommonDialog(DeviceSetActivity.this, tip, R.string.ok)
                            .setOnLeftClickListener(new CommonDialog
                                    .DialogLeftListener() {
                                @Override
                                public void dialogLeftBtnListener(String tag, DialogInterface dialog, int which) {
                                    forward(ChoseProjectActivity.class, null, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                }
                            }).createDialog().show();
                } else if (code == 902 || code == 919 || code == 903) {// 未搜索到可reset的设备
                    // Inside this group each code sets tip. The separate 902 test and the 919/903
                    // chain never both match, so tip is never null when the dialog shows.
                    if (code == 902) {
                        tip=String.format(getString(R.string.tip_cmd_no_available_ble_devices), code);
                    }

                    if (code == 919) {
                        count++;
                        tip=String.format(getString(R.string.tip_cmd_no_available_ble_devices), code);
                    } else if (code == 903) {     //GATT连接失败
                        tip=String.format(getString(R.string.tip_cmd_gatt_connection_failed), code);
                    }

                    // For these scan and connection failures the only button is cancel. No retry
                    // is offered, but 919 still counts toward the GPS prompt below.
                    new CommonDialog(DeviceSetActivity.this, tip, R.string.cancel).createDialog().show();

                    Boolean bool = (Boolean) SharedPreferencesUtils.getParam(DeviceSetActivity.this, "isshowhint", false);

                    if (!PhoneUtil.isOPenGPS()&&!bool && count >= 2 ){
                        new CommonDialog(DeviceSetActivity.this, R.string.tip_opengps, R.string.ok, R.string.cancel, R.string.nomorehints)
                                .setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
                                    @Override
                                    public void dialogLeftBtnListener(String tag, DialogInterface dialog, int which) {
                                        // 转到手机设置界面，用户设置GPS
                                        Intent intent = new Intent(
                                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        startActivity(intent);
                                    }
                                }).setDialogHintListener(new CommonDialog.DialogHintListener() {
                            @Override
                            public void dialogHintBtnListener(String tag, DialogInterface dialog, boolean bool) {
                                SharedPreferencesUtils.setParam(DeviceSetActivity.this, "isshowhint", bool);
                            }
                        }).createDialog().show();
                        count=0;
                    }

                }else{
                    // Any other code offers Retry, which calls del() again. Each retry is a fresh
                    // command with its own callback, so the user can retry as often as failures
                    // repeat.
                    tip = String.format(getString(R.string.tip_cmd_normal_failed),
                            code);
                    new CommonDialog(DeviceSetActivity.this, tip, R.string.retry, R.string.cancel)
                            .setOnLeftClickListener(new CommonDialog
                                    .DialogLeftListener() {
                                @Override
                                public void dialogLeftBtnListener(String tag, DialogInterface dialog, int which) {
                                    del();
                                }
                            }).createDialog().show();
                }
            }
        }, R.string.tip_deleting_device);
    }

    /**
     * 设备退出当前房间所属的组
     */
    private void deviceQuit() {
        // Removes the device from the current room's group under the "removing device" progress
        // text. delDevice only calls this for panels and sensors that belong to a room.
        sendCmd(new RunAction() {
            @Override
            public void run(CmdMsgCallback cb) throws Exception {
                // false selects quitting, not adding. The group number comes from PublicManager's
                // current room, not from device.getRoom().
                new PublicManager().SEND_ADD_QUIT_GROUP(device, false, new PublicManager().GET_CURRENT_ROOM().getGpNo(), cb);
            }
        }, new AppCmdCallback.Callback() {
            @Override
            public void success(int code, String msg, List<?> dataList) {
                // A sensor is reset next, and that reset can itself fall back to del(). A panel is
                // deleted. Success for any other class does nothing further.
                if (device instanceof Sensor) {
                    resetDevice(0);
                } else if (device instanceof Panel) {
                    del();
                }
            }

            @Override
            public void fail(int code, String msg, List<?> dataList) {
                String tip = null;
                if (code == 901) {  //删除失败
                    // Code 901 saves the device and the failure list from dataList in
                    // DeviceOperation for DeleteFailedActivity to read, and passes from on to it.
                    // This is the one failure here without a dialog.
                    DeviceOperation.setDelOrAddOrQuitDevice(device);
                    DeviceOperation.setDelOrQuitOrAddFailDevice(dataList);
                    final Bundle bundle = new Bundle();
                    bundle.putString("from", from);
                    forward(DeleteFailedActivity.class, bundle);
                } else if (code == 902 || code==919 || code==903) {

                    if (code == 902) {
                        tip = String.format(getString(R.string.tip_cmd_no_available_ble_devices), code);
                    }

                    if (code == 919) {
                        count++;
                        tip = String.format(getString(R.string.tip_cmd_no_available_ble_devices), code);
                    }else if (code == 903) {     //GATT连接失败
                        tip = String.format(getString(R.string.tip_cmd_gatt_connection_failed), code);
                    }
                    // Unlike del(), these scan and connection failures offer "delete anyway",
                    // which skips the group quit and deletes directly.
                    new CommonDialog(DeviceSetActivity.this, tip, R.string.del_anyway, R.string.ok)
                            .setOnLeftClickListener(new CommonDialog
                                    .DialogLeftListener() {
                                @Override
                                public void dialogLeftBtnListener(String tag, DialogInterface dialog, int which) {
                                    del();
                                }
                            }).createDialog().show();
                    Boolean bool = (Boolean) SharedPreferencesUtils.getParam(DeviceSetActivity.this, "isshowhint", false);

                    if (!PhoneUtil.isOPenGPS() && !bool && count >= 2) {
                        new CommonDialog(DeviceSetActivity.this, R.string.tip_opengps, R.string.ok, R.string.cancel, R.string.nomorehints).setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
                            @Override
                            public void dialogLeftBtnListener(String tag, DialogInterface dialog, int which) {
                                // 转到手机设置界面，用户设置GPS
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(intent);
                            }
                        }).setDialogHintListener(new CommonDialog.DialogHintListener() {
                            @Override
                            public void dialogHintBtnListener(String tag, DialogInterface dialog, boolean bool) {
                                SharedPreferencesUtils.setParam(DeviceSetActivity.this, "isshowhint", bool);
                            }
                        }).createDialog().show();
                        count = 0;
                    }

                } else {
                    // Code 908 (group number already used by another device) and code 910 (not all
                    // devices online) get specific messages. Every other code gets the generic
                    // failure text.
                    if (code == 908) {  //gpno已在其他设备
                        tip = String.format(getString(R.string.tip_cmd_gpno_is_same_witsaveh_another_device), code);
                    } else if (code == 910) {   //设备未全部在线
                        tip = String.format(getString(R.string.tip_cmd_not_all_device_online), code);
                    }else {
                        tip = String.format(getString(R.string.tip_cmd_normal_failed),
                                code);
                    }
                    // Every remaining failure also offers "delete anyway" through del().
                    new CommonDialog(DeviceSetActivity.this, tip, R.string.del_anyway, R.string.ok)
                            .setOnLeftClickListener(new CommonDialog
                                    .DialogLeftListener() {
                                @Override
                                public void dialogLeftBtnListener(String tag, DialogInterface dialog, int which) {
                                    del();
                                }
                            }).createDialog().show();
                }
            }
        }, R.string.tip_removing_device);
    }

    /**
     * Broadcast ids are chosen from the caller tag and then from the device class. One device can
     * trigger several ids; a panel opened from "device", for example, sends 3, 2 and 13. The ids
     * are independent of each other and all go out before the screen closes.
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

        if(device instanceof LightCurtainMotor){
            sendDataChangeBroadcast(22, null);
        }

        if(device instanceof LightOnlySwitchCommercialSwitch || device instanceof Warm || device instanceof SensorMotionDaylight){
            sendDataChangeBroadcast(19, null);
        }

        // finish runs only after every broadcast has been sent. Because both reset types and
        // deletion end here on success, this screen never stays open after a successful command.
        finish();
    }
}
