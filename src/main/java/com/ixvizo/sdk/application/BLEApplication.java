/*
 * Holds process-wide state for a Bluetooth mesh SDK app. On creation the Application stores itself
 * in a static field, starts a background looper thread, obtains the Bluetooth adapter, initialises
 * the utility and manager singletons, seeds scan and connection tuning values into preferences,
 * and picks a language code from the device locale. Other code reaches this state through static
 * fields and getters (adapter, preferences wrapper, shared thread pool, current activity, mode),
 * so those fields are only populated once onCreate has run. Area data is loaded first, and device
 * list loading is chained from its success callback.
 */
package com.ixvizo.sdk.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.widget.Toast;

import com.ixvizo.sdk.bleinterface.IMsgCallBack;
import com.ixvizo.sdk.db.DataBaseUtil;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.manger.AreaManager;
import com.ixvizo.sdk.manger.BroadCastManager;
import com.ixvizo.sdk.manger.DeviceManager;
import com.ixvizo.sdk.manger.OPGATTAdapter;
import com.ixvizo.sdk.manger.ShareManager;
import com.ixvizo.sdk.util.LogUtils;
import com.ixvizo.sdk.util.PhoneUtil;
import com.ixvizo.sdk.util.ReleaseDebugUtils;
import com.ixvizo.sdk.util.SPUtil;
import com.ixvizo.sdk.util.SPUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BLEApplication extends Application {

    private static BLEApplication mApplication;

    /**
     * Fixed pool of ten threads, created when the class loads and shared through getOPThreadPool.
     */
    private static ExecutorService OPThreadPool = Executors.newFixedThreadPool(10);

    /**
     * Stays null when the SDK level is below 18, because the adapter is only fetched on that
     * branch of InitService.
     */
    public static BluetoothAdapter BLEadapter;

    private static SPUtil SPU;

    /**
     * Assigned on the looper thread, so it is null until that thread has run Looper.prepare and
     * built the handler; code on other threads can still see null right after onCreate returns.
     */
    public static Handler TransHandler;
    private LooperThread looperThread;

    public static Activity curActivity;


    /**
     * Holds LANGUAGE_CN or LANGUAGE_EN, set at the end of InitService.
     */
    public static String language;

    public final String LANGUAGE_EN = "0";
    public final String LANGUAGE_CN = "1";


/**
 * Set to MODE_NORMAL during InitService; MODE_INOVATION is the other defined value.
 */
public static int mode;
    public static final int MODE_INOVATION = 1;
    public static final int MODE_NORMAL = 0;

    /**
     * Returns null until onCreate has assigned mApplication.
     */
    public static synchronized BLEApplication getInstance() {
        return mApplication;
    }

    public static ExecutorService getOPThreadPool() {
        return OPThreadPool;
    }

    public static SPUtil getSPU() {
        return SPU;
    }

    public static void setSPU(SPUtil SPU) {
        BLEApplication.SPU = SPU;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mApplication = this;
        InitService();


    }

    void InitService() {

        looperThread = new LooperThread();
        looperThread.start();
        SPU = new SPUtil(this, "IXVIZO_BLEMESH_SP");


        // BluetoothManager exists only from API 18, so older devices get a toast instead and
        // BLEadapter is left unset.
        if (Build.VERSION.SDK_INT >= 18) {
            /**获取Ble适配器*/
            BluetoothManager bluetoothManager = (BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE);
            BLEadapter = bluetoothManager.getAdapter();

        } else {
            Toast.makeText(BLEApplication.this, "No BLE", Toast.LENGTH_SHORT).show();
        }

        SPUtils.init(this);
        DataBaseUtil.init(this);
        BroadCastManager.init(this);
        ReleaseDebugUtils.init(this);
        LogUtils.init(this);
        PhoneUtil.init(this);
        // Two-step load: the device list is loaded only after area data initialises, and the
        // loaded devices are passed to checkData only after that. A failure at either step ends
        // the chain with no further action.
        AreaManager.getInstance().init(new IMsgCallBack() {
            @Override
            public void onSuccess(int succode, String content, List<?> objects) {
                DeviceManager.getInstance().initBleList(new IMsgCallBack() {
                    @Override
                    public void onSuccess(int succode, String content, List<?> objects) {
                        List<BaseControlDevice> bleDevices = DeviceManager.getInstance().getBleList(true);
                        AreaManager.getInstance().checkData(bleDevices);
                    }

                    @Override
                    public void onFail(int failcode, String content, List<?> objects) {

                    }
                });


            }

            @Override
            public void onFail(int failcode, String content, List<?> objects) {

            }
        });

        ShareManager.getInstance().init();

        // The adapter is initialised before beginCheckRssi is called on it.
        OPGATTAdapter.getInstance().init(this);
        /**开始检查CurrentDevice的RSSI*/
        OPGATTAdapter.getInstance().beginCheckRssi();

        //配置参数

        SPUtils.put("rssi_down", -80);

        SPUtils.put("brief_search_cost_time", 5000);//设置扫描到设备后停止扫描时间 5000
        SPUtils.put("normal_timeout_time", 3000);//设置连接超时对时间
        // Values are tiered by device count: under 10 uses 5000, 10 to 100 uses 10000, and over
        // 100 uses 20000.
        SPUtils.put("tl_back_less_10", 5000);//设备小于10
        SPUtils.put("tl_back_10_to_50", 10000);//设备大于10小于50
        SPUtils.put("tl_back_50_to_100", 10000);//设备大于50小于100

        SPUtils.put("tl_back_more_100", 20000);//超过一百

        SPUtils.put("notify_cost_time", 50);//通知数据时间间隔
        SPUtils.put("single_retry_num_retry", 20);

        //APP性能模式
        mode = MODE_NORMAL;


        // Starts crash reporting with the application context; the false flag turns off the
        // library's debug mode.
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        String tempLanguage = Locale.getDefault().getLanguage();
        LogUtils.d("Rio", "language:" + tempLanguage);
        // Any locale whose language is zh, whatever its region, selects LANGUAGE_CN; every other
        // language, such as en or fr, falls back to LANGUAGE_EN.
        if (tempLanguage.equalsIgnoreCase("zh")) {
            language = LANGUAGE_CN;
        } else {
            language = LANGUAGE_EN;

        }


    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // On a low-memory signal the process ends itself by killing its own pid.
        int myPid = Process.myPid();
        Process.killProcess(myPid);
    }

    /**
     * Scans the running processes for one whose name equals this package and whose importance is
     * IMPORTANCE_FOREGROUND. A null process list, or no match, returns false.
     */
    public boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gives TransHandler its own looper. Looper.prepare must run before the Handler is built so
     * that the no-argument constructor binds to this thread; loop then blocks, dispatching
     * messages for the life of the thread.
     */
    class LooperThread extends Thread {

        public void run() {

            Looper.prepare();

            TransHandler = new Handler() {
                public void handleMessage(android.os.Message msg) {

                }

            };

            Looper.loop();

        }
    }


}
