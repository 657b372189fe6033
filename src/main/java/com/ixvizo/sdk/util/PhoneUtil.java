/*
 * Answers questions about the app and phone from a static application Context: the app version
 * name and its major part, whether the build targets the release server, and whether Bluetooth and
 * location services are on. init must run before getVersion, getMainVersion or isOPenGPS, because
 * they read mContext. isBtOpendAndOpenDialog reads the adapter and current activity held by
 * BLEApplication, and it may show the system prompt to turn Bluetooth on.
 */
package com.ixvizo.sdk.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import com.ixvizo.sdk.application.BLEApplication;

/**
 * 手机和 APP 环境：版本号、蓝牙、定位
 */
public class PhoneUtil {

    private static Context mContext;

    public static void init(Context context) {
        // Only the application context is kept, so the static field never holds an Activity.
        mContext = context.getApplicationContext();
    }

    /**
     * APP 版本名，如 "1.2.3"
     */
    public static String getVersion() {
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 主版本号：版本名第一个点之前的部分，如 "1.2.3" 为 "1"
     */
    public static String getMainVersion() {
        String version = getVersion();
        int dot = version.indexOf('.');
        // A name without a dot comes back whole, including the "" returned when the lookup fails.
        return dot < 0 ? version : version.substring(0, dot);
    }

    /**
     * release 包连正式环境，debug 包连测试环境
     */
    public static boolean isReleaseEnv() {
        return !ReleaseDebugUtils.isDebug();
    }

    /**
     * 蓝牙已打开返回 true；未打开时弹出系统的打开蓝牙对话框并返回 false
     */
    public static boolean isBtOpendAndOpenDialog() {
        BluetoothAdapter adapter = BLEApplication.BLEadapter;
        if (adapter == null) {
            LogUtils.d("PhoneUtil", "手机不支持蓝牙");
            return false;
        }
        if (adapter.isEnabled()) {
            return true;
        }
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        Activity activity = BLEApplication.curActivity;
        if (activity != null) {
            activity.startActivity(intent);
        } else {
            // Starting an activity from a context that is not an Activity needs
            // FLAG_ACTIVITY_NEW_TASK; without it startActivity throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
        return false;
    }

    /**
     * 定位服务（GPS 或网络定位）是否打开，BLE 扫描需要
     */
    public static boolean isOPenGPS() {
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return false;
        }
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
