package com.ixvizo.sdk.bleinterface;

/**
 * 低功耗设备（面板）：TL 消息允许不等待它们的回复
 */
public interface IMethod_LE {
}
