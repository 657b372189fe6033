/*
 * Shows the project's shares in a pull-to-refresh list and lets the user add a share, delete one,
 * view its QR code, or email all QR codes to the current user. The list shares is owned here and
 * handed to ShareAdapter once. Every reload and delete changes that list in place and then calls
 * isNoData, which updates the empty text, the email button and the adapter. Server calls go
 * through sendHttp with a RunAction and a CallHttp. Reloads are triggered by initData, a swipe, or
 * a data change of type 5.
 */
package com.ixvizo.eu.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixvizo.eu.R;
import com.ixvizo.eu.adapter.ShareAdapter;
import com.ixvizo.eu.aty.base.BaseEuFragment;
import com.ixvizo.eu.aty.base.BaseEuFragmentActivity;
import com.ixvizo.eu.aty.name.CreateShareNameActivity;
import com.ixvizo.eu.callback.AppCmdCallback;
import com.ixvizo.eu.callback.CmdMsgCallback;
import com.ixvizo.eu.callback.RunAction;
import com.ixvizo.eu.mode.PublicOperation;
import com.ixvizo.eu.util.RecyclerViewAndRefresh;
import com.ixvizo.eu.view.dialog.CommonDialog;
import com.ixvizo.eu.view.dialog.ShareDialog;
import com.ixvizo.sdk.manger.PublicManager;
import com.ixvizo.sdk.model.Share;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ShareFragment extends BaseEuFragment {

	private RecyclerView recyclerView;
	private SwipeRefreshLayout swipeRefreshLayout;
	private TextView noDataTxt;
	private Button addShareBtn;
	private ShareAdapter adapter;
	private Button sendEmailBtn;
	private ShareDialog shareDialog;

	private Context context;

	/**
	 * The single list given to the adapter. It is cleared and refilled in place rather than
	 * replaced, so the adapter always sees the current data.
	 */
	private List<Share> shares = new ArrayList<>();

	@Override
	protected View initFragmentView() {
		View view = getInflater().inflate(R.layout.fragment_share, null);
		context = getContext();
		noDataTxt = (TextView) view.findViewById(R.id.recyclerview_no_data_txt);
		swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefreshlayout);
		recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
		addShareBtn = (Button) view.findViewById(R.id.share_add_share_btn);
		sendEmailBtn = (Button) view.findViewById(R.id.share_add_send_email_btn);
		RecyclerViewAndRefresh.setRecyclerViewAndRefresh(context, recyclerView, swipeRefreshLayout, true, false);
		adapter = new ShareAdapter(context, shares);
		recyclerView.setAdapter(adapter);
		return view;
	}

	@Override
	public void initData() {
		super.initData();
		// The first load passes true as the isloading flag; swipes and data changes pass false.
		refreshShareList(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.v("Project_liu", "ShareFragment");
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@Override
	public void initTitleBar() {
	}

	@Override
	public void initEvent() {
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A swipe reloads with the flag false; isNoData stops the spinner whether the
				// request succeeds or fails.
				refreshShareList(false);
			}
		});
		addShareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (new PublicManager().GET_IS_DATA_NEED_UPDATE()) {//if there is data not yet uploaded, upload it first
					// Yes uploads and then opens CreateShareNameActivity on success. No listener
					// is set on No, so nothing is uploaded and no screen opens.
					new CommonDialog(context, R.string.upload_data_tip, R.string.yes, R.string.no)
							.setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
								@Override
								public void dialogLeftBtnListener(String btnType, DialogInterface dialog, int which) {
									upLoadData();
								}
							}).createDialog().show();
				} else {
					forward(CreateShareNameActivity.class);
				}

			}
		});
		sendEmailBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The email is read once, so the dialog and the request name the same address.
				final String userEmail = new PublicManager().GET_CUR_USER().getEmail();
				final String dialogDes = String.format(getString(R.string.dialog_send_all_qrcode_to_email), userEmail);
				new CommonDialog(getContext(), dialogDes, R.string.ok, R.string.cancel)
						.setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
							@Override
							public void dialogLeftBtnListener(String btnType, DialogInterface dialog, int which) {
								sendQrCodeToEmail(userEmail);
							}
						}).createDialog().show();
			}
		});
		adapter.setOnDeleteClickListener(new ShareAdapter.OnDeleteClickListener() {
			@Override
			public void onClick(View v, final int position) {
				// The share is captured at tap time, so a reload of the list while the dialog is open
				// or the request runs cannot turn the delete to another share.
				final Share share = shares.get(position);
				// The share name is formatted into share1, which then serves as the dialog title
				// and is nested inside del_remind and sure_warn for the body.
				String shareName = String.format(getString(R.string.share1), share.getSharename());
				String desc = String.format(getString(R.string.sure_warn), String.format(getString(R.string.del_remind), shareName));
				new CommonDialog(getContext(), shareName, desc, R.string.yes, R.string.no)
						.setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
							@Override
							public void dialogLeftBtnListener(String btnType, DialogInterface dialog, int which) {
								delShare(share);
							}
						}).createDialog().show();

			}
		});
		adapter.setOnQRCodeClickListener(new ShareAdapter.OnQRCodeClickListener() {
			@Override
			public void onClick(View v, int position) {
				// Each tap builds a new dialog and stores it in shareDialog, replacing any earlier
				// one; the code comes from the share at the tapped position.
				shareDialog = ShareDialog.createDialog(getActivity());
				shareDialog.setQRCode(shares.get(position).getSharecode());
				shareDialog.show();
			}
		});
	}

	/**
	 * Emails all QR codes to the given address and shows a confirmation dialog on success.
	 * Failures the common handler does not take get a one-button dialog: code 11 has its own
	 * message and other codes use the general one, both formatted with the code.
	 */
	private void sendQrCodeToEmail(final String email) {
		sendHttp(new RunAction() {
			@Override
			public void run(CmdMsgCallback callBack) throws Exception {
				new PublicManager().ISEND_QRCODE_TO_EMAIL(email, callBack);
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

	@Override
	public void dataChangeHander(int type, Bundle data) {
		super.dataChangeHander(type, data);
		switch (type) {
			// Type 5 reloads the list with the isloading flag false; other types go only to the
			// base handler.
			case 5:
				refreshShareList(false);
				break;
		}
	}

	/**
	 * On success the list is cleared and refilled from the cached GET_SHARE_LIST; skipping the
	 * clear when the list is already empty gives the same result. On failure the old list stays,
	 * but isNoData still runs so the spinner stops. Error code 127 shows no dialog, while any
	 * other code shows the shared one.
	 */
	private void refreshShareList(boolean isloading) {
		sendHttp(new RunAction() {
			@Override
			public void run(CmdMsgCallback callBack) throws Exception {
				new PublicManager().IGET_ALL_SHARES(callBack);
			}
		}, new AppCmdCallback.CallHttp() {
			@Override
			public void success(JSONObject obj, String msg) {
				if (null != shares && shares.size() > 0) {
					shares.clear();
				}
				shares.addAll(new PublicManager().GET_SHARE_LIST());
				isNoData();
			}

			@Override
			public void fail(int errorCode, String msg) {
				isNoData();
				if (errorCode != 127) {
					httpFailDialog(errorCode);
				}
			}
		}, isloading);
	}

	/**
	 * Deletes through the Share object's own DELETE call, with the isloading flag set.
	 */
	private void delShare(final Share share) {
		sendHttp(new RunAction() {
			@Override
			public void run(CmdMsgCallback callBack) throws Exception {
				share.DELETE(callBack);
			}
		}, new AppCmdCallback.CallHttp() {
			@Override
			public void success(JSONObject obj, String msg) {
				// The local entry is removed only after the server confirms, found by its share code
				// as the list may have been reloaded meanwhile. On failure the list is left untouched.
				for (int i = 0; i < shares.size(); i++) {
					if (share.getSharecode().equalsIgnoreCase(shares.get(i).getSharecode())) {
						shares.remove(i);
						break;
					}
				}
				isNoData();
			}

			@Override
			public void fail(int errorCode, String msg) {
				httpFailDialog(errorCode);
			}
		}, true);
	}

	private void upLoadData() {
		// Uses upload type 0, and only success moves on, opening CreateShareNameActivity.
		new PublicOperation().upLoadData((BaseEuFragmentActivity) getActivity(), 0, new PublicOperation.UploadDataCallback() {
			@Override
			public void onSuccess() {
				forward(CreateShareNameActivity.class);
			}

			@Override
			public void onFail() {

			}

			@Override
			public void logoutAnyway() {

			}
		});
	}

	/**
	 * With items, hides the empty text and enables the email button; with none, shows no_share and
	 * disables the button. In both cases the adapter is told the whole set changed, and any
	 * running refresh spinner is stopped.
	 */
	private void isNoData() {
		if (shares.size() > 0) {
			noDataTxt.setVisibility(View.GONE);
			sendEmailBtn.setEnabled(true);
		} else {
			noDataTxt.setVisibility(View.VISIBLE);
			noDataTxt.setText(getString(R.string.no_share));
			sendEmailBtn.setEnabled(false);
		}
		adapter.notifyDataSetChanged();
		if (swipeRefreshLayout.isRefreshing()) {
			swipeRefreshLayout.setRefreshing(false);
		}
	}
}
