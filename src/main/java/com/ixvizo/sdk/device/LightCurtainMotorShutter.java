/*
 * A shutter curtain motor that adds a slat angle to the inherited state. processNotify reads the
 * angle from byte 8 after the base decoding, and setNotifyInfo copies it from another shutter.
 * sendShutterAngle sends a new angle as a one-byte fast packet.
 */
package com.ixvizo.sdk.device;

import com.ixvizo.sdk.R;
import com.ixvizo.sdk.application.BLEApplication;
import com.ixvizo.sdk.bleinterface.IMsgCallBack;
import com.ixvizo.sdk.util.ByteUtil;
import com.ixvizo.sdk.util.FastPacketUtil;
import com.ixvizo.sdk.util.LogUtils;

public class LightCurtainMotorShutter extends LightCurtainMotor{

	private int angel;
	public int getAngel() {
		return angel;
	}
	public void setAngel(int angel) {
		this.angel = angel;
	}
	public LightCurtainMotorShutter() {
	}

	@Override
	public void setDeviceDefaultName() {
		deviceName = BLEApplication.getInstance().getString(R.string.curtain_shutter);
	}

	@Override
	public String getDefaultName() {
		return BLEApplication.getInstance().getString(R.string.curtain_shutter);
	}

	@Override
	public void processNotify(byte[] data) {
		super.processNotify(data);
		// Runs after super.processNotify, so state, orientation and percent are already updated.
		setAngel(ByteUtil.byteToShort(data[POS_NOTIFY_ANGEL]));
	}

	@Override
	public void setNotifyInfo(BaseControlDevice notifyDevice) {
		super.setNotifyInfo(notifyDevice);
		if (notifyDevice instanceof LightCurtainMotorShutter) {
			angel = ((LightCurtainMotorShutter) notifyDevice).getAngel();
		}
	}
	
	
	public void sendShutterAngle(int angel,IMsgCallBack callBack) {
		LogUtils.d("Jas", "开始百叶角度设置"+angel);
		byte[] msg = new byte[1];
		// Only the first byte that short8ToByte returns is sent.
		byte[] angelB = ByteUtil.short8ToByte((short) angel);
		System.arraycopy(angelB, 0, msg, 0, 1);
		FastPacketUtil.FastData(this, (short) 1000, msg, 3000, null);
	}
	
	/**
	 * Returns 65535 instead of the angle when the motor does not join scenes, which differs from
	 * the 255 used for percent.
	 */
	public int getIftttSettingAngel() {
		return isJoinScene()?angel:65535;
	}
}
