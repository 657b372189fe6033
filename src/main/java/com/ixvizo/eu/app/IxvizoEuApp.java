/*
 * Application class that keeps process-wide state: a static executor with ten fixed threads, a
 * static SPUtil slot that stays null until setSPU is called, and an isButtonList flag that starts
 * true. onCreate also turns on Stetho for this application.
 */
package com.ixvizo.eu.app;

import com.facebook.stetho.Stetho;
import com.ixvizo.sdk.util.SPUtil;
import com.renvinix.znlib.common.MyApplication;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IxvizoEuApp extends MyApplication {

    private static ExecutorService OPThreadPool = Executors.newFixedThreadPool(10);

    public static synchronized IxvizoEuApp getInstance() {
        // Casts the inherited mApplicationContext, so a ClassCastException follows whenever that
        // field holds something other than an IxvizoEuApp.
        return (IxvizoEuApp) mApplicationContext;
    }

    public static ExecutorService getOPThreadPool() {
        return OPThreadPool;
    }

    private static SPUtil SPU;

    public static SPUtil getSPU() {
        return SPU;
    }

    public static void setSPU(SPUtil SPU) {
        IxvizoEuApp.SPU = SPU;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Stetho.initializeWithDefaults(this);
    }

    public boolean isButtonList() {
        return isButtonList;
    }

    public void setButtonList(boolean buttonList) {
        isButtonList = buttonList;
    }

    private boolean isButtonList = true;
}
