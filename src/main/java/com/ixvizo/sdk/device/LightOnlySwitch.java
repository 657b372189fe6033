package com.ixvizo.sdk.device;

import com.ixvizo.sdk.util.ByteUtil;

/**
 * Abstract base for switch-only devices. It adds an on/off value that processNotify reads from
 * byte 7 after the base decoding, and that setNotifyInfo copies from another switch-only device.
 */
public abstract class LightOnlySwitch extends Light{
	private int onOff;
	

	public int getOnOff() {
		return onOff;
	}
	public void setOnOff(int onOff) {
		this.onOff = onOff;
	}


	public LightOnlySwitch() {
	}

	@Override
	public void processNotify(byte[] data) {
		super.processNotify(data);
		setOnOff(ByteUtil.byteToShort(data[7]));
	}
	@Override
	public void setNotifyInfo(BaseControlDevice notifyDevice) {
		super.setNotifyInfo(notifyDevice);
		if (notifyDevice instanceof LightOnlySwitch) {
			setOnOff(((LightOnlySwitch) notifyDevice).getOnOff());
		}
	}
	
	
}
