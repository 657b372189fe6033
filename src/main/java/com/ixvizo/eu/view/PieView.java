package com.ixvizo.eu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.ixvizo.eu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 八键面板圆盘: the round 8-key scene panel. The disc is cut into 4 quarters (position 0 at the
 * top, then clockwise: right, bottom, left) and each quarter into an inner key (on the view,
 * isview = true) and an outer key on the ring around it (isview = false); 8 slots in all.
 * A tap or a long press on a slot calls OnItemSelectListener.selectPosition(quarter, this, isview,
 * isLongClick); touches in the middle or outside the disc, and quarters with no entry in the list,
 * are ignored, so position always indexes getList().
 * The list is in button order; each entry is drawn where a tap sends that button: buttons 0-3 on
 * the inner keys, inner key n in quarter (n % 4 + 3) % 4 (so quarter 0 holds button 1, as the
 * listeners' (position + 1) % 4 expects); the ring slot that the listeners read as n (4-7) sends
 * command button RING_BUTTONS[n - 4] (PanelEuScene.adjustButtonClickEventNum) and shows it.
 */
public class PieView extends View {

    private static final int QUARTERS = 4;
    private static final int[] RING_BUTTONS = {7, 5, 4, 6};
    /**
     * Inner keys end at this share of the radius, the ring starts there; below HOLE_RATIO is the
     * untouchable middle.
     */
    private static final float INNER_RATIO = 0.6f;
    private static final float HOLE_RATIO = 0.2f;

    private List<Data> list = new ArrayList<>();
    private OnItemSelectListener onItemSelectListener;
    private GestureDetector gestureDetector;

    /**
     * The list index of the slot under the finger, -1 for none.
     */
    private int pressedIndex = -1;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public PieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(density);
        linePaint.setColor(ContextCompat.getColor(getContext(), R.color.grey));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setColor(ContextCompat.getColor(getContext(), R.color.grey));
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                select(e.getX(), e.getY(), false);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                select(e.getX(), e.getY(), true);
            }
        });
    }

    public static class Data {
        public String name;
        /**
         * Drawables shown on the slot while it is pressed and otherwise.
         */
        public int selectedResId;
        public int normalResId;

        public Data(String name, int selectedResId, int normalResId) {
            this.name = name;
            this.selectedResId = selectedResId;
            this.normalResId = normalResId;
        }
    }

    public interface OnItemSelectListener {
        /**
         * @param position    the quarter, 0..3, also an index into getList()
         * @param isview      true for the inner key, false for the outer ring
         * @param isLongClick true for a long press
         */
        void selectPosition(int position, PieView pieView, boolean isview, boolean isLongClick);
    }

    public void setOnItemSelectListener(OnItemSelectListener onItemSelectListener) {
        this.onItemSelectListener = onItemSelectListener;
    }

    public List<Data> getList() {
        return list;
    }

    public void setList(List<Data> list) {
        this.list = list == null ? new ArrayList<Data>() : list;
        invalidate();
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    /**
     * The list index of the slot at (x, y), or -1 outside the keys.
     */
    private int indexAt(float x, float y) {
        float dx = x - getWidth() / 2f;
        float dy = y - getHeight() / 2f;
        float r = radius();
        double d = Math.sqrt(dx * dx + dy * dy);
        if (d < r * HOLE_RATIO || d > r) {
            return -1;
        }
        // 0° points right and grows clockwise (y is down); quarter 0 spans -135°..-45°.
        double angle = Math.toDegrees(Math.atan2(dy, dx)) + 135;
        int quarter = (int) (((angle % 360) + 360) % 360 / 90);
        int button = (quarter + 1) % QUARTERS;
        return d < r * INNER_RATIO ? button : button + QUARTERS;
    }

    private void select(float x, float y, boolean isLongClick) {
        int index = indexAt(x, y);
        if (index < 0) {
            return;
        }
        int quarter = (index % QUARTERS + 3) % QUARTERS;
        if (onItemSelectListener != null && quarter < list.size()) {
            onItemSelectListener.selectPosition(quarter, this, index < QUARTERS, isLongClick);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressedIndex = indexAt(event.getX(), event.getY());
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pressedIndex = -1;
                invalidate();
                break;
        }
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = radius();
        // The ring slots are whole quarters of the disc; the inner keys are drawn over them.
        for (int ring = 1; ring >= 0; ring--) {
            float slotR = ring == 1 ? r : r * INNER_RATIO;
            oval.set(cx - slotR, cy - slotR, cx + slotR, cy + slotR);
            for (int quarter = 0; quarter < QUARTERS; quarter++) {
                int index = (quarter + 1) % QUARTERS + ring * QUARTERS;
                int color = index == pressedIndex ? R.color.blue_light : (ring == 1 ? android.R.color.white : R.color.grey_light);
                fillPaint.setColor(ContextCompat.getColor(getContext(), color));
                canvas.drawArc(oval, -135 + quarter * 90, 90, true, fillPaint);
                canvas.drawArc(oval, -135 + quarter * 90, 90, true, linePaint);
            }
        }
        oval.set(cx - r * HOLE_RATIO, cy - r * HOLE_RATIO, cx + r * HOLE_RATIO, cy + r * HOLE_RATIO);
        fillPaint.setColor(ContextCompat.getColor(getContext(), android.R.color.white));
        canvas.drawOval(oval, fillPaint);
        canvas.drawOval(oval, linePaint);
        for (int quarter = 0; quarter < QUARTERS; quarter++) {
            int button = (quarter + 1) % QUARTERS;
            float degrees = -90 + quarter * 90;
            drawLabel(canvas, button, button, cx, cy, r * (INNER_RATIO + HOLE_RATIO) / 2, degrees);
            drawLabel(canvas, button + QUARTERS, RING_BUTTONS[button], cx, cy, r * (1 + INNER_RATIO) / 2, degrees);
        }
    }

    /**
     * Draws entry index's drawable and name for slot around the point at distance dist and angle
     * degrees.
     */
    private void drawLabel(Canvas canvas, int slot, int index, float cx, float cy, float dist, float degrees) {
        if (index >= list.size() || list.get(index) == null) {
            return;
        }
        Data data = list.get(index);
        float x = cx + (float) (dist * Math.cos(Math.toRadians(degrees)));
        float y = cy + (float) (dist * Math.sin(Math.toRadians(degrees)));
        int resId = slot == pressedIndex ? data.selectedResId : data.normalResId;
        Drawable icon = resId == 0 ? null : ContextCompat.getDrawable(getContext(), resId);
        if (icon != null) {
            int half = (int) (textPaint.getTextSize() / 2);
            icon.setBounds((int) x - half, (int) y - 2 * half, (int) x + half, (int) y);
            icon.draw(canvas);
        }
        if (data.name != null) {
            canvas.drawText(data.name, x, y + textPaint.getTextSize(), textPaint);
        }
    }
}
