/*
 * Shows a paged list of invited users and three count totals, all loaded from the server with the
 * token taken from the fragment's arguments. initView wires the views and the adapter and asks for
 * page 1. Pull-to-refresh goes back to page 1, and load-more moves to the next page while pages
 * remain. getInviteData posts a form with OkHttp and passes the outcome to the handler as message
 * 0 (failure) or message 1 (the body text). The handler ends the refresh animations and either
 * shows a placeholder or hands the text to parseInviteData, which fills list_data, the same list
 * the adapter draws from.
 */
package com.dranonex.xiaolongmoney.fragment.mine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.dranonex.xiaolongmoney.activity.mine.RankingActivity;
import com.dranonex.xiaolongmoney.adapter.mine.InviteDetailAdapter;
import com.dranonex.xiaolongmoney.base.BaseFragment;
import com.dranonex.xiaolongmoney.bean.mine.InviteDetailBean;
import com.dranonex.xiaolongmoney.bean.mine.InviteDetailEntity;
import com.dranonex.xiaolongmoney.customer.MyLinearLayoutManager;
import com.dranonex.xiaolongmoney.event.ChangePageEvent;
import com.dranonex.xiaolongmoney.utils.StringUtil;
import com.gyf.barlibrary.ImmersionBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请明细的Fragment
 * */
public class Fg_InviteDetail extends BaseFragment {

    /**
     * Set in onAttach and used for the adapter, the layout manager, the divider, the toasts and
     * the ranking intent.
     */
    private Context context ; //上下文
    private TextView tv_invite_rank,tv_invite_invite ;  //排行榜去邀请
    private TextView tv_invite_today ,tv_invite_month,tv_invite_amount ;  //今日收徒数、有效收徒数、收徒总数
    private RecyclerView recyclerView ; //邀请明细列表
    private SmartRefreshLayout refreshLayout ; //刷新的控件
    private MyLinearLayoutManager layoutManager ;   //自定义布局管理器
	private InviteDetailAdapter adapter ; //邀请明细列表的适配器
    /**
     * One client serves every request made by this fragment, with a 100-second read timeout and
     * 60-second write and connect timeouts.
     */
    private OkHttpClient client = new OkHttpClient.Builder()
            .readTimeout(100 , TimeUnit.SECONDS)
            .writeTimeout(60 , TimeUnit.SECONDS)
            .connectTimeout(60 , TimeUnit.SECONDS)
            .build(); //okhttp的网络请求
	/**
	 * This exact list object is handed to the adapter in initView, so changes made here show once
	 * notifyDataSetChanged runs. Type 0 entries hold a bean, while types 1 and 2 are bean-less
	 * placeholder rows used after failures or empty results.
	 */
	private List<InviteDetailEntity> list_data = new ArrayList<>() ; //邀请详情的数据源
	/**
	 * Replaced in onCreateView from the arguments, then sent with every request and forwarded to
	 * RankingActivity.
	 */
	private String access_token = "" ;  //用户凭证的安全码
	/**
	 * One-based page number shared by the paging methods. doRefresh sets it to 1, doLoadMore
	 * raises it before sending, and a failed or refused later page lowers it again.
	 */
	private int currentPage = 1 ; //当前的页数
	private int pageSize = 30 ; //每页的条数
	/**
	 * Starts at 1 so that load-more reports no more data until a response arrives. Each successful
	 * response overwrites it with "pagecount".
	 */
	private int pageCount = 1 ; //总共的页数

    /*
     * Fragment与Activity建立关联的时候调用
     * */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored here because onCreateView and initView, which run after attach, need it.
        context = activity ;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_invite_detail,container,false);
        // The fragment must be created with an arguments Bundle holding "access_token". The token
        // is read before initView so the first request already carries it.
        access_token = getArguments().getString("access_token");
        initView(view);
        return view;
    }

    /*
     * 初始化沉浸式状态栏
     * */
    @Override
    public void initImmersionBar() {
        super.initImmersionBar();
        ImmersionBar.with(this).statusBarColor(R.color.yello)
                .statusBarDarkFont(true,0.2f)
                .fitsSystemWindows(true)
                .statusBarDarkFont(false)
                .navigationBarDarkIcon(false)
                .flymeOSStatusBarFontColor(R.color.white)
                .init();
    }

    /*
     * 初始化视图
     * */
    @Override
    public void initView(View view) {
        super.initView(view);
        refreshLayout = view.findViewById(R.id.refresh_InviteDetail) ;
        // Called after the field is assigned on the line above, because the refresh callbacks and
        // the handler use refreshLayout.
        initRefresh(refreshLayout,context);
        recyclerView = view.findViewById(R.id.rv_invite_detail) ;
        tv_invite_today = view.findViewById(R.id.tv_invite_today);
        tv_invite_month = view.findViewById(R.id.tv_invite_month);
        tv_invite_amount = view.findViewById(R.id.tv_invite_amount);
        tv_invite_rank = view.findViewById(R.id.tv_invite_rank);
        tv_invite_invite = view.findViewById(R.id.tv_invite_invite);
        // The adapter wraps list_data itself, and nested scrolling is turned off so an enclosing
        // scroll container drives the scrolling.
        layoutManager = new MyLinearLayoutManager(context , OrientationHelper.VERTICAL , false) ;
        recyclerView.setLayoutManager(layoutManager);
        adapter = new InviteDetailAdapter(list_data,context);
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
        //分割线
        DividerItemDecoration decoration = new DividerItemDecoration(context , DividerItemDecoration.VERTICAL);
        decoration.setDrawable(ContextCompat.getDrawable(context , R.drawable.custom_divider_1dp));
        recyclerView.addItemDecoration(decoration);
        //添加监听器
        tv_invite_rank.setOnClickListener(this);
        tv_invite_invite.setOnClickListener(this);
        // First load happens as soon as the view is built, always starting at page 1.
        getInviteData(access_token,currentPage,pageSize);
    }

    /**
     * 初始化数据
     * */
    private void initData() {
        list_data.add(new InviteDetailEntity(0 , new InviteDetailBean("收徒1","徒弟","001","1-12 14:15", "1", "1")));
        list_data.add(new InviteDetailEntity(0 , new InviteDetailBean("收徒2","徒弟","002","1-12 14:15", "6", "1")));
        list_data.add(new InviteDetailEntity(0 , new InviteDetailBean("收徒3","徒弟","003","1-12 14:15", "69", "1")));
        list_data.add(new InviteDetailEntity(0 , new InviteDetailBean("收徒4","徒弟","004","1-12 14:15", "6", "1")));
        list_data.add(new InviteDetailEntity(0 , new InviteDetailBean("收徒5","徒弟","005","1-12 14:15", "6", "1")));
        list_data.add(new InviteDetailEntity(0 , new InviteDetailBean("收徒6","徒弟","007","1-12 14:15", "6", "1")));
        list_data.add(new InviteDetailEntity(0 , new InviteDetailBean("收徒7","徒弟","008","1-12 14:15", "8", "1")));
        list_data.add(new InviteDetailEntity(0 , new InviteDetailBean("收徒8","徒弟","0001","1-12 14:15", "69", "1")));
        list_data.add(new InviteDetailEntity(0 , new InviteDetailBean("收徒9","徒弟","0078","1-12 14:15", "20", "1")));
        list_data.add(new InviteDetailEntity(0 , new InviteDetailBean("收徒10","徒弟","0035","1-12 14:15", "11", "1")));
        list_data.add(new InviteDetailEntity(0 , new InviteDetailBean("收徒11","徒弟","00234","1-12 14:15", "69", "1")));
        list_data.add(new InviteDetailEntity(0 , new InviteDetailBean("收徒12","徒弟","002345","1-12 14:15", "69", "1")));
        list_data.add(new InviteDetailEntity(0 , new InviteDetailBean("收徒13","徒弟","003241","1-12 14:15", "69", "1")));
        list_data.add(new InviteDetailEntity(0 , new InviteDetailBean("收徒14","徒弟","00432","1-12 14:15", "69", "1")));
        list_data.add(new InviteDetailEntity(0 , new InviteDetailBean("收徒15","徒弟","0023","1-12 14:15", "69", "1")));
        list_data.add(new InviteDetailEntity(0 , new InviteDetailBean("收徒16","徒弟","0023","1-12 14:15", "69", "1")));
        list_data.add(new InviteDetailEntity(0 , new InviteDetailBean("收徒17","徒弟","002","1-12 14:15", "69", "1")));
        list_data.add(new InviteDetailEntity(0 , new InviteDetailBean("收徒18","徒弟","0023","1-12 14:15", "69", "1")));
        list_data.add(new InviteDetailEntity(0 , new InviteDetailBean("收徒19","徒弟","001","1-12 14:15", "69", "1")));
        list_data.add(new InviteDetailEntity(0 , new InviteDetailBean("收徒10","徒弟","0023","1-12 14:15", "69", "1")));
        list_data.add(new InviteDetailEntity(0 , new InviteDetailBean("收徒21","徒弟","001","1-12 14:15", "69", "1")));
        list_data.add(new InviteDetailEntity(0 , new InviteDetailBean("收徒22","徒弟","001","1-12 14:15", "69", "1")));
    }

    /**
     * 激活刷新控件
     * */
    @Override
    public void initRefresh(SmartRefreshLayout refreshLayout, Context context) {
        super.initRefresh(refreshLayout, context);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                doRefresh();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Load-more proceeds only while pages remain. For example, with pageCount 3 and
                // currentPage 3 it marks no more data and stops the animation without sending a
                // request.
                if (currentPage < pageCount){
                    sLog("开始加载更多");
                    doLoadMore();
                }else {
                    sLog("没有更多数据");
                    refreshlayout.setNoMoreData(true);
                    refreshlayout.finishLoadMore();
                }
            }
        });
    }

    /**
     * 下拉刷新
     * */
    @Override
    public void doRefresh() {
        super.doRefresh();
        // A refresh also clears an earlier "no more data" state so that load-more works again on
        // the new data.
        currentPage = 1 ;
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setNoMoreData(false);
        getInviteData(access_token,currentPage,pageSize);
    }

    /**
     * 上拉加载更多
     * */
    @Override
    public void doLoadMore() {
        super.doLoadMore();
        // The page is advanced before the request is sent; the handler and parseInviteData move it
        // back if that page fails or is refused.
        currentPage++ ;
        getInviteData(access_token,currentPage,pageSize);
    }

    /*
     * 各个控件的点击事件
     * */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            //排行
            case R.id.tv_invite_rank :
                go2Ranking();
                break;
            //去邀请
            case R.id.tv_invite_invite :
                //同时页面切换
                EventBus.getDefault().post(new ChangePageEvent(3));
                getActivity().finish();
                break;

        }
    }

    /**
     * 进行排行榜的邀请界面
     * */
    private void go2Ranking() {
        Intent intent =new Intent(context , RankingActivity.class);
        // The ranking screen receives the same token this fragment was given.
        intent.putExtra("access_token",access_token);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 获取邀请明细数据
     * @param access_token 用户凭证
     * @param currentPage 当前页
     * @param pageSize 每页的条数
     * */
    private void getInviteData(final String access_token ,final int  currentPage ,final int pageSize){
        // enqueue returns at once and runs its callbacks on OkHttp's own threads, so neither
        // callback may touch views directly.
        new Thread(){
            @Override
            public void run() {
                super.run();
                // The form sends "type" fixed at "1" and the page numbers as decimal strings, for
                // example "page"=2 and "pagesize"=30.
                RequestBody requestBody = new FormBody.Builder()
                        .add("access_token",access_token)
                        .add("type","1")
                        .add("page", currentPage+"")
                        .add("pagesize",pageSize+"")
                        .build();
                Request request = new Request.Builder()
                        .post(requestBody)
                        .url(StringUtil.baseUrl+StringUtil.getAccountDetail)
                        .build() ;
                Call call = client.newCall(request);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // UI work for a failure is moved to the handler as message 0.
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read here, off the handler's thread; only the finished
                        // string is passed on.
                        // A body cut off midway fails the call like a network error.
                        String resStr;
                        try {
                            resStr = response.body().string();
                        } catch (IOException e) {
                            onFailure(call, e);
                            return;
                        }
                        // obtainMessage takes a Message from the shared pool; what=1 marks success
                        // and obj carries the raw body.
                        Message msg = handler.obtainMessage() ;
                        msg.what = 1 ;
                        msg.obj = resStr ;
                        handler.sendMessage(msg);
                    }
                });
            }
        }.start();
    }

    /**
     * 解析收徒列表的数据
     * @param resStr 网络请求返回的结果
     * */
    private void parseInviteData(String resStr) {
        try {
            // Expected shape: "code" and "msg" at the top, then data.pagecount and data.list,
            // which holds the three totals and a "list" array.
            JSONObject jsonObject = new JSONObject(resStr);
            int code = jsonObject.getInt("code");
            String msg = jsonObject.getString("msg");
			// On page 1 the old rows are cleared before the code is checked, so a refresh never
			// mixes old and new rows.
			if (currentPage == 1){
				list_data.clear();
			}
            if (code==0){
                JSONObject dataObj = jsonObject.getJSONObject("data");
                pageCount=dataObj.getInt("pagecount");
                JSONObject listObj = dataObj.getJSONObject("list");
                String today_recruit = listObj.getString("today_recruit");
                String effective_sum = listObj.getString("effective_sum");
                String recruit_sum = listObj.getString("recruit_sum");
                // The three totals are rewritten from every successful page, not only from the
                // first one.
                tv_invite_today.setText(""+today_recruit);
                tv_invite_month.setText(""+effective_sum);
                tv_invite_amount.setText(""+recruit_sum);
                JSONArray list = listObj.getJSONArray("list");
                // An empty first page shows a single type-2 placeholder, while an empty later page
                // adds nothing.
                if (list==null || list.length()<=0){
                    //表示没有更多数据
					if (currentPage==1){
						list_data.clear();
						list_data.add(new InviteDetailEntity(2,null));
					}
                }else {
                    //表示有数据
                    for (int i=0;i<list.length();i++){
                        // Fields are read with getString, so a missing key throws JSONException.
                        // If item 5 lacks "avatar", for example, items 0 to 4 stay in the list and
                        // the catch below runs.
                        JSONObject _item = (JSONObject)list.get(i);
                        String id = _item.getString("id");
                        String nickname = _item.getString("nickname");
                        String head_img = _item.getString("head_img");
                        String avatar = _item.getString("avatar");
                        String recruit_time = _item.getString("recruit_time");
                        String commission = _item.getString("commission");
                        // Argument order is id, nickname, head_img, avatar, recruit_time,
                        // commission.
                        InviteDetailBean bean = new InviteDetailBean(id,nickname,head_img,avatar,recruit_time,commission);
                        list_data.add(new InviteDetailEntity(0,bean));
                    }
                }
            }else {
                // Rows already loaded on later pages stay as they are after a non-zero code, and
                // the refused page is asked again.
                showToast(context,msg+"");
				if (currentPage==1){
					list_data.clear();
					list_data.add(new InviteDetailEntity(2,null));
				}else {
					currentPage-- ;
				}
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A parse failure on page 1 replaces the list with a type-2 placeholder; on later
            // pages the rows already parsed remain.
            dateErr(e);
			if (currentPage==1){
				list_data.clear();
				list_data.add(new InviteDetailEntity(2,null));
			}
        }
        // Runs on every path, so the list redraws even when only a placeholder was added.
        adapter.notifyDataSetChanged();
    }

    /**
     * 处理收徒数据请求结果的Handler
     * */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0 : //数据获取失败
                    // Both finish calls are made because the handler does not know whether a
                    // refresh or a load-more started the request.
                    refreshLayout.finishRefresh(false);
                    refreshLayout.finishLoadMore(false);
                    showToast(context,"获取收徒数据失败");
					// A failed first page shows a single type-1 placeholder row. A failure on a
					// later page leaves the rows already shown untouched and is asked again.
					if (currentPage==1){
						list_data.clear();
						list_data.add(new InviteDetailEntity(1,null));
						adapter.notifyDataSetChanged();
					}else {
						currentPage-- ;
					}
                    break;
                case 1 : //收徒数据获取成功
                    // The animations stop before parsing, so they end even if the body turns out
                    // to be invalid JSON.
                    refreshLayout.finishRefresh(true);
                    refreshLayout.finishLoadMore(true);
                    String resStr = (String)msg.obj ;
                    //解析数据
                    parseInviteData(resStr);
                    break;
            }
        }
    };
}
