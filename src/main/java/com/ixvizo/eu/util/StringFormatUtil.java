package com.ixvizo.eu.util;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * 文字部分变色：new StringFormatUtil(context, wholeText, highlight, colorResId).fillColor()
 * .getResult() gives wholeText with every occurrence of highlight in that colour.
 */
public class StringFormatUtil {
    private Context context;
    private String wholeStr;
    private String highlightStr;
    private int color;
    private SpannableStringBuilder spBuilder;

    public StringFormatUtil(Context context, String wholeStr, String highlightStr, int color) {
        this.context = context;
        this.wholeStr = wholeStr;
        this.highlightStr = highlightStr;
        this.color = color;
    }

    /**
     * Colours each occurrence of the highlight; a null or empty highlight, or one that does not
     * occur, leaves the text plain.
     */
    public StringFormatUtil fillColor() {
        spBuilder = new SpannableStringBuilder(wholeStr == null ? "" : wholeStr);
        if (wholeStr != null && highlightStr != null && highlightStr.length() > 0) {
            int colorValue = context.getResources().getColor(color);
            int start = wholeStr.indexOf(highlightStr);
            while (start >= 0) {
                int end = start + highlightStr.length();
                spBuilder.setSpan(new ForegroundColorSpan(colorValue), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = wholeStr.indexOf(highlightStr, end);
            }
        }
        return this;
    }

    public SpannableStringBuilder getResult() {
        if (spBuilder == null) {
            fillColor();
        }
        return spBuilder;
    }
}
