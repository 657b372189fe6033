/*
 * Registers a further variant of the microwave sensor with its own product class, SKU and default
 * name. It keeps the same delay-time and sensitivity keys, so it uses the inherited
 * smart-parameter setters and parsing unchanged.
 */
package com.ixvizo.sdk.device;

import com.ixvizo.sdk.R;
import com.ixvizo.sdk.application.BLEApplication;
import com.ixvizo.sdk.util.SKUUtil;

public class SensorMotionDaylightTOF extends SensorMotionDaylightMicrowave {

    private int distance;

    public SensorMotionDaylightTOF() {
        setProductClass(SKUUtil.CLASS_BLE_PIR_DAYLIGHT_SENSOR_TOF);
        setProductSku(SKUUtil.SKU_BLE_PIR_DAYLIGHT_SENSOR_TOF);

        SUPPORT_SMART_PARAM_KEYS = new byte[]{KEY_SMART_PARAM_DELAY_TIME, KEY_SMART_PARAM_SENSIBILITY};
    }

    @Override
    public void setDeviceDefaultName() {
        deviceName = BLEApplication.getInstance().getString(R.string.sensor_tof);
    }

    @Override
    public String getDefaultName() {
        return BLEApplication.getInstance().getString(R.string.sensor_tof);
    }



}
