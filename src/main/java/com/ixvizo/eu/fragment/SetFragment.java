/*
 * Builds the settings screen: it shows the current user's email and the project's name and code,
 * and it shows or hides buttons depending on whether the user is an installer. All clicks go
 * through onClick. Project switch, change of account and logout first upload any pending project
 * data through upLoadData, and they only move on from its callbacks. Each server call (manager
 * list, project data download, emailing project info) runs through sendHttp, with a RunAction that
 * issues the request and a CallHttp that handles success or failure. The download red marker is
 * kept in step through setShowRedCircle and the host ProjectActivity's red image.
 */
package com.ixvizo.eu.fragment;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvizo.eu.R;
import com.ixvizo.eu.aty.AboutActivity;
import com.ixvizo.eu.aty.ChangeEmailActivity;
import com.ixvizo.eu.aty.CreateManagerActivity;
import com.ixvizo.eu.aty.ManagerActivity;
import com.ixvizo.eu.aty.ProjectActivity;
import com.ixvizo.eu.aty.ProjectSwitchActivity;
import com.ixvizo.eu.aty.SelectCharacterActivity;
import com.ixvizo.eu.aty.TransferAuthorityActivity;
import com.ixvizo.eu.aty.UpgradeListActivity;
import com.ixvizo.eu.aty.UserInfoDetailActivity;
import com.ixvizo.eu.aty.base.BaseEuFragment;
import com.ixvizo.eu.aty.base.BaseEuFragmentActivity;
import com.ixvizo.eu.callback.AppCmdCallback;
import com.ixvizo.eu.callback.CmdMsgCallback;
import com.ixvizo.eu.callback.RunAction;
import com.ixvizo.eu.mode.DeviceOperation;
import com.ixvizo.eu.mode.PublicOperation;
import com.ixvizo.eu.mode.UserOperation;
import com.ixvizo.eu.view.dialog.CommonDialog;
import com.ixvizo.sdk.manger.PublicManager;
import com.ixvizo.sdk.model.Manager;
import com.renvinix.znlib.common.MyToast;

import java.util.List;

import org.json.JSONObject;

public class SetFragment extends BaseEuFragment {

	/**
	 * Request code sent with the storage permission request. onRequestPermissionsResult matches it
	 * to decide whether to open the upgrade list.
	 */
	private static final int REQUEST_PERMISSION_OK = 0x20;
	private Button projectSwitchBtn;
	private Button managerBtn;
	private Button traAuthorityBtn;
	private Button upgradeBtn;
	private Button aboutBtn;
	private Button uploadDataBtn;
	//下载项目数据和下载项目数据的提示红点
	private RelativeLayout downloadDataBtn;
	private ImageView downloadCircleImg;
	private Button logoutBtn;
	private Button changeEmailBtn;
	private TextView projectEmailTv;
	private TextView projectNameTv;
	private TextView projectCodeTv;
	private Button btnsend,btnmore;

	/**
	 * Read once while the view is built, then used for every dialog and for the logout intent.
	 */
	private Context context;

	@Override
	protected View initFragmentView() {
		View view = getInflater().inflate(R.layout.fragment_set, null);
		projectSwitchBtn = (Button) view.findViewById(R.id.set_project_switch_btn);
		managerBtn = (Button) view.findViewById(R.id.set_manager_btn);
		traAuthorityBtn = (Button) view.findViewById(R.id.set_transfer_authority_btn);
		upgradeBtn = (Button) view.findViewById(R.id.set_upgrade_btn);
		aboutBtn = (Button) view.findViewById(R.id.set_about_btn);
		uploadDataBtn = (Button) view.findViewById(R.id.set_upload_data_btn);
		downloadDataBtn = (RelativeLayout) view.findViewById(R.id.set_download_data_btn);
		downloadCircleImg = (ImageView) view.findViewById(R.id.set_download_data_red_circle_img);
		logoutBtn = (Button) view.findViewById(R.id.set_logout_btn);
		changeEmailBtn = (Button) view.findViewById(R.id.set_change_email_btn);
		projectEmailTv = (TextView) view.findViewById(R.id.set_project_email_tv);
		projectNameTv = (TextView) view.findViewById(R.id.set_project_name_tv);
		projectCodeTv = (TextView) view.findViewById(R.id.set_project_code_tv);
		btnsend = (Button) view.findViewById(R.id.btn_send);
		btnmore = (Button) view.findViewById(R.id.btn_more);
		context = getContext();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.v("Project_liu", "SetFragment");
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@Override
	public void initTitleBar() {
	}

	@Override
	public void initData() {
		super.initData();
		// The red marker copies DeviceOperation.isHasDataDownload as it stands when data is
		// loaded; getProjectData hides it again after a successful download.
		setShowRedCircle(DeviceOperation.isHasDataDownload);
		// Installers get the manager and change email buttons; everyone else gets the transfer
		// authority button. Only VISIBLE is ever set here, so the layout decides the starting
		// state of the buttons that are not shown.
		if (UserOperation.isInstaller()) {
			managerBtn.setVisibility(View.VISIBLE);
			changeEmailBtn.setVisibility(View.VISIBLE);
		} else {
			traAuthorityBtn.setVisibility(View.VISIBLE);
		}
		// Each label reads from a new PublicManager; the email comes from the current user object.
		projectEmailTv.setText(new PublicManager().GET_CUR_USER().getEmail());
		projectNameTv.setText(new PublicManager().GET_CURRENT_PROJECT_NAME());
		projectCodeTv.setText(new PublicManager().GET_CURRENT_PROJECT_CODE());
	}

	@Override
	public void initEvent() {
		// Every button routes to this fragment's onClick, which tells them apart by view id.
		projectSwitchBtn.setOnClickListener(this);
		managerBtn.setOnClickListener(this);
		traAuthorityBtn.setOnClickListener(this);
		upgradeBtn.setOnClickListener(this);
		aboutBtn.setOnClickListener(this);
		logoutBtn.setOnClickListener(this);
		uploadDataBtn.setOnClickListener(this);
		downloadDataBtn.setOnClickListener(this);
		changeEmailBtn.setOnClickListener(this);
		btnsend.setOnClickListener(this);
		btnmore.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.set_project_switch_btn) {//项目切换
			//先检查有无需要上传的数据,若有,则上传,上传成功才进行项目切换操作
			if (new PublicManager().GET_IS_DATA_NEED_UPDATE()) {
				// Type 4 makes the upload callback open ProjectSwitchActivity, either on success
				// or through logoutAnyway.
				upLoadData(4);
			} else {
				this.forward(ProjectSwitchActivity.class);
			}
		} else if (id == R.id.set_manager_btn) {//管理员
			// getManagers fetches the managers first and only then picks which screen to open.
			getManagers();
		} else if (id == R.id.set_transfer_authority_btn) {//转让权限
			this.forward(TransferAuthorityActivity.class);
		} else if (id == R.id.set_upgrade_btn) {//升级
			// The upgrade list opens only with external storage read and write granted. Without them,
			// permission is requested and onRequestPermissionsResult opens the list once both are
			// granted.
			if (isHasReadWritePerssion()) {
				this.forward(UpgradeListActivity.class);
			} else {
				applyPermission();
			}
		} else if (id == R.id.set_about_btn) {//关于
			this.forward(AboutActivity.class);
		} else if (id == R.id.set_upload_data_btn) {//上传项目数据
			if (new PublicManager().GET_IS_DATA_NEED_UPDATE()) {
				// Type 1 only shows a success toast once the upload finishes.
				upLoadData(1);
			} else {
				// Nothing is pending, so a one-button dialog reports that the data is already
				// current.
				new CommonDialog(context, R.string.tip_already_had_the_latest_data, R.string.ok).createDialog().show();
			}
		} else if (id == R.id.set_download_data_btn) {//下载项目数据
			// The download starts only from the dialog's left (OK) button; no listener is set on
			// the other button.
			new CommonDialog(context, R.string.tip_download_project_data, R.string.ok, R.string.cancel)
					.setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
						@Override
						public void dialogLeftBtnListener(String btnType, DialogInterface dialog, int which) {
							getProjectData();
						}
					}).createDialog().show();
		} else if (id == R.id.set_logout_btn) {//登出
			// Logout asks for confirmation first. If data is pending, type 2 uploads it and logs
			// out from the upload callback.
			new CommonDialog(context, R.string.tip_confirm_exit, R.string.yes, R.string.no)
					.setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
						@Override
						public void dialogLeftBtnListener(String btnType, DialogInterface dialog, int which) {
							if (new PublicManager().GET_IS_DATA_NEED_UPDATE()) {
								upLoadData(2);
							} else {
								logout();
							}
						}
					}).createDialog().show();
		} else if (id == R.id.set_change_email_btn) {//修改账号
			if (new PublicManager().GET_IS_DATA_NEED_UPDATE()) {
				// Type 3 opens ChangeEmailActivity only after a successful upload.
				upLoadData(3);
			} else {
				this.forward(ChangeEmailActivity.class);
			}
		} else if (id == R.id.btn_send) {
			// The email is captured once, so the dialog text and the request use the same address.
			// sendprojecttomail is formatted with the email and then wrapped inside sure_warn.
			final String email = new PublicManager().GET_CUR_USER().getEmail();
			final String dialogDes = String.format(getString(R.string.sure_warn),
					String.format(getString(R.string.sendprojecttomail), email));
			new CommonDialog(context, dialogDes, R.string.ok, R.string.cancel)
					.setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
						@Override
						public void dialogLeftBtnListener(String btnType, DialogInterface dialog, int which) {
							sendProjectInfoToEMAIL(email);
						}
					}).createDialog().show();
		} else if (id == R.id.btn_more) {
			this.forward(UserInfoDetailActivity.class);
		}
	}

	/**
	 * Shows the marker when true and sets it to GONE (taking no space) when false. It returns
	 * early if the view has not been built yet, so it can be called before initFragmentView.
	 */
	public void setShowRedCircle(boolean isHasDataDownload) {
		if (downloadCircleImg == null) {
			return;
		}
		if (isHasDataDownload) {
			downloadCircleImg.setVisibility(View.VISIBLE);
		} else {
			downloadCircleImg.setVisibility(View.GONE);
		}
	}

	/**
	 * Fetches all managers, then reads the cached GET_MANAGER_LIST. A non-empty list opens
	 * ManagerActivity and an empty one opens CreateManagerActivity.
	 */
	private void getManagers() {
		this.sendHttp(new RunAction() {
			@Override
			public void run(CmdMsgCallback callBack) throws Exception {
				new PublicManager().IGET_ALL_MANAGERS(callBack, false);
			}
		}, new AppCmdCallback.CallHttp() {
			@Override
			public void success(JSONObject obj, String msg) {
				List<Manager> managerList = new PublicManager().GET_MANAGER_LIST();
				if (managerList.size() > 0) {
					forward(ManagerActivity.class);
				} else {
					forward(CreateManagerActivity.class);
				}
			}

			@Override
			public void fail(int errorCode, String msg) {
				Log.v("liu_dialog", "SetFragment---getManagers()----failed");
				// On failure the shared HTTP error dialog is shown and no screen opens.
				httpFailDialog(errorCode);
			}
		}, R.string.tip_getting_manager);
	}

	/**
	 * @param type 上传数据的类型: 1 普通上传, 2 登出, 3 修改账号, 4 项目切换
	 */
	private void upLoadData(final int type) {
		// Maps the caller's type onto the upload type that PublicOperation takes: logout 2 becomes
		// 1, project switch 4 becomes 2, and plain upload 1 and change account 3 both stay 0. For
		// example, upLoadData(3) sends 0 and opens ChangeEmailActivity on success.
		int updataType = 0;
		if (type == 2) {
			updataType = 1;
		} else if (type == 4) {
			updataType = 2;
		}
		// The host activity is cast to BaseEuFragmentActivity, so this fragment must sit inside
		// one.
		new PublicOperation().upLoadData((BaseEuFragmentActivity) getActivity(), updataType,
				new PublicOperation.UploadDataCallback() {
					@Override
					public void onSuccess() {
						// Logout (2) and project switch (4) also continue through logoutAnyway, so
						// a new type needs handling in both callbacks.
						if (type == 1) {
							MyToast.showShort(getString(R.string.tip_upload_data_success));
						} else if (type == 2) {
							logout();
						} else if (type == 3) {
							forward(ChangeEmailActivity.class);
						} else if (type == 4) {
							forward(ProjectSwitchActivity.class);
						}
					}

					@Override
					public void onFail() {

					}

					@Override
					public void logoutAnyway() {
						if (type == 2) {
							logout();
						} else if (type == 4) {
							forward(ProjectSwitchActivity.class);
						}
					}

				});
	}

	/**
	 * Downloads the project data. On success it hides the marker both here and in the host, which
	 * must be a ProjectActivity for the cast to work, and then broadcasts a data change.
	 */
	private void getProjectData() {
		sendHttp(new RunAction() {
			@Override
			public void run(CmdMsgCallback callBack) throws Exception {
				new PublicManager().IDOWNLOAD_PROJECT_DATA(callBack);
			}
		}, new AppCmdCallback.CallHttp() {
			@Override
			public void success(JSONObject obj, String msg) {
				MyToast.showShort(getString(R.string.download_data_success));
				downloadCircleImg.setVisibility(View.GONE);
				((ProjectActivity) getActivity()).isShowSetRedImg(false);
				// Sends data change type 2 with no bundle through sendDataChangeBroadcast.
				sendDataChangeBroadcast(2, null);
			}

			@Override
			public void fail(int errorCode, String msg) {
				// Codes already handled by isCommonHttpFailDialog need nothing more. Any other
				// code gets a retry dialog whose left button calls getProjectData again, so
				// retries can repeat any number of times.
				boolean isCommonFail = isCommonHttpFailDialog(errorCode);
				if (!isCommonFail) {
					String dialogDesc = "";
					// Error code 11 gets the download-specific message and other codes get the
					// general one; both messages are formatted with the code.
					if (errorCode == 11) {
						dialogDesc = String.format(getString(R.string.tip_cmd_download_project_data_failed), errorCode);
					} else {
						dialogDesc = String.format(getString(R.string.tip_http_normal_failed), errorCode);
					}
					new CommonDialog(getActivity(), dialogDesc, R.string.retry, R.string.cancel)
							.setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
								@Override
								public void dialogLeftBtnListener(String btnType, DialogInterface dialog, int which) {
									getProjectData();
								}
							}).createDialog().show();
				}
			}
		}, R.string.tip_downloading_data);
	}

	private void logout() {
		// Logout state is cleared before the new screen starts. The flags start
		// SelectCharacterActivity in a new task and clear the old one, so pressing back cannot
		// return here.
		new PublicManager().LOGOUT();
		Intent intent = new Intent(context, SelectCharacterActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		// Replaces the default transition for this start with the push-right slide.
		getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * 是否有读写外部存储权限
	 *
	 * @return 是true反之为false
	 */
	private boolean isHasReadWritePerssion() {
		// Below Android M, permissions are granted at install time, so the method returns true.
		// From M on, both write and read must be granted, and missing either one returns false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
					|| ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 申请读写外部存储权限
	 */
	private void applyPermission() {
		// The result comes back in onRequestPermissionsResult under REQUEST_PERMISSION_OK.
		this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION_OK);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
			case REQUEST_PERMISSION_OK:
				// The upgrade list opens only when both results are granted. An empty result array
				// (an interrupted request) or any denial leaves the user here with nothing further
				// shown.
				if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
					this.forward(UpgradeListActivity.class);
				}
				break;
		}
	}

	@Override
	public void dataChangeHander(int type, Bundle data) {
		super.dataChangeHander(type, data);
		// Every type goes to the base handler first; only type 10 is handled here, and it
		// refreshes the project name label.
		switch (type) {
			case 10:
				projectNameTv.setText(new PublicManager().GET_CURRENT_PROJECT_NAME());
				break;
		}
	}

	/**
	 * Asks the server to email the project info to the given address, and shows a confirmation
	 * dialog on success. Failures the common handler does not take show a one-button dialog: code
	 * 11 has its own message and other codes use the general one.
	 */
	private void sendProjectInfoToEMAIL(final String email) {
		sendHttp(new RunAction() {
			@Override
			public void run(CmdMsgCallback callBack) throws Exception {
				new PublicManager().iSendProjectInfoToEMAIL(email, callBack);
			}
		}, new AppCmdCallback.CallHttp() {
			@Override
			public void success(JSONObject obj, String msg) {
				new CommonDialog(context, R.string.toast_vcode_send_success, R.string.ok).createDialog().show();
			}

			@Override
			public void fail(int errorCode, String msg) {
				boolean isCommmonFail = isCommonHttpFailDialog(errorCode);
				if (!isCommmonFail) {
					String dialogDesc = "";
					if (errorCode == 11) {
						dialogDesc = String.format(getString(R.string.tip_http_send_qrcode_to_email), errorCode);
					} else {
						dialogDesc = String.format(getString(R.string.tip_http_normal_failed), errorCode);
					}
					new CommonDialog(context, dialogDesc, R.string.ok).createDialog().show();
				}
			}
		}, R.string.sending);
	}
}
