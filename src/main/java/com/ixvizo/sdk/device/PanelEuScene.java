/*
 * Eight-button BLE scene panel: four scene buttons with key IDs 1 to 4 and four command buttons
 * (on, +, -, off) sharing key ID 5. dealSeifBusiness first merges stored button names from the
 * device's detail JSON. When the stored SKU trigger table's version is not above the panel's
 * version, it then gives each button the message type, content and group number from its trigger
 * entry, plus a click action that sends that command to the button's group. It finishes by saving
 * the device locally, and the subclasses reuse this logic with their own button lists.
 */
package com.ixvizo.sdk.device;

import com.google.gson.Gson;
import com.ixvizo.sdk.R;
import com.ixvizo.sdk.application.BLEApplication;
import com.ixvizo.sdk.bleinterface.IMsgCallBack;
import com.ixvizo.sdk.db.DataBaseUtil;
import com.ixvizo.sdk.manger.BusinessManager;
import com.ixvizo.sdk.model.Button;
import com.ixvizo.sdk.model.SKUTrigger;
import com.ixvizo.sdk.model.Trigger;
import com.ixvizo.sdk.util.ByteUtil;
import com.ixvizo.sdk.util.DialogUtil;
import com.ixvizo.sdk.util.LogUtils;
import com.ixvizo.sdk.util.SKUUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PanelEuScene extends Panel {

    public PanelEuScene() {
        LogUtils.d("Jas panel", "PanelEuScene init");
        setProductClass(SKUUtil.CLASS_BLE_PANEL);
        setProductSku(SKUUtil.SKU_BLE_PANEL);
        // Button numbers run 0 to 7 and match the trigger array index used in dealSeifBusiness.
        // Scene buttons are named with the button string plus buttonNo + 1, so button 0 shows as
        // that string followed by 1.
        Button button0 = new Button();
        button0.setButtonNo(0);
        button0.setName(BLEApplication.getInstance().getString(R.string.button) + (button0.getButtonNo() + 1));
        button0.setDefaultName(BLEApplication.getInstance().getString(R.string.button) + (button0.getButtonNo() + 1));
        button0.setCommand(false);
        button0.setKeyId(1);
        Button button1 = new Button();
        button1.setButtonNo(1);
        button1.setName(BLEApplication.getInstance().getString(R.string.button) + (button1.getButtonNo() + 1));
        button1.setDefaultName(BLEApplication.getInstance().getString(R.string.button) + (button1.getButtonNo() + 1));
        button1.setCommand(false);
        button1.setKeyId(2);
        Button button2 = new Button();
        button2.setButtonNo(2);
        button2.setName(BLEApplication.getInstance().getString(R.string.button) + (button2.getButtonNo() + 1));
        button2.setDefaultName(BLEApplication.getInstance().getString(R.string.button) + (button2.getButtonNo() + 1));
        button2.setCommand(false);
        button2.setKeyId(3);
        Button button3 = new Button();
        button3.setButtonNo(3);
        button3.setName(BLEApplication.getInstance().getString(R.string.button) + (button3.getButtonNo() + 1));
        button3.setDefaultName(BLEApplication.getInstance().getString(R.string.button) + (button3.getButtonNo() + 1));
        button3.setCommand(false);
        button3.setKeyId(4);
        // Command buttons get no default name and keep fixed labels.
        Button buttonOn = new Button();
        buttonOn.setButtonNo(4);
        buttonOn.setName(BLEApplication.getInstance().getString(R.string.on_upper));
        buttonOn.setCommand(true);
        buttonOn.setKeyId(5);
        Button buttonAdd = new Button();
        buttonAdd.setButtonNo(5);
        buttonAdd.setName("+");
        buttonAdd.setCommand(true);
        buttonAdd.setKeyId(5);
        Button buttonSub = new Button();
        buttonSub.setButtonNo(6);
        buttonSub.setName("-");
        buttonSub.setCommand(true);
        buttonSub.setKeyId(5);
        Button buttonOff = new Button();
        buttonOff.setButtonNo(7);
        buttonOff.setName(BLEApplication.getInstance().getString(R.string.off_upper));
        buttonOff.setCommand(true);
        buttonOff.setKeyId(5);

        getButtons().add(button0);
        getButtons().add(button1);
        getButtons().add(button2);
        getButtons().add(button3);
        getButtons().add(buttonOn);
        getButtons().add(buttonAdd);
        getButtons().add(buttonSub);
        getButtons().add(buttonOff);

        // Counts the command buttons built above, four here.
        for (int i = 0; i < getButtons().size(); i++) {
            if (getButtons().get(i).isCommand()) {
                numberCommandButton++;
            }
        }

        setOnline(true);
    }

    @Override
    public void dealSeifBusiness() {
        try {

            // The detail JSON is an array of objects with buttonNo and name. Only scene buttons
            // take the stored name and the optional isCopyFromModule flag; command buttons keep
            // their fixed labels. A parse failure here jumps to the outer catch, which skips the
            // trigger setup and the save.
            if (getDetailJson() != null) {
                final JSONArray buttons = new JSONArray(getDetailJson());
                for (int i = 0; i < getButtons().size(); i++) {    //创建的buttons
                    for (int j = 0; j < buttons.length(); j++) {
                        int buttonNo = new JSONObject(buttons.get(j).toString()).getInt("buttonNo");
                        if (buttonNo == getButtons().get(i).getButtonNo()) {
                            if (!getButtons().get(i).isCommand()) {
                                String name = new JSONObject(buttons.get(j).toString()).getString("name");
                                getButtons().get(i).setName(name);

                                if (new JSONObject(buttons.get(j).toString()).has("isCopyFromModule")) {
                                    boolean isCopyFrom = new JSONObject(buttons.get(j).toString()).getBoolean("isCopyFromModule");
                                    getButtons().get(i).setCopyFromModule(isCopyFrom);
                                }

                            }
                        }
                    }
                }
            }

            // Triggers apply only when a table exists for this device and its version is no higher
            // than the panel's. Otherwise the reason is logged and the buttons keep their previous
            // trigger data.
            SKUTrigger skuTrigger = DataBaseUtil.getSkuTrigger(PanelEuScene.this);
            if (skuTrigger != null) {
                if (getVersion() >= skuTrigger.getVersion()) {
                    String sTrigger = skuTrigger.getTrigger();
                    try {
                        JSONArray array = new JSONArray(sTrigger);
                        for (int i = 0; i < array.length(); i++) {
                            Gson gson = new Gson();
                            Trigger trigger = gson.fromJson(array.get(i).toString(), Trigger.class);
                            String msgBlock = trigger.getMsgBlock();
                            // The first four hex characters of msgBlock are the two-byte message
                            // type, and the remaining characters are the command bytes sent on
                            // click.
                            final byte[] msgType = ByteUtil.hexStringToByte(msgBlock.substring(0, 4));
                            final byte[] command = ByteUtil.hexStringToByte(msgBlock.substring(4));

                            for (int j = 0; j < getButtons().size(); j++) {
                                final Button button = getButtons().get(j);
                                // Trigger entry i belongs to the button whose buttonNo equals i,
                                // not to list position i; in this class entry 5 goes to the +
                                // button.
                                if (button.getButtonNo() == i) {
                                    if (!button.isCommand()) {
                                        // Only scene buttons store content, an int read from the
                                        // start of the command; command buttons keep only type and
                                        // group.
                                        button.setContent(ByteUtil.byteToInt(command, 0));
                                    }
                                    button.setMsgType(ByteUtil.byteToShort(msgType, 0));
                                    // The group number is derived from keyId, not buttonNo, so
                                    // buttons sharing a key ID, such as the four command buttons
                                    // here, get the same group number.
                                    button.setGpNo((int) getButtonGpNo(getMac(), button.getKeyId()));
                                    // The click sends the captured msgType and command to the
                                    // button's group, narrowed to short, and closes the GATT
                                    // dialog on both success and failure.
                                    button.setOnClickListener(new Button.ClickListener() {

                                        @Override
                                        public void onClick() {

                                            BusinessManager.getInstance().groupCommandDirectly((short) button.getGpNo(), msgType, command, new IMsgCallBack() {

                                                @Override
                                                public void onSuccess(int succode, String hint, List<?> list) {
                                                    DialogUtil.dismissGattDialog();
                                                }

                                                @Override
                                                public void onFail(int failcode, String failcontent, List<?> list) {
                                                    DialogUtil.dismissGattDialog();
                                                }
                                            });
                                        }
                                    });
                                    getButtons().set(j, button);
                                }
                            }
                        }
                        setButtons(getButtons());

                    } catch (JSONException e) {
                        LogUtils.d("Jas", "解析trigger错误");
                        e.printStackTrace();
                    }
                } else {
                    LogUtils.d("Jas", "面板版本太低");
                }
            } else {
                LogUtils.d("Jas", getMac() + "没有trigger表");
            }
            // Saves the device whether or not triggers were applied, provided the detail JSON
            // parsed.
            DataBaseUtil.saveBleDevice(PanelEuScene.this, false, null);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setDeviceDefaultName() {
        this.deviceName = BLEApplication.getInstance().getString(R.string.smart_switch);
    }

    @Override
    public String getDefaultName() {
        return BLEApplication.getInstance().getString(R.string.smart_switch);
    }

    /**
     * Cycles click-event numbers 4, 6 and 7: 4 becomes 7, 6 becomes 4 and 7 becomes 6, while other
     * values pass through. Each check tests the original msgType, so 4 maps to 7 and is not mapped
     * again by the third check.
     */
    public int adjustButtonClickEventNum(int msgType) {

        int msgType2 = msgType;

        if (msgType == 4) {
            msgType2 = 7;
        }

        if (msgType == 6) {
            msgType2 = 4;
        }

        if (msgType == 7) {
            msgType2 = 6;
        }
        return msgType2;
    }
}
