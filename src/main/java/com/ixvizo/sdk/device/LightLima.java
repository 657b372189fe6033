/*
 * A plain Light that only overrides its default name, taken from the lima string resource.
 */
package com.ixvizo.sdk.device;

import com.ixvizo.sdk.R;
import com.ixvizo.sdk.application.BLEApplication;

public class LightLima extends Light{
		

	public LightLima() {
	}

	@Override
	public void setDeviceDefaultName() {
		deviceName = BLEApplication.getInstance().getString(R.string.lima);
	}

	@Override
	public String getDefaultName() {
		return BLEApplication.getInstance().getString(R.string.lima);
	}



}
