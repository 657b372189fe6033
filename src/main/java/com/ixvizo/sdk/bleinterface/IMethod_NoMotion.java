package com.ixvizo.sdk.bleinterface;

/**
 * 没有人体感应的传感器，notify 的 7-9 字节是其他数据
 */
public interface IMethod_NoMotion {
}
