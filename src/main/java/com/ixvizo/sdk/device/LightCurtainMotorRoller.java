/*
 * A roller curtain motor. It keeps all LightCurtainMotor behaviour and only supplies the
 * curtain_roller default name.
 */
package com.ixvizo.sdk.device;

import com.ixvizo.sdk.R;
import com.ixvizo.sdk.application.BLEApplication;

public class LightCurtainMotorRoller extends LightCurtainMotor {

	public LightCurtainMotorRoller() {

	}

	@Override
	public void setDeviceDefaultName() {
		deviceName = BLEApplication.getInstance().getString(R.string.curtain_roller);
	}

	@Override
	public String getDefaultName() {
		return BLEApplication.getInstance().getString(R.string.curtain_roller);
	}

}
