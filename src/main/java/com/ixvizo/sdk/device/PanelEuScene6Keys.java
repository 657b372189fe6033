/*
 * Six-key variant of the scene panel, with on and off command buttons at numbers 0 and 1 and scene
 * buttons at 2 to 5. All six use key ID 9 and so share one group number. The parent's detail-JSON
 * and trigger handling address them by button number, so trigger entries 0 to 5 map to these
 * buttons in order, and stored names apply only to buttons 2 to 5.
 */
package com.ixvizo.sdk.device;

import com.ixvizo.sdk.R;
import com.ixvizo.sdk.application.BLEApplication;
import com.ixvizo.sdk.model.Button;
import com.ixvizo.sdk.util.SKUUtil;

public class PanelEuScene6Keys extends PanelEuScene {
    public PanelEuScene6Keys() {
        setProductClass(SKUUtil.CLASS_BLE_PANEL_6KEY);
        setProductSku(SKUUtil.SKU_BLE_PANEL_6KEY);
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
        // Scene labels are buttonNo - 1: buttons 2, 3, 4 and 5 show as 1, 2, 3 and 4 after the
        // button string, and the same text becomes the default name.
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
        Button button4 = new Button();
        button4.setButtonNo(4);
        button4.setName(BLEApplication.getInstance().getString(R.string.button) + (button4.getButtonNo() - 1));
        button4.setDefaultName(BLEApplication.getInstance().getString(R.string.button) + (button4.getButtonNo() - 1));
        button4.setCommand(false);
        button4.setKeyId(9);
        Button button5 = new Button();
        button5.setButtonNo(5);
        button5.setName(BLEApplication.getInstance().getString(R.string.button) + (button5.getButtonNo() - 1));
        button5.setDefaultName(BLEApplication.getInstance().getString(R.string.button) + (button5.getButtonNo() - 1));
        button5.setCommand(false);
        button5.setKeyId(9);
        // The parent constructor's eight buttons are removed first, so this list of six replaces
        // them.
        getButtons().clear();
        getButtons().add(button0);
        getButtons().add(button1);
        getButtons().add(button2);
        getButtons().add(button3);
        getButtons().add(button4);
        getButtons().add(button5);
        setOnline(true);
        // Buttons 0 and 1 are the only command buttons here.
        for (int i = 0; i < getButtons().size(); i++) {
            if (getButtons().get(i).isCommand()) {
                this.numberCommandButton++;
            }
        }
    }

    public void setDeviceDefaultName() {
        this.deviceName = BLEApplication.getInstance().getString(R.string.smart_switch_6key);
    }

    public String getDefaultName() {
        return BLEApplication.getInstance().getString(R.string.smart_switch_6key);
    }
}
