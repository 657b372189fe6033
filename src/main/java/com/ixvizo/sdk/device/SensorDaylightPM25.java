/*
 * Models a PM2.5 air-quality sensor that also reports light, temperature and humidity. It builds
 * on the motion/daylight sensor class but implements IMethod_NoMotion, so the parent's
 * processNotify skips its motion and daylight parsing. Report rules for PM2.5,
 * temperature/humidity and lux are each sent through setAllSmartParam and read back by
 * dealSmartParam, which walks a key/value/version list and stores each rule in its field.
 * processNotify takes temperature and humidity from notify packets, setNotifyInfo copies readings
 * from another instance, and getPM25State maps the stored pm25 value onto six air-quality bands.
 */
package com.ixvizo.sdk.device;

import com.ixvizo.sdk.R;
import com.ixvizo.sdk.application.BLEApplication;
import com.ixvizo.sdk.bleinterface.IMethod_NoMotion;
import com.ixvizo.sdk.bleinterface.IMsgCallBack;
import com.ixvizo.sdk.util.ByteUtil;
import com.ixvizo.sdk.util.LogUtils;

public class SensorDaylightPM25 extends SensorMotionDaylight implements IMethod_NoMotion {

    private int pm25;
    protected int luxReportRule;//光照上报规则
    protected int tempHumiReportRule;//温湿度上报规则
    private int pm25ReportRule;//PM25上报规则
    /**
     * These six values are what getPM25State returns; they rise with the pollution level, from 0
     * to 5.
     */
    public static final int STATE_PM25_EXCELLENT = 0;//PM2.5优
    public static final int STATE_PM25_GOOD = 1;//PM2.5良
    public static final int STATE_PM25_LIGHTLY_POLLUTED = 2;//PM2.5轻度污染
    public static final int STATE_PM25_MODERATELY_POLLUTED = 3;//PM2.5中度污染
    public static final int STATE_PM25_HEAVILY_POLLUTED = 4;//PM2.5重度污染
    public static final int STATE_PM25_SEVERELY_POLLUTED = 5;//PM2.5严重污染


    //智能设备设置参数接口
    protected static final byte KEY_SMART_PARAM_PM25_REPORT_RULES = 0x6;             //pm25上报规则
    /**
     * Each key is the first byte of one entry in the bodies parsed by dealSmartParam, and is also
     * the key sent by the matching send method below.
     */
    protected static final byte KEY_SMART_PARAM_TEMP_HUMI_REPORT_RULES = 0x2;             //温湿度上报规则
    protected static final byte KEY_SMART_PARAM_LUX_REPORT_RULES = 0x1;             //lux上报规则


    public SensorDaylightPM25() {
        setProductClass((short) 768);
        setProductSku((short) 769);
        // The length of this key list caps how many entries dealSmartParam parses from one body,
        // which is three here.
        SUPPORT_SMART_PARAM_KEYS = new byte[]{KEY_SMART_PARAM_PM25_REPORT_RULES, KEY_SMART_PARAM_TEMP_HUMI_REPORT_RULES, KEY_SMART_PARAM_LUX_REPORT_RULES};
    }

    public int getPm25() {
        return pm25;
    }

    public void setPm25(int pm25) {
        this.pm25 = pm25;
    }

    public int getLuxReportRule() {
        return luxReportRule;
    }

    public void setLuxReportRule(int luxReportRule) {
        this.luxReportRule = luxReportRule;
    }

    public int getTempHumiReportRule() {
        return tempHumiReportRule;
    }

    public void setTempHumiReportRule(int tempHumiReportRule) {
        this.tempHumiReportRule = tempHumiReportRule;
    }

    public int getPm25ReportRule() {
        return pm25ReportRule;
    }

    public void setPm25ReportRule(int pm25ReportRule) {
        this.pm25ReportRule = pm25ReportRule;
    }

    @Override
    public void setDeviceDefaultName() {
        deviceName = BLEApplication.getInstance().getString(R.string.sensor_pm25);
    }

    @Override
    public String getDefaultName() {
        return BLEApplication.getInstance().getString(R.string.sensor_pm25);
    }

    /**
     * 设定PM2.5上报规则
     *
     * @param rule
     */
    public void sendPM25ReportRules(int rule, IMsgCallBack callBack) {
        LogUtils.d("Jas", "开始设定pm2.5上报规则: " + rule);
        // Builds a request with one key and a one-byte value; the temperature/humidity and lux
        // setters below build the same request and differ only in the key.
        int[] key = new int[1];
        int[] value = new int[1];
        int[] valueLength = new int[1];
        key[0] = KEY_SMART_PARAM_PM25_REPORT_RULES;
        value[0] = rule;
        valueLength[0] = 1;
        setAllSmartParam(key, value, valueLength, true, callBack);
    }

    /**
     * 设定温湿度上报规则
     *
     * @param rule
     */
    public void sendTempHumiReportRules(int rule, IMsgCallBack callBack) {
        LogUtils.d("Jas", "开始设定温湿度上报规则: " + rule);
        int[] key = new int[1];
        int[] value = new int[1];
        int[] valueLength = new int[1];
        key[0] = KEY_SMART_PARAM_TEMP_HUMI_REPORT_RULES;
        value[0] = rule;
        valueLength[0] = 1;
        setAllSmartParam(key, value, valueLength, true, callBack);
    }

    /**
     * 设定照度上报规则
     *
     * @param rule
     */
    public void sendLuxReportRules(int rule, IMsgCallBack callBack) {
        LogUtils.d("Jas", "开始设定照度上报规则: " + rule);
        int[] key = new int[1];
        int[] value = new int[1];
        int[] valueLength = new int[1];
        key[0] = KEY_SMART_PARAM_LUX_REPORT_RULES;
        value[0] = rule;
        valueLength[0] = 1;
        setAllSmartParam(key, value, valueLength, true, callBack);
    }

    /**
     * 处理智能设备查询到的参数信息，包括pm2.5上报规则，温湿度上报规则，照度上报规则，每项后跟4Byte版本信息
     */
    @Override
    public void dealSmartParam(byte[] body) {
        for (int i = 0; i < SUPPORT_SMART_PARAM_KEYS.length; i++) {
            // Parsing stops once the body is used up, so a reply with fewer entries than supported
            // keys ends early.
            if (body == null || body.length < 1) {
                break;
            }
            LogUtils.d("Jas", "body = " + ByteUtil.byteToHexStringNoBlank(body));
            // Each entry is laid out as a key byte, then the value bytes, then four version bytes.
            // body[1] is a signed Java byte, so a raw value of 0x80 or higher is stored as a
            // negative int.
            int key = body[0];
            int valueLength = 0;
            switch (key) {
                case KEY_SMART_PARAM_PM25_REPORT_RULES:
                    valueLength = 1;
                    if (body.length > 1) {
                        pm25ReportRule = body[1];
                    }
                    LogUtils.d("Jas", "pm25ReportRule = " + pm25ReportRule);
                    break;
                case KEY_SMART_PARAM_TEMP_HUMI_REPORT_RULES:
                    valueLength = 1;
                    if (body.length > 1) {
                        tempHumiReportRule = body[1];
                    }
                    LogUtils.d("Jas", "tempHumiReportRule = " + tempHumiReportRule);
                    break;
                case KEY_SMART_PARAM_LUX_REPORT_RULES:
                    valueLength = 1;
                    if (body.length > 1) {
                        luxReportRule = body[1];
                    }
                    LogUtils.d("Jas", "luxReportRule = " + luxReportRule);
                    break;
                // An unknown key keeps valueLength at 0, so only the key and the four version
                // bytes are skipped before the next entry.
                default:
                    break;
            }
            int versionLength = 4;
            // A trailing entry too short to hold key, value and version ends parsing. Example:
            // body 06 02 v v v v 02 01 v v v v sets pm25ReportRule to 2 and strips six bytes. It
            // then sets tempHumiReportRule to 1 and strips six more, and the next pass stops on
            // the empty body.
            if (body.length < 1 + valueLength + versionLength) {
                break;
            }

            byte[] newbody = new byte[body.length - 1 - valueLength - versionLength];//去掉key、值和4BYTE版本信息
            System.arraycopy(body, 1 + valueLength + versionLength, newbody, 0, body.length - 1 - valueLength - versionLength);
            body = newbody;
        }
    }

    @Override
    public void processNotify(byte[] bytes) {
        // The parent runs only its log branch here, because this class implements
        // IMethod_NoMotion, so peopleIn and daylight are not updated from notify packets.
        super.processNotify(bytes);
        if (bytes == null || bytes.length < 10) {
            return;
        }
        // Bytes 7-8 hold the temperature in tenths, so a decoded value of 253 becomes 25.3. The
        // all-ones value 0xFFFF is treated as no reading and becomes 0.
        short tempShort = ByteUtil.byteToShort(bytes, 7);
        if ((tempShort & 0xFFFF) >= 65535) {
            tempShort = 0;
        }
        temp = tempShort / 10.0;
        // Humidity comes from byte 9; any result outside 0 to 254 is replaced by 0.
        humidity = ByteUtil.byteToInt(bytes[9]);
        if (humidity < 0 || humidity >= 255) {
            humidity = 0;
        }
        LogUtils.d("Jas", getMac() + " humidity: " + humidity);
    }


    @Override
    public void setNotifyInfo(BaseControlDevice device) {
        // Copies daylight, temperature, humidity and pm25 from another PM2.5 sensor instance.
        // peopleIn is not copied, and devices of any other type are ignored.
        if (device instanceof SensorDaylightPM25) {
            daylight = ((SensorDaylightPM25) device).getDaylight();
            temp = ((SensorDaylightPM25) device).getTemp();
            humidity = ((SensorDaylightPM25) device).getHumidity();
            pm25 = ((SensorDaylightPM25) device).getPm25();
        }
    }

    /**
     * 获取PM25的状态
     * @return
     */
    public int getPM25State(){
        // The bands by pm25 value are 0-35, 36-75, 76-115, 116-150, 151-250 and 251-500. For
        // example, 80 gives STATE_PM25_LIGHTLY_POLLUTED. Negative values and values above 500
        // match no band and keep the excellent default.
        int state = STATE_PM25_EXCELLENT;
        if (pm25 >= 0 && pm25 <= 35) {
            state = STATE_PM25_EXCELLENT;
        } else if (pm25 >= 36 && pm25 <= 75) {
            state = STATE_PM25_GOOD;
        } else if (pm25 >= 76 && pm25 <= 115) {
            state = STATE_PM25_LIGHTLY_POLLUTED;
        } else if (pm25 >= 116 && pm25 <= 150) {
            state = STATE_PM25_MODERATELY_POLLUTED;
        } else if (pm25 >= 151 && pm25 <= 250) {
            state = STATE_PM25_HEAVILY_POLLUTED;
        } else if (pm25 >= 251 && pm25 <= 500) {
            state = STATE_PM25_SEVERELY_POLLUTED;
        }

        return state;
    }


}
