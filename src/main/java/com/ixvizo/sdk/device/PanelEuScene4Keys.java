/*
 * Four-key variant of the scene panel. Buttons 0 and 1 are on and off command buttons and buttons
 * 2 and 3 are scene buttons, all with key ID 9, so all four share one group number. The inherited
 * dealSeifBusiness then matches trigger entries 0 to 3 to these button numbers.
 */
package com.ixvizo.sdk.device;

import com.ixvizo.sdk.R;
import com.ixvizo.sdk.application.BLEApplication;
import com.ixvizo.sdk.model.Button;
import com.ixvizo.sdk.util.SKUUtil;

public class PanelEuScene4Keys extends PanelEuScene {
    public PanelEuScene4Keys() {
        setProductClass(SKUUtil.CLASS_BLE_PANEL_4KEY);
        setProductSku(SKUUtil.SKU_BLE_PANEL_4KEY);
        Button button0 = new Button();
        button0.setButtonNo(0);
        button0.setName(BLEApplication.getInstance().getString(R.string.on_upper));
        button0.setCommand(true);
        button0.setKeyId(9);
        Button button1 = new Button();
        button1.setButtonNo(1);
        button1.setName(BLEApplication.getInstance().getString(R.string.off_upper));
        button1.setCommand(true);
        button1.setKeyId(9);
        Button button2 = new Button();
        button2.setButtonNo(2);
        // Scene labels use buttonNo - 1, so button 2 is shown with 1 and button 3 with 2,
        // numbering the scene keys from one after the two command keys.
        button2.setName(BLEApplication.getInstance().getString(R.string.button) + (button2.getButtonNo() - 1));
        button2.setDefaultName(BLEApplication.getInstance().getString(R.string.button) + (button2.getButtonNo() - 1));
        button2.setCommand(false);
        button2.setKeyId(9);
        Button button3 = new Button();
        button3.setButtonNo(3);
        button3.setName(BLEApplication.getInstance().getString(R.string.button) + (button3.getButtonNo() - 1));
        button3.setDefaultName(BLEApplication.getInstance().getString(R.string.button) + (button3.getButtonNo() - 1));
        button3.setCommand(false);
        button3.setKeyId(9);
        // Drops the eight buttons the parent constructor added, so only these four remain.
        getButtons().clear();
        getButtons().add(button0);
        getButtons().add(button1);
        getButtons().add(button2);
        getButtons().add(button3);
        setOnline(true);
        for (int i = 0; i < getButtons().size(); i++) {
            if (getButtons().get(i).isCommand()) {
                this.numberCommandButton++;
            }
        }
    }

    public void setDeviceDefaultName() {
        this.deviceName = BLEApplication.getInstance().getString(R.string.smart_switch_4key);
    }

    public String getDefaultName() {
        return BLEApplication.getInstance().getString(R.string.smart_switch_4key);
    }
}
