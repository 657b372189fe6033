package com.ixvizo.eu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixvizo.eu.R;

/**
 * 色温调节条: a horizontal slider from warm (left) to cool (right). The progress is the colour
 * temperature in Kelvin, MIN_CCT..MAX_CCT in steps of STEP_CCT, the value Light.getCct() holds and
 * SEND_SINGLE_CCT / SEND_GROUP_CCT send. setProgress does not call the listener; a drag calls
 * onProgressChange for every new value and onStopTouch once when the finger lifts.
 */
public class CctSeekbar extends View {

    private static final int MIN_CCT = 2700;
    private static final int MAX_CCT = 6500;
    private static final int STEP_CCT = 100;

    private static final int DEFAULT_HEIGHT_DP = 24;

    private int progress = MIN_CCT;
    private OnCctSeekBarChangeListener listener;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF barRect = new RectF();

    public CctSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbPaint.setColor(ContextCompat.getColor(getContext(), R.color.main_color));
    }

    public interface OnCctSeekBarChangeListener {
        void onProgressChange(CctSeekbar seekbar, int progress);

        void onStopTouch(CctSeekbar seekbar);
    }

    public void setOnCctSeekBarChangeListener(OnCctSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Values outside MIN_CCT..MAX_CCT are clamped, so a light that never reported one (0) shows
     * the warm end.
     */
    public void setProgress(int progress) {
        this.progress = Math.max(MIN_CCT, Math.min(MAX_CCT, progress));
        invalidate();
    }

    private float thumbRadius() {
        return getHeight() / 2f;
    }

    /**
     * The value under x, rounded to a step; the track runs between the thumb's two end positions.
     */
    private int progressAt(float x) {
        float r = thumbRadius();
        float width = getWidth() - 2 * r;
        float fraction = width <= 0 ? 0 : (x - r) / width;
        fraction = Math.max(0, Math.min(1, fraction));
        int steps = Math.round(fraction * (MAX_CCT - MIN_CCT) / STEP_CCT);
        return MIN_CCT + steps * STEP_CCT;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // wrap_content takes the whole width and a thumb of DEFAULT_HEIGHT_DP.
        int height = Math.round(DEFAULT_HEIGHT_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        barPaint.setShader(new LinearGradient(0, 0, w, 0,
                ContextCompat.getColor(getContext(), R.color.cct_warm),
                ContextCompat.getColor(getContext(), R.color.cct_cool), Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float r = thumbRadius();
        float barHalf = r / 2;
        barRect.set(r, r - barHalf, getWidth() - r, r + barHalf);
        canvas.drawRoundRect(barRect, barHalf, barHalf, barPaint);
        float cx = r + (getWidth() - 2 * r) * (progress - MIN_CCT) / (float) (MAX_CCT - MIN_CCT);
        canvas.drawCircle(cx, r, r, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            case MotionEvent.ACTION_MOVE:
                int now = progressAt(event.getX());
                if (now != progress) {
                    setProgress(now);
                    if (listener != null) {
                        listener.onProgressChange(this, progress);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                if (listener != null) {
                    listener.onStopTouch(this);
                }
                break;
        }
        return true;
    }
}
