package com.renvinix.znlib.common;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toast工具类，使用Application上下文，可在任意线程调用
 */
public class MyToast {

    /**
     * 短时间显示
     *
     * @param msg 提示内容
     */
    public static void showShort(final String msg) {
        // Toasts need a looper thread; callers on loopj or worker threads are moved to the main one.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(MyApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MyApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * 短时间显示
     *
     * @param resId 字符串资源id
     */
    public static void showShort(int resId) {
        showShort(MyApplication.getInstance().getString(resId));
    }
}
