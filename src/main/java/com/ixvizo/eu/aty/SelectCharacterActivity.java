/*
 * Lets the person pick a role. The installer-or-manager row opens LoginActivity, while the user
 * row needs the camera to scan a QR code. On the user path, the permission is checked or
 * requested, then CaptureActivity runs under request code 100, and onActivityResult passes the
 * scanned "deviceinfo" text to getUserAllBaseData. That method downloads the user's data through
 * PublicManager. On success it stores a level-2 User, moves to UserAreaActivity and closes this
 * screen. A data-change event with id 12 also closes it.
 */
package com.ixvizo.eu.aty;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.ixvizo.eu.R;
import com.ixvizo.eu.aty.base.BaseEuActivity;
import com.ixvizo.eu.aty.user.UserAreaActivity;
import com.ixvizo.eu.callback.AppCmdCallback;
import com.ixvizo.eu.callback.CmdMsgCallback;
import com.ixvizo.eu.callback.RunAction;
import com.ixvizo.eu.view.dialog.CommonDialog;
import com.ixvizo.sdk.manger.PublicManager;
import com.ixvizo.sdk.model.User;
import com.renvinix.znlib.common.MyToast;
import com.renvinix.znlib.view_activity.CaptureActivity;

import org.json.JSONObject;

public class SelectCharacterActivity extends BaseEuActivity {

    /**
     * Request code for the camera permission request; onRequestPermissionsResult reacts only to
     * this value.
     */
    private static final int REQUEST_CAMERA_OK = 0x10;

    private LinearLayout installerOrManagerLayout;
    private LinearLayout userLayout;
    /**
     * Used to build the scanner Intent; set to this activity in initView, so it is null before
     * that runs.
     */
    private Context context;

    @Override
    public void initView() {
        setContentView(R.layout.activity_select_character);
        context = this;
        installerOrManagerLayout = findViewById(R.id.select_character_installer_or_manager_layout);
        userLayout = findViewById(R.id.select_character_user_layout);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initEvent() {
        installerOrManagerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forward(LoginActivity.class);
            }
        });

        userLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scanning starts at once when the permission is already held; otherwise the
                // request is made and onRequestPermissionsResult starts the scanner if it is
                // granted.
                if(isHasCameraPermission()){
                    forwardCapture();
                } else {
                    applyCameraPermission();
                }
            }
        });
    }

    @Override
    public void dataChangeHander(int id, Bundle data) {
        super.dataChangeHander(id, data);
        // Only id 12 is handled here; every id reaches the parent first through the super call.
        switch (id){
            case 12:
                finish();
                break;
        }
    }

    /**
     * Sends the scanned code to the server through sendHttp; the RunAction builds the request and
     * the CallHttp receives the outcome.
     */
    private void getUserAllBaseData(final String qrCode) {
        sendHttp(new RunAction() {
            @Override
            public void run(CmdMsgCallback callback) throws Exception {
                new PublicManager().ISEND_DOWNLOAD_USER_DATA(qrCode,  callback);
            }
        }, new AppCmdCallback.CallHttp() {
            @Override
            public void success(JSONObject data, String desc) {
                // The stored User gets only level 2 from this code; the downloaded JSON payload is
                // not read here.
                User user = new User();
                user.setLevel(2);
                user.CREATE_OR_UPDATE_USER();
                forward(UserAreaActivity.class);
                finish();
            }

            @Override
            public void fail(int fail, String desc) {
                // Failure handling falls through in order: shared HTTP failure dialogs first, then
                // the network-error dialog, and only when neither applies a dialog of its own.
                // Example: code 127 gives the disabled-QR-code message with 127 inserted, and any
                // other code gives the generic failure text with that code.
                boolean isCommon = isCommonHttpFailDialog(fail);
                if(!isCommon){
                    if(!IsNetErrorNormalDialog(fail)){
                        String info;
                        if(fail==127){
                            info =  String.format(getString(R.string.tip_http_user_scan_disable_qr_code), fail);
                        }else {
                            info = String.format(getString(R.string.tip_http_normal_failed), fail);
                        }
                        new CommonDialog(SelectCharacterActivity.this, info, R.string.ok).createDialog().show();
                    }
                }
            }
        }, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 100:
                // Only a successful scan with non-empty "deviceinfo" text starts the download. An
                // empty or missing string shows the scan-failed toast, result code 120 shows the
                // scan-problem toast, and other result codes do nothing here.
                if (resultCode == Activity.RESULT_OK) {
                    String datas = data.getStringExtra("deviceinfo");
                    if (!TextUtils.isEmpty(datas)) {
                        getUserAllBaseData(datas);
                    } else {
                        MyToast.showShort(getString(R.string.scan_fail));
                    }
                } else if (resultCode == 120) {
                    MyToast.showShort(R.string.scan_problem);
                }
                break;
        }
        // super runs after the switch for every request code, so results for other requests still
        // reach the parent.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void forwardCapture(){
        Intent forward = new Intent(context, CaptureActivity.class);
        // The string resource id, not the resolved text, is passed as the "scanDesc" extra.
        forward.putExtra("scanDesc", R.string.scan_desc);
        // Request code 100 ties the scan result to its case in onActivityResult.
        startActivityForResult(forward, 100);
    }

    private boolean isHasCameraPermission(){
        // Below API 23, permissions are granted at install time, so the check reports true without
        // asking.
        if(Build.VERSION.SDK_INT>= 23) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                return false;
            } else {
                return true;
            }
        }else{
            return true;
        }
    }

    private void applyCameraPermission(){
        ActivityCompat.requestPermissions(this
                // 这里的常量的值是需要自定义的
                , new String[]{ Manifest.permission.CAMERA}
                , REQUEST_CAMERA_OK);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode){
            case REQUEST_CAMERA_OK:
                // A denial or an empty result array leaves the screen idle; tapping the user row
                // again repeats the request.
                if(grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    forwardCapture();
                }
                break;
        }
    }
}
