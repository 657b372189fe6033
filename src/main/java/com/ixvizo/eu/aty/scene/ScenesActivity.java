/*
 * Scene menu with four entries: panel, app, auto and daylight. initData enables the panel row only
 * if the current room has PanelEuScene devices. It enables the auto and daylight rows only if a
 * SensorMotionDaylight is found, and records that in hasDaylightSensor. Each click handler except
 * the panel one first calls CHOOSE() on the first device from a class and SKU query, then forwards
 * to the matching scene screen. The auto and daylight handlers check hasDaylightSensor again
 * before doing so.
 */
package com.ixvizo.eu.aty.scene;

import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixvizo.eu.R;
import com.ixvizo.eu.aty.base.BaseEuActivity;
import com.ixvizo.eu.aty.scene.app.AppScenesActivity;
import com.ixvizo.eu.aty.scene.auto.AutoScenesActivity;
import com.ixvizo.eu.aty.scene.daylight.DayLightScenesActivity;
import com.ixvizo.eu.aty.scene.panel.PanelScenesActivity;
import com.ixvizo.eu.callback.AppCmdCallback;
import com.ixvizo.eu.callback.CmdMsgCallback;
import com.ixvizo.eu.callback.RunAction;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.device.PanelEuScene;
import com.ixvizo.sdk.device.SensorMotionDaylight;
import com.ixvizo.sdk.manger.PublicManager;
import com.ixvizo.sdk.util.SKUUtil;
import com.renvinix.znlib.common.MyToast;

import java.util.List;

public class ScenesActivity extends BaseEuActivity {
	@Bind(R.id.rl_panel)
	RelativeLayout panel_scene_layout;
	@Bind(R.id.rl_app)
	RelativeLayout app_scene_layout;
	@Bind(R.id.rl_auto)
	RelativeLayout auto_scene_layout;
	@Bind(R.id.rl_daylight)
	RelativeLayout daylight_scene_layout;

	@Bind(R.id.scene_panel_txt)
	TextView panelTxt;
	@Bind(R.id.scene_app_txt)
	TextView appTxt;
	@Bind(R.id.scene_auto_txt)
	TextView autoTxt;
	@Bind(R.id.scene_daylight_txt)
	TextView daylightTxt;

	private List<BaseControlDevice> panels;
	/**
	 * Only initData sets this to true, and nothing in this class sets it back to false.
	 */
	private boolean hasDaylightSensor = false; //是否有带日照亮度的感应器

	@Override
	public void initView() {
		setContentView(R.layout.activity_scenes);
		ButterKnife.bind(this);
	}

	@Override
	public void initTitleBar() {
		setTitle(getString(R.string.scenes));
		setLeftButtonDefaultClick();
	}
	@Override
	public void initData() {
		super.initData();
		//判断是否有集中面板
		panels = new PublicManager().GET_CURRENT_ROOM().REFRESH_DATA(PanelEuScene.class);
		// The row and its text are enabled together so the text style matches whether the row can
		// be clicked.
		if (panels.size() > 0) {
			panel_scene_layout.setEnabled(true);
			panelTxt.setEnabled(true);
		} else {
			panel_scene_layout.setEnabled(false);
			panelTxt.setEnabled(false);
		}
		//判断是否有亮度感应器设备
		List<BaseControlDevice> sensors = new PublicManager().GET_CURRENT_ROOM().REFRESH_DATA(true, (short) 0, (short) 0);
		// The loop stops at the first SensorMotionDaylight. One such sensor is enough to unlock
		// both the auto and daylight rows.
		for (int i = 0; i < sensors.size(); i++) {
			if (sensors.get(i) instanceof SensorMotionDaylight) {
				hasDaylightSensor = true;
				break;
			}
		}
		//只有有亮度感应器才能设置自动模式
		if (hasDaylightSensor) {
			auto_scene_layout.setEnabled(true);
			autoTxt.setEnabled(true);
			daylight_scene_layout.setEnabled(true);
			daylightTxt.setEnabled(true);
		} else {
			auto_scene_layout.setEnabled(false);
			autoTxt.setEnabled(false);
			daylight_scene_layout.setEnabled(false);
			daylightTxt.setEnabled(false);
		}

	}
	@OnClick(R.id.rl_panel)
	public void onPanelClick()
	{
		// There is no device check here. When initData has disabled this row, Android does not
		// deliver clicks to it.
		forward(PanelScenesActivity.class);

	}

	/**
	 * Calls CHOOSE() on the first device returned for arguments 6, 6 before opening the screen.
	 * Does nothing if that query returns no device.
	 */
	@OnClick(R.id.rl_app)
	public void onAppClicked() {
		List<BaseControlDevice> appDevices = new PublicManager().GET_CURRENT_ROOM().REFRESH_DATA(false, SKUUtil.CLASS_APP_PANEL, SKUUtil.SKU_APP_PANEL);
		if (appDevices.isEmpty()) {
			return;
		}
		appDevices.get(0).CHOOSE();
		forward(AppScenesActivity.class);
	}

	//连接设备
	private void connectDeviceDetail() {
		// This runs the connect command. On success it chooses the first app panel and opens
		// AppScenesActivity, the same end result as onAppClicked.
		sendCmd(new RunAction() {
			@Override
			public void run(CmdMsgCallback callback) throws Exception {
				new PublicManager().SEND_CONNECT_DEVICE_DETAIL(callback);
			}
		}, new AppCmdCallback.Callback() {
			@Override
			public void success(int code, String msg, List<?> actions) {
				// get(0) is called without an empty check, so the query must return at least one
				// app panel.
				new PublicManager().GET_CURRENT_ROOM().REFRESH_DATA(false, SKUUtil.CLASS_APP_PANEL, SKUUtil.SKU_APP_PANEL).get(0).CHOOSE();
				forward(AppScenesActivity.class);
			}

			@Override
			public void fail(int code, String msg, List<?> actions) {
				cmdFailDialog(code);
			}
		});
	}
	@OnClick(R.id.rl_auto)
	public void onAutoClick() {
		// This repeats the check behind the row's disabled state and shows a toast instead of
		// opening the screen.
		if (!hasDaylightSensor) {
			MyToast.showShort(R.string.please_hav_a_sensor_first);
			return;
		} else {
			// A daylight sensor only unlocks this path. The virtual panel query must still return
			// at least one device, or get(0) throws.
			new PublicManager().GET_CURRENT_ROOM().REFRESH_DATA(false, SKUUtil.CLASS_VIRTUAL_PANEL, SKUUtil.SKU_VIRTUAL_PANEL).get(0).CHOOSE();
			forward(AutoScenesActivity.class);
		}
	}

	@OnClick(R.id.rl_daylight)
	public void onDaylight() {
		if (!hasDaylightSensor) {
			MyToast.showShort(R.string.please_hav_a_sensor_first);
			return;
		} else {
			List<BaseControlDevice> daylightPanelList = new PublicManager().GET_CURRENT_ROOM().REFRESH_DATA(false, SKUUtil.CLASS_DAYLIGHT_PANEL, SKUUtil.SKU_DAYLIGHT_PANEL);
			// As in onAutoClick, at least one daylight panel must exist before CHOOSE() and the
			// forward.
			daylightPanelList.get(0).CHOOSE();
			forward(DayLightScenesActivity.class);
		}
	}
}
