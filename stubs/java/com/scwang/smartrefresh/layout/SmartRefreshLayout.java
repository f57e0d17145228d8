package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

// Stand-in for SmartRefreshLayout: wraps the one content view of the XML; a pull down (or autoRefresh())
// calls onRefresh, a pull up / scrolling a RecyclerView to its end (or autoLoadMore()) calls onLoadMore.
public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {
    private View content, header, footer;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean refreshing, loading, noMoreData, enableLoadMore = true;
    private float dragRate = 0.5f, headerHeight = 60, footerHeight = 60, downY;
    private int dragging;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() == 0) return;
        content = getChildAt(0);
        content.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        // Any RecyclerView content loads more as soon as a downward scroll reaches its end, while
        // the library makes this automatic load switchable with setEnableAutoLoadMore.
        if (content instanceof RecyclerView) {
            ((RecyclerView) content).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView rv, int dx, int dy) {
                    if (dy > 0 && !rv.canScrollVertically(1)) autoLoadMore();
                }
            });
        }
    }

    /**
     * These setters return nothing, unlike the library's chained ones, and the heights are read
     * only when setRefreshHeader or setRefreshFooter adds the view, so they must come first.
     */
    public void setDragRate(float rate) { dragRate = rate; }

    public void setHeaderHeight(float dp) { headerHeight = dp; }

    public void setFooterHeight(float dp) { footerHeight = dp; }

    public void setRefreshHeader(View view) {
        if (header != null) removeView(header);
        header = view;
        view.setVisibility(refreshing ? VISIBLE : GONE);
        addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, px(headerHeight)));
    }

    public void setRefreshFooter(View view) {
        if (footer != null) removeView(footer);
        footer = view;
        view.setVisibility(loading ? VISIBLE : GONE);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, px(footerHeight)));
    }

    public void setOnRefreshListener(OnRefreshListener listener) { refreshListener = listener; }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) { loadMoreListener = listener; }

    public boolean autoRefresh() {
        if (refreshing || loading) return false;
        refreshing = true;
        show(header, true);
        if (refreshListener != null) refreshListener.onRefresh(this);
        return true;
    }

    public boolean autoLoadMore() {
        if (refreshing || loading || !enableLoadMore || noMoreData) return false;
        loading = true;
        show(footer, true);
        if (loadMoreListener != null) loadMoreListener.onLoadMore(this);
        return true;
    }

    @Override
    public void finishRefresh() {
        refreshing = false;
        show(header, false);
    }

    @Override
    public void finishRefresh(boolean success) { finishRefresh(); }

    @Override
    public void finishLoadMore() {
        loading = false;
        show(footer, false);
    }

    @Override
    public void finishLoadMore(boolean success) { finishLoadMore(); }

    @Override
    public void setNoMoreData(boolean noMoreData) { this.noMoreData = noMoreData; }

    @Override
    public void setEnableLoadMore(boolean enabled) { enableLoadMore = enabled; }

    public boolean isRefreshing() { return refreshing; }

    public boolean isLoading() { return loading; }

    public boolean isNoMoreData() { return noMoreData; }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return detect(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        detect(e);
        float offset = (e.getY() - downY) * dragRate;
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE && dragging != 0) {
            content.setTranslationY(dragging > 0 ? Math.max(0, offset) : Math.min(0, offset));
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (content != null) content.setTranslationY(0);
            if (action == MotionEvent.ACTION_UP && dragging > 0 && offset >= px(headerHeight)) autoRefresh();
            if (action == MotionEvent.ACTION_UP && dragging < 0 && -offset >= px(footerHeight)) autoLoadMore();
            dragging = 0;
        }
        return true;
    }

    private boolean detect(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = e.getY();
            dragging = 0;
        } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE && dragging == 0 && content != null
                && !refreshing && !loading) {
            float dy = e.getY() - downY;
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if (dy > slop && !content.canScrollVertically(-1)) dragging = 1;
            else if (dy < -slop && enableLoadMore && !noMoreData && !content.canScrollVertically(1)) dragging = -1;
        }
        return dragging != 0;
    }

    private void show(View v, boolean shown) {
        if (v != null) v.setVisibility(shown ? VISIBLE : GONE);
    }

    private int px(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }
}
