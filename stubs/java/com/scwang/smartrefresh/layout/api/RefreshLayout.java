package com.scwang.smartrefresh.layout.api;

// Stand-in for SmartRefreshLayout's RefreshLayout interface (the listeners' parameter type).
public interface RefreshLayout {
    /**
     * These return void, not the library's chaining RefreshLayout.
     */
    void finishRefresh();

    void finishRefresh(boolean success);

    void finishLoadMore();

    void finishLoadMore(boolean success);

    void setNoMoreData(boolean noMoreData);

    void setEnableLoadMore(boolean enabled);
}
