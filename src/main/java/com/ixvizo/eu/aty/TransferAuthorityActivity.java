/*
 * Takes a new manager's e-mail and name from the form of BaseCreateOrTransferManagerActivity, asks
 * for confirmation and then asks the cloud to move the manager role from the logged-in user to
 * that address. On success it shows a toast and starts ChoseProjectActivity in a fresh task. On
 * failure transferFailDialog turns the error code into a single dialog.
 */
package com.ixvizo.eu.aty;

import android.content.DialogInterface;
import android.content.Intent;

import com.ixvizo.eu.R;
import com.ixvizo.eu.callback.AppCmdCallback;
import com.ixvizo.eu.callback.CmdMsgCallback;
import com.ixvizo.eu.callback.RunAction;
import com.ixvizo.eu.view.dialog.CommonDialog;
import com.ixvizo.sdk.bleinterface.IHttpCallBack;
import com.ixvizo.sdk.manger.PublicManager;
import com.ixvizo.sdk.model.Manager;
import com.renvinix.znlib.common.MyToast;

import org.json.JSONObject;

/**
 * 转让管理员权限 (manager): hands the current project's manager role to another e-mail. The
 * current manager loses the project, so afterwards only the project list is left to go to.
 */
public class TransferAuthorityActivity extends BaseCreateOrTransferManagerActivity {

    @Override
    public void initTitleBar() {
        setLeftButtonDefaultClick();
        setTitle(getString(R.string.transfer_authority));
    }

    @Override
    public void initData() {
        super.initData();
        setView(getString(R.string.manager_name));
    }

    @Override
    protected void doneBtn() {
        // When judgeData returns false, this method shows nothing of its own and sends nothing.
        if (judgeData()) {
            // Only e-mail and name are set, and both come straight from the form fields.
            final Manager toManager = new Manager();
            toManager.setEmail(getEmail());
            toManager.setName(getManagerName());
            // The transfer cannot be undone by this account, so it is confirmed first.
            String dialogDes = String.format(getString(R.string.dialog_transfer_authority_warn), toManager.getEmail());
            // The left button, labelled yes, starts the request. No leaves the form as it is.
            new CommonDialog(this, dialogDes, R.string.yes, R.string.no)
                    .setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
                        @Override
                        public void dialogLeftBtnListener(String btnType, DialogInterface dialog, int which) {
                            transfer(toManager);
                        }
                    }).createDialog().show();
        }
    }

    private void transfer(final Manager toManager) {
        // The giving manager is the logged-in user.
        final Manager fromManager = new Manager();
        // Only the e-mail of the giving side is sent.
        fromManager.setEmail(new PublicManager().GET_CUR_USER().getEmail());
        sendHttp(new RunAction() {
            @Override
            public void run(CmdMsgCallback callBack) throws Exception {
                new PublicManager().ITRANSFER_MANAGER(fromManager, toManager, callBack);
            }
        }, new AppCmdCallback.CallHttp() {
            @Override
            public void success(JSONObject obj, String msg) {
                MyToast.showShort(getString(R.string.toast_transfer_authority_success));
                // NEW_TASK together with CLEAR_TASK removes every activity in the task, so back
                // cannot return to this project's screens.
                forward(ChoseProjectActivity.class, null, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }

            @Override
            public void fail(int errorCode, String msg) {
                transferFailDialog(errorCode);
            }
        }, R.string.tip_transferring_authority);
    }

    private void transferFailDialog(int failcode) {
        // The shared codes 102, 201, 119 and 301 are handled first, then the network code 11. Each
        // check shows its own dialog and returns true, so at most one dialog appears.
        if (isCommonHttpFailDialog(failcode) || IsNetErrorNormalDialog(failcode)) {
            return;
        }
        String dialogDes;
        // Each message takes failcode as its format argument, so the numeric code appears in the
        // dialog text.
        if (failcode == IHttpCallBack.FAIL_MANAGER_ALREADY_MANAGER_IN_PROJECT || failcode == IHttpCallBack.FAIL_MANAGER_ALREADY_MANAGER_IN_PROJECT2) {
            dialogDes = String.format(getString(R.string.tip_cmd_manager_has_been_created), failcode);
        } else if (failcode == IHttpCallBack.FAIL_MANAGER_CANNOT_BE_INSTALLER) {
            dialogDes = String.format(getString(R.string.tip_http_manager_cannot_be_installer), failcode);
        } else if (failcode == IHttpCallBack.FAIL_MANAGER_HAS_CREATED_BY_ANOTHER_INSTALLER || failcode == IHttpCallBack.FAIL_MANAGER_HAS_CREATED_IN_ANOTHER_PROJECT) {
            dialogDes = String.format(getString(R.string.tip_http_manager_created_elsewhere), failcode);
        } else {
            // Any code not matched above gets the generic failure text.
            dialogDes = String.format(getString(R.string.tip_http_normal_failed), failcode);
        }
        new CommonDialog(this, dialogDes, R.string.ok).createDialog().show();
    }
}
