/*
 * Spot light that also supports gradual change settings, carried over the generic smart-parameter
 * channel. The constructor lists the two keys it supports, and each send method writes one key
 * through setAllSmartParam. dealSmartParam walks a reply body entry by entry to update fadeEnable
 * and fadeChangeTime.
 */
package com.ixvizo.sdk.device;

import com.ixvizo.sdk.R;
import com.ixvizo.sdk.application.BLEApplication;
import com.ixvizo.sdk.bleinterface.IMethod_GradualChange;
import com.ixvizo.sdk.bleinterface.IMethod_Settings;
import com.ixvizo.sdk.bleinterface.IMsgCallBack;
import com.ixvizo.sdk.util.ByteUtil;
import com.ixvizo.sdk.util.LogUtils;

public class LightBlePlatformSpotLight extends Light implements IMethod_Settings, IMethod_GradualChange {
    public LightBlePlatformSpotLight() {
        super();

        // This key list sets how many entries dealSmartParam reads: its loop runs once per key, so
        // at most two entries here.
        SUPPORT_SMART_PARAM_KEYS = new byte[]{
                KEY_SMART_PARAM_GRADUAL_CHANGE_ENABLE, KEY_SMART_PARAM_GRADUAL_CHANGE_TIME
        };
    }

    @Override
    public void setDeviceDefaultName() {
        deviceName = BLEApplication.getInstance().getString(R.string.glamour_light);
    }

    @Override
    public String getDefaultName() {
        return BLEApplication.getInstance().getString(R.string.glamour_light);
    }

    protected static final byte KEY_SMART_PARAM_GRADUAL_CHANGE_ENABLE = (byte) 0x80;
    protected static final byte KEY_SMART_PARAM_GRADUAL_CHANGE_TIME = (byte) 0x81;

    @Override
    public void sendGradualChangeEnable(boolean on, IMsgCallBack callBack) {
        LogUtils.d("Jas", "开始渐变开关设定，使用智能设备参数接口: " + on);
        // Key 0x80 with value 1 or 0 and a value width of 1 byte.
        setAllSmartParam(new int[]{(int) KEY_SMART_PARAM_GRADUAL_CHANGE_ENABLE}, new int[]{(byte) (on ? 1 : 0)}, new int[]{1}, true, callBack);
    }

    @Override
    public void sendGradualChangeTime(int time, IMsgCallBack callBack) {
        LogUtils.d("Jas", "开始渐变延时设定，使用智能设备参数接口: " + time);
        // Key 0x81 with the time as a 2-byte value.
        setAllSmartParam(new int[]{(int) KEY_SMART_PARAM_GRADUAL_CHANGE_TIME}, new int[]{time}, new int[]{2}, true, callBack);
    }

    @Override
    public void dealSmartParam(byte[] params) {
        byte[] keys = SUPPORT_SMART_PARAM_KEYS;
        // Each pass reads one entry laid out as a key byte, its value, then 4 more bytes. For
        // example, 80 01 xx xx xx xx 81 hh ll yy yy yy yy (13 bytes) sets fadeEnable and leaves 7
        // bytes; the next pass sets fadeChangeTime and leaves 0.
        for (int i = 0; i < keys.length; i++) {
            if (params == null || params.length < 1) {
                return;
            }
            LogUtils.d("Jas", "body = " + ByteUtil.byteToHexStringNoBlank(params));
            int lenOfValue = 0;
            switch (params[0]) {
                case KEY_SMART_PARAM_GRADUAL_CHANGE_ENABLE:
                    lenOfValue = 1;
                    if (params.length < 1 + lenOfValue) {
                        return;
                    }
                    // Only a value byte of exactly 1 enables fading; any other value disables it.
                    fadeEnable = params[1] == (byte) 1;
                    LogUtils.d("Jas", "fadeEnable = " + fadeEnable);
                    break;
                case KEY_SMART_PARAM_GRADUAL_CHANGE_TIME:
                    lenOfValue = 2;
                    if (params.length < 1 + lenOfValue) {
                        return;
                    }
                    // The two bytes after the key are decoded by byteToShortNew.
                    fadeChangeTime = ByteUtil.byteToShortNew(params, 1, 2);
                    LogUtils.d("Jas", "fadeChangeTime = " + fadeChangeTime);
                    break;
                default:
                    break;
            }

            //更新params的值：即去掉当前key的类型数据值
            int lenOfVersion = 4;
            // An unknown key has value width 0, so 5 bytes are skipped. If fewer bytes remain than
            // the entry needs, parsing stops.
            int remaining = params.length - 1 - lenOfValue - lenOfVersion;
            if (remaining < 0) {
                return;
            }
            byte[] temp = new byte[remaining];
            //跳过当前key的类型、值信息
            System.arraycopy(params, 1 + lenOfValue + lenOfVersion, temp, 0, remaining);
            params = temp;
        }
    }
}
