/*
 * Plain Serializable holder that mirrors a rule's fields so Gson can turn them into JSON; it has
 * no logic beyond getters and setters. Gson reads the private fields directly, so enable and ori,
 * which have neither getter nor setter, always go out with their initial values of 1 and
 * "Android". Fields a caller never sets stay at 0 and are still written, while null references
 * such as id, msg and sensorGpNos are left out under Gson's default settings.
 */
package com.ixvizo.sdk.model;

import java.io.Serializable;

public class IftttNoJson implements Serializable {
    /**
     * No accessor exists, so every serialized instance reports the rule as enabled.
     */
    private int enable = 1;//   启用 禁用（0禁用,1启用）
    private int sensorNum;//  感应设备的个数
    private int ruleInstID;//   规则 ID
    private int groupNo;//   编辑者组号
    /**
     * Held as a long here even though the byte message packs it into two bytes.
     */
    private long ruleTmp1ID;//   规则模板 ID
    private int ruleAttr;// 规则属性
    private int sensorGpNo;// 感应到的设备组号
    /**
     * Written as a JSON array of numbers; sensorNum is kept separately and is not derived from its
     * length.
     */
    private int[] sensorGpNos;// 感应设备的组号数组
    private int daylightMode;// 光感模式
    private int doId;//   响应设备的 ID
    private int delayTime;// 延时关闭
    private int bright;//  亮度
    private int noBodyOffDelayTime;//  无人不亮延时关闭时间
    private int noBodyDim;//  无人不亮亮度
    private int deviceType;//  设备类型
    /**
     * A byte array serializes as a JSON array of numbers, one per byte.
     */
    private byte[] msg;//  动作消息
    private String id;// 规则内部 ID
    private int msgId;// 动作消息 ID
    private int para;// 调光信息
    /**
     * Neither this nor cct is set by the curtain rule, so for that rule both go out as 0.
     */
    private int sensorThreshold;
    private int cct;
    /**
     * No setter, so every JSON produced from this class carries this fixed origin tag.
     */
    private String ori = "Android";

    public int getSensorNum() {
        return sensorNum;
    }

    public void setSensorNum(int sensorNum) {
        this.sensorNum = sensorNum;
    }

    public int getRuleInstID() {
        return ruleInstID;
    }

    public void setRuleInstID(int ruleInstID) {
        this.ruleInstID = ruleInstID;
    }

    public int getGroupNo() {
        return groupNo;
    }

    public void setGroupNo(int groupNo) {
        this.groupNo = groupNo;
    }

    public long getRuleTmp1ID() {
        return ruleTmp1ID;
    }

    public void setRuleTmp1ID(long ruleTmp1ID) {
        this.ruleTmp1ID = ruleTmp1ID;
    }

    public int getRuleAttr() {
        return ruleAttr;
    }

    public void setRuleAttr(int ruleAttr) {
        this.ruleAttr = ruleAttr;
    }

    public int getSensorGpNo() {
        return sensorGpNo;
    }

    public void setSensorGpNo(int sensorGpNo) {
        this.sensorGpNo = sensorGpNo;
    }

    public int getDoId() {
        return doId;
    }

    public void setDoId(int doId) {
        this.doId = doId;
    }

    public int getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    public int getBright() {
        return bright;
    }

    public void setBright(int bright) {
        this.bright = bright;
    }

    public byte[] getMsg() {
        return msg;
    }

    public void setMsg(byte[] msg) {
        this.msg = msg;
    }

    public int[] getSensorGpNos() {
        return sensorGpNos;
    }

    public void setSensorGpNos(int[] sensorGpNos) {
        this.sensorGpNos = sensorGpNos;
    }

    public IftttNoJson() {
        super();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getMsgId() {
        return msgId;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    public int getPara() {
        return para;
    }

    public void setPara(int para) {
        this.para = para;
    }

    public int getSensorThreshold() {
        return sensorThreshold;
    }

    public void setSensorThreshold(int sensorThreshold) {
        this.sensorThreshold = sensorThreshold;
    }

    public int getDaylightMode() {
        return daylightMode;
    }

    public void setDaylightMode(int daylightMode) {
        this.daylightMode = daylightMode;
    }

    public int getNoBodyDim() {
        return noBodyDim;
    }

    public void setNoBodyDim(int noBodyDim) {
        this.noBodyDim = noBodyDim;
    }

    public int getNoBodyOffDelayTime() {
        return noBodyOffDelayTime;
    }

    public void setNoBodyOffDelayTime(int noBodyOffDelayTime) {
        this.noBodyOffDelayTime = noBodyOffDelayTime;
    }

    public int getCct() {
        return cct;
    }

    public void setCct(int cct) {
        this.cct = cct;
    }

    /**
     * Declared here, after the methods, but Gson serializes it like any other field.
     */
    private int noBodyCct;

    public void setNoBodyCct(int cct) {
        this.noBodyCct = cct;
    }


    public int getNoBodyCct() {
        return noBodyCct;
    }

    //变频
    private int runPercent;
    //变频无人
    private int noBodyRunPercent;


    //窗帘角度
    private int shutterAngel;
    //窗帘无人角度
    private int noBodyShutterAngel;

    public int getRunPercent() {
        return runPercent;
    }

    public void setRunPercent(int runPercent) {
        this.runPercent = runPercent;
    }

    public int getNoBodyRunPercent() {
        return noBodyRunPercent;
    }

    public void setNoBodyRunPercent(int noBodyRunPercent) {
        this.noBodyRunPercent = noBodyRunPercent;
    }

    public int getShutterAngel() {
        return shutterAngel;
    }

    public void setShutterAngel(int shutterAngel) {
        this.shutterAngel = shutterAngel;
    }

    public int getNoBodyShutterAngel() {
        return noBodyShutterAngel;
    }

    public void setNoBodyShutterAngel(int noBodyShutterAngel) {
        this.noBodyShutterAngel = noBodyShutterAngel;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }
}
