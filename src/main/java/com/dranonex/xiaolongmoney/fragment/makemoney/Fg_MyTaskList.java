/*
 * Shows the user's own tasks in a pull-to-refresh RecyclerView, with four status tabs above it.
 * The fragment listens for taps on the tabs; onClick maps each tab to a type from 0 to 3 and
 * passes it to setChecked. setChecked greys out every tab and then highlights the one for that
 * type. The list adapter renders list_data, a list the fragment keeps. Pull gestures go to
 * doRefresh and doLoadMore, and each of them ends the gesture on the refresh layout. The paging
 * fields decide whether a load-more runs or the footer reports that there is no more data.
 */
package com.dranonex.xiaolongmoney.fragment.makemoney;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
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
import android.widget.TextView;

import com.dranonex.xiaolongmoney.R;
import com.dranonex.xiaolongmoney.adapter.makemoney.MyTaskListAdapter;
import com.dranonex.xiaolongmoney.base.BaseFragment;
import com.dranonex.xiaolongmoney.bean.makemoney.MyTaskListItemEntity;
import com.dranonex.xiaolongmoney.customer.MyLinearLayoutManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class Fg_MyTaskList extends BaseFragment {

    /**
     * Set in onAttach; initView needs it for the layout manager, the adapter and the divider.
     */
    private Context context;
    private TextView title_doing;
    private TextView title_checking;
    private TextView title_finish;
    private TextView title_faild;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private MyLinearLayoutManager layoutManager;
    private MyTaskListAdapter adapter;
    /**
     * The adapter is built over this same list object, so later changes show after a notify call.
     */
    private List<MyTaskListItemEntity> list_data=new ArrayList<>();

    /**
     * With currentPage 1 and pageCount 1, the check 1<1 is false, so the first load-more ends at
     * once and marks no more data.
     */
    private int currentPage=1;
    private int pageSize=10;
    private int pageCount=1;
    /**
     * The selected tab: 0 doing, 1 checking, 2 finish, 3 faild. Because it is a field, a rebuilt
     * view highlights the last chosen tab again.
     */
    private int type=0;
    //任务状态标签选中/未选中的文字颜色
    private String checkedColor="#FFFFFF";
    private String uncheckedColor="#666666";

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

    private BaseQuickAdapter.OnItemChildClickListener childClickListener=new BaseQuickAdapter.OnItemChildClickListener(){
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            switch (view.getId()){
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
        View view=inflater.inflate(R.layout.fg_my_task_list,container,false);
        // initView uses context, which relies on onAttach having already run.
        initView(view);
        return view;
    }

    @Override
    public void initView(View view) {
        super.initView(view);

        title_doing= (TextView) view.findViewById(R.id.title_doing);
        title_checking= (TextView) view.findViewById(R.id.title_checking);
        title_finish= (TextView) view.findViewById(R.id.title_finish);
        title_faild= (TextView) view.findViewById(R.id.title_faild);

        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refresh_myTaskList);
        // The field is assigned before initRefresh because the listeners' doRefresh and doLoadMore
        // call finish on this field.
        initRefresh(refreshLayout,context);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_myTaskList);
        layoutManager = new MyLinearLayoutManager(context, OrientationHelper.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter wraps list_data, which is built when the fragment is created and so survives
        // a rebuild of the view.
        adapter = new MyTaskListAdapter(list_data,context);
        recyclerView.setAdapter(adapter);

        DividerItemDecoration mDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        mDecoration.setDrawable(ContextCompat.getDrawable(context, R.drawable.custom_divider_1px));
        // Inserts the 1px divider drawable between vertical rows.
        recyclerView.addItemDecoration(mDecoration);

        //事件监听
        title_doing.setOnClickListener(this);
        // Passing this routes the taps to the onClick override below.
        title_checking.setOnClickListener(this);
        title_finish.setOnClickListener(this);
        title_faild.setOnClickListener(this);

        // Runs after the tab views are found, because setChecked styles all four; it restores the
        // highlight from the type field.
        setChecked(type);
        initData();
    }

    private void initData(){

        // Redraws the list from list_data as it stands.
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
                // Load-more runs only while a later page exists. For example, currentPage 2 with
                // pageCount 3 loads, while 3 with 3 stops.
                if (currentPage<pageCount){
                    doLoadMore();
                }else {
                    // The spinner is ended first, and then the footer is switched to its
                    // no-more-data state so further pulls stop asking.
                    refreshLayout.finishLoadMore();
                    refreshLayout.setNoMoreData(true);
                }
            }
        });
    }

    @Override
    public void doRefresh() {
        super.doRefresh();
        // finishRefresh ends the header's refreshing state; without it the header would stay
        // stuck.
        refreshLayout.finishRefresh();
    }

    @Override
    public void doLoadMore() {
        super.doLoadMore();
        // finishLoadMore ends the footer's loading state in the same way.
        refreshLayout.finishLoadMore();
    }

    @Override
    public void onClick(View v) {
        // The base class sees the click first, and then the tab ids are matched here.
        super.onClick(v);
        switch (v.getId()){
            // The case order differs from the numbering: checking maps to 1, doing to 0, finish to
            // 2 and faild to 3.
            case R.id.title_checking:
                type=1;
                setChecked(type);
                break;
            case R.id.title_doing:
                type=0;
                setChecked(type);
                break;
            case R.id.title_finish:
                type=2;
                setChecked(type);
                break;
            case R.id.title_faild:
                type=3;
                setChecked(type);
                break;
            default:
                break;
        }
    }

    /**
     * Gives all four tabs the gray unchecked text and background.
     */
    private void cleanStatus(){
        title_doing.setTextColor(Color.parseColor(uncheckedColor));
        title_doing.setBackgroundResource(R.drawable.bg_round_gray);
        title_checking.setTextColor(Color.parseColor(uncheckedColor));
        title_checking.setBackgroundResource(R.drawable.bg_round_gray);
        title_finish.setTextColor(Color.parseColor(uncheckedColor));
        title_finish.setBackgroundResource(R.drawable.bg_round_gray);
        title_faild.setTextColor(Color.parseColor(uncheckedColor));
        title_faild.setBackgroundResource(R.drawable.bg_round_gray);
    }

    private void setChecked(int type){
        // Resetting first leaves only one tab highlighted. For type 1, three tabs stay gray and
        // title_checking gets white text on bg_round_yellow2.
        cleanStatus();
        switch (type){
            case 0:
                title_doing.setTextColor(Color.parseColor(checkedColor));
                title_doing.setBackgroundResource(R.drawable.bg_round_yellow2);
                break;
            case 1:
                title_checking.setTextColor(Color.parseColor(checkedColor));
                title_checking.setBackgroundResource(R.drawable.bg_round_yellow2);
                break;
            case 2:
                title_finish.setTextColor(Color.parseColor(checkedColor));
                title_finish.setBackgroundResource(R.drawable.bg_round_yellow2);
                break;
            case 3:
                title_faild.setTextColor(Color.parseColor(checkedColor));
                title_faild.setBackgroundResource(R.drawable.bg_round_yellow2);
                break;
            // Any value outside 0 to 3 leaves every tab gray.
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
