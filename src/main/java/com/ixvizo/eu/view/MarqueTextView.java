package com.ixvizo.eu.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 跑马灯TextView: a single-line text that scrolls when it is too long for its width, without
 * needing the focus (panel key names, upgrade buttons).
 */
public class MarqueTextView extends TextView {

    public MarqueTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);//一直滚动
    }

    /**
     * The marquee only runs on a focused view; claiming the focus lets several of these scroll
     * at once on one screen.
     */
    @Override
    public boolean isFocused() {
        return true;
    }
}
