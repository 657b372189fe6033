/*
 * A plain Light that only overrides its default name, which is taken from the lamp string
 * resource.
 */
package com.ixvizo.sdk.device;

import com.ixvizo.sdk.R;
import com.ixvizo.sdk.application.BLEApplication;

public class LightCommercialMin10 extends Light{
		

	public LightCommercialMin10() {
	}

	@Override
	public void setDeviceDefaultName() {
		deviceName = BLEApplication.getInstance().getString(R.string.lamp);
	}

	@Override
	public String getDefaultName() {
		return BLEApplication.getInstance().getString(R.string.lamp);
	}



}
