/*
 * Logs to Logcat only while a static flag is set; the flag starts true, and init copies
 * ReleaseDebugUtils.isDebug(), which reads false until ReleaseDebugUtils.init has run.
 */
package com.ixvizo.sdk.util;

import android.content.Context;
import android.util.Log;

/**
 * 调试日志，release 包不输出（init 之前全部输出）
 */
public class LogUtils {

    private static boolean enable = true;

    public static void init(Context context) {
        enable = ReleaseDebugUtils.isDebug();
    }

    public static void d(String tag, String msg) {
        if (enable) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}
