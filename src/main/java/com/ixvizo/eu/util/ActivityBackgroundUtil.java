/*
 * Closes the app once it has stayed in the background for 15 minutes. startTimer starts a single
 * countdown, unless the current business is 10 or 11. When the countdown ends, the static
 * IS_BACKGROUND flag, which is set from outside this class, decides what happens. If the flag is
 * still set, every activity is finished, a data-change broadcast with tag 18 is sent and the
 * process exits. cancelTimer stops a pending countdown, and the next startTimer then builds a new
 * timer.
 */
package com.ixvizo.eu.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;

import com.ixvizo.sdk.manger.PublicManager;
import com.renvinix.znlib.common.ActivityStackControlUtil;

public class ActivityBackgroundUtil {
    /**
     * 15 * 60 * 1000 = 900000 ms.
     */
    private static final int BACKGROUND_MAX_TIME = 15 * 60 * 1000;
    private MyCountDownTimer timer;
    /**
     * This flag is static, so every instance shares it; it is read only when the countdown
     * finishes.
     */
    public static boolean IS_BACKGROUND = false;
    private Activity activity;

    public ActivityBackgroundUtil(Activity activity) {
        this.activity = activity;
    }

    public void startTimer() {
        int bussiness = new PublicManager().GET_CURRENT_BUSINESS();
        // For business 10 or 11 no countdown is started, so the app is never closed by this class.
        if (bussiness == 10 || bussiness == 11) {
            Log.v("liu_time", "OAT");
        } else {
            if (timer == null) {
                // The tick interval equals the total, so onTick does almost nothing; only onFinish
                // matters.
                timer = new MyCountDownTimer(BACKGROUND_MAX_TIME, BACKGROUND_MAX_TIME);
            }
            Log.v("liu_time", "开始计时，15分钟后退出APP");
            timer.start();
        }
    }

    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public class MyCountDownTimer extends CountDownTimer {
        /**
         * @param millisInFuture    表示以毫秒为单位 倒计时的总数
         *                          <p>
         *                          例如 millisInFuture=1000 表示1秒
         * @param countDownInterval 表示 间隔 多少毫秒 调用一次 onTick 方法
         *                          <p>
         *                          例如: countDownInterval =1000 ; 表示每1000毫秒调用一次onTick()
         */
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            Log.v("liu_time", "time---onFinish()");
            // This drops the timer reference, so a later startTimer creates a fresh countdown.
            cancelTimer();
            Log.v("liu_time", "IS_BACKGROUND---" + IS_BACKGROUND);
            if (IS_BACKGROUND) {
                // The activity is still used as a Context for the broadcast after all activities
                // have been finished.
                ActivityStackControlUtil.finishProgram();
                Intent intent = new Intent();
                intent.setAction("clue.com.renvinix.datachange.broadcast.BroadcastAction");
                Bundle b = new Bundle();
                b.putInt("tag", 18);
                intent.putExtras(b);
                activity.sendBroadcast(intent);
                Log.v("liu_time", "activity---结束");
                if (IS_BACKGROUND) {
                    Log.v("liu_time", "System.exit(0)");
                    // This ends the whole process with status 0 right after the broadcast has been
                    // sent.
                    System.exit(0);
                } else {
                    Log.v("liu_time", "重启APP");
                    Intent i = activity.getApplicationContext().getPackageManager().getLaunchIntentForPackage(activity.getApplicationContext().getPackageName());
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.getApplicationContext().startActivity(i);
                }
            }
        }
    }
}
