/*
 * Lets the user rename a project, identified by the "opCode" extra, with the "name" extra shown as
 * the hint. initData also records whether that code matches the current project. complete()
 * rejects an empty name or one already used by any project. It then sends a fresh Project holding
 * only the new name and the code. On success it always broadcasts code 1, adds code 10 when the
 * project was the current one, and closes. All failures go to httpFailDialog.
 */
package com.ixvizo.eu.aty.name;

import android.text.TextUtils;

import com.ixvizo.eu.R;
import com.ixvizo.eu.callback.AppCmdCallback;
import com.ixvizo.eu.callback.CmdMsgCallback;
import com.ixvizo.eu.callback.RunAction;
import com.ixvizo.sdk.manger.PublicManager;
import com.ixvizo.sdk.model.Project;
import com.renvinix.znlib.common.MyToast;

import java.util.List;

import org.json.JSONObject;

public class ModifyProjectNameActivity extends BaseCreateOrModifyNameActivity {
    private boolean isCurProject;
    private String needModifyName;
    private String opCode; //操作编码

    @Override
    public void initTitleBar() {
        super.initTitleBar();
        setTitle(getString(R.string.modify_name));

    }

    @Override
    public void initView() {
        super.initView();
    }

    @Override
    public void initData() {
        needModifyName = getIntent().getStringExtra("name");
        opCode = getIntent().getStringExtra("opCode");
        super.initData();
        // The "opCode" extra must be present, because calling equals on a null opCode throws a
        // NullPointerException. The result is fixed here and reused later in success.
        if(opCode.equals(new PublicManager().GET_CURRENT_PROJECT_CODE())){
            isCurProject = true;
        }else{
            isCurProject = false;
        }
    }

    @Override
    protected void complete() {
        String inputName = getName();

        if (TextUtils.isEmpty(inputName)) {
            MyToast.showShort(getString(R.string.toast_project_name_not_input));
            return;
        }
        List<Project> projectList = new PublicManager().GET_PROJECT_LIST();
        // The comparison ignores case and includes the project being renamed. With projects "Home"
        // and "Office", typing "home" or "OFFICE" is rejected, even when "home" is only a case
        // change of this project's own name.
        for(int i =0;i<projectList.size();i++){
            if (projectList.get(i).getOpName().equalsIgnoreCase(inputName)) {
                MyToast.showShort(getString(R.string.toast_project_name_already_exists));
                return;
            }
        }
        // A new Project is built rather than fetched, so only its name and code are set when it is
        // sent.
        Project project = new Project();
        project.setOpName(inputName);
        project.setOpCode(opCode);
        modifyProjectName(project);
    }

    private void modifyProjectName(final Project project) {
        sendHttp(new RunAction() {
            @Override
            public void run(CmdMsgCallback callback) throws Exception {
                new PublicManager().IMODIFY_PROJECT_NAME(project,callback);
            }
        }, new AppCmdCallback.CallHttp() {
            @Override
            public void success(JSONObject obj, String msg) {
                sendDataChangeBroadcast(1, null);
                if(isCurProject){
                    // Code 10 is sent as well as code 1 only when the renamed project was the
                    // current one when the screen loaded.
                    sendDataChangeBroadcast(10,null);
                }
                finish();
            }

            @Override
            public void fail(int failcode, String msg) {
                httpFailDialog(failcode);
            }
        }, R.string.tip_modifying_project_name);
    }

    @Override
    protected String editHint() {
        return needModifyName;
    }

    @Override
    protected String editText() {
        return null;
    }

    @Override
    protected int editDrawableLeftId() {
        return R.drawable.name_project_icon;
    }
}
