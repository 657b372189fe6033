package com.ixvizo.eu.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 下拉列表弹出窗: a drop-down that shows the given adapter in the RecyclerView recyclerViewId of
 * the layout layoutResId. The caller sets the width and shows it under its anchor; a tap outside
 * closes it. Row taps are the adapter's own listeners.
 */
public class SpinerPopWindow<T extends RecyclerView.Adapter> extends PopupWindow {

    public SpinerPopWindow(Context context, T adapter, int layoutResId, int recyclerViewId) {
        super(context);
        View view = LayoutInflater.from(context).inflate(layoutResId, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A background is needed for the outside tap to dismiss on older platforms.
        setBackgroundDrawable(new ColorDrawable(0x00000000));

        RecyclerView recyclerView = (RecyclerView) view.findViewById(recyclerViewId);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
    }
}
