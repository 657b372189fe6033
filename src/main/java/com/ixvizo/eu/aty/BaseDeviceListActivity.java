package com.ixvizo.eu.aty;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.ixvizo.sdk.manger.BroadCastManager;

/**
 * A device list screen: the list and pull-to-refresh of BaseRecyclerViewActivity (the subclass sets
 * its layout, then calls super.initView()), plus, while the screen exists, the SDK's progress
 * details ("progress_detail") and device reports ("NOTIFY").
 */
public abstract class BaseDeviceListActivity extends BaseRecyclerViewActivity {

    private DeviceListBroadCastReceiver receiver;

    @Override
    public void initView() {
        super.initView();
        receiver = new DeviceListBroadCastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadCastManager.ACTION_PROGRESS_DETAIL);
        intentFilter.addAction(BroadCastManager.ACTION_NOTIFY);
        // Newer platforms require the export flag; 4 = Context.RECEIVER_NOT_EXPORTED, as in
        // BaseHelper. The SDK broadcasts from this app, so the receiver need not be exported.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, intentFilter, 4);
        } else {
            registerReceiver(receiver, intentFilter);
        }
    }

    @Override
    protected void onDestroy() {
        // Registered in initView; a subclass whose initView did not reach super leaves it null.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();
    }

    /**
     * Pull-to-refresh of the list.
     */
    @Override
    protected void recyclerViewRefresh() {
        dropRefresh();
    }

    protected abstract void dropRefresh();

    /**
     * The key_progress_detail text of a "progress_detail" broadcast.
     */
    protected abstract void broadCastReceiveProgress(String detail);

    /**
     * A device reported ("NOTIFY"): the SDK's device list has changed.
     */
    protected abstract void broadCastReceiveNotify(Intent intent);

    public class DeviceListBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BroadCastManager.ACTION_PROGRESS_DETAIL.equalsIgnoreCase(action)) {
                broadCastReceiveProgress(intent.getStringExtra(BroadCastManager.KEY_PROGRESS_DETAIL));
            } else if (BroadCastManager.ACTION_NOTIFY.equalsIgnoreCase(action)) {
                broadCastReceiveNotify(intent);
            }
        }
    }
}
