/*
 * Lists rooms as areas in a pull-to-refresh list, with per-area on/off, all-on/all-off and, for
 * installers, an add-area button. refreshList and aysnRefreshList refill the one areaList the
 * adapter holds; they are triggered by initData, a swipe and dataChangeHander. Commands go through
 * sendCmd with a RunAction and a callback that shows failures in dialogs. initData also fetches
 * the latest app version and shows an upgrade dialog on a background thread with its own Looper,
 * which onDestroy quits. onResume starts a device-detail connection when GATT is down, guarded by
 * isConnectDeviceDetail.
 */
package com.ixvizo.eu.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixvizo.eu.R;
import com.ixvizo.eu.adapter.AreaAdapter;
import com.ixvizo.eu.aty.AreaActivity;
import com.ixvizo.eu.aty.base.BaseEuFragment;
import com.ixvizo.eu.aty.base.BaseEuFragmentActivity;
import com.ixvizo.eu.aty.name.CreateAreaActivity;
import com.ixvizo.eu.callback.AppCmdCallback;
import com.ixvizo.eu.callback.CmdMsgCallback;
import com.ixvizo.eu.callback.RunAction;
import com.ixvizo.eu.entity.ChannelEntity;
import com.ixvizo.eu.mode.PublicOperation;
import com.ixvizo.eu.mode.UserOperation;
import com.ixvizo.eu.util.AppMarketUtils;
import com.ixvizo.eu.util.ListUtil;
import com.ixvizo.eu.util.RecyclerViewAndRefresh;
import com.ixvizo.eu.util.SharedPreferencesUtils;
import com.ixvizo.eu.util.UploadData;
import com.ixvizo.eu.view.dialog.CommonDialog;
import com.ixvizo.sdk.bleinterface.IHttpCallBack;
import com.ixvizo.sdk.manger.PublicManager;
import com.ixvizo.sdk.model.Room;
import com.ixvizo.sdk.util.PhoneUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AreaFragment extends BaseEuFragment {

	private TextView noDataTxt;
	private RecyclerView recyclerView;
	private Button allOnBtn, allOffBtn;
	private Button addAreaBtn;
	private SwipeRefreshLayout swipeRefreshLayout;

	private AreaAdapter adapter;
	/**
	 * Created once and handed to AreaAdapter, so refreshes must clear and refill this same
	 * instance rather than assign a new list.
	 */
	private List<Room> areaList = new ArrayList<>();
	private Context context;
	private View includevoicetepcct;
	/**
	 * Stops onResume from starting a second device-detail connection; set before connecting and
	 * cleared on success or when the failure dialog's button is pressed.
	 */
	private boolean isConnectDeviceDetail = false;
	/**
	 * Latest version from the server, written on the update thread and saved with the "no more
	 * hints" choice.
	 */
	private String newVersion = "";
	/**
	 * Looper of the update-check thread, kept so onDestroy can quit it; volatile because that
	 * thread writes it and the main thread reads it.
	 */
	private volatile Looper updateLooper;

	@Override
	protected android.view.View initFragmentView() {
		android.view.View view = getInflater().inflate(R.layout.fragment_area, null);
		// Kept for the adapter, the list setup and the market helpers used by the upgrade dialog.
		context = getContext();

		allOnBtn = (Button) view.findViewById(R.id.control_all_on_btn);
		allOffBtn = (Button) view.findViewById(R.id.control_all_off_btn);
		noDataTxt = (TextView) view.findViewById(R.id.recyclerview_no_data_txt);
		swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefreshlayout);
		recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
		addAreaBtn = (Button) view.findViewById(R.id.area_add_area_btn);

		// Only installers get the add button made visible; for others it keeps the visibility set
		// in the layout.
		if (UserOperation.isInstaller()) addAreaBtn.setVisibility(android.view.View.VISIBLE);

		RecyclerViewAndRefresh.setRecyclerViewAndRefresh(context, recyclerView, swipeRefreshLayout, false, false);
		adapter = new AreaAdapter(context, areaList);
		recyclerView.setAdapter(adapter);
		return view;
	}

	@Override
	public void initData() {
		super.initData();

		// The list is filled from local data before the network update check replies.
		refreshList();
		new PublicManager().iCheckAPPCanUpdate(new IHttpCallBack() {
			@Override
			public void onSuccess(JSONObject jsonObject, final String msg) {
				// Parsing and the dialog run on a new thread, which then blocks in Looper.loop()
				// while the dialog is up.
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject obj = null;

							obj = new JSONObject(msg);
							newVersion = obj.getString("latestVersion");
							// This local shadows the callback's msg parameter, already parsed on
							// the line above; from here msg is the reply's own "msg" field, the
							// text shown in the upgrade dialog.
							String msg = obj.getString("msg");
							// 子线程中弹出对话框需要先准备Looper
							Looper.prepare();
							// Set false only when the dialog is suppressed, so the thread then
							// ends without entering the loop.
							boolean dialogShown = true;

							Boolean isLater;
							// 缓存弹框是否选的“下次不再提醒”
							isLater = (Boolean) SharedPreferencesUtils.getParam(getContext(), "isshowupdate", false);

							// Defaulting to newVersion makes a never-saved version count as a
							// match, and with isLater also defaulting to false a first check shows
							// the dialog. Example: "no more hints" saved for the same version as
							// latestVersion skips it, while a different latestVersion shows it
							// again.
							String version = (String) SharedPreferencesUtils.getParam(getContext(), "isshowupdate_version", newVersion);

							if (version.equals("")) {
								initUpgradeDialog(918, msg);
							} else {
								if (newVersion.equals(version)) {// 缓存的版本号与服务器返回的版本号一致时
									// 如果上次选的是"下次不再提醒"则不弹出
									if (isLater) {
										dialogShown = false;
									} else {
										initUpgradeDialog(918, msg);
									}
								} else {// 缓存的版本号与服务器返回的版本号不一致，则弹出对话框
									initUpgradeDialog(918, msg);
								}
							}

							// Looper.loop()会让Looper开始工作，从当前消息队里中取消息，如有消息就处理，否则就阻塞
							if (dialogShown) {
								// Stored before loop() blocks so onDestroy can end the loop and
								// let the thread finish.
								updateLooper = Looper.myLooper();
								Looper.loop();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				thread.start();
			}

			@Override
			public void onFail(int errorCode, String msg) {
			}
		});
	}

	@Override
	public void onDestroy() {
		// Quitting makes Looper.loop() return on the update thread; the field is null when no
		// dialog was shown or no reply has come yet.
		if (updateLooper != null) {
			updateLooper.quit();
		}
		super.onDestroy();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onResume() {
		super.onResume();

		Log.v("liu_time", "AreaFragment---onResume()");

		// Gatt没有连接时，则连接gatt
		if (!isConnectDeviceDetail && !new PublicManager().GET_IS_GATT_CONNECTED()) {
			if (new PublicManager().GET_BLE_LIST().size() > 0) {
				if (!isHidden()) {
					isConnectDeviceDetail = true;
					connectDeviceDetail();
				}
			}
		}
	}

	@Override
	public void initEvent() {
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshList();
			}
		});
		allOnBtn.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(android.view.View v) {
				allOnOrOff(true);
			}
		});
		allOffBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				allOnOrOff(false);
			}
		});
		addAreaBtn.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(android.view.View v) {
				// At 20 or more areas adding is refused with a tip; with 19 areas a 20th can still
				// be added.
				if (areaList.size() >= 20) {
					new CommonDialog(getActivity(), R.string.tip_area_more_than_20, R.string.ok).createDialog().show();
				} else {
					// 新增区域前，需要时先上传数据
					if (UploadData.isUpload(System.currentTimeMillis())) {
						// UploadData.isUpload decides from the current time whether an upload is
						// due; if not, the create screen opens at once.
						upLoadData();
					} else {
						forward(CreateAreaActivity.class);
					}
				}
			}
		});
		adapter.setAdapterListener(new AreaAdapter.OnItemClickListener() {

			@Override
			public void setOnItemClickListener(android.view.View view, int position) {
				Room chooseRoom = areaList.get(position);
				// The tapped room is marked through CHOOSE() before AreaActivity opens.
				chooseRoom.CHOOSE();
				forward(AreaActivity.class);
			}

			@Override
			public void setOnOnClickListener(android.view.View view, int position) {
				// On and off act on the room's group number, not its list position.
				int gpNo = areaList.get(position).getGpNo();
				itemOnOrOff(gpNo, true);
			}

			@Override
			public void setOnOffClickListener(android.view.View view, int position) {
				int gpNo = areaList.get(position).getGpNo();
				itemOnOrOff(gpNo, false);
			}
		});
	}

	@Override
	public void dataChangeHander(int action, Bundle bundle) {
		super.dataChangeHander(action, bundle);
		// Action 2 reloads from PublicManager's room list and action 20 from CreateAreaActivity's
		// list; other actions change nothing here.
		switch (action) {
		case 2:
			refreshList();
			break;
		case 20:
			aysnRefreshList();
			break;

		}
	}

	/**
	 * Requests a device-detail connection; the outcome drives the isConnectDeviceDetail guard and,
	 * on failure, an error dialog and possibly a GPS prompt.
	 */
	private void connectDeviceDetail() {
		sendCmd(new RunAction() {
			@Override
			public void run(CmdMsgCallback cmdMsgCallback) throws Exception {
				new PublicManager().SEND_CONNECT_DEVICE_DETAIL(cmdMsgCallback);
			}
		}, new AppCmdCallback.Callback() {
			@Override
			public void success(int sucCode, String sucDescription, List<?> data) {
				// Success only clears the guard so a later onResume may connect again.
				isConnectDeviceDetail = false;
			}

			@Override
			public void fail(int failCode, String failDescription, List<?> data) {

				Log.d("jas", "DEVICE_DETAIL---" + failCode);

				String dialogDesc;
				// 902 and 919 share the no-devices text, 903 has its own, and every other code
				// gets the generic text; each text has the code formatted into it.
				if (failCode == 902) {
					dialogDesc = String.format(getString(R.string.tip_cmd_no_available_ble_devices), failCode);

				} else if (failCode == 919) {
					// Only 919 failures add to count, which drives the GPS prompt below.
					count++;
					dialogDesc = String.format(getString(R.string.tip_cmd_no_available_ble_devices), failCode);
				} else if (failCode == 903) {
					dialogDesc = String.format(getString(R.string.tip_cmd_gatt_connection_failed), failCode);
				} else {
					dialogDesc = String.format(getString(R.string.tip_cmd_normal_failed), failCode);
				}

				// The guard stays true until this button is pressed, so onResume does not retry
				// while the failure is unacknowledged.
				new CommonDialog(getActivity(), dialogDesc, R.string.ok).setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
					@Override
					public void dialogLeftBtnListener(String btnType, DialogInterface dialog, int which) {
						isConnectDeviceDetail = false;
					}
				}).createDialog().show();

				// 显示GPS的弹框，提示打开定位
				Boolean isLaternocheck = (Boolean) SharedPreferencesUtils.getParam(getActivity(), "isshowhint", false);

				// The GPS prompt needs GPS off, no saved "no more hints" choice and count at least
				// 2; for example, once 919 failures raise count from 0 to 2 with GPS off, it
				// appears and count returns to 0.
				if (!PhoneUtil.isOPenGPS() && !isLaternocheck && count >= 2) {
					new CommonDialog(getActivity(), R.string.tip_opengps, R.string.ok, R.string.cancel, R.string.nomorehints)
							.setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
								@Override
								public void dialogLeftBtnListener(String btnType, DialogInterface dialog, int which) {
									// Opens the system location settings screen.
									Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
									startActivity(intent);
								}
							}).setDialogHintListener(new CommonDialog.DialogHintListener() {
								@Override
								public void dialogHintBtnListener(String btnType, DialogInterface dialog, boolean ischeck) {
									// A checked box stores true and stops later GPS prompts;
									// unchecked stores false.
									SharedPreferencesUtils.setParam(getActivity(), "isshowhint", ischeck);
								}
							}).createDialog().show();
					count = 0;
				}
			}
		});
	}

	/**
	 * Sends a mesh-wide open when isOn is true and a close otherwise.
	 */
	private void allOnOrOff(final boolean isOn) {
		sendCmd(new RunAction() {
			@Override
			public void run(CmdMsgCallback cmdMsgCallback) throws Exception {
				new PublicManager().SEND_OPEN_CLOSE_MESH_LIGHT(isOn, cmdMsgCallback);
			}
		}, new AppCmdCallback.Callback() {
			// Nothing is done on success; only failures are reported, through cmdFailDialog.
			@Override
			public void success(int sucCode, String sucDescription, List<?> objects) {
			}

			@Override
			public void fail(int failCode, String failDescription, List<?> data) {
				cmdFailDialog(failCode);
			}
		});
	}

	private void itemOnOrOff(final int gpNo, final boolean isOn) {
		sendCmd(new RunAction() {
			@Override
			public void run(CmdMsgCallback cmdMsgCallback) throws Exception {
				// Switches only the group matching gpNo; failures are shown the same way as for
				// all-on and all-off.
				new PublicManager().SEND_GROUP_ON_OFF(gpNo, isOn, cmdMsgCallback);
			}
		}, new AppCmdCallback.Callback() {
			@Override
			public void success(int sucCode, String sucDescription, List<?> objects) {
			}

			@Override
			public void fail(int failCode, String failDescription, List<?> data) {
				cmdFailDialog(failCode);
			}
		});
	}

	private void aysnRefreshList() {
		// Same steps as refreshList, but the rooms come from CreateAreaActivity's list instead of
		// PublicManager's.
		if (areaList != null && areaList.size() > 0) {
			areaList.clear();
		}
		areaList.addAll(ListUtil.sortListByRoomId(CreateAreaActivity.getRoomList()));
		if (areaList.size() > 0) {
			noDataTxt.setVisibility(android.view.View.GONE);
		} else {
			noDataTxt.setVisibility(android.view.View.VISIBLE);
			noDataTxt.setText(getString(R.string.no_room));
		}
		// All-on and all-off are enabled only while the BLE list is non-empty.
		if (new PublicManager().GET_BLE_LIST().size() > 0) {
			allOffBtn.setEnabled(true);
			allOnBtn.setEnabled(true);
		} else {
			allOffBtn.setEnabled(false);
			allOnBtn.setEnabled(false);
		}
		adapter.notifyDataSetChanged();
		// Ends the swipe spinner when the refresh came from a pull.
		if (swipeRefreshLayout.isRefreshing()) {
			swipeRefreshLayout.setRefreshing(false);
		}
	}

	private void refreshList() {

		Log.v("liu_time", "AreaFrament———refreshList()");

		if (areaList != null && areaList.size() > 0) {
			areaList.clear();
		}

		// Rooms are sorted by room id before display; an empty result shows the no-room text
		// instead of the list.
		areaList.addAll(ListUtil.sortListByRoomId(new PublicManager().GET_ROOMLIST()));
		if (areaList.size() > 0) {
			noDataTxt.setVisibility(android.view.View.GONE);
		} else {
			noDataTxt.setVisibility(android.view.View.VISIBLE);
			noDataTxt.setText(getString(R.string.no_room));
		}
		if (new PublicManager().GET_BLE_LIST().size() > 0) {
			allOffBtn.setEnabled(true);
			allOnBtn.setEnabled(true);
		} else {
			allOffBtn.setEnabled(false);
			allOnBtn.setEnabled(false);
		}
		adapter.notifyDataSetChanged();
		if (swipeRefreshLayout.isRefreshing()) {
			swipeRefreshLayout.setRefreshing(false);
		}

	}

	/**
	 * Builds the upgrade dialog from the dialog_upgrade text, the server msg and the app's market
	 * channel; the left button opens the app's store page with ACTION_VIEW, the right opens the
	 * channel's market through AppMarketUtils.
	 */
	private void initUpgradeDialog(final int failCode, String msg) {
		final ChannelEntity channel = AppMarketUtils.getChannel(context);
		String dialogDesc;
		dialogDesc = getString(R.string.dialog_upgrade);
		new CommonDialog(getContext(), dialogDesc, -1, -1, R.string.cancel, R.string.nomorehints, msg, channel)
				.setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
					@Override
					public void dialogLeftBtnListener(String btnType, DialogInterface dialog, int which) {
						Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.ixvizo.eu");

						final Intent intent = new Intent(Intent.ACTION_VIEW, uri);

						startActivity(intent);
					}

				}).setOnRightClickListener(new CommonDialog.DialogRightListener() {

					@Override
					public void dialogRightBtnListener(String btnType, DialogInterface dialog, int which) {
						AppMarketUtils.gotoMarket(context, channel);
					}
				}).setDialogHintListener(new CommonDialog.DialogHintListener() {
					@Override
					public void dialogHintBtnListener(String btnType, DialogInterface dialog, boolean ischeck) {
						// 将“下次不再提醒”CheckBox的状态值存入SharedPreferences
						SharedPreferencesUtils.setParam(getContext(), "isshowupdate", ischeck);

						// 将本次对话框对应的版本号也存入SharedPreferences中
						SharedPreferencesUtils.setParam(getContext(), "isshowupdate_version", newVersion);
					}
				}).setOnCenterClickListener(new CommonDialog.DialogCenterListener() {
					@Override
					public void dialogCenterBtnListener(String btnType, DialogInterface dialog, int which) {
					}
				}).createUpgradeDialog().show();
	}

	/**
	 * Both outcomes open CreateAreaActivity; on failure UploadData.timeStamp is first set to the
	 * current time, and logoutAnyway does nothing here.
	 */
	private void upLoadData() {// 上传数据
		new PublicOperation().upLoadData((BaseEuFragmentActivity) getActivity(), 0, new PublicOperation.UploadDataCallback() {
			@Override
			public void onSuccess() {
				forward(CreateAreaActivity.class);
			}

			@Override
			public void onFail() {
				UploadData.timeStamp = System.currentTimeMillis();
				forward(CreateAreaActivity.class);
			}

			@Override
			public void logoutAnyway() {
			}
		});
	}
}
