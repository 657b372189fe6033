/*
 * Wraps android.util.Log.d with a tag fixed per instance; getLogger creates a new instance on
 * every call, and a null message is logged as "null".
 */
package com.renvinix.znlib.common;

import android.util.Log;

/**
 * 日志类，每个类用自己的tag
 */
public class MyLogger {

    private String tag;

    private MyLogger(String tag) {
        this.tag = tag;
    }

    /**
     * 获取日志实例
     *
     * @param tag 日志tag，一般为类名
     */
    public static MyLogger getLogger(String tag) {
        return new MyLogger(tag);
    }

    /**
     * debug日志
     */
    public void d(String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /**
     * debug日志，同d
     */
    public void debug(String msg) {
        d(msg);
    }
}
