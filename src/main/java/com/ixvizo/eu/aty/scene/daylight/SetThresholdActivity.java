/*
 * Lets the user calibrate a daylight sensor's illuminance threshold for a rule, while dimming the
 * chosen lights to see the effect. initData takes the current room's group number and the chosen
 * sensor, and showSensor prints its reading; a broadcast receiver refreshes that reading and the
 * progress text while the screen exists. The plus and minus views and the star bar map a step of 0
 * to 20 onto a brightness of 0 to 255, sent to the whole group or light by light depending on
 * DaylightUtil.isAllChoose. Tapping next fetches a fresh reading, stores it as the rule threshold
 * with daylight mode 1, and opens SavaRuleActivity.
 */
package com.ixvizo.eu.aty.scene.daylight;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixvizo.eu.R;
import com.ixvizo.eu.aty.base.BaseEuActivity;
import com.ixvizo.eu.callback.AppCmdCallback;
import com.ixvizo.eu.callback.CmdMsgCallback;
import com.ixvizo.eu.callback.RunAction;
import com.ixvizo.eu.util.DaylightUtil;
import com.ixvizo.eu.util.SharedPreferencesUtils;
import com.ixvizo.eu.view.StarRatingView;
import com.ixvizo.eu.view.dialog.CommonDialog;
import com.ixvizo.sdk.device.SensorMotionDaylight;
import com.ixvizo.sdk.manger.PublicManager;
import com.ixvizo.sdk.model.Room;
import com.ixvizo.sdk.util.LogUtils;
import com.ixvizo.sdk.util.PhoneUtil;

import java.util.List;

public class SetThresholdActivity extends BaseEuActivity {
    @Bind(R.id.sensor_value_txt)
    TextView tvSensorValue;
    @Bind(R.id.rl_control_item_bottom)
    RelativeLayout rlControlItemBottom;
    @Bind(R.id.btn_on)
    Button btnOn;
    @Bind(R.id.btn_off)
    Button btnOff;
    @Bind(R.id.v_less)
    View vLess;
    @Bind(R.id.v_plus)
    View vPlus;
    @Bind(R.id.tv_per)
    TextView tvPer;
    private MyBroadCastReceiver receiver;
    @Bind(R.id.tv_light_name)
    TextView tvLightName;
    @Bind(R.id.starRatingView)
    StarRatingView starRatingView;
    /**
     * switch_state 1 is the on state; when it is 0, initView hides the bottom brightness controls,
     * and the on and off handlers set it to match the button pressed.
     */
    private int gpNo, switch_state = 1;
    /**
     * bright is the starting brightness on a 0 to 255 scale and progressMax the top step of the
     * star bar; brightRate is 255 / 20 = 12.75 brightness units per step.
     */
    private int bright = 102, progressMax = 20;
    private double brightRate = 255.0 / progressMax;
    private Room currentArea;
    private SensorMotionDaylight sensor;
    private short sensorValue;
    /**
     * Keeps onResume from starting a second device detail connection while one is pending; it is
     * set just before connecting and cleared on success or when the user dismisses a failure
     * dialog.
     */
    private boolean isConnectDeviceDetail = false;

    @Override
    public void initTitleBar() {
        setTitle(getString(R.string.Calibration_Illuminance));
        setLeftButtonDefaultClick();
    }

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_set_threshold);
        ButterKnife.bind(this);
        // The receiver is registered here and unregistered in onDestroy, so sensor updates reach
        // the view only while the activity exists.
        receiver = new MyBroadCastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("NOTIFY");
        intentFilter.addAction("progress_detail");
        registerReceiver(receiver, intentFilter);

        tvLightName.setText(R.string.daylight_control);
        // 102 / 12.75 = 8, so the bar starts at step 8 and the label reads 8 * 5 = 40%; each step
        // is worth 5% because 20 steps cover 100%.
        starRatingView.setProgress((int) (bright / brightRate));
        tvPer.setText(((int) (bright / brightRate)) * 5 + "%");

        // switch_state starts at 1, so on first show the controls stay visible.
        if (switch_state == 0)
            rlControlItemBottom.setVisibility(View.GONE);

        btnOff.setVisibility(View.GONE);
        btnOn.setVisibility(View.GONE);
    }

    private void showSensor(short sensorValue) {
        // A reading of 0 is treated as no data and shown as "--" through its own string; any other
        // value is formatted into the HTML text.
        if (sensorValue == 0) {
            tvSensorValue.setText(Html.fromHtml(String.format(getString(R.string.Sensor_value_0), "--")));
        } else {
            tvSensorValue.setText(Html.fromHtml(String.format(getString(R.string.Sensor_value), sensorValue)));
        }
    }

    @Override
    public void initData() {
        super.initData();
        // gpNo from the current room addresses the group on/off and dim commands; the sensor is
        // the one already chosen in DaylightUtil.
        Room area = new PublicManager().GET_CURRENT_ROOM();
        gpNo = area.getGpNo();
        sensor = DaylightUtil.getChooseSensor();
        showSensor(sensor.getDaylight());
    }

    @OnClick(R.id.tv_next)
    public void onNextClick() {
        // The threshold is read from the sensor object after the request succeeds, so it is the
        // value as it stands at that point; threshold and daylight mode 1 are both written before
        // SavaRuleActivity opens.
        sendCmd(new RunAction() {
            @Override
            public void run(CmdMsgCallback callback) throws Exception {
                new PublicManager().SEND_GET_SENSOR_DAYLIGHT_WHEN_IFTTT(sensor, callback);
            }
        }, new AppCmdCallback.Callback() {
            @Override
            public void success(int succode, String content, List<?> objects) {
                LogUtils.d("Kai恒照度", "获取照度值成功");
                showSensor(sensor.getDaylight());
                new PublicManager().UPDATE_IFTTT_SENSOR_THRESHOLD(sensor.getDaylight()); // 设定传感器阈值
                LogUtils.d("Kai恒照度", "设定传感器阈值: " + sensor.getDaylight());
                new PublicManager().UPDATE_IFTTT_DAYLIGHT_MODE(1);
                LogUtils.d("Kai恒照度", "下发恒照度成功");
                forward(SavaRuleActivity.class);
            }

            @Override
            public void fail(int failcode, String content, List<?> objects) {
                LogUtils.d("Kai恒照度", "获取照度值失败");
                // Loading is hidden here only on failure; a success moves on to the next screen
                // instead.
                hideLoading();
                // Code 916 gets its own dialog formatted with the code, whose OK also clears
                // isConnectDeviceDetail so onResume may connect again; other codes go to the
                // shared failure dialog.
                if (failcode == 916) {
                    new CommonDialog(SetThresholdActivity.this,
                            String.format(getString(R.string.not_get_new_daylight_data_dialog), failcode), R.string.ok)
                            .setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
                                @Override
                                public void dialogLeftBtnListener(String btnType, DialogInterface dialogInterface, int which) {
                                    isConnectDeviceDetail = false;
                                }
                            }).createDialog().show();
                } else {
                    cmdFailDialog(failcode);
                }
            }
        }, R.string.set_threshold_dialog);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen; a connection is tried only when the GATT link is
        // down and at least one BLE device is listed, and setting the flag first stops later
        // resumes from starting another while the request is pending.
        if (!isConnectDeviceDetail) {
            if (!new PublicManager().GET_IS_GATT_CONNECTED() && new PublicManager().GET_BLE_LIST().size() > 0) {
                isConnectDeviceDetail = true;
                connectDeviceDetail();
            }
        }
    }

    @Override
    public void initEvent() {
        super.initEvent();
        btnOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button style and the visible controls change before the command is sent, and
                // they are not changed back if the command fails.
                btnOn.setBackground(ContextCompat.getDrawable(SetThresholdActivity.this, R.drawable.selector_btn));
                btnOn.setTextColor(ContextCompat.getColorStateList(SetThresholdActivity.this, R.color.font_enable_blue_white));
                rlControlItemBottom.setVisibility(View.VISIBLE);
                switch_state = 1;
                setOnOrOff(true);
            }
        });
        btnOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The off path sets switch_state 0 and hides the bottom controls before sending,
                // in the same order as the on path.
                btnOn.setTextColor(ContextCompat.getColorStateList(SetThresholdActivity.this, R.color.font_enable_grey_white));
                btnOn.setBackground(ContextCompat.getDrawable(SetThresholdActivity.this, R.drawable.check_off_state_btn));
                rlControlItemBottom.setVisibility(View.GONE);
                switch_state = 0;
                setOnOrOff(false);
            }
        });
        vPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps stay within 0 to progressMax: at 20 a plus tap does nothing, and at 0 a
                // minus tap does nothing, so the brightness sent never leaves 0 to 255.
                int progress = starRatingView.getProgress();
                if (progress < progressMax) {
                    starRatingView.setProgress(++progress);
                    setBrCmd(progress);
                }
            }
        });
        vLess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int progress = starRatingView.getProgress();
                if (progress > 0) {
                    starRatingView.setProgress(--progress);
                    setBrCmd(progress);
                }
            }
        });
        // While dragging, only the percent label follows the bar; the brightness command goes out
        // once, when the touch ends, not for every step passed.
        starRatingView.setOnRateChangeListener(new StarRatingView.OnRateChangeListener() {
            @Override
            public void onRateChange(int currentRate) {
                tvPer.setText((currentRate) * 5 + "%");
            }

            @Override
            public void onStopTrackingTouch(int currentRate) {
                setBrCmd(currentRate);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The null check covers an activity destroyed before initView assigned the receiver.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    private void setBrCmd(int progress) {
        // Example: step 8 gives (int)(8 * 12.75) = 102, step 1 gives 12 after truncation, and step
        // 20 gives 255, the top of the range.
        int bright = (int) (progress * brightRate);
        tvPer.setText((progress) * 5 + "%");
        // When all lights are chosen, one group command addressed by gpNo is sent; otherwise the
        // chosen lights are dimmed one by one.
        if (DaylightUtil.isAllChoose) {
            sendGroupDim(bright);
        } else {
            sendSignalDim(bright);
        }
    }

    private void setOnOrOff(final boolean isOn) {
        // Same choice as setBrCmd; the single path sends to DaylightUtil.devices directly, while
        // single dimming uses getChooseLightsByDevices.
        if (DaylightUtil.isAllChoose) {
            sendGroupOnOrOff(isOn);
        } else {
            sendSingleOnOrOff(isOn);
        }
    }

    private void sendGroupOnOrOff(final boolean isOn) {
        sendCmd(new RunAction() {
            @Override
            public void run(CmdMsgCallback callback) throws Exception {
                new PublicManager().SEND_GROUP_ON_OFF(gpNo, isOn, callback);
            }
        }, new AppCmdCallback.Callback() {
            // Success needs no handling here; in each of the four send helpers a failure shows
            // cmdFailDialog with its code.
            @Override
            public void success(int succode, String content, List<?> objects) {
            }

            @Override
            public void fail(int failcode, String content, List<?> objects) {
                cmdFailDialog(failcode);
            }
        });
    }

    private void sendSingleOnOrOff(final boolean isOn) {
        sendCmd(new RunAction() {
            @Override
            public void run(CmdMsgCallback callback) throws Exception {
                // The single-light helpers pass a dialog string resource to sendCmd as a third
                // argument; the group helpers pass none.
                new PublicManager().SEND_SINGLE_OPEN_CLOSE_ONE_BY_ONE(isOn, DaylightUtil.devices, callback);
            }
        }, new AppCmdCallback.Callback() {
            @Override
            public void success(int succode, String content, List<?> objects) {
            }

            @Override
            public void fail(int failcode, String content, List<?> objects) {
                cmdFailDialog(failcode);
            }
        }, R.string.set_on_off_dialog);
    }

    private void sendGroupDim(final int bright) {
        sendCmd(new RunAction() {
            @Override
            public void run(CmdMsgCallback callback) throws Exception {
                new PublicManager().SEND_GROUP_DIM(gpNo, bright, callback);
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

    private void sendSignalDim(final int bright) {
        sendCmd(new RunAction() {
            @Override
            public void run(CmdMsgCallback callback) throws Exception {
                new PublicManager().SEND_SINGLE_DIM_ONE_BY_ONE(bright, DaylightUtil.getChooseLightsByDevices(), callback);
            }
        }, new AppCmdCallback.Callback() {
            @Override
            public void success(int succode, String content, List<?> objects) {
            }

            @Override
            public void fail(int failcode, String content, List<?> objects) {
                cmdFailDialog(failcode);
            }
        }, R.string.set_bright_dialog);
    }

    public class MyBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // An intent with no action is ignored; the two actions are tested in separate ifs,
            // ignoring case.
            if (null != action) {
                if (action.equalsIgnoreCase("NOTIFY")) {
                    showSensor(sensor.getDaylight());
                }
                if (action.equalsIgnoreCase("progress_detail")) {
                    // The extra under "key_progress_detail" is passed to resetPgsTxt unchanged.
                    resetPgsTxt(intent.getStringExtra("key_progress_detail"));
                }
            }
        }
    }

    private void connectDeviceDetail() {
        sendCmd(new RunAction() {
            @Override
            public void run(CmdMsgCallback callback) throws Exception {
                new PublicManager().SEND_CONNECT_DEVICE_DETAIL(callback);
            }
        }, new AppCmdCallback.Callback() {
            @Override
            public void success(int succode, String content, List<?> objects) {
                isConnectDeviceDetail = false;
            }

            @Override
            public void fail(int failcode, String content, List<?> objects) {
                String dialogDesc = "";
                // 902 and 919 share the no-available-devices text, 903 uses the GATT failure text,
                // and anything else the general text; each is formatted with the code. Only 919
                // counts toward the GPS prompt.
                if (failcode == 902) {
                    dialogDesc = String.format(getString(R.string.tip_cmd_no_available_ble_devices), failcode);
                } else if (failcode == 919) {
                    // Example: a first 919 raises count to 1 and no GPS prompt appears; a second
                    // makes it 2, and if GPS is off and hints are allowed the prompt shows and
                    // count goes back to 0.
                    count++;
                    dialogDesc = String.format(getString(R.string.tip_cmd_no_available_ble_devices), failcode);
                } else if (failcode == 903) {
                    dialogDesc = String.format(getString(R.string.tip_cmd_gatt_connection_failed), failcode);
                } else {
                    dialogDesc = String.format(getString(R.string.tip_cmd_normal_failed), failcode);
                }
                // Dismissing this dialog clears isConnectDeviceDetail so the next onResume can try
                // to connect again.
                new CommonDialog(SetThresholdActivity.this, dialogDesc, R.string.ok)
                        .setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
                            @Override
                            public void dialogLeftBtnListener(String btnType, DialogInterface dialogInterface, int which) {
                                isConnectDeviceDetail = false;
                            }
                        }).createDialog().show();

                // "isshowhint" holds the user's no-more-hints choice and defaults to false; when
                // it is true, or when GPS is on, the GPS prompt is skipped and count is not reset.
                Boolean noShowLater = (Boolean) SharedPreferencesUtils.getParam(SetThresholdActivity.this, "isshowhint", false);
                if (!PhoneUtil.isOPenGPS() && !noShowLater) {
                    if (count >= 2) {
                        new CommonDialog(SetThresholdActivity.this, R.string.tip_opengps, R.string.ok, R.string.cancel, R.string.nomorehints).setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
                            @Override
                            public void dialogLeftBtnListener(String btnType, DialogInterface dialogInterface, int which) {
                                // The left button opens the system location settings so the user
                                // can turn GPS on.
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(intent);
                            }
                        }).setDialogHintListener(new CommonDialog.DialogHintListener() {
                            @Override
                            public void dialogHintBtnListener(String btnType, DialogInterface dialogInterface, boolean ischeck) {
                                // The checkbox state is saved under the same key read above, so
                                // checking it stops later GPS prompts.
                                SharedPreferencesUtils.setParam(SetThresholdActivity.this, "isshowhint", ischeck);
                            }
                        }).createDialog().show();
                        // Reset only after the prompt shows, so two more 919 failures are needed
                        // before it appears again.
                        count = 0;
                    }
                }
            }
        });
    }
}
