/*
 * Models a sensor that reports presence, light level, temperature and humidity, and sends its
 * configuration commands through FastPacketUtil.FastData. sendPirSensorDelayTime and
 * SEND_LDR_SENSOR_PARA_CONF pack their arguments into small byte payloads and send them with a
 * command code, a timeout of 3000 and a wrapping callback. processNotify decodes presence and
 * daylight from notify packets unless the instance implements IMethod_NoMotion, and setNotifyInfo
 * copies the same readings between instances. dealSeifBusiness stamps each sensor event with a
 * group number derived from the device MAC and the event number.
 */
package com.ixvizo.sdk.device;

import com.ixvizo.sdk.R;
import com.ixvizo.sdk.application.BLEApplication;
import com.ixvizo.sdk.bleinterface.IMethod_NoMotion;
import com.ixvizo.sdk.bleinterface.IMsgCallBack;
import com.ixvizo.sdk.manger.AreaManager;
import com.ixvizo.sdk.model.SensorEvent;
import com.ixvizo.sdk.util.ByteUtil;
import com.ixvizo.sdk.util.FastPacketUtil;
import com.ixvizo.sdk.util.LogUtils;
import com.ixvizo.sdk.util.SKUUtil;

import java.io.Serializable;
import java.util.List;

//光照与红外传感器
public class SensorMotionDaylight extends Sensor implements Serializable {

    /**
     * Byte 7 of a notify packet must equal this value for peopleIn to be set; any other value
     * means no presence.
     */
    public static final int PIR_PEOPLE_IN = 1;
    public static final int TEST_DELAY_TIME = 5;
    public static final int TEST_NORMAL_TIME = 900;

    protected boolean peopleIn;
    protected short daylight;                  //光照强度
    protected double temp;                     //温度
    protected int humidity;                    //湿度
    /**
     * Subclasses fill this from smart-parameter replies; the delay setter and reader in this class
     * never write to it.
     */
    protected int delayTime;


    public SensorMotionDaylight() {
        setProductClass(SKUUtil.CLASS_BLE_PIR_DAYLIGHT_SENSOR);
        setProductSku(SKUUtil.SKU_BLE_PIR_DAYLIGHT_SENSOR);
    }

    public boolean isPeopleIn() {
        return peopleIn;
    }

    public void setPeopleIn(boolean peopleIn) {
        this.peopleIn = peopleIn;
    }

    public short getDaylight() {
        return daylight;
    }

    public void setDaylight(short daylight) {
        this.daylight = daylight;
    }

    public double getTemp() {
        return temp;
    }

    public void setTemp(double temp) {
        this.temp = temp;
    }

    public int getHumidity() {
        return humidity;
    }

    public void setHumidity(int humidity) {
        this.humidity = humidity;
    }

    public int getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    /*-------------------------------------- 设置接口 --------------------------------------*/
    /**
     * 设置红外传感器的工作模式和延时时间
     *
     * @param workmode 工作模式
     * @param delaytime 延时时间
     */
    @Override
    public void sendPirSensorDelayTime(int workmode, int delaytime, final IMsgCallBack callBack) {
        LogUtils.d("Jas", "开始红外传感器延时设定: " + workmode + " " + delaytime);
        // The payload is three bytes: byte 0 is the first byte of the workmode encoding, and bytes
        // 1-2 are the two-byte encoding of delaytime. Both arguments are cast to short first, so
        // larger ints are truncated.
        byte[] tmp = new byte[3];
        byte[] tmp_hd = ByteUtil.short8ToByte((short) workmode);
        System.arraycopy(tmp_hd, 0, tmp, 0, 1);

        byte[] tmp_dl = ByteUtil.shortToByte((short) delaytime);
        System.arraycopy(tmp_dl, 0, tmp, 1, 2);

        FastPacketUtil.FastData(this, (short) 1283, tmp, 3000,
                new IMsgCallBack() {
                    @Override
                    public void onSuccess(int successCode, String s, List<?> list) {
                        callBack.onSuccess(successCode, s, list);
                    }

                    @Override
                    public void onFail(int failCode, String s, List<?> list) {
                        // A failure forwards only the code and drops the message and list, while a
                        // success forwards all three.
                        callBack.onFail(failCode, null, null);
                    }
                });
    }

    /**
     * 光照传感器参数设定
     *
     * @param flag       工作模式
     * @param report     上报规则
     * @param luxvalue   光照阈值
     */
    @Override
    public void SEND_LDR_SENSOR_PARA_CONF(int flag, int report, int luxvalue, final IMsgCallBack callBack) {
        LogUtils.d("Jas", "开始照度传感器参数设定: " + (short)flag + " " +(short) report + " " + luxvalue);
        // The payload is four bytes: flag in byte 0, only the first byte of report's two-byte
        // encoding in byte 1, and luxvalue as two bytes in bytes 2-3.
        byte[] tmp = new byte[4];
        byte[] second = ByteUtil.short8ToByte((short) flag);
        System.arraycopy(second, 0, tmp, 0, 1);

        byte[] three = ByteUtil.shortToByte((short) report);
        System.arraycopy(three, 0, tmp, 1, 1);

        byte[] three2 = ByteUtil.shortToByte((short)(luxvalue));
        System.arraycopy(three2, 0, tmp, 2, 2);

        FastPacketUtil.FastData(this, (short) 1285, tmp, 3000,
                new IMsgCallBack() {
                    @Override
                    public void onSuccess(int successCode, String s, List<?> list) {
                        callBack.onSuccess(successCode, s, list);
                    }

                    @Override
                    public void onFail(int failCode, String s, List<?> list) {
                        callBack.onFail(failCode, null, null);
                    }
                });
    }

    /*-------------------------------------- 数据解析 --------------------------------------*/
    @Override
    public void processNotify(byte[] bytes) {
        super.processNotify(bytes);
        // Classes implementing IMethod_NoMotion carry no presence or daylight fields in their
        // notify, so parsing is skipped for them.
        if (!(this instanceof IMethod_NoMotion)){
            // Packets shorter than 10 bytes leave peopleIn and daylight unchanged.
            if (bytes == null || bytes.length < 10) {
                return;
            }
            short peoplein = bytes[7];
            if (peoplein == PIR_PEOPLE_IN)
                peopleIn = true;
            else
                peopleIn = false;
            // Bytes 8-9 give the light level, and a negative decoded value is clamped to 0.
            daylight = ByteUtil.byteToShort(bytes, 8);
            if (daylight < 0)
                daylight = 0;
        } else {
            LogUtils.d("Jas", getMac() + " 没有有人无人和照度的notify字段");
        }
    }


    @Override
    public void dealSeifBusiness() {
        //处理联动信息中的组号
        List<SensorEvent> sensorEvents = getSensorEvents();
        // Each event gets the group number built from this sensor's MAC and its event number,
        // narrowed from long to int. The event is then written back at the same index.
        for (int i = 0; i < sensorEvents.size(); i++) {
            sensorEvents.get(i).setGpNo((int) getButtonGpNo(getMac(), sensorEvents.get(i).getEventNo()));
            getSensorEvents().set(i, sensorEvents.get(i));
        }
    }

    @Override
    public void setNotifyInfo(BaseControlDevice device) {
        // Copies presence, daylight, temperature and humidity from another instance of this class
        // or a subclass; other device types are ignored.
        if (device instanceof SensorMotionDaylight) {
            peopleIn = ((SensorMotionDaylight) device).isPeopleIn();
            daylight = ((SensorMotionDaylight) device).getDaylight();
            temp = ((SensorMotionDaylight) device).getTemp();
            humidity = ((SensorMotionDaylight) device).getHumidity();
        }
    }


    //由传感器mac和按钮编号生成组号
    public long getButtonGpNo(String mac, int addr) {
        // addr is narrowed to a byte, so only its low eight bits go into the group number.
        return AreaManager.getInstance().genGrpNum(ByteUtil.macToByte(mac), (byte) addr);
    }

    @Override
    public void setDeviceDefaultName() {
        deviceName = BLEApplication.getInstance().getString(R.string.sensor);
    }

    @Override
    public String getDefaultName() {
        return BLEApplication.getInstance().getString(R.string.sensor);
    }

    public void sendReadDelayTime(final IMsgCallBack callBack) {
        LogUtils.d("Jas", "开始读取延时时间 ");
        // Sends command 1568 with no payload and passes the caller's callback straight to
        // FastData. The reply is not parsed into delayTime here.
        FastPacketUtil.FastData(this, (short) 1568, null, 3000,
                callBack
                );
    }
}
