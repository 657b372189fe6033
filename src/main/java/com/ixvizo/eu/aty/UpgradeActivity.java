/*
 * Runs a firmware upgrade either for every device sharing one product class and SKU (mesh OTA) or
 * for a single device, depending on the "isAllUpgrade" intent extra. initData takes the target
 * from DeviceOperation, registers a receiver for progress broadcasts and then sends the command
 * through sendCmd. While the command runs, the receiver rewrites the loading text as "DOWNLOAD",
 * "OTA_TRANS_FIREWARE" and "ota" progress arrives. The result appears in a dialog whose OK button
 * broadcasts data-change event 8 (all) or 9 (single) and closes the screen. The screen stays on
 * and the back key is blocked until then.
 */
package com.ixvizo.eu.aty;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixvizo.eu.R;
import com.ixvizo.eu.aty.base.BaseEuActivity;
import com.ixvizo.eu.callback.AppCmdCallback;
import com.ixvizo.eu.callback.CmdMsgCallback;
import com.ixvizo.eu.callback.RunAction;
import com.ixvizo.eu.mode.DeviceOperation;
import com.ixvizo.eu.util.SharedPreferencesUtils;
import com.ixvizo.eu.view.dialog.CommonDialog;
import com.ixvizo.eu.view.dialog.InstructionDialog;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.manger.PublicManager;
import com.ixvizo.sdk.util.PhoneUtil;

import java.util.List;

public class UpgradeActivity extends BaseEuActivity {
    private MyBroadCastReceiver receiver;
    private TextView loadingTxt;
    private TextView loadingContentTxt;
    /**
     * Set only on the all-upgrade path, from the device DeviceOperation.getUpgradeDevice returns;
     * allUpgrade sends these two values rather than a device object.
     */
    private short productClass;
    private short productSku;
    private boolean isAllUpgrade;

    @Override
    public void initView() {
        setContentView(R.layout.activity_device_upgrade);
        // The flag stays set for the whole life of the screen and is cleared again in onDestroy.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  //保持屏幕常亮
        loadingTxt = findViewById(R.id.loading_txt);
        loadingContentTxt = findViewById(R.id.loading_content_txt);
        loadingContentTxt.setText(getString(R.string.upgrade_desc));
    }

    @Override
    public void initData() {
        super.initData();
        // Defaults to false, so a launch without the extra takes the single-device path.
        isAllUpgrade = getIntent().getBooleanExtra("isAllUpgrade",false);
        if (isAllUpgrade){
            BaseControlDevice device = DeviceOperation.getUpgradeDevice();
            // With no target device the screen finishes before the receiver is created, so
            // receiver stays null and onDestroy skips unregistering it.
            if(device ==null){
                finish();
                return;
            }
            setTitle(String.format(getString(R.string.title_device_upgrade),device.getDefaultName()));
            productClass = device.getProductClass();
            productSku = device.getProductSku();
        }else{
            if (DeviceOperation.getSingleUpgradeDevice() == null){
                finish();
                return;
            }
            setTitle(String.format(getString(R.string.title_device_upgrade), DeviceOperation.getSingleUpgradeDevice().getDefaultName()));
        }
        // Registered before the command is sent, so progress broadcasts that arrive as soon as the
        // upgrade starts still update the text.
        receiver = new MyBroadCastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ota");
        filter.addAction("DOWNLOAD");
        filter.addAction("OTA_TRANS_FIREWARE");
        registerReceiver(receiver, filter);
        loadingTxt.setText(getString(R.string.tip_querying_device_version));
        if (isAllUpgrade) {  //是所有升级
            allUpgrade();
        } else {
            singleUpgrade();
        }
    }


    /**
     * 所有升级
     */
    private void allUpgrade() {
        // The RunAction hands sendCmd's callback to SEND_MESH_OTA, which addresses devices by the
        // stored class and SKU; the outcome comes back through the success or fail method below.
        sendCmd(new RunAction() {
            @Override
            public void run(CmdMsgCallback callback) throws Exception {
                PublicManager usePublicCallback = new PublicManager();
                usePublicCallback.SEND_MESH_OTA(productClass, productSku, callback);
            }
        }, new AppCmdCallback.Callback() {
            @Override
            public void success(int code, String mobileCallbackMsg, List<?> devices) {
                new CommonDialog(UpgradeActivity.this, R.string.tip_cmd_upgrade_success, R.string.ok).setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
                    @Override
                    public void dialogLeftBtnListener(String btnType, DialogInterface dialog, int which) {
                        // Event 8 is what UpgradeListActivity.dataChangeHander listens for to
                        // update its list after an all-device upgrade.
                        sendDataChangeBroadcast(8, null);
                        finish();
                    }
                }).createDialog().show();
            }

            @Override
            public void fail(int code, String mobileCallbackMsg, List<?> devices) {
                // Each known code selects its own string resource, and every message is formatted
                // with the code itself; for example 912 gives the mesh transfer-failed text, and
                // any code not listed falls through to the generic failure text.
                String msg = "";
                if (code == 902) {
                    msg = String.format(getString(R.string.tip_cmd_no_available_ble_devices), code);
                } else if (code == 919) {    //没有符合条件的BLE设备
                    // Only code 919 adds to count, and count drives the GPS prompt below.
                    count++;
                    msg = String.format(getString(R.string.tip_cmd_no_available_ble_devices), code);
                }
                else if (code == 911) {    //单灯OTA时，传输固件失败
                    msg = String.format(getString(R.string.tip_cmd_single_ota_transfer_firmware_failed), code);
                }
                else if (code == 912) {    // meshOTA时，传输固件失败
                    msg = String.format(getString(R.string.tip_cmd_mesh_ota_transfer_firmware_failed), code);
                }
                else if (code == 913) {    // 接收固件的时候，灯泡端未更新
                    msg = String.format(getString(R.string.tip_cmd_receive_firmware_device_not_update), code);
                }
                else if (code == 901) {    // 未全部升级成功
                    msg = String.format(getString(R.string.tip_cmd_meshota_not_all_success), code);
                }
                else if (code == 914) {    // 固件异常
                    msg = String.format(getString(R.string.tip_cmd_firmware_failed), code);
                }
                else if (code == 903) {    // 蓝牙连接异常
                    msg = String.format(getString(R.string.tip_cmd_gatt_connection_failed), code);
                }
                else {
                    msg = String.format(getString(R.string.tip_cmd_normal_failed), code);
                }
                new CommonDialog(UpgradeActivity.this, msg, R.string.ok).setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
                    @Override
                    public void dialogLeftBtnListener(String btnType, DialogInterface dialog, int which) {
                        sendDataChangeBroadcast(8, null);
                        finish();
                    }
                }).createDialog().show();
                // "isshowhint" is written by the prompt's "no more hints" checkbox; once it is
                // true the GPS prompt is never shown again.
                Boolean isShowHint = (Boolean) SharedPreferencesUtils.getParam(UpgradeActivity.this,"isshowhint",false);
                if (!PhoneUtil.isOPenGPS()){   //gps未打开
                    // Example: GPS off, first 919 failure makes count 1 and shows no prompt; the
                    // second makes it 2, shows the prompt and resets count to 0, so two more 919
                    // failures are needed before it shows again.
                    if (!isShowHint && count >= 2){
                        new CommonDialog(UpgradeActivity.this,R.string.tip_opengps,R.string.ok,R.string.cancel,R.string.nomorehints).setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
                            @Override
                            public void dialogLeftBtnListener(String btnType, DialogInterface dialog, int which) {
                                //跳转开启GPS页面
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                // Opens the system location settings; this button neither finishes
                                // the screen nor clears the failure dialog shown above.
                                startActivity(intent);
                            }
                        }).setDialogHintListener(new CommonDialog.DialogHintListener() {
                            @Override
                            public void dialogHintBtnListener(String btnType, DialogInterface dialog, boolean ischeck) {
                                // Saves the checkbox state, so checking it suppresses the prompt
                                // on later failures.
                                SharedPreferencesUtils.setParam(UpgradeActivity.this,"isshowhint",ischeck);
                            }
                        }).createDialog().show();
                        count = 0;
                    }
                }
            }
        }, false);
    }

    /**
     * 单灯OTA
     */
    private void singleUpgrade() {
        // The single device is read from DeviceOperation when the command runs, not when the
        // screen starts.
        sendCmd(new RunAction() {
            @Override
            public void run(CmdMsgCallback callback) throws Exception {
                PublicManager usePublicCallback = new PublicManager();
                usePublicCallback.SEND_SINGLE_OTA(DeviceOperation.getSingleUpgradeDevice(), callback);
            }
        }, new AppCmdCallback.Callback() {
            @Override
            public void success(int code, String mobileCallbackMsg, List<?> devices) {
                new CommonDialog(UpgradeActivity.this, R.string.tip_cmd_upgrade_success, R.string.ok).setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
                    @Override
                    public void dialogLeftBtnListener(String btnType, DialogInterface dialog, int which) {
                        // Event 9 marks the end of a single-device upgrade, separate from event 8
                        // for all devices.
                        sendDataChangeBroadcast(9, null);
                        finish();
                    }
                }).createDialog().show();
            }

            @Override
            public void fail(int code, String mobileCallbackMsg, List<?> devices) {
                String msg = "";
                // Codes 902 and 919 show an InstructionDialog with two step images instead of the
                // plain dialog, and return early so the shared dialog at the end is not shown as
                // well.
                if (code == 902) {    // 该MAC地址的单灯不存在
                    msg = String.format(getString(R.string.tip_cmd_single_ota_not_find_device), code);
                    new InstructionDialog(UpgradeActivity.this, R.drawable.notify_step1, R.drawable.notify_step2, msg, R.string.ok).setOnLeftClickListener(new InstructionDialog.DialogLeftListener() {
                        @Override
                        public void dialogLeftBtnListener(String btnType, DialogInterface dialog, int which) {
                            dialog.dismiss();
                            sendDataChangeBroadcast(9, null);
                            finish();
                        }
                    }).createDialog().show();
                    return;
                } else if (code == 919) {    //单个OTA未找到设备
                    // As in allUpgrade, 919 counts toward the GPS prompt.
                    count++;
                    msg = String.format(getString(R.string.tip_cmd_single_ota_not_find_device), code);
                    new InstructionDialog(UpgradeActivity.this, R.drawable.notify_step1, R.drawable.notify_step2, msg, R.string.ok).setOnLeftClickListener(new InstructionDialog.DialogLeftListener() {
                        @Override
                        public void dialogLeftBtnListener(String btnType, DialogInterface dialog, int which) {
                            dialog.dismiss();
                            sendDataChangeBroadcast(9, null);
                            finish();
                        }
                    }).createDialog().show();
                    Boolean isShowHint = (Boolean) SharedPreferencesUtils.getParam(UpgradeActivity.this,"isshowhint",false);
                    if (!PhoneUtil.isOPenGPS()){   //gps未打开
                        if (!isShowHint && count >= 2){
                            new CommonDialog(UpgradeActivity.this,R.string.tip_opengps,R.string.ok,R.string.cancel,R.string.nomorehints).setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
                                @Override
                                public void dialogLeftBtnListener(String btnType, DialogInterface dialog, int which) {
                                    //跳转开启GPS页面
                                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivity(intent);
                                }
                            }).setDialogHintListener(new CommonDialog.DialogHintListener() {
                                @Override
                                public void dialogHintBtnListener(String btnType, DialogInterface dialog, boolean ischeck) {
                                    SharedPreferencesUtils.setParam(UpgradeActivity.this,"isshowhint",ischeck);
                                }
                            }).createDialog().show();
                            count = 0;
                        }
                    }
                    return;
                }

                else if (code == 911) {    //单灯OTA时，传输固件失败
                    msg = String.format(getString(R.string.tip_cmd_single_ota_transfer_firmware_failed), code);
                }
                else if (code == 912) {    // meshOTA时，传输固件失败
                    msg = String.format(getString(R.string.tip_cmd_mesh_ota_transfer_firmware_failed), code);
                }
                else if (code == 913) {    // 接收固件的时候，灯泡端未更新
                    msg = String.format(getString(R.string.tip_cmd_receive_firmware_device_not_update), code);
                }
                else if (code == 901) {    // 未全部升级成功(也就是SingleOTA失败的错误码)
                    // Code 901 uses the single-OTA failure text here, whereas allUpgrade uses the
                    // mesh "not all succeeded" text for the same code.
                    msg = String.format(getString(R.string.tip_cmd_singleota_failed), code);;
                }
                else if (code == 914) {    // 固件异常
                    msg = String.format(getString(R.string.tip_cmd_firmware_failed), code);;
                }
                else if (code == 903) {    // 蓝牙连接异常
                    msg = String.format(getString(R.string.tip_cmd_gatt_connection_failed), code);;
                }
                else {
                    msg = String.format(getString(R.string.tip_cmd_normal_failed), code);
                }
                new CommonDialog(UpgradeActivity.this, msg, R.string.ok).setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
                    @Override
                    public void dialogLeftBtnListener(String btnType, DialogInterface dialog, int which) {
                        sendDataChangeBroadcast(9, null);
                        finish();
                    }
                }).createDialog().show();
            }
        }, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //取消屏幕保持常亮
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // receiver is null when initData finished early because no device was found.
        if (receiver != null)
            unregisterReceiver(receiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //屏蔽物理返回按键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning without calling super keeps the default back handling from running, so the
            // back key cannot close the screen during an upgrade.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each broadcast carries a "progress" extra (0 when absent); the percent sign is passed as a
     * format argument rather than written in the string resource.
     */
    public class MyBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //直接获取广播传来的intent中的数据
            int progress = intent.getIntExtra("progress", 0);
            // Actions are compared ignoring case, and each of the three actions selects its own
            // template; any other action leaves the text unchanged.
            if (intent.getAction().equalsIgnoreCase("DOWNLOAD")) {
                loadingTxt.setText(String.format(getString(R.string.tip_downloading_firmware), progress, "%"));
            }
            if (intent.getAction().equalsIgnoreCase("OTA_TRANS_FIREWARE")) {
                loadingTxt.setText(String.format(getString(R.string.tip_transferring_firmware), progress, "%"));
            }
            if (intent.getAction().equalsIgnoreCase("ota")) {
                loadingTxt.setText(String.format(getString(R.string.tip_devices_updating), progress, "%"));
            }
        }
    }
}
