/*
 * Light with no behaviour of its own beyond naming; deviceName and getDefaultName both read the
 * light_waterproof string from the application resources.
 */
package com.ixvizo.sdk.device;

import com.ixvizo.sdk.R;
import com.ixvizo.sdk.application.BLEApplication;

public class LightBleWaterProof extends Light {

    public LightBleWaterProof() {
        super();
    }

    @Override
    public void setDeviceDefaultName() {
        deviceName = BLEApplication.getInstance().getString(R.string.light_waterproof);
    }

    @Override
    public String getDefaultName() {
        return BLEApplication.getInstance().getString(R.string.light_waterproof);
    }

}
