/*
 * Defines a one-button virtual auto panel for a room group, with the same lifecycle as the app
 * panel. The constructor seeds button 0 with scene content 19, and setRoom derives a 12-character
 * MAC padded with V. dealSeifBusiness restores the saved name, binds the button to call its scene
 * on the room's group, renames the device from the room id and saves it.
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
 * 创建群组虚拟一对多的自动开关
 */

public class PanelVirtualAuto extends PanelVirtual {
	/**
	 * Holds the single default button until setButtons replaces the list; dealSeifBusiness
	 * iterates whatever list is current.
	 */
	private List<Button> buttons = new ArrayList<>();
	public PanelVirtualAuto() {
		setProductClass(SKUUtil.CLASS_VIRTUAL_PANEL);
		setProductSku(SKUUtil.SKU_VIRTUAL_PANEL);
		//默认有一个按键

		Button buttonScene1 = new Button();
		buttonScene1.setButtonNo(0);
		buttonScene1.setName(BLEApplication.getInstance().getString(R.string.auto));
		buttonScene1.setMsgType(781);
		buttonScene1.setDefaultName(BLEApplication.getInstance().getString(R.string.auto));
		buttonScene1.setContent(19);

		buttons.add(buttonScene1);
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
				// Stored entries are matched by button number, so with the default list only a
				// stored entry numbered 0 restores a name and gets the click action.
				for (int i=0;i<buttons.size();i++) {
					for (int j=0;j<array.length();j++) {
						Button oldBtn = new Gson().fromJson(array.get(j).toString(), Button.class);
						if (oldBtn.getButtonNo() == buttons.get(i).getButtonNo()) {
							buttons.get(i).setName(oldBtn.getName());
							if (getRoom() != null) {
								buttons.get(i).setGpNo(getRoom().getGpNo());
								final int finalI = i;
								buttons.get(i).setOnClickListener(new Button.ClickListener() {
									@Override
									public void onClick() {
										// Sends the clicked button's scene content (19 for the
										// default) to the room group number as read at click time,
										// then dismisses the dialog on either outcome.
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
			// Example: opcode A1B2C3 and group 42 give A1B2C342, padded to A1B2C342VVVV. Whenever
			// padding occurs, the V fill makes these MACs differ from app panels in the same
			// group, which pad with F.
			if (panelMac.length() < 12) {
				for (int i = panelMac.length(); i < 12; i++) {
					panelMac += "V";
				}
			}
			setMac(panelMac);
		}
	}

	@Override
	public String getDefaultName() {
		return "VirtualPanel";
	}
}
