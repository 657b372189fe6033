/*
 * Light variant that only supplies its default display name from the zenith string resource, both
 * into deviceName and as a return value.
 */
package com.ixvizo.sdk.device;

import com.ixvizo.sdk.R;
import com.ixvizo.sdk.application.BLEApplication;

public class LightZenith extends Light {
    public void setDeviceDefaultName() {
        this.deviceName = BLEApplication.getInstance().getString(R.string.zenith);
    }

    public String getDefaultName() {
        return BLEApplication.getInstance().getString(R.string.zenith);
    }
}
