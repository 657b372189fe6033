/*
 * Final step of the scene panel flow: the user names the scene, then the IFTTT held by
 * PublicManager is sent to the device through sendCmd. On success the panel button is renamed and
 * the screen for that panel type opens. triggerActionIfttt is fetched in initView and used by
 * initData for prefilling and by onCompleteClicked for sending. Failures either open
 * QuitFailedActivity for code 901 with failed devices or show an error dialog, and repeated 919
 * failures can also offer the GPS settings.
 */
package com.ixvizo.eu.aty.scene.panel;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixvizo.eu.R;
import com.ixvizo.eu.app.IxvizoEuApp;
import com.ixvizo.eu.aty.PanelActivity;
import com.ixvizo.eu.aty.QuitFailedActivity;
import com.ixvizo.eu.aty.scene.app.AppScenesActivity;
import com.ixvizo.eu.aty.scene.auto.AutoScenesActivity;
import com.ixvizo.eu.aty.scene.panel.base.BaseSceneBroadcastActivity;
import com.ixvizo.eu.callback.AppCmdCallback;
import com.ixvizo.eu.callback.CmdMsgCallback;
import com.ixvizo.eu.callback.RunAction;
import com.ixvizo.eu.constant.common;
import com.ixvizo.eu.mode.DeviceOperation;
import com.ixvizo.eu.util.SharedPreferencesUtils;
import com.ixvizo.eu.view.dialog.CommonDialog;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.device.Panel;
import com.ixvizo.sdk.device.PanelEuScene;
import com.ixvizo.sdk.device.PanelVirtualAPP;
import com.ixvizo.sdk.device.PanelVirtualAuto;
import com.ixvizo.sdk.manger.PublicManager;
import com.ixvizo.sdk.model.TriggerActionIfttt;
import com.ixvizo.sdk.util.PhoneUtil;
import com.renvinix.znlib.common.MyToast;

import java.util.List;

public class NamedButtonActivity extends BaseSceneBroadcastActivity {

    @Bind(R.id.create_or_modify_name_edt)
    EditText etName;

    public static String IS_EDIT = "isedit";
    /**
     * Fetched once in initView, so initData and onCompleteClicked both depend on initView having
     * run first.
     */
    private TriggerActionIfttt triggerActionIfttt;
    private Boolean isedit;
    private Boolean iscopy = false;

    @Override
    public void initView() {
        setContentView(R.layout.activity_create_or_modify_name);
        ButterKnife.bind(this);
        //不灭屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Names are limited to 25 characters.
        etName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});
        Drawable icon = getResources().getDrawable(R.drawable.name_icon);
        // Bounds must be set because setCompoundDrawables draws using them; here they are the
        // icon's minimum size.
        icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
        etName.setCompoundDrawables(icon, null, null, null);//只放左边

        triggerActionIfttt = new PublicManager().GET_TRIGGER_ACTION_IFTTT();
        super.initView();
    }

    @Override
    public void initTitleBar() {
        setTitle(getString(R.string.named_scene));
        setLeftButtonDefaultClick();
    }

    @Override
    public void initData() {
        super.initData();

        isedit = getIntent().getBooleanExtra(IS_EDIT, false);
        iscopy = getIntent().getBooleanExtra(common.ISCOPY, false);
        // The stored button name is shown and selected to its end in edit and copy mode. A new
        // scene shows only a hint.
        String name = triggerActionIfttt.getButton().getName();
        if (!isedit) {
            if (!iscopy) {
                etName.setHint(getString(R.string.scene_name));
            } else {
                etName.setText(name);
                etName.setSelection(name.length());
            }
        } else {
            etName.setText(name);
            etName.setSelection(name.length());
        }
    }

    @OnClick(2131624139)
    public void onCompleteClicked() {
        // A name made only of whitespace is rejected as empty.
        if (TextUtils.isEmpty(etName.getText().toString().trim())) {
            MyToast.showShort(getString(R.string.please_input_name_of_scene));
            return;
        }

        final BaseControlDevice device = new PublicManager().GET_CURRENT_DEVICE();
        //设置面板设备-保存ifttt并修改面板名称
        if (device instanceof PanelEuScene || device instanceof PanelVirtualAuto || device instanceof PanelVirtualAPP) {
            sendCmd(new RunAction() {
                @Override
                public void run(CmdMsgCallback msgCallback) throws Exception {
                    // sendCmd runs this with its own callback and reports the outcome through the
                    // Callback below, with R.string.setting_scene given as its text resource.
                    new PublicManager().SEND_SET_IFTTT_TO_DEVICE(triggerActionIfttt, msgCallback);
                }
            }, new AppCmdCallback.Callback() {
                @Override
                public void success(int i, String okResult, List<?> successList) {
                    // The button is renamed only after the device has confirmed the IFTTT, using
                    // the text in the field at that moment.
                    triggerActionIfttt.getButton().REFRESH_NAME((Panel) new PublicManager().GET_CURRENT_DEVICE(), etName.getText().toString());
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("canlongclick", true);
                    // Scene panels open PanelActivity with rightimagestate 2 in button-list mode,
                    // or with from=device and rightimagestate 1 otherwise. Auto panels broadcast
                    // change 17 and then open the auto scene list, and APP panels open the APP
                    // scene list.
                    if (device instanceof PanelEuScene) {
                        if (IxvizoEuApp.getInstance().isButtonList()) {
                            bundle.putInt("rightimagestate", 2);
                        } else {
                            bundle.putString("from", "device");
                            bundle.putInt("rightimagestate", 1);
                        }
                        forward(PanelActivity.class, bundle);
                    } else if (device instanceof PanelVirtualAuto) {
                        sendDataChangeBroadcast(17, null);
                        forward(AutoScenesActivity.class);
                    } else if (device instanceof PanelVirtualAPP) {
                        forward(AppScenesActivity.class);
                    }
                }

                @Override
                public void fail(int i, String failResult, List<?> failList) {
                    // Code 901 with a non-empty failure list opens the quit-failed screen,
                    // carrying the current device, the failed devices and the entered name.
                    if (i == 901 && failList != null && failList.size() > 0) {
                        DeviceOperation.setDelOrAddOrQuitDevice(new PublicManager().GET_CURRENT_DEVICE());
                        DeviceOperation.setDelOrQuitOrAddFailDevice(failList);
                        Bundle bundle = new Bundle();
                        bundle.putString("typeString", "savescenepanel");
                        bundle.putString("nameString", etName.getText().toString());
                        forward(QuitFailedActivity.class, bundle);
                    } else {
                        String msg;
                        if (i == 910) {
                            msg = String.format(getString(R.string.tip_turn_on_all_room), i);
                        } else if (i == 902) {
                            msg = String.format(getString(R.string.tip_cmd_no_available_ble_devices), i);
                        } else if (i == 919) {
                            // count rises only for 919. The GPS prompt below appears when GPS is
                            // off, the user has not opted out and count has reached 2, after which
                            // count returns to 0.
                            count++;
                            msg = String.format(getString(R.string.tip_cmd_no_available_ble_devices), i);
                        } else if (i == 903) {
                            msg = String.format(getString(R.string.tip_cmd_gatt_connection_failed), i);
                        } else {
                            msg = String.format(getString(R.string.tip_cmd_normal_failed), i);
                        }
                        new CommonDialog(NamedButtonActivity.this, msg, R.string.ok)
                                .createDialog().show();
                        Boolean isNoTipsGps = (Boolean) SharedPreferencesUtils.getParam(NamedButtonActivity.this, "isshowhint", false);
                        if (!PhoneUtil.isOPenGPS() && !isNoTipsGps && count >= 2) {
                            new CommonDialog(NamedButtonActivity.this, R.string.tip_opengps, R.string.ok, R.string.cancel, R.string.nomorehints)
                                    .setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
                                        @Override
                                        public void dialogLeftBtnListener(String btn, DialogInterface dialog, int which) {
                                            //跳转到gps设置页面
                                            Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                            startActivity(intent);
                                        }
                                    }).setDialogHintListener(new CommonDialog.DialogHintListener() {
                                @Override
                                public void dialogHintBtnListener(String btn, DialogInterface dialog, boolean isChecked) {
                                    // The checkbox state is saved under isshowhint, the same key
                                    // read above to suppress the prompt.
                                    SharedPreferencesUtils.setParam(NamedButtonActivity.this, "isshowhint", isChecked);
                                }
                            }).createDialog().show();
                            count = 0;
                        }
                    }
                }
            }, R.string.setting_scene);
        }
    }

    @Override
    protected void broadCastReceiveProgress(String schedule) {
        // Progress text arriving by broadcast updates the progress label while the command runs.
        resetPgsTxt(schedule);
    }

    @Override
    public void onDestroy() {
        // Clears the keep-screen-on flag that initView set.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//关闭不灭屏
        super.onDestroy();
    }
}
