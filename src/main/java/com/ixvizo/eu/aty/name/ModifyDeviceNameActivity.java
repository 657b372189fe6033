/*
 * Screen that renames the current device. initData reads the caller's "from" extra and the current
 * device before the base setup, and the device's present name becomes the input hint. complete()
 * rejects an empty name and otherwise sends MODIFY_NAME with a loading message. No duplicate check
 * is made here, unlike the area and project screens. Success broadcasts refresh tags and closes
 * the screen.
 */
package com.ixvizo.eu.aty.name;

import android.text.TextUtils;

import com.ixvizo.eu.R;
import com.ixvizo.eu.callback.AppCmdCallback;
import com.ixvizo.eu.callback.CmdMsgCallback;
import com.ixvizo.eu.callback.RunAction;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.manger.PublicManager;
import com.renvinix.znlib.common.MyToast;

import java.util.List;

public class ModifyDeviceNameActivity extends BaseCreateOrModifyNameActivity {
    private BaseControlDevice device;
    /**
     * The caller's "from" extra; when it equals "device_search_result", one more broadcast is sent
     * on success.
     */
    private String from = null;
    private String preDeviceName;

    @Override
    public void initTitleBar() {
        super.initTitleBar();
        setTitle(getString(R.string.modify_name));
    }
    @Override
    public void initData(){
        // Set before super.initData(), which reads editHint and so needs preDeviceName.
        from = getIntent().getStringExtra("from");
        device = new PublicManager().GET_CURRENT_DEVICE();
        preDeviceName = device.getDeviceName();
        super.initData();
    }

    @Override
    protected String editHint(){
        return  preDeviceName;
    }

    @Override
    protected String editText(){
        return null;
    }

    @Override
    protected int editDrawableLeftId() {
        return R.drawable.name_icon;
    }
    @Override
    protected void complete() {
        final String name = getName();
        // A whitespace-only name is trimmed to empty and gets the fill-in toast.
        if (TextUtils.isEmpty(name)) {
            MyToast.showShort(getString(R.string.fill_in_the_device_name_tip));
        }else {
            // Sent with the loading-text overload, which always shows the loading dialog.
            sendCmd(new RunAction() {
                        @Override
                        public void run(CmdMsgCallback cmdMsgCallback) throws Exception {
                            device.MODIFY_NAME(name, cmdMsgCallback);
                        }
                    },
                    new AppCmdCallback.Callback() {

                        @Override
                        public void success(int succode, String content, List<?> objects) {
                            // Tags 7, 3 and 2 are sent on every success, in that order.
                            sendDataChangeBroadcast(7, null);
                            sendDataChangeBroadcast(3, null);
                            sendDataChangeBroadcast(2, null);
                            // Tag 4 is added only when the screen was opened from device search
                            // results.
                            if (TextUtils.equals(from, "device_search_result")) {
                                sendDataChangeBroadcast(4, null);
                            }
                            finish();
                        }

                        @Override
                        public void fail(int failcode, String content, List<?> objects) {
                            cmdFailDialog(failcode);
                        }
                    }, R.string.tip_modify_name);
        }
    }
}
