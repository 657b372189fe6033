/*
 * Builds the fragment's page once in onCreateView through initFragmentView and the init hooks, and
 * reuses it after setHasload(true). A data-change receiver stays registered on the host activity
 * from onCreate to onDestroy. Navigation, HTTP requests and data-change broadcasts go through the
 * shared BaseHelper or the host activity, and loading indicators go to the host when it implements
 * BaseInterface. Bluetooth commands and HTTP actions are queued as CmdMsgCallback objects on the
 * application's exec. Failure codes from those calls map to message dialogs, and repeated command
 * failures with GPS off lead to a prompt to open location settings.
 */
package com.ixvizo.eu.aty.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvizo.eu.R;
import com.ixvizo.eu.callback.AppCmdCallback;
import com.ixvizo.eu.callback.CmdMsgCallback;
import com.ixvizo.eu.callback.RunAction;
import com.ixvizo.eu.util.IsInternet;
import com.ixvizo.eu.util.SharedPreferencesUtils;
import com.ixvizo.eu.view.dialog.CommonDialog;
import com.ixvizo.sdk.util.PhoneUtil;
import com.loopj.android.http.RequestParams;
import com.renvinix.znlib.base.BaseHelper;
import com.renvinix.znlib.base.BaseHelper.CacheTime;
import com.renvinix.znlib.base.BaseInterface;
import com.renvinix.znlib.common.MyApplication;
import com.renvinix.znlib.receiver.DataChangeBroadcastReceiver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base of the fragments (the project tabs and the user's panel pages). Like BaseActivity it builds
 * the page in onCreateView (initFragmentView, then initView, initData, initTitleBar, initEvent),
 * receives the data-change broadcast while it exists, and like BaseEuFragmentActivity it sends
 * Bluetooth commands and HTTP requests and shows the shared failure dialogs, with the host
 * activity as the context.
 */
public abstract class BaseEuFragment extends Fragment implements BaseInterface, View.OnClickListener, AppCmdCallback {

    /**
     * Built with this fragment as its BaseInterface, and used for GET and POST requests, receiver
     * registration and data-change broadcasts.
     */
    private BaseHelper baseUtils = new BaseHelper(this);
    /**
     * Null before onCreate and after onDestroy has unregistered it, so a second onDestroy does not
     * unregister again.
     */
    private DataChangeBroadcastReceiver mReceiver;
    /**
     * The context the receiver was registered on, kept so onDestroy unregisters on the same one.
     */
    private Context receiverContext;
    /**
     * The inflater from the onCreateView that last built the page; initFragmentView reads it
     * through getInflater.
     */
    private LayoutInflater inflater;
    /**
     * The page built by the last onCreateView, and whether its data is loaded (setHasload). A
     * loaded page is reused when the view is created again, e.g. when a ViewPager brings the page
     * back, instead of being built and loaded a second time.
     */
    private View rootView;
    /**
     * Stays false until a subclass calls setHasload(true); while it is false, every onCreateView
     * builds the page anew and runs the init hooks again.
     */
    private boolean hasload = false;

    /**
     * GPS-hint counter, as BaseActivity.count: the 919 failures since the last prompt.
     */
    public int count = 0;

    /**
     * Returns the root view of the page; getInflater() is set when it is called.
     */
    protected abstract View initFragmentView();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering on the activity ties the receiver to the host, and receiverContext keeps
        // that same object so unregisterReceiver matches the registration.
        receiverContext = getActivity();
        mReceiver = baseUtils.regeditBroadcastReceiver(receiverContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A View can have only one parent, and adding a view that still sits in its old container
        // throws, so the kept page is detached before it is returned.
        if (rootView != null && hasload) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            return rootView;
        }
        // Stored before initFragmentView, which reads it through getInflater; the four hooks then
        // run in this fixed order on the new page.
        this.inflater = inflater;
        rootView = initFragmentView();
        initView();
        initData();
        initTitleBar();
        initEvent();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both checks are needed: the receiver may already be unregistered, and the context is
        // unset if onCreate never ran.
        if (mReceiver != null && receiverContext != null) {
            receiverContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    protected LayoutInflater getInflater() {
        return inflater;
    }

    protected void setHasload(boolean hasload) {
        this.hasload = hasload;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initTitleBar() {

    }

    @Override
    public void initEvent() {

    }

    @Override
    public void onClick(View v) {

    }

    /* 页面跳转 */

    @Override
    public void forward(Class<?> toActivity) {
        // -1 stands for no flags, because the three-argument forward adds flags only when they are
        // positive; a null Bundle adds no extras.
        forward(toActivity, null, -1);
    }

    @Override
    public void forward(Class<?> toActivity, Bundle b) {
        forward(toActivity, b, -1);
    }

    @Override
    public void forward(Class<?> toActivity, Bundle b, int flg) {
        // getActivity is null while the fragment is detached; in that case no activity starts and
        // no error is raised.
        Activity activity = getActivity();
        if (toActivity != null && activity != null) {
            Intent intent = new Intent(activity, toActivity);
            if (b != null) {
                intent.putExtras(b);
            }
            // Only positive flag values are added, as in BaseActivity.
            if (flg > 0) {
                intent.addFlags(flg);
            }
            startActivity(intent);
            // The push_left pair of animations is used here; backforward uses the push_right pair.
            activity.overridePendingTransition(com.renvinix.znlib.R.anim.push_left_in,
                    com.renvinix.znlib.R.anim.push_left_out);
        }
    }

    @Override
    public void backforward(Class<?> toActivity) {
        Activity activity = getActivity();
        if (toActivity != null && activity != null) {
            // Unlike forward, no extras or flags are passed.
            startActivity(new Intent(activity, toActivity));
            activity.overridePendingTransition(com.renvinix.znlib.R.anim.push_right_in,
                    com.renvinix.znlib.R.anim.push_right_out);
        }
    }

    /* 基础请求封装，同BaseActivity */

    @Override
    public void requestForGet(String path, String httpMethod) {
        // The requestForGet overloads fill in defaults step by step: tag -1, then params null,
        // then CacheTime.NOCACHE. For example, requestForGet(path, 3, m) ends as
        // baseUtils.requestForGet(path, 3, null, m, NOCACHE).
        requestForGet(path, -1, httpMethod);
    }

    @Override
    public void requestForGet(String path, RequestParams params, String httpMethod) {
        requestForGet(path, -1, params, httpMethod);
    }

    @Override
    public void requestForGet(String path, int tag, String httpMethod) {
        requestForGet(path, tag, null, httpMethod);
    }

    @Override
    public void requestForGet(String path, int tag, RequestParams params, String httpMethod) {
        requestForGet(path, tag, params, httpMethod, CacheTime.NOCACHE);
    }

    @Override
    public void requestForGet(String path, int tag, RequestParams params, String httpMethod, CacheTime cachetime) {
        baseUtils.requestForGet(path, tag, params, httpMethod, cachetime);
    }

    @Override
    public void requestForPost(String path, RequestParams params, String httpMethod) {
        // Defaults step by step: tag -1, then isJsonStream false, before BaseHelper sends the
        // POST.
        requestForPost(path, params, -1, httpMethod);
    }

    @Override
    public void requestForPost(String path, RequestParams params, int tag, String httpMethod) {
        requestForPost(path, params, tag, httpMethod, false);
    }

    @Override
    public void requestForPost(String path, RequestParams params, int tag, String httpMethod, boolean isJsonStream) {
        baseUtils.requestForPost(path, params, tag, httpMethod, isJsonStream);
    }

    @Override
    public void onDataBinding(JSONObject obj, int tag) {

    }

    @Override
    public void onDataBinding(JSONArray array, int tag) {

    }

    @Override
    public void onError(JSONObject obj) {

    }

    /**
     * The loading indicator is the host screen's.
     */
    @Override
    public void showLoading() {
        // When the host does not implement BaseInterface, or the fragment is detached, nothing is
        // shown.
        if (getActivity() instanceof BaseInterface) {
            ((BaseInterface) getActivity()).showLoading();
        }
    }

    @Override
    public void hideLoading() {
        if (getActivity() instanceof BaseInterface) {
            ((BaseInterface) getActivity()).hideLoading();
        }
    }

    /* 数据变换广播 */

    @Override
    public void sendDataChangeBroadcast(int tag, Bundle bundle) {
        // After detach getActivity is null, so the registration context is used instead; the
        // broadcast is dropped only when both are null.
        Context context = getActivity() != null ? getActivity() : receiverContext;
        if (context != null) {
            baseUtils.sendDataChangeBroadcast(tag, bundle, context);
        }
    }

    /**
     * 监听数据改变刷新的方法，默认不处理
     */
    @Override
    public void dataChangeHander(int tag, Bundle bundle) {

    }

    /* 命令与http请求，同BaseEuFragmentActivity */

    public void sendCmd(RunAction action, Callback call) {
        // As in BaseEuFragmentActivity, only this overload runs the Bluetooth check.
        if (PhoneUtil.isBtOpendAndOpenDialog()) {
            // The callback is bound to this fragment as its AppCmdCallback, with loading on, and
            // it carries both the action and call to MyApplication's exec.
            CmdMsgCallback ccb = new CmdMsgCallback(this);
            ccb.setAction(action);
            ccb.setShowLoading(true);
            ccb.setCall(call);
            MyApplication.getInstance().exec(ccb);
        }
    }

    /**
     * loadingTxtId is passed on as the text of the loading indicator.
     */
    public void sendHttp(RunAction action, CallHttp call, int loadingTxtId) {
        // When offline, only the network dialog is shown and call is never invoked.
        if (IsInternet.isNetworkAvalible(getActivity())) {
            CmdMsgCallback ccb = new CmdMsgCallback(this);
            ccb.setAction(action);
            ccb.setShowLoading(true);
            ccb.setLoadingTxtId(loadingTxtId);
            ccb.setHttpCall(call);
            MyApplication.getInstance().exec(ccb);
        } else {
            IsInternet.DialogCheckNetWork(getActivity());
        }
    }

    /**
     * Same network check as the other overload, but the caller chooses whether loading is shown,
     * and no loading text is set.
     */
    public void sendHttp(RunAction action, CallHttp call, boolean showLoading) {
        if (IsInternet.isNetworkAvalible(getActivity())) {
            CmdMsgCallback ccb = new CmdMsgCallback(this);
            ccb.setAction(action);
            ccb.setShowLoading(showLoading);
            ccb.setHttpCall(call);
            MyApplication.getInstance().exec(ccb);
        } else {
            IsInternet.DialogCheckNetWork(getActivity());
        }
    }

    // 失败后显示通用dialog
    protected void cmdFailDialog(int failcode) {
        // Captured once into a final local, so the dialog listeners below use the same activity.
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        String dialogDesc;
        // Each code picks a message, and String.format puts the code into it. 902 and 919 share
        // the no-devices text, 903 gets the GATT text, 907 the password text and 910 the
        // not-all-online text. Any other code, e.g. 905, gets the generic text with 905.
        if (failcode == 902) {
            dialogDesc = String.format(getString(R.string.tip_cmd_no_available_ble_devices), failcode);
        } else if (failcode == 919) {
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
        new CommonDialog(activity, dialogDesc, R.string.ok).createDialog().show();
        // The saved "isshowhint" flag defaults to false; it becomes true once the user ticks the
        // hint box in a GPS prompt.
        Boolean noShowLater = (Boolean) SharedPreferencesUtils.getParam(activity, "isshowhint", false);
        // The GPS prompt follows the second 919 failure while GPS is off, unless turned off.
        if (!PhoneUtil.isOPenGPS() && !noShowLater && count >= 2) {
            // A three-button prompt whose left button opens location settings and whose hint box
            // stores the preference.
            new CommonDialog(activity, R.string.tip_opengps, R.string.ok, R.string.cancel, R.string.nomorehints)
                    .setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
                        @Override
                        public void dialogLeftBtnListener(String btnType, DialogInterface dialog, int which) {
                            // Opens the system location-source settings screen so the user can
                            // turn GPS on.
                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    })
                    .setDialogHintListener(new CommonDialog.DialogHintListener() {
                        @Override
                        public void dialogHintBtnListener(String btnType, DialogInterface dialog, boolean ischeck) {
                            // Stores the box state; while it is true, the !noShowLater test keeps
                            // later prompts from appearing.
                            SharedPreferencesUtils.setParam(activity, "isshowhint", ischeck);
                        }
                    })
                    .createDialog().show();
            // The counter resets only when the prompt is shown. While GPS is on it keeps rising,
            // so once GPS is off, the next failure of any code with count at 2 or more brings the
            // prompt. For example, 919 and 919 with GPS on leave count at 2, and a later 903 with
            // GPS off shows the prompt and resets it.
            count = 0;
        }
    }

    /**
     * Always shows a dialog, and unknown codes get the generic failure text.
     */
    protected void httpFailDialog(int failcode) {
        // While detached, nothing is shown and getString is never reached.
        if (getActivity() == null) {
            return;
        }
        String dialogDes;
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
        new CommonDialog(getActivity(), dialogDes, R.string.ok).createDialog().show();
    }

    /**
     * 处理了一些需要 统一处理http code
     */
    protected boolean isCommonHttpFailDialog(int failcode) {
        // Returns true for the four codes handled here and shows their dialog. For example, 119
        // shows the parameter text and returns true, while 500 shows nothing and returns false, so
        // the caller handles it.
        boolean isNormalFail = true;
        String dialogDes = null;
        if (getActivity() == null) {
            // When detached, the same true or false is returned without a dialog, so callers still
            // skip their own handling for these codes.
            return failcode == 102 || failcode == 201 || failcode == 119 || failcode == 301;
        }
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
        if (isNormalFail && getActivity() != null)
            new CommonDialog(getActivity(), dialogDes, R.string.ok).createDialog().show();
        return isNormalFail;
    }
}
