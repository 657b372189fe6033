/*
 * Shows and changes the fade (gradual change) settings of the current light: an on/off switch and
 * a fade time in whole seconds on a seek bar. initData takes the current device, draws its cached
 * values, then asks the device for its parameters. A successful reply redraws from the Light
 * model, and a failed one turns the switch off. Each user change goes out through sendCmd, and the
 * Light model is updated only when the command succeeds. All three failure handlers share the
 * inherited count of 919 failures, which decides when to suggest turning on location services.
 */
package com.ixvizo.eu.aty;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixvizo.eu.R;
import com.ixvizo.eu.aty.base.BaseEuActivity;
import com.ixvizo.eu.callback.AppCmdCallback;
import com.ixvizo.eu.callback.CmdMsgCallback;
import com.ixvizo.eu.callback.RunAction;
import com.ixvizo.eu.util.SharedPreferencesUtils;
import com.ixvizo.eu.view.dialog.CommonDialog;
import com.ixvizo.sdk.bleinterface.IMethod_GradualChange;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.device.Light;
import com.ixvizo.sdk.manger.PublicManager;
import com.ixvizo.sdk.util.PhoneUtil;

import java.util.List;

public class CctFadeSetActivity extends BaseEuActivity
{

    @Bind(R.id.delay_time_max_txt)
    TextView mMaxTxt;
    @Bind(R.id.delay_time_min_txt)
    TextView mMinTxt;
    @Bind(R.id.param_delay_delay_time_txt)
    TextView mFadeTimeTxt;
    @Bind(R.id.btn_fade_switch)
    Switch mFadeSwitch;
    @Bind(R.id.fade_time_contain)
    ConstraintLayout mFadeTimeContainer;
    @Bind(R.id.param_delay_time_seekbar)
    SeekBar mSeekBar;
    /**
     * Null when the current device does not implement IMethod_GradualChange.
     */
    private IMethod_GradualChange iMethod_gradualChange;
    /**
     * One manager kept for the enable and time commands; initData and the parameter query each
     * create a new one of their own.
     */
    private PublicManager publicManager;
    /**
     * The current device viewed as a Light; initData casts it without a check, so this screen
     * needs the current device to be a Light.
     */
    private Light light;
    private BaseControlDevice device;

    @Override
    public void initTitleBar ()
    {
        setLeftButtonDefaultClick();
    }


    @Override
    public void initView ()
    {
        // The layout must be set before ButterKnife.bind, or the annotated fields cannot be
        // resolved from their ids.
        setContentView(R.layout.activity_cct_fade_time);
        ButterKnife.bind(this);

        // The range labels always read 0 and 10 seconds, and the current-time text starts at 0
        // until initData fills in the real value.
        mMinTxt.setText(String.format(getString(R.string.second), String.valueOf(0)));
        mMaxTxt.setText(String.format(getString(R.string.second), String.valueOf(10)));
        mFadeTimeTxt.setText(String.format(getString(R.string.second), String.valueOf(0)));


    }

    @Override
    public void initData ()
    {
        super.initData();
        device = new PublicManager().GET_CURRENT_DEVICE();
        publicManager = new PublicManager();
        iMethod_gradualChange = device instanceof IMethod_GradualChange ? (IMethod_GradualChange) device : null;
        light = (Light) device;
        // Shows the cached model values at once, before the device query answers.
        initFadeContent(true);
        // For a device without IMethod_GradualChange, parms stays null and the query is sent with
        // null keys.
        byte[] parms = null;
        if (device instanceof IMethod_GradualChange)
        {
            parms = device.SUPPORT_SMART_PARAM_KEYS;
        }
        querySmartParam(parms);
    }


    private void querySmartParam (final byte[] parms)
    {
        // The RunAction does the device query, the Callback handles its result, and tip_querying
        // is the string resource passed along with them.
        sendCmd(new RunAction()
        {
            @Override
            public void run (CmdMsgCallback callback) throws Exception
            {
                new PublicManager().querySmartDeviceParam(device, parms, callback);
            }
        }, new AppCmdCallback.Callback()
        {
            @Override
            public void success (int succode, String content, List<?> objects)
            {
                initFadeContent(true);
            }

            @Override
            public void fail (int failcode, String content, List<?> objects)
            {
                // On failure the switch is forced off, which hides the time container. The time
                // text still shows the cached model value.
                initFadeContent(false);
                String dialogDesc;
                // Each known failure code picks its own message, and every other code gets the
                // generic one. Code 919 uses the same text as 902, but it also increments count.
                if (failcode == 917)
                {
                    dialogDesc = String.format(getString(R.string.dialog_smart_param_fail), failcode);
                }
                else if (failcode == 901)
                {
                    dialogDesc = String.format(getString(R.string.dialog_cmd_query_failed), failcode);
                }
                else if (failcode == 902)
                {
                    dialogDesc = String.format(getString(R.string.tip_cmd_no_available_ble_devices), failcode);
                }
                else if (failcode == 919)
                {
                    count++;
                    dialogDesc = String.format(getString(R.string.tip_cmd_no_available_ble_devices), failcode);
                }
                else if (failcode == 903)
                {
                    dialogDesc = String.format(getString(R.string.tip_cmd_gatt_connection_failed), failcode);
                }
                else
                {
                    dialogDesc = String.format(getString(R.string.tip_cmd_normal_failed), failcode);
                }
                // The error dialog is always shown. The location prompt below may open on top of
                // it.
                new CommonDialog(CctFadeSetActivity.this, dialogDesc, R.string.ok).createDialog().show();
                Boolean noShowLater = (Boolean) SharedPreferencesUtils.getParam(CctFadeSetActivity.this, "isshowhint", false);
                // Example: two 919 failures with location off and no opt-out stored bring count to
                // 2, so the prompt opens and count resets to 0. Other failure codes leave count
                // unchanged.
                if (!PhoneUtil.isOPenGPS() && !noShowLater && count >= 2)
                {
                    new CommonDialog(CctFadeSetActivity.this, R.string.tip_opengps, R.string.ok, R.string.cancel, R.string.nomorehints).setOnLeftClickListener(new CommonDialog.DialogLeftListener()
                    {
                        @Override
                        public void dialogLeftBtnListener (String btnType, DialogInterface dialogInterface, int num)
                        {
                            // The left button opens the system location settings.
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                        }
                    }).setDialogHintListener(new CommonDialog.DialogHintListener()
                    {
                        @Override
                        public void dialogHintBtnListener (String btnType, DialogInterface dialogInterface, boolean isselect)
                        {
                            // Stores the "no more hints" checkbox state. True suppresses this
                            // prompt from then on.
                            SharedPreferencesUtils.setParam(CctFadeSetActivity.this, "isshowhint", isselect);
                        }
                    }).createDialog().show();
                    count = 0;
                }
            }
        }, R.string.tip_querying);
    }

    /**
     * With callback true, both the switch and the seek bar are set from the Light model. With
     * false, the switch is turned off and the seek bar is left as it is. Example: a fade time of
     * 3500 ms becomes progress 3 through integer division, and the text reads 3 seconds. The time
     * container is visible only while the switch is on.
     */
    private void initFadeContent (boolean callback)
    {
        if (callback)
        {
            mFadeSwitch.setChecked(light.isFadeEnable());
            mSeekBar.setProgress(light.getFadeChangeTime() / 1000);
        }
        else
        {
            mFadeSwitch.setChecked(false);
        }
        mFadeTimeContainer.setVisibility(mFadeSwitch.isChecked() ? View.VISIBLE : View.GONE);
        // The text comes from the model, not from the seek bar, so after a failed time change it
        // shows the last confirmed value.
        mFadeTimeTxt.setText(String.format(getString(R.string.second), String.valueOf(light.getFadeChangeTime() / 1000)));
    }


    @Override
    public void initEvent ()
    {
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged (SeekBar seekBar, int progress, boolean fromUser)
            {
                // fromUser is ignored, so the text follows both dragging and programmatic
                // setProgress calls.
                mFadeTimeTxt.setText(String.format(getString(R.string.second), String.valueOf(progress)));
            }

            @Override
            public void onStartTrackingTouch (SeekBar seekBar)
            {

            }

            @Override
            public void onStopTrackingTouch (SeekBar seekBar)
            {
                // The command is sent only when the drag is released, not on every step. The value
                // is converted from seconds to milliseconds, so progress 4 sends 4000.
                changeFadeTime(seekBar.getProgress() * 1000);
            }
        });
        mFadeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged (CompoundButton buttonView, boolean isChecked)
            {
                // Only a press by the user sends a command. The setChecked calls in
                // initFadeContent also fire this listener, and without this check they would send
                // the state straight back to the device.
                if (buttonView.isPressed())
                {
                    fadeSwitch(isChecked);
                }

            }
        });
    }

    /**
     * 设置渐变时间
     *
     * @param fadetime 渐变时间
     */
    private void changeFadeTime (final int fadetime)
    {
        // On failure the Light model is not updated and the seek bar is not reset, so it keeps the
        // position it was dragged to.
        sendCmd(new RunAction()
        {
            @Override
            public void run (CmdMsgCallback callback) throws Exception
            {
                publicManager.sendGradualChangeTime(device, fadetime, callback);
            }
        }, new AppCmdCallback.Callback()
        {
            @Override
            public void success (int succode, String content, List<?> objects)
            {
                // The model stores the new time in milliseconds, matching the value sent.
                light.setFadeChangeTime(fadetime);
            }

            @Override
            public void fail (int failcode, String content, List<?> objects)
            {
                String dialogDesc;
                // Same failure mapping as the query, except that 901 shows the setting-failed
                // message and there is no branch for 917.
                if (failcode == 901)
                {
                    dialogDesc = String.format(getString(R.string.dialog_cmd_setting_failed), failcode);
                }
                else if (failcode == 902)
                {
                    dialogDesc = String.format(getString(R.string.tip_cmd_no_available_ble_devices), failcode);
                }
                else if (failcode == 919)
                {
                    count++;
                    dialogDesc = String.format(getString(R.string.tip_cmd_no_available_ble_devices), failcode);
                }
                else if (failcode == 903)
                {
                    dialogDesc = String.format(getString(R.string.tip_cmd_gatt_connection_failed), failcode);
                }
                else
                {
                    dialogDesc = String.format(getString(R.string.tip_cmd_normal_failed), failcode);
                }
                new CommonDialog(CctFadeSetActivity.this, dialogDesc, R.string.ok).createDialog().show();
                Boolean noShowLater = (Boolean) SharedPreferencesUtils.getParam(CctFadeSetActivity.this, "isshowhint", false);
                if (!PhoneUtil.isOPenGPS() && !noShowLater && count >= 2)
                {
                    new CommonDialog(CctFadeSetActivity.this, R.string.tip_opengps, R.string.ok, R.string.cancel, R.string.nomorehints).setOnLeftClickListener(new CommonDialog.DialogLeftListener()
                    {
                        @Override
                        public void dialogLeftBtnListener (String btnType, DialogInterface dialogInterface, int num)
                        {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                        }
                    }).setDialogHintListener(new CommonDialog.DialogHintListener()
                    {
                        @Override
                        public void dialogHintBtnListener (String btnType, DialogInterface dialogInterface, boolean isselect)
                        {
                            SharedPreferencesUtils.setParam(CctFadeSetActivity.this, "isshowhint", isselect);
                        }
                    }).createDialog().show();
                    count = 0;
                }
            }
        }, R.string.saving);
    }

    private void fadeSwitch (final boolean enable)
    {
        sendCmd(new RunAction()
        {
            @Override
            public void run (CmdMsgCallback callback) throws Exception
            {
                publicManager.sendGradualChangeEnable(device, enable, callback);
            }
        }, new AppCmdCallback.Callback()
        {
            @Override
            public void success (int succode, String content, List<?> objects)
            {
                // Updates the model first, so that initFadeContent redraws with the new state and
                // shows or hides the time container.
                light.setFadeEnable(enable);
                initFadeContent(true);
            }

            @Override
            public void fail (int failcode, String content, List<?> objects)
            {
                // Redrawing from the unchanged model puts the switch back to its previous state
                // after a failed toggle.
                initFadeContent(true);
                String dialogDesc;
                if (failcode == 901)
                {
                    dialogDesc = String.format(getString(R.string.dialog_cmd_setting_failed), failcode);
                }
                else if (failcode == 902)
                {
                    dialogDesc = String.format(getString(R.string.tip_cmd_no_available_ble_devices), failcode);
                }
                else if (failcode == 919)
                {
                    count++;
                    dialogDesc = String.format(getString(R.string.tip_cmd_no_available_ble_devices), failcode);
                }
                else if (failcode == 903)
                {
                    dialogDesc = String.format(getString(R.string.tip_cmd_gatt_connection_failed), failcode);
                }
                else
                {
                    dialogDesc = String.format(getString(R.string.tip_cmd_normal_failed), failcode);
                }
                new CommonDialog(CctFadeSetActivity.this, dialogDesc, R.string.ok).createDialog().show();
                Boolean noShowLater = (Boolean) SharedPreferencesUtils.getParam(CctFadeSetActivity.this, "isshowhint", false);
                // Same rule as for the query: repeated 919 failures, location off and no stored
                // opt-out.
                if (!PhoneUtil.isOPenGPS() && !noShowLater && count >= 2)
                {
                    new CommonDialog(CctFadeSetActivity.this, R.string.tip_opengps, R.string.ok, R.string.cancel, R.string.nomorehints).setOnLeftClickListener(new CommonDialog.DialogLeftListener()
                    {
                        @Override
                        public void dialogLeftBtnListener (String btnType, DialogInterface dialogInterface, int num)
                        {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                        }
                    }).setDialogHintListener(new CommonDialog.DialogHintListener()
                    {
                        @Override
                        public void dialogHintBtnListener (String btnType, DialogInterface dialogInterface, boolean isselect)
                        {
                            SharedPreferencesUtils.setParam(CctFadeSetActivity.this, "isshowhint", isselect);
                        }
                    }).createDialog().show();
                    count = 0;
                }
            }
        }, R.string.saving);
    }
}
