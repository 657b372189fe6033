/*
 * Shows and changes the delay time of the current motion sensor and, for microwave sensors, its
 * sensitivity. initData fetches the device, and query reads its settings through sendCmd. Each
 * reply fills delayTime and sensibility, updates the text views and selects normal or test mode in
 * the radio group. Picking a radio button sends a new delay to the sensor. Tapping a row opens an
 * editing screen whose result comes back through dataChangeHander. Every failure shows an error
 * dialog and, after repeated 919 failures with GPS off, offers to open location settings.
 */
package com.ixvizo.eu.aty;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixvizo.eu.R;
import com.ixvizo.eu.aty.base.BaseEuActivity;
import com.ixvizo.eu.callback.AppCmdCallback;
import com.ixvizo.eu.callback.CmdMsgCallback;
import com.ixvizo.eu.callback.RunAction;
import com.ixvizo.eu.util.SharedPreferencesUtils;
import com.ixvizo.eu.view.dialog.CommonDialog;
import com.ixvizo.sdk.device.SensorMotionDaylight;
import com.ixvizo.sdk.device.SensorMotionDaylightMicrowave;
import com.ixvizo.sdk.manger.PublicManager;
import com.ixvizo.sdk.util.PhoneUtil;

import java.util.List;

/**
 * Subclasses may change normalTime before initData and override query; device must be set before
 * any command is sent.
 */
public class ParamSettingActivity extends BaseEuActivity {
	protected LinearLayout delayTimeLayout;
	private RadioGroup radioGroup;
	private TextView delayTimeTxt;
	/**
	 * Made visible by query only for microwave devices; it is protected so subclasses can show it
	 * as well.
	 */
	protected LinearLayout mSensibilityLayout;
	private TextView mSensibilityValueTxt;
	/**
	 * Arrow on the delay row, shown by setMode only in normal mode.
	 */
	private ImageView delayTimeNextImg;
	// 灵敏度字段
	private int sensibility;
	// 延时时间
	protected int delayTime = 0;
	// 普通模式默认时间
	protected int normalTime = 900;
	// 检测模式默认时间
	protected int testDelayTime = 5;
	// 子类基于当前操作对象进行业务操作 所以必须初始化
	public SensorMotionDaylight device;

	@Override
	public void initTitleBar() {
		setLeftButtonDefaultClick();
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_param_set);
		delayTimeLayout = (LinearLayout) findViewById(R.id.param_set_delay_time_rl);
		radioGroup = (RadioGroup) findViewById(R.id.param_set_radiogroup);
		delayTimeTxt = (TextView) findViewById(R.id.param_set_delay_time_txt);
		delayTimeNextImg = (ImageView) findViewById(R.id.param_set_delay_time_img);
		mSensibilityLayout = (LinearLayout) findViewById(R.id.param_set_sensibility_rl);
		mSensibilityValueTxt = (TextView) findViewById(R.id.param_set_sensibility_txt);
	}

	@Override
	public void initData() {
		super.initData();
		// Every command on this screen uses this device, and the cast requires the current device
		// to be a SensorMotionDaylight.
		device = ((SensorMotionDaylight) new PublicManager().GET_CURRENT_DEVICE());

		query();
	}

	protected void query() {
		// Only the microwave variant has a sensitivity, so only it gets that row and the combined
		// smart-parameter query; other sensors read just their delay.
		if (device instanceof SensorMotionDaylightMicrowave) {
			mSensibilityLayout.setVisibility(View.VISIBLE);
			querySmartParam(device.SUPPORT_SMART_PARAM_KEYS);
		} else {
			getSensorDelay();
		}
	}

	@Override
	public void initEvent() {

		delayTimeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// A delayTime of 0 means no value is known, so the editor starts from normalTime,
				// which is 900 seconds unless a subclass changes it.
				if (delayTime == 0) {
					bundle.putInt("delayTime", normalTime);
				} else {
					bundle.putInt("delayTime", delayTime);
				}
				forward(ParamDelayTimeActivity.class, bundle);
			}

		});

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup aRadioGroup, int id) {
				int radioId = radioGroup.getCheckedRadioButtonId();
				// Acting only while the clicked button is pressed keeps checks made from code, as
				// in setMode, from sending a command.
				if (aRadioGroup.findViewById(id).isPressed()) {
					if (radioId == R.id.param_set_normal_rbtn) {
						setDelayTime(true);
					} else if (radioId == R.id.param_set_test_rbtn) {
						setDelayTime(false);
					}
				}
			}
		});

		mSensibilityLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("sensibility", sensibility);
				forward(ParamSensibilityActivity.class, bundle);
			}
		});
	}

	/**
	 * Receives results from the editing screens: tag 0x10 carries a new delay under delay_time,
	 * and tag 0x15 carries a new sensitivity under sensibility_value.
	 */
	@Override
	public void dataChangeHander(int tag, Bundle b) {
		super.dataChangeHander(tag, b);
		switch (tag) {
			case 0x10:
				delayTime = b.getInt("delay_time");
				setDelayTimeContent(String.valueOf(delayTime));
				break;
			case 0x15:
				sensibility = b.getInt("sensibility_value");
				sensibilityToString(sensibility);
				break;

			default:
				break;
		}
	}

	/**
	 * Selects a radio button without sending anything; the delay row can be edited only in normal
	 * mode, because test mode uses the fixed testDelayTime.
	 */
	private void setMode(boolean isNormal) {
		if (isNormal) {
			radioGroup.check(R.id.param_set_normal_rbtn);
			delayTimeLayout.setEnabled(true);
			delayTimeNextImg.setVisibility(View.VISIBLE);
		} else {
			radioGroup.check(R.id.param_set_test_rbtn);
			delayTimeLayout.setEnabled(false);
			delayTimeNextImg.setVisibility(View.GONE);
		}
	}

	/**
	 * Sends normalTime or testDelayTime to the sensor; delayTime and the radio group change only
	 * after the device confirms.
	 */
	private void setDelayTime(final boolean isNormal) {
		sendCmd(new RunAction() {
			@Override
			public void run(CmdMsgCallback callback) throws Exception {
				new PublicManager().SEND_PIR_SENSOR_DELAY_TIME(device,
						isNormal ? normalTime : testDelayTime, callback);
			}
		}, new AppCmdCallback.Callback() {
			@Override
			public void success(int succode, String content, List<?> objects) {
				if (isNormal) {
					delayTime = normalTime;
				} else {
					delayTime = testDelayTime;
				}
				setMode(isNormal);
				setDelayTimeContent(String.valueOf(delayTime));
			}

			@Override
			public void fail(int failcode, String content, List<?> objects) {
				// On failure the opposite button is checked again, which undoes the user's pick in
				// the radio group.
				setMode(!isNormal);
				String dialogDesc;
				if (failcode == 901) {
					dialogDesc = String.format(
							getString(R.string.tip_cmd_setting_failed),
							failcode);
				} else if (failcode == 902) {
					dialogDesc = String.format(
							getString(R.string.tip_cmd_no_available_ble_devices),
							failcode);
				} else if (failcode == 919) {
					// count is shared with the other failure handlers, so 919 failures from any
					// command on this screen add up toward the GPS prompt.
					count++;
					dialogDesc = String.format(
							getString(R.string.tip_cmd_no_available_ble_devices),
							failcode);
				} else if (failcode == 903) {
					dialogDesc = String.format(
							getString(R.string.tip_cmd_gatt_connection_failed),
							failcode);
				} else {
					dialogDesc = String.format(
							getString(R.string.tip_cmd_normal_failed),
							failcode);
				}

				// 常规错误提示
				new CommonDialog(ParamSettingActivity.this, dialogDesc, R.string.ok)
						.createDialog().show();

				Boolean noShowLater = (Boolean) SharedPreferencesUtils.getParam(
						ParamSettingActivity.this, "isshowhint", false);

				// The GPS prompt needs GPS off, no earlier choice of no more hints, and at least
				// two 919 failures; count is then reset, so the prompt waits for two more.
				if (!PhoneUtil.isOPenGPS() && !noShowLater && count >= 2) {

					new CommonDialog(ParamSettingActivity.this,
							R.string.tip_opengps, R.string.ok, R.string.cancel,
							R.string.nomorehints)
							.setOnLeftClickListener(
									new CommonDialog.DialogLeftListener() {

										@Override
										public void dialogLeftBtnListener(String btnType,
												DialogInterface dialogInterface, int which) {
											Intent intent = new Intent(
													Settings.ACTION_LOCATION_SOURCE_SETTINGS);
											startActivity(intent);
										}

									})
							.setDialogHintListener(
									new CommonDialog.DialogHintListener() {

										@Override
										public void dialogHintBtnListener(String btnType,
												DialogInterface dialogInterface, boolean ischeck) {
											// Stores the checkbox state; a stored true suppresses
											// the GPS prompt in every failure handler of this
											// screen.
											SharedPreferencesUtils.setParam(
													ParamSettingActivity.this, "isshowhint",
													ischeck);
										}
									}).createDialog().show();
					count = 0;
				}

			}
		}, R.string.tip_setting);
	}

	/**
	 * Used for sensors without a microwave part; the reply text is parsed as the delay in seconds.
	 */
	private void getSensorDelay() {
		sendCmd(new RunAction() {
			@Override
			public void run(CmdMsgCallback callback) throws Exception {
				new PublicManager().SEND_READ_SENSOR_DELAYTIME(device, callback);
			}
		}, new AppCmdCallback.Callback() {
			@Override
			public void success(int succode, String content, List<?> objects) {
				setDelayTimeContent(content);
				// The mode is inferred from the delay: exactly testDelayTime (5) means test mode,
				// and any other value, 0 included, means normal mode.
				if (delayTime == testDelayTime) {
					setMode(false);
				} else {
					setMode(true);
				}
			}

			@Override
			public void fail(int failcode, String content, List<?> objects) {
				// The failure content goes through the same parsing, so an empty reply shows the
				// placeholder and leaves delayTime at 0.
				setDelayTimeContent(content);
				if (delayTime == testDelayTime) {
					setMode(false);
				} else {
					setMode(true);
				}
				String dialogDesc;
				if (failcode == 901) {
					dialogDesc = String.format(
							getString(R.string.tip_cmd_query_failed),
							failcode);
				} else if (failcode == 902) {
					dialogDesc = String.format(
							getString(R.string.tip_cmd_no_available_ble_devices),
							failcode);
				} else if (failcode == 919) {
					count++;
					dialogDesc = String.format(
							getString(R.string.tip_cmd_no_available_ble_devices),
							failcode);
				} else if (failcode == 903) {
					dialogDesc = String.format(
							getString(R.string.tip_cmd_gatt_connection_failed),
							failcode);
				} else {
					dialogDesc = String.format(
							getString(R.string.tip_cmd_normal_failed),
							failcode);
				}

				// 常规错误提示
				new CommonDialog(ParamSettingActivity.this, dialogDesc, R.string.ok)
						.createDialog().show();

				Boolean noShowLater = (Boolean) SharedPreferencesUtils.getParam(
						ParamSettingActivity.this, "isshowhint", false);

				if (!PhoneUtil.isOPenGPS() && !noShowLater && count >= 2) {

					new CommonDialog(ParamSettingActivity.this,
							R.string.tip_opengps, R.string.ok, R.string.cancel,
							R.string.nomorehints)
							.setOnLeftClickListener(
									new CommonDialog.DialogLeftListener() {

										@Override
										public void dialogLeftBtnListener(String btnType,
												DialogInterface dialogInterface, int which) {
											Intent intent = new Intent(
													Settings.ACTION_LOCATION_SOURCE_SETTINGS);
											startActivity(intent);
										}

									})
							.setDialogHintListener(
									new CommonDialog.DialogHintListener() {

										@Override
										public void dialogHintBtnListener(String btnType,
												DialogInterface dialogInterface, boolean ischeck) {
											SharedPreferencesUtils.setParam(
													ParamSettingActivity.this, "isshowhint",
													ischeck);
										}
									}).createDialog().show();
					count = 0;
				}

			}
		}, R.string.tip_querying);
	}

	/**
	 * Parses content as seconds into delayTime and formats it: 45 shows as seconds, 900 as 15
	 * minutes, and 90 as 1 minute plus 30 seconds. An empty content or 0 shows the two_line
	 * placeholder as minutes.
	 */
	private void setDelayTimeContent(String content) {
		if (TextUtils.isEmpty(content) || Integer.valueOf(content) == 0) {
			delayTime = 0;
			delayTimeTxt.setText(String.format(getString(R.string.percent_minute),
					getString(R.string.two_line)));
		} else {
			delayTime = Integer.valueOf(content);

			if (delayTime < 60) {
				delayTimeTxt.setText(String.format(getString(R.string.second),
						String.valueOf(delayTime)));
			} else {
				int min = delayTime / 60;
				int second = delayTime % 60;
				if (second == 0) {
					delayTimeTxt.setText(String.format(getString(R.string.percent_minute),
							String.valueOf(min)));
				} else {
					String timeContent = String.format(
							getString(R.string.percent_minute), String.valueOf(min))
							+ String.format(getString(R.string.second),
									String.valueOf(second));
					delayTimeTxt.setText(timeContent);
				}

			}
		}
	}

	/**
	 * Without a reply the sensitivity falls back to 5, which sensibilityToString labels as middle,
	 * and a placeholder is shown; with a reply it is read from the device object.
	 */
	private void setSensibilityValue(boolean isCallback) {
		if (!isCallback) {
			sensibility = 5;
			mSensibilityValueTxt.setText(R.string.two_line);
		} else {
			sensibility = ((SensorMotionDaylightMicrowave) device).getSensibility();
			sensibilityToString(sensibility);
		}
	}

	private void setDelayTimeValue(boolean isCallback) {
		// delayTime comes from the device in both cases, so the mode choice in querySmartParam
		// uses it even when only the placeholder text is shown.
		delayTime = device.getDelayTime();
		if (!isCallback) {
			delayTimeTxt.setText(String.format(getString(R.string.percent_minute),
					getString(R.string.two_line)));
		} else {
			if (delayTime < 60) {
				delayTimeTxt.setText(String.format(getString(R.string.second),
						String.valueOf(delayTime)));
			} else {
				int min = delayTime / 60;
				int second = delayTime % 60;
				if (second == 0) {
					delayTimeTxt.setText(String.format(getString(R.string.percent_minute),
							String.valueOf(min)));
				} else {
					String timeContent = String.format(
							getString(R.string.percent_minute), String.valueOf(min))
							+ String.format(getString(R.string.second),
									String.valueOf(second));
					delayTimeTxt.setText(timeContent);
				}
			}
		}
	}

	/**
	 * Reads sensitivity and delay together for the keys in params.
	 */
	protected void querySmartParam(final byte[] params) {
		sendCmd(new RunAction() {
			@Override
			public void run(CmdMsgCallback callback) throws Exception {
				new PublicManager().querySmartDeviceParam(device, params, callback);
			}
		}, new AppCmdCallback.Callback() {
			@Override
			public void success(int succode, String content, List<?> objects) {
				// setDelayTimeValue must run before the mode check below, because that check reads
				// the delayTime it sets.
				setSensibilityValue(true);
				setDelayTimeValue(true);
				if (delayTime == testDelayTime) {
					setMode(false);
				} else {
					setMode(true);
				}
			}

			@Override
			public void fail(int failcode, String content, List<?> objects) {
				setDelayTimeValue(false);
				setSensibilityValue(false);
				if (delayTime == testDelayTime) {
					setMode(false);
				} else {
					setMode(true);
				}
				String dialogDesc;
				// Code 917 is handled only here, with a message of its own for the smart-parameter
				// query.
				if (failcode == 917) {
					dialogDesc = String.format(
							getString(R.string.dialog_smart_param_fail),
							failcode);
				} else if (failcode == 901) {
					dialogDesc = String.format(
							getString(R.string.tip_cmd_query_failed),
							failcode);
				} else if (failcode == 902) {
					dialogDesc = String.format(
							getString(R.string.tip_cmd_no_available_ble_devices),
							failcode);
				} else if (failcode == 919) {
					count++;
					dialogDesc = String.format(
							getString(R.string.tip_cmd_no_available_ble_devices),
							failcode);
				} else if (failcode == 903) {
					dialogDesc = String.format(
							getString(R.string.tip_cmd_gatt_connection_failed),
							failcode);
				} else {
					dialogDesc = String.format(
							getString(R.string.tip_cmd_normal_failed),
							failcode);
				}
				// 常规错误提示
				new CommonDialog(ParamSettingActivity.this, dialogDesc, R.string.ok)
						.createDialog().show();

				Boolean noShowLater = (Boolean) SharedPreferencesUtils.getParam(
						ParamSettingActivity.this, "isshowhint", false);

				if (!PhoneUtil.isOPenGPS() && !noShowLater && count >= 2) {

					new CommonDialog(ParamSettingActivity.this,
							R.string.tip_opengps, R.string.ok, R.string.cancel,
							R.string.nomorehints)
							.setOnLeftClickListener(
									new CommonDialog.DialogLeftListener() {

										@Override
										public void dialogLeftBtnListener(String btnType,
												DialogInterface dialogInterface, int which) {
											Intent intent = new Intent(
													Settings.ACTION_LOCATION_SOURCE_SETTINGS);
											startActivity(intent);
										}

									})
							.setDialogHintListener(
									new CommonDialog.DialogHintListener() {

										@Override
										public void dialogHintBtnListener(String btnType,
												DialogInterface dialogInterface, boolean ischeck) {
											SharedPreferencesUtils.setParam(
													ParamSettingActivity.this, "isshowhint",
													ischeck);
										}
									}).createDialog().show();
					count = 0;
				}

			}
		}, R.string.tip_querying);
	}

	private void sensibilityToString(int sensibility) {
		// Maps the level to three labels: 8 and above is high, 5 to 7 is middle, and below 5 is
		// low.
		if (sensibility >= 8) {
			mSensibilityValueTxt.setText(R.string.label_high_sensibility);
		} else if (sensibility >= 5) {
			mSensibilityValueTxt.setText(R.string.label_middle_sensibility);
		} else {
			mSensibilityValueTxt.setText(R.string.label_low_sensibility);
		}
	}
}
