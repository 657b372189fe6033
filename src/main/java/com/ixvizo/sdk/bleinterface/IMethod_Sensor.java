package com.ixvizo.sdk.bleinterface;

/**
 * 传感器参数配置命令
 */
public interface IMethod_Sensor {

    /**
     * PIR 工作模式和延时时间
     */
    void sendPirSensorDelayTime(int workmode, int delaytime, IMsgCallBack callBack);

    /**
     * 光感参数：使能、上报频率、照度阈值
     */
    void SEND_LDR_SENSOR_PARA_CONF(int flag, int report, int luxvalue, IMsgCallBack callBack);
}
