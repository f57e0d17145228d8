/*
 * Shows a task list in a pull-to-refresh RecyclerView and, when the child view item_quick_list in
 * a row is tapped, opens the TJSDK library's screen. initView wires the refresh listeners, sets
 * the adapter over list_data and registers the child-click listener. A tap goes through
 * childClickListener to go2Detail, which initialises TJSDK and then shows it over the host
 * activity. Refresh and load-more follow a paging check where load-more runs only while
 * currentPage is below pageCount.
 */
package com.dranonex.xiaolongmoney.fragment.makemoney;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dranonex.xiaolongmoney.R;
import com.dranonex.xiaolongmoney.adapter.makemoney.QuickTaskListAdapter;
import com.dranonex.xiaolongmoney.base.BaseFragment;
import com.dranonex.xiaolongmoney.bean.makemoney.QuickTaskListItemEntity;
import com.dranonex.xiaolongmoney.customer.MyLinearLayoutManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.fc.tjcpl.sdk.TJSDK;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class Fg_TaskList extends BaseFragment {

    /**
     * Set in onAttach to the host Activity; go2Detail casts it back to Activity, so it must not be
     * replaced with another Context.
     */
    private Context context;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private MyLinearLayoutManager layoutManager;
    private QuickTaskListAdapter adapter;
    /**
     * The adapter is built over this list object, so its contents drive the rows.
     */
    private List<QuickTaskListItemEntity> list_data=new ArrayList<>();
    private int currentPage=1;
    private int pageSize=10;
    private int pageCount=1;

    @SuppressLint("HandlerLeak")
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                default:
                    break;
            }
        }
    };

    /**
     * The adapter fires this for child views in a row. Only item_quick_list is handled, and
     * position is not read, so every row opens the same screen.
     */
    private BaseQuickAdapter.OnItemChildClickListener childClickListener=new BaseQuickAdapter.OnItemChildClickListener(){
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            switch (view.getId()){
                case R.id.item_quick_list:
                    //跳转任务SDK页面
                    go2Detail();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context=activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fg_task_list,container,false);
        initView(view);
        return view;
    }

    @Override
    public void initView(View view) {
        super.initView(view);

        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refresh_taskList);
        // The field is set before initRefresh because doRefresh and doLoadMore call finish on it.
        initRefresh(refreshLayout,context);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_taskList);
        layoutManager = new MyLinearLayoutManager(context, OrientationHelper.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new QuickTaskListAdapter(list_data,context);
        recyclerView.setAdapter(adapter);

        DividerItemDecoration mDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        // custom_divider_8 is drawn between the rows.
        mDecoration.setDrawable(ContextCompat.getDrawable(context, R.drawable.custom_divider_8));
        recyclerView.addItemDecoration(mDecoration);

        //事件监听
        adapter.setOnItemChildClickListener(childClickListener);

        // Runs after the adapter and the click listener are attached, so the first redraw shows
        // list_data with taps already wired.
        initData();
    }

    private void initData(){

        adapter.notifyDataSetChanged();
    }

    @Override
    public void initRefresh(SmartRefreshLayout refreshLayout, Context context) {
        super.initRefresh(refreshLayout, context);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                doRefresh();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // With the starting values, 1<1 is false, so the first load-more finishes at once
                // and marks no more data.
                if (currentPage<pageCount){
                    doLoadMore();
                }else {
                    refreshLayout.finishLoadMore();
                    refreshLayout.setNoMoreData(true);
                }
            }
        });
    }

    @Override
    public void doRefresh() {
        super.doRefresh();
        // Ends the header's refreshing state so the pull gesture completes.
        refreshLayout.finishRefresh();
    }

    @Override
    public void doLoadMore() {
        super.doLoadMore();
        // Ends the footer's loading state so the gesture completes.
        refreshLayout.finishLoadMore();
    }

    private void go2Detail(){
        // init runs on every tap just before show, so in this path show always follows an init.
        TJSDK.init("YOUR_APP_ID","YOUR_APP_KEY","1");
        // The cast holds because onAttach stored the Activity in context.
        TJSDK.show((Activity)context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
