/*
 * Lets the user rename one manager, chosen by its position in the manager list. initData loads
 * that Manager and keeps its current name to show as the edit hint. complete() rejects an empty
 * entry, writes the new name onto the same Manager object and sends it through sendHttp. On
 * success it broadcasts change code 11 and closes the screen. On failure it shows its own toast
 * only when neither shared failure check claims the code.
 */
package com.ixvizo.eu.aty.name;

import android.text.TextUtils;

import com.ixvizo.eu.R;
import com.ixvizo.eu.callback.AppCmdCallback;
import com.ixvizo.eu.callback.CmdMsgCallback;
import com.ixvizo.eu.callback.RunAction;
import com.ixvizo.sdk.manger.PublicManager;
import com.ixvizo.sdk.model.Manager;
import com.renvinix.znlib.common.MyToast;

import org.json.JSONObject;

public class ModifyMangerNameActivity extends BaseCreateOrModifyNameActivity {
    private int position;
    private Manager manager;
    private String needModifyName;

    @Override
    public void initTitleBar() {
        super.initTitleBar();
        setTitle(getString(R.string.modify_name));
    }
    @Override
    public void initData() {
        // If the "position" extra is missing, this is 0, so the first manager in the list is
        // edited.
        position = getIntent().getIntExtra("position", 0);
        manager= new PublicManager().GET_MANAGER_LIST().get(position);
        needModifyName = manager.getName();
        super.initData();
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
        return R.drawable.name_icon;
    }

    @Override
    protected void complete() {
        String inputName = getName();
        if (TextUtils.isEmpty(inputName)) {
            MyToast.showShort(getString(R.string.toast_manager_name_not_input));
            return;
        }

        // The Manager is changed before the request is sent, and the fail branch does not put the
        // old name back.
        manager.setName(inputName);
        modifyName();
    }

    private void modifyName() {
        sendHttp(new RunAction() {
            @Override
            public void run(CmdMsgCallback callback) throws Exception {
                new PublicManager().IMODIFY_MANAGER_NAME(manager,callback);
            }
        }, new AppCmdCallback.CallHttp() {
            @Override
            public void success(JSONObject obj, String msg) {
                // Code 11 tells listeners that manager data changed, so they can reload before
                // this screen finishes.
                sendDataChangeBroadcast(11, null);
                finish();
            }

            @Override
            public void fail(int failcode, String msg) {
                boolean isCommonFail = isCommonHttpFailDialog(failcode);
                // The toast is a fallback. It appears only if both isCommonHttpFailDialog and
                // IsNetErrorNormalDialog return false for this failcode.
                if (!isCommonFail && !IsNetErrorNormalDialog(failcode)) {
                    MyToast.showShort(getString(R.string.toast_modify_manager_name_fail));
                }
            }
        }, R.string.tip_modifying_manager_name);
    }
}
