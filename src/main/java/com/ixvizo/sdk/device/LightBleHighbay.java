/*
 * Light with no behaviour of its own beyond naming; deviceName and getDefaultName both read the
 * light_highbay string from the application resources.
 */
package com.ixvizo.sdk.device;

import com.ixvizo.sdk.R;
import com.ixvizo.sdk.application.BLEApplication;

/**
 * 高天棚
 */

public class LightBleHighbay extends Light {

    public LightBleHighbay() {
        super();
    }

    @Override
    public void setDeviceDefaultName() {
        deviceName = BLEApplication.getInstance().getString(R.string.light_highbay);
    }

    @Override
    public String getDefaultName() {
        return BLEApplication.getInstance().getString(R.string.light_highbay);
    }

}
