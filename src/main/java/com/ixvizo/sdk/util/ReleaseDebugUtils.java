/*
 * Reads the debuggable flag from the application info once, in init; isDebug returns false until
 * init has run.
 */
package com.ixvizo.sdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * 判断当前是 debug 包还是 release 包（按 android:debuggable）
 */
public class ReleaseDebugUtils {

    private static boolean debug;

    public static void init(Context context) {
        debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isDebug() {
        return debug;
    }
}
