/*
 * Shows and drives one curtain motor, which may be a shutter, an open-close curtain or a roller,
 * depending on the device's subtype. initData fetches the current device, reports fault or unset
 * states, inflates the layout for that subtype and seeds the position and angle step views. A
 * pre-draw listener then places the curtain image once its container has been measured. Clicks and
 * drags turn steps into percent (step × 10) or degrees (step × 30) and send them through
 * PublicManager via sendCmd. The NOTIFY receiver swaps in the refreshed device from DeviceManager
 * and redraws the image, while canOnclick, taken from isSetted, blocks the controls when travel is
 * unset.
 */
package com.ixvizo.eu.aty;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixvizo.eu.R;
import com.ixvizo.eu.aty.base.BaseEuActivity;
import com.ixvizo.eu.callback.AppCmdCallback;
import com.ixvizo.eu.callback.CmdMsgCallback;
import com.ixvizo.eu.callback.RunAction;
import com.ixvizo.eu.view.StarRatingView;
import com.ixvizo.eu.view.ViewUtil;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.device.LightCurtainMotor;
import com.ixvizo.sdk.device.LightCurtainMotorOpenClose;
import com.ixvizo.sdk.device.LightCurtainMotorRoller;
import com.ixvizo.sdk.device.LightCurtainMotorShutter;
import com.ixvizo.sdk.manger.DeviceManager;
import com.ixvizo.sdk.manger.PublicManager;

import java.util.List;

public class DooyaMotorActivity extends BaseEuActivity {

    @Bind(R.id.btn_add_auto)
    Button btnAddAuto;
    @Bind(R.id.btn_low_auto)
    Button btnLowAuto;
    @Bind(R.id.flamelayout)
    FrameLayout flamelayout;
    @Bind(R.id.rl_error)
    RelativeLayout mrlerror;
    @Bind(R.id.tv_errordetail)
    TextView mtverrordetail;
    @Bind(R.id.seekbar_angel)
    StarRatingView seekbarAngel;
    @Bind(R.id.tv_angel_process)
    TextView tvProcessAngel;
    @Bind(R.id.seekbar)
    StarRatingView seekbarPosition;
    @Bind(R.id.tv_process)
    TextView tvProcessPosition;
    @Bind(R.id.rl_angel)
    RelativeLayout rlAngel;

    /**
     * Current motor, replaced by initData and by the receiver on each NOTIFY. Its concrete subtype
     * decides the layout, the drawables and which image views are non-null.
     */
    private LightCurtainMotor device;

    private ImageView mivmotoropenclosecontrolleft;
    private ImageView mivmotoropenclosecontrolright;
    /**
     * Created in initData; suspend, setPosition and setAngel call through it, so they depend on
     * initData having run first.
     */
    PublicManager publicManager = null;
    private ImageView mivmotorrollercontrol;
    private ImageView mivmotorrollershutter;
    private RelativeLayout rl;
    /**
     * Last known position in percent, turned into a 0–10 step by umPositionChange before it is
     * shown.
     */
    private int numPosition = 0;

    /**
     * Refreshes device, numPosition and numAngel from the SDK's device list on each NOTIFY
     * broadcast, then moves the curtain image to match.
     */
    public class MyBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Only the NOTIFY action is handled; a null action or any other action is ignored.
            if (action != null && action.equalsIgnoreCase("NOTIFY")) {

                if (device != null) {
                    // Finds the device by MAC, case-insensitively. If no entry matches, the old
                    // object is kept and its cached values are read again.
                    List<BaseControlDevice> alllist = DeviceManager.getInstance().getBleList(false);

                    for (int i = 0; i < alllist.size(); i++) {
                        if (alllist.get(i).getMac().equalsIgnoreCase(device.getMac())) {
                            device = (LightCurtainMotor) alllist.get(i);
                            break;
                        }
                    }
                    if (device instanceof LightCurtainMotorShutter) {

                        numPosition = device.getPercent();
                        numAngel = ((LightCurtainMotorShutter) device).getAngel();
                        // Only the shutter image follows the new angle; the angle step view and
                        // its degree text keep their old values.
                        viewChangeAngel(umAngelChange(numAngel));

                    } else if (device instanceof LightCurtainMotorOpenClose) {
                        numPosition = device.getPercent();
                    } else if (device instanceof LightCurtainMotorRoller) {
                        numPosition = device.getPercent();
                    }


                    Log.e("fgq", "==============广播电机变化，位置：" + numPosition + "角度：" + numAngel);
                    // Notifications move only the curtain image; seekbarPosition and its percent
                    // text are not updated here.
                    viewChangePosition(umPositionChange(numPosition));
                    if (numPosition == 0 || numPosition == seekbarPosition.getChildCount()) {
                        viewPositionState();
                    }

                } else {
                    return;
                }

            }
        }
    }

    private MyBroadCastReceiver receiver;
    /**
     * Shutter slat angle in degrees; it stays 0 for the open-close and roller subtypes.
     */
    private int numAngel = 0;

    @Override
    public void initView() {
        setContentView(R.layout.activity_dooya_motor);
        ButterKnife.bind(this);
        receiver = new MyBroadCastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("NOTIFY");
        // Updates from other parts of the app arrive only through this NOTIFY registration.
        registerReceiver(receiver, filter);

    }

    @Override
    public void initTitleBar() {
        setLeftButtonDefaultClick();
        if (device == null) {
            // Falls back to the globally selected device when this runs before initData has
            // assigned one.
            device = (LightCurtainMotor) new PublicManager().GET_CURRENT_DEVICE();
        }
        setTitle(device.getDeviceName());
        setRightButtonClick(R.drawable.set_icon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("from", "device");
                // Opens the settings screen and tells it that it was reached from the device page.
                forward(DeviceSetActivity.class, bundle);
            }
        });
    }

    @Override
    public void initData() {
        publicManager = new PublicManager();
        LayoutInflater inflater = LayoutInflater.from(this);
        device = (LightCurtainMotor) new PublicManager().GET_CURRENT_DEVICE();

        // The high nibble of the state reports faults: 0x10 (16) is a relay fault and 0x50 (80) a
        // stalled motor. Any other nibble hides the error bar.
        if ((device.getState() & 0xf0) == 16) {
            mrlerror.setVisibility(View.VISIBLE);
            mtverrordetail.setText(R.string.relay_status_fault);
        } else if ((device.getState() & 0xf0) == 80) {//电机堵转
            mrlerror.setVisibility(View.VISIBLE);
            mtverrordetail.setText(R.string.motor_error_stuck);
        } else {
            mrlerror.setVisibility(View.GONE);
        }

        // Checked after the fault test, so an unset motor's message overwrites any fault text
        // while the bar stays visible. canOnclick gates both the buttons and the drags.
        if (!device.isSetted())

        {//电机未设置
            mrlerror.setVisibility(View.VISIBLE);
            mtverrordetail.setText(R.string.motor_error_noset);
            canOnclick = false;
        } else

        {
            canOnclick = true;
        }


        // Each branch inflates its own curtain drawing into flamelayout and looks up the image
        // views that viewChangePosition moves. rl is assigned only in these three branches.
        if (device instanceof LightCurtainMotorShutter) {
            inflater.inflate(R.layout.dooya_motorshutter, flamelayout);
            rlAngel.setVisibility(View.VISIBLE);
            tvProcessAngel.setText(((LightCurtainMotorShutter) device).getAngel() + "");
            mivmotorrollershutter = (ImageView) findViewById(R.id.iv_motorroller_shutter);
            rl = (RelativeLayout) findViewById(R.id.rl);
            numPosition = device.getPercent();
            numAngel = ((LightCurtainMotorShutter) device).getAngel();
        } else if (device instanceof LightCurtainMotorOpenClose) {
            inflater.inflate(R.layout.dooya_motoropenclose, flamelayout);

            mivmotoropenclosecontrolleft = (ImageView) findViewById(R.id.iv_motoropenclose_control_left);
            mivmotoropenclosecontrolright = (ImageView) findViewById(R.id.iv_motoropenclose_control_right);
            rl = (RelativeLayout) findViewById(R.id.rl);
            rlAngel.setVisibility(View.GONE);

            numPosition = device.getPercent();
        } else if (device instanceof LightCurtainMotorRoller) {
            inflater.inflate(R.layout.dooya_motorroller, flamelayout);
            mivmotorrollercontrol = (ImageView) findViewById(R.id.iv_motorroller_control);
            rl = (RelativeLayout) findViewById(R.id.rl);
            rlAngel.setVisibility(View.GONE);
            numPosition = device.getPercent();
        }
        Log.e("fgq", "==========默认位置：" + numPosition + "====默认角度：" + numAngel);

        // Example: an angle of 75 maps to step 3, so the step view shows 3 and the text reads 90°,
        // which is the upper edge of that step.
        if (device instanceof LightCurtainMotorShutter) {
            seekbarAngel.setProgress(umAngelChange(numAngel));
            tvProcessAngel.setText(umAngelChange(numAngel) * 30 + "°");
            viewChangeAngel(umAngelChange(numAngel));
        }

        // Example: 45 percent becomes step 5 and the text reads 50%.
        seekbarPosition.setProgress(umPositionChange(numPosition));
        tvProcessPosition.setText(umPositionChange(numPosition) * 10 + "%");


        // Placing the image needs rl's measured size, which is zero until layout, so the placement
        // waits for the first pre-draw pass.
        final ViewTreeObserver observer = rl.getViewTreeObserver();
        observer.addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // The listener removes itself after the first pass. hasDone also keeps the
                        // placement from running twice if removal was skipped.
                        if (observer.isAlive()) {
                            // 移除 OnPreDrawListener 防止多次调用
                            observer.removeOnPreDrawListener(this);
                        }

                        //绘制完成代码块
                        if (!hasDone) {
                            viewChangePosition(umPositionChange(numPosition));
                            hasDone = true;

                            viewPositionState();

                        }

                        // Returning true lets the current frame go ahead and draw.
                        return true;
                    }
                });
    }

    /**
     * False while the motor's travel is unset. onViewClicked and both touch listeners read it to
     * refuse input and show ToastNoSet.
     */
    private boolean canOnclick = true;

    /**
     * Set after the first pre-draw placement so that the image and the button states are
     * initialised only once.
     */
    private boolean hasDone = false;

    @Override
    public void dataChangeHander(int requestcode, Bundle bundle) {
        super.dataChangeHander(requestcode, bundle);
        switch (requestcode) {
            // Request code 22 closes this screen; other codes are handled only by the base class.
            case 22:
                finish();
                break;
        }
    }

    @Override
    public void initEvent() {
        super.initEvent();

        // Dragging updates only the degree text. The command is sent once the touch stops, as step
        // × 30 degrees.
        seekbarAngel.setOnRateChangeListener(new StarRatingView.OnRateChangeListener() {
            @Override
            public void onRateChange(int value) {
                tvProcessAngel.setText(value * 30 + "" + "°");
            }

            @Override
            public void onStopTrackingTouch(int value) {
                tvProcessAngel.setText(value * 30 + "" + "°");
                viewPositionState();
                setAngel(value * 30);
            }
        });

        // Dragging updates only the percent text; on release the value is sent as step × 10
        // percent.
        seekbarPosition.setOnRateChangeListener(new StarRatingView.OnRateChangeListener() {
            @Override
            public void onRateChange(int value) {
                tvProcessPosition.setText(value * 10 + "" + "%");
            }

            @Override
            public void onStopTrackingTouch(int value) {
                tvProcessPosition.setText(value * 10 + "" + "%");

                viewPositionState();
                setPosition(value * 10);
            }
        });

        // Returning true consumes the touch, so the step view cannot move while travel is unset.
        // The toast is skipped when filterClickToClick returns true for the event.
        seekbarPosition.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (ViewUtil.filterClickToClick(seekbarPosition)) {
                    return !canOnclick;
                }
                if (!canOnclick) {
                    ToastNoSet();
                }
                return !canOnclick;

            }
        });

        // Applies the same unset gate to the angle step view.
        seekbarAngel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (ViewUtil.filterClickToClick(seekbarPosition)) {
                    return !canOnclick;
                }
                if (!canOnclick) {
                    ToastNoSet();
                }
                return !canOnclick;

            }
        });
    }

    /**
     * Stop and both auto buttons fall under the same unset guard. The step buttons clamp to 0–6
     * for angle and 0–10 for position, and a press at a limit sends the current value again.
     */
    @OnClick({R.id.btn_low_auto, R.id.btn_stop_auto, R.id.btn_add_auto, R.id.rl_angel_low, R.id.rl_angel_add, R.id.rl_low, R.id.rl_add})
    public void onViewClicked(View view) {

        if (!canOnclick) {
            ToastNoSet();
            return;
        }

        // Clears both auto-button highlights first; the auto cases below then highlight the
        // pressed one.
        viewPositionState();
        switch (view.getId()) {

            case R.id.rl_angel_low:
                // Example: at step 2, one press gives step 1 and sends 30 degrees.
                int process = seekbarAngel.getProgress();
                if (process == 0) {

                } else {
                    process--;
                }
                seekbarAngel.setProgress(process);
                tvProcessAngel.setText(process * 30 + "" + "°");
                setAngel(process * 30);
                break;
            case R.id.rl_angel_add:
                int process1 = seekbarAngel.getProgress();
                if (process1 == 6) {

                } else {
                    process1++;
                }
                seekbarAngel.setProgress(process1);
                tvProcessAngel.setText(process1 * 30 + "" + "°");
                setAngel(process1 * 30);

                break;
            case R.id.rl_low:

                // Example: at step 7, one press gives step 6 and sends 60 percent; at step 0 the
                // press sends 0 again.
                int process2 = seekbarPosition.getProgress();
                if (process2 == 0) {

                } else {
                    process2--;
                }
                seekbarPosition.setProgress(process2);
                tvProcessPosition.setText(process2 * 10 + "" + "%");
                setPosition(process2 * 10);

                break;
            case R.id.rl_add:
                int process3 = seekbarPosition.getProgress();
                if (process3 == 10) {

                } else {
                    process3++;
                }
                seekbarPosition.setProgress(process3);
                tvProcessPosition.setText(process3 * 10 + "" + "%");

                setPosition(process3 * 10);

                break;
            case R.id.btn_low_auto:
                if (device instanceof LightCurtainMotorShutter) {
                    btnLowAuto.setBackgroundResource(R.drawable.motorroller_low_select);

                } else if (device instanceof LightCurtainMotorOpenClose) {
                    btnLowAuto.setBackgroundResource(R.drawable.motoroppenclose_low_select);
                } else if (device instanceof LightCurtainMotorRoller) {
                    btnLowAuto.setBackgroundResource(R.drawable.motorroller_low_select);
                }

                // Fully lowers: progress 0, text 0% and a 0 percent command.
                seekbarPosition.setProgress(0);
                tvProcessPosition.setText(0 + "" + "%");
                setPosition(0);

                break;
            case R.id.btn_stop_auto:
                // Stop leaves the step views and texts as they are; only the command is sent.
                suspend();
                break;
            case R.id.btn_add_auto:

                if (device instanceof LightCurtainMotorShutter) {
                    btnAddAuto.setBackgroundResource(R.drawable.motorroller_add_select);
                } else if (device instanceof LightCurtainMotorOpenClose) {
                    btnAddAuto.setBackgroundResource(R.drawable.motoroppenclose_add_select);
                } else if (device instanceof LightCurtainMotorRoller) {
                    btnAddAuto.setBackgroundResource(R.drawable.motorroller_add_select);
                }

                // The full position is taken from the step view's child count and sent as count ×
                // 10 percent.
                int allNum = seekbarPosition.getChildCount();

                seekbarPosition.setProgress(allNum);
                tvProcessPosition.setText(allNum * 10 + "" + "%");
                setPosition(allNum * 10);

                break;
        }
    }

    //停止
    public void suspend() {


        // Sends a stop through sendCmd. Success needs no UI change, and any failure status is
        // shown by cmdFailDialog.
        sendCmd(new RunAction() {
            @Override
            public void run(CmdMsgCallback callback) throws Exception {
                publicManager.sendCurtainStop(device, callback);

            }
        }, new AppCmdCallback.Callback() {
            @Override
            public void success(int serial, String mac, List<?> params) {
            }

            @Override
            public void fail(int errorStatus, String mac, List<?> params) {
                cmdFailDialog(errorStatus);
            }

        });
    }

    //设置位置
    public void setPosition(final int percent) {
        // Callers in this class pass 0–100 in steps of 10. A failure is reported with
        // cmdFailDialog and the view is not rolled back.
        sendCmd(new RunAction() {
            @Override
            public void run(CmdMsgCallback callback) throws Exception {
                publicManager.sendCurtainRunPercent(device, percent, callback);

            }
        }, new AppCmdCallback.Callback() {
            @Override
            public void success(int serial, String mac, List<?> params) {
            }

            @Override
            public void fail(int errorStatus, String mac, List<?> params) {
                cmdFailDialog(errorStatus);
            }

        });
    }

    //设置角度
    public void setAngel(final int percent) {
        // The value is in degrees (step × 30) despite the parameter name. The cast requires a
        // shutter device.
        sendCmd(new RunAction() {
            @Override
            public void run(CmdMsgCallback callback) throws Exception {
                publicManager.sendChangeShutterAngle((LightCurtainMotorShutter) device, percent, callback);

            }
        }, new AppCmdCallback.Callback() {
            @Override
            public void success(int serial, String mac, List<?> params) {
            }

            @Override
            public void fail(int errorStatus, String mac, List<?> params) {
                cmdFailDialog(errorStatus);
            }

        });
    }

    /**
     * Puts both auto buttons back to their unselected drawables, picking the shutter/roller or
     * open-close set by subtype.
     */
    private void viewPositionState() {

        if (device instanceof LightCurtainMotorShutter) {
            btnLowAuto.setBackgroundResource(R.drawable.motorroller_low_unselect);
            btnAddAuto.setBackgroundResource(R.drawable.motorroller_add_unselect);

        } else if (device instanceof LightCurtainMotorOpenClose) {
            btnLowAuto.setBackgroundResource(R.drawable.motoroppenclose_low_unselect);
            btnAddAuto.setBackgroundResource(R.drawable.motoroppenclose_add_unselect);
        } else if (device instanceof LightCurtainMotorRoller) {
            btnLowAuto.setBackgroundResource(R.drawable.motorroller_low_unselect);
            btnAddAuto.setBackgroundResource(R.drawable.motorroller_add_unselect);
        }


    }


    /**
     * Each step from 0 to 6 selects a slat drawable on the shutter image; other values leave the
     * background unchanged. Only shutter devices set mivmotorrollershutter.
     */
    private void viewChangeAngel(int process) {


        if (process == 0) {

            mivmotorrollershutter.setBackgroundResource(R.drawable.motor_shutter_0);

        } else if (process == 1) {
            mivmotorrollershutter.setBackgroundResource(R.drawable.motor_shutter_30);

        } else if (process == 2) {
            mivmotorrollershutter.setBackgroundResource(R.drawable.motor_shutter_60);

        } else if (process == 3) {

            mivmotorrollershutter.setBackgroundResource(R.drawable.motor_shutter_90);
        } else if (process == 4) {

            mivmotorrollershutter.setBackgroundResource(R.drawable.motor_shutter_120);
        } else if (process == 5) {

            mivmotorrollershutter.setBackgroundResource(R.drawable.motor_shutter_150);
        } else if (process == 6) {
            mivmotorrollershutter.setBackgroundResource(R.drawable.motor_shutter_0);

        }


    }


    /**
     * process is a 0–10 step; step 10 gives offset 0, leaving the images at their laid-out
     * positions.
     */
    private void viewChangePosition(int process) {

        int offset = 0;

        if (device instanceof LightCurtainMotorShutter) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mivmotorrollershutter.getLayoutParams();
            //布局位置
            offset = rl.getMeasuredHeight() * 2 * (10 - process) / 10;
            Log.e("fgq", "=============百叶窗进度" + process + "======offset" + offset + "====rl.getMeasuredHeight():" + rl.getMeasuredHeight());

            // Example: height 300 at step 4 gives offset = 300*2*6/10 = 360, so a top margin of
            // -180 and a bottom margin of 180 shift the shutter image up by 180.
            layoutParams.setMargins(0, -offset / 2, 0, offset / 2);
            mivmotorrollershutter.setLayoutParams(layoutParams);

        } else if (device instanceof LightCurtainMotorOpenClose) {

            // Each panel slides out by up to half the width. With a width of 400 and step 4, offset =
            // 200*6/10 = 120. Both the left and right margins become -120. At step 10, both panels
            // are at their laid-out positions.
            offset = rl.getMeasuredWidth() / 2 * (10 - process) / 10;
            Log.e("fgq", "=============开合帘进度" + process + "======offset" + offset + "====Height:" + rl.getMeasuredHeight() + "====weith:" + rl.getMeasuredWidth());
            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) mivmotoropenclosecontrolleft.getLayoutParams();
            //布局位置
            layoutParams1.setMargins(-offset, 0, 0, 0);
            mivmotoropenclosecontrolleft.setLayoutParams(layoutParams1);

            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) mivmotoropenclosecontrolright.getLayoutParams();

            //布局位置
            layoutParams2.setMargins(0, 0, -offset, 0);
            mivmotoropenclosecontrolright.setLayoutParams(layoutParams2);
        } else if (device instanceof LightCurtainMotorRoller) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mivmotorrollercontrol.getLayoutParams();
            //布局位置
            offset = rl.getMeasuredHeight() * 2 * (10 - process) / 10;

            Log.e("fgq", "=============卷帘进度" + process + "======offset" + offset + "====rl.getMeasuredHeight():" + rl.getMeasuredHeight());
            // Example: height 300 at step 4 gives offset 360 and a top margin of -360, pulling the
            // roller image up. At step 0 it moves up by twice rl's height.
            layoutParams.setMargins(0, -offset, 0, 0);
            mivmotorrollercontrol.setLayoutParams(layoutParams);

        }

    }

    /**
     * Rounds a percent up to a step of 10: 0 stays 0, 1–10 gives 1, 45 gives 5 and 100 gives 10.
     * Negative values and values above 100 fall through to 0.
     */
    public static int umPositionChange(int position) {
        int limmit = position == 0 ? 0 :
                position > 0 && position <= 10 ? 1 :
                        10 < position && position <= 20 ? 2 :
                                20 < position && position <= 30 ? 3 :
                                        30 < position && position <= 40 ? 4 :
                                                40 < position && position <= 50 ? 5 :
                                                        50 < position && position <= 60 ? 6 :
                                                                60 < position && position <= 70 ? 7 :
                                                                        70 < position && position <= 80 ? 8 :
                                                                                80 < position && position <= 90 ? 9 :
                                                                                        90 < position && position <= 100 ? 10 :
                                                                                                0;
        return limmit;


    }

    /**
     * Rounds degrees up to 30-degree steps: 0 gives 0, 1–30 gives 1, 75 gives 3 and 180 gives 6.
     * Values below 0 or above 180 give 0.
     */
    public static int umAngelChange(int Angel) {
        int limmit = Angel == 0 ? 0 :
                Angel > 0 && Angel <= 30 ? 1 :
                        30 < Angel && Angel <= 60 ? 2 :
                                60 < Angel && Angel <= 90 ? 3 :
                                        90 < Angel && Angel <= 120 ? 4 :
                                                120 < Angel && Angel <= 150 ? 5 :
                                                        150 < Angel && Angel <= 180 ? 6 :
                                                                0;
        return limmit;


    }

    /**
     * Shared message shown whenever a control is used before the motor's travel has been set.
     */
    private void ToastNoSet() {
        Toast.makeText(this, R.string.motor_noset_travel, Toast.LENGTH_SHORT).show();
    }

}
