/*
 * Lets the user choose what a scene does to the current room's lights when nobody is detected:
 * turn them off (mode 0), only dim them (mode 1), or dim them and turn them off after a delay
 * (mode 2). initData reads the room and, when editing, the stored trigger action to preset the
 * mode, brightness step and delay. Row clicks, step buttons, star views and the seek bar then
 * update the shared fields modeSelect, bright and delayTime, and each brightness change is sent to
 * the room's group straight away. onNextClick hands the chosen action to PublicManager and moves
 * on to NamedButtonActivity.
 */
package com.ixvizo.eu.aty.scene.panel;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixvizo.eu.R;
import com.ixvizo.eu.aty.base.BaseAnimationActivity;
import com.ixvizo.eu.callback.AppCmdCallback;
import com.ixvizo.eu.callback.CmdMsgCallback;
import com.ixvizo.eu.callback.RunAction;
import com.ixvizo.eu.constant.common;
import com.ixvizo.eu.view.StarRatingView;
import com.ixvizo.sdk.bleinterface.IMethod_Light;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.device.LightCurtainMotor;
import com.ixvizo.sdk.manger.PublicManager;
import com.ixvizo.sdk.model.Room;
import com.ixvizo.sdk.model.TriggerActionIfttt;

import java.util.List;

public class NobodyDetectedActivity extends BaseAnimationActivity {
    @Bind(R.id.low_version_container)
    RelativeLayout mLowVersionContainer;
    @Bind(R.id.item_nobody_off_cb)
    CheckBox mTurnOffCb;
    @Bind(R.id.item_nobody_off_rl)
    RelativeLayout mTurnOffRl;
    @Bind(R.id.item_dim_light_rl)
    RelativeLayout mDimLightRl;
    @Bind(R.id.item_dim_light_cb)
    CheckBox mDimLightCb;
    @Bind(R.id.rl_control_dim_item_bottom)
    RelativeLayout mDimLightContainer;
    @Bind(R.id.dim_starRatingView)
    StarRatingView mDimLightSV;
    @Bind(R.id.v_dim_less)
    View vDimLes;
    @Bind(R.id.v_dim_plus)
    View vDimPlus;
    @Bind(R.id.tv_dim_per)
    TextView tvDimPer;
    @Bind(R.id.dim_turn_container)
    LinearLayout mDimTurnContainer;
    @Bind(R.id.item_dim_light_turn_off_later_cb)
    CheckBox mDimTurnOffCb;
    @Bind(R.id.item_dim_light_turn_off_later_rl)
    RelativeLayout mDimTurnOffRl;
    @Bind(R.id.starRatingView)
    StarRatingView mDimTurnOffSV;
    @Bind(R.id.v_less)
    View vLess;
    @Bind(R.id.v_plus)
    View vPlus;
    @Bind(R.id.tv_per)
    TextView tvPer;
    @Bind(R.id.seekbar)
    SeekBar seekbar;

    @Bind(R.id.tv_custom_time)
    TextView tvCustomTime;

    @Bind(R.id.tv_dim_min_only_dim)
    TextView tvDimMinOnlyDim;
    @Bind(R.id.tv_dim_max_only_dim)
    TextView tvDimMaxOnlyDim;

    @Bind(R.id.tv_dim_min_turnoff)
    TextView tvDimMinTurnOff;
    @Bind(R.id.tv_dim_max_turnoff)
    TextView tvDimMaxTurnOff;

    @Bind(R.id.tv_min_turnoff)
    TextView tvMinTurnOff;
    @Bind(R.id.tv_max_turnoff)
    TextView tvMaxTurnOff;


    /**
     * Brightness is picked in steps 0 to PROGRESS_MAX on the star views. brightRate is the value
     * per step, 256 / 5 = 51, so step 4 gives 204, while step 0 is special-cased to 25.
     */
    private static final int PROGRESS_MAX = 4;
    private static final int PROGRESS_DEFAULT = 1;
    private int brightRate = 256 / (PROGRESS_MAX + 1);
    /**
     * Delay in minutes before the lights go off in mode 2. The seek bar holds delayTime - 1, so
     * the default 120 sits at progress 119.
     */
    private int delayTime = 120;
    /**
     * Brightness value sent to the group and passed to the scene call. It starts at one step (51)
     * and is shared by both dimming panels, so whichever panel changed it last decides the value.
     */
    private int bright = brightRate;
    private Room curRoom;
    private int gpNo;
    /**
     * 0 means turn off, 1 means only dim, 2 means dim then turn off. It picks the ticked checkbox,
     * the visible panel and the PublicManager call made in onNextClick, and defaults to 0.
     */
    private int modeSelect;
    private Boolean isedit = false;
    public static String IS_EDIT = "isedit";

    @Override
    public void initTitleBar() {
        super.initTitleBar();
        setTitle(R.string.when_nobody_title);
        setLeftButtonDefaultClick();
        // Instead of the vacancy behaviour, the rule can take one of the sensor functions (turn on
        // when motion is detected, turn off after a time).
        setRightButtonClick(getString(R.string.sensor_function), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forward(SensorsFuctionActivity.class);
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        isedit = getIntent().getBooleanExtra(IS_EDIT, false);
        curRoom = new PublicManager().GET_CURRENT_ROOM();
        gpNo = curRoom.getGpNo();

        // Both panels start at step 1 with the 20% label and the default delay; these stay unless
        // edit data replaces them below.
        mDimLightSV.setProgress(PROGRESS_DEFAULT);
        tvDimPer.setText("20%");
        mDimTurnOffSV.setProgress(PROGRESS_DEFAULT);
        tvPer.setText("20%");
        seekbar.setProgress(delayTime - 1);
        tvCustomTime.setText(String.format(getString(R.string.percent_minute), String.valueOf(delayTime)));

        // If any light in the room is too old to dim on vacancy, both dimming rows are greyed out
        // and disabled so they take no clicks, leaving only turn-off, and the notice is shown.
        if (!checkIsAllSupportNobodyDim()) {
            mLowVersionContainer.setVisibility(View.VISIBLE);
            mDimLightRl.setAlpha(0.4f);
            mDimLightRl.setEnabled(false);
            mDimTurnOffRl.setAlpha(0.4f);
            mDimTurnOffRl.setEnabled(false);
        }

        tvDimMinOnlyDim.setText(String.format(getString(R.string.label_pre), "10"));
        tvDimMaxOnlyDim.setText(String.format(getString(R.string.label_pre), "80"));

        tvDimMinTurnOff.setText(String.format(getString(R.string.label_pre), "10"));
        tvDimMaxTurnOff.setText(String.format(getString(R.string.label_pre), "80"));

        // Bounds of 1 to 250 minutes correspond to seek bar progress 0 to 249 through delayTime =
        // progress + 1.
        tvMinTurnOff.setText("1 " + getString(R.string.minute));
        tvMaxTurnOff.setText("250 " + getString(R.string.minute));


        // In edit mode the stored dim value picks the mode: 0 means turn off only, otherwise the
        // stored delay chooses between mode 1 and mode 2. Dividing by brightRate turns the stored
        // value back into a step, e.g. 204 / 51 = 4 and 25 / 51 = 0.
        if (isedit) {
            TriggerActionIfttt triggerActionIfttt = new PublicManager().GET_TRIGGER_ACTION_IFTTT();
            if (triggerActionIfttt != null) {
                bright = triggerActionIfttt.getNoBodyDim();
                if (bright == 0) {
                    // bright stays 0 here, but choosing a dimming row later recomputes it from
                    // that row's star view.
                    modeSelect = 0;
                } else {
                    delayTime = triggerActionIfttt.getNoBodyOffDelayTime();
                    // 延时为0xFF表示只调暗不关灯
                    if (delayTime == 0xFF) {
                        modeSelect = 1;
                        mDimLightSV.setProgress(bright / brightRate);
                        // The label follows the step, e.g. step 3 gives 60%.
                        tvDimPer.setText(bright / brightRate == 0 ? "10%" : bright / brightRate * 20 + "%");
                    } else {
                        modeSelect = 2;
                        mDimTurnOffSV.setProgress(bright / brightRate);
                        tvPer.setText(bright / brightRate == 0 ? "10%" : bright / brightRate * 20 + "%");
                        seekbar.setProgress(delayTime - 1);
                        tvCustomTime.setText(String.format(getString(R.string.percent_minute), String.valueOf(delayTime)));
                    }

                }
            }
        }

        synchStatue();
    }

    @Override
    public void initView() {
        super.initView();
        // ButterKnife.bind must follow setContentView, because it looks up each field's view in
        // the inflated layout. initData reads those fields and so depends on this having run.
        setContentView(R.layout.activity_nobody_detected);
        ButterKnife.bind(this);
    }

    @OnClick(R.id.btn_next)
    public void onNextClick() {
        // Mode 0 needs no values, mode 1 passes only bright, and mode 2 passes bright together
        // with delayTime.
        switch (modeSelect) {
            case 0:
                new PublicManager().SCENE_ONLY_TURN_OFF();
                break;
            case 1:
                new PublicManager().SCENE_ONLY_DIM(bright);
                break;
            case 2:
                new PublicManager().SCENE_DIM_THEN_TURN_OFF(bright, delayTime);
                break;
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean(NamedButtonActivity.IS_EDIT, isedit);
        bundle.putBoolean(common.ISCOPY, getIntent().getBooleanExtra(common.ISCOPY, false));
        forward(NamedButtonActivity.class, bundle);
    }

    @OnClick({R.id.item_nobody_off_rl, R.id.item_dim_light_rl, R.id.item_dim_light_turn_off_later_rl})
    public void onItemClick(View view) {
        int mode = 0;
        switch (view.getId()) {
            case R.id.item_nobody_off_rl:
                mode = 0;
                break;

            case R.id.item_dim_light_rl:
                mode = 1;
                break;

            case R.id.item_dim_light_turn_off_later_rl:
                mode = 2;
                break;
        }

        // Clicking the row that is already selected does nothing. On a switch to a dimming mode,
        // bright is recomputed from that mode's star view, because the other panel may have set it
        // last; e.g. step 2 gives 102.
        if (mode != modeSelect) {
            modeSelect = mode;
            if (mode == 1 || mode == 2) {
                int progress = (mode == 1 ? mDimLightSV : mDimTurnOffSV).getProgress();
                bright = progress == 0 ? 25 : brightRate * progress;
            }
            synchStatue();
        }
    }

    @Override
    public void initEvent() {
        // The plus and minus buttons move one step within 0 to PROGRESS_MAX and ignore clicks at
        // either end. Each accepted step updates the label and sends the new brightness.
        vDimPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int progress = mDimLightSV.getProgress();
                if (progress < PROGRESS_MAX) {
                    mDimLightSV.setProgress(++progress);
                    setBrCmd(progress, tvDimPer);
                }
            }
        });

        vDimLes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int progress = mDimLightSV.getProgress();
                if (progress > 0) {
                    mDimLightSV.setProgress(--progress);
                    setBrCmd(progress, tvDimPer);
                }
            }
        });

        // While dragging, only the label follows the stars. The command is sent once, when the
        // touch ends, so intermediate steps are not each sent to the lights.
        mDimLightSV.setOnRateChangeListener(new StarRatingView.OnRateChangeListener() {
            @Override
            public void onRateChange(int progress) {
                tvDimPer.setText(progress == 0 ? "10%" : progress * 20 + "%");
            }

            @Override
            public void onStopTrackingTouch(int progress) {
                setBrCmd(progress, tvDimPer);
            }
        });

        vPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int progress = mDimTurnOffSV.getProgress();
                if (progress < PROGRESS_MAX) {
                    mDimTurnOffSV.setProgress(++progress);
                    setBrCmd(progress, tvPer);
                }
            }
        });

        vLess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int progress = mDimTurnOffSV.getProgress();
                if (progress > 0) {
                    mDimTurnOffSV.setProgress(--progress);
                    setBrCmd(progress, tvPer);
                }
            }
        });

        mDimTurnOffSV.setOnRateChangeListener(new StarRatingView.OnRateChangeListener() {
            @Override
            public void onRateChange(int progress) {
                tvPer.setText(progress == 0 ? "10%" : progress * 20 + "%");
            }

            @Override
            public void onStopTrackingTouch(int progress) {
                setBrCmd(progress, tvPer);
            }
        });

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 means one minute, so the delay never reaches 0. The value is only
                // stored here and is sent when onNextClick runs.
                delayTime = progress + 1;
                tvCustomTime.setText(String.format(getString(R.string.percent_minute), String.valueOf(delayTime)));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }


    /**
     * Turns a step into bright and a label: step 0 gives 25 and 10%, step 3 gives 153 and 60%. It
     * writes the label of whichever panel the view names, then sends bright to the group. Any
     * other view only skips the text update.
     */
    private void setBrCmd(int progress, View view) {
        String proTxt;

        if (progress == 0) {
            bright = 25;
            proTxt = "10%";
        } else {
            bright = brightRate * progress;
            proTxt = progress * 20 + "%";
        }

        if (view == tvPer) {
            tvPer.setText(proTxt);
        } else if (view == tvDimPer) {
            tvDimPer.setText(proTxt);
        }

        sendGroupDim(bright);
    }

    private void synchStatue() {
        synchCheckBox();
        synchContainer();
    }

    private void synchCheckBox() {
        mTurnOffCb.setChecked(modeSelect == 0);
        mDimLightCb.setChecked(modeSelect == 1);
        mDimTurnOffCb.setChecked(modeSelect == 2);
    }

    private void synchContainer() {
        switch (modeSelect) {
            case 0:
                mDimLightContainer.setVisibility(View.GONE);
                mDimTurnContainer.setVisibility(View.GONE);
                break;

            case 1:
                // The other panel is faded out only if it is showing. This panel is made
                // transparent and visible first, so showAlphaView starts from alpha 0 and is asked
                // for alpha 1.
                if (mDimTurnContainer.getVisibility() == View.VISIBLE) {
                    hideAlphaView(mDimTurnContainer, 0, 200);
                }
                mDimLightContainer.setAlpha(0);
                mDimLightContainer.setVisibility(View.VISIBLE);
                showAlphaView(mDimLightContainer, 1, 300);
                break;

            case 2:
                if (mDimLightContainer.getVisibility() == View.VISIBLE) {
                    hideAlphaView(mDimLightContainer, 0, 200);
                }
                mDimTurnContainer.setAlpha(0);
                mDimTurnContainer.setVisibility(View.VISIBLE);
                showAlphaView(mDimTurnContainer, 1, 300);
                break;
        }
    }


    /**
     * The parameter is final so the anonymous RunAction captures the value given at the call. A
     * successful send needs no follow-up, while a failure shows cmdFailDialog with its code.
     */
    private void sendGroupDim(final int bright) {
        sendCmd(new RunAction() {
            @Override
            public void run(CmdMsgCallback cmdMsgCallback) throws Exception {
                new PublicManager().SEND_GROUP_DIM(gpNo, bright, cmdMsgCallback);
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

    private boolean checkIsAllSupportNobodyDim() {
        boolean result = true;
        // REFRESH_DATA supplies the room's devices. An empty list yields true, and the first light
        // found below the version ends the scan.
        for (BaseControlDevice bd : curRoom.REFRESH_DATA(true, (short) 0, (short) 0)) {
            //灯具（窗帘电机除外）版本号低于4224的不支持
            if (bd instanceof IMethod_Light && !(bd instanceof LightCurtainMotor) && bd.getVersion() < 4224) {
                result = false;
                break;
            }
        }
        return result;
    }

}
