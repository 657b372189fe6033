/*
 * A mutable record of one pending transaction: its callback, a single target or a list of devices
 * to wait for, the low-power flag and the timeout task. The timeout check compares myRunnable by
 * identity.
 */
package com.ixvizo.sdk.model;

import com.ixvizo.sdk.bleinterface.IMsgCallBack;
import com.ixvizo.sdk.device.BaseBLEDevice;
import com.ixvizo.sdk.device.BaseControlDevice;

import java.util.List;

/**
 * 一个等待回复的事务：回调、目标设备（TL 消息为需回复的设备列表）和超时任务
 */
public class TransItem {
    public IMsgCallBack callback;
    public BaseBLEDevice dev;
    public List<BaseControlDevice> devs;
    /**
     * true 时剩下未回复的设备全是低功耗设备就不再等待
     */
    public boolean leRetry;
    /**
     * 超时任务，放在 BLEApplication.TransHandler 上
     */
    public Runnable myRunnable;
}
