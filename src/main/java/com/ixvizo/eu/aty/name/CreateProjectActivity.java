/*
 * Screen that creates a project from the entered name. complete() rejects an empty name or one
 * matching an existing project ignoring case, then builds a Project and registers it over HTTP
 * with a loading message. Success broadcasts tag 1 and closes the screen. Failure shows a dialog
 * chosen by failure code.
 */
package com.ixvizo.eu.aty.name;

import android.text.TextUtils;

import com.ixvizo.eu.R;
import com.ixvizo.eu.callback.AppCmdCallback;
import com.ixvizo.eu.callback.CmdMsgCallback;
import com.ixvizo.eu.callback.RunAction;
import com.ixvizo.eu.view.dialog.CommonDialog;
import com.ixvizo.sdk.manger.PublicManager;
import com.ixvizo.sdk.model.Project;
import com.renvinix.znlib.common.MyToast;

import java.util.List;

import org.json.JSONObject;

public class CreateProjectActivity extends BaseCreateOrModifyNameActivity {
    @Override
    public void initTitleBar() {
        super.initTitleBar();
        setTitle(getString(R.string.create_project));
    }


    @Override
    protected String editHint() {
        return getString(R.string.project_name);
    }

    @Override
    protected String editText() {
        return null;
    }

    @Override
    protected int editDrawableLeftId() {
        return R.drawable.name_project_icon;
    }


    @Override
    public void initView() {
        super.initView();

    }

    @Override
    public void initData() {
        super.initData();

    }

    @Override
    protected void complete() {
        String name = getName();
        if (!TextUtils.isEmpty(name)) {
            // Duplicate check against the locally known project list, ignoring case, made before
            // any network call.
            List<Project> projectList = new PublicManager().GET_PROJECT_LIST();
            for (int i = 0; i < projectList.size(); i++) {
                if (projectList.get(i).getOpName().equalsIgnoreCase(name)) {
                    MyToast.showShort(getString(R.string.toast_project_name_already_exists));
                    return;
                }
            }
            // Only the name is set on the new project before it is registered.
            Project project = new Project();
            project.setOpName(name);
            createProject(project);
        } else {
            MyToast.showShort(getString(R.string.toast_project_name_not_input));
        }
    }

    private void createProject(final Project project) {
        // This sendHttp overload checks the network first; when offline it shows the network
        // dialog and skips the request.
        sendHttp(new RunAction() {
            @Override
            public void run(CmdMsgCallback cmdMsgCallback) throws Exception {
                PublicManager pManager = new PublicManager();
                pManager.IREGESITER_PROJECT(project, cmdMsgCallback);
            }
        }, new AppCmdCallback.CallHttp() {

            @Override
            public void success(JSONObject jsonObject, String content) {
                // Tag 1 tells listening screens that the project list changed.
                sendDataChangeBroadcast(1, null);
                finish();
            }

            @Override
            public void fail(int failcode, String content) {
                // Mirrors httpFailDialog, except that 119 uses a create-project message instead of
                // the generic parameter-error text.
                String dialogDes;
                if (failcode == 102) {
                    dialogDes = String.format(getString(R.string.tip_http_normal_server_time_out), failcode);
                } else if (failcode == 201) {
                    dialogDes = String.format(getString(R.string.tip_http_normal_sys_wrong), failcode);
                } else if (failcode == 301) {
                    dialogDes = String.format(getString(R.string.tip_http_normal_illegal_request), failcode);
                } else if (failcode == 119) {
                    dialogDes = String.format(getString(R.string.tip_http_create_project_failed_119), failcode);
                }else{
                    dialogDes = String.format(getString(R.string.tip_http_normal_failed), failcode);
                }
                new CommonDialog(CreateProjectActivity.this, dialogDes, R.string.ok).createDialog().show();
            }
        }, R.string.tip_creating_project);
    }
}
