package com.ixvizo.eu.aty;

import com.ixvizo.eu.R;
import com.ixvizo.eu.callback.AppCmdCallback;
import com.ixvizo.eu.callback.CmdMsgCallback;
import com.ixvizo.eu.callback.RunAction;
import com.ixvizo.eu.view.dialog.CommonDialog;
import com.ixvizo.sdk.bleinterface.IHttpCallBack;
import com.ixvizo.sdk.manger.PublicManager;
import com.ixvizo.sdk.model.Manager;

import org.json.JSONObject;

/**
 * 创建管理员 (installer): e-mail twice and a name, then the cloud adds the manager to the current
 * project. The manager list is fetched again afterwards, because creating one stores nothing
 * locally and the stored managers decide whether the installer may still edit scenes.
 */
public class CreateManagerActivity extends BaseCreateOrTransferManagerActivity {

    @Override
    public void initTitleBar() {
        setLeftButtonDefaultClick();
        setTitle(getString(R.string.create_manager));
    }

    @Override
    public void initData() {
        super.initData();
        setView(getString(R.string.manager_name));
    }

    @Override
    protected void doneBtn() {
        if (judgeData()) {
            Manager manager = new Manager();
            manager.setEmail(getEmail());
            manager.setName(getManagerName());
            createManager(manager);
        }
    }

    private void createManager(final Manager manager) {
        sendHttp(new RunAction() {
            @Override
            public void run(CmdMsgCallback callBack) throws Exception {
                new PublicManager().ICREATE_NEW_MANAGER(manager, callBack);
            }
        }, new AppCmdCallback.CallHttp() {
            @Override
            public void success(JSONObject obj, String msg) {
                refreshManagers();
            }

            @Override
            public void fail(int errorCode, String msg) {
                managerFailDialog(errorCode);
            }
        }, R.string.tip_creating_manager);
    }

    /**
     * 重新获取管理员列表(内存和数据库), then tells the manager list and leaves. The manager
     * exists in the cloud either way, so a failed refresh does not keep the user here.
     */
    private void refreshManagers() {
        sendHttp(new RunAction() {
            @Override
            public void run(CmdMsgCallback callBack) throws Exception {
                new PublicManager().IGET_ALL_MANAGERS(callBack, false);
            }
        }, new AppCmdCallback.CallHttp() {
            @Override
            public void success(JSONObject obj, String msg) {
                sendDataChangeBroadcast(11, null);
                finish();
            }

            @Override
            public void fail(int errorCode, String msg) {
                sendDataChangeBroadcast(11, null);
                finish();
            }
        }, R.string.tip_getting_manager);
    }

    /**
     * The manager codes get their own texts; the others go to the shared dialogs.
     */
    private void managerFailDialog(int failcode) {
        if (isCommonHttpFailDialog(failcode) || IsNetErrorNormalDialog(failcode)) {
            return;
        }
        String dialogDes;
        if (failcode == IHttpCallBack.FAIL_MANAGER_ALREADY_MANAGER_IN_PROJECT || failcode == IHttpCallBack.FAIL_MANAGER_ALREADY_MANAGER_IN_PROJECT2) {
            dialogDes = String.format(getString(R.string.tip_cmd_manager_has_been_created), failcode);
        } else if (failcode == IHttpCallBack.FAIL_MANAGER_CANNOT_BE_INSTALLER) {
            dialogDes = String.format(getString(R.string.tip_http_manager_cannot_be_installer), failcode);
        } else if (failcode == IHttpCallBack.FAIL_MANAGER_HAS_CREATED_BY_ANOTHER_INSTALLER || failcode == IHttpCallBack.FAIL_MANAGER_HAS_CREATED_IN_ANOTHER_PROJECT) {
            dialogDes = String.format(getString(R.string.tip_http_manager_created_elsewhere), failcode);
        } else {
            dialogDes = String.format(getString(R.string.tip_http_normal_failed), failcode);
        }
        new CommonDialog(this, dialogDes, R.string.ok).createDialog().show();
    }
}
