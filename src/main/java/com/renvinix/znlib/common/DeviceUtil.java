/*
 * Static device and app queries that all go through MyApplication.mApplicationContext, so they
 * work only after MyApplication.onCreate has set it.
 */
package com.renvinix.znlib.common;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.List;

/**
 * 设备工具类
 */
public class DeviceUtil {

    /**
     * 获取当前版本号
     *
     * @return 版本号，获取失败返回0
     */
    public static int getVersionCode() {
        // Stays 0 if the package lookup throws.
        int versionCode = 0;
        PackageManager packageManager = MyApplication.mApplicationContext.getPackageManager();
        PackageInfo packInfo;
        try {
            packInfo = packageManager.getPackageInfo(MyApplication.mApplicationContext.getPackageName(), 0);
            versionCode = packInfo.versionCode;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 判断当前网络是否为wifi
     */
    public static boolean isWifiConnection() {
        ConnectivityManager connManager = (ConnectivityManager) MyApplication.mApplicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Looks only at the Wi-Fi network, so a device connected over mobile data alone returns
        // false.
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return mWifi.isConnected();
    }

    public static boolean isBackground() {
        boolean background = false;
        ActivityManager activityManager = (ActivityManager) (MyApplication.mApplicationContext.getSystemService(Context.ACTIVITY_SERVICE));
        List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return background;
        }
        // Matches this app's process by its name being equal to the package name, and stops at the
        // first match.
        for (RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(MyApplication.mApplicationContext.getPackageName())) {
                // Only IMPORTANCE_BACKGROUND counts as background, and every other importance
                // level returns false. A null process list or no match also returns false.
                if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                    Log.i("后台", appProcess.processName);
                    background = true;
                } else {
                    Log.i("前台", appProcess.processName);
                }
                break;
            }
        }
        return background;
    }

}
