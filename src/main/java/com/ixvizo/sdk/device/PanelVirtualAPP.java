/*
 * Defines a virtual four-button app panel for a room group. The constructor seeds buttons 0 to 3
 * with scene contents 11 to 14. setRoom derives a 12-character MAC from the stored opcode and the
 * room's group number. dealSeifBusiness merges saved button names from the detail JSON, binds each
 * matched button to call its scene on the room group, renames the device and saves it. The room
 * has to be set before dealSeifBusiness runs, because both the group numbers and the click actions
 * read getRoom().
 */
package com.ixvizo.sdk.device;

import com.google.gson.Gson;
import com.ixvizo.sdk.R;
import com.ixvizo.sdk.application.BLEApplication;
import com.ixvizo.sdk.bleinterface.IMsgCallBack;
import com.ixvizo.sdk.db.DataBaseUtil;
import com.ixvizo.sdk.manger.BusinessManager;
import com.ixvizo.sdk.model.Button;
import com.ixvizo.sdk.model.Room;
import com.ixvizo.sdk.util.DialogUtil;
import com.ixvizo.sdk.util.SPUtils;
import com.ixvizo.sdk.util.SKUUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 创建群组虚拟一对多的app开关
 */

public class PanelVirtualAPP extends PanelVirtual {
	/**
	 * setButtons replaces this list wholesale, so dealSeifBusiness works on whatever list was last
	 * set, which may not be the four defaults.
	 */
	private List<Button> buttons = new ArrayList<>();
	public PanelVirtualAPP() {
		setProductClass(SKUUtil.CLASS_APP_PANEL);
		setProductSku(SKUUtil.SKU_APP_PANEL);
		//默认有四个按键

		Button buttonScene1 = new Button();
		buttonScene1.setButtonNo(0);
		buttonScene1.setName(BLEApplication.getInstance().getString(R.string.button) + "1");
		buttonScene1.setDefaultName(BLEApplication.getInstance().getString(R.string.button) + "1");
		buttonScene1.setContent(11);
		buttonScene1.setMsgType(781);

		Button buttonScene2 = new Button();
		buttonScene2.setButtonNo(1);
		buttonScene2.setName(BLEApplication.getInstance().getString(R.string.button) + "2");
		buttonScene2.setDefaultName(BLEApplication.getInstance().getString(R.string.button) + "2");
		buttonScene2.setContent(12);
		buttonScene2.setMsgType(781);

		Button buttonScene3 = new Button();
		buttonScene3.setButtonNo(2);
		buttonScene3.setName(BLEApplication.getInstance().getString(R.string.button) + "3");
		buttonScene3.setDefaultName(BLEApplication.getInstance().getString(R.string.button) + "3");
		buttonScene3.setContent(13);
		buttonScene3.setMsgType(781);

		Button buttonScene4 = new Button();
		buttonScene4.setButtonNo(3);
		buttonScene4.setName(BLEApplication.getInstance().getString(R.string.button) + "4");
		buttonScene4.setDefaultName(BLEApplication.getInstance().getString(R.string.button) + "4");
		buttonScene4.setContent(14);
		buttonScene4.setMsgType(781);

		buttons.add(buttonScene1);
		buttons.add(buttonScene2);
		buttons.add(buttonScene3);
		buttons.add(buttonScene4);
	}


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
				// The nested scan pairs each current button with every stored entry by button
				// number. Only stored names carry over; content and message type keep their
				// current values, and a button with no stored match gets no click listener.
				for (int i=0;i<buttons.size();i++) {
					for (int j=0;j<array.length();j++) {
						Button oldBtn = new Gson().fromJson(array.get(j).toString(), Button.class);
						if (oldBtn.getButtonNo() == buttons.get(i).getButtonNo()) {
							buttons.get(i).setName(oldBtn.getName());
							if (getRoom() != null) {
								buttons.get(i).setGpNo(getRoom().getGpNo());
								// The index is copied for the anonymous listener, which reads
								// buttons and getRoom() at click time, so a later setButtons or
								// setRoom changes what a click sends.
								final int finalI = i;
								buttons.get(i).setOnClickListener(new Button.ClickListener() {
									@Override
									public void onClick() {
										// The loading dialog is dismissed in whichever callback
										// arrives, success or failure.
										BusinessManager.getInstance().allGroupCallScene(getRoom().getGpNo(), buttons.get(finalI).getContent(), new IMsgCallBack() {
											@Override
											public void onSuccess(int succode, String content, List<?> objects) {
												DialogUtil.dismissGattDialog();
											}

											@Override
											public void onFail(int failcode, String content, List<?> objects) {
												DialogUtil.dismissGattDialog();
											}
										});

									}
								});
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
			// The string is padded with F up to 12 characters; e.g. opcode A1B2C3 and group 7 give
			// A1B2C37, then A1B2C37FFFFF. A string of 12 or more characters is kept as is.
			if (panelMac.length() < 12) {
				for (int i = panelMac.length(); i < 12; i++) {
					panelMac += "F";
				}
			}
			setMac(panelMac);
		}
	}

	@Override
	public String getDefaultName() {
		return "appPanle";
	}
}
