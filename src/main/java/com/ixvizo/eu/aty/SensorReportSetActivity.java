/*
 * Lets the user view and change how a daylight sensor device reports each reading group, with four
 * mutually exclusive check boxes per group: rule 1 slow, 2 medium, 3 fast and 4 filter. initView
 * inflates either CO2 and VOC groups or a PM2.5 group, depending on the device's class, plus
 * temperature/humidity and lux groups. initData queries the device's current rules, and
 * initReportRule checks the matching boxes. A user tap selects the new box at once and sends the
 * rule. The staus map holds the last box the device accepted per group, so a failed send restores
 * that box.
 */
package com.ixvizo.eu.aty;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ixvizo.eu.R;
import com.ixvizo.eu.aty.base.BaseEuActivity;
import com.ixvizo.eu.callback.AppCmdCallback;
import com.ixvizo.eu.callback.CmdMsgCallback;
import com.ixvizo.eu.callback.RunAction;
import com.ixvizo.eu.util.SharedPreferencesUtils;
import com.ixvizo.eu.view.dialog.CommonDialog;
import com.ixvizo.sdk.device.SensorDaylightCO2;
import com.ixvizo.sdk.device.SensorDaylightPM25;
import com.ixvizo.sdk.manger.PublicManager;
import com.ixvizo.sdk.util.PhoneUtil;

import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own check-change listener, so every box in every group feeds the single
 * onCheckedChanged dispatcher below.
 */
public class SensorReportSetActivity extends BaseEuActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Keys into staus, one per sensor group. PM25_KEY is used only for non-CO2 devices, and
     * CO2_KEY and VOC_KEY only for the CO2 variant, matching which groups initView inflates.
     */
    private static final String PM25_KEY = "pm25";
    private static final String TEMP_HUM_KEY = "temp_hum";
    private static final String LUX_KEY = "lux";

    private static final String CO2_KEY = "co2";
    private static final String VOC_KEY = "voc";

    /**
     * Current device from PublicManager; every query and send goes through it, and its runtime
     * type decides which groups the screen shows.
     */
    private SensorDaylightPM25 device;


    /**
     * Each group has a label plus slow, medium (Min), fast and filter boxes; the fields of any
     * group whose stub is not inflated stay null.
     */
    private TextView mPm25Txt;
    private CheckBox mPm25SlowCb;
    private TextView mHintTxt;
    private CheckBox mPm25MinCb;
    private CheckBox mPm25FastCb;

    private CheckBox mPm25FilterCb;

    private TextView mTempHumTxt;
    private CheckBox mTempHumSlowCb;
    private CheckBox mTempHumMinCb;
    private CheckBox mTempHumFastCb;

    private CheckBox mTempHumFilterCb;
    private TextView mLuxTxt;

    private TextView mVocTxt;

    private CheckBox mVocSlowCb;
    private CheckBox mVocMinCb;
    private CheckBox mVocFastCb;

    private CheckBox mVocFilterCb;
    private CheckBox mLuxSlowCb;
    private CheckBox mLuxMinCb;

    private CheckBox mLuxFastCb;
    private TextView mCo2Txt;
    private CheckBox mLuxFilterCb;

    private CheckBox mCo2SlowCb;

    private CheckBox mCo2MinCb;

    private CheckBox mCo2FastCb;

    private CheckBox mCo2FilterCb;

    /**
     * Last box per group that the device confirmed, either from the initial query or from a
     * successful send. Fail handlers pass it back to the group's init method to undo an optimistic
     * selection.
     */
    private HashMap<String, CompoundButton> staus = new HashMap<String, CompoundButton>();

    @Override
    public void initTitleBar() {
        // The left button keeps the base activity's default handler; only the title text is set
        // here.
        setLeftButtonDefaultClick();
        setTitle(R.string.label_device_report);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_sensor_report_setting);
        mHintTxt = (TextView) findViewById(R.id.hint_content);
        // Each of 10, 5 and 3 is first formatted through label_pre, and the three results fill
        // label_slow_min_fast_content in that order.
        mHintTxt.setText(String.format(getString(R.string.label_slow_min_fast_content), String.format(getString(R.string.label_pre), String.valueOf(10)), String.format(getString(R.string.label_pre), String.valueOf(5)), String.format(getString(R.string.label_pre), String.valueOf(3))));
        // The cast throws ClassCastException if the current device is not a SensorDaylightPM25;
        // the instanceof checks that follow then pick the groups.
        device = (SensorDaylightPM25) new PublicManager().GET_CURRENT_DEVICE();

        // A ViewStub can be inflated only once, so each group's stub is inflated exactly once and
        // its boxes are looked up in the returned view. The CO2 variant gets CO2 and VOC groups
        // and never the PM2.5 group.
        if (device instanceof SensorDaylightCO2) {
            ViewStub mCO2ViewStub = (ViewStub) findViewById(R.id.co2_viewstub);

            View view = mCO2ViewStub.inflate();
            mCo2SlowCb = view.findViewById(R.id.sensor_co2_slow);
            mCo2MinCb = view.findViewById(R.id.sensor_co2_medium);
            mCo2FastCb = view.findViewById(R.id.sensor_co2_fast);
            mCo2FilterCb = view.findViewById(R.id.sensor_co2_filter);
            mCo2Txt = view.findViewById(R.id.sensor_report_co2_txt);
            mCo2Txt.setText(getString(R.string.label_device_co2) + " :");

            ViewStub mVocViewStub = (ViewStub) findViewById(R.id.voc_viewstub);
            View viewVoc = mVocViewStub.inflate();
            mVocSlowCb = viewVoc.findViewById(R.id.sensor_voc_slow);
            mVocMinCb = viewVoc.findViewById(R.id.sensor_voc_medium);
            mVocFastCb = viewVoc.findViewById(R.id.sensor_voc_fast);
            mVocFilterCb = viewVoc.findViewById(R.id.sensor_voc_filter);
            mVocTxt = viewVoc.findViewById(R.id.sensor_report_voc_txt);
            mVocTxt.setText(getString(R.string.label_device_voc) + " :");

        } else {
            // Non-CO2 devices get only the PM2.5 group here, which leaves the CO2 and VOC fields
            // null.
            ViewStub mPM25ViewStub = (ViewStub) findViewById(R.id.pm25_viewstub);
            View view = mPM25ViewStub.inflate();
            mPm25SlowCb = view.findViewById(R.id.sensor_pm25_slow);
            mPm25MinCb = view.findViewById(R.id.sensor_pm25_medium);
            mPm25FastCb = view.findViewById(R.id.sensor_pm25_fast);
            mPm25FilterCb = view.findViewById(R.id.sensor_pm25_filter);
            mPm25Txt = view.findViewById(R.id.sensor_report_pm25_txt);
            mPm25Txt.setText(getString(R.string.label_device_pm25) + " :");

        }

        // The temperature/humidity and lux groups are inflated for every device, whatever its
        // type.
        ViewStub mTempHumViewStub = (ViewStub) findViewById(R.id.temp_hum_viewstub);
        View viewTempHum = mTempHumViewStub.inflate();
        mTempHumSlowCb = viewTempHum.findViewById(R.id.sensor_temp_hum_slow);
        mTempHumMinCb = viewTempHum.findViewById(R.id.sensor_temp_hum_medium);
        mTempHumFastCb = viewTempHum.findViewById(R.id.sensor_temp_hum_fast);
        mTempHumFilterCb = viewTempHum.findViewById(R.id.sensor_temp_hum_filter);
        mTempHumTxt = viewTempHum.findViewById(R.id.sensor_report_temp_hum_txt);
        mTempHumTxt.setText(getString(R.string.label_temp_hum) + " :");

        ViewStub mLuxViewStub = (ViewStub) findViewById(R.id.lux_viewstub);
        View viewLux = mLuxViewStub.inflate();
        mLuxSlowCb = viewLux.findViewById(R.id.sensor_lux_slow);
        mLuxMinCb = viewLux.findViewById(R.id.sensor_lux_medium);
        mLuxFastCb = viewLux.findViewById(R.id.sensor_lux_fast);
        mLuxFilterCb = viewLux.findViewById(R.id.sensor_lux_filter);
        mLuxTxt = viewLux.findViewById(R.id.sensor_report_lux_txt);
        mLuxTxt.setText(getString(R.string.label_device_lux) + " :");

        if (device instanceof SensorDaylightCO2) {

        }
    }

    /**
     * Queries the given parameter keys from the device while the querying text is shown. Success
     * fills the boxes from the device's answer; failure fills them with defaults and shows an
     * error dialog.
     */
    private void querySmartParam(final byte[] parms) {

        sendCmd(new RunAction() {


            @Override
            public void run(CmdMsgCallback callback) throws Exception {
                new PublicManager().querySmartDeviceParam(device, parms, callback);
            }
        }, new AppCmdCallback.Callback() {
            @Override
            public void success(int succode, String content, List<?> objects) {
                // initReportRule(true) reads the rules back from the device object's getters, so
                // it relies on the query having stored them there.
                initReportRule(true);
            }

            @Override
            public void fail(int failcode, String content, List<?> objects) {
                 // The boxes are still set, to the medium default, before the dialog is shown, so
                 // each group gets a staus entry to roll back to.
                 initReportRule(false);
                String dialogDesc = "";

                // Each known code picks a message resource and is formatted into it. Code 917 is
                // handled only here. Code 919 reuses the 902 text but also raises count toward the
                // GPS prompt.
                if (failcode == 917) {
                    dialogDesc = String.format(getString(R.string.dialog_smart_param_fail), failcode);
                } else if (failcode == 901) {
                    dialogDesc = String.format(getString(R.string.tip_cmd_query_failed), failcode);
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
                CommonDialog dialog = new CommonDialog(SensorReportSetActivity.this, dialogDesc, R.string.ok);
                dialog.createDialog().show();
                // The stored flag defaults to false. True means the user ticked the no-more-hints
                // box, and the GPS prompt is then suppressed.
                Boolean noShowLater = (Boolean) SharedPreferencesUtils.getParam(SensorReportSetActivity.this, "isshowhint", false);
                // Example: with GPS off, no stored flag and count starting at 0, the first 919
                // failure only shows the error dialog (count 1). The second raises count to 2 and
                // also shows the GPS prompt.
                if (!PhoneUtil.isOPenGPS() && !noShowLater && count >= 2) {
                    CommonDialog opengps = new CommonDialog(SensorReportSetActivity.this, R.string.tip_opengps, R.string.ok, R.string.cancel, R.string.nomorehints);
                    opengps.setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
                        @Override
                        public void dialogLeftBtnListener(String btnType, DialogInterface dialog, int which) {
                            // The left button opens the system location settings so the user can
                            // turn location on.
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                        }
                    }).setDialogHintListener(new CommonDialog.DialogHintListener() {
                        @Override
                        public void dialogHintBtnListener(String btnType, DialogInterface dialog, boolean ischeck) {
                            // Saves the no-more-hints tick under the same key that is read above,
                            // so a ticked box stops later prompts.
                            SharedPreferencesUtils.setParam(SensorReportSetActivity.this, "isshowhint", ischeck);
                        }
                    }).createDialog().show();
                    // Resetting count means two more 919 failures are needed before the prompt
                    // appears again.
                    count = 0;
                }

            }
        }, R.string.tip_querying);


    }

    /**
     * Applies a rule to each inflated group. CO2 and VOC are touched only for the CO2 variant,
     * because their boxes are null otherwise, and PM2.5 only for other devices.
     */
    private void initReportRule(boolean isCallback) {
        // without a device answer every rule falls back to the middle rule (2)
        if (device instanceof SensorDaylightCO2) {
            setCo2CheckBoxStatus(isCallback?((SensorDaylightCO2) device).getCo2ReportRule():2);
            setVocCheckBoxStatus(isCallback?((SensorDaylightCO2) device).getVocReportRule():2);
        } else {
            setPm25CheckBoxStatus(isCallback?device.getPm25ReportRule():2);

        }
        setTempHumCheckBoxStatus(isCallback?device.getTempHumiReportRule():2);
        setLuxCheckBoxStatus(isCallback?device.getLuxReportRule():2);
    }

    /**
     * Maps rule 1, 2, 3 or 4 to the slow, medium, fast or filter box, checks it and makes it
     * unclickable so the current rule cannot be tapped again. Boxes already checked are not
     * cleared. The chosen box becomes the CO2 rollback target in staus.
     */
    private void setCo2CheckBoxStatus(int rule) {
        CheckBox checkBox;
        switch (rule) {
            case 3:
                checkBox = mCo2FastCb;
                mCo2FastCb.setChecked(true);
                mCo2FastCb.setClickable(false);
                break;
            case 1:
                checkBox = mCo2SlowCb;
                mCo2SlowCb.setChecked(true);
                mCo2SlowCb.setClickable(false);
                break;
            case 2:
                checkBox = mCo2MinCb;
                mCo2MinCb.setChecked(true);
                mCo2MinCb.setClickable(false);
                break;
            case 4:
                checkBox = mCo2FilterCb;
                mCo2FilterCb.setChecked(true);
                mCo2FilterCb.setClickable(false);
                break;
            // For an unknown rule, for example 0 or 5, no box is checked, but the medium box still
            // becomes the rollback target.
            default:
                checkBox = mCo2MinCb;
                break;

        }

        staus.put(CO2_KEY, checkBox);

    }

    /**
     * Same rule-to-box mapping as setCo2CheckBoxStatus, applied to the VOC boxes and stored under
     * VOC_KEY.
     */
    private void setVocCheckBoxStatus(int rule) {
        CheckBox checkBox;
        switch (rule) {
            case 3:
                checkBox = mVocFastCb;
                mVocFastCb.setChecked(true);
                mVocFastCb.setClickable(false);
                break;
            case 1:
                checkBox = mVocSlowCb;
                mVocSlowCb.setChecked(true);
                mVocSlowCb.setClickable(false);
                break;
            case 2:
                checkBox = mVocMinCb;
                mVocMinCb.setChecked(true);
                mVocMinCb.setClickable(false);
                break;
            case 4:
                checkBox = mVocFilterCb;
                mVocFilterCb.setChecked(true);
                mVocFilterCb.setClickable(false);
                break;
            default:
                checkBox = mVocMinCb;
                break;

        }

        staus.put(VOC_KEY, checkBox);
    }

    /**
     * Same rule-to-box mapping as setCo2CheckBoxStatus, applied to the PM2.5 boxes and stored
     * under PM25_KEY.
     */
    private void setPm25CheckBoxStatus(int rule) {
        CheckBox checkBox;
        switch (rule) {
            case 3:
                checkBox = mPm25FastCb;
                mPm25FastCb.setChecked(true);
                mPm25FastCb.setClickable(false);
                break;
            case 1:
                checkBox = mPm25SlowCb;
                mPm25SlowCb.setChecked(true);
                mPm25SlowCb.setClickable(false);
                break;
            case 2:
                checkBox = mPm25MinCb;
                mPm25MinCb.setChecked(true);
                mPm25MinCb.setClickable(false);
                break;
            case 4:
                checkBox = mPm25FilterCb;
                mPm25FilterCb.setChecked(true);
                mPm25FilterCb.setClickable(false);
                break;
            default:
                checkBox = mPm25MinCb;
                break;

        }

        staus.put(PM25_KEY, checkBox);
    }

    /**
     * Same rule-to-box mapping as setCo2CheckBoxStatus, applied to the temperature/humidity boxes
     * and stored under TEMP_HUM_KEY.
     */
    private void setTempHumCheckBoxStatus(int rule) {
        CheckBox checkBox;
        switch (rule) {
            case 3:
                checkBox = mTempHumFastCb;
                mTempHumFastCb.setChecked(true);
                mTempHumFastCb.setClickable(false);
                break;
            case 1:
                checkBox = mTempHumSlowCb;
                mTempHumSlowCb.setChecked(true);
                mTempHumSlowCb.setClickable(false);
                break;
            case 2:
                checkBox = mTempHumMinCb;
                mTempHumMinCb.setChecked(true);
                mTempHumMinCb.setClickable(false);
                break;
            case 4:
                checkBox = mTempHumFilterCb;
                mTempHumFilterCb.setChecked(true);
                mTempHumFilterCb.setClickable(false);
                break;
            default:
                checkBox = mTempHumMinCb;
                break;

        }

        staus.put(TEMP_HUM_KEY, checkBox);
    }

    /**
     * Same rule-to-box mapping as setCo2CheckBoxStatus, applied to the lux boxes and stored under
     * LUX_KEY.
     */
    private void setLuxCheckBoxStatus(int rule) {
        CheckBox checkBox;
        switch (rule) {
            case 3:
                checkBox = mLuxFastCb;
                mLuxFastCb.setChecked(true);
                mLuxFastCb.setClickable(false);
                break;
            case 1:
                checkBox = mLuxSlowCb;
                mLuxSlowCb.setChecked(true);
                mLuxSlowCb.setClickable(false);
                break;
            case 2:
                checkBox = mLuxMinCb;
                mLuxMinCb.setChecked(true);
                mLuxMinCb.setClickable(false);
                break;
            case 4:
                checkBox = mLuxFilterCb;
                mLuxFilterCb.setChecked(true);
                mLuxFilterCb.setClickable(false);
                break;
            default:
                checkBox = mLuxMinCb;
                break;

        }

        staus.put(LUX_KEY, checkBox);
    }

    @Override
    public void initData() {
        super.initData();

        // Asks the device for the parameters listed in its SUPPORT_SMART_PARAM_KEYS array; the
        // answer drives the initial box states through querySmartParam.
        querySmartParam(device.SUPPORT_SMART_PARAM_KEYS);
    }

    /**
     * Registers this activity on every box of each inflated group. The null checks skip groups
     * whose stub initView left uninflated, since those fields were never assigned.
     */
    @Override
    public void initEvent() {
        if (mCo2SlowCb != null) {
            mCo2SlowCb.setOnCheckedChangeListener(this);
            mCo2MinCb.setOnCheckedChangeListener(this);
            mCo2FastCb.setOnCheckedChangeListener(this);
            mCo2FilterCb.setOnCheckedChangeListener(this);
        }

        if (mVocSlowCb != null) {
            mVocSlowCb.setOnCheckedChangeListener(this);
            mVocMinCb.setOnCheckedChangeListener(this);
            mVocFastCb.setOnCheckedChangeListener(this);
            mVocFilterCb.setOnCheckedChangeListener(this);
        }

        if (mPm25SlowCb != null) {
            mPm25SlowCb.setOnCheckedChangeListener(this);
            mPm25MinCb.setOnCheckedChangeListener(this);
            mPm25FastCb.setOnCheckedChangeListener(this);
            mPm25FilterCb.setOnCheckedChangeListener(this);
        }

        if (mTempHumSlowCb != null) {
            mTempHumSlowCb.setOnCheckedChangeListener(this);
            mTempHumMinCb.setOnCheckedChangeListener(this);
            mTempHumFastCb.setOnCheckedChangeListener(this);
            mTempHumFilterCb.setOnCheckedChangeListener(this);

        }
        if (mTempHumSlowCb != null) {
            mLuxSlowCb.setOnCheckedChangeListener(this);
            mLuxMinCb.setOnCheckedChangeListener(this);
            mLuxFastCb.setOnCheckedChangeListener(this);
            mLuxFilterCb.setOnCheckedChangeListener(this);
        }

    }

    /**
     * Sends the PM2.5 rule to the device while the saving text is shown. The button is the box the
     * user just picked, and it becomes the PM2.5 rollback target only on success.
     */
    private void sendPm25ReportRule(final int rule, final CompoundButton button) {

        sendCmd(new RunAction() {

            @Override
            public void run(CmdMsgCallback callback) throws Exception {
                device.sendPM25ReportRules(rule, callback);
            }
        }, new AppCmdCallback.Callback() {
            @Override
            public void success(int succode, String content, List<?> objects) {

                staus.put(PM25_KEY, button);
            }

            @Override
            public void fail(int failcode, String content, List<?> objects) {

                showErrorDialog(failcode);


                // Reselects the last confirmed PM2.5 box. If staus has no PM25 entry yet, the
                // argument is null and every PM2.5 box ends unchecked and clickable.
                initPm25(staus.get(PM25_KEY));


            }
        }, R.string.saving);

    }

    /**
     * Same send-then-confirm-or-roll-back pattern as sendPm25ReportRule, but it casts the device
     * to SensorDaylightCO2 to send the CO2 rule.
     */
    private void sendCo2ReportRule(final int rule, final CompoundButton button) {

        sendCmd(new RunAction() {

            @Override
            public void run(CmdMsgCallback callback) throws Exception {
                ((SensorDaylightCO2)device).sendCO2ReportRules(rule, callback);
            }
        }, new AppCmdCallback.Callback() {
            @Override
            public void success(int succode, String content, List<?> objects) {

                staus.put(CO2_KEY, button);
            }

            @Override
            public void fail(int failcode, String content, List<?> objects) {

                showErrorDialog(failcode);


                initCo2(staus.get(CO2_KEY));


            }
        }, R.string.saving);

    }

    /**
     * Same pattern as sendCo2ReportRule, but sends the VOC rule and keeps its rollback target
     * under VOC_KEY.
     */
    private void sendVocReportRule(final int rule, final CompoundButton button) {

        sendCmd(new RunAction() {

            @Override
            public void run(CmdMsgCallback callback) throws Exception {
                ((SensorDaylightCO2)device).sendVOCReportRules(rule, callback);
            }
        }, new AppCmdCallback.Callback() {
            @Override
            public void success(int succode, String content, List<?> objects) {

                staus.put(VOC_KEY, button);
            }

            @Override
            public void fail(int failcode, String content, List<?> objects) {

                showErrorDialog(failcode);


                initVoc(staus.get(VOC_KEY));


            }
        }, R.string.saving);

    }

    /**
     * Same pattern as sendPm25ReportRule, applied to the temperature/humidity rule under
     * TEMP_HUM_KEY.
     */
    private void sendTempHumReportRule(final int rule, final CompoundButton button) {

        sendCmd(new RunAction() {

            @Override
            public void run(CmdMsgCallback callback) throws Exception {
                device.sendTempHumiReportRules(rule, callback);
            }
        }, new AppCmdCallback.Callback() {
            @Override
            public void success(int succode, String content, List<?> objects) {

                staus.put(TEMP_HUM_KEY, button);
            }

            @Override
            public void fail(int failcode, String content, List<?> objects) {

                showErrorDialog(failcode);

                initTempHum(staus.get(TEMP_HUM_KEY));


            }
        }, R.string.saving);

    }

    /**
     * Same pattern as sendPm25ReportRule, applied to the lux rule under LUX_KEY.
     */
    private void sendLuxReportRule(final int rule, final CompoundButton button) {

        sendCmd(new RunAction() {

            @Override
            public void run(CmdMsgCallback callback) throws Exception {
                device.sendLuxReportRules(rule, callback);
            }
        }, new AppCmdCallback.Callback() {
            @Override
            public void success(int succode, String content, List<?> objects) {

                staus.put(LUX_KEY, button);
            }

            @Override
            public void fail(int failcode, String content, List<?> objects) {

                showErrorDialog(failcode);


                initLux(staus.get(LUX_KEY));


            }
        }, R.string.saving);

    }

    /**
     * Error path shared by the five send methods. It picks a message the same way as the query
     * failure, except that 901 uses the setting-failed text and 917 falls to the general text. It
     * then applies the same count-based GPS prompt rule.
     */
    private void showErrorDialog(int failcode){

        String dialogDesc = "";
        if (failcode == 901) {
            dialogDesc = String.format(getString(R.string.tip_cmd_setting_failed), failcode);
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
        CommonDialog dialog = new CommonDialog(SensorReportSetActivity.this, dialogDesc, R.string.ok);
        dialog.createDialog().show();

        Boolean noShowLater = (Boolean) SharedPreferencesUtils.getParam(SensorReportSetActivity.this, "isshowhint", false);
        // Shows the GPS prompt only when location is off, the no-more-hints flag is unset and at
        // least two 919 failures have been counted since the last prompt.
        if (!PhoneUtil.isOPenGPS()&&!noShowLater&&count>=2) {
            CommonDialog opengps = new CommonDialog(SensorReportSetActivity.this, R.string.tip_opengps, R.string.ok, R.string.cancel, R.string.nomorehints);
            opengps.setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
                @Override
                public void dialogLeftBtnListener(String btnType, DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            }).setDialogHintListener(new CommonDialog.DialogHintListener() {
                @Override
                public void dialogHintBtnListener(String btnType, DialogInterface dialog, boolean ischeck) {
                    SharedPreferencesUtils.setParam(SensorReportSetActivity.this, "isshowhint", ischeck);
                }
            }).createDialog().show();
            // Clears count after the prompt, so the next prompt again needs two 919 failures.
            count = 0;
        }

    }

    /**
     * Dispatches a box change by view id through five switches, one per group. The ids are
     * distinct, so at most one case runs per call; the other switches fall to default.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // isPressed is true only while the user touches that box. Programmatic setChecked calls
        // from the init and status methods also fire this listener, but they hit unpressed boxes
        // and send nothing.
        if (buttonView.isPressed()) {
            switch (buttonView.getId()) {
                case R.id.sensor_co2_slow:
                    // The group's init method runs before the send, so the new choice shows at
                    // once with a single box checked while the command is in flight; the fail
                    // callback undoes it.
                    initCo2(buttonView);
                    // Rule numbers per box are slow 1, medium 2, filter 4 and fast 3, the same
                    // mapping setCo2CheckBoxStatus reads back.
                    sendCo2ReportRule(1, buttonView);
                    break;
                case R.id.sensor_co2_medium:
                    initCo2(buttonView);
                    sendCo2ReportRule(2, buttonView);
                    break;
                case R.id.sensor_co2_filter:
                    initCo2(buttonView);
                    sendCo2ReportRule(4, buttonView);
                    break;
                case R.id.sensor_co2_fast:
                    initCo2(buttonView);
                    sendCo2ReportRule(3, buttonView);
                    break;
                default:

                    break;
            }
            switch (buttonView.getId()) {
                case R.id.sensor_voc_slow:
                    initVoc(buttonView);
                    sendVocReportRule(1, buttonView);
                    break;
                case R.id.sensor_voc_medium:
                    initVoc(buttonView);
                    sendVocReportRule(2, buttonView);
                    break;
                case R.id.sensor_voc_filter:
                    initVoc(buttonView);
                    sendVocReportRule(4, buttonView);
                    break;
                case R.id.sensor_voc_fast:
                    initVoc(buttonView);
                    sendVocReportRule(3, buttonView);
                    break;
                default:

                    break;
            }

            switch (buttonView.getId()) {

                case R.id.sensor_pm25_slow:
                    initPm25(buttonView);
                    sendPm25ReportRule(1, buttonView);
                    break;
                case R.id.sensor_pm25_medium:
                    initPm25(buttonView);
                    sendPm25ReportRule(2, buttonView);
                    break;
                case R.id.sensor_pm25_filter:
                    initPm25(buttonView);
                    sendPm25ReportRule(4, buttonView);
                    break;
                case R.id.sensor_pm25_fast:
                    initPm25(buttonView);
                    sendPm25ReportRule(3, buttonView);
                    break;
                default:

                    break;
            }
            switch (buttonView.getId()) {
                case R.id.sensor_temp_hum_slow:
                    initTempHum(buttonView);
                    sendTempHumReportRule(1, buttonView);
                    break;
                case R.id.sensor_temp_hum_medium:
                    initTempHum(buttonView);
                    sendTempHumReportRule(2, buttonView);
                    break;
                case R.id.sensor_temp_hum_filter:
                    initTempHum(buttonView);
                    sendTempHumReportRule(4, buttonView);
                    break;
                case R.id.sensor_temp_hum_fast:
                    initTempHum(buttonView);
                    sendTempHumReportRule(3, buttonView);
                    break;
                default:

                    break;
            }


            switch (buttonView.getId()) {

                case R.id.sensor_lux_slow:
                    initLux(buttonView);
                    sendLuxReportRule(1, buttonView);
                    break;
                case R.id.sensor_lux_medium:
                    initLux(buttonView);
                    sendLuxReportRule(2, buttonView);
                    break;
                case R.id.sensor_lux_filter:
                    initLux(buttonView);
                    sendLuxReportRule(4, buttonView);
                    break;
                case R.id.sensor_lux_fast:
                    initLux(buttonView);
                    sendLuxReportRule(3, buttonView);
                    break;
                default:

                    break;
            }
        }
    }

    /**
     * Makes the group behave like a radio group: the given box becomes checked and unclickable,
     * and every other box becomes unchecked and clickable. Example: passing mCo2FastCb leaves fast
     * checked and locked, while slow, medium and filter are cleared and tappable. Passing null
     * clears and unlocks all four.
     */
    private void initCo2(View checkBox) {
        mCo2SlowCb.setClickable(!(mCo2SlowCb == checkBox));
        mCo2MinCb.setClickable(!(mCo2MinCb == checkBox));
        mCo2FastCb.setClickable(!(mCo2FastCb == checkBox));
        mCo2FilterCb.setClickable(!(mCo2FilterCb == checkBox));
        mCo2SlowCb.setChecked(mCo2SlowCb == checkBox);
        mCo2FastCb.setChecked(mCo2FastCb == checkBox);
        mCo2MinCb.setChecked(mCo2MinCb == checkBox);
        mCo2FilterCb.setChecked(mCo2FilterCb == checkBox);
    }

    /**
     * Same radio-group update as initCo2, applied to the VOC boxes.
     */
    private void initVoc(View checkBox) {
        mVocSlowCb.setClickable(!(mVocSlowCb == checkBox));
        mVocMinCb.setClickable(!(mVocMinCb == checkBox));
        mVocFastCb.setClickable(!(mVocFastCb == checkBox));
        mVocFilterCb.setClickable(!(mVocFilterCb == checkBox));
        mVocSlowCb.setChecked(mVocSlowCb == checkBox);
        mVocFastCb.setChecked(mVocFastCb == checkBox);
        mVocMinCb.setChecked(mVocMinCb == checkBox);
        mVocFilterCb.setChecked(mVocFilterCb == checkBox);
    }

    /**
     * Same radio-group update as initCo2, applied to the PM2.5 boxes.
     */
    private void initPm25(View checkBox) {
        mPm25SlowCb.setClickable(!(mPm25SlowCb == checkBox));
        mPm25MinCb.setClickable(!(mPm25MinCb == checkBox));
        mPm25FastCb.setClickable(!(mPm25FastCb == checkBox));
        mPm25FilterCb.setClickable(!(mPm25FilterCb == checkBox));
        mPm25SlowCb.setChecked(mPm25SlowCb == checkBox);
        mPm25FastCb.setChecked(mPm25FastCb == checkBox);
        mPm25MinCb.setChecked(mPm25MinCb == checkBox);
        mPm25FilterCb.setChecked(mPm25FilterCb == checkBox);
    }

    /**
     * Same radio-group update as initCo2, applied to the temperature/humidity boxes.
     */
    private void initTempHum(View checkBox) {
        mTempHumSlowCb.setClickable(!(mTempHumSlowCb == checkBox));
        mTempHumMinCb.setClickable(!(mTempHumMinCb == checkBox));
        mTempHumFastCb.setClickable(!(mTempHumFastCb == checkBox));
        mTempHumFilterCb.setClickable(!(mTempHumFilterCb == checkBox));
        mTempHumSlowCb.setChecked(mTempHumSlowCb == checkBox);
        mTempHumFastCb.setChecked(mTempHumFastCb == checkBox);
        mTempHumMinCb.setChecked(mTempHumMinCb == checkBox);
        mTempHumFilterCb.setChecked(mTempHumFilterCb == checkBox);
    }

    /**
     * Same radio-group update as initCo2, applied to the lux boxes.
     */
    private void initLux(View checkBox) {
        mLuxSlowCb.setClickable(!(mLuxSlowCb == checkBox));
        mLuxMinCb.setClickable(!(mLuxMinCb == checkBox));
        mLuxFastCb.setClickable(!(mLuxFastCb == checkBox));
        mLuxFilterCb.setClickable(!(mLuxFilterCb == checkBox));
        mLuxSlowCb.setChecked(mLuxSlowCb == checkBox);
        mLuxFastCb.setChecked(mLuxFastCb == checkBox);
        mLuxMinCb.setChecked(mLuxMinCb == checkBox);
        mLuxFilterCb.setChecked(mLuxFilterCb == checkBox);
    }

}
