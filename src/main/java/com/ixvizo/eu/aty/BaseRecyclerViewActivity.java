/*
 * Base list screen that finds a RecyclerView, a SwipeRefreshLayout and an empty-state text by id,
 * and routes pull-to-refresh to the subclass's recyclerViewRefresh. No layout is set here, so a
 * layout with these ids must already be in place when initView runs, or findViewById returns null.
 */
package com.ixvizo.eu.aty;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixvizo.eu.R;
import com.ixvizo.eu.aty.base.BaseEuActivity;
import com.ixvizo.eu.util.RecyclerViewAndRefresh;

public abstract class BaseRecyclerViewActivity extends BaseEuActivity {

    protected Context context;
    protected RecyclerView recyclerView;
    protected TextView noDataTxt;
    protected SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Both flags are read only once, inside initView, so setIsRefresh and setScrollBar change the
     * setup only when called before it.
     */
    protected boolean isNeedRefresh = true;
    protected boolean isShowScrollBar = false;

    @Override
    public void initView() {
        context = this;
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayout);
        noDataTxt = (TextView) findViewById(R.id.recyclerview_no_data_txt);
        RecyclerViewAndRefresh.setRecyclerViewAndRefresh(this, recyclerView, swipeRefreshLayout, isNeedRefresh, isShowScrollBar);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initEvent() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                recyclerViewRefresh();
            }
        });
    }

    /**
     * When noData is true the empty-state view shows text; otherwise it is hidden. The
     * one-argument overload shows an empty string.
     */
    protected void isNoData(boolean noData, String text) {
        if (noData) {
            noDataTxt.setVisibility(View.VISIBLE);
            noDataTxt.setText(text);
        } else {
            noDataTxt.setVisibility(View.GONE);
        }
    }

    protected void isNoData(boolean noData) {
        isNoData(noData, "");
    }

    protected abstract void recyclerViewRefresh();

    protected void stopRefresh() {
        // The guard makes this a no-op when no refresh is in progress.
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    protected void setIsRefresh(boolean needRefresh) {
        isNeedRefresh = needRefresh;
    }

    protected void setScrollBar(boolean show) {
        isShowScrollBar = show;
    }
}
