/*
 * Tracks transfers by a cycling transaction number that maps to a TransItem holding the callback,
 * the target device or devices, a retry flag and a timeout Runnable. Numbers come from
 * GetTransNum, and AddItem or AddItemForTL store an item under a number. The Find methods read
 * parts of the item, and RemoveItem drops it after removing its Runnable from
 * BLEApplication.TransHandler. Every method locks the class.
 */
package com.ixvizo.sdk.manger;

import android.os.Handler;
import android.util.SparseArray;

import com.ixvizo.sdk.application.BLEApplication;
import com.ixvizo.sdk.bleinterface.IMsgCallBack;
import com.ixvizo.sdk.device.BaseBLEDevice;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.model.TransItem;

import java.util.List;

public class TransManger {
    private static int TransNumber = 1;
    public static SparseArray<TransItem> TransArray = new SparseArray<TransItem>();
    public static int maxtransNum = 61;

    /**
     * 透传值自增长（在2-61之间循环）
     */
    public static synchronized int GetTransNum() {
        // Increments before returning, so values run from 2 to 61: from 60 it returns 61, and the
        // next call resets to 1 and returns 2. Changing maxtransNum moves the upper bound.
        if (TransNumber >= maxtransNum) {
            TransNumber = 1;
        }
        TransNumber++;
        return TransNumber;
    }

    public static synchronized void RemoveItem(int Num) {
        if (TransArray == null || TransArray.get(Num) == null) {
            return;
        }
        // Cancels the timer before dropping the entry, because RemoveRunnable finds the Runnable
        // through TransArray.
        RemoveRunnable(Num);
        TransArray.remove(Num);
    }

    public static synchronized void RemoveRunnable(int Num) {
        // Also takes the BLEReceiver class lock, so this runs holding both the TransManger and
        // BLEReceiver locks.
        synchronized (BLEReceiver.class) {
            // 获取主线程
            Handler myhandler = BLEApplication.TransHandler;
            if (TransArray.get(Num) == null) {
                return;
            }
            if (TransArray.get(Num).myRunnable == null) {
                return;
            }
            // 移除已经发送成功的Runnable，让定时器停止运行并释放
            myhandler.removeCallbacks(TransArray.get(Num).myRunnable);
        }
    }

    public static synchronized void AddItem(int trans, IMsgCallBack call, BaseBLEDevice dev, Runnable myrun) {
        TransItem item = new TransItem();
        item.callback = call;
        item.dev = dev;
        item.myRunnable = myrun;
        // Replaces any item already stored under this number.
        TransArray.put(trans, item);
    }

    public static synchronized void AddItemForTL(int trans, IMsgCallBack call, List<BaseControlDevice> devs, boolean panelRetry, Runnable myrun) {
        TransItem item = new TransItem();
        item.callback = call;
        item.myRunnable = myrun;
        item.devs = devs;
        item.leRetry = panelRetry;
        TransArray.put(trans, item);
    }

    public static synchronized TransItem FindItem(int num) {
        return TransArray.get(num);
    }

    public static synchronized BaseBLEDevice FindDevice(int num) {
        if (TransArray.get(num) != null) {
            return TransArray.get(num).dev;
        }
        return null;
    }

    public static synchronized IMsgCallBack FindNeedCallback(int num) {
        if (TransArray.get(num) != null) {
            return TransArray.get(num).callback;
        }
        return null;
    }

    public static synchronized List<BaseControlDevice> FindDevices(int num) {
        if (TransArray.get(num) != null) {
            return TransArray.get(num).devs;
        }
        return null;
    }

    public static synchronized boolean FindLERery(int num) {
        if (TransArray.get(num) != null) {
            return TransArray.get(num).leRetry;
        }
        // With no item stored for the number, retry is reported as allowed (true).
        return true;
    }
}
