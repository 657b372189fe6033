/*
 * Converts between px, dp and sp, and reports the screen size and status bar height. Each getter
 * reads the application's DisplayMetrics into the static dm on first use and reuses it after that.
 */
package com.renvinix.znlib.common;

import android.os.Build;
import android.util.DisplayMetrics;

import java.lang.reflect.Field;

/**
 * 分辨率工具类
 */
public class DisplayUtil {
    /**
     * Null until the first getter runs. After that it keeps the same object, and because it is
     * public it can be replaced from outside.
     */
    public static DisplayMetrics dm;/*android.util*/



    public static int px2dip(float pxValue) {
        final float scale = getScale();
        // Adding 0.5 before truncating rounds positive results to the nearest whole number. For
        // example, 100 px at density 3.0 gives 33.33 + 0.5, which truncates to 33.
        return (int) (pxValue / scale + 0.5f);
    }

    public static int dip2px(float dipValue) {
        final float scale = getScale();
        // For example, 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (dipValue * scale + 0.5f);
    }

    public static int px2sp(float pxValue) {
        // scaledDensity includes the user's font-size setting, so sp conversions change with it.
        final float fontScale = getFontScale();
        return (int) (pxValue / fontScale + 0.5f);
    }

    public static int sp2px(float spValue) {
        final float fontScale = getFontScale();
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * 获取屏的幕宽度
     *
     * @return
     */
    public static int getScreenWidth() {
        if (dm == null) {
            dm = MyApplication.mApplicationContext.getResources().getDisplayMetrics();
        }
        return dm.widthPixels;
    }


    /**
     * 获取屏幕高度
     *
     * @return
     */
    public static int getScreenHeight() {
        if (dm == null) {
            dm = MyApplication.mApplicationContext.getResources().getDisplayMetrics();
        }
        return dm.heightPixels;
    }

    private static float getScale() {
        if (dm == null) {
            dm = MyApplication.mApplicationContext.getResources().getDisplayMetrics();
        }
        return dm.density;
    }

    private static float getFontScale() {
        if (dm == null) {
            dm = MyApplication.mApplicationContext.getResources().getDisplayMetrics();
        }
        return dm.scaledDensity;
    }

    /**
     * 获取状态栏高度
     **/
    public static int getStatusHeight() {
        int statusHeight = 0;
        try {
            // Reads the status_bar_height resource id through reflection on the platform's
            // internal dimen class. Any failure gives 0.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(o).toString());
            statusHeight = MyApplication.mApplicationContext.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusHeight;
    }

    public static String getAndroidDisplayVersion() {
        // Returns the build display ID string, not a screen property.
        return Build.DISPLAY;
    }
}
