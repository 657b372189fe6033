/*
 * The process-wide Application that other helpers use through the static mApplicationContext. It
 * holds the JSON response cache used by BaseHelper, an in-memory bitmap LRU cache and a six-thread
 * pool for background work. In onCreate the static fields are filled in before super.onCreate
 * runs.
 */
package com.renvinix.znlib.common;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.v4.util.LruCache;
import android.view.View;
import android.widget.ProgressBar;

import com.ixvizo.sdk.application.BLEApplication;
import com.renvinix.znlib.cache.ACache;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 自定义application
 */
public class MyApplication extends BLEApplication {

    /**
     * A fixed pool of six threads. Work submitted through exec waits in the queue while all six
     * are busy.
     */
    private ExecutorService pool = Executors.newFixedThreadPool(6);
    public static ACache mCache; //缓存操作类
    public static LruCache<String, Bitmap> mBitmapCache; //内存缓存图片
    public static MyApplication mApplicationContext = null;
    private boolean isActive = true;
    public static String TAG = "MyApplication";

    public static ProgressBar loading;
    public Rect rect = new Rect();
    public View view = null;

    @Override
    public void onCreate() {
        // Assigned first, so DeviceUtil and DisplayUtil can be used from here on.
        mApplicationContext = this;
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        // maxMemory is in bytes, so this is an eighth of the heap limit. sizeOf returns each
        // bitmap's byte count, so this number acts as a byte limit.
        int cacheSize = maxMemory / 8;
        // For example, a 268,435,456-byte heap limit gives a cache of 33,554,432 bytes.
        mBitmapCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
        initDB();

        //初始化缓存器
        mCache = ACache.get(this);

        super.onCreate();
    }

    /**
     * Returns null if called before onCreate.
     */
    public static synchronized MyApplication getInstance() {
        return mApplicationContext;
    }

    public void exec(Runnable command) {
        pool.execute(command);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (!pool.isShutdown()) {
            // shutdownNow interrupts running tasks and drops queued ones.
            pool.shutdownNow();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }

    private void initDB() {

    }

    public boolean isActive() {
        // Starts as true and changes only through setIsActive.
        return isActive;
    }

    public void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }


    @Override
    public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device
        boolean returnValue = false;
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null)
            return returnValue;
        for (RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                returnValue = true;
                break;
            }
        }
        return returnValue;
    }
}
