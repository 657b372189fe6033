/*
 * Sends app-wide broadcasts through one stored Context, with string constants naming the actions
 * and one extra key. init must run before sendBroadCast; until then the static Context is null and
 * sending throws a NullPointerException.
 */
package com.ixvizo.sdk.manger;

import android.content.Context;
import android.content.Intent;

/**
 * 广播管理器
 */
public class BroadCastManager {

    public static final String ACTION_DOWNLOAD = "DOWNLOAD";
    public static final String ACTION_RSSI = "RSSI";
    public static final String ACTION_NOTIFY = "NOTIFY";
    public static final String ACTION_BUSINESS_CHANGE = "BUSINESS_CHANGE";
    public static final String ACTION_OTA = "ota";
    public static final String ACTION_OTA_TRANS_FIREWARE = "OTA_TRANS_FIREWARE";
    public static final String ACTION_GATT_CONNECT = "GATT_CONNECT";
    public static final String ACTION_GATT_DISCONNECT = "GATT_DISCONNECT";
    public static final String ACTION_GATT_RETRY = "GATT_RETRY";
    public static final String KEY_PROGRESS_DETAIL = "key_progress_detail";
    public static final String ACTION_PROGRESS_DETAIL = "progress_detail";
    public static final String ACTION_LOG_GET = "LOG_GET";

    /**
     * Static, so it is shared by every caller independently of the singleton instance, and each
     * init call overwrites it.
     */
    private static Context mContext;

    private static volatile BroadCastManager broadCastManager;

    private BroadCastManager() {
    }

    public static BroadCastManager getInstance() {
        if (broadCastManager == null) {
            synchronized (BroadCastManager.class) {
                if (broadCastManager == null) {
                    broadCastManager = new BroadCastManager();
                }
            }
        }

        return broadCastManager;
    }

    public static void init(Context context) {
        mContext = context;

    }

    public void sendBroadCast(Intent intent) {
        // Context.sendBroadcast sends a global, unordered broadcast to every registered receiver
        // whose filter matches the intent.
        mContext.sendBroadcast(intent);
    }
}
