package com.ixvizo.eu.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.ixvizo.eu.R;

/**
 * 区域控制弹出窗: the group-control panel an area opens under its control bar, with brighter/dimmer
 * and, when the area holds a colour-temperature light, warmer/cooler. The layout passed in must
 * hold the same button ids as the scene screens' control bar: easily_control_add_bright_btn,
 * easily_control_reduce_bright_btn, easily_control_all_warm and easily_control_all_cool. Each tap
 * goes to the listener with isCheck = up: brighter true, dimmer false, cooler true, warmer false.
 */
public class ControlPopupWindow extends PopupWindow implements View.OnClickListener {

    private View addBrightBtn;
    private View reduceBrightBtn;
    private View warmBtn;
    private View coolBtn;
    private OnWarmAndBrightClickListener listener;

    public ControlPopupWindow(Context context, int layoutResId, boolean isSupportAdjustCct) {
        super(context);
        View contentView = LayoutInflater.from(context).inflate(layoutResId, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        addBrightBtn = contentView.findViewById(R.id.easily_control_add_bright_btn);
        reduceBrightBtn = contentView.findViewById(R.id.easily_control_reduce_bright_btn);
        warmBtn = contentView.findViewById(R.id.easily_control_all_warm);
        coolBtn = contentView.findViewById(R.id.easily_control_all_cool);
        addBrightBtn.setOnClickListener(this);
        reduceBrightBtn.setOnClickListener(this);
        warmBtn.setOnClickListener(this);
        coolBtn.setOnClickListener(this);
        // 不支持色温的区域隐藏冷暖按钮
        warmBtn.setVisibility(isSupportAdjustCct ? View.VISIBLE : View.GONE);
        coolBtn.setVisibility(isSupportAdjustCct ? View.VISIBLE : View.GONE);
    }

    /**
     * @param isEmpty true when the area has no devices: the buttons are greyed out and take no
     *                taps until it is called again with false.
     */
    public void setIsClick(boolean isEmpty) {
        for (View v : new View[]{addBrightBtn, reduceBrightBtn, warmBtn, coolBtn}) {
            v.setEnabled(!isEmpty);
            v.setAlpha(isEmpty ? 0.4f : 1f);
        }
    }

    public void seWarmAndBrightListener(OnWarmAndBrightClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.easily_control_add_bright_btn:
                listener.brightonClick(v, true);
                break;
            case R.id.easily_control_reduce_bright_btn:
                listener.brightonClick(v, false);
                break;
            case R.id.easily_control_all_cool:
                listener.warmonClick(v, true);
                break;
            case R.id.easily_control_all_warm:
                listener.warmonClick(v, false);
                break;
        }
    }

    public interface OnWarmAndBrightClickListener {
        /**
         * @param isCheck true = cooler (colour temperature up), false = warmer
         */
        void warmonClick(View view, boolean isCheck);

        /**
         * @param isCheck true = brighter, false = dimmer
         */
        void brightonClick(View view, boolean isCheck);
    }
}
