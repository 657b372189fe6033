/*
 * Daylight variant of an IFTTT rule that adds a sensor threshold and a mode to the base rule. Its
 * saveToByteMsg packs a shorter message than the base class, overwriting the static daylight
 * offsets in BLEProtocal. Its setJsonIfttt snapshots a different set of fields.
 */
package com.ixvizo.sdk.model;

import com.google.gson.Gson;
import com.ixvizo.sdk.util.ByteUtil;

public class IftttDaylight extends Ifttt {
	private int sensorThreshold;
	private int daylightMode;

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

	/**
	 * Unlike the base snapshot, bright, doId, delayTime and para are not copied; the daylight
	 * threshold and mode are added instead.
	 */
	@Override
	public void setJsonIfttt() {
		IftttNoJson iftttNoJson = new IftttNoJson();
		iftttNoJson.setGroupNo(this.getGroupNo());
		iftttNoJson.setId(this.getId());
		iftttNoJson.setMsg(this.getMsg());
		iftttNoJson.setRuleAttr(this.getRuleAttr());
		iftttNoJson.setRuleInstID(this.getRuleInstID());
		iftttNoJson.setRuleTmp1ID(this.getRuleTmp1ID());
		iftttNoJson.setSensorGpNo(this.getSensorGpNo());
		iftttNoJson.setSensorGpNos(this.getSensorGpNos());
		iftttNoJson.setSensorNum(this.getSensorNum());
		iftttNoJson.setMsgId(this.getMsgId());

		iftttNoJson.setDaylightMode(this.getDaylightMode());
		iftttNoJson.setSensorThreshold(this.getSensorThreshold());
		this.jsonIfttt = new Gson().toJson(iftttNoJson);
	}

	/**
	 * 保存为byte数组
	 */
	@Override

	public void saveToByteMsg() {
		// The groups start right after the attribute byte at 8. With two groups the threshold sits
		// at 9+4 = 13, the mode at 15, and the length is 17; a null array gives 9, 11 and 13.
		if (sensorGpNos != null) {
			BLEProtocal.POS_IFTTT_DAYLIGHT_SENSOR_THRESHOLD = 8 + 1 + 2
					* sensorGpNos.length;
		} else {
			BLEProtocal.POS_IFTTT_DAYLIGHT_SENSOR_THRESHOLD = 8 + 1;
		}
		BLEProtocal.POS_IFTTT_DAYLIGHT_MODE = BLEProtocal.POS_IFTTT_DAYLIGHT_SENSOR_THRESHOLD + 2;
		BLEProtocal.LENGTH_IFTTT_DAYLIGHT = BLEProtocal.POS_IFTTT_DAYLIGHT_MODE + 2;

		// The array is zero-filled, so byte 8 reads as a count of 0 when there are no groups.
		msg = new byte[BLEProtocal.LENGTH_IFTTT_DAYLIGHT];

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

		// daylight layout has no doId/group/msgId/para, sensors follow the attr byte
		if (sensorGpNos != null) {
			System.arraycopy(ByteUtil.short8ToByte((short) sensorNum), 0, msg,
					8,
					1);
			for (int i = 0; i < sensorGpNos.length; i++) {
				System.arraycopy(ByteUtil.shortToByte((short) sensorGpNos[i]),
						0, msg,
						9 + i * 2,
						2);
			}
		}

		// The threshold and the mode each take two bytes, so only their low 16 bits survive the
		// short cast.
		System.arraycopy(ByteUtil.shortToByte((short) sensorThreshold), 0, msg,
				BLEProtocal.POS_IFTTT_DAYLIGHT_SENSOR_THRESHOLD,
				2);

		System.arraycopy(ByteUtil.shortToByte((short) daylightMode), 0, msg,
				BLEProtocal.POS_IFTTT_DAYLIGHT_MODE,
				2);
	}
}
