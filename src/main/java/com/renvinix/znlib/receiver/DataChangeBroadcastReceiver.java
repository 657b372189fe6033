package com.renvinix.znlib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 数据变化广播接收器
 * BaseHelper registers one per screen for the action
 * "clue.com.renvinix.datachange.broadcast.BroadcastAction"; the sender puts the int "tag" in the
 * extras, and the listener gets that tag with the whole extras bundle.
 */
public class DataChangeBroadcastReceiver extends BroadcastReceiver {

    private OnDataChangeListener onDataChangeListener;

    public void setOnDataChangeListener(OnDataChangeListener onDataChangeListener) {
        this.onDataChangeListener = onDataChangeListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // A broadcast without extras still reaches the listener, with tag -1 and an empty bundle.
        if (bundle == null) {
            bundle = new Bundle();
        }
        int tag = bundle.getInt("tag", -1);
        if (onDataChangeListener != null) {
            onDataChangeListener.onDataChange(tag, bundle);
        }
    }

    /**
     * 数据变化监听
     */
    public interface OnDataChangeListener {
        /**
         * @param tag    广播的标示
         * @param bundle 广播携带的数据
         */
        void onDataChange(int tag, Bundle bundle);
    }
}
