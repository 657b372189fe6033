/*
 * Base of the screens that host no fragments: it runs Bluetooth commands and cloud requests,
 * follows foreground and background, and shows the shared failure dialogs. Each sendCmd or
 * sendHttp wraps the caller's RunAction and result callback in a new CmdMsgCallback and hands it
 * to MyApplication's executor. The command callback of the latest sendCmd stays in ccb, so
 * resetPgsTxt can update its progress text. Going to the background sets a static flag and starts
 * an ActivityBackgroundUtil timer, and returning to the foreground clears both. The failure
 * dialogs turn a numeric code into a formatted message shown in a CommonDialog.
 */
package com.ixvizo.eu.aty.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import com.ixvizo.eu.R;
import com.ixvizo.eu.callback.AppCmdCallback;
import com.ixvizo.eu.callback.CancelOnclickCallback;
import com.ixvizo.eu.callback.CmdMsgCallback;
import com.ixvizo.eu.callback.RunAction;
import com.ixvizo.eu.util.ActivityBackgroundUtil;
import com.ixvizo.eu.util.IsInternet;
import com.ixvizo.eu.util.SharedPreferencesUtils;
import com.ixvizo.eu.view.dialog.CommonDialog;
import com.ixvizo.eu.view.dialog.LoadingDialog;
import com.ixvizo.sdk.application.BLEApplication;
import com.ixvizo.sdk.util.PhoneUtil;
import com.renvinix.znlib.base.BaseActivity;
import com.renvinix.znlib.common.MyApplication;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base of the screens that host no fragments: the twin of BaseEuFragmentActivity on BaseActivity.
 * Bluetooth commands and HTTP requests go through sendCmd / sendHttp; it tracks foreground and
 * background state and shows the shared failure dialogs.
 */
public abstract class BaseEuActivity extends BaseActivity implements AppCmdCallback {
    /**
     * Holds the callback of the latest sendCmd. Each sendCmd replaces it, so resetPgsTxt only ever
     * reaches the newest command.
     */
    private CmdMsgCallback ccb;
    /**
     * Non-null only between onBackground and the next onForeground, which cancels its timer and
     * drops it.
     */
    private ActivityBackgroundUtil activityBackgroundUtil;
    /**
     * The dialog of showLoading(int); null while none is shown.
     */
    private LoadingDialog loadingDialog;

    @Override
    public void initTitleBar() {

    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {

    }

    /**
     * Screens without clickable views of their own take no action.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * Results of BaseActivity's requestForGet / requestForPost. The screens talk to the cloud
     * through sendHttp, so these are not used by default.
     */
    @Override
    public void onDataBinding(JSONObject obj, int tag) {

    }

    @Override
    public void onDataBinding(JSONArray array, int tag) {

    }

    @Override
    public void onError(JSONObject obj) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume, so this field always points at the screen that resumed last.
        BLEApplication.curActivity = this;
    }

    @Override
    public void dataChangeHander(int tag, Bundle b) {
        super.dataChangeHander(tag, b);
        // Tag 18 finishes this screen. Every other tag is handled only by BaseActivity's
        // dataChangeHander.
        switch (tag) {
            case 18:
                Log.v("liu_time", "广播退出App" + this.getClass().getName());
                finish();
                break;
        }
    }

    /**
     * 前台执行方法
     */
    @Override
    protected void onForeground() {
        super.onForeground();
        Log.v("liu_time", "-------------进入前台-----------");
        // A static flag, so it is shared by every screen rather than kept per screen.
        ActivityBackgroundUtil.IS_BACKGROUND = false;
        Log.v("liu_time", "ActivityBackgroundUtil.IS_BACKGROUND---" + ActivityBackgroundUtil.IS_BACKGROUND);
        if (activityBackgroundUtil != null) {
            // The timer is cancelled before the helper is dropped, so a timer started in the
            // background never keeps running once the app is back in front.
            activityBackgroundUtil.cancelTimer();
            activityBackgroundUtil = null;
        }
    }

    /**
     * 后台执行方法
     */
    @Override
    protected void onBackground() {
        super.onBackground();
        Log.v("liu_time", "-------------进入后台-----------");
        ActivityBackgroundUtil.IS_BACKGROUND = true;
        Log.v("liu_time", "ActivityBackgroundUtil.IS_BACKGROUND---" + ActivityBackgroundUtil.IS_BACKGROUND);
        if (activityBackgroundUtil == null) {
            // An existing helper is reused, but startTimer is still called on every move to the
            // background.
            activityBackgroundUtil = new ActivityBackgroundUtil(this);
        }
        activityBackgroundUtil.startTimer();

    }

    public void sendCmd(RunAction action, Callback call) {
        // Only this overload checks Bluetooth first. When isBtOpendAndOpenDialog returns false,
        // nothing is sent and call never gets a result. The other overloads send without this
        // check.
        if (PhoneUtil.isBtOpendAndOpenDialog()) {
            sendCmd(action, call, true);
        }
    }

    public void sendCmd(RunAction action, Callback call, boolean isShowLoading) {
        // A fresh CmdMsgCallback is made for each call and overwrites ccb, so an earlier command
        // can no longer receive progress text.
        ccb = new CmdMsgCallback(this);
        ccb.setAction(action);
        ccb.setShowLoading(isShowLoading);
        ccb.setCall(call);
        MyApplication.getInstance().exec(ccb);
    }

    public void sendCmd(RunAction action, Callback call, int loadingTxtId) {
        ccb = new CmdMsgCallback(this);
        ccb.setAction(action);
        ccb.setShowLoading(true);
        ccb.setLoadingTxtId(loadingTxtId);
        ccb.setCall(call);
        MyApplication.getInstance().exec(ccb);
    }

    /**
     * This overload always shows the loading dialog, whose bottom button runs
     * cancelOnclickCallback.
     */
    public void sendCmd(RunAction action, Callback call, int loadingTxtId, int bottomButtonTxtId, CancelOnclickCallback cancelOnclickCallback) {
        ccb = new CmdMsgCallback(this);
        ccb.setAction(action);
        ccb.setShowLoading(true);
        ccb.setLoadingTxtId(loadingTxtId);
        ccb.setBottomButtonId(bottomButtonTxtId);
        ccb.setCancelOnclick(cancelOnclickCallback);
        ccb.setCall(call);
        MyApplication.getInstance().exec(ccb);
    }

    public void sendCmd(RunAction action, Callback call, boolean isShowLoading, int loadingTxtId) {
        ccb = new CmdMsgCallback(this);
        ccb.setAction(action);
        ccb.setShowLoading(isShowLoading);
        // The text id only matters when the loading dialog is shown. With isShowLoading false,
        // loadingTxtId is ignored.
        if (isShowLoading) {
            ccb.setLoadingTxtId(loadingTxtId);
        }
        ccb.setCall(call);
        MyApplication.getInstance().exec(ccb);
    }

    /**
     * Shows progress text in the loading dialog of the most recent sendCmd. This has no effect on
     * HTTP requests, because sendHttp keeps its callback in a local variable, not in ccb.
     */
    public void resetPgsTxt(String progress) {
        if (ccb != null) {
            ccb.setProgressTxt(progress);
        }
    }

    public void sendHttp(RunAction action, CallHttp call) {
        // The two-argument form sends the request with no loading dialog.
        sendHttp(action, call, false);
    }

    public void sendHttp(RunAction action, CallHttp call, int loadingTxtId) {
        // When the network check fails, no request is made and call gets neither success nor fail.
        // The network-check dialog is shown instead.
        if (IsInternet.isNetworkAvalible(this)) {
            CmdMsgCallback ccb = new CmdMsgCallback(this);
            ccb.setAction(action);
            ccb.setShowLoading(true);
            ccb.setLoadingTxtId(loadingTxtId);
            ccb.setHttpCall(call);
            MyApplication.getInstance().exec(ccb);
        } else {
            IsInternet.DialogCheckNetWork(this);
        }

    }

    public void sendHttp(RunAction action, CallHttp call, boolean showLoading) {
        if (IsInternet.isNetworkAvalible(this)) {
            CmdMsgCallback ccb = new CmdMsgCallback(this);
            ccb.setAction(action);
            ccb.setShowLoading(showLoading);
            ccb.setHttpCall(call);
            MyApplication.getInstance().exec(ccb);
        } else {
            IsInternet.DialogCheckNetWork(this);
        }

    }

    /**
     * Shows a loading dialog with the given text, for work that is not run through sendCmd's own
     * dialog. hideLoading dismisses it; a second call while it shows only changes the text.
     */
    public void showLoading(int msgResId) {
        // A finishing screen must not open a new window, so the call does nothing.
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.createDialog(this);
        }
        loadingDialog.setMessage(msgResId);
        loadingDialog.setBottomButtonMessage(R.string.cancel, false);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Hides the dialog of showLoading(int) as well as BaseActivity's progress bar. Safe to call
     * when nothing is shown.
     */
    @Override
    public void hideLoading() {
        // BaseActivity's progress bar is hidden first, so it is cleared even if dismissing the
        // dialog throws.
        super.hideLoading();
        if (loadingDialog != null) {
            try {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            } catch (Exception e) {
                // The window may already be gone when the screen is being destroyed.
            }
            // Dropped after dismissal, so the next showLoading builds a new dialog instead of
            // reusing one whose window may be gone.
            loadingDialog = null;
        }
    }

    // 失败后显示通用dialog
    public void cmdFailDialog(int failcode) {
        String dialogDesc;
        // The code is formatted into the chosen text. For example, 903 gives the GATT-connection
        // text with 903 in it. Codes 902 and 919 share one text, and any unlisted code gets the
        // general failure text.
        if (failcode == 902) {
            dialogDesc = String.format(getString(R.string.tip_cmd_no_available_ble_devices), failcode);
        } else if (failcode == 919) {
            // Only code 919 raises count. The GPS prompt below depends on it.
            count++;
            dialogDesc = String.format(getString(R.string.tip_cmd_no_available_ble_devices), failcode);
        } else if (failcode == 903) {
            dialogDesc = String.format(getString(R.string.tip_cmd_gatt_connection_failed), failcode);
        } else if (failcode == 907) {
            dialogDesc = String.format(getString(R.string.tip_cmd_password_not_right_normal), failcode);
        } else if (failcode == 910) {
            dialogDesc = String.format(getString(R.string.tip_cmd_not_all_device_online), failcode);
        } else {
            dialogDesc = String.format(getString(R.string.tip_cmd_normal_failed), failcode);
        }
        new CommonDialog(this, dialogDesc, R.string.ok).createDialog().show();
        // Stored by the "no more hints" box of the GPS prompt. The default false means the prompt
        // is allowed.
        Boolean noShowLater = (Boolean) SharedPreferencesUtils.getParam(this, "isshowhint", false);
        // Trace: the first 919 failure leaves count at 1 and gives no prompt. The second makes it
        // 2, and if GPS is off and the hint was not turned off, the prompt appears. If GPS is on,
        // count keeps its value, so a later failure of any code shows the prompt once GPS is off.
        if (!PhoneUtil.isOPenGPS() && !noShowLater && count >= 2) {
            new CommonDialog(this, R.string.tip_opengps, R.string.ok, R.string.cancel, R.string.nomorehints)
                    .setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
                        @Override
                        public void dialogLeftBtnListener(String btnType, DialogInterface dialog, int which) {
                            Intent gpsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            // The left button opens the system location settings, where GPS can be
                            // switched on.
                            startActivity(gpsIntent);
                        }
                    })
                    .setDialogHintListener(new CommonDialog.DialogHintListener() {
                        @Override
                        public void dialogHintBtnListener(String btnType, DialogInterface dialog, boolean ischeck) {
                            // True suppresses this prompt from then on.
                            SharedPreferencesUtils.setParam(BaseEuActivity.this, "isshowhint", ischeck);
                        }
                    })
                    .createDialog().show();
            // Reset only after the prompt shows, so two more 919 failures are needed before it can
            // appear again.
            count = 0;
        }
    }

    protected void httpFailDialog(int failcode) {
        String dialogDes;
        // Every call shows a dialog. The four listed codes get their own texts, and any other
        // code, such as 500, gets the general HTTP failure text.
        if (failcode == 102) {
            dialogDes = String.format(getString(R.string.tip_http_normal_server_time_out), failcode);
        } else if (failcode == 201) {
            dialogDes = String.format(getString(R.string.tip_http_normal_sys_wrong), failcode);
        } else if (failcode == 119) {
            dialogDes = String.format(getString(R.string.tip_http_normal_param_wrong), failcode);
        } else if (failcode == 301) {
            dialogDes = String.format(getString(R.string.tip_http_normal_illegal_request), failcode);
        } else {
            dialogDes = String.format(getString(R.string.tip_http_normal_failed), failcode);
        }
        new CommonDialog(this, dialogDes, R.string.ok).createDialog().show();
    }

    /**
     * 处理了一些需要 统一处理http code
     */
    protected boolean isCommonHttpFailDialog(int failcode) {
        // Starts true and turns false only for an unlisted code, which then shows no dialog.
        boolean isNormalFail = true;
        String dialogDes = null;
        // Same four codes and texts as httpFailDialog. For example, 119 shows the parameter-error
        // dialog and returns true, while 500 shows nothing and returns false, leaving the message
        // to the caller.
        if (failcode == 102) {
            dialogDes = String.format(getString(R.string.tip_http_normal_server_time_out), failcode);
        } else if (failcode == 201) {
            dialogDes = String.format(getString(R.string.tip_http_normal_sys_wrong), failcode);
        } else if (failcode == 119) {
            dialogDes = String.format(getString(R.string.tip_http_normal_param_wrong), failcode);
        } else if (failcode == 301) {
            dialogDes = String.format(getString(R.string.tip_http_normal_illegal_request), failcode);
        } else {
            isNormalFail = false;
        }
        // dialogDes is set in every branch where isNormalFail stays true, so the dialog never gets
        // a null text.
        if (isNormalFail)
            new CommonDialog(this, dialogDes, R.string.ok).createDialog().show();
        return isNormalFail;
    }

    /**
     * 网络错误统一提示
     * Code 11 is what the cloud client reports when the request could not reach the server (no
     * connection, time-out). Shows the network-error dialog for it and returns true; any other
     * code is left to the caller.
     */
    protected boolean IsNetErrorNormalDialog(int failcode) {
        if (failcode == 11) {
            String dialogDes = String.format(getString(R.string.tip_http_normal_net_error), failcode);
            new CommonDialog(this, dialogDes, R.string.ok).createDialog().show();
            return true;
        }
        return false;
    }

}
