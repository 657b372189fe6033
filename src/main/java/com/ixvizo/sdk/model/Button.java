/*
 * Holds one panel button's number, names, group, content and message type. It can hand itself to
 * IftttManager as the current trigger. It also renames its matching entry inside a panel's button
 * list, then serialises that list to JSON and saves and refreshes the panel.
 */
package com.ixvizo.sdk.model;

import com.google.gson.Gson;
import com.ixvizo.sdk.db.DataBaseUtil;
import com.ixvizo.sdk.device.Panel;
import com.ixvizo.sdk.device.PanelVirtual;
import com.ixvizo.sdk.manger.DeviceManager;
import com.ixvizo.sdk.manger.IftttManager;
import com.ixvizo.sdk.util.LogUtils;
import com.ixvizo.sdk.util.SPUtils;

import java.io.Serializable;

public class Button implements Serializable {

    int buttonNo;
    String name;
    String defaultName;
    boolean isCommand;
    int gpNo;
    int content;
	private int msgType;
	int keyId;


	public void setContent(int content) {
		this.content = content;
	}

	public int getButtonNo() {
		return buttonNo;
	}

	public void setButtonNo(int buttonNo) {
		this.buttonNo = buttonNo;
	}

	public int getContent() {
		return content;
	}

	public int getGpNo() {
		return gpNo;
	}

	public void setGpNo(int gpNo) {
		this.gpNo = gpNo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Public and unset by default; BUTTON_CLICK calls it directly, so a listener must be set
	 * before a click is dispatched.
	 */
	public ClickListener listener;

	public void BUTTON_CLICK() {
		listener.onClick();
	}

	public void setOnClickListener(ClickListener listener) {
		this.listener = listener;
	}

	public interface ClickListener {
		void onClick();
	}
	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}
	public int getMsgType() {
		return msgType;
	}


	public String getDefaultName() {
		return defaultName;
	}

	public void setDefaultName(String defaultName) {
		this.defaultName = defaultName;
	}


	public boolean isCommand() {
		return isCommand;
	}

	public void setCommand(boolean command) {
		isCommand = command;
	}

	public int getKeyId() {
		return keyId;
	}

	public void setKeyId(int keyId) {
		this.keyId = keyId;
	}

	/**
	 * Cleared by REFRESH_NAME when a button's name is set back to its default name.
	 */
	boolean isCopyFromModule = false;

	public boolean isCopyFromModule() {
		return isCopyFromModule;
	}

	public void setCopyFromModule(boolean copyFromModule) {
		isCopyFromModule = copyFromModule;
	}

	public void SET_SCENE(){
		TriggerActionIfttt triggerActionIfttt = new TriggerActionIfttt();
		triggerActionIfttt.setButton(Button.this);
		IftttManager.getInstance().setCurrentIfttts(triggerActionIfttt);
	}

	/**
	 * Changes the list entries whose button number matches this one, not this object itself. The
	 * comparison uses this button's default name, ignoring case.
	 */
	public void REFRESH_NAME(Panel curPanel,String buttonName){
		for (int i = 0; i < curPanel.getButtons().size(); i++) {
			if (curPanel.getButtons().get(i).getButtonNo() == getButtonNo()) {
				curPanel.getButtons().get(i).setName(buttonName);
				if (buttonName.equalsIgnoreCase(getDefaultName())){
					curPanel.getButtons().get(i).setCopyFromModule(false);
				}
			}
		}

		// The whole button list is stored as the panel's detail JSON, so a rename is persisted by
		// rewriting every button.
		String detailJson = new Gson().toJson(curPanel.getButtons());
		curPanel.setDetailJson(detailJson);
		DeviceManager.getInstance().setCurrentDevice(curPanel);
		LogUtils.d("Jas", "存储的新设备详情: " + curPanel.getDetailJson());

		if (curPanel instanceof PanelVirtual) {
			if (curPanel.getRoom() == null) {
				String deviceName = curPanel.getDeviceName();
				int length = curPanel.getDefaultName().length();
				int hhLength = ((String)SPUtils.get("opcode","")).length();
				// Drops a prefix whose length is the default name plus the stored "opcode" string.
				// For example, with a default name of "Panel" (5) and an opcode "AB" (2),
				// "PanelAB12" becomes room id "12". A shorter name throws
				// StringIndexOutOfBoundsException.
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
