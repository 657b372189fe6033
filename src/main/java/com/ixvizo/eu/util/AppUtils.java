/*
 * Package queries made before opening an app store: this app's own package name, whether some
 * activity can handle an intent, and whether a given package is installed.
 */
package com.ixvizo.eu.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * App and package checks used to open an app store.
 */
public class AppUtils {

    /**
     * 获取应用包名
     */
    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * 判断是否有Activity能处理该Intent
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY keeps only activities in the default category, which are the ones
        // startActivity can resolve for an implicit intent.
        return !context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    /**
     * 判断应用是否已安装
     */
    public static boolean isPackageExist(Context context, String packageName) {
        // A null or empty name answers false without a lookup.
        if (packageName == null || packageName.length() == 0) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
