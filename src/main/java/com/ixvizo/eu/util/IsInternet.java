/*
 * Checks whether the device has a connected network and, when it does not, shows a two-button
 * dialog. Its left button opens the system's wireless settings, and its right one cancels and can
 * also close the calling screen.
 */
package com.ixvizo.eu.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.ixvizo.eu.R;
import com.ixvizo.eu.view.dialog.CommonDialog;

/**
 * 网络判断：whether a network is connected, and the "no network" dialog that offers the system's
 * network settings.
 */
public class IsInternet {

    /**
     * Answers false for a null context, a missing connectivity service or no active network;
     * otherwise it answers whether the active network is connected.
     */
    public static boolean isNetworkAvalible(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 没有网络时提示用户去设置网络
     */
    public static void DialogCheckNetWork(Context context) {
        // Defaults isFinish to false, so cancel never closes the screen.
        DialogCheckNetWork(context, false);
    }

    /**
     * @param isFinish true: "cancel" also closes the screen (context must be that Activity), for
     *                 a screen that can do nothing without the network.
     */
    public static void DialogCheckNetWork(final Context context, final boolean isFinish) {
        // The dialog is skipped for a null context or for an Activity that is already finishing,
        // where it would belong to a closing screen.
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        // The left button is the network setting and the right one is cancel, matching the two
        // listeners below.
        new CommonDialog(context, R.string.tip_no_network_set, R.string.network_setting, R.string.cancel)
                .setOnLeftClickListener(new CommonDialog.DialogLeftListener() {
                    @Override
                    public void dialogLeftBtnListener(String strParam, DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                        // Starting an activity from a non-Activity context needs
                        // FLAG_ACTIVITY_NEW_TASK, or Android throws.
                        if (!(context instanceof Activity)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(intent);
                    }
                })
                .setOnRightClickListener(new CommonDialog.DialogRightListener() {
                    @Override
                    public void dialogRightBtnListener(String strParam, DialogInterface dialogInterface, int i) {
                        if (isFinish && context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                    }
                })
                .createDialog().show();
    }
}
