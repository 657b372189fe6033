/*
 * Adds CO2 and VOC readings and their reporting rules to the daylight sensor it extends. The send
 * methods push a single one-byte rule through setAllSmartParam. dealSmartParam walks a reply that
 * holds one entry per supported key and stores whichever lux, temperature-humidity, VOC or CO2
 * rules it finds. setNotifyInfo copies the latest readings from another instance of this class,
 * and getCO2State sorts the CO2 reading into four levels.
 */
package com.ixvizo.sdk.device;

import com.ixvizo.sdk.R;
import com.ixvizo.sdk.application.BLEApplication;
import com.ixvizo.sdk.bleinterface.IMethod_NoMotion;
import com.ixvizo.sdk.bleinterface.IMsgCallBack;
import com.ixvizo.sdk.util.ByteUtil;
import com.ixvizo.sdk.util.LogUtils;
import com.ixvizo.sdk.util.SKUUtil;

public class SensorDaylightCO2 extends SensorDaylightPM25 implements IMethod_NoMotion {
    private int co2;
    private int voc;
    private int vocReportRule;
    private int co2ReportRule;

    public SensorDaylightCO2() {
        setProductClass(SKUUtil.CLASS_BLE_PIR_DAYLIGHT_SENSOR_CO2);
        setProductSku(SKUUtil.SKU_BLE_PIR_DAYLIGHT_SENSOR_CO2);
        // The length of this array fixes how many entries dealSmartParam consumes, so adding or
        // removing a key changes how many entries a reply must contain.
        SUPPORT_SMART_PARAM_KEYS = new byte[]{KEY_SMART_PARAM_VOC_REPORT_RULES, KEY_SMART_PARAM_CO2_REPORT_RULES, KEY_SMART_PARAM_TEMP_HUMI_REPORT_RULES, KEY_SMART_PARAM_LUX_REPORT_RULES};
    }

    @Override
    public void setDeviceDefaultName() {
        deviceName = BLEApplication.getInstance().getString(R.string.sensor_co2);
    }

    @Override
    public String getDefaultName() {
        return BLEApplication.getInstance().getString(R.string.sensor_co2);
    }

    public int getCo2() {
        return co2;
    }

    public void setCo2(int co2) {
        this.co2 = co2;
    }

    public int getVoc() {
        return voc;
    }

    public void setVoc(int voc) {
        this.voc = voc;
    }

    public int getVocReportRule() {
        return vocReportRule;
    }

    public void setVocReportRule(int vocReportRule) {
        this.vocReportRule = vocReportRule;
    }

    public int getCo2ReportRule() {
        return co2ReportRule;
    }

    public void setCo2ReportRule(int co2ReportRule) {
        this.co2ReportRule = co2ReportRule;
    }

    /**
     * Wraps the rule into parallel one-element arrays (key 0x04, the value, and value length 1)
     * and hands them with the callback to setAllSmartParam.
     */
    public void sendVOCReportRules(int rule, IMsgCallBack callBack) {
        LogUtils.d("Jas", "开始设定VOC上报规则: " + rule);
        int[] keys = new int[]{KEY_SMART_PARAM_VOC_REPORT_RULES};
        int[] values = new int[]{rule};
        int[] valuesLength = new int[]{1};
        setAllSmartParam(keys, values, valuesLength, true, callBack);
    }

    /**
     * Same request shape as the VOC rule, but with key 0x05.
     */
    public void sendCO2ReportRules(int rule, IMsgCallBack callBack) {
        LogUtils.d("Jas", "开始设定CO2上报规则: " + rule);
        int[] keys = new int[]{KEY_SMART_PARAM_CO2_REPORT_RULES};
        int[] values = new int[]{rule};
        int[] valuesLength = new int[]{1};
        setAllSmartParam(keys, values, valuesLength, true, callBack);
    }

    @Override
    public void dealSmartParam(byte[] body) {
        // Runs once per supported key and reads the key from body[0] on each pass, so entries may
        // arrive in any order. Each pass drops the key byte, the value and a 4-byte version. For
        // example, body 05 02 v v v v 04 01 ... sets co2ReportRule to 2, and the next pass starts
        // at 04.
        for (byte i : SUPPORT_SMART_PARAM_KEYS) {
            LogUtils.d("Jas", "body = " + ByteUtil.byteToHexStringNoBlank(body));
            int valueLength = 0;
            //根据每个key的规则来定
            switch (body[0]) {
                case KEY_SMART_PARAM_LUX_REPORT_RULES:
                    valueLength = 1;
                    luxReportRule = body[1];
                    LogUtils.d("Jas", "luxReportRule = " + luxReportRule);
                    break;
                case KEY_SMART_PARAM_TEMP_HUMI_REPORT_RULES:
                    valueLength = 1;
                    tempHumiReportRule = body[1];
                    LogUtils.d("Jas", "tempHumiReportRule = " + tempHumiReportRule);
                    break;
                case KEY_SMART_PARAM_VOC_REPORT_RULES:
                    valueLength = 1;
                    vocReportRule = body[1];
                    LogUtils.d("Jas", "vocReportRule = " + vocReportRule);
                    break;
                case KEY_SMART_PARAM_CO2_REPORT_RULES:
                    valueLength = 1;
                    co2ReportRule = body[1];
                    LogUtils.d("Jas", "co2ReportRule = " + co2ReportRule);
                    break;
                // An unknown key leaves valueLength at 0, so only the key byte and the 4 version
                // bytes are skipped.
                default:
                    break;
            }
            //跳过key、规则值和4字节版本号
            int versionLength = 4;
            // At least 1 + valueLength + 4 bytes must remain; a shorter body gives a negative
            // array size and throws.
            byte[] newBody = new byte[body.length - 1 - valueLength - versionLength];
            System.arraycopy(body, valueLength + 1 + versionLength, newBody, 0,
                    (body.length - 1 - valueLength - versionLength));
            body = newBody;
        }
    }

    /**
     * 复制需要更新的数据
     */
    @Override
    public void setNotifyInfo(BaseControlDevice baseControlDevice) {
        // Only the readings are copied; report rules keep their current values, and a device of
        // any other class is ignored.
        if (baseControlDevice instanceof SensorDaylightCO2) {
            daylight = ((SensorDaylightCO2) baseControlDevice).getDaylight();
            temp = ((SensorDaylightCO2) baseControlDevice).getTemp();
            humidity = ((SensorDaylightCO2) baseControlDevice).getHumidity();
            co2 = ((SensorDaylightCO2) baseControlDevice).getCo2();
            voc = ((SensorDaylightCO2) baseControlDevice).getVoc();
        }
    }

    //优: [0, 300]，一般: [301, 700]，轻度污染: [701, 1200]，中度污染: [1201, 2000]
    public static final int STATE_CO2_EXCELLENT = 0;
    public static final int STATE_CO2_GOOD = 1;
    public static final int STATE_CO2_LIGHTLY_EXCEEDED = 2;
    public static final int STATE_CO2_MODERATELY_EXCEEDED = 3;

    /**
     * These key bytes are shared by the send methods and dealSmartParam. All four are positive, so
     * widening them into the int[] keys leaves their values unchanged.
     */
    protected static final byte KEY_SMART_PARAM_CO2_REPORT_RULES = 0x05;
    protected static final byte KEY_SMART_PARAM_VOC_REPORT_RULES = 0x04;
    protected static final byte KEY_SMART_PARAM_LUX_REPORT_RULES = 0x01;
    protected static final byte KEY_SMART_PARAM_TEMP_HUMI_REPORT_RULES = 0x02;

    //VOC状态
    public static final int STATE_VOC_EXCELLENT = 0;
    public static final int STATE_VOC_GOOD = 1;
    public static final int STATE_VOC_LIGHTLY_POLLUTED = 2;
    public static final int STATE_VOC_MODERATELY_POLLUTED = 3;

    /**
     * Negative values fall through and return 0, the same as EXCELLENT; values above 2000 are
     * reported as MODERATELY_EXCEEDED.
     */
    public int getCO2State() {
        // Example: co2 = 950 fails the first two ranges and falls in 701 to 1200, so the method
        // returns STATE_CO2_LIGHTLY_EXCEEDED (2).
        int state = 0;
        if (co2 >= 0 && co2 <= 300) {
            state = STATE_CO2_EXCELLENT;
        } else if (co2 >= 301 && co2 <= 700) {
            state = STATE_CO2_GOOD;
        } else if (co2 >= 701 && co2 <= 1200) {
            state = STATE_CO2_LIGHTLY_EXCEEDED;
        } else if (co2 >= 1201) {
            state = STATE_CO2_MODERATELY_EXCEEDED;
        }
        return state;
    }
}
