package com.ixvizo.eu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.ixvizo.eu.R;

/**
 * 分段调节条: a step-wise seek bar made of a row of steps, its children. The progress is the
 * number of lit steps, from the minimum (0 unless setMinProgress) up to getChildCount(), e.g. 10
 * steps for a curtain position of 0..100 %. Lit steps are selected (View.setSelected); a step
 * without its own background gets the step selector.
 * setProgress does not call the listener; a drag calls onRateChange for every new step and
 * onStopTrackingTouch once when the finger lifts.
 */
public class StarRatingView extends LinearLayout {

    private int progress;
    private int minProgress = 0;
    private OnRateChangeListener onRateChangeListener;

    public StarRatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getBackground() == null) {
                child.setBackgroundResource(R.drawable.star_rating_step);
            }
        }
        refreshSteps();
    }

    public interface OnRateChangeListener {
        /**
         * The step under the finger changed while dragging.
         */
        void onRateChange(int progress);

        /**
         * The finger lifted; progress is the final step.
         */
        void onStopTrackingTouch(int progress);
    }

    public void setOnRateChangeListener(OnRateChangeListener onRateChangeListener) {
        this.onRateChangeListener = onRateChangeListener;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Values below the minimum or above the step count are clamped.
     */
    public void setProgress(int progress) {
        this.progress = clamp(progress);
        refreshSteps();
    }

    /**
     * The lowest step a drag or setProgress can reach, e.g. 1 for a sensitivity that has no 0.
     */
    public void setMinProgress(int minProgress) {
        this.minProgress = minProgress;
        setProgress(progress);
    }

    private int clamp(int value) {
        if (value > getChildCount()) {
            value = getChildCount();
        }
        return value < minProgress ? minProgress : value;
    }

    private void refreshSteps() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i < progress);
        }
    }

    /**
     * The step a touch at x selects: every child whose start lies left of x counts, so a touch on
     * the third child gives 3 and a touch left of the first gives 0.
     */
    private int progressAt(float x) {
        int count = 0;
        for (int i = 0; i < getChildCount(); i++) {
            if (x >= getChildAt(i).getLeft()) {
                count = i + 1;
            }
        }
        return clamp(count);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The steps are drawn by the children, but the bar takes every touch.
        return isEnabled();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Inside a list the drag must not turn into a scroll.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            case MotionEvent.ACTION_MOVE:
                int now = progressAt(event.getX());
                if (now != progress) {
                    setProgress(now);
                    if (onRateChangeListener != null) {
                        onRateChangeListener.onRateChange(progress);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                if (onRateChangeListener != null) {
                    onRateChangeListener.onStopTrackingTouch(progress);
                }
                break;
        }
        return true;
    }
}
