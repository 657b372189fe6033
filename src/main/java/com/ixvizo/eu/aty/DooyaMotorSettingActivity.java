/*
 * Shows and changes a curtain motor's drag force level as three mutually exclusive checkboxes:
 * high (2), medium (1) and low (0). On data init it fetches the current device and sends a
 * smart-parameter query for the device's supported keys. Whether the query succeeds or fails, the
 * checkboxes are then set from the device's drag force. Tapping one of the three rows checks it
 * and sends that level to the device without waiting for a result.
 */
package com.ixvizo.eu.aty;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixvizo.eu.R;
import com.ixvizo.eu.aty.base.BaseEuActivity;
import com.ixvizo.eu.callback.AppCmdCallback;
import com.ixvizo.eu.callback.CmdMsgCallback;
import com.ixvizo.eu.callback.RunAction;
import com.ixvizo.eu.util.SharedPreferencesUtils;
import com.ixvizo.eu.view.dialog.CommonDialog;
import com.ixvizo.sdk.device.LightCurtainMotor;
import com.ixvizo.sdk.manger.PublicManager;
import com.ixvizo.sdk.util.PhoneUtil;

import java.util.List;

public class DooyaMotorSettingActivity extends BaseEuActivity {


    @Bind(R.id.check_low)
    CheckBox checkLow;
    @Bind(R.id.ll_low)
    LinearLayout llLow;
    @Bind(R.id.check_medium)
    CheckBox checkMedium;
    @Bind(R.id.ll_mediun)
    LinearLayout llMediun;
    @Bind(R.id.check_high)
    CheckBox checkHigh;
    @Bind(R.id.ll_high)
    LinearLayout llHigh;
    //设备
    private LightCurtainMotor device;

    @Override
    public void initTitleBar() {
        setLeftButtonDefaultClick();
        // Only fetched here if initData has not set it yet; initData always fetches again and
        // overwrites it.
        if (device == null) {
            device = (LightCurtainMotor) new PublicManager().GET_CURRENT_DEVICE();
        }
        setTitle(getString(R.string.motorsettings));
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_motor_setting);
        ButterKnife.bind(this);
    }

    @Override
    public void initData() {
        super.initData();
        //获取设备
        device = (LightCurtainMotor) new PublicManager().GET_CURRENT_DEVICE();
        querySmartParam(device.SUPPORT_SMART_PARAM_KEYS);
    }


    //查询智能设备参数
    private void querySmartParam(final byte[] parms) {
        sendCmd(new RunAction() {
            @Override
            public void run(CmdMsgCallback callback) throws Exception {
                new PublicManager().querySmartDeviceParam(device, parms, callback);
            }
        }, new AppCmdCallback.Callback() {
            @Override
            public void success(int succode, String content, List<?> data) {
                // The checkboxes are read back from the device object rather than from the reply
                // data.
                setCheckClick(device.getDragForce());
            }

            @Override
            public void fail(int failcode, String content, List<?> data) {
                // Also done on failure, so the checkboxes still show whatever drag force the
                // device object holds instead of staying blank.
                setCheckClick(device.getDragForce());
                String dialogDesc;
                // Each failure code only selects which string resource is formatted with the code;
                // any code not listed uses the generic message.
                if (failcode == 917) {
                    dialogDesc = String.format(getString(R.string.dialog_smart_param_fail), failcode);
                } else if (failcode == 901) {
                    dialogDesc = String.format(getString(R.string.tip_cmd_query_failed), failcode);
                } else if (failcode == 902) {
                    dialogDesc = String.format(getString(R.string.tip_cmd_no_available_ble_devices), failcode);
                } else if (failcode == 919) {
                    // Only code 919 advances the counter, so the location prompt below needs two
                    // 919 failures since the last prompt.
                    count++;
                    dialogDesc = String.format(getString(R.string.tip_cmd_no_available_ble_devices), failcode);
                } else if (failcode == 903) {
                    dialogDesc = String.format(getString(R.string.tip_cmd_gatt_connection_failed), failcode);
                } else {
                    dialogDesc = String.format(getString(R.string.tip_cmd_normal_failed), failcode);
                }
                new CommonDialog(DooyaMotorSettingActivity.this, dialogDesc, R.string.ok).createDialog().show();
                Boolean noShowLater = (Boolean) SharedPreferencesUtils.getParam(DooyaMotorSettingActivity.this, "isshowhint", false);
                //多次失败且定位未开启时提示打开定位
                if (!PhoneUtil.isOPenGPS() && !noShowLater && count >= 2) {
                    new CommonDialog(DooyaMotorSettingActivity.this, R.string.tip_opengps, R.string.ok, R.string.cancel, R.string.nomorehints).setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
                        @Override
                        public void dialogLeftBtnListener(String leftBtnTxt, DialogInterface dialog, int which) {
                            // The left button opens the system location settings screen by its
                            // action string.
                            Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                            startActivity(intent);
                        }
                    }).setDialogHintListener(new CommonDialog.DialogHintListener() {
                        @Override
                        public void dialogHintBtnListener(String btnType, DialogInterface dialog, boolean ischeck) {
                            // Stores the checkbox state, so a ticked box suppresses this prompt on
                            // later failures.
                            SharedPreferencesUtils.setParam(DooyaMotorSettingActivity.this, "isshowhint", ischeck);
                        }
                    }).createDialog().show();
                    // Reset only when the prompt is shown, so another prompt needs two further 919
                    // failures.
                    count = 0;
                }
            }

        }, R.string.tip_querying);
    }

    //设置选中状态
    public void setCheckClick(int type) {
        // Values other than 0, 1 or 2 match no branch and leave all three checkboxes unchanged.
        if (type == 2) {
            checkHigh.setChecked(true);
            checkMedium.setChecked(false);
            checkLow.setChecked(false);
        } else if (type == 1) {
            checkHigh.setChecked(false);
            checkMedium.setChecked(true);
            checkLow.setChecked(false);
        } else if (type == 0) {
            checkHigh.setChecked(false);
            checkMedium.setChecked(false);
            checkLow.setChecked(true);
        }
    }

    @OnClick({R.id.ll_high, R.id.ll_mediun, R.id.ll_low})
    public void onViewClicked(View view) {
        // The default of 0 (low) only applies if an id outside the three bound rows ever reaches
        // here.
        int state = 0;
        switch (view.getId()) {
            case R.id.ll_high:
                state = 2;
                break;
            case R.id.ll_mediun:
                state = 1;
                break;
            case R.id.ll_low:
                state = 0;
                break;
        }
        // The UI is updated before sending, and the null callback means a failed send does not
        // revert the selection.
        setCheckClick(state);
        new PublicManager().sendCurtainForce(state, device, null);
    }
}
