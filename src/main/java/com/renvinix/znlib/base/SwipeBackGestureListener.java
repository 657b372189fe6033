package com.renvinix.znlib.base;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.renvinix.znlib.common.DisplayUtil;

/**
 * 右滑手势监听，用于滑动关闭activity
 */
public abstract class SwipeBackGestureListener extends GestureDetector.SimpleOnGestureListener {

    /**
     * 最小滑动距离(dp)
     */
    private static final int MIN_DISTANCE_DP = 100;
    /**
     * 最小滑动速度(dp/s)
     */
    private static final int MIN_VELOCITY_DP = 200;

    /**
     * A fling counts only when it moves right by at least 100 dp, faster than 200 dp/s, and more
     * sideways than up or down. Only then is the event consumed; every other gesture returns false
     * so the views below still get it.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // e1 is null when the down event went to another detector.
        if (e1 == null || e2 == null) {
            return false;
        }
        float dx = e2.getX() - e1.getX();
        float dy = e2.getY() - e1.getY();
        if (dx >= DisplayUtil.dip2px(MIN_DISTANCE_DP) && Math.abs(dx) > Math.abs(dy)
                && velocityX >= DisplayUtil.dip2px(MIN_VELOCITY_DP)) {
            swipeRightHandler();
            return true;
        }
        return false;
    }

    /**
     * 向右滑动时的处理
     */
    public abstract void swipeRightHandler();
}
