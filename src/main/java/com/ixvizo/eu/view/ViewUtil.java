package com.ixvizo.eu.view;

import android.os.SystemClock;
import android.view.View;

/**
 * View helpers.
 */
public class ViewUtil {

    /**
     * Events on the same view closer together than this are treated as one.
     */
    private static final long FILTER_INTERVAL = 1000;

    private static long lastClickTime;
    private static int lastViewId = View.NO_ID;

    /**
     * 过滤连续点击：returns true while an event on the same view arrives within FILTER_INTERVAL of
     * the last one that was let through, so the caller can skip its reaction (a toast, a command).
     * An event that is let through starts a new interval; filtered ones do not extend it.
     */
    public static boolean filterClickToClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (v.getId() == lastViewId && now - lastClickTime < FILTER_INTERVAL) {
            return true;
        }
        lastViewId = v.getId();
        lastClickTime = now;
        return false;
    }
}
