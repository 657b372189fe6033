/*
 * Splash screen that shows the app version and then starts the app. On each resume, except the one
 * right after the Bluetooth prompt, it downloads base data if there is a network, or shows a
 * network-check dialog if not. It then checks for Bluetooth LE and asks for Bluetooth to be
 * switched on. When the base data arrives, the stored authorization flag, user type and share code
 * choose the next step: the authorization screen, a user-data download by share code, or a token
 * check that leads to the project, project-chooser or character-selection screen. A failure in any
 * of these requests turns its code into a message dialog, and code 918 opens an upgrade dialog
 * instead.
 */
package com.ixvizo.eu.aty;

import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.ixvizo.eu.R;
import com.ixvizo.eu.aty.base.BaseEuActivity;
import com.ixvizo.eu.aty.user.UserAreaActivity;
import com.ixvizo.eu.callback.AppCmdCallback;
import com.ixvizo.eu.callback.CmdMsgCallback;
import com.ixvizo.eu.callback.RunAction;
import com.ixvizo.eu.entity.ChannelEntity;
import com.ixvizo.eu.util.AppMarketUtils;
import com.ixvizo.eu.util.IsInternet;
import com.ixvizo.eu.view.dialog.CommonDialog;
import com.ixvizo.eu.view.dialog.DialogCustom;
import com.ixvizo.sdk.application.BLEApplication;
import com.ixvizo.sdk.manger.PublicManager;
import com.ixvizo.sdk.util.LogUtils;
import com.renvinix.znlib.common.MyToast;

import org.json.JSONObject;

public class WelcomeActivity extends BaseEuActivity {

    private TextView versionTxt;

    /**
     * Only the dialog from a base-data download failure is kept here, so that onDestroy can cancel
     * it.
     */
    DialogCustom dialogCustom;

    private String versionMame;

    /** The Bluetooth prompt is open; the resume that follows it starts nothing again. */
    private boolean isAskingBle;

    @Override
    public void initView() {
        setContentView(R.layout.activity_welcome);
    }

    @Override
    public void initData() {
        super.initData();
        // The vs resource is a format string, and its placeholder takes the versionName returned
        // by getVersionName.
        versionTxt = (TextView)findViewById(R.id.welcome_version_txt);
        versionTxt.setText(String.format(getString(R.string.vs),getVersionName()));
    }


    /**
     * 有网络时直接去获取所有基础数据
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.v("liu_time","WelcomeActivity---onResume()");

        // Coming back from the Bluetooth prompt starts nothing again, whatever the answer. Any
        // other resume, e.g. back from the network settings, starts the base-data download.
        if (isAskingBle) {
            // The flag is cleared here so that the next resume, which is not tied to the prompt,
            // runs the full start again.
            isAskingBle = false;
            return;
        }
        // When there is no network, DialogCheckNetWork is shown and no download starts; a later
        // resume tries again.
        if (IsInternet.isNetworkAvalible(this)) {
            getAllBaseData();
        } else {
            IsInternet.DialogCheckNetWork(this,true);
        }
        // ble() runs after either branch, so the Bluetooth check happens whether or not the
        // download started.
        ble();
    }

    /**
     * Shows a toast and finishes the activity when the device lacks Bluetooth LE. When the shared
     * adapter is null or disabled, it starts the system enable request with request code 1 and
     * sets isAskingBle.
     */
    private void ble(){

        LogUtils.d("Jas","检查蓝牙权限");
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            MyToast.showShort(getString(R.string.not_support_bluetooth));
            finish();
        }

        // 蓝牙不可用或未开启时请求开启
        if (null == BLEApplication.BLEadapter || !BLEApplication.BLEadapter.isEnabled()) {

            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // The flag is set before the request starts, so it is already in place when the system
            // prompt pauses this activity and later resumes it.
            isAskingBle = true;
            startActivityForResult(enableBtIntent, 1);
        }

    }

    /**
     * 获取基础的数据信息
     */
    private void getAllBaseData() {
        Log.v("liu_time","getAllBaseData()");

        // RunAction runs the download request, and CallHttp receives the result: success routes
        // the user on, and fail shows an error dialog or the upgrade dialog.
        sendHttp(new RunAction() {
            @Override
            public void run(CmdMsgCallback callback) throws Exception {
                new PublicManager().IDOWNLOAD_ALL_BASIC_DATA(callback);
            }
        }, new AppCmdCallback.CallHttp() {
            @Override
            public void success(JSONObject obj, String msg) {
                Log.v("liu_time","getAllBaseData()---true");

                // Routing: without authorization, go to AuthorizeActivity after 3 s. With user
                // type 2 and a saved share code, call downloadUserData with that code. Every other
                // case goes to validToken.
                if(new PublicManager().GET_AGREE_AUTHORIZE()){
                    //已经同意了授权
                    if(new PublicManager().GET_USER_TYPE() == 2){
                        //用户类型为2

                        String shareCode = new PublicManager().GET_NOW_SHARE_CODE();
                        // TextUtils.isEmpty treats null and "" alike, so either one sends a type-2
                        // user through the token check.
                        if(TextUtils.isEmpty(shareCode)){
                            validToken();
                        }else{
                            //出现了异常关闭了 --- 直接跳到用户空间
                            downloadUserData(shareCode);
                        }
                    }else{
                        validToken();
                    }

                }else{
                    //未同意授权
                    fowwardAuthorizeActivity();

                }
            }

            @Override
            public void fail(int code, String msg) {
                Log.v("liu_time","getAllBaseData()---false");
                String dialogDesc;
                 // Each failure code maps to a message string with the code put into it. For
                 // example, code 201 gives the sys_wrong text containing 201, and an unlisted code
                 // such as 500 gives the generic failed text. Code 918 opens the upgrade dialog
                 // and returns before any retry dialog is built.
                 if (code == 102) {
                    dialogDesc = String.format(getString(R.string.tip_http_normal_server_time_out), code);
                } else if (code == 201) {
                    dialogDesc = String.format(getString(R.string.tip_http_normal_sys_wrong), code);
                } else if (code == 119) {
                    dialogDesc = String.format(getString(R.string.tip_http_normal_param_wrong), code);
                } else if (code == 301) {
                    dialogDesc = String.format(getString(R.string.tip_http_normal_illegal_request), code);
                }  else if (code == 11) {
                    dialogDesc = String.format(getString(R.string.tip_http_download_data_failed), code);
                }  else if(code == 918){
                    initUpgradeDialog(code);
                    return;
                } else {
                    dialogDesc = String.format(getString(R.string.tip_http_normal_failed), code);
                }

                // The left button restarts the whole base-data download, and the right button
                // closes the activity.
                dialogCustom = new CommonDialog(WelcomeActivity.this,
                        dialogDesc,
                        R.string.retry,
                        R.string.cancel)
                        .setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
                            @Override
                            public void dialogLeftBtnListener(String btnType, DialogInterface dialogInterface, int which) {
                                getAllBaseData();
                            }
                        })
                        .setOnRightClickListener(new CommonDialog.DialogRightListener() {
                            @Override
                            public void dialogRightBtnListener(String btnType, DialogInterface dialogInterface, int which) {
                                finish();
                            }
                        })
                        .createDialog();

                dialogCustom.show();

            }
        },false);
    }


    /**
     * 验证这是否账号是否在别的手机登陆过
     */
    private void  validToken() {
        // Without a stored token it goes straight to jumpPage(false), which leads to character
        // selection. With a stored token it first asks the server whether the token is still
        // valid.
        boolean isTokenExist = new PublicManager().isIxvizoIdTokenExist();

        if (!isTokenExist) {
            jumpPage(false);
        } else {
            sendHttp(new RunAction() {
                         @Override
                         public void run(CmdMsgCallback callback) throws Exception {
                             new PublicManager().ICHECK_TOKEN_VALID(callback);
                         }
                     }, new AppCmdCallback.CallHttp() {
                         @Override
                         public void success(JSONObject obj, String msg) {
                             // 说明token有效
                             jumpPage(true);
                         }

                         @Override
                         public void fail(int code, String msg) {

                             // Code 104 is handled like a missing token: it leads to character
                             // selection rather than to an error dialog.
                             if (code == 104) {
                                 jumpPage(false);
                             } else {
                                 String dialogDesc;
                                 // The mapping of failure codes to messages, including the 918
                                 // upgrade case, is the same as in getAllBaseData.
                                 if (code == 102) {
                                     dialogDesc = String.format(getString(R.string.tip_http_normal_server_time_out), code);
                                 } else if (code == 201) {
                                     dialogDesc = String.format(getString(R.string.tip_http_normal_sys_wrong), code);
                                 } else if (code == 119) {
                                     dialogDesc = String.format(getString(R.string.tip_http_normal_param_wrong), code);
                                 } else if (code == 301) {
                                     dialogDesc = String.format(getString(R.string.tip_http_normal_illegal_request), code);
                                 }  else if (code == 11) {
                                     dialogDesc = String.format(getString(R.string.tip_http_download_data_failed), code);
                                 } else if(code == 918){
                                     initUpgradeDialog(code);
                                     return;
                                 }else {
                                     dialogDesc = String.format(getString(R.string.tip_http_normal_failed), code);
                                 }

                                 new CommonDialog(WelcomeActivity.this,
                                         dialogDesc,
                                         R.string.retry,
                                         R.string.cancel)
                                         .setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
                                             @Override
                                             public void dialogLeftBtnListener(String btnType, DialogInterface dialogInterface, int which) {
                                                 // Retry restarts from getAllBaseData, not from the
                                                 // token check, so the base data is downloaded again
                                                 // before the token is checked again.
                                                 getAllBaseData();
                                             }
                                         })
                                         .setOnRightClickListener(new CommonDialog.DialogRightListener() {
                                             @Override
                                             public void dialogRightBtnListener(String btnType, DialogInterface dialogInterface, int which) {
                                                 finish();
                                             }
                                         })
                                         .createDialog().show();
                             }
                         }
                     }, false);
        }

    }

    // 界面跳转
    private void jumpPage(final boolean isTokenValid) {
        // 防止跳转太生硬  延迟1.5s
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // With a valid token, it opens ProjectActivity when a project is already chosen
                // and ChoseProjectActivity otherwise. With an invalid or missing token, it opens
                // SelectCharacterActivity. In every case this activity finishes after the 1.5 s
                // delay.
                if (isTokenValid) {
                    boolean isChoseProject = new PublicManager().IS_PROJECT_CHOOSE();
                    if (isChoseProject) {
                        forward(ProjectActivity.class);
                    } else {
                        forward(ChoseProjectActivity.class);
                    }
                } else {
                    // 跳到注册页面
                    forward(SelectCharacterActivity.class);
                }

                finish();
            }
        }, 1500);
    }

    /**
     * 如果当前用户是普通用户则去获取数据
     */
    private void downloadUserData(final String shareCode) {
        // The share code comes either from the stored value or from the deviceinfo extra of a scan
        // result. On success the user area opens and this activity finishes.
        sendHttp(new RunAction() {
            @Override
            public void run(CmdMsgCallback callback) throws Exception {
                new PublicManager().ISEND_DOWNLOAD_USER_DATA(shareCode,callback);
            }
        }, new AppCmdCallback.CallHttp() {
            @Override
            public void success(JSONObject obj, String msg) {
                forward(UserAreaActivity.class);
                finish();
            }

            @Override
            public void fail(int code, String msg) {
                // Only code 11 offers a retry. Yes calls this method again with the same share
                // code, and no goes to character selection.
                if (code == 11) { //如果数据下载错误则可以再次下载
                    String dialogDesc = String.format(getString(R.string.get_data_fail), code);

                    new CommonDialog(WelcomeActivity.this,
                             dialogDesc,
                             R.string.yes,
                             R.string.no)
                     .setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
                         @Override
                         public void dialogLeftBtnListener(String btnType, DialogInterface dialogInterface, int which) {
                             // A repeated failure with code 11 opens a new dialog each time, so
                             // the user can retry as often as they choose.
                             downloadUserData(shareCode);
                         }
                     })
                    .setOnRightClickListener(new CommonDialog.DialogRightListener() {
                        @Override
                        public void dialogRightBtnListener(String btnType, DialogInterface dialogInterface, int which) {
                            forward(SelectCharacterActivity.class);
                            finish();
                        }
                    })
                    .createDialog().show();
                } else {//下载错误不再下载跳转到用户登陆界面
                    // For any other code a single OK dialog appears, and its button always leads
                    // to character selection.
                    String dialogDesc;
                    if (code == 102) {
                        dialogDesc = String.format(getString(R.string.tip_http_normal_server_time_out), code);
                    } else if (code == 201) {
                        dialogDesc = String.format(getString(R.string.tip_http_normal_sys_wrong), code);
                    } else if (code == 119) {
                        dialogDesc = String.format(getString(R.string.tip_http_normal_param_wrong), code);
                    } else if (code == 301) {
                        dialogDesc = String.format(getString(R.string.tip_http_normal_illegal_request), code);
                    } else if (code == 127) {
                        dialogDesc = String.format(getString(R.string.tip_http_user_scan_disable_qr_code), code);
                    } else {
                        dialogDesc = String.format(getString(R.string.tip_http_normal_failed), code);
                    }
                    new CommonDialog(WelcomeActivity.this,
                            dialogDesc,
                            R.string.ok)
                            .setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
                                @Override
                                public void dialogLeftBtnListener(String btnType, DialogInterface dialogInterface, int which) {
                                    forward(SelectCharacterActivity.class);
                                    finish();
                                }
                            }).createDialog()
                            .show();
                }
            }
        },true);
    }

    private String getVersionName() {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // getPackageName()是你当前类的包名，0表示不附加额外标志
        PackageInfo packInfo = null;

        try {
            // Reads versionName from this app's own package info, looked up by its package name
            // with flags 0.
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packInfo.versionName;
    }

    /**
     * 二维码Activity 返回来的的结果码
     * -1、扫描到设备信息，下载用户数据
     * 120、扫描出现问题
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 100 is handled here. The Bluetooth enable request with code 1 goes
        // straight to the superclass call, so its answer is not read.
        switch (requestCode) {
            case 100:
                // A resultCode of -1 equals Activity.RESULT_OK. A non-empty deviceinfo extra is
                // then used as the share code for downloadUserData, and an empty or missing one
                // shows the scan-failure toast.
                if (resultCode == -1) {
                    String datas = data.getStringExtra("deviceinfo");
                    if (!TextUtils.isEmpty(datas)) {
                        downloadUserData(datas);
                    }else {
                        MyToast.showShort(getString(R.string.scan_fail));
                    }
                } else if(resultCode == 120){
                    MyToast.showShort(R.string.scan_problem);
                }

                break;
        }
        // The superclass call runs after the switch for every request code.
        super.onActivityResult(requestCode, resultCode, data);
    }


    private void fowwardAuthorizeActivity(){

        // 防止跳转太生硬  延迟3s
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                forward(AuthorizeActivity.class);
                finish();
            }
        }, 3000);
    }



    private void initUpgradeDialog(int  failcode) {
        // The channel is read before the dialog is built so that the right button's listener can
        // pass it to gotoMarket.
        final ChannelEntity channel = AppMarketUtils.getChannel(this);
        // The failure code, which is 918 on every path that reaches this method, is put into the
        // upgrade message.
        String dialogDesc = String.format(getString(R.string.dialog_need_upgrade), failcode);
        new CommonDialog(this,
                dialogDesc,
                -1,
                -1,
                R.string.btn_exit_app)
                .setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
                    @Override
                    public void dialogLeftBtnListener(String btnType, DialogInterface dialogInterface, int which) {
                        // The left button opens this app's Play Store page in a viewer activity
                        // and then finishes this one.
                        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.ixvizo.eu");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        finish();
                    }
                })
                .setOnRightClickListener(new CommonDialog.DialogRightListener() {
                    @Override
                    public void dialogRightBtnListener(String btnType, DialogInterface dialogInterface, int which) {
                        // The right button opens the market that belongs to the install channel.
                        // The centre button only exits. All three buttons finish the activity, so
                        // the app cannot go on without leaving this screen.
                        AppMarketUtils.gotoMarket(WelcomeActivity.this, channel);
                        finish();
                    }
                })
                .setOnCenterClickListener(new CommonDialog.DialogCenterListener() {
                    @Override
                    public void dialogCenterBtnListener(String btnType, DialogInterface dialogInterface, int which) {
                        finish();
                    }
                })
                .createUpgradeDialog().show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // dialogCustom is set only when a base-data download has failed, so it is null after a
        // normal start and is then skipped.
        if(dialogCustom != null){
            dialogCustom.cancel();
        }
    }


}
