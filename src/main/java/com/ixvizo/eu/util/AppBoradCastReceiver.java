/*
 * Watches Bluetooth adapter state changes for an activity. When the adapter turns off, or starts
 * turning off, while a GATT connection is up, scanning and GATT are stopped. Unless the current
 * target is 2, code 903 is then reported once to the top GATT callback. Register with
 * sdkRegisterReceiver before calling unSdkRegisterReceiver on the same activity.
 */
package com.ixvizo.eu.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ixvizo.sdk.manger.BusinessManager;
import com.ixvizo.sdk.manger.OPGATTAdapter;
import com.ixvizo.sdk.manger.PublicManager;
import com.ixvizo.sdk.util.LogUtils;

public class AppBoradCastReceiver {
    private SDKBroadCastReceiver sdkReceiver;


    public void sdkRegisterReceiver(Activity activity) {
        // Each call replaces the stored receiver, so only the most recent one can be unregistered.
        sdkReceiver = new SDKBroadCastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        activity.registerReceiver(sdkReceiver, filter);
    }

    public void unSdkRegisterReceiver(Activity activity) {
        // If nothing was ever registered, this does nothing.
        if (sdkReceiver != null)
            activity.unregisterReceiver(sdkReceiver);
    }


    public class SDKBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // A missing extra reads as 0, which matches no case, so nothing happens.
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                switch (blueState) {
                    case BluetoothAdapter.STATE_TURNING_ON:
                        break;
                    case BluetoothAdapter.STATE_ON:
                        break;
                    // Turning off and off fall through to the same handling.
                    case BluetoothAdapter.STATE_TURNING_OFF:
                    case BluetoothAdapter.STATE_OFF:
                        LogUtils.d("Jas", "检测到蓝牙关闭");
                        if (new PublicManager().GET_IS_GATT_CONNECTED()) {
                            new PublicManager().SEND_STOP_SCAN();
                            new PublicManager().SEND_STOP_GATT();
                            if (BusinessManager.getInstance().getCurrentTarget() != 2) {
                                // After reporting, allowCallBack is set to false, so a later off
                                // event reports nothing until the flag is set again.
                                if (OPGATTAdapter.getInstance().getTopCallBack()!=null&&OPGATTAdapter.getInstance().isAllowCallBack()){
                                    OPGATTAdapter.getInstance().getTopCallBack().onFail(903, null, null);
                                    OPGATTAdapter.getInstance().setAllowCallBack(false);
                                }
                            }
                        }
                        break;
                }
            }
        }
    }
}
