/*
 * Light control commands: direct brightness, RGB and colour-temperature settings, plus stepped
 * variants that take a control type, step count and step time before the target value.
 */
package com.ixvizo.sdk.bleinterface;

/**
 * 灯具控制命令，实现在 Light 中
 */
public interface IMethod_Light {

    void SEND_BRIGHT_SET(int data, IMsgCallBack callBack);

    void SEND_BRIGHT_STEP(int controlType, int stepNum, int stepTime, int bright, IMsgCallBack callBack);

    void SEND_RGB_SET(int r, int g, int b, IMsgCallBack callBack);

    void SEND_RGB_STEP(int controlType, int stepNumRGB, int stepTimeRGB, int toRed, int toGreen, int toBlue, IMsgCallBack callBack);

    void SEND_CCT(int data, IMsgCallBack callBack);

    void SEND_CCT_STEP(int ctrlTypeCct, int stepNumCct, int stepTimeCct, int cct, IMsgCallBack callBack);
}
