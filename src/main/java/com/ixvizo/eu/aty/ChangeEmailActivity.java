/*
 * Validates a new installer e-mail entered twice, confirms it in a dialog and sends
 * ICHANGE_INSTALLER_EMAIL; after its own confirmation it can instead send IDELETE_ACCOUNT. Both
 * requests go through sendHttp with a RunAction that makes the SDK call, a CallHttp that handles
 * the result, and a progress text. Success restarts the task with NEW_TASK|CLEAR_TASK. Failure
 * first lets the shared handlers take common and network errors, then shows a one-button dialog
 * with the error code.
 */
package com.ixvizo.eu.aty;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvizo.eu.R;
import com.ixvizo.eu.aty.base.BaseEuActivity;
import com.ixvizo.eu.callback.AppCmdCallback;
import com.ixvizo.eu.callback.CmdMsgCallback;
import com.ixvizo.eu.callback.RunAction;
import com.ixvizo.eu.util.Validator;
import com.ixvizo.eu.view.dialog.CommonDialog;
import com.ixvizo.sdk.bleinterface.IHttpCallBack;
import com.ixvizo.sdk.manger.PublicManager;
import com.renvinix.znlib.common.MyToast;

import org.json.JSONObject;

/**
 * 修改账号 (installer): hands the current project to the installer account of another e-mail, or
 * deletes this account. SetFragment uploads pending data before opening it. After either one the
 * current project is gone from this account, so the task restarts at the project list or, for a
 * deleted account, at the role choice.
 */
public class ChangeEmailActivity extends BaseEuActivity {

    private TextView curEmailTv;
    private EditText emailEdt;
    private EditText emailAgainEdt;
    private Button doneBtn;
    private Button deleteAccountBtn;

    @Override
    public void initTitleBar() {
        setLeftButtonDefaultClick();
        setTitle(getString(R.string.change_email));
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_change_email);
        curEmailTv = (TextView) findViewById(R.id.change_email_current_tv);
        emailEdt = (EditText) findViewById(R.id.change_email_new_edt);
        emailAgainEdt = (EditText) findViewById(R.id.change_email_again_edt);
        doneBtn = (Button) findViewById(R.id.change_email_done_btn);
        deleteAccountBtn = (Button) findViewById(R.id.change_email_delete_account_btn);
    }

    @Override
    public void initData() {
        super.initData();
        // The current user's e-mail fills the change_email_current pattern; it is read again at
        // submit time for the same-address check.
        curEmailTv.setText(String.format(getString(R.string.change_email_current), new PublicManager().GET_CUR_USER().getEmail()));
    }

    @Override
    public void initEvent() {
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed, so leading or trailing spaces neither fail the checks
                // nor reach the request.
                final String email = emailEdt.getText().toString().trim();
                String emailAgain = emailAgainEdt.getText().toString().trim();
                // The checks run in order and stop at the first failure, each with its own toast:
                // empty first field, empty second field, bad format in either, fields that differ,
                // then an address equal to the current one.
                if (TextUtils.isEmpty(email)) {
                    MyToast.showShort(getString(R.string.email_null_tip));
                } else if (TextUtils.isEmpty(emailAgain)) {
                    MyToast.showShort(getString(R.string.email_again_null_tip));
                } else if (!Validator.isEmail(email) || !Validator.isEmail(emailAgain)) {
                    MyToast.showShort(R.string.toast_email_format_error);
                } else if (!TextUtils.equals(email, emailAgain)) {
                    MyToast.showShort(getString(R.string.email_not_equal_tip));
                } else if (email.equalsIgnoreCase(new PublicManager().GET_CUR_USER().getEmail())) {
                    MyToast.showShort(getString(R.string.toast_change_email_same));
                } else {
                    // The request is sent only from the left (Yes) button's handler, which uses
                    // the final email captured here.
                    String dialogDes = String.format(getString(R.string.dialog_change_email_warn), email);
                    new CommonDialog(ChangeEmailActivity.this, dialogDes, R.string.yes, R.string.no)
                            .setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
                                @Override
                                public void dialogLeftBtnListener(String btnType, DialogInterface dialog, int which) {
                                    changeEmail(email);
                                }
                            }).createDialog().show();
                }
            }
        });
        deleteAccountBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String dialogDes = String.format(getString(R.string.sure_warn), getString(R.string.delete_account_desc));
                new CommonDialog(ChangeEmailActivity.this, dialogDes, R.string.yes, R.string.no)
                        .setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
                            @Override
                            public void dialogLeftBtnListener(String btnType, DialogInterface dialog, int which) {
                                deleteAccount();
                            }
                        }).createDialog().show();
            }
        });
    }

    private void changeEmail(final String email) {
        // The RunAction makes the SDK call with the callback that sendHttp supplies;
        // tip_changing_email is passed to sendHttp as the progress text.
        sendHttp(new RunAction() {
            @Override
            public void run(CmdMsgCallback callBack) throws Exception {
                new PublicManager().ICHANGE_INSTALLER_EMAIL(email, callBack);
            }
        }, new AppCmdCallback.CallHttp() {
            @Override
            public void success(JSONObject obj, String msg) {
                // ICHANGE_INSTALLER_EMAIL has cleared the current project and the project list.
                MyToast.showShort(getString(R.string.toast_change_email_success));
                // Clearing the task drops this screen and everything behind it, so
                // ChoseProjectActivity becomes the only screen.
                forward(ChoseProjectActivity.class, null, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }

            @Override
            public void fail(int errorCode, String msg) {
                // Common and network errors get the shared dialogs, so return here to avoid
                // showing a second dialog.
                if (isCommonHttpFailDialog(errorCode) || IsNetErrorNormalDialog(errorCode)) {
                    return;
                }
                String dialogDes;
                // The manager case is formatted with the code alone. The conflict case adds the
                // server message, and if that message is empty it falls to the generic failure
                // text.
                if (errorCode == IHttpCallBack.FAIL_ADDRESS_IS_MANAGER_WHEN_CHANGE_EMAIL) {
                    dialogDes = String.format(getString(R.string.tip_http_change_email_is_manager), errorCode);
                } else if (errorCode == IHttpCallBack.FAIL_DATA_CONFLICT_WHEN_CHANGE_EMAIL && !TextUtils.isEmpty(msg)) {
                    // For 313 the server explains the conflict in its message.
                    dialogDes = getString(R.string.tip_http_change_email_conflict, msg, errorCode);
                } else {
                    dialogDes = String.format(getString(R.string.tip_http_normal_failed), errorCode);
                }
                new CommonDialog(ChangeEmailActivity.this, dialogDes, R.string.ok).createDialog().show();
            }
        }, R.string.tip_changing_email);
    }

    private void deleteAccount() {
        sendHttp(new RunAction() {
            @Override
            public void run(CmdMsgCallback callBack) throws Exception {
                new PublicManager().IDELETE_ACCOUNT(callBack);
            }
        }, new AppCmdCallback.CallHttp() {
            @Override
            public void success(JSONObject obj, String msg) {
                // IDELETE_ACCOUNT has logged out already; no screen behind this one is valid.
                MyToast.showShort(getString(R.string.toast_account_deleted));
                // An explicit Intent with NEW_TASK|CLEAR_TASK makes the role choice the only
                // screen, followed by the push_right in/out transition.
                Intent intent = new Intent(ChangeEmailActivity.this, SelectCharacterActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }

            @Override
            public void fail(int errorCode, String msg) {
                // As for the e-mail change, the shared handlers come first; any other code shows
                // only the generic failure text with the code.
                if (isCommonHttpFailDialog(errorCode) || IsNetErrorNormalDialog(errorCode)) {
                    return;
                }
                new CommonDialog(ChangeEmailActivity.this, String.format(getString(R.string.tip_http_normal_failed), errorCode), R.string.ok).createDialog().show();
            }
        }, R.string.tip_deleting_account);
    }
}
