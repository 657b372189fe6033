/*
 * Commands that switch a device's fade on or off and set its fade time, each answered through a
 * callback.
 */
package com.ixvizo.sdk.bleinterface;

/**
 * 渐变（淡入淡出）开关和渐变时间，以智能参数下发
 */
public interface IMethod_GradualChange {

    void sendGradualChangeEnable(boolean enable, IMsgCallBack callBack);

    void sendGradualChangeTime(int time, IMsgCallBack callBack);
}
