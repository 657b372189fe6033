package com.ixvizo.sdk.bleinterface;

/**
 * 设备有参数设置页
 */
public interface IMethod_Settings {
}
