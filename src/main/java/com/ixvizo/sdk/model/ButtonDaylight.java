/*
 * Extends the panel button with a rule instance id and an enable flag. refreshRuleId writes a new
 * rule id into the matching button of a panel. It then goes through the same save path as
 * Button.REFRESH_NAME: rebuild the JSON, resolve the room of a virtual panel, persist, and update
 * the list.
 */
package com.ixvizo.sdk.model;

import com.google.gson.Gson;
import com.ixvizo.sdk.db.DataBaseUtil;
import com.ixvizo.sdk.device.Panel;
import com.ixvizo.sdk.device.PanelVirtual;
import com.ixvizo.sdk.manger.DeviceManager;
import com.ixvizo.sdk.util.LogUtils;
import com.ixvizo.sdk.util.SPUtils;

public class ButtonDaylight extends Button {


    private int ruleInstID;
    private boolean enable;

    public int getRuleInstID() {
        return ruleInstID;
    }

    public void setRuleInstID(int ruleInstID) {
        this.ruleInstID = ruleInstID;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }


    /**
     * Each list entry with this button number is cast to ButtonDaylight, so a plain Button with
     * that number would throw ClassCastException.
     */
    public void refreshRuleId(Panel curPanel,int ruleInstID){
        for (int i = 0; i < curPanel.getButtons().size(); i++) {
            if (curPanel.getButtons().get(i).getButtonNo() == getButtonNo()) {
                ((ButtonDaylight)curPanel.getButtons().get(i)).setRuleInstID(ruleInstID);
            }
        }
        String detailJson = new Gson().toJson(curPanel.getButtons());
        curPanel.setDetailJson(detailJson);
        DeviceManager.getInstance().setCurrentDevice(curPanel);
        LogUtils.d("Jas", "存储的新恒照度面板详情: " + curPanel.getDetailJson());

        // Fills in a missing room for a virtual panel from its device name, the same way
        // Button.REFRESH_NAME does, before saving.
        if (curPanel instanceof PanelVirtual) {
            if (curPanel.getRoom() == null) {
                String deviceName = curPanel.getDeviceName();
                int length = curPanel.getDefaultName().length();
                int hhLength = ((String)SPUtils.get("opcode","")).length();
                deviceName =deviceName.substring(length + hhLength);
                Room room = DataBaseUtil.getRoomById(deviceName);
                if (room != null) {
                    curPanel.setRoom(room);
                }
            }
        }
        DataBaseUtil.saveBleDevice(curPanel, true, null);
        DeviceManager.getInstance().updateBleListItem(curPanel);
    }
}
