/*
 * Email plus verification-code login screen. A shared text watcher enables the send-code button
 * when an email is typed and no countdown is running, and enables the login button when both
 * fields are filled. The click handlers still check for an empty email and validate its format
 * before any request is sent. A successful code request starts a 60-second countdown that keeps
 * the send button disabled. A successful login broadcasts data change 12, opens
 * ChoseProjectActivity and closes this screen.
 */
package com.ixvizo.eu.aty;

import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixvizo.eu.R;
import com.ixvizo.eu.aty.base.BaseEuActivity;
import com.ixvizo.eu.callback.AppCmdCallback;
import com.ixvizo.eu.callback.CmdMsgCallback;
import com.ixvizo.eu.callback.RunAction;
import com.ixvizo.eu.util.Validator;
import com.ixvizo.eu.view.dialog.CommonDialog;
import com.ixvizo.sdk.manger.PublicManager;
import com.renvinix.znlib.common.MyToast;

import org.json.JSONObject;

public class LoginActivity extends BaseEuActivity {

    //邮箱
    private EditText emailEdt;
    //邮箱验证码
    private EditText vcodeEdt;
    //邮箱登录
    private Button loginBtn;
    //发送验证码
    private Button sendVcodeBtn;
    //是否正在倒计时
    private boolean isOnTick;
    //验证码倒计时
    private CountDownTimer countDown;

    @Override
    public void initTitleBar() {
        setLeftButtonDefaultClick();
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_login);
        emailEdt = (EditText) findViewById(R.id.login_email_edt);
        vcodeEdt = (EditText) findViewById(R.id.login_vcode_edt);
        loginBtn = (Button) findViewById(R.id.login_login_btn);
        sendVcodeBtn = (Button) findViewById(R.id.login_send_ver_btn);
    }

    @Override
    public void initData() {
        super.initData();
        // Both buttons start disabled; only the text watcher or the countdown's onFinish enable
        // them.
        sendVcodeBtn.setEnabled(false);
        loginBtn.setEnabled(false);
    }

    @Override
    public void initEvent() {
        sendVcodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button can be enabled for any non-empty text, so the empty and format checks
                // here are still needed. Surrounding spaces are trimmed first.
                String email = emailEdt.getText().toString().trim();
                if (TextUtils.isEmpty(email)) {
                    MyToast.showShort(R.string.toast_eamil_not_input);
                } else if (!Validator.isEmail(email)) {
                    MyToast.showShort(R.string.toast_format_error);
                } else {
                    sendVcode(email);
                }
            }
        });
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String email = emailEdt.getText().toString().trim();
                if (TextUtils.isEmpty(email)) {
                    MyToast.showShort(R.string.toast_eamil_not_input);
                } else if (!Validator.isEmail(email)) {
                    MyToast.showShort(R.string.toast_format_error);
                } else {
                    // The code is only read and checked after the email passes, so an invalid
                    // email is reported first.
                    String vcode = vcodeEdt.getText().toString().trim();
                    if (TextUtils.isEmpty(vcode)) {
                        MyToast.showShort(R.string.toast_vcode_not_input);
                    } else {
                        login(email, vcode);
                    }
                }
            }
        });
        // One watcher serves both fields because each button's enabled state depends on both
        // texts.
        emailEdt.addTextChangedListener(textWatcher);
        vcodeEdt.addTextChangedListener(textWatcher);
    }

    @Override
    protected void onDestroy() {
        if (countDown != null) {
            // Cancelling stops further onTick and onFinish calls, which would otherwise set text
            // on this screen's button after it is destroyed.
            countDown.cancel();
            countDown = null;
        }
        super.onDestroy();
    }

    //发送验证码
    private void sendVcode(final String email) {
        sendHttp(new RunAction() {
            @Override
            public void run(CmdMsgCallback callback) throws Exception {
                new PublicManager().ISEND_VARIENT_CODE(email, callback);
            }
        }, new AppCmdCallback.CallHttp() {
            @Override
            public void success(JSONObject data, String message) {
                MyToast.showShort(getString(R.string.toast_vcode_send_success));
                //设置倒计时
                countDown = new CountDownTimer(60 * 1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        isOnTick = true;
                        sendVcodeBtn.setText(millisUntilFinished / 1000 + "s " + getString(R.string.retry));
                        // Re-disabled on every tick because the watcher could have enabled it
                        // between ticks.
                        sendVcodeBtn.setEnabled(false);
                    }

                    @Override
                    public void onFinish() {
                        isOnTick = false;
                        sendVcodeBtn.setText(getString(R.string.send_code));
                        // Once the countdown ends, the button is enabled again even if the email
                        // field is now empty.
                        sendVcodeBtn.setEnabled(true);
                    }
                };
                countDown.start();

            }

            @Override
            public void fail(int failcode, String message) {
                httpFailDialog(failcode);
            }
        }, true);
    }

    //登录
    private void login(final String email, final String vcode) {
        sendHttp(new RunAction() {
            @Override
            public void run(CmdMsgCallback callback) throws Exception {
                new PublicManager().ILOGIN(email, vcode, callback);
            }
        }, new AppCmdCallback.CallHttp() {
            @Override
            public void success(JSONObject data, String message) {
                sendDataChangeBroadcast(12, null);
                forward(ChoseProjectActivity.class);
                finish();
            }

            @Override
            public void fail(int failcode, String message) {
                // The specific dialog is shown only when both base checks return false; otherwise
                // it is assumed they already handled the code.
                boolean isCommonFail = isCommonHttpFailDialog(failcode);
                if (!isCommonFail && !IsNetErrorNormalDialog(failcode)) {
                    String dialogDes;
                    // Codes 310 and 302 pick dedicated messages; every other code uses the generic
                    // text. Each message is formatted with the code.
                    if (failcode == 310) {
                        dialogDes = String.format(getString(R.string.tip_http_fail_account_stop), failcode);
                    } else if (failcode == 302) {
                        dialogDes = String.format(getString(R.string.tip_http_fail_login_code_wrong), failcode);
                    } else {
                        dialogDes = String.format(getString(R.string.tip_http_normal_failed), failcode);
                    }
                    new CommonDialog(LoginActivity.this, dialogDes, R.string.ok).createDialog().show();

                }
            }
        }, R.string.tip_logining);
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            String email = emailEdt.getText().toString().trim();
            String vcode = vcodeEdt.getText().toString().trim();
            // The email only needs to be non-empty here; its format is checked when the button is
            // clicked.
            if (!TextUtils.isEmpty(email) && !isOnTick) {
                sendVcodeBtn.setEnabled(true);
            } else {
                sendVcodeBtn.setEnabled(false);
            }

            // The login button's state ignores the countdown; it depends only on both fields being
            // non-empty.
            if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(vcode)) {
                loginBtn.setEnabled(true);
            } else {
                loginBtn.setEnabled(false);
            }
        }
    };
}
