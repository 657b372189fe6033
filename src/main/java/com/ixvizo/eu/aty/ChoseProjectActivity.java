package com.ixvizo.eu.aty;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ixvizo.eu.R;
import com.ixvizo.eu.adapter.ProjectAdapter;
import com.ixvizo.eu.aty.name.CreateProjectActivity;
import com.ixvizo.eu.aty.name.ModifyProjectNameActivity;
import com.ixvizo.eu.callback.AppCmdCallback;
import com.ixvizo.eu.callback.CmdMsgCallback;
import com.ixvizo.eu.callback.RunAction;
import com.ixvizo.eu.mode.DeviceOperation;
import com.ixvizo.eu.view.dialog.CommonDialog;
import com.ixvizo.sdk.manger.PublicManager;
import com.ixvizo.sdk.model.Project;
import com.renvinix.znlib.common.MyToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 选择项目: the projects of the logged-in account. Opening one makes it the current project
 * (Project.CHOOSE), downloads its data and goes to ProjectActivity; projects are also created,
 * renamed and deleted here. It may be the only screen of its task (after login, or after codes 131
 * and 915), so it needs nothing from the screen that started it.
 */
public class ChoseProjectActivity extends BaseRecyclerViewActivity {

    private Button createBtn;
    private ProjectAdapter adapter;
    /**
     * The adapter holds this same list instance, so refreshList clears and refills it in place.
     */
    private List<Project> projectList = new ArrayList<>();

    @Override
    public void initTitleBar() {
        setTitle(getString(R.string.chose_project));
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_chose_project);
        super.initView();
        createBtn = (Button) findViewById(R.id.chose_project_create_btn);
        adapter = new ProjectAdapter(context, projectList);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        super.initData();
        // The stored list shows at once; the cloud list replaces it when it arrives.
        refreshList();
        getProjects(true);
    }

    @Override
    public void initEvent() {
        super.initEvent();
        createBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forward(CreateProjectActivity.class);
            }
        });
        adapter.setAdapterListener(new ProjectAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(View view, int position) {
                openProject(projectList.get(position));
            }

            @Override
            public void setOnRenameClickListener(View view, int position) {
                Project project = projectList.get(position);
                // ModifyProjectNameActivity needs both extras: the old name is its hint and the
                // code says which project to rename.
                Bundle bundle = new Bundle();
                bundle.putString("name", project.getOpName());
                bundle.putString("opCode", project.getOpCode());
                forward(ModifyProjectNameActivity.class, bundle);
            }

            @Override
            public void setOnDeleteClickListener(View view, int position) {
                confirmDelete(projectList.get(position));
            }
        });
    }

    @Override
    protected void recyclerViewRefresh() {
        getProjects(false);
    }

    @Override
    public void dataChangeHander(int tag, Bundle b) {
        super.dataChangeHander(tag, b);
        switch (tag) {
            // 项目列表变化(新建或改名)
            case 1:
                refreshList();
                break;
        }
    }

    /**
     * 从云端获取项目列表
     */
    private void getProjects(boolean isLoading) {
        sendHttp(new RunAction() {
            @Override
            public void run(CmdMsgCallback callBack) throws Exception {
                new PublicManager().IGET_ALL_OPCODE(callBack);
            }
        }, new AppCmdCallback.CallHttp() {
            @Override
            public void success(JSONObject obj, String msg) {
                refreshList();
            }

            @Override
            public void fail(int errorCode, String msg) {
                stopRefresh();
                httpFailDialog(errorCode);
            }
        }, isLoading);
    }

    private void refreshList() {
        if (projectList.size() > 0) {
            projectList.clear();
        }
        projectList.addAll(new PublicManager().GET_PROJECT_LIST());
        isNoData(projectList.size() == 0, getString(R.string.no_project));
        adapter.notifyDataSetChanged();
        stopRefresh();
    }

    /**
     * 选中项目: make it the current project, then download its data. CHOOSE runs inside the action,
     * off the main thread, because it wipes and reloads the local rooms and devices.
     */
    protected void openProject(final Project project) {
        sendHttp(new RunAction() {
            @Override
            public void run(CmdMsgCallback callBack) throws Exception {
                project.CHOOSE();
                new PublicManager().IDOWNLOAD_PROJECT_DATA(callBack);
            }
        }, new AppCmdCallback.CallHttp() {
            @Override
            public void success(JSONObject obj, String msg) {
                // The data was just downloaded, so the red dot of an earlier project must not stay.
                DeviceOperation.isHasDataDownload = false;
                onProjectOpened();
            }

            @Override
            public void fail(int errorCode, String msg) {
                boolean isCommonFail = isCommonHttpFailDialog(errorCode);
                if (!isCommonFail) {
                    String dialogDesc;
                    if (errorCode == 11) {
                        dialogDesc = String.format(getString(R.string.tip_cmd_download_project_data_failed), errorCode);
                    } else {
                        dialogDesc = String.format(getString(R.string.tip_http_normal_failed), errorCode);
                    }
                    new CommonDialog(ChoseProjectActivity.this, dialogDesc, R.string.retry, R.string.cancel)
                            .setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
                                @Override
                                public void dialogLeftBtnListener(String btnType, DialogInterface dialog, int which) {
                                    openProject(project);
                                }
                            }).createDialog().show();
                }
            }
        }, R.string.tip_downloading_data);
    }

    /**
     * 项目数据下载完成
     */
    protected void onProjectOpened() {
        forward(ProjectActivity.class);
        finish();
    }

    /**
     * Asks first, since a deleted project cannot be brought back.
     */
    protected void confirmDelete(final Project project) {
        String desc = String.format(getString(R.string.sure_warn), String.format(getString(R.string.del_remind), project.getOpName()));
        new CommonDialog(this, project.getOpName(), desc, R.string.yes, R.string.no)
                .setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
                    @Override
                    public void dialogLeftBtnListener(String btnType, DialogInterface dialog, int which) {
                        deleteProject(project);
                    }
                }).createDialog().show();
    }

    private void deleteProject(final Project project) {
        sendHttp(new RunAction() {
            @Override
            public void run(CmdMsgCallback callBack) throws Exception {
                project.DELETE(callBack);
            }
        }, new AppCmdCallback.CallHttp() {
            @Override
            public void success(JSONObject obj, String msg) {
                // Project.DELETE has already taken it out of the project list.
                MyToast.showShort(getString(R.string.toast_project_deleted));
                refreshList();
            }

            @Override
            public void fail(int errorCode, String msg) {
                httpFailDialog(errorCode);
            }
        }, R.string.tip_deleting);
    }
}
