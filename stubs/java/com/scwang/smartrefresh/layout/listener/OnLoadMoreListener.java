package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

// Stand-in for SmartRefreshLayout's pull-up listener.
public interface OnLoadMoreListener {
    void onLoadMore(RefreshLayout refreshLayout);
}
