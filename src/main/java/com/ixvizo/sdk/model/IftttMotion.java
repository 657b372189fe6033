/*
 * Motion-sensor rule for lights that adds settings for when a body is detected and for when nobody
 * is present. saveToByteMsg extends the base move layout with colour temperature plus the no-body
 * dim, colour temperature and off-delay fields, recomputing the shared BLEProtocal offsets first.
 * The two update methods work in the other direction: they read the sensor count at byte 17 of
 * msg, rebuild the same offsets, and copy the decoded values onto a TriggerActionIfttt and its
 * device lists. They therefore need msg filled in the layout that saveToByteMsg writes.
 */
package com.ixvizo.sdk.model;

import com.google.gson.Gson;
import com.j256.ormlite.table.DatabaseTable;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.device.Light;
import com.ixvizo.sdk.device.LightCurtainMotor;
import com.ixvizo.sdk.device.Sensor;
import com.ixvizo.sdk.util.ByteUtil;
import com.ixvizo.sdk.util.LogUtils;

import java.io.Serializable;
import java.util.List;

@DatabaseTable
public class IftttMotion extends Ifttt implements Serializable {

	protected int noBodyDim;
	protected int noBodyOffDelayTime;
	protected int cct;
	/**
	 * Defaults to 0xFFFF, which is packed into its two bytes unless a caller sets another value.
	 */
	protected int noBodyCct = 0xFFFF;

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

	public int getNoBodyCct() {
		return noBodyCct;
	}

	public void setNoBodyCct(int noBodyCct) {
		this.noBodyCct = noBodyCct;
	}

	@Override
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
		iftttNoJson.setNoBodyDim(this.getNoBodyDim());
		iftttNoJson.setNoBodyOffDelayTime(this.getNoBodyOffDelayTime());
		iftttNoJson.setCct(this.getCct());
		iftttNoJson.setNoBodyCct(this.getNoBodyCct());
		// The device type is always recorded as a light here, whatever the deviceType field holds.
		iftttNoJson.setDeviceType(Ifttt.TYPE_LIGHT);
		this.jsonIfttt = new Gson().toJson(iftttNoJson);
	}

	/**
	 * 保存为byte数组
	 */
	@Override
	public void saveToByteMsg() {
		super.saveToByteMsg();
		// With two groups the delay is at 22, the percent at 23, cct at 24–25, the no-body dim at
		// 26, the no-body cct at 27–28 and the off delay at 29, for a length of 30. With a null
		// array every position is 4 lower, giving a length of 26.
		if (sensorGpNos != null) {
			BLEProtocal.POS_IFTTT_MOVE_DELAY_TIME = 17 + 1 + 2
					* sensorGpNos.length;
		} else {
			BLEProtocal.POS_IFTTT_MOVE_DELAY_TIME = 17 + 1;
		}
		BLEProtocal.POS_IFTTT_MOVE_PERCENT = BLEProtocal.POS_IFTTT_MOVE_DELAY_TIME + 1;
		BLEProtocal.POS_IFTTT_MOVE_SHUTTER_ANGLE = BLEProtocal.POS_IFTTT_MOVE_PERCENT + 1;
		BLEProtocal.POS_IFTTT_NOBODY_PERCENT = BLEProtocal.POS_IFTTT_MOVE_SHUTTER_ANGLE + 2;
		BLEProtocal.POS_IFTTT_NOBODY_SHUTTER_ANGLE = BLEProtocal.POS_IFTTT_NOBODY_PERCENT + 1;
		BLEProtocal.POS_IFTTT_NOBODY_OFF_DELAY_TIME = BLEProtocal.POS_IFTTT_NOBODY_SHUTTER_ANGLE + 2;
		BLEProtocal.LENGTH_IFTTT_MOVE = BLEProtocal.POS_IFTTT_NOBODY_OFF_DELAY_TIME + 1;

		// Bytes 0 to 17 and the group list use the same layout as the base class, so the base
		// offsets still hold when decoding.
		msg = new byte[BLEProtocal.LENGTH_IFTTT_MOVE];

		System.arraycopy(ByteUtil.short8ToByte((short) enable), 0, msg,
				0, 1);

		System.arraycopy(ByteUtil.intToByte(ruleInstID), 0, msg,
				1,
				4);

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

		System.arraycopy(ByteUtil.short8ToByte((short) delayTime), 0, msg,
				BLEProtocal.POS_IFTTT_MOVE_DELAY_TIME,
				1);

		System.arraycopy(ByteUtil.short8ToByte((short) bright), 0, msg,
				BLEProtocal.POS_IFTTT_MOVE_PERCENT,
				1);

		// The colour temperature fills the two bytes that BLEProtocal names as the move shutter
		// angle.
		System.arraycopy(ByteUtil.shortToByte((short) cct), 0, msg,
				BLEProtocal.POS_IFTTT_MOVE_SHUTTER_ANGLE,
				2);

		System.arraycopy(ByteUtil.short8ToByte((short) noBodyDim), 0, msg,
				BLEProtocal.POS_IFTTT_NOBODY_PERCENT,
				1);

		System.arraycopy(ByteUtil.shortToByte((short) noBodyCct), 0, msg,
				BLEProtocal.POS_IFTTT_NOBODY_SHUTTER_ANGLE,
				2);

		System.arraycopy(ByteUtil.short8ToByte((short) noBodyOffDelayTime), 0,
				msg, BLEProtocal.POS_IFTTT_NOBODY_OFF_DELAY_TIME,
				1);

	}

	@Override
	public void updateActionsAndTriggers(TriggerActionIfttt actIfttt,
			short id, List<BaseControlDevice> actionDeviceList) {
		// The count byte decides where the trailing fields start, using the same formula as
		// saveToByteMsg so that decoding matches encoding; a count of zero or below falls back to
		// offset 18.
		short sensorNum = ByteUtil.byteToShort(msg[17]);
		if (sensorNum > 0) {
			BLEProtocal.POS_IFTTT_MOVE_DELAY_TIME = 17 + 1 + 2 * sensorNum;
		} else {
			BLEProtocal.POS_IFTTT_MOVE_DELAY_TIME = 17 + 1;
		}
		BLEProtocal.POS_IFTTT_MOVE_PERCENT = BLEProtocal.POS_IFTTT_MOVE_DELAY_TIME + 1;
		BLEProtocal.POS_IFTTT_MOVE_SHUTTER_ANGLE = BLEProtocal.POS_IFTTT_MOVE_PERCENT + 1;
		BLEProtocal.POS_IFTTT_NOBODY_PERCENT = BLEProtocal.POS_IFTTT_MOVE_SHUTTER_ANGLE + 2;
		BLEProtocal.POS_IFTTT_NOBODY_SHUTTER_ANGLE = BLEProtocal.POS_IFTTT_NOBODY_PERCENT + 1;
		BLEProtocal.POS_IFTTT_NOBODY_OFF_DELAY_TIME = BLEProtocal.POS_IFTTT_NOBODY_SHUTTER_ANGLE + 2;
		// Only the move percent and the two-byte colour temperature are read here; the no-body
		// fields are decoded by updateMainInfoOfActionAndTriggers.
		int movePercent = ByteUtil.byteToInt(msg[BLEProtocal.POS_IFTTT_MOVE_PERCENT]);
		int moveShutterAngle = ByteUtil.byteToShort(msg, BLEProtocal.POS_IFTTT_MOVE_SHUTTER_ANGLE);

		for (int i = 0; i < actionDeviceList.size(); i++) {
			BaseControlDevice singleDevice = actionDeviceList.get(i);
			// Each device whose short ID matches and that is a Light but not a LightCurtainMotor
			// gets the decoded bright and cct; curtain motors are skipped even though they are
			// Lights.
			if (singleDevice.getShortID() == id) {
				if (singleDevice instanceof Light
						&& !(singleDevice instanceof LightCurtainMotor)) {
					LogUtils.d("JasSceneEdit", "" + id
							+ "    bright " + movePercent);
					LogUtils.d("JasSceneEdit", "" + id
							+ "    cct " + moveShutterAngle);
					((Light) singleDevice).setBright(movePercent);
					((Light) singleDevice).setCct(moveShutterAngle);
				}
			}
		}
		// The whole list is passed on, including devices that were not changed.
		actIfttt.setActionDevices(actionDeviceList);
	}

	@Override
	public void updateMainInfoOfActionAndTriggers(TriggerActionIfttt actIfttt,
			List<BaseControlDevice> deviceList) {
		// The header offsets match saveToByteMsg: template ID at offset 5, rule attribute at 7 and
		// action object at 8.
		short tmp1Id = ByteUtil.byteToShort(msg, 5);
		short iftttRuleAttr = ByteUtil.byteToShort(msg[7]);
		short iftttDoId = ByteUtil.byteToShort(msg[8]);
		actIfttt.setRuleTmpId(tmp1Id);
		actIfttt.setRuleAttr(iftttRuleAttr);
		actIfttt.setIftttDoId(iftttDoId);

		short sensorNum = ByteUtil.byteToShort(msg[17]);
		if (sensorNum > 0) {
			BLEProtocal.POS_IFTTT_MOVE_DELAY_TIME = 17 + 1 + 2 * sensorNum;
		} else {
			BLEProtocal.POS_IFTTT_MOVE_DELAY_TIME = 17 + 1;
		}
		BLEProtocal.POS_IFTTT_MOVE_PERCENT = BLEProtocal.POS_IFTTT_MOVE_DELAY_TIME + 1;
		BLEProtocal.POS_IFTTT_MOVE_SHUTTER_ANGLE = BLEProtocal.POS_IFTTT_MOVE_PERCENT + 1;
		BLEProtocal.POS_IFTTT_NOBODY_PERCENT = BLEProtocal.POS_IFTTT_MOVE_SHUTTER_ANGLE + 2;
		BLEProtocal.POS_IFTTT_NOBODY_SHUTTER_ANGLE = BLEProtocal.POS_IFTTT_NOBODY_PERCENT + 1;
		BLEProtocal.POS_IFTTT_NOBODY_OFF_DELAY_TIME = BLEProtocal.POS_IFTTT_NOBODY_SHUTTER_ANGLE + 2;
		// With a count of zero no filtering happens, and every device in the list becomes a
		// trigger.
		if (sensorNum > 0) {
			int[] sensorSingleModeGpNos = new int[sensorNum];
			for (int i = 0; i < sensorSingleModeGpNos.length; i++) {
				// Each group number takes two bytes starting at 18; for example, the third one is
				// at bytes 22–23.
				sensorSingleModeGpNos[i] = ByteUtil.byte2ToInt(msg, 18 + (i * 2));
			}
			// drop sensor triggers whose group is not listed in the message
			for (int i = 0; i < deviceList.size(); i++) {
				// Non-sensor devices are kept. A Sensor must have at least one sensor event, since
				// the group number of its first event is the one that gets matched.
				if (deviceList.get(i) instanceof Sensor) {
					Sensor sensor = (Sensor) deviceList.get(i);
					int sensorGpNo = sensor.getSensorEvents().get(0).getGpNo();
					boolean isContain = false;
					for (int j = 0; j < sensorSingleModeGpNos.length; j++) {
						if (sensorSingleModeGpNos[j] == sensorGpNo) {
							isContain = true;
							break;
						}
					}
					if (!isContain) {
						// Removing edits the caller's list in place and shifts later items left,
						// so i is stepped back to check the item that moved into this slot.
						deviceList.remove(i);
						i--;
					}
				}
			}
		}
		actIfttt.setTriggerDevices(deviceList);
		// These offsets come from the recomputation above, so they must be read after it.
		short noBodyDim = ByteUtil.byteToShort(msg[BLEProtocal.POS_IFTTT_NOBODY_PERCENT]);
		short noBodyShutterAngle = ByteUtil.byteToShort(msg,
				BLEProtocal.POS_IFTTT_NOBODY_SHUTTER_ANGLE);
		short noBodyOffDelayTime = ByteUtil.byteToShort(msg[BLEProtocal.POS_IFTTT_NOBODY_OFF_DELAY_TIME]);
		LogUtils.d("JasSceneEdit", "noBodyDim:" + noBodyDim);
		actIfttt.setNoBodyDim(noBodyDim);
		actIfttt.setNoBodyCct(noBodyShutterAngle);
		actIfttt.setNoBodyOffDelayTime(noBodyOffDelayTime);
	}

}
