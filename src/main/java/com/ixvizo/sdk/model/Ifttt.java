/*
 * Builds one IFTTT rule both as a stored model and as a byte message. Callers set the rule fields,
 * then saveToByteMsg packs them into msg: a fixed header, then a variable sensor-group list, then
 * the trailing fields. setJsonIfttt copies the fields through IftttNoJson into the jsonIfttt
 * string. Only a few fields are ORMLite columns, so jsonIfttt is where the rest are kept in
 * storage. saveToByteMsg also writes the trailing offsets and the total length into static
 * BLEProtocal fields; these are shared by all instances, so they describe whichever message was
 * packed last.
 */
package com.ixvizo.sdk.model;

import com.google.gson.Gson;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.util.ByteUtil;
import com.ixvizo.sdk.util.LogUtils;

import java.io.Serializable;
import java.util.List;

@DatabaseTable
public class Ifttt implements Serializable {
	/**
	 * Device-type codes; IftttMotion records TYPE_LIGHT in its JSON snapshot.
	 */
	public final static int TYPE_LIGHT = 1;
	public final static int TYPE_MOTOR = 2;

	@DatabaseField
	protected int groupNo;
	/**
	 * Primary-key column of the ORMLite table.
	 */
	@DatabaseField(id = true)
	protected String id;

	@DatabaseField
	protected int ruleInstID; // 规则实例ID 唯一
	protected long ruleTmp1ID;// 规则模板ID

	@DatabaseField
	protected int sensorGpNo; // 传感器分组号
	protected int sensorNum;// 传感器数量
	protected int[] sensorGpNos;// 监测的传感器分组号（动态长度）
	protected int ruleAttr; // 规则属性 表明是触发还是条件还是条件去否等

	protected int doId; // 执行对象Id

	/**
	 * Defaults to 1 and is packed as byte 0 of msg; it is not part of the JSON snapshot.
	 */
	protected int enable = 1; // 激活使能

	protected int msgId; // 消息号
	protected int para; // 消息参数

	protected int delayTime; // 延时/百分比

	protected int bright;// 百分比/光亮度

	@DatabaseField
	protected String jsonIfttt;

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

	/**
	 * Packed form built by saveToByteMsg; IftttMotion's update methods read it back, so it must be
	 * set before they run.
	 */
	protected byte[] msg;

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

	public String getJsonIfttt() {
		return jsonIfttt;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	protected int deviceType;

	/**
	 * The snapshot is taken from the current fields, so call this after every change and before
	 * the row is stored; enable and deviceType are not copied into it.
	 */
	public void setJsonIfttt() {
		IftttNoJson iftttNoJson = new IftttNoJson();
		iftttNoJson.setBright(this.getBright());
		iftttNoJson.setDoId(this.getDoId());
		iftttNoJson.setGroupNo(this.getGroupNo());
		iftttNoJson.setId(this.getId());
		iftttNoJson.setMsg(this.getMsg());
		iftttNoJson.setDelayTime(this.getDelayTime());
		iftttNoJson.setRuleAttr(this.getRuleAttr());
		iftttNoJson.setRuleInstID(this.getRuleInstID());
		iftttNoJson.setRuleTmp1ID(this.getRuleTmp1ID());
		iftttNoJson.setSensorGpNo(this.getSensorGpNo());
		iftttNoJson.setSensorGpNos(this.getSensorGpNos());
		iftttNoJson.setSensorNum(this.getSensorNum());
		iftttNoJson.setMsgId(this.getMsgId());
		iftttNoJson.setPara(this.getPara());
		this.jsonIfttt = new Gson().toJson(iftttNoJson);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * 保存为byte数组
	 */
	public void saveToByteMsg() {
		// The sensor groups take one count byte plus two bytes per group. With two groups the
		// delay byte lands at 17+1+4 = 22, the percent at 23, and the length is 24; a null array
		// gives 18, 19 and 20.
		if (sensorGpNos != null) {
			BLEProtocal.POS_IFTTT_MOVE_DELAY_TIME = 17 + 1 + 2
					* sensorGpNos.length;
		} else {
			BLEProtocal.POS_IFTTT_MOVE_DELAY_TIME = 17 + 1;
		}
		BLEProtocal.POS_IFTTT_MOVE_PERCENT = BLEProtocal.POS_IFTTT_MOVE_DELAY_TIME + 1;
		BLEProtocal.LENGTH_IFTTT_MOVE = BLEProtocal.POS_IFTTT_MOVE_PERCENT + 1;

		// The new array is zero-filled, so with no sensor groups byte 17, the count, stays 0.
		msg = new byte[BLEProtocal.LENGTH_IFTTT_MOVE];

		// fixed header: enable, rule instance, template, attr, doId, group, msgId, para
		System.arraycopy(ByteUtil.short8ToByte((short) enable), 0, msg,
				0, 1);

		System.arraycopy(ByteUtil.intToByte(ruleInstID), 0, msg,
				1,
				4);

		// Only the low 16 bits of the long template ID are kept; for example 0x12345 becomes
		// 0x2345 before it is packed.
		System.arraycopy(ByteUtil.shortToByte((short) ruleTmp1ID), 0, msg,
				5, 2);

		System.arraycopy(ByteUtil.short8ToByte((short) ruleAttr), 0, msg,
				7,
				1);

		System.arraycopy(ByteUtil.short8ToByte((short) doId), 0, msg,
				8, 1);

		System.arraycopy(ByteUtil.shortToByte((short) groupNo), 0, msg,
				9,
				2);

		System.arraycopy(ByteUtil.shortToByte((short) msgId), 0, msg,
				11, 2);

		System.arraycopy(ByteUtil.intToByte(para), 0, msg,
				13, 4);

		// The count byte comes from the sensorNum field, not from sensorGpNos.length, so callers
		// must keep the two in step for readers that trust the count.
		if (sensorGpNos != null) {
			System.arraycopy(ByteUtil.short8ToByte((short) sensorNum), 0, msg,
					17,
					1);
			for (int i = 0; i < sensorGpNos.length; i++) {
				System.arraycopy(ByteUtil.shortToByte((short) sensorGpNos[i]),
						0, msg,
						18 + i * 2,
						2);
			}
		}

		// The offsets computed above place these two bytes right after the group list.
		System.arraycopy(ByteUtil.short8ToByte((short) delayTime), 0, msg,
				BLEProtocal.POS_IFTTT_MOVE_DELAY_TIME,
				1);

		System.arraycopy(ByteUtil.short8ToByte((short) bright), 0, msg,
				BLEProtocal.POS_IFTTT_MOVE_PERCENT,
				1);

	}

	/**
	 * The base version only logs; IftttMotion overrides it to decode msg into device settings.
	 */
	public void updateActionsAndTriggers(TriggerActionIfttt singleIfttt,
			short shortID, List<BaseControlDevice> shortDeviceID) {
		LogUtils.d("JasSceneEdit", "updateActionsAndTriggers");
	}

	/**
	 * The base version does nothing; IftttMotion overrides it to decode the header and sensor list
	 * from msg.
	 */
	public void updateMainInfoOfActionAndTriggers(TriggerActionIfttt actIfttt,
			List<BaseControlDevice> devices) {
	}
}
