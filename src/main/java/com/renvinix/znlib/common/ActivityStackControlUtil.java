/*
 * Keeps a static, insertion-ordered list of activities, with index 0 the oldest. It is guarded by
 * one lock shared by every method. Callers add and remove activities themselves. The finish
 * methods call finish() on entries but never take them off the list, so entries leave only through
 * remove.
 */
package com.renvinix.znlib.common;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity栈管理
 */
public class ActivityStackControlUtil {

    private static List<Activity> activityList = new ArrayList<Activity>();
    MyLogger myLogger = MyLogger.getLogger("ActivityStackControlUtil");
    /**
     * Shared by every static method so that changes to the list and its iteration never overlap.
     */
    private static Object lock = new Object();

    /**
     * 移除某个acvtivity
     *
     * @param activity
     */
    public static void remove(Activity activity) {
        synchronized (lock) {
            activityList.remove(activity);
        }
    }


    /**
     * 添加某个activity
     *
     * @param activity
     */
    public static void add(Activity activity) {
        synchronized (lock) {
            activityList.add(activity);
        }
    }

    /**
     * 销毁全部
     */
    public static void finishProgram() {
        synchronized (lock) {
            for (Activity activity : activityList) {
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        }
    }

    /**
     * 保留栈底下标0到num的activity，其他全部销毁
     *
     * @param num 保留的最大下标
     */
    public static void finishProgram(int num) {
        synchronized (lock) {
            int i = 0;
            for (Activity activity : activityList) {
                // Keeps indices 0 to num inclusive. For example, with four entries and num 1,
                // indices 2 and 3 are finished. A negative num finishes all of them.
                if (num < i) {
                    if (!activity.isFinishing()) {
                        activity.finish();
                    }
                }
                i++;
            }
        }
    }

    /**
     * 从栈顶销毁多少个
     *
     * @param num
     */
    public static void kill(int num) {
        synchronized (lock) {
            // Walks down from the top. With five entries and num 2, indices 4 and 3 are finished.
            // num must not exceed the list size, or get throws on a negative index.
            for (int i = 0; i < num; i++) {
                int loc = activityList.size() - 1 - i;
                Activity activity = activityList.get(loc);
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        }
    }
}
