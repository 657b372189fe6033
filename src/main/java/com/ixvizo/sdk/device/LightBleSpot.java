/*
 * Light with no behaviour of its own beyond naming; deviceName and getDefaultName both read the
 * light_spot string from the application resources.
 */
package com.ixvizo.sdk.device;

import com.ixvizo.sdk.R;
import com.ixvizo.sdk.application.BLEApplication;

public class LightBleSpot extends Light {

    public LightBleSpot(){
        super();
    }

    @Override
    public void setDeviceDefaultName() {
        deviceName = BLEApplication.getInstance().getString(R.string.light_spot);
    }

    @Override
    public String getDefaultName() {
        return BLEApplication.getInstance().getString(R.string.light_spot);
    }

}
