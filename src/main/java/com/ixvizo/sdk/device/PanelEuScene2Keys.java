/*
 * Two-key variant of the scene panel. Both buttons are command buttons, on and off, numbered 0 and
 * 1 and sharing key ID 9, so they get one group number and take trigger entries 0 and 1.
 */
package com.ixvizo.sdk.device;

import com.ixvizo.sdk.R;
import com.ixvizo.sdk.application.BLEApplication;
import com.ixvizo.sdk.model.Button;
import com.ixvizo.sdk.util.LogUtils;
import com.ixvizo.sdk.util.SKUUtil;

public class PanelEuScene2Keys extends PanelEuScene {
    public PanelEuScene2Keys() {
        LogUtils.d("Jas panel", "PanelEuScene2Keys init");
        setProductClass(SKUUtil.CLASS_BLE_PANEL_2KEY);
        setProductSku(SKUUtil.SKU_BLE_PANEL_2KEY);
        Button buttonOn = new Button();
        buttonOn.setButtonNo(0);
        buttonOn.setName(BLEApplication.getInstance().getString(R.string.on_upper));
        buttonOn.setCommand(true);
        buttonOn.setKeyId(9);
        Button buttonOff = new Button();
        buttonOff.setButtonNo(1);
        buttonOff.setName(BLEApplication.getInstance().getString(R.string.off_upper));
        buttonOff.setCommand(true);
        buttonOff.setKeyId(9);
        // The parent constructor has already added its eight buttons, and clearing drops them so
        // only this pair remains.
        getButtons().clear();
        getButtons().add(buttonOn);
        getButtons().add(buttonOff);
        setOnline(true);
        int i = 0;
        // Counts from the first button and stops at the first scene button; both buttons here are
        // command buttons.
        while (i < getButtons().size()) {
            if (getButtons().get(i).isCommand()) {
                this.numberCommandButton++;
                i++;
            } else {
                return;
            }
        }
    }

    public void setDeviceDefaultName() {
        this.deviceName = BLEApplication.getInstance().getString(R.string.smart_switch_2key);
    }

    public String getDefaultName() {
        return BLEApplication.getInstance().getString(R.string.smart_switch_2key);
    }
}
