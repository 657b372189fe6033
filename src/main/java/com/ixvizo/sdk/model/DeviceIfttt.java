/*
 * An ORMLite row that links a device short address to a button or room group, a rule instance, a
 * sensor event group and a button message. Its primary key is supplied by the caller through
 * setId, not generated here.
 */
package com.ixvizo.sdk.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 设备与面板按键组/传感器事件组在某条 IFTTT 规则下的绑定关系。
 * 主键 id 由 DataBaseUtil.saveBaseControlDeviceIfttt 用各字段拼成
 */
@DatabaseTable
public class DeviceIfttt {
    /**
     * With id = true, ORMLite uses this string as the primary key as given. Two bindings saved
     * with equal ids therefore map to the same row.
     */
    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private short deviceShortId;//设备短地址
    @DatabaseField
    private int gpNo;//按键组号或房间组号
    @DatabaseField
    private int ruleInstID;//规则实例ID
    @DatabaseField
    private int sensorGpNo;//传感器事件组号
    @DatabaseField
    private int msgType;//按键消息类型
    @DatabaseField
    private int content;//按键消息内容

    /**
     * This is the only accessor for the key; the class offers no getter for it.
     */
    public void setId(String id) {
        this.id = id;
    }

    public short getDeviceShortId() {
        return deviceShortId;
    }

    public void setDeviceShortId(short deviceShortId) {
        this.deviceShortId = deviceShortId;
    }

    public int getGpNo() {
        return gpNo;
    }

    public void setGpNo(int gpNo) {
        this.gpNo = gpNo;
    }

    public int getRuleInstID() {
        return ruleInstID;
    }

    public void setRuleInstID(int ruleInstID) {
        this.ruleInstID = ruleInstID;
    }

    public int getSensorGpNo() {
        return sensorGpNo;
    }

    public void setSensorGpNo(int sensorGpNo) {
        this.sensorGpNo = sensorGpNo;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getContent() {
        return content;
    }

    public void setContent(int content) {
        this.content = content;
    }
}
