package com.ixvizo.eu.util;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.ixvizo.eu.R;

/**
 * Common set-up of a vertical list with pull-to-refresh.
 */
public class RecyclerViewAndRefresh {

    /**
     * @param isNeedRefresh   false disables the pull-to-refresh gesture
     * @param isShowScrollBar whether the list shows its vertical scroll bar
     */
    public static void setRecyclerViewAndRefresh(Context context, RecyclerView recyclerView, SwipeRefreshLayout swipeRefreshLayout,
                                                 boolean isNeedRefresh, boolean isShowScrollBar) {
        if (recyclerView != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            recyclerView.setVerticalScrollBarEnabled(isShowScrollBar);
        }
        if (swipeRefreshLayout != null) {
            //设置刷新条颜色
            swipeRefreshLayout.setColorSchemeResources(R.color.main_color);
            swipeRefreshLayout.setEnabled(isNeedRefresh);
        }
    }
}
