/*
 * Failure screen shown after adding or removing a device, saving a scene or deleting a virtual
 * daylight scene fails; the typeString extra picks both the message set in initData and the
 * command that right() resends. Each retry hands a RunAction to the inherited sendCmd, which sends
 * through PublicManager and reports to a Callback. On success the screen either finishes with
 * RESULT_OK or forwards to a scene or panel screen. On failure the payload goes to
 * retryFailToRefresh and a message chosen by failure code is shown. The inherited count tallies
 * code 919 across all retry paths and, at two, may prompt to turn on location.
 */
package com.ixvizo.eu.aty;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.ixvizo.eu.R;
import com.ixvizo.eu.app.IxvizoEuApp;
import com.ixvizo.eu.aty.scene.app.AppScenesActivity;
import com.ixvizo.eu.aty.scene.daylight.DayLightScenesActivity;
import com.ixvizo.eu.callback.AppCmdCallback;
import com.ixvizo.eu.callback.CmdMsgCallback;
import com.ixvizo.eu.callback.RunAction;
import com.ixvizo.eu.util.SharedPreferencesUtils;
import com.ixvizo.eu.view.dialog.CommonDialog;
import com.ixvizo.eu.view.dialog.InstructionDialog;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.device.Panel;
import com.ixvizo.sdk.device.PanelEuScene;
import com.ixvizo.sdk.device.PanelEuScene2Keys;
import com.ixvizo.sdk.device.PanelEuScene4Keys;
import com.ixvizo.sdk.device.PanelEuScene6Keys;
import com.ixvizo.sdk.device.PanelVirtualDaylight;
import com.ixvizo.sdk.manger.AreaManager;
import com.ixvizo.sdk.manger.PublicManager;
import com.ixvizo.sdk.model.ButtonDaylight;
import com.ixvizo.sdk.model.TriggerActionIfttt;
import com.ixvizo.sdk.util.PhoneUtil;

import java.util.List;

/**
 * 设备移除、添加失败
 *
 */
public class QuitFailedActivity extends BaseFailActivity {

    /**
     * Operation key from the launching intent, compared case-insensitively with the four scene
     * keys; any other value, including a missing extra, takes the device add/remove path, since
     * equalsIgnoreCase(null) is false.
     */
    private String typeString;

    /**
     * Name handed to REFRESH_NAME after a scene save succeeds; null if the extra was not supplied.
     */
    private String nameString;

    /**
     * True retries adding the device to the current room's group, false retries removing it;
     * defaults to true when absent and also picks the progress text.
     */
    private boolean isAdd;

    /**
     * Read once in initData and reused by every retry; the panel scene save resends it and both
     * scene-save success paths refresh its button name.
     */
    TriggerActionIfttt triggerActionIfttt;

    @Override
    public void initTitleBar() {
        // The back arrow finishes with RESULT_OK exactly like the left action button, so the
        // caller cannot tell these two exits apart.
        setLeftButtonClick(R.drawable.back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackAndSetResult();
            }
        });
    }

    @Override
    public void initView() {
        super.initView();
    }

    @Override
    public void initData() {
        typeString = getIntent().getStringExtra("typeString");
        nameString = getIntent().getStringExtra("nameString");
        isAdd = getIntent().getBooleanExtra("isAdd", true);
        super.initData();
        // The three save types share one message and call setIdentify(true) on the adapter; for
        // example "SaveScenePanel" also matches because case is ignored.
        if ("savescene".equalsIgnoreCase(typeString) || "savescenepanel".equalsIgnoreCase(typeString) || "savescenedaylight".equalsIgnoreCase(typeString)) {
            descTxt.setText(getString(R.string.save_scene_failed));
            adapter.setIdentify(true);
        } else if ("deletescenedaylight".equalsIgnoreCase(typeString)) {
            descTxt.setText(getString(R.string.delete_scene_failed));
            adapter.setIdentify(true);
        } else {
            // Every remaining type is reported as a failed add or removal of a smart switch or
            // sensor, and the adapter is left as the base setup made it.
            descTxt.setText(getString(R.string.add_or_remove_smart_switch_or_sensor_failed));
        }

        // Taken after the base setup; the field keeps this object for the screen's lifetime, so
        // later retries send what was fetched here.
        triggerActionIfttt = new PublicManager().GET_TRIGGER_ACTION_IFTTT();

    }

    @Override
    protected void left() {
        // Gives up on the retry and returns RESULT_OK, the same result as the back arrow.
        goBackAndSetResult();
    }

    @Override
    protected void right() {
        // Branch order mirrors initData, so the message shown and the command resent always come
        // from the same typeString.
        if ("savescene".equalsIgnoreCase(typeString)) {
            // 存app该房间下的场景
            saveAppScene();
        } else if ("savescenepanel".equalsIgnoreCase(typeString) || "savescenedaylight".equalsIgnoreCase(typeString)) {
            // 存面板、面板虚拟场景
            savePanelScene();
        } else if ("deletescenedaylight".equalsIgnoreCase(typeString)) {
            // 删除虚拟面板场景
            deleteDaylightScence();
        } else {
            // 添加移除设备
            deviceQuitOrAdd();
        }
    }


    /**
     * 保存面板场景
     */
    private void savePanelScene() {
        // The progress text is setting_scene; sendCmd runs the RunAction and routes the outcome to
        // success or fail.
        sendCmd(new RunAction() {
            @Override
            public void run(CmdMsgCallback callback) throws Exception {
                new PublicManager().SEND_SET_IFTTT_TO_DEVICE( triggerActionIfttt   , callback);
            }
        }, new AppCmdCallback.Callback() {
            @Override
            public void success(int succode, String content, List<?> objects) {

                // 保存成功则更新面板数据
                triggerActionIfttt
                        .getButton()
                        .REFRESH_NAME((Panel) new PublicManager().GET_CURRENT_DEVICE(),
                                nameString);
                // After the name refresh, the target screen depends on the inherited device: a
                // PanelEuScene opens PanelActivity with long-click enabled, a PanelVirtualDaylight
                // opens DayLightScenesActivity, and any other type stays on this screen.
                Bundle bundle = new Bundle();
                bundle.putBoolean("canlongclick", true);
                if (device instanceof PanelEuScene) {

                    // Button-list mode sends rightimagestate 2; otherwise rightimagestate 1 plus
                    // from set to "device".
                    if (IxvizoEuApp.getInstance().isButtonList()) {

                        bundle.putInt("rightimagestate", 2);
                    } else {
                        bundle.putString("from", "device");
                        bundle.putInt("rightimagestate", 1);
                    }
                    forward(PanelActivity.class, bundle);


                } else if (device instanceof PanelVirtualDaylight) {

                    forward(DayLightScenesActivity.class);
                }
            }

            @Override
            public void fail(int failcode, String content, List<?> objects) {

                // The failure payload goes to the base class first, whatever the code, including
                // 901.
                retryFailToRefresh(objects);

                // Code 901 shows no dialog at all; every other code is formatted into its message,
                // e.g. failcode 903 picks tip_cmd_gatt_connection_failed with 903 as the format
                // argument.
                if (failcode != 901) {

                    String dialogDesc;

                    if (failcode == 910) {

                        dialogDesc = String.format(getString(R.string.tip_turn_on_all_room), failcode);

                    } else if (failcode == 902) {

                        dialogDesc = String.format(getString(R.string.tip_cmd_no_available_ble_devices), failcode);

                    } else if (failcode == 919) {

                        // Only 919 raises the shared count; 902 shows the same text without
                        // counting.
                        count++;

                        dialogDesc = String.format(getString(R.string.tip_cmd_no_available_ble_devices), failcode);

                    } else if (failcode == 903) {

                        dialogDesc = String.format(getString(R.string.tip_cmd_gatt_connection_failed), failcode);

                    } else {

                        dialogDesc = String.format(getString(R.string.tip_cmd_normal_failed), failcode);

                    }

                    new CommonDialog(QuitFailedActivity.this, dialogDesc, R.string.ok).createDialog().show();
                    // Flag stored by the "no more hints" checkbox; the default false keeps the
                    // location prompt eligible until the user opts out.
                    Boolean noShowLater = (Boolean) SharedPreferencesUtils.getParam(QuitFailedActivity.this, "isshowhint", false);
                    // Worked case: first 919 gives count 1 and only the error dialog; a second 919
                    // gives count 2, and with GPS off and the flag false both dialogs appear.
                    if (!PhoneUtil.isOPenGPS() && !noShowLater && count >= 2) {


                        // Only the left (OK) button has a click listener here; it opens the system
                        // location settings.
                        new CommonDialog(QuitFailedActivity.this, R.string.tip_opengps,
                                R.string.ok, R.string.cancel, R.string.nomorehints)
                                .setOnLeftClickListener(new CommonDialog.DialogLeftListener() {

                                                            @Override
                                                            public void dialogLeftBtnListener(
                                                                    String btnType,
                                                                    DialogInterface dialogInterface,
                                                                    int which) {

                                                                Intent intent = new Intent(
                                                                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);//系统定位设置界面
                                                                startActivity(intent);
                                                            }
                                                        }

                                )
                                .setDialogHintListener(new CommonDialog.DialogHintListener() {
                                    @Override
                                    public void dialogHintBtnListener(String btnType, DialogInterface dialogInterface, boolean ischeck) {
                                        // Saves the checkbox state to shared preferences, so a
                                        // checked box suppresses the prompt in later sessions too.
                                        SharedPreferencesUtils.setParam(QuitFailedActivity.this, "isshowhint", ischeck);
                                    }
                                })
                                .createDialog().show();
                        // Reset happens only when the prompt is shown; with GPS on or hints
                        // suppressed, count keeps growing and every later 919 rechecks the
                        // condition.
                        count = 0;

                    }


                }
            }
        }, R.string.setting_scene);
    }

    /**
     * 保存app下存该房间下的场景
     */
    private void saveAppScene() {

        // Group number and scene are read from PublicManager's last-save parameters when the
        // command runs, not when the screen opened; success refreshes the name and opens
        // AppScenesActivity.
        sendCmd(new RunAction() {
            @Override
            public void run(CmdMsgCallback callback) throws Exception {
                new PublicManager().SEND_GROUP_DEVICE_SAVE_SCENE(
                        new PublicManager().GET_LAST_SAVE_SCENE_PARAM().getGpNo(),
                        new PublicManager().GET_LAST_SAVE_SCENE_PARAM().getScene(),
                        callback);
            }
        }, new AppCmdCallback.Callback() {
            @Override
            public void success(int succode, String content, List<?> objects) {
                // 设置成功
                triggerActionIfttt
                        .getButton()
                        .REFRESH_NAME((Panel) new PublicManager().GET_CURRENT_DEVICE(),
                                nameString);
                forward(AppScenesActivity.class);
            }

            @Override
            public void fail(int failcode, String content, List<?> objects) {

                // Failure handling matches savePanelScene: same code-to-message table, same 901
                // skip and same shared 919 count.
                retryFailToRefresh(objects);

                if (failcode != 901) {

                    String dialogDesc;

                    if (failcode == 910) {

                        dialogDesc = String.format(getString(R.string.tip_turn_on_all_room), failcode);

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

                    new CommonDialog(QuitFailedActivity.this, dialogDesc, R.string.ok).createDialog().show();
                    Boolean noShowLater = (Boolean) SharedPreferencesUtils.getParam(QuitFailedActivity.this, "isshowhint", false);
                    if (!PhoneUtil.isOPenGPS() && !noShowLater && count >= 2) {


                        new CommonDialog(QuitFailedActivity.this, R.string.tip_opengps,
                                R.string.ok, R.string.cancel, R.string.nomorehints)
                                .setOnLeftClickListener(new CommonDialog.DialogLeftListener() {

                                                            @Override
                                                            public void dialogLeftBtnListener(
                                                                    String btnType,
                                                                    DialogInterface dialogInterface,
                                                                    int which) {

                                                                Intent intent = new Intent(
                                                                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);//系统定位设置界面
                                                                startActivity(intent);
                                                            }
                                                        }

                                )
                                .setDialogHintListener(new CommonDialog.DialogHintListener() {
                                    @Override
                                    public void dialogHintBtnListener(String btnType, DialogInterface dialogInterface, boolean ischeck) {
                                        SharedPreferencesUtils.setParam(QuitFailedActivity.this, "isshowhint", ischeck);
                                    }
                                })
                                .createDialog().show();
                        count = 0;

                    }


                }
            }
        }, R.string.setting_scene);
    }

    /**
     * 重新添加移除设备
     */
    private void deviceQuitOrAdd() {

        // The inherited device is added to or removed from the current room's group, whose number
        // is read at send time; the progress text follows isAdd.
        sendCmd(new RunAction() {
            @Override
            public void run(CmdMsgCallback callback) throws Exception {
                new PublicManager().SEND_ADD_QUIT_GROUP(device,
                        isAdd, new PublicManager().GET_CURRENT_ROOM().getGpNo(), callback);
            }
        }, new AppCmdCallback.Callback() {
            @Override
            public void success(int succode, String content, List<?> objects) {
                // 成功则返回上一界面
                goBackAndSetResult();

            }

            @Override
            public void fail(int failcode, String content, List<?> objects) {

                retryFailToRefresh(objects);

                if (failcode != 901) {

                    String dialogDesc;

                    // 908 and 910 map to device-specific messages here, unlike the scene paths
                    // where 910 maps to tip_turn_on_all_room.
                    if (failcode == 908) {

                        dialogDesc = String.format(getString(R.string.tip_cmd_gpno_is_same_witsaveh_another_device), failcode);

                    } else if (failcode == 910) {

                        dialogDesc = String.format(getString(R.string.tip_cmd_not_all_device_online), failcode);

                    } else if (failcode == 901) {

                        dialogDesc = String.format(getString(R.string.tip_remove_light_failed), failcode);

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

                    new CommonDialog(QuitFailedActivity.this, dialogDesc, R.string.ok).createDialog().show();
                    Boolean noShowLater = (Boolean) SharedPreferencesUtils.getParam(QuitFailedActivity.this, "isshowhint", false);
                    if (!PhoneUtil.isOPenGPS() && !noShowLater && count >= 2) {


                        new CommonDialog(QuitFailedActivity.this, R.string.tip_opengps,
                                R.string.ok, R.string.cancel, R.string.nomorehints)
                                .setOnLeftClickListener(new CommonDialog.DialogLeftListener() {

                                                            @Override
                                                            public void dialogLeftBtnListener(
                                                                    String btnType,
                                                                    DialogInterface dialogInterface,
                                                                    int which) {

                                                                Intent intent = new Intent(
                                                                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);//系统定位设置界面
                                                                startActivity(intent);
                                                            }
                                                        }

                                )
                                .setDialogHintListener(new CommonDialog.DialogHintListener() {
                                    @Override
                                    public void dialogHintBtnListener(String btnType, DialogInterface dialogInterface, boolean ischeck) {
                                        SharedPreferencesUtils.setParam(QuitFailedActivity.this, "isshowhint", ischeck);
                                    }
                                })
                                .createDialog().show();
                        count = 0;

                    }
                }
            }
        }, isAdd ? R.string.tip_adding_device : R.string.tip_removing_device);

    }

    /**
     * Each progress string from the base class goes to the inherited resetPgsTxt.
     */
    @Override
    protected void broadCastReceiveProgress(String progress) {
        resetPgsTxt(progress);
    }

    /**
     * 销毁该界面，并返回RESULT_OK
     */
    private void goBackAndSetResult() {
        // The intent carries no extras, so the caller learns only that the result was RESULT_OK.
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 针对存场景、删除虚拟面板场景
     * 点击item：面板显示复位说明对话框，其他设备闪烁
     */
    @Override
    protected void deleteDevice(final int position) {
        // For the four scene types a tap identifies the tapped device instead of the base
        // behaviour; every other type falls back to super.deleteDevice.
        if ("savescenepanel".equalsIgnoreCase(typeString) || "savescene".equalsIgnoreCase(typeString) | "savescenedaylight".equalsIgnoreCase(typeString) || "deletescenedaylight".equalsIgnoreCase(typeString)) {
            // This local shadows the inherited device field and is final so the RunAction below
            // can capture it.
            final BaseControlDevice device = devices.get(position);
            // Panels get a reset instruction dialog instead of an identify command; the image is
            // panel_reset8 only for a PanelEuScene that is none of the 2-, 4- or 6-key types,
            // otherwise panel_reset246.
            if (device instanceof Panel) {
                int image = R.drawable.panel_reset246;
                if (device instanceof PanelEuScene2Keys) {
                    image = R.drawable.panel_reset246;
                } else if (device instanceof PanelEuScene4Keys) {
                    image = R.drawable.panel_reset246;
                } else if (device instanceof PanelEuScene6Keys) {
                    image = R.drawable.panel_reset246;
                } else if (device instanceof PanelEuScene) {
                    image = R.drawable.panel_reset8;
                }
                new InstructionDialog(this, image, R.string.panel_notify_desc, R.string.ok).setOnLeftClickListener(new InstructionDialog.DialogLeftListener() {
                    @Override
                    public void dialogLeftBtnListener(String btnType, DialogInterface dialogInterface, int which) {
                        // OK simply dismisses the instruction dialog; nothing is sent to the
                        // panel.
                        dialogInterface.dismiss();
                    }
                }).createDialog().show();
            } else {
                // This sendCmd call passes no progress text; success does nothing and failure goes
                // to the base cmdFailDialog rather than this screen's code table.
                sendCmd(new RunAction() {
                    @Override
                    public void run(CmdMsgCallback callback) throws Exception {
                        new PublicManager().SEND_IDENTIFY(device, 1, callback);
                    }
                }, new AppCmdCallback.Callback() {
                    @Override
                    public void success(int succode, String content, List<?> objects) {
                    }

                    @Override
                    public void fail(int failcode, String content, List<?> objects) {
                        // 处理失败对话框
                        cmdFailDialog(failcode);
                    }
                });
            }
        } else {
            super.deleteDevice(position);
        }
    }

    /**
     * 删除场景
     */
    protected void deleteDaylightScence() {

        // Precondition: the inherited device must be a PanelVirtualDaylight with at least two
        // buttons, or the cast or get(1) throws before anything is sent.
        PanelVirtualDaylight panelVirtualDaylight = (PanelVirtualDaylight) device;

        final ButtonDaylight deleteButton = (ButtonDaylight) panelVirtualDaylight.getButtons().get(1);

        sendCmd(new RunAction() {
            @Override
            public void run(CmdMsgCallback callback) throws Exception {
                // The room comes from AreaManager at send time, while the device add path takes it
                // from PublicManager.
                new PublicManager().SEND_DELETE_IFTTT(deleteButton, AreaManager.getInstance().getCurrentRoom(), callback);
            }
        }, new AppCmdCallback.Callback() {
            @Override
            public void success(int succode, String content, List<?> objects) {
                goBackAndSetResult();
            }

            @Override
            public void fail(int failcode, String content, List<?> objects) {

                retryFailToRefresh(objects);

                if (failcode != 901) {

                    String dialogDesc;

                    // Here 910 uses tip_turn_on_all_select_light; the 901 skip, the rest of the
                    // table and the 919 count work as in the scene saves.
                    if (failcode == 910) {

                        dialogDesc = String.format(getString(R.string.tip_turn_on_all_select_light), failcode);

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

                    new CommonDialog(QuitFailedActivity.this, dialogDesc, R.string.ok).createDialog().show();
                    Boolean noShowLater = (Boolean) SharedPreferencesUtils.getParam(QuitFailedActivity.this, "isshowhint", false);
                    if (!PhoneUtil.isOPenGPS() && !noShowLater && count >= 2) {


                        new CommonDialog(QuitFailedActivity.this, R.string.tip_opengps,
                                R.string.ok, R.string.cancel, R.string.nomorehints)
                                .setOnLeftClickListener(new CommonDialog.DialogLeftListener() {

                                                            @Override
                                                            public void dialogLeftBtnListener(
                                                                    String btnType,
                                                                    DialogInterface dialogInterface,
                                                                    int which) {

                                                                Intent intent = new Intent(
                                                                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);//系统定位设置界面
                                                                startActivity(intent);
                                                            }
                                                        }

                                )
                                .setDialogHintListener(new CommonDialog.DialogHintListener() {
                                    @Override
                                    public void dialogHintBtnListener(String btnType, DialogInterface dialogInterface, boolean ischeck) {
                                        SharedPreferencesUtils.setParam(QuitFailedActivity.this, "isshowhint", ischeck);
                                    }
                                })
                                .createDialog().show();
                        count = 0;

                    }
                }

            }
        }, R.string.delect_ifttt_dialog);
    }
}
