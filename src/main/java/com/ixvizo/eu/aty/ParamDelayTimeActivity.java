/*
 * Lets the user pick a motion-sensor delay between 30 seconds and 60 minutes on a seek bar and
 * sends it to the current device. The starting value comes from the launching intent, and the seek
 * bar holds it as an offset from minValue. Every change passes through showDelayTime, which also
 * snaps values of a minute or more down to whole minutes. Saving runs the send command through
 * sendCmd. On success it broadcasts the new value; on failure it shows an error dialog and may
 * prompt the user to turn on location services.
 */
package com.ixvizo.eu.aty;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixvizo.eu.R;
import com.ixvizo.eu.aty.base.BaseEuActivity;
import com.ixvizo.eu.callback.AppCmdCallback;
import com.ixvizo.eu.callback.CmdMsgCallback;
import com.ixvizo.eu.callback.RunAction;
import com.ixvizo.eu.util.SharedPreferencesUtils;
import com.ixvizo.eu.view.dialog.CommonDialog;
import com.ixvizo.sdk.device.SensorMotionDaylight;
import com.ixvizo.sdk.manger.PublicManager;
import com.ixvizo.sdk.util.PhoneUtil;
import com.renvinix.znlib.common.MyToast;

import java.util.List;

public class ParamDelayTimeActivity extends BaseEuActivity{
    protected SeekBar seekBar;
    protected TextView delayTimeTxt;
    protected int delayTime;
    protected TextView delayTimeMinTxt;
    protected TextView delayTimeMaxTxt;
    /**
     * Bounds of the delay in seconds: from 30 s up to 3600 s, and the maximum label shows 3600 /
     * 60 = 60 minutes.
     */
    protected int minValue=30;
    protected int maxValue=3600;
    private Button saveBtn;
    private SensorMotionDaylight device;

    @Override
    public void initTitleBar() {
        setLeftButtonDefaultClick();
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_param_delay_time);

        seekBar= (SeekBar) findViewById(R.id.param_delay_time_seekbar);

        delayTimeTxt= (TextView) findViewById(R.id.param_delay_delay_time_txt);
        saveBtn= (Button) findViewById(R.id.param_delay_time_save_btn);
        delayTimeMinTxt= (TextView) findViewById(R.id.delay_time_min_txt);
        delayTimeMaxTxt= (TextView) findViewById(R.id.delay_time_max_txt);

        // The seek bar runs from 0 to 3570, so progress 0 means 30 s and the far end means 3600 s.
        seekBar.setMax(maxValue-minValue);

    }

    @Override
    public void initData() {
        super.initData();
        // Cast to SensorMotionDaylight; saveDelayTime passes this device to the send call, so it
        // must be set before a save.
        device = (SensorMotionDaylight) new PublicManager().GET_CURRENT_DEVICE();
        refreshData();
    }

    protected void refreshData(){
        delayTimeMinTxt.setText(String.format(getString(R.string.second), String.valueOf(minValue)));
        delayTimeMaxTxt.setText(String.format(getString(R.string.percent_minute),String.valueOf(maxValue/60)));

        // The value is in seconds; when the intent carries no value the screen starts at 15 * 60 =
        // 900 s.
        int delayTimeSecond = getIntent().getIntExtra("delayTime", 15 * 60);
        delayTime=delayTimeSecond;
        // seekbar progress is the offset from minValue
        seekBar.setProgress(delayTime-minValue);
        showDelayTime();
    }

    @Override
    public void initEvent() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {


            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                onSeekbarProgressChanged(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveClick();
            }
        });

    }

    protected void onSaveClick(){
        saveDelayTime(delayTime);

    }

    /**
     * Takes a value in seconds. The RunAction performs the send, and the callback handles the
     * outcome; R.string.saving is passed to sendCmd along with them.
     */
    protected void saveDelayTime(final int delayTime){
        sendCmd(new RunAction() {
            @Override
            public void run(CmdMsgCallback cmdMsgCallback) throws Exception {
                new PublicManager().SEND_PIR_SENSOR_DELAY_TIME(device, delayTime,cmdMsgCallback);
            }
        }, new AppCmdCallback.Callback() {
            @Override
            public void success(int succode, String content, List<?> returnObjs) {
                Bundle bundle=new Bundle();
                bundle.putInt("delay_time",delayTime);
                // Broadcasts data-change code 16 with the saved seconds under the key
                // "delay_time".
                sendDataChangeBroadcast(16,bundle);
                MyToast.showShort(getString(R.string.save_success));
            }

            @Override
            public void fail(int failcode, String mag, List<?> returnObjs) {
                String desc = null;
                // Codes 901, 902, 903 and 919 get their own messages, and every other code gets
                // the generic one. 919 shares 902's text but also adds one to count, which drives
                // the location-services prompt below.
                if (failcode== 901) {
                    desc = String.format(getString(R.string.tip_cmd_setting_failed), failcode);
                } else if (failcode== 902) {
                    desc = String.format(getString(R.string.tip_cmd_no_available_ble_devices), failcode);
                } else if (failcode== 919) {
                    count++;
                    desc = String.format(getString(R.string.tip_cmd_no_available_ble_devices), failcode);
                } else if (failcode== 903) {
                    desc = String.format(getString(R.string.tip_cmd_gatt_connection_failed), failcode);
                } else {
                    desc = String.format(getString(R.string.tip_cmd_normal_failed), failcode);
                }
                new CommonDialog(ParamDelayTimeActivity.this,desc,R.string.ok).createDialog().show();

                // Stored "isshowhint" flag, read as false if never set; true means the user ticked
                // the no-more-hints box.
                Boolean boolean1=(Boolean) SharedPreferencesUtils.getParam(ParamDelayTimeActivity.this,"isshowhint",false);
                // Prompts only when location is off, hints are not suppressed and count has
                // reached two; within this method count only rises through code 919.
                if(!PhoneUtil.isOPenGPS()&&!boolean1&&count>=2){
                    CommonDialog   builder_no_answer =new CommonDialog(ParamDelayTimeActivity.this,R.string.tip_opengps,R.string.ok,R.string.cancel,R.string.nomorehints)
                            .setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
                                @Override
                                public void dialogLeftBtnListener(String msg, DialogInterface dialogInterface, int i) {
                                    // 转到手机设置界面，用户设置GPS
                                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivity(intent);
                                }
                            }).setDialogHintListener(new CommonDialog.DialogHintListener() {
                                @Override
                                public void dialogHintBtnListener(String msg, DialogInterface dialogInterface, boolean isCheck) {
                                    SharedPreferencesUtils.setParam(ParamDelayTimeActivity.this,"isshowhint",isCheck);
                                }
                            });
                    builder_no_answer.createDialog().show();
                    // Resetting count means count has to reach two again before this prompt shows
                    // another time.
                    count=0;
                }
            }
        }, R.string.saving);
    }

    /**
     * Turns the seek bar offset back into seconds; for example, progress 95 gives 125 s before
     * showDelayTime rounds it.
     */
    protected void onSeekbarProgressChanged(int progress){
                    delayTime= minValue+progress;
                    showDelayTime();
    }

    protected void showDelayTime(){
                if(delayTime<60){
                    delayTimeTxt.setText(String.format(ParamDelayTimeActivity.this.getString(R.string.second), String.valueOf(delayTime)));
                }else{

                    // Truncates delayTime itself, not just the label, so a saved value of a minute
                    // or more is a whole number of minutes: 125 becomes 120 and shows as 2. Values
                    // under 60 stay exact seconds.
                    delayTime=(delayTime/60)*60;
                    int min=delayTime/60;
                    delayTimeTxt.setText(String.format(ParamDelayTimeActivity.this.getString(R.string.percent_minute), String.valueOf(min)));
                }
    }
}
