package com.ixvizo.eu.util;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * 动画工具
 */
public class AnimUtil {

    /**
     * 图标闪烁：the device icon blinks twice (fade out and back, 250 ms each way), about the one
     * second that a device stays in the "identify" state after it reports. It ends fully visible.
     */
    public static void setImgTwinkle(ImageView iv) {
        if (iv == null) {
            return;
        }
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.1f);
        animation.setDuration(250);
        animation.setRepeatCount(3);
        animation.setRepeatMode(Animation.REVERSE);
        iv.clearAnimation();
        iv.startAnimation(animation);
    }
}
