package com.ixvizo.eu.aty.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * A screen that fades parts of its layout in and out. It does not set a layout of its own.
 */
public abstract class BaseAnimationActivity extends BaseEuActivity {

    /**
     * 渐显：fades v from its current alpha to toAlpha. The caller makes v visible first (and sets
     * its start alpha, usually 0).
     */
    protected void showAlphaView(View v, int toAlpha, int duration) {
        v.animate().cancel();
        v.animate().alpha(toAlpha).setDuration(duration).setListener(null).start();
    }

    /**
     * 渐隐：fades v to toAlpha, then hides it (GONE). A fade started on v meanwhile cancels this
     * one, and v then stays visible.
     */
    protected void hideAlphaView(final View v, int toAlpha, int duration) {
        v.animate().cancel();
        v.animate().alpha(toAlpha).setDuration(duration).setListener(new AnimatorListenerAdapter() {
            private boolean isCanceled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                isCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!isCanceled) {
                    v.setVisibility(View.GONE);
                }
            }
        }).start();
    }
}
