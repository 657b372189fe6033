/*
 * Uploads all local data by running PublicManager.IUPDATE_ALL_DATAS through the activity's
 * sendHttp, with tip_uploading as the progress text. On failure it turns the code into a dialog
 * whose buttons depend on why the upload was started. The type argument picks the flow: logout and
 * project switch offer retry or go ahead anyway; the default offers retry or next time for codes
 * 11 and 303, and a single OK for the rest. Every retry button calls upLoadData again with the
 * same arguments, so the flow repeats until the upload succeeds or the user gives up. The caller
 * learns the outcome only through the optional UploadDataCallback.
 */
package com.ixvizo.eu.mode;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.ixvizo.eu.R;
import com.ixvizo.eu.aty.ChoseProjectActivity;
import com.ixvizo.eu.aty.base.BaseEuFragmentActivity;
import com.ixvizo.eu.callback.AppCmdCallback;
import com.ixvizo.eu.callback.CmdMsgCallback;
import com.ixvizo.eu.callback.RunAction;
import com.ixvizo.eu.view.dialog.CommonDialog;
import com.ixvizo.sdk.manger.PublicManager;
import com.ixvizo.sdk.util.LogUtils;

import org.json.JSONObject;

public class PublicOperation {
    /**
     * Values for upLoadData's type argument. Any value other than 1 or 2 takes the default failure
     * flow.
     */
    public static final int UPLOAD_DATA_TYPE_DEFAULT = 0;
    public static final int UPLOAD_DATA_TYPE_LOGOUT = 1;
    public static final int UPLOAD_DATA_TYPE_SWITCH_PROJECT = 2;

    public void upLoadData(BaseEuFragmentActivity context, int type, UploadDataCallback callBack) {
        LogUtils.d("sunshine", "====开始上传数据====");
        context.sendHttp(new RunAction() {
            @Override
            public void run(CmdMsgCallback cmdCallback) throws Exception {
                // Runs inside the action that sendHttp executes. The outcome arrives in success or
                // fail below.
                new PublicManager().IUPDATE_ALL_DATAS(cmdCallback);
            }
        }, new AppCmdCallback.CallHttp() {
            @Override
            public void success(JSONObject obj, String msg) {
                LogUtils.d("sunshine", "上传数据成功");

                // callBack may be null; the upload still runs, and only the notification is
                // skipped.
                if (callBack != null) {
                    callBack.onSuccess();
                }
            }

            @Override
            public void fail(int code, String msg) {

                // Code 915 is handled before type is looked at. Its single OK button restarts at
                // ChoseProjectActivity with NEW_TASK and CLEAR_TASK, which drops the current task
                // stack. callBack is not called on this path in any flow.
                if (code == 915) {
                    String dialogDesc = String.format(context.getString(R.string.tip_http_normal_upload_fail_data_wrong), code);
                    new CommonDialog(context, dialogDesc, R.string.ok).setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
                        @Override
                        public void dialogLeftBtnListener(String btnType, DialogInterface dialogInterface, int which) {
                            context.forward(ChoseProjectActivity.class, null, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        }
                    }).createDialog().show();
                } else {
                    String dialogDesc;
                    // Each listed code picks its own text and formats the code into it; for
                    // example, 102 yields the server time-out message with 102 filled in.
                    if (code == 11) {
                        dialogDesc = String.format(context.getString(R.string.tip_cmd_upload_project_data_failed), code);
                    } else if (code == 102) {
                        dialogDesc = String.format(context.getString(R.string.tip_http_normal_server_time_out), code);
                    } else if (code == 201) {
                        dialogDesc = String.format(context.getString(R.string.tip_http_normal_sys_wrong), code);
                    } else if (code == 119) {
                        dialogDesc = String.format(context.getString(R.string.tip_http_normal_param_wrong), code);
                    } else if (code == 301) {
                        dialogDesc = String.format(context.getString(R.string.tip_http_normal_illegal_request), code);
                    } else if (code == 303) {
                        // For 303 the server's msg is shown when it has text. A null or empty msg
                        // picks the variant that carries only the code.
                        if (TextUtils.isEmpty(msg)) {
                            dialogDesc = context.getString(R.string.tip_cmd_upload_data_failed_mac_null, code);
                        } else {
                            dialogDesc = context.getString(R.string.tip_cmd_upload_data_failed, msg, code);
                        }
                    } else {
                        // Any code not listed above gets the generic failure text with the code.
                        dialogDesc = context.getString(R.string.tip_http_normal_failed, code);
                    }

                    // Logout flow: the left button retries, and the right button opens a second
                    // confirmation. Only the right button of that second dialog calls
                    // logoutAnyway; it has no left listener, so cancelling only closes it.
                    if (type == UPLOAD_DATA_TYPE_LOGOUT) {
                        LogUtils.d("sunshine", "退出登录    上传数据失败");
                        new CommonDialog(context, dialogDesc, R.string.retry, R.string.btn_logout_anyway).setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
                            @Override
                            public void dialogLeftBtnListener(String btnType, DialogInterface dialogInterface, int which) {
                                upLoadData(context, type, callBack);
                            }
                        }).setOnRightClickListener(new CommonDialog.DialogRightListener() {
                            @Override
                            public void dialogRightBtnListener(String btnType, DialogInterface dialogInterface, int which) {
                                // The second dialog sets only a right listener.
                                new CommonDialog(context, context.getString(R.string.dialog_logout_some_data_upload_fail), R.string.cancel, R.string.btn_logout_anyway).setOnRightClickListener(new CommonDialog.DialogRightListener() {
                                    @Override
                                    public void dialogRightBtnListener(String btnType, DialogInterface dialogInterface, int which) {
                                        if (callBack != null) {
                                            callBack.logoutAnyway();
                                        }
                                    }
                                }).createDialog().show();
                            }
                        }).createDialog().show();
                    } else if (type == UPLOAD_DATA_TYPE_SWITCH_PROJECT) {
                        LogUtils.d("sunshine", "切换项目    上传数据失败");
                        // Project-switch flow: the same two-step dialogs as logout, with
                        // switch-project texts.
                        new CommonDialog(context, dialogDesc, R.string.retry, R.string.btn_switch_project_anyway).setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
                            @Override
                            public void dialogLeftBtnListener(String btnType, DialogInterface dialogInterface, int which) {
                                upLoadData(context, type, callBack);
                            }
                        }).setOnRightClickListener(new CommonDialog.DialogRightListener() {
                            @Override
                            public void dialogRightBtnListener(String btnType, DialogInterface dialogInterface, int which) {
                                new CommonDialog(context, context.getString(R.string.dialog_switch_project_some_data_upload_fail), R.string.cancel, R.string.btn_switch_project_anyway).setOnRightClickListener(new CommonDialog.DialogRightListener() {
                                    @Override
                                    public void dialogRightBtnListener(String btnType, DialogInterface dialogInterface, int which) {
                                        if (callBack != null) {
                                            // On a confirmed switch this calls logoutAnyway as
                                            // well, because the callback interface has no separate
                                            // method for switching.
                                            callBack.logoutAnyway();
                                        }
                                    }
                                }).createDialog().show();
                            }
                        }).createDialog().show();
                    } else {
                        // In the default flow only codes 11 and 303 offer a retry. Their "next
                        // time" button ends the flow by reporting onFail.
                        if (code == 11
                                || code == 303) {
                            LogUtils.d("sunshine", "code：11   303    上传数据失败");
                            new CommonDialog(context, dialogDesc, R.string.retry, R.string.next_time).setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
                                @Override
                                public void dialogLeftBtnListener(String btnType, DialogInterface dialogInterface, int which) {
                                    upLoadData(context, type, callBack);
                                }
                            }).setOnRightClickListener(new CommonDialog.DialogRightListener() {
                                @Override
                                public void dialogRightBtnListener(String btnType, DialogInterface dialogInterface, int which) {
                                    if (callBack != null) {
                                        callBack.onFail();
                                    }
                                }
                            }).createDialog().show();
                        } else {
                            LogUtils.d("sunshine", "默认    上传数据失败");
                            // Every other code in the default flow gets a single OK that reports
                            // onFail, with no retry.
                            new CommonDialog(context, dialogDesc, R.string.ok).setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
                                @Override
                                public void dialogLeftBtnListener(String btnType, DialogInterface dialogInterface, int which) {
                                    if (callBack != null) {
                                        callBack.onFail();
                                    }
                                }
                            }).createDialog().show();
                        }
                    }
                }
            }
        }, R.string.tip_uploading);
    }

    /**
     * onSuccess follows a successful upload. onFail comes only from the default-flow dialogs.
     * logoutAnyway comes from the confirmed go-ahead button in both the logout and the
     * project-switch flows.
     */
    public interface UploadDataCallback {
        void onSuccess();

        void onFail();

        void logoutAnyway();
    }
}
