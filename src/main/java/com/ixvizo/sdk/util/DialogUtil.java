/*
 * Closes two registered progress dialogs from any thread. Each dismiss posts to the main looper,
 * where the dialog is closed only if it is showing, and then its slot is cleared.
 */
package com.ixvizo.sdk.util;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

/**
 * 全局的两个进度对话框：GATT（连接/发送命令）对话框和普通对话框。
 * SDK 在蓝牙回调线程里用 dismiss 方法关闭登记在这里的对话框（切到主线程，没有就什么都不做）。
 */
public class DialogUtil {

    private static Dialog gattDialog;
    private static Dialog normalDialog;
    /**
     * Bound to the main looper when the class loads, so posts from Bluetooth callback threads run
     * on the UI thread, where Dialog.dismiss belongs.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void dismissGattDialog() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                dismiss(gattDialog);
                // The slot is cleared inside the posted task, so a repeated call finds null and
                // does nothing.
                gattDialog = null;
            }
        });
    }

    public static void dismissNormalDialog() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                dismiss(normalDialog);
                normalDialog = null;
            }
        });
    }

    private static void dismiss(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
