/*
 * Light device that adds a gradual-change (fade) switch and fade time, each sent through the
 * inherited smart-parameter call with one key per request. Notify frames are handled by the base
 * class first, then brightness is read from a fixed byte. Smart-parameter replies are walked entry
 * by entry to fill fadeEnable and fadeChangeTime, and the keys listed in the constructor set how
 * many entries one walk reads.
 */
package com.ixvizo.sdk.device;

import com.ixvizo.sdk.R;
import com.ixvizo.sdk.application.BLEApplication;
import com.ixvizo.sdk.bleinterface.IMethod_GradualChange;
import com.ixvizo.sdk.bleinterface.IMethod_Settings;
import com.ixvizo.sdk.bleinterface.IMsgCallBack;
import com.ixvizo.sdk.util.ByteUtil;
import com.ixvizo.sdk.util.LogUtils;

public class LightTrackControlBox extends Light implements IMethod_Settings, IMethod_GradualChange {
    protected static final byte KEY_SMART_PARAM_GRADUAL_CHANGE_ENABLE = -128;
    protected static final byte KEY_SMART_PARAM_GRADUAL_CHANGE_TIME = -127;
    private static final int POS_NOTIFY_BRIGHT = 7;
    private static final int POS_NOTIFY_CCT = 8;

    public LightTrackControlBox() {
        // Two keys, so dealSmartParam reads at most two entries from one reply body.
        this.SUPPORT_SMART_PARAM_KEYS = new byte[]{KEY_SMART_PARAM_GRADUAL_CHANGE_ENABLE, KEY_SMART_PARAM_GRADUAL_CHANGE_TIME};
    }

    public void setDeviceDefaultName() {
        this.deviceName = BLEApplication.getInstance().getString(R.string.track_light_control_box);
    }

    public String getDefaultName() {
        return BLEApplication.getInstance().getString(R.string.track_light_control_box);
    }

    public void processNotify(byte[] frame) {
        super.processNotify(frame);
        // Frames of 7 bytes or fewer have no brightness byte, though the base class has already
        // processed them before this check.
        if (frame == null || frame.length <= POS_NOTIFY_BRIGHT) {
            return;
        }
        this.bright = ByteUtil.byteToShort(frame[POS_NOTIFY_BRIGHT]);
    }

    public void sendGradualChangeEnable(boolean isOpen, IMsgCallBack callBack) {
        LogUtils.d("Jas", "开始渐变开关设定，使用智能设备参数接口: " + isOpen);
        // Sends a one-byte value, 1 for on and 0 for off; the last int array gives the byte width
        // of each value.
        setAllSmartParam(new int[]{KEY_SMART_PARAM_GRADUAL_CHANGE_ENABLE}, new int[]{isOpen ? 1 : 0}, new int[]{1}, true, callBack);
    }

    public void sendGradualChangeTime(int time, IMsgCallBack callBack) {
        LogUtils.d("Jas", "开始渐变延时设定，使用智能设备参数接口: " + time);
        // Same call with a two-byte width, so time must fit in two bytes.
        setAllSmartParam(new int[]{KEY_SMART_PARAM_GRADUAL_CHANGE_TIME}, new int[]{time}, new int[]{2}, true, callBack);
    }

    public void dealSmartParam(byte[] value) {
        byte[] keys = this.SUPPORT_SMART_PARAM_KEYS;
        for (int i = 0; i < keys.length; i++) {
            if (value == null || value.length < 1) {
                return;
            }
            LogUtils.d("Jas", "body = " + ByteUtil.byteToHexStringNoBlank(value));
            int len = 0;
            // An unknown key leaves len at 0, so only its key byte and the version field are
            // skipped before the next pass.
            switch (value[0]) {
                case (byte) -128:
                    if (value.length < 2) {
                        return;
                    }
                    len = 1;
                    this.fadeEnable = value[1] == 1;
                    LogUtils.d("Jas", "fadeEnable = " + this.fadeEnable);
                    break;
                case (byte) -127:
                    if (value.length < 3) {
                        return;
                    }
                    len = 2;
                    this.fadeChangeTime = ByteUtil.byteToShortNew(value, 1, 2);
                    LogUtils.d("Jas", "fadeChangeTime = " + this.fadeChangeTime);
                    break;
            }
            // skip key byte, value bytes and the 4-byte version field
            int remaining = ((value.length - 1) - len) - 4;
            // Example: the body 80 01 plus 4 bytes, then 81 hi lo plus 4 bytes, is 13 long. Pass
            // one keeps 13-1-1-4 = 7 bytes starting at index 6. Pass two leaves 7-1-2-4 = 0, and
            // the loop ends after its two keys. A body shorter than its key, value and version
            // returns here.
            if (remaining < 0) {
                return;
            }
            byte[] newValue = new byte[remaining];
            System.arraycopy(value, (len + 1) + 4, newValue, 0, remaining);
            value = newValue;
        }
    }
}
