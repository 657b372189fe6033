/*
 * Base activity that registers a receiver for the progress_detail action during initView and
 * unregisters it in onDestroy. For each matching intent it passes the key_progress_detail string
 * to the subclass's broadCastReceiveProgress.
 */
package com.ixvizo.eu.aty;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ixvizo.eu.aty.base.BaseEuActivity;

public abstract class BaseBroadcastProgressActivity extends BaseEuActivity {

    private MyBroadCastReceiver receiver;

    @Override
    public void initView() {
        super.initView();
        receiver = new MyBroadCastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("progress_detail");
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    protected abstract void broadCastReceiveProgress(String detail);

    public class MyBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is compared ignoring case. The extra arrives as null when the sender did
            // not put it.
            if (intent.getAction().equalsIgnoreCase("progress_detail")) {
                broadCastReceiveProgress(intent.getStringExtra("key_progress_detail"));
            }
        }
    }

}
