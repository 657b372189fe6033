/*
 * Models a presence/light sensor variant whose sensitivity and delay time are set and read through
 * the smart-parameter interface rather than the parent's fast-packet command. Each setter sends
 * one key, value and byte length to setAllSmartParam. dealSmartParam walks the
 * key/value/four-byte-version entries of a reply and stores sensibility and delayTime. Presence
 * and daylight still come from the inherited processNotify.
 */
package com.ixvizo.sdk.device;

import com.ixvizo.sdk.R;
import com.ixvizo.sdk.application.BLEApplication;
import com.ixvizo.sdk.bleinterface.IMsgCallBack;
import com.ixvizo.sdk.util.ByteUtil;
import com.ixvizo.sdk.util.LogUtils;
import com.ixvizo.sdk.util.SKUUtil;

public class SensorMotionDaylightMicrowave extends SensorMotionDaylight {

    protected int sensibility;

    //智能设备设置参数接口
    protected static final byte KEY_SMART_PARAM_SENSIBILITY = 0x2;              //传感器灵敏度
    protected static final byte KEY_SMART_PARAM_DELAY_TIME = 0x3;             //延时时间


    public SensorMotionDaylightMicrowave() {
        setProductClass(SKUUtil.CLASS_BLE_PIR_DAYLIGHT_SENSOR_MICROWAVE);
        setProductSku(SKUUtil.SKU_BLE_PIR_DAYLIGHT_SENSOR_MICROWAVE);

        // With two supported keys, dealSmartParam parses at most two entries per reply.
        SUPPORT_SMART_PARAM_KEYS = new byte[]{KEY_SMART_PARAM_DELAY_TIME, KEY_SMART_PARAM_SENSIBILITY};
    }

    public int getSensibility() {
        return sensibility;
    }

    public void setSensibility(int sensibility) {
        this.sensibility = sensibility;
    }

    @Override
    public void setDeviceDefaultName() {
        deviceName = BLEApplication.getInstance().getString(R.string.sensor_microwave);
    }

    @Override
    public String getDefaultName() {
        return BLEApplication.getInstance().getString(R.string.sensor_microwave);
    }


    /**
     * 设置传感器灵敏度
     *
     * @param sensibility 灵敏度
     */
    public void sendPirSensorSensibility(int sensibility, IMsgCallBack callBack) {
        LogUtils.d("Jas", "开始传感器灵敏度设定，使用智能设备参数接口: " + sensibility);
        int[] key = new int[1];
        int[] value = new int[1];
        int[] valueLength = new int[1];
        key[0] = KEY_SMART_PARAM_SENSIBILITY;
        value[0] = sensibility;
        // Sensitivity is sent as a one-byte value.
        valueLength[0] = 1;
        setAllSmartParam(key, value, valueLength, true, callBack);
    }


    /**
     * 设置传感器延时时间，工作模式不下发
     *
     * @param workmode 工作模式
     * @param delayTime 延时时间
     */
    @Override
    public void sendPirSensorDelayTime(int workmode, int delayTime, IMsgCallBack callBack) {
        LogUtils.d("Jas", "开始传感器延时设定，使用智能设备参数接口: " + delayTime);
        int[] key = new int[1];
        int[] value = new int[1];
        int[] valueLength = new int[1];
        key[0] = KEY_SMART_PARAM_DELAY_TIME;
        value[0] = delayTime;
        // Delay time is sent as two bytes, matching the two-byte value that dealSmartParam reads
        // back for this key.
        valueLength[0] = 2;
        setAllSmartParam(key, value, valueLength, true, callBack);
    }

    /**
     * 处理智能设备查询到的参数信息
     * @param body
     */
    @Override
    public void dealSmartParam(byte[] body) {
        for (int i = 0; i < SUPPORT_SMART_PARAM_KEYS.length; i++) {
            if (body == null || body.length < 1) {
                break;
            }
            LogUtils.d("Jas", "body = " + ByteUtil.byteToHexStringNoBlank(body));
            int key = body[0];
            int valueLength = 0;
            switch (key) {
                case KEY_SMART_PARAM_SENSIBILITY:
                    valueLength = 1;
                    if (body.length > 1) {
                        sensibility = body[1];
                    }
                    LogUtils.d("Jas", "sensibility = " + sensibility);
                    break;
                case KEY_SMART_PARAM_DELAY_TIME:
                    // A delay entry spans seven bytes: key, two value bytes and four version
                    // bytes. The value is decoded from bytes 1-2 only when at least three bytes
                    // are present.
                    valueLength = 2;
                    if (body.length > 2) {
                        delayTime = ByteUtil.byteToShort(body, 1);
                    }
                    LogUtils.d("Jas", "delayTime = " + delayTime);
                    break;
                // An unknown key keeps valueLength at 0, so five bytes are skipped: the key plus
                // the version.
                default:
                    break;
            }
            int versionLength = 4;
            // Parsing stops when the remaining body cannot hold a whole entry.
            if (body.length < 1 + valueLength + versionLength) {
                break;
            }

            byte[] newbody = new byte[body.length - 1 - valueLength - versionLength];//去掉key、值和4BYTE版本信息
            System.arraycopy(body, 1 + valueLength + versionLength, newbody, 0, body.length - 1 - valueLength - versionLength);
            body = newbody;
        }

    }


}
