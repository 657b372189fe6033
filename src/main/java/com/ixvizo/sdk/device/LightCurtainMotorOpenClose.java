/*
 * An open-close curtain motor. It inherits all decoding and commands from LightCurtainMotor,
 * declares IMethod_Settings, and takes its default name from the curtain_open_close resource.
 */
package com.ixvizo.sdk.device;

import com.ixvizo.sdk.R;
import com.ixvizo.sdk.application.BLEApplication;
import com.ixvizo.sdk.bleinterface.IMethod_Settings;

public class LightCurtainMotorOpenClose extends LightCurtainMotor implements IMethod_Settings {
		
	public LightCurtainMotorOpenClose() {

	}

	@Override
	public void setDeviceDefaultName() {
		deviceName = BLEApplication.getInstance().getString(R.string.curtain_open_close);
	}

	@Override
	public String getDefaultName() {
		return BLEApplication.getInstance().getString(R.string.curtain_open_close);
	}

}
