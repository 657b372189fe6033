/*
 * Light variant that only supplies its name: both deviceName and getDefaultName come from the
 * down_light string resource.
 */
package com.ixvizo.sdk.device;

import com.ixvizo.sdk.R;
import com.ixvizo.sdk.application.BLEApplication;

public class LightBleDownTown extends Light {

    @Override
    public void setDeviceDefaultName() {
        deviceName = BLEApplication.getInstance().getString(R.string.down_light);
    }

    @Override
    public String getDefaultName() {
        return BLEApplication.getInstance().getString(R.string.down_light);
    }
}
