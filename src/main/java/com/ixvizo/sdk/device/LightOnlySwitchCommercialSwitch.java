/*
 * A relay built on LightOnlySwitch. It keeps the inherited on/off decoding, declares its own state
 * codes, and takes its default name from the relay string resource.
 */
package com.ixvizo.sdk.device;

import com.ixvizo.sdk.R;
import com.ixvizo.sdk.application.BLEApplication;

public class LightOnlySwitchCommercialSwitch extends LightOnlySwitch{
	

	
	/**
	 * State codes for this relay, declared as shorts.
	 */
	public static final short STATE_NORMAL = 0;
	public static final short STATE_OVER_POWER = 80;
	public static final short STATE_FAULT = 16;
	public static final short STATE_END_OF_LIFE = 32;
	
	public LightOnlySwitchCommercialSwitch() {
	}

	@Override
	public void setDeviceDefaultName() {
		deviceName = BLEApplication.getInstance().getString(R.string.relay);
	}

	@Override
	public String getDefaultName() {
		return BLEApplication.getInstance().getString(R.string.relay);
	}

}
