/*
 * Light with no behaviour of its own beyond naming; deviceName and getDefaultName both read the
 * panel_light string from the application resources.
 */
package com.ixvizo.sdk.device;

import com.ixvizo.sdk.R;
import com.ixvizo.sdk.application.BLEApplication;

/**
 * 面板灯
 */

public class LightBlePanel extends Light {

    public LightBlePanel() {
        super();
    }

    @Override
    public void setDeviceDefaultName() {
        deviceName = BLEApplication.getInstance().getString(R.string.panel_light);
    }

    @Override
    public String getDefaultName() {
        return BLEApplication.getInstance().getString(R.string.panel_light);
    }

}
