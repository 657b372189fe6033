/*
 * Drives a control screen that acts either on all lights of the current room's group or on the
 * devices of one product class and SKU in that room, and also serves curtain motors. The
 * constructor only caches the initial state. getData must run before any control call, because it
 * sets mContext by casting the view, reads gpNo, and in SKU mode fills sameSkuDevices, lights and
 * motors. Control calls first update the cached switch, brightness, colour temperature, position
 * or angle. In all-lights mode they then send group commands by gpNo; in SKU mode they send
 * one-by-one commands to the device lists. Each failure shows an error dialog with its code.
 * setBrCmd maps the brightness slider step to a device value, and getData maps it back.
 */
package com.ixvizo.eu.presenter.imp;

import com.ixvizo.eu.R;
import com.ixvizo.eu.aty.base.BaseEuActivity;
import com.ixvizo.eu.callback.AppCmdCallback;
import com.ixvizo.eu.callback.CmdMsgCallback;
import com.ixvizo.eu.callback.RunAction;
import com.ixvizo.eu.contract.AllControlContract;
import com.ixvizo.eu.util.SkuListUtil;
import com.ixvizo.sdk.bleinterface.IMethod_Light;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.device.Light;
import com.ixvizo.sdk.device.LightCurtainMotor;
import com.ixvizo.sdk.device.LightCurtainMotorShutter;
import com.ixvizo.sdk.device.LightOnlySwitch;
import com.ixvizo.sdk.device.Warm;
import com.ixvizo.sdk.manger.PublicManager;
import com.ixvizo.sdk.model.Room;
import com.ixvizo.sdk.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class AllControlerPresenter implements AllControlContract.Presenter {
    private List<Light> lights = new ArrayList<>();
    private List<LightCurtainMotor> motors = new ArrayList<>();
    /**
     * Chooses in getData between curtain sliders (position and angle) and light sliders
     * (brightness and colour temperature).
     */
    private boolean ismotor = false;
    private int gpNo; //用于全部开关、调节的灌值
    private boolean isAllControl; //是否控制全部灯控
    /**
     * 0 means off and any other value means on. The visibility of the brightness and CCT sliders
     * depends on it.
     */
    private int switch_state;
    /**
     * Device brightness value, not the slider step. setBrCmd writes values such as 25 for step 0
     * and 76 for step 4.
     */
    private int bright;
    private int defaultCct; //色温值
    private short mProductClass; //显示设备的辉光类型
    private short mProductSKU; //显示设备的SKU类型
    /**
     * Curtain position as a percent. getData maps it with umPositionChange to a slider step from 0
     * to 10.
     */
    private int position;
    /**
     * Shutter angle. getData maps it with umAngelChange to a slider step from 0 to 6.
     */
    private int angel;

    /**
     * Stays null in all-lights mode. SKU-mode code paths are the only ones that read it.
     */
    private List<BaseControlDevice> sameSkuDevices;
    private final AllControlContract.View mView;
    private BaseEuActivity mContext;
    private boolean isAllOnlySwitch; //是否仅控制开关类产品
    private boolean isSupportAdjustCct; //是否支持调节色温

    /**
     * The presenter registers with the view right away. Both mCallProClass and mCallProSKU equal
     * to -1 select all-lights mode in getData.
     */
    public AllControlerPresenter(AllControlContract.View mView, int mCallSwitchState, int mCallBright, int mCallCct, short mCallProClass, short mCallProSKU, int position, int angel, boolean ismotor) {
        this.mView = mView;
        this.mView.setPresenter(this);
        this.switch_state = mCallSwitchState;
        this.bright = mCallBright;
        this.defaultCct = mCallCct;
        this.mProductClass = mCallProClass;
        this.mProductSKU = mCallProSKU;
        this.position = position;
        this.angel = angel;
        this.ismotor = ismotor;
    }

    @Override
    public void getData() {
        // mView must also be a BaseEuActivity, or this throws ClassCastException.
        mContext = (BaseEuActivity) mView;
        Room curArea = new PublicManager().GET_CURRENT_ROOM();
        gpNo = curArea.getGpNo();


        // Only the pair -1/-1 means all lights; if just one of them is -1, the screen is still in
        // SKU mode.
        if (mProductClass == -1 && mProductSKU == -1) {
            isAllControl = true;
            mView.showLightName(mContext.getResources().getString(R.string.all_lights));
        } else {
            //单灯控制
            sameSkuDevices = curArea.REFRESH_DATA(false, mProductClass, mProductSKU);
            // With no matching devices, no name is shown and lights and motors stay empty, so
            // later one-by-one commands target empty lists.
            if (sameSkuDevices.size() > 0) {
                mView.showLightName(sameSkuDevices.get(0).getDefaultName());
                baseDeviceToLight();
            }
        }

        mView.setOnOffBtnState(switch_state != 0);
        if (ismotor) {
            // Example: position 45 becomes slider step 5, and angle 100 becomes step 4.
            mView.showSeekBarPositionAndAngel(umPositionChange(position), umAngelChange(angel));
        } else {
            // isAllOnlySwitch must be set before isShowBrightSeekBar reads it below.
            setIsAllOnlySwitchDevice();

            // The inverse of setBrCmd: the slider is bright / 12.75 rounded up, less 2, so 25 gives
            // slider 0 and 76 gives 4. The view turns the brightness into its percentage.
            mView.setBrightSeekBar(Math.max(0, (int) Math.ceil(bright / 12.75) - 2));
            mView.showBightValue(bright);
            // The brightness slider is hidden when the devices are switch-only or when the switch
            // is off.
            mView.showBrightSeekBar(isShowBrightSeekBar());

            //初始化色温Bar
            isSupportAdjustCct = isSupportAdjustCct();
            mView.showCctSeekBar(isShowCctSeekBar());

            //设置色温值
            mView.showCctValue(defaultCct);
            // The colour temperature is used as the slider position as it is, with no conversion.
            mView.setCctSeekBar(defaultCct);
        }
    }

    @Override
    public void switchControl(boolean isOn) {
        mView.setOnOffBtnState(isOn);
        // switch_state is updated before the visibility checks because both helpers read it.
        this.switch_state = isOn ? 1 : 0;
        mView.showBrightSeekBar(isShowBrightSeekBar());
        mView.showCctSeekBar(isShowCctSeekBar());

        switchDevice(isOn);
    }

    @Override
    public void switchControlMotor(boolean isOn) {
        mView.setOnOffBtnState(isOn);
        this.switch_state = isOn ? 1 : 0;
        mView.showSeekBar(isOn);
        if (motors != null) {
            for (LightCurtainMotor motor : motors) {
                motor.setJoinScene(isOn);
            }
        }

    }

    @Override
    public void ActionSeekbarPosition(final int percent) {
        // The percent is stored in every mode, but only SKU mode sends it, one motor at a time.
        this.position = percent;
        if (!isAllControl) {
            mContext.sendCmd(new RunAction() {
                @Override
                public void run(CmdMsgCallback cmdCallback) throws Exception {
                    new PublicManager().sendCurtainRunPercentOneByOne(motors, percent, cmdCallback);
                }
            }, new AppCmdCallback.Callback() {
                @Override
                public void success(int successCode, String successMsg, List<?> devices) {

                }

                @Override
                public void fail(int failCode, String failMsg, List<?> devices) {
                    mView.showErrorDialog(failCode);
                }
            }, R.string.motor_position_tip);
        }
    }

    @Override
    public void ActionSeekbarAngel(final int process) {
        this.angel = process;
        if (!isAllControl) {
            // Every motor is cast to LightCurtainMotorShutter. A motor of another subtype throws
            // ClassCastException before anything is sent.
            final List<LightCurtainMotorShutter> devices = new ArrayList<>();
            for (LightCurtainMotor motor : motors) {
                LightCurtainMotorShutter lightCurtainMotorShutter = (LightCurtainMotorShutter) motor;
                devices.add(lightCurtainMotorShutter);
            }
            mContext.sendCmd(new RunAction() {
                @Override
                public void run(CmdMsgCallback cmdCallback) throws Exception {
                    new PublicManager().sendCurtainShuttleAngleOneByOne(devices, process, cmdCallback);
                }
            }, new AppCmdCallback.Callback() {
                @Override
                public void success(int successCode, String successMsg, List<?> devices) {

                }

                @Override
                public void fail(int failCode, String failMsg, List<?> devices) {
                    mView.showErrorDialog(failCode);
                }
            }, R.string.motor_angle_tip);
        }
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public int getAngel() {
        return angel;
    }

    private boolean isShowCctSeekBar() {
        return isSupportAdjustCct && switch_state != 0;
    }

    private boolean isShowBrightSeekBar() {
        return !isAllOnlySwitch && switch_state != 0;
    }

    @Override
    public void brightControl(int progress) {
        setBrCmd(progress);
    }

    @Override
    public void cctControl(int progress) {
        this.defaultCct = progress;
        cctDevice(defaultCct);
    }

    @Override
    public int getSwitch_state() {
        return switch_state;
    }

    @Override
    public int getBright() {
        return bright;
    }

    @Override
    public int getDefaultCct() {
        return defaultCct;
    }

    private void baseDeviceToLight() {
        // Motors are checked first, so a LightCurtainMotor never lands in lights. Other
        // IMethod_Light devices are cast to Light, and one that is not a Light throws. Devices
        // matching neither test get no dimming or CCT, but still get on/off, because
        // sendSingleOnOrOff uses sameSkuDevices.
        for (BaseControlDevice bd : sameSkuDevices) {
            if (bd instanceof LightCurtainMotor) {
                motors.add((LightCurtainMotor)bd);
                continue;
            }
            if (bd instanceof IMethod_Light) {
                lights.add((Light) bd);
            }
        }
    }

    /**
     * 设置控制灯控是否(全部)都是开关类产品(非调光)
     */
    private void setIsAllOnlySwitchDevice() {
        if (isAllControl) {
            // In SKU mode only the first device decides. An empty list leaves the earlier value,
            // which starts as false.
            isAllOnlySwitch = SkuListUtil.isAllOnlySwitchLight();
        } else {
            if (sameSkuDevices.size() > 0) {
                isAllOnlySwitch = sameSkuDevices.get(0) instanceof LightOnlySwitch;
            }
        }
    }

    /**
     * 是否支持调节色温
     * @return boolean
     */
    private boolean isSupportAdjustCct() {
        boolean isSupportAdjustCct = false;
        if (isAllControl) {
            isSupportAdjustCct = SkuListUtil.isSupportAdjustCct();
        } else {
            if (sameSkuDevices.size() > 0) {
                // As above, only the first device is tested: it must be Warm.
                isSupportAdjustCct = sameSkuDevices.get(0) instanceof Warm;
            }
        }
        return isSupportAdjustCct;
    }

    /**
     * 开关
     *
     * @param isOn
     */
    private void switchDevice(boolean isOn) {
        if (isAllControl) {
            sendGroupOnOrOff(isOn);
        } else {
            sendSingleOnOrOff(isOn);
        }
    }

    /**
     * 群组开关
     *
     * @param isOn
     */
    private void sendGroupOnOrOff(final boolean isOn) {
        // Group commands use the two-argument sendCmd, so no progress text id is passed.
        mContext.sendCmd(new RunAction() {
            @Override
            public void run(CmdMsgCallback cmdCallback) throws Exception {
                new PublicManager().SEND_GROUP_ON_OFF(gpNo, isOn, cmdCallback);
            }
        }, new AppCmdCallback.Callback() {
            @Override
            public void success(int successCode, String successMsg, List<?> devices) {

            }

            @Override
            public void fail(int failCode, String failMsg, List<?> devices) {
                mView.showErrorDialog(failCode);
            }
        });
    }

    /**
     * 单灯开关
     *
     * @param isOn
     */
    private void sendSingleOnOrOff(final boolean isOn) {
        mContext.sendCmd(new RunAction() {
            @Override
            public void run(CmdMsgCallback cmdCallback) throws Exception {
                // Sends to the whole sameSkuDevices list, motors included, not just lights.
                new PublicManager().SEND_SINGLE_OPEN_CLOSE_ONE_BY_ONE(isOn, sameSkuDevices, cmdCallback);
            }
        }, new AppCmdCallback.Callback() {
            @Override
            public void success(int successCode, String successMsg, List<?> devices) {

            }

            @Override
            public void fail(int failCode, String failMsg, List<?> devices) {
                mView.showErrorDialog(failCode);
            }
        }, R.string.set_on_off_dialog);
    }

    /**
     * 调光
     *
     * @param bright
     */
    private void dimDevice(int bright) {
        if (isAllControl) {
            sendGroupDim(bright);
        } else {
            sendSignalDim(bright);
        }
    }

    /**
     * 调色温
     *
     * @param cct
     */
    private void cctDevice(int cct) {
        LogUtils.d("sunshine", "cct:" + cct);
        if (isAllControl) {
            sendGroupCct(cct);
        } else {
            sendSignalCct(cct);
        }
    }

    /**
     * 群组调光
     *
     * @param bright
     */
    private void sendGroupDim(final int bright) {
        mContext.sendCmd(new RunAction() {
            @Override
            public void run(CmdMsgCallback cmdCallback) throws Exception {
                new PublicManager().SEND_GROUP_DIM(gpNo, bright, cmdCallback);
            }
        }, new AppCmdCallback.Callback() {
            @Override
            public void success(int successCode, String successMsg, List<?> devices) {

            }

            @Override
            public void fail(int failCode, String failMsg, List<?> devices) {
                mView.showErrorDialog(failCode);
            }
        });
    }

    /**
     * 单灯调光
     *
     * @param bright
     */
    private void sendSignalDim(final int bright) {
        mContext.sendCmd(new RunAction() {
            @Override
            public void run(CmdMsgCallback cmdCallback) throws Exception {
                // Dims only the devices collected in lights.
                new PublicManager().SEND_SINGLE_DIM_ONE_BY_ONE(bright, lights, cmdCallback);
            }
        }, new AppCmdCallback.Callback() {
            @Override
            public void success(int successCode, String successMsg, List<?> devices) {

            }

            @Override
            public void fail(int failCode, String failMsg, List<?> devices) {
                mView.showErrorDialog(failCode);
            }
        }, R.string.set_bright_dialog);
    }

    /*
    群组调色温
     */
    private void sendGroupCct(final int cct) {
        mContext.sendCmd(new RunAction() {
            @Override
            public void run(CmdMsgCallback cmdCallback) throws Exception {
                new PublicManager().SEND_GROUP_CCT(gpNo, cct, cmdCallback);
            }
        }, new AppCmdCallback.Callback() {
            @Override
            public void success(int successCode, String successMsg, List<?> devices) {

            }

            @Override
            public void fail(int failCode, String failMsg, List<?> devices) {
                mView.showErrorDialog(failCode);
            }
        });
    }

    /**
     * 单灯调色温
     *
     * @param cct
     */
    private void sendSignalCct(final int cct) {
        mContext.sendCmd(new RunAction() {
            @Override
            public void run(CmdMsgCallback cmdCallback) throws Exception {
                // Like dimming, this goes only to the devices in lights.
                new PublicManager().SEND_SINGLE_CCT_ONE_BY_ONE(cct, lights, cmdCallback);
            }
        }, new AppCmdCallback.Callback() {
            @Override
            public void success(int successCode, String successMsg, List<?> devices) {

            }

            @Override
            public void fail(int failCode, String failMsg, List<?> devices) {
                mView.showErrorDialog(failCode);
            }
        }, R.string.set_bright_dialog);
    }

    /**
     * 根据进度计算亮度值并调光
     *
     * @param process
     */
    private void setBrCmd(int process) {
        int bright = 0;
        // Each slider step adds 12.75 to a base of 25.5, and the result is floored. For example,
        // step 4 gives floor(76.5) = 76 and step 18 gives floor(255.0) = 255.
        double temp = Math.floor((process != 0) ? (25.5 + process * 12.75) : (25.5));
        bright = (int) temp;
        mView.showBightValue(bright);
        this.bright = bright;
        dimDevice(bright);
    }

    /**
     * Buckets of ten with an inclusive upper bound: 1–10 gives 1, 11–20 gives 2, 95 gives 10.
     * Zero, negatives and values above 100 give 0.
     */
    public static int umPositionChange(int numPosition){
        if (numPosition == 0){
            return 0;
        } else if (0 < numPosition && numPosition <= 10){
            return 1;
        } else if (10 < numPosition && numPosition <= 20){
            return 2;
        } else if (20 < numPosition && numPosition <= 30){
            return 3;
        } else if (30 < numPosition && numPosition <= 40){
            return 4;
        } else if (40 < numPosition && numPosition <= 50){
            return 5;
        } else if (50 < numPosition && numPosition <= 60){
            return 6;
        } else if (60 < numPosition && numPosition <= 70){
            return 7;
        } else if (70 < numPosition && numPosition <= 80){
            return 8;
        } else if (80 < numPosition && numPosition <= 90){
            return 9;
        } else if (90 < numPosition && numPosition <= 100){
            return 10;
        } else {
            return 0;
        }
    }

    /**
     * Buckets of 30 with an inclusive upper bound: 1–30 gives 1, 31 gives 2, 180 gives 6. Zero,
     * negatives and values above 180 give 0.
     */
    public static int umAngelChange(int numAngel){
        if (numAngel == 0){
            return 0;
        } else if (0 < numAngel && numAngel <= 30){
            return 1;
        } else if (30 < numAngel && numAngel <= 60){
            return 2;
        } else if (60 < numAngel && numAngel <= 90){
            return 3;
        } else if (90 < numAngel && numAngel <= 120){
            return 4;
        } else if (120 < numAngel && numAngel <= 150){
            return 5;
        } else if (150 < numAngel && numAngel <= 180){
            return 6;
        } else {
            return 0;
        }
    }
}
