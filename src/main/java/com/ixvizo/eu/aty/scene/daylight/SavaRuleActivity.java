/*
 * Names and sends the pending daylight rule held by PublicManager. initView binds the name field
 * and fills it with the current panel's first default button name. It also registers the progress
 * receiver and fetches the TriggerActionIfttt. The complete button sends that object to the
 * device. On success it renames the rule's button and opens the scenes list; on failure it hands
 * off to the failure screen or shows coded messages and the GPS prompt. onDestroy removes the
 * receiver.
 */
package com.ixvizo.eu.aty.scene.daylight;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixvizo.eu.R;
import com.ixvizo.eu.aty.QuitFailedActivity;
import com.ixvizo.eu.aty.base.BaseEuActivity;
import com.ixvizo.eu.callback.AppCmdCallback;
import com.ixvizo.eu.callback.CmdMsgCallback;
import com.ixvizo.eu.callback.RunAction;
import com.ixvizo.eu.mode.DeviceOperation;
import com.ixvizo.eu.util.SharedPreferencesUtils;
import com.ixvizo.eu.view.dialog.CommonDialog;
import com.ixvizo.sdk.device.PanelVirtualDaylight;
import com.ixvizo.sdk.manger.PublicManager;
import com.ixvizo.sdk.model.Button;
import com.ixvizo.sdk.model.TriggerActionIfttt;
import com.ixvizo.sdk.util.LogUtils;
import com.ixvizo.sdk.util.PhoneUtil;
import com.renvinix.znlib.common.MyToast;

import java.util.List;

public class SavaRuleActivity extends BaseEuActivity {
    private MyBroadCastReceiver receiver;
    @Bind(R.id.create_or_modify_name_edt)
    EditText etName;
    private TriggerActionIfttt triggerActionIfttt;
    private PanelVirtualDaylight device;

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_create_or_modify_name);
        ButterKnife.bind(this);
        // Keeps the screen on for as long as this activity is shown, which covers the whole
        // command send.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Must be a PanelVirtualDaylight with at least one button, or the cast or the get(0) below
        // throws.
        device= (PanelVirtualDaylight) new PublicManager().GET_CURRENT_DEVICE();
        // Names are cut off at 25 characters while typing.
        etName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});
        etName.setHint(R.string.named_rule);
        //创建默认名字
        etName.setText(device.getButtons().get(0).getDefaultName());
        etName.requestFocus();
        // The bounds are set by hand because setCompoundDrawables uses the drawable's existing
        // bounds and does not compute them itself.
        Drawable nameDrawable = getResources().getDrawable(R.drawable.name_icon);
        nameDrawable.setBounds(0, 0, nameDrawable.getMinimumWidth(), nameDrawable.getMinimumHeight());
        etName.setCompoundDrawables(nameDrawable, null, null, null);
        receiver = new MyBroadCastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("progress_detail");
        registerReceiver(receiver, intentFilter);
        // Read once here, so every press of the complete button sends this same object.
        triggerActionIfttt= new PublicManager().GET_TRIGGER_ACTION_IFTTT();
    }

    @Override
    public void initTitleBar() {
        setTitle(getString(R.string.save_rule));
        setLeftButtonDefaultClick();
    }

    @Override
    protected void onDestroy() {
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }



    @OnClick(R.id.create_or_modify_complete_btn)
    public void onCompleteClicked() {
        // A name of only spaces is empty after trim, so "   " shows the toast and sends nothing.
        String name = etName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            MyToast.showShort(getString(R.string.please_input_name_of_rule));
            return;
        }
        sendCmd(new RunAction() {
            @Override
            public void run(CmdMsgCallback callback) throws Exception {
                new PublicManager().SEND_SET_IFTTT_TO_DEVICE(triggerActionIfttt,callback);
            }
        }, new AppCmdCallback.Callback() {
            @Override
            public void success(int succode, String content, List<?> objects) {
           LogUtils.d("Lee恒照度","下发恒照度成功");
                // The button is renamed with the field's text as it reads at this moment, and then
                // the scenes list opens.
                triggerActionIfttt.getButton().REFRESH_NAME((PanelVirtualDaylight) new PublicManager().GET_CURRENT_DEVICE(),etName.getText().toString());
                forward(DayLightScenesActivity.class);

            }

            @Override
            public void fail(int failcode, String content, List<?> faildevices) {
                LogUtils.d("Lee恒照度","下发恒照度失败");
                // Same handoff as the delete in DayLightScenesActivity, but the bundle marks a
                // save and carries the typed name for the failure screen.
                if (failcode == 901 && faildevices != null && faildevices.size() > 0) {
                    DeviceOperation.setDelOrAddOrQuitDevice(new PublicManager().GET_CURRENT_DEVICE());
                    DeviceOperation.setDelOrQuitOrAddFailDevice(faildevices);
                    Bundle bundle = new Bundle();
                    bundle.putString("typeString", "savescenedaylight");
                    bundle.putString("nameString", etName.getText().toString());
                    forward(QuitFailedActivity.class, bundle);
                } else {
                    String desc = "";
                    if (failcode == 910) {
                        desc = String.format(getString(R.string.tip_turn_on_all_select_light), failcode);
                    } else if (failcode == 902) {
                        desc = String.format(getString(R.string.tip_cmd_no_available_ble_devices), failcode);
                    } else if (failcode == 919) {
                        // Only 919 feeds the GPS prompt counter, which follows the same
                        // two-failure rule as in DayLightScenesActivity.
                        count++;
                        desc = String.format(getString(R.string.tip_cmd_no_available_ble_devices), failcode);
                    } else if(failcode == 903){
                        desc = String.format(getString(R.string.tip_cmd_gatt_connection_failed), failcode);
                    }else {
                        desc = String.format(getString(R.string.tip_cmd_normal_failed), failcode);
                    }

                    new CommonDialog(SavaRuleActivity.this, desc, R.string.ok).createDialog().show();
                    Boolean noShowLater = (Boolean) SharedPreferencesUtils.getParam(SavaRuleActivity.this, "isshowhint", false);
                    // For example, after two 919 failures with GPS off and the hint not turned
                    // off, count is 2, so the prompt shows and count goes back to 0.
                    if (!PhoneUtil.isOPenGPS() && !noShowLater && count >= 2) {
                        new CommonDialog(SavaRuleActivity.this, R.string.tip_opengps, R.string.ok, R.string.cancel, R.string.nomorehints).setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
                            @Override
                            public void dialogLeftBtnListener(String btnType, DialogInterface dialogInterface, int which) {
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(intent);
                            }
                        }).setDialogHintListener(new CommonDialog.DialogHintListener() {
                            @Override
                            public void dialogHintBtnListener(String btnType, DialogInterface dialogInterface, boolean isCheck) {
                                // Shares the isshowhint key with DayLightScenesActivity, so
                                // turning the hint off here also hides the prompt there.
                                SharedPreferencesUtils.setParam(SavaRuleActivity.this, "isshowhint", isCheck);
                            }
                        }).createDialog().show();
                        count = 0;
                    }
                }

            }
        },R.string.setting_scene);
    }

    public class MyBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Progress broadcasts from the command send replace the loading text, with null when
            // the key_progress_detail extra is absent.
            if (action != null && action.equalsIgnoreCase("progress_detail")) {
                resetPgsTxt(intent.getStringExtra("key_progress_detail"));
            }
        }
    }


}
