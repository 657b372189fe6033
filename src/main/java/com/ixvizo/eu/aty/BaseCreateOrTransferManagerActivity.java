/*
 * Shared form for creating or transferring a manager, with two email fields, a name field and a
 * done button. initData loads the existing manager list. On click, an email equal to any listed
 * manager's email shows an error dialog and stops; otherwise the subclass's doneBtn runs.
 * judgeData and the trimmed getters are there for subclasses to validate and read the input.
 */
package com.ixvizo.eu.aty;

import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixvizo.eu.R;
import com.ixvizo.eu.aty.base.BaseEuActivity;
import com.ixvizo.eu.util.Validator;
import com.ixvizo.eu.view.dialog.CommonDialog;
import com.ixvizo.sdk.manger.PublicManager;
import com.ixvizo.sdk.model.Manager;
import com.renvinix.znlib.common.MyToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建或转让管理员基类
 */
public abstract class BaseCreateOrTransferManagerActivity extends BaseEuActivity {

    private EditText emailEdt;
    private EditText emailAgainEdt;
    private EditText nameEdt;
    private Button doneBtn;
    /**
     * Starts as an empty list so the click loop is harmless before initData replaces it with what
     * GET_MANAGER_LIST returns.
     */
    private List<Manager> managers = new ArrayList<>();

    @Override
    public void initView() {
        setContentView(R.layout.activity_create_or_tranfer_manager);

        emailEdt = (EditText) findViewById(R.id.cre_tran_manager_email_edt);
        emailAgainEdt = (EditText) findViewById(R.id.cre_tran_manager_email_again_edt);
        nameEdt = (EditText) findViewById(R.id.cre_tran_manager_manager_name_edt);
        // A LengthFilter of 25 drops any typed or pasted characters past the 25th.
        nameEdt.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(25)
        });

        doneBtn = (Button) findViewById(R.id.cre_tran_manager_done_btn);
    }

    @Override
    public void initData() {
        super.initData();
        managers = new PublicManager().GET_MANAGER_LIST();
    }

    @Override
    public void initEvent() {
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (Manager manager : managers) {
                    if (manager.getEmail().equals(getEmail())) {
                        // The fixed number 138 is formatted into the message text.
                        String errorDesc = String.format(getString(R.string.tip_cmd_manager_has_been_created), 138);
                        CommonDialog dialog = new CommonDialog(BaseCreateOrTransferManagerActivity.this, errorDesc, R.string.ok);
                        dialog.createDialog().show();
                        return;
                    }
                }
                doneBtn();
            }
        });
    }

    /**
     * 设置View
     */
    protected void setView(String nameEdtHint) {
        nameEdt.setHint(nameEdtHint);
    }

    /**
     * @return 邮箱
     */
    protected String getEmail() {
        return emailEdt.getText().toString().trim();
    }

    /**
     * @return 邮箱确认
     */
    protected String getEmailAgain() {
        return emailAgainEdt.getText().toString().trim();
    }

    /**
     * @return 管理员名称
     */
    protected String getManagerName() {
        return nameEdt.getText().toString().trim();
    }

    /**
     * 判断输入信息
     */
    protected boolean judgeData() {
        // Checks run in this order and stop at the first failure with a single toast: empty email,
        // empty confirmation, either field rejected by Validator.isEmail, the two fields
        // differing, then an empty name. For example, an empty email with a filled confirmation
        // reports only the empty-email toast.
        if (TextUtils.isEmpty(getEmail())) {
            MyToast.showShort(getString(R.string.email_null_tip));
            return false;
        } else if (TextUtils.isEmpty(getEmailAgain())) {
            MyToast.showShort(getString(R.string.email_again_null_tip));
            return false;
        } else if (!(Validator.isEmail(getEmail())) || !(Validator.isEmail(getEmailAgain()))) {
            MyToast.showShort(R.string.toast_email_format_error);
            return false;
        } else if (!TextUtils.equals(getEmail(), getEmailAgain())) {
            MyToast.showShort(getString(R.string.email_not_equal_tip));
            return false;
        } else if (TextUtils.isEmpty(getManagerName())) {
            MyToast.showShort(getString(R.string.name_null_tip));
            return false;
        }
        return true;
    }

    /**
     * 完成按钮
     */
    protected abstract void doneBtn();
}
