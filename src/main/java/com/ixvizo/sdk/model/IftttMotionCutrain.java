/*
 * Models a motion-triggered curtain rule: on top of the inherited rule fields it holds a run
 * percent and a shutter angle for when someone is present and for when nobody is. setJsonIfttt
 * copies everything into an IftttNoJson and stores the Gson text, while saveToByteMsg packs the
 * same data into a byte message whose tail moves with the number of sensor groups.
 * updateActionsAndTriggers reads the percent and angle back out of that message and applies them
 * to matching curtain devices. Both byte methods write the layout offsets into static fields of
 * BLEProtocal, so those offsets are shared global state reflecting whichever rule was last packed
 * or read.
 */
package com.ixvizo.sdk.model;

import com.google.gson.Gson;
import com.j256.ormlite.table.DatabaseTable;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.device.LightCurtainMotor;
import com.ixvizo.sdk.device.LightCurtainMotorShutter;
import com.ixvizo.sdk.util.ByteUtil;
import com.ixvizo.sdk.util.LogUtils;

import java.io.Serializable;
import java.util.List;

/**
 * Mapped as its own ORMLite table; the no-body defaults of 0xff and 0xffff equal the 255 and 65535
 * that updateActionsAndTriggers treats as taking a device out of the scene.
 */
@DatabaseTable
public class IftttMotionCutrain extends IftttMotion implements Serializable {


    //变频
    int runPercent;
    //变频无人
    int noBodyRunPercent = 0xff;


    //窗帘角度
    int shutterAngel = 0xffff;
    //窗帘无人角度
    int noBodyShutterAngel = 0xffff;


    public IftttMotionCutrain() {
        super();
    }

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

    @Override
    public void setJsonIfttt() {
        // enable is not copied, so the JSON carries IftttNoJson's default of 1 rather than this
        // rule's value.
        IftttNoJson iftttJson = new IftttNoJson();
        iftttJson.setRunPercent(getRunPercent());
        iftttJson.setDoId(getDoId());
        iftttJson.setGroupNo(getGroupNo());
        iftttJson.setId(getId());
        iftttJson.setMsg(getMsg());
        iftttJson.setDelayTime(getDelayTime());
        iftttJson.setRuleAttr(getRuleAttr());
        iftttJson.setRuleInstID(getRuleInstID());
        iftttJson.setRuleTmp1ID(getRuleTmp1ID());
        iftttJson.setSensorGpNo(getSensorGpNo());
        iftttJson.setSensorGpNos(getSensorGpNos());
        iftttJson.setSensorNum(getSensorNum());
        iftttJson.setMsgId(getMsgId());
        iftttJson.setPara(getPara());
        iftttJson.setNoBodyRunPercent(getNoBodyRunPercent());
        iftttJson.setNoBodyOffDelayTime(getNoBodyOffDelayTime());
        iftttJson.setShutterAngel(getShutterAngel());
        iftttJson.setNoBodyShutterAngel(getNoBodyShutterAngel());
        // Device type is fixed at 2 for every instance of this class, whatever the target device
        // is.
        iftttJson.setDeviceType(2);
        Gson gson = new Gson();
        jsonIfttt = gson.toJson(iftttJson);
    }


    @Override
    public void saveToByteMsg() {
        // Any message the superclass builds here is replaced by the new array allocated below;
        // only its other effects remain.
        super.saveToByteMsg();
        // The delay byte sits after a 17-byte header, a count byte at 17 and two bytes per sensor
        // group: with 3 groups the delay lands at 24; with none, at 18.
        if (sensorGpNos != null)
            BLEProtocal.POS_IFTTT_MOVE_DELAY_TIME = 18 + sensorGpNos.length * 2;
        else
            BLEProtocal.POS_IFTTT_MOVE_DELAY_TIME = 18;

        // The rest of the layout follows the delay byte; with 3 groups: percent 25, angle 26–27,
        // no-body percent 28, no-body angle 29–30, no-body off delay 31, length 32.
        BLEProtocal.POS_IFTTT_MOVE_PERCENT = BLEProtocal.POS_IFTTT_MOVE_DELAY_TIME + 1;
        BLEProtocal.POS_IFTTT_MOVE_SHUTTER_ANGLE = BLEProtocal.POS_IFTTT_MOVE_PERCENT + 1;
        BLEProtocal.POS_IFTTT_NOBODY_PERCENT = BLEProtocal.POS_IFTTT_MOVE_SHUTTER_ANGLE + 2;
        BLEProtocal.POS_IFTTT_NOBODY_SHUTTER_ANGLE = BLEProtocal.POS_IFTTT_NOBODY_PERCENT + 1;
        BLEProtocal.POS_IFTTT_NOBODY_OFF_DELAY_TIME = BLEProtocal.POS_IFTTT_NOBODY_SHUTTER_ANGLE + 2;
        BLEProtocal.LENGTH_IFTTT_MOVE = BLEProtocal.POS_IFTTT_NOBODY_OFF_DELAY_TIME + 1;

        // A fresh zero-filled array, so when sensorGpNos is null the count byte at 17 stays 0.
        msg = new byte[BLEProtocal.LENGTH_IFTTT_MOVE];

        // Fixed header: enable at 0, ruleInstID 1–4, ruleTmp1ID 5–6, ruleAttr 7, doId 8, groupNo
        // 9–10, msgId 11–12, para 13–16; casts to short keep only the low bits.
        System.arraycopy(ByteUtil.short8ToByte((short) enable), 0, msg, 0, 1);
        System.arraycopy(ByteUtil.intToByte(ruleInstID), 0, msg, 1, 4);
        System.arraycopy(ByteUtil.shortToByte((short) ruleTmp1ID), 0, msg, 5, 2);
        System.arraycopy(ByteUtil.short8ToByte((short) ruleAttr), 0, msg, 7, 1);
        System.arraycopy(ByteUtil.short8ToByte((short) doId), 0, msg, 8, 1);
        System.arraycopy(ByteUtil.shortToByte((short) groupNo), 0, msg, 9, 2);
        System.arraycopy(ByteUtil.shortToByte((short) msgId), 0, msg, 11, 2);
        System.arraycopy(ByteUtil.intToByte(para), 0, msg, 13, 4);
        if (sensorGpNos != null) {
            // The count written is sensorNum, while the offsets above use sensorGpNos.length; the
            // reader derives its offsets from this byte, so the two must match.
            System.arraycopy(ByteUtil.short8ToByte((short) sensorNum), 0, msg, 17, 1);
            for (int i = 0; i < sensorGpNos.length; i++) {
                System.arraycopy(ByteUtil.shortToByte((short) sensorGpNos[i]), 0, msg, 18 + i * 2, 2);
            }
        }
        // One byte each for delay and percent, so values above 255 are truncated.
        System.arraycopy(ByteUtil.short8ToByte((short) delayTime), 0, msg, BLEProtocal.POS_IFTTT_MOVE_DELAY_TIME, 1);

        //人体感应部分
        System.arraycopy(ByteUtil.short8ToByte((short) runPercent), 0, msg, BLEProtocal.POS_IFTTT_MOVE_PERCENT, 1);
        // Angles take two bytes, which is why each angle offset is followed by a +2 step.
        System.arraycopy(ByteUtil.shortToByte((short) shutterAngel), 0, msg, BLEProtocal.POS_IFTTT_MOVE_SHUTTER_ANGLE, 2);

        System.arraycopy(ByteUtil.short8ToByte((short) noBodyRunPercent), 0, msg, BLEProtocal.POS_IFTTT_NOBODY_PERCENT, 1);
        System.arraycopy(ByteUtil.shortToByte((short) noBodyShutterAngel), 0, msg, BLEProtocal.POS_IFTTT_NOBODY_SHUTTER_ANGLE, 2);

        // The last byte of the message; LENGTH_IFTTT_MOVE was set to exactly this offset plus one.
        System.arraycopy(ByteUtil.short8ToByte((short) noBodyOffDelayTime), 0, msg, BLEProtocal.POS_IFTTT_NOBODY_OFF_DELAY_TIME, 1);
    }


    @Override
    public void updateActionsAndTriggers(TriggerActionIfttt triggerActionIfttt, short shortID, List<BaseControlDevice> actions) {
        // Requires msg to be already filled and at least 18 bytes long; the count at byte 17
        // rebuilds the same offsets saveToByteMsg used, e.g. a count of 2 puts the percent at 23
        // and the angle at 24–25.
        short detect_num = ByteUtil.byteToShort(msg[17]);
        if (detect_num > 0)
            BLEProtocal.POS_IFTTT_MOVE_DELAY_TIME = 18 + detect_num * 2;
        else
            BLEProtocal.POS_IFTTT_MOVE_DELAY_TIME = 18;

        BLEProtocal.POS_IFTTT_MOVE_PERCENT = BLEProtocal.POS_IFTTT_MOVE_DELAY_TIME + 1;
        BLEProtocal.POS_IFTTT_MOVE_SHUTTER_ANGLE = BLEProtocal.POS_IFTTT_MOVE_PERCENT + 1;
        BLEProtocal.POS_IFTTT_NOBODY_PERCENT = BLEProtocal.POS_IFTTT_MOVE_SHUTTER_ANGLE + 2;
        BLEProtocal.POS_IFTTT_NOBODY_SHUTTER_ANGLE = BLEProtocal.POS_IFTTT_NOBODY_PERCENT + 1;
        BLEProtocal.POS_IFTTT_NOBODY_OFF_DELAY_TIME = BLEProtocal.POS_IFTTT_NOBODY_SHUTTER_ANGLE + 2;

        // Only the occupied percent and angle are read back; the no-body values in the message are
        // left unused here.
        int percent = ByteUtil.byteToInt(msg[BLEProtocal.POS_IFTTT_MOVE_PERCENT]);
        int angel = ByteUtil.byteToShort(msg, BLEProtocal.POS_IFTTT_MOVE_SHUTTER_ANGLE);
        // Only devices whose short ID matches are changed, but the whole list is handed back to
        // the trigger below.
        for (int i = 0; i < actions.size(); i++) {
            BaseControlDevice baseControlDevice = actions.get(i);
            if (baseControlDevice.getShortID() == shortID) {
                if (baseControlDevice instanceof LightCurtainMotor) {
                    LogUtils.d("JasSceneEdit", "" + shortID + "    percent " + percent);
                    ((LightCurtainMotor) baseControlDevice).setPercent(percent);
                    // A percent of 255 marks a plain curtain motor as left out of the scene.
                    if (percent == 255) {
                        ((LightCurtainMotor) baseControlDevice).setJoinScene(false);
                    }
                }
                // For a shutter the device leaves the scene only when both the percent is 255 and
                // the angle is 65535.
                if (baseControlDevice instanceof LightCurtainMotorShutter) {
                    LogUtils.d("JasSceneEdit", "" + shortID + "    angel " + angel);
                    ((LightCurtainMotorShutter) baseControlDevice).setAngel(angel);
                    if (percent == 255 && angel == 65535) {
                        ((LightCurtainMotor) baseControlDevice).setJoinScene(false);
                    }

                }
            }
        }
        // The full action list, not just the matched devices, replaces the trigger's action
        // devices.
        triggerActionIfttt.setActionDevices(actions);
    }
}
