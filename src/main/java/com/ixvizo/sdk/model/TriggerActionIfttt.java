/*
 * Serializable holder for one rule's data: a button, trigger and action device lists, Ifttt
 * entries and numeric settings such as delay, threshold, daylight mode and curtain values. It has
 * no logic; every member is a field with a plain getter and setter.
 */
package com.ixvizo.sdk.model;

import com.ixvizo.sdk.device.BaseControlDevice;

import java.io.Serializable;
import java.util.List;

public class TriggerActionIfttt implements Serializable{
    /**
     * References start null. The getters return the stored lists themselves, so changes made
     * through them alter this object.
     */
    private Button button;
    private List<BaseControlDevice> actionDevices;
    private List<BaseControlDevice> triggerDevices;
    private List<Ifttt> ifttts;
    private int delayParam = 0;//延迟时间参数
    private int iftttDoId;
    private long ruleTmpId;
    private int thresHold;//阈值
    private int daylightMode;//daylight的模式
    private int ruleAttr;
    //无人时的设置值
    private int noBodyDim = 0;
    private int noBodyOffDelayTime = 0;
    private int noBodyCct = 65535;
    private int noBodyRunPercent = 0xff;
    private int noBodyShutterAngle = 0xffff;

    //窗帘值
    private int runPercent;
    private int shutterAngle;

    public Button getButton() {
        return button;
    }

    public void setButton(Button button) {
        this.button = button;
    }

    public List<BaseControlDevice> getActionDevices() {
        return actionDevices;
    }

    public void setActionDevices(List<BaseControlDevice> actionDevices) {
        this.actionDevices = actionDevices;
    }

    public List<BaseControlDevice> getTriggerDevices() {
        return triggerDevices;
    }

    public void setTriggerDevices(List<BaseControlDevice> triggerDevices) {
        this.triggerDevices = triggerDevices;
    }

    public List<Ifttt> getIfttts() {
        return ifttts;
    }

    public void setIfttts(List<Ifttt> ifttts) {
        this.ifttts = ifttts;
    }

    public int getDelayParam() {
        return delayParam;
    }

    public void setDelayParam(int delayParam) {
        this.delayParam = delayParam;
    }

    public int getIftttDoId() {
        return iftttDoId;
    }

    public void setIftttDoId(int iftttDoId) {
        this.iftttDoId = iftttDoId;
    }

    public long getRuleTmpId() {
        return ruleTmpId;
    }

    public void setRuleTmpId(long ruleTmpId) {
        this.ruleTmpId = ruleTmpId;
    }

    public void setThresHold(int thresHold) {
        this.thresHold = thresHold;
    }

    public int getThresHold() {
        return thresHold;
    }

    public void setDaylightMode(int daylightMode) {
        this.daylightMode = daylightMode;
    }

    public int getDaylightMode() {
        return daylightMode;
    }

    public int getRuleAttr() {
        return ruleAttr;
    }

    public void setRuleAttr(int ruleAttr) {
        this.ruleAttr = ruleAttr;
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

    public int getNoBodyCct() {
        return noBodyCct;
    }

    public void setNoBodyCct(int noBodyCct) {
        this.noBodyCct = noBodyCct;
    }

    public int getRunPercent() {
        return runPercent;
    }

    public void setRunPercent(int runPercent) {
        this.runPercent = runPercent;
    }

    public int getShutterAngle() {
        return shutterAngle;
    }

    public void setShutterAngle(int shutterAngle) {
        this.shutterAngle = shutterAngle;
    }

    public int getNoBodyRunPercent() {
        return noBodyRunPercent;
    }

    public void setNoBodyRunPercent(int noBodyRunPercent) {
        this.noBodyRunPercent = noBodyRunPercent;
    }

    public int getNoBodyShutterAngle() {
        return noBodyShutterAngle;
    }

    public void setNoBodyShutterAngle(int noBodyShutterAngle) {
        this.noBodyShutterAngle = noBodyShutterAngle;
    }
}
