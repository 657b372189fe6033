/*
 * Abstract base for curtain motors. processNotify unpacks orientation, a set flag and a type from
 * the base state field, and reads the position percent from byte 7. setNotifyInfo copies the same
 * fields from another curtain motor. Position and stop commands go out through
 * FastPacketUtil.FastData. Drag force is a smart parameter: it is written with setAllSmartParam
 * and read back in dealSmartParam, which always expects the 4-byte version.
 */
package com.ixvizo.sdk.device;

import com.ixvizo.sdk.R;
import com.ixvizo.sdk.application.BLEApplication;
import com.ixvizo.sdk.bleinterface.IMsgCallBack;
import com.ixvizo.sdk.util.ByteUtil;
import com.ixvizo.sdk.util.FastPacketUtil;
import com.ixvizo.sdk.util.LogUtils;

import java.util.List;

public abstract class LightCurtainMotor extends Light{
	public static final int STATE_ORIENTATION_SET_OK = 0x01;
	
	/**
	 * Command values for the device. Manual mode is inverted compared with dot mode: 0 turns
	 * manual on and 1 turns it off.
	 */
	public static final int COMMAND_DOT_MODE_ON = 0x01;
	public static final int COMMAND_DOT_MODE_OFF = 0x00;
	
	public static final int COMMAND_MANNUAL_MODE_ON = 0x00;
	public static final int COMMAND_MANNUAL_MODE_OFF = 0x01;
	
	public static final int COMMAND_ORIENTATION_FOWARD = 0x00;
	public static final int COMMAND_ORIENTATION_BACKWARD = 0x01;
	
	public static final int COMMAND_REPORT_CHANGE = 0x00;
	public static final int COMMAND_REPORT_ALWAYS = 0x01;
	public static final int COMMAND_REPORT_NO = 0x02;
	
	
	/**
	 * Motor state codes.
	 */
	public static final int STATE_MOTOR_NORMAL = 0;
	public static final int STATE_MOTOR_FAULT = 0x0010;
	public static final int STATE_MOTOR_STUCK = 0x0050;
	
	/**
	 * Starts true until a notify or setNotifyInfo sets it.
	 */
	private boolean setted = true;
	private int type;
	/**
	 * Used by the shutter subclass to read the slat angle at byte 8.
	 */
	protected static final int POS_NOTIFY_ANGEL = 8;

	
	private int orientation;
	protected static final int POS_NOTIFY_PERCENT = 7;
	private int percent;
	
	
	protected static final byte KEY_SMART_PARAM_DRAGFORCE = -128;
	public static final int FORCE_LOW = 0;
	public static final int FORCE_MIDDLE = 1;
	public static final int FORCE_HIGH = 2;
	
	private int mannualMode;

	private int dotMode;
	/**
	 * Stays FORCE_MIDDLE until the device reports a value in dealSmartParam or confirms one in
	 * sendDragForce.
	 */
	private int dragForce = FORCE_MIDDLE;
	
	/**
	 * When false, the IFTTT getters return a sentinel instead of the real position.
	 */
	private boolean joinScene = true;

	private int motorReportRule;
	public int getOrientation() {
		return orientation;
	}
	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}
	public boolean isSetted() {
		return setted;
	}
	public void setSetted(boolean setted) {
		this.setted = setted;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getPercent() {
		return percent;
	}
	public void setPercent(int percent) {
		this.percent = percent;
	}
	public int getMannualMode() {
		return mannualMode;
	}
	public void setMannualMode(int mannualMode) {
		this.mannualMode = mannualMode;
	}
	public int getDotMode() {
		return dotMode;
	}
	public void setDotMode(int dotMode) {
		this.dotMode = dotMode;
	}
	public int getMotorReportRule() {
		return motorReportRule;
	}
	public void setMotorReportRule(int motorReportRule) {
		this.motorReportRule = motorReportRule;
	}

	public int getDragForce() {
		return dragForce;
	}
	public void setDragForce(int dragForce) {
		this.dragForce = dragForce;
	}

	public LightCurtainMotor() {
		// One key, so dealSmartParam makes a single pass.
		SUPPORT_SMART_PARAM_KEYS = new byte[]{KEY_SMART_PARAM_DRAGFORCE};
	}

	public boolean isJoinScene() {
		return joinScene;
	}
	public void setJoinScene(boolean joinScene) {
		this.joinScene = joinScene;
	}
	@Override
	public void setDeviceDefaultName() {
		deviceName = BLEApplication.getInstance().getString(R.string.ct_box);
	}
	@Override
	public String getDefaultName() {
		return BLEApplication.getInstance().getString(R.string.ct_box);
	}
	
	@Override
	public void processNotify(byte[] data) {
		super.processNotify(data);
		// Orientation and the set flag both come from bit 0 of state, and type keeps bits 2 and 3.
		// Example: state 0x05 gives orientation 1, setted true and type 4.
		orientation = state & 1;
		setSetted((state & STATE_ORIENTATION_SET_OK)==STATE_ORIENTATION_SET_OK ?true:false);
		type = state & 0x0c;
		setPercent(ByteUtil.byteToShort(data[POS_NOTIFY_PERCENT]));
	}
	
	@Override
	public void setNotifyInfo(BaseControlDevice notifyDevice) {
		super.setNotifyInfo(notifyDevice);
		if (notifyDevice instanceof LightCurtainMotor) {
			orientation = ((LightCurtainMotor) notifyDevice).getOrientation();
			setSetted(((LightCurtainMotor) notifyDevice).isSetted());
			type = ((LightCurtainMotor) notifyDevice).getType();
			setPercent(((LightCurtainMotor) notifyDevice).getPercent());
		}
	}

	public void sendRunPersent(int persent,IMsgCallBack callBack) {
		LogUtils.d("Jas", "开始电机位置设置"+persent);
		byte[] msg = new byte[1];
		// Only the first byte that short8ToByte returns is copied into the one-byte payload.
		byte[] persentB = ByteUtil.short8ToByte((short) persent);
		System.arraycopy(persentB, 0, msg, 0, 1);
		FastPacketUtil.FastData(this, (short) 866, msg, 3000, null);
	}

	public void sendMotorStop(IMsgCallBack callBack) {
		LogUtils.d("Jas", "开始电机暂停");
		// Stop carries no payload.
		FastPacketUtil.FastData(this, (short) 998, null, 3000, null);
	}
	
	//阻力设定
	public void sendDragForce(final int force , final IMsgCallBack callBack) {
		LogUtils.d("Jas", "开始阻力设定，使用智能设备参数接口: "+force);
		int[] keys = {KEY_SMART_PARAM_DRAGFORCE};
		int[] values = {force};
		int [] valuesLength = {1};
		// dragForce changes only after the device confirms it. callBack is called on both paths
		// when there is one (the settings screen passes none).
		setAllSmartParam(keys, values, valuesLength,true,new IMsgCallBack() {

			@Override
			public void onSuccess(int succode, String content, List<?> objects) {
				dragForce = force;
				if (callBack != null) callBack.onSuccess(succode, content, objects);
			}

			@Override
			public void onFail(int failcode, String content, List<?> objects) {
				if (callBack != null) callBack.onFail(failcode, content, objects);
			}
		});
	}
	
	@Override
	public void dealSmartParam(byte[] body) {
		for(int i = 0; i < SUPPORT_SMART_PARAM_KEYS.length; i++) {
			LogUtils.d("Jas", "body = "+ByteUtil.byteToHexStringNoBlank(body));
			int valueLength = 0;
			// Sign extension lets -128 in body[0] match KEY_SMART_PARAM_DRAGFORCE.
			int key = body[0];
			switch (key) {
			case KEY_SMART_PARAM_DRAGFORCE:
				{
					valueLength = 1;
					int value = body[1];
					dragForce = value;
					LogUtils.d("Jas", "dragForce = "+dragForce);
				}
			}
			// The version is always 4 bytes here, so a 6-byte record (key, force, version) leaves
			// an empty body. An unknown key skips only 5 bytes.
			int versionLength = 4; //带4个字节的版本号
			byte[] newBody = new byte[body.length - 1 - valueLength -versionLength];
			System.arraycopy(body, 1+valueLength + versionLength, newBody, 0, body.length - 1 - valueLength - versionLength);
			body = newBody;
			LogUtils.d("Jas", "after body:"+ByteUtil.byteToHexStringNoBlank(body));
		}
	}
	/**
	 * Returns 255 when the motor does not join scenes. Example: percent 40 with joinScene false
	 * gives 255.
	 */
	public int getIftttSettingPercent() {
		return isJoinScene()?percent:255;
	}
}
