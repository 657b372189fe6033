/*
 * Defines a virtual daylight panel for a room group with four ButtonDaylight entries. Button 0 is
 * named and carries content 20 and a rule instance id, while buttons 1 to 3 carry only message
 * types and, for 2 and 3, an enable flag. dealSeifBusiness restores each button's saved name and
 * rule instance id from the detail JSON, stamps the room's group number, renames the device and
 * saves it. setRoom derives a 12-character MAC padded with D.
 */
package com.ixvizo.sdk.device;

import com.google.gson.Gson;
import com.ixvizo.sdk.R;
import com.ixvizo.sdk.application.BLEApplication;
import com.ixvizo.sdk.db.DataBaseUtil;
import com.ixvizo.sdk.model.Button;
import com.ixvizo.sdk.model.ButtonDaylight;
import com.ixvizo.sdk.model.Room;
import com.ixvizo.sdk.util.SPUtils;
import com.ixvizo.sdk.util.SKUUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class PanelVirtualDaylight extends PanelVirtual {
	public PanelVirtualDaylight() {
		setProductClass(SKUUtil.CLASS_DAYLIGHT_PANEL);
		setProductSku(SKUUtil.SKU_DAYLIGHT_PANEL);
		//默认有4个按键
		ButtonDaylight buttonDaylight1 = new ButtonDaylight();
		buttonDaylight1.setButtonNo(0);
		buttonDaylight1.setName(BLEApplication.getInstance().getString(R.string.daylight));
		buttonDaylight1.setDefaultName(BLEApplication.getInstance().getString(R.string.daylight));
		buttonDaylight1.setMsgType(1);
		buttonDaylight1.setContent(20);
		buttonDaylight1.setRuleInstID(0);

		ButtonDaylight buttonDaylight2 = new ButtonDaylight();
		buttonDaylight2.setButtonNo(1);
		buttonDaylight2.setMsgType(563);

		ButtonDaylight buttonDaylight3 = new ButtonDaylight();
		buttonDaylight3.setButtonNo(2);
		buttonDaylight3.setMsgType(557);
		buttonDaylight3.setEnable(true);

		ButtonDaylight buttonDaylight4 = new ButtonDaylight();
		buttonDaylight4.setButtonNo(3);
		buttonDaylight4.setMsgType(557);
		buttonDaylight4.setEnable(false);


		buttons.add(buttonDaylight1);
		buttons.add(buttonDaylight2);
		buttons.add(buttonDaylight3);
		buttons.add(buttonDaylight4);
	}

	/**
	 * This field is declared after the constructor but initialised first, because Java runs field
	 * initialisers before the constructor body, so the adds above find a non-null list.
	 */
	private List<Button> buttons = new ArrayList<>();

	@Override
	public List<Button> getButtons() {
		return buttons;
	}

	@Override
	public void setButtons(List<Button> buttons) {
		this.buttons = buttons;
	}

	@Override
	public void dealSeifBusiness() {
		try {
			if (getDetailJson() != null) {
				JSONArray array = new JSONArray(getDetailJson());
				for (int i=0;i<buttons.size();i++) {
					for (int j=0;j<array.length();j++) {
						// Each stored entry is parsed as ButtonDaylight so its rule instance id
						// survives. The instanceof check covers a list passed to setButtons that
						// holds plain Button objects; these still get their name restored.
						ButtonDaylight oldBtn = new Gson().fromJson(array.get(j).toString(), ButtonDaylight.class);
						if (oldBtn.getButtonNo() == buttons.get(i).getButtonNo()) {
							buttons.get(i).setName(oldBtn.getName());
							if (buttons.get(i) instanceof ButtonDaylight) {
								((ButtonDaylight) buttons.get(i)).setRuleInstID(oldBtn.getRuleInstID());
							}
							// Unlike the other virtual panels, no click listener is bound here;
							// only the group number is applied.
							if (getRoom() != null) {
								buttons.get(i).setGpNo(getRoom().getGpNo());
							}
						}
					}
				}
			}

			//设备名称为默认名称加房间ID
			if (getRoom() != null) {
				String areaName = getRoom().getRoomId() + "";
				setDeviceName(getDefaultName() + areaName);
			}

			//存储按键json
			String btns = new Gson().toJson(getButtons());
			setDetailJson(btns);

			DataBaseUtil.saveBleDevice(this, false, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setRoom(Room room) {
		super.setRoom(room);
		String op = (String) SPUtils.get("opcode", "");
		if (room != null) {
			String areaName = room.getGpNo() + "";
			String panelMac = op + areaName;
			// The string is padded with D up to 12 characters; e.g. opcode A1B2C3 and group 5 give
			// A1B2C35DDDDD.
			if (panelMac.length() < 12) {
				for (int i = panelMac.length(); i < 12; i++) {
					panelMac += "D";
				}
			}
			setMac(panelMac);
		}
	}

	@Override
	public String getDefaultName() {
		return "VirtualDayLightPanel";
	}
}
