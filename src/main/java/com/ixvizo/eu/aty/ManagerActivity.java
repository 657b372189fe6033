/*
 * Lists the project's managers held in local data and lets the user create, rename and delete
 * them. refreshList is the one place that refills the shared managerList from GET_MANAGER_LIST,
 * switches the empty view and ends the pull-refresh indicator. It runs on start, after a pull
 * refresh has fetched managers from the cloud, after a delete succeeds and when tag 11 arrives.
 * Pull refresh and delete go through sendHttp, so offline they show only the network dialog and
 * the list is left as it was.
 */
package com.ixvizo.eu.aty;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ixvizo.eu.R;
import com.ixvizo.eu.adapter.ManagerAdapter;
import com.ixvizo.eu.aty.name.ModifyMangerNameActivity;
import com.ixvizo.eu.callback.AppCmdCallback;
import com.ixvizo.eu.callback.CmdMsgCallback;
import com.ixvizo.eu.callback.RunAction;
import com.ixvizo.eu.view.dialog.CommonDialog;
import com.ixvizo.sdk.manger.PublicManager;
import com.ixvizo.sdk.model.Manager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 管理员列表 (installer only): the managers of the current project, as SetFragment just fetched
 * them. Rename goes to ModifyMangerNameActivity, which takes the row's index into
 * GET_MANAGER_LIST(), so this list keeps that order.
 */
public class ManagerActivity extends BaseRecyclerViewActivity {

    private Button createBtn;
    private ManagerAdapter adapter;
    /**
     * The adapter holds this same list instance, so refreshList clears and refills it in place.
     */
    private List<Manager> managerList = new ArrayList<>();

    @Override
    public void initTitleBar() {
        setLeftButtonDefaultClick();
        setTitle(getString(R.string.managers));
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_manager);
        super.initView();
        createBtn = (Button) findViewById(R.id.manager_create_btn);
        adapter = new ManagerAdapter(context, managerList);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        super.initData();
        refreshList();
    }

    @Override
    public void initEvent() {
        super.initEvent();
        createBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forward(CreateManagerActivity.class);
            }
        });
        adapter.setAdapterListener(new ManagerAdapter.OnItemClickListener() {
            @Override
            public void setOnRenameClickListener(View view, int position) {
                Bundle bundle = new Bundle();
                bundle.putInt("position", position);
                forward(ModifyMangerNameActivity.class, bundle);
            }

            @Override
            public void setOnDeleteClickListener(View view, int position) {
                // position indexes managerList, which refreshList fills in GET_MANAGER_LIST order.
                // The Manager is captured as final, so the confirm callback deletes this object
                // even if the list is reloaded while the dialog is open.
                final Manager manager = managerList.get(position);
                // The name goes into del_remind, and that whole text then fills the placeholder of
                // sure_warn, giving one nested sentence.
                String desc = String.format(getString(R.string.sure_warn), String.format(getString(R.string.del_remind), manager.getName()));
                new CommonDialog(ManagerActivity.this, manager.getName(), desc, R.string.yes, R.string.no)
                        .setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
                            @Override
                            public void dialogLeftBtnListener(String btnType, DialogInterface dialog, int which) {
                                // Only the left button, labelled yes, deletes. The no button just
                                // closes the dialog.
                                deleteManager(manager);
                            }
                        }).createDialog().show();
            }
        });
    }

    @Override
    protected void recyclerViewRefresh() {
        // A pull refresh downloads the managers again. On success the list is rebuilt from local
        // data through refreshList.
        getManagers();
    }

    @Override
    public void dataChangeHander(int tag, Bundle b) {
        super.dataChangeHander(tag, b);
        switch (tag) {
            // 管理员变化(新建或改名)
            case 11:
                refreshList();
                break;
        }
    }

    /**
     * 从云端重新获取管理员
     */
    private void getManagers() {
        sendHttp(new RunAction() {
            @Override
            public void run(CmdMsgCallback callBack) throws Exception {
                new PublicManager().IGET_ALL_MANAGERS(callBack, false);
            }
        }, new AppCmdCallback.CallHttp() {
            @Override
            public void success(JSONObject obj, String msg) {
                refreshList();
            }

            @Override
            public void fail(int errorCode, String msg) {
                // refreshList is not reached on failure, so the indicator is stopped here and the
                // rows on screen stay unchanged.
                stopRefresh();
                httpFailDialog(errorCode);
            }
        }, false);
    }

    private void deleteManager(final Manager manager) {
        sendHttp(new RunAction() {
            @Override
            public void run(CmdMsgCallback callBack) throws Exception {
                new PublicManager().IDELETE_MANAGER(manager, callBack);
            }
        }, new AppCmdCallback.CallHttp() {
            @Override
            public void success(JSONObject obj, String msg) {
                // IDELETE_MANAGER has removed it from the list and the database.
                refreshList();
            }

            @Override
            public void fail(int errorCode, String msg) {
                // The list is not reloaded, so the manager stays shown.
                httpFailDialog(errorCode);
            }
        }, R.string.tip_deleting);
    }

    private void refreshList() {
        if (managerList.size() > 0) {
            managerList.clear();
        }
        managerList.addAll(new PublicManager().GET_MANAGER_LIST());
        // Passing true shows the no_manager text in place of an empty list.
        isNoData(managerList.size() == 0, getString(R.string.no_manager));
        adapter.notifyDataSetChanged();
        // This runs after every reload, so a pull refresh ends here whether the reload came from
        // the network or from a change tag.
        stopRefresh();
    }
}
