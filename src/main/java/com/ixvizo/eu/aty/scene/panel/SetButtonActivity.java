/*
 * Lets the user put one of four preset scenes, or a custom scene, on the current panel button.
 * initView binds the views and fills in the preset descriptions and labels. initData then loads
 * the current device, the shared TriggerActionIfttt and the current room's devices, and disables
 * buttons the room cannot support; it depends on the fields bound in initView. A preset click
 * replaces the model with a default for scene 1 to 4, and setIfttttToDevice sends it through
 * sendCmd. Success renames the button and moves on to the panel or app-scenes screen; failure
 * shows a dialog for the error code and may suggest turning on location.
 */
package com.ixvizo.eu.aty.scene.panel;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixvizo.eu.R;
import com.ixvizo.eu.app.IxvizoEuApp;
import com.ixvizo.eu.aty.PanelActivity;
import com.ixvizo.eu.aty.QuitFailedActivity;
import com.ixvizo.eu.aty.scene.app.AppScenesActivity;
import com.ixvizo.eu.aty.scene.panel.base.BaseSceneBroadcastActivity;
import com.ixvizo.eu.callback.AppCmdCallback;
import com.ixvizo.eu.callback.CmdMsgCallback;
import com.ixvizo.eu.callback.RunAction;
import com.ixvizo.eu.constant.common;
import com.ixvizo.eu.mode.DeviceOperation;
import com.ixvizo.eu.util.SharedPreferencesUtils;
import com.ixvizo.eu.view.dialog.CommonDialog;
import com.ixvizo.sdk.bleinterface.IMethod_Light;
import com.ixvizo.sdk.bleinterface.IMethod_NoMotion;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.device.Light;
import com.ixvizo.sdk.device.LightCurtainMotor;
import com.ixvizo.sdk.device.Panel;
import com.ixvizo.sdk.device.PanelEuScene;
import com.ixvizo.sdk.device.PanelVirtualAPP;
import com.ixvizo.sdk.device.Sensor;
import com.ixvizo.sdk.manger.PublicManager;
import com.ixvizo.sdk.model.TriggerActionIfttt;
import com.ixvizo.sdk.util.PhoneUtil;
import com.renvinix.znlib.common.MyToast;

import java.util.List;

/**
 * 设置一键情景
 *
 */
public class SetButtonActivity extends BaseSceneBroadcastActivity {

    /**
     * Holds the trigger/action model being edited. initData loads it, onViewClicked replaces it
     * with a default model, and the sendCmd callbacks read it when they run.
     */
    protected TriggerActionIfttt triggerActionIfttt;

    /**
     * Taken once in initData; the success callback uses its type to choose the next screen.
     */
    BaseControlDevice curDevice;
    @Bind(R.id.tv_set_button1a)
    TextView tvSetButton1a;
    @Bind(R.id.tv_set_button1b)
    TextView tvSetButton1b;

    @Bind(R.id.btn_setbutton_select1)
    Button select1Btn;

    @Bind(R.id.tv_set_button2a)
    TextView tvSetButton2a;
    @Bind(R.id.tv_set_button2b)
    TextView tvSetButton2b;

    @Bind(R.id.btn_setbutton_select2)
    Button select2Btn;

    @Bind(R.id.tv_set_button3a)
    TextView tvSetButton3a;
    @Bind(R.id.tv_set_button3b)
    TextView tvSetButton3b;

    @Bind(R.id.btn_setbutton_select3)
    Button select3Btn;

    @Bind(R.id.tv_set_button4a)
    TextView tvSetButton4a;
    @Bind(R.id.tv_set_button4b)
    TextView tvSetButton4b;

    @Bind(R.id.btn_setbutton_select4)
    Button select4Btn;
    @Bind(R.id.low_version_container)
    RelativeLayout mLowVersionContainer;
    @Bind(R.id.btn_set)
    Button mCustomSetBtn;
    @Bind(R.id.btn_copy)
    Button mCustomCopyBtn;
    @Bind(R.id.default_scene_1_txt)
    TextView mDefaultName_1;
    @Bind(R.id.default_scene_2_txt)
    TextView mDefaultName_2;
    @Bind(R.id.default_scene_3_txt)
    TextView mDefaultName_3;
    @Bind(R.id.default_scene_4_txt)
    TextView mDefaultName_4;
    /**
     * The current room's devices from initData, scanned for sensors, lights and light firmware
     * versions.
     */
    private List<BaseControlDevice> devices;
    /**
     * Counts room devices that are Sensor but not IMethod_NoMotion. A count of zero blocks the
     * preset scenes both in initData and in onViewClicked.
     */
    private int sensorCount = 0;

    @Override
    public void initView() {
        // The layout must be set before ButterKnife.bind, since binding looks the views up in the
        // content view and findRequiredView fails otherwise.
        setContentView(R.layout.activity_set_button);
        ButterKnife.bind(this);
        // Html.fromHtml lets the description string resources carry markup rather than plain text.
        tvSetButton1a.setText(Html.fromHtml(getString(R.string.default_scene1a_desc)));
        tvSetButton1b.setText(Html.fromHtml(getString(R.string.default_scene1b_desc)));

        tvSetButton2a.setText(Html.fromHtml(getString(R.string.default_scene2a_desc)));
        tvSetButton2b.setText(Html.fromHtml(getString(R.string.default_scene2b_desc)));

        tvSetButton3a.setText(Html.fromHtml(getString(R.string.default_scene3a_desc)));
        tvSetButton3b.setText(Html.fromHtml(getString(R.string.default_scene3b_desc)));

        tvSetButton4a.setText(Html.fromHtml(getString(R.string.default_scene4a_desc)));
        tvSetButton4b.setText(Html.fromHtml(getString(R.string.default_scene4b_desc)));
        // Fills the label format's placeholder with the scene number as text, so the four labels
        // share one string resource.
        mDefaultName_1.setText(String.format(getString(R.string.label_default_scene), String.valueOf(1)));
        mDefaultName_2.setText(String.format(getString(R.string.label_default_scene), String.valueOf(2)));
        mDefaultName_3.setText(String.format(getString(R.string.label_default_scene), String.valueOf(3)));
        mDefaultName_4.setText(String.format(getString(R.string.label_default_scene), String.valueOf(4)));
        super.initView();
    }

    @Override
    public void initTitleBar() {
        setTitle(getString(R.string.set_scene));
        setLeftButtonDefaultClick();
    }

    @Override
    public void initData() {
        super.initData();
        // Each call creates a new PublicManager and reads the current device, trigger model and
        // room from it.
        curDevice = new PublicManager().GET_CURRENT_DEVICE();
        triggerActionIfttt = new PublicManager().GET_TRIGGER_ACTION_IFTTT();
        devices = new PublicManager().GET_CURRENT_ROOM().REFRESH_DATA(true, (short) 0, (short) 0);
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i) instanceof Sensor && !(devices.get(i) instanceof IMethod_NoMotion)) {
                sensorCount++;
            }
        }
        // Preset scenes need between 1 and 10 counted sensors. For example, 12 motion sensors or
        // none disables all four select buttons; the custom set and copy buttons stay enabled.
        if (sensorCount > 10 || sensorCount == 0 || devices.size() == 0) {
            select1Btn.setEnabled(false);
            select2Btn.setEnabled(false);
            select3Btn.setEnabled(false);
            select4Btn.setEnabled(false);
        }
        // Button 4 additionally needs every light to pass the firmware check; otherwise it is
        // disabled and the low-version notice appears.
        if (!checkIsAllSupportNobodyDim()) {
            select4Btn.setEnabled(false);
            mLowVersionContainer.setVisibility(View.VISIBLE);
        }
        // A room without any Light disables all six buttons, including custom set and copy,
        // because the scenes have nothing to act on.
        boolean isHasLight = false;
        for (BaseControlDevice device : devices) {
            if (device instanceof Light) {
                isHasLight = true;
                break;
            }
        }
        if (!isHasLight) {
            select1Btn.setEnabled(false);
            select2Btn.setEnabled(false);
            select3Btn.setEnabled(false);
            select4Btn.setEnabled(false);
            mCustomSetBtn.setEnabled(false);
            mCustomCopyBtn.setEnabled(false);
        }
    }

    @OnClick({R.id.btn_set, R.id.btn_copy})
    public void onSetClicked(View view) {
        // Set opens CustomSceneActivity. Copy opens PanelSelectPlanActivity and passes on the
        // BUTTONPOSITION extra this activity was started with, which is 0 when absent.
        switch (view.getId()) {
            case R.id.btn_set:
                forward(CustomSceneActivity.class);
                break;
            case R.id.btn_copy:
                Bundle bundle = new Bundle();
                getIntent().getIntExtra(common.BUTTONPOSITION, 0);
                bundle.putInt(common.BUTTONPOSITION, getIntent().getIntExtra(common.BUTTONPOSITION, 0));
                forward(PanelSelectPlanActivity.class, bundle);
                break;
        }
    }

    /**
     * 按钮点击
     *
     * @param view 被点击按钮
     */
    @OnClick({R.id.btn_setbutton_select1, R.id.btn_setbutton_select2, R.id.btn_setbutton_select3, R.id.btn_setbutton_select4})
    public void onViewClicked(View view) {
        // Repeats the sensor check from initData, because a select button can be clicked while
        // sensorCount is 0 only if it is still enabled. In that case it shows a toast and sends
        // nothing.
        if (sensorCount <= 0) {
            MyToast.showShort(R.string.please_hav_a_sensor_first);
            return;
        }

        // Maps the clicked id to scene number 1 to 4 and its name. An id outside the four cases
        // leaves number 0 and an empty name.
        int buttonnum = 0;
        String buttonName = "";
        switch (view.getId()) {
            case R.id.btn_setbutton_select1:
                buttonnum = 1;
                buttonName = getString(R.string.set_btn_fin_txt1);
                break;
            case R.id.btn_setbutton_select2:
                buttonnum = 2;
                buttonName = getString(R.string.set_btn_fin_txt2);
                break;
            case R.id.btn_setbutton_select3:
                buttonnum = 3;
                buttonName = getString(R.string.set_btn_fin_txt3);
                break;
            case R.id.btn_setbutton_select4:
                buttonnum = 4;
                buttonName = getString(R.string.set_btn_fin_txt4);
                break;
        }

        //设置默认情景
        triggerActionIfttt = new PublicManager().GET_DEFAULT_IFTTTT_MODEL(buttonnum, triggerActionIfttt);
        //发指令到设备
        setIfttttToDevice(buttonName);
    }


    /**
     * Sends the model through sendCmd, with R.string.setting_scene as the progress text. The
     * RunAction reads triggerActionIfttt when it runs, so it sends whatever model the field holds
     * at that moment, not a copy taken here.
     */
    protected void setIfttttToDevice(final String finalButtonName) {
        sendCmd(new RunAction() {
            @Override
            public void run(CmdMsgCallback msgCallback) throws Exception {
                new PublicManager().SEND_SET_IFTTT_TO_DEVICE(triggerActionIfttt, msgCallback);
            }
        }, new AppCmdCallback.Callback() {
            @Override
            public void success(int succode, String content, List<?> objects) {
                // After the device accepts the scene, the button is renamed on the current device,
                // cast to Panel, with the scene name chosen in onViewClicked.
                triggerActionIfttt.getButton().REFRESH_NAME((Panel) new PublicManager().GET_CURRENT_DEVICE(), finalButtonName);
                Bundle bundle = new Bundle();
                bundle.putBoolean("canlongclick", true);
                // For a PanelEuScene, PanelActivity opens with rightimagestate 2 in button-list
                // mode, or 1 plus from=device otherwise. A PanelVirtualAPP opens
                // AppScenesActivity. Any other device type only finishes.
                if (curDevice instanceof PanelEuScene) {
                    if (IxvizoEuApp.getInstance().isButtonList()) {
                        bundle.putInt("rightimagestate", 2);
                    } else {
                        bundle.putString("from", "device");
                        bundle.putInt("rightimagestate", 1);
                    }
                    forward(PanelActivity.class, bundle);
                } else if (curDevice instanceof PanelVirtualAPP) {
                    forward(AppScenesActivity.class);
                }
                // Finishing removes this screen, so Back from the next screen does not return to
                // it.
                finish();
            }

            @Override
            public void fail(int failcode, String content, List<?> objects) {
                // Code 901 with a non-empty device list records the current and failed devices in
                // DeviceOperation and opens QuitFailedActivity. The return skips the dialog. A 901
                // with a null or empty list falls through to the generic message.
                if (failcode == 901) {
                    if (objects != null && objects.size() > 0) {
                        DeviceOperation.setDelOrAddOrQuitDevice(new PublicManager().GET_CURRENT_DEVICE());
                        DeviceOperation.setDelOrQuitOrAddFailDevice(objects);
                        Bundle bundle = new Bundle();
                        bundle.putString("typeString", "savescenepanel");
                        bundle.putString("nameString", finalButtonName);
                        forward(QuitFailedActivity.class, bundle);
                        return;
                    }
                }
                // Each known code picks its own message, and every message is formatted with the
                // code itself. Any unlisted code uses the generic failure text.
                String dialogDesc = "";
                if (failcode == 910) {
                    dialogDesc = String.format(getString(R.string.tip_turn_on_all_room) , failcode);
                } else if (failcode == 902) {
                    dialogDesc = String.format(getString(R.string.tip_cmd_no_available_ble_devices) , failcode);
                } else if (failcode == 919) {
                    // count, inherited from the base class, only grows on code 919 and is reset
                    // only after the location prompt appears.
                    count++;
                    dialogDesc = String.format(getString(R.string.tip_cmd_no_available_ble_devices) , failcode);
                } else if (failcode == 903) {
                    dialogDesc = String.format(getString(R.string.tip_cmd_gatt_connection_failed) , failcode);
                } else {
                    dialogDesc = String.format(getString(R.string.tip_cmd_normal_failed) , failcode);
                }
                new CommonDialog(SetButtonActivity.this, dialogDesc, R.string.ok).createDialog().show();
                // isshowhint defaults to false and becomes true when the user ticks the
                // no-more-hints option in the prompt below.
                Boolean noShowLater = (Boolean) SharedPreferencesUtils.getParam(SetButtonActivity.this, "isshowhint", false);
                // The location prompt needs location off, hints not suppressed, and at least two
                // 919 failures. For example, the second 919 failure with location off shows it,
                // while the first shows only the error dialog.
                if (!PhoneUtil.isOPenGPS() && !noShowLater && count >= 2) {
                    // The left button opens the system location settings, and the hint option
                    // stores the user's choice under isshowhint.
                    new CommonDialog(SetButtonActivity.this, R.string.tip_opengps, R.string.ok, R.string.cancel, R.string.nomorehints).setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
                        @Override
                        public void dialogLeftBtnListener(String btnType, DialogInterface dialog, int i) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                        }
                    }).setDialogHintListener(new CommonDialog.DialogHintListener() {
                        @Override
                        public void dialogHintBtnListener(String btnType, DialogInterface dialog, boolean i) {
                            SharedPreferencesUtils.setParam(SetButtonActivity.this, "isshowhint", i);
                        }
                    }).createDialog().show();
                    // Resetting count means another two 919 failures are needed before the prompt
                    // shows again.
                    count = 0;
                }
            }
        }, R.string.setting_scene);

    }

    /**
     * Forwards progress text from the broadcast to the progress display while the command is
     * running.
     */
    @Override
    protected void broadCastReceiveProgress(String progress) {
        resetPgsTxt(progress);
    }

    /**
     * Returns true unless some IMethod_Light that is not a LightCurtainMotor reports a version
     * below 0x1080. For example, a light at version 0x1070 makes it false. An empty device list,
     * or one with no such lights, gives true. The break stops at the first failing light.
     */
    private boolean checkIsAllSupportNobodyDim() {
        boolean result = true;
        for (BaseControlDevice bd : devices) {
            if (bd instanceof IMethod_Light) {
                if (bd instanceof LightCurtainMotor) {
                    continue;
                }
                if (bd.getVersion() < 0x1080) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }
}
