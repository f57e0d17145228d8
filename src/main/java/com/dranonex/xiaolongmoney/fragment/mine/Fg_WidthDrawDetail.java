/*
 * Fetches pages of withdrawal records by form POST (type "2", with page and pagesize), fills three
 * total fields from each reply and appends the records to a paged list. initView loads page 1.
 * Pull-to-refresh resets to page 1, and load-more raises currentPage while it is below the
 * pagecount the last reply reported. Each request starts a thread that enqueues an OkHttp call;
 * its callback posts to a Handler, which ends both spinners and then shows a failure or calls the
 * parser. currentPage is the state they share: the handler and the parser read it to choose
 * between replacing and appending, and step it back when a later page fails. Two text views post a
 * ChangePageEvent and close the host activity.
 */
package com.dranonex.xiaolongmoney.fragment.mine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranonex.xiaolongmoney.R;
import com.dranonex.xiaolongmoney.adapter.mine.WithdrawDetailAdapter;
import com.dranonex.xiaolongmoney.base.BaseFragment;
import com.dranonex.xiaolongmoney.bean.mine.WithdrawDetailBean;
import com.dranonex.xiaolongmoney.bean.mine.WithdrawDetailEntity;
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
 * 提现明细
 */
public class Fg_WidthDrawDetail extends BaseFragment {
    /**
     * Holds the Activity passed to onAttach. The adapter, the divider and the toasts need it, so
     * it is null until attach.
     */
    private Context context;

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * The amount, times and balance views are overwritten by the parser on every successful reply;
     * doTask and invite act as buttons.
     */
    private TextView tv_withdraw_amount;
    private TextView tv_withdraw_times;
    private TextView tv_withdraw_yuer;
    private TextView tv_withdraw_doTask;
    private TextView tv_withdraw_invite;

    private MyLinearLayoutManager layoutManager;
    private WithdrawDetailAdapter adapter;

    /**
     * One client per fragment, with 100 s read and 60 s connect and write timeouts.
     */
    private OkHttpClient client = new OkHttpClient.Builder()
            .readTimeout(100, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .connectTimeout(60, TimeUnit.SECONDS)
            .build();
    /**
     * Shared by reference with the adapter, so it is cleared and appended in place. Kinds: 0 is a
     * record row, 1 follows a failed first page, and 2 means no records, a nonzero code or
     * unreadable JSON.
     */
    private List<WithdrawDetailEntity> list_data = new ArrayList<>();
    private String access_token = "";
    /**
     * currentPage is the 1-based page last requested. pageCount starts at 1, so load-more sends
     * nothing until a reply reports more pages; pageSize goes out as pagesize.
     */
    private int currentPage = 1;
    private int pageSize = 30;
    private int pageCount = 1;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_withdraw_detail, container, false);
        // The token must be read before initView, because initView sends the first request with
        // it.
        access_token = getArguments().getString("access_token");

        initView(view);

        return view;
    }

    @Override
    public void initImmersionBar() {
        super.initImmersionBar();

        ImmersionBar.with(this)
                .statusBarColor(R.color.yello)
                .statusBarDarkFont(true, 0.2f)
                .fitsSystemWindows(true)
                .statusBarDarkFont(false)
                .navigationBarDarkIcon(false)
                .flymeOSStatusBarFontColor(R.color.white)  //修改flyme OS状态栏字体颜色
                .init();
    }

    @Override
    public void initView(View view) {
        super.initView(view);

        // 下拉刷新和上拉加载更多
        refreshLayout = view.findViewById(R.id.refresh_WithdrawDetail);
        // refreshLayout is assigned before any request is sent, so the handler can always finish
        // its spinners.
        initRefresh(refreshLayout, context);

        recyclerView = view.findViewById(R.id.rv_withdraw_detail);
        tv_withdraw_amount = view.findViewById(R.id.tv_withdraw_amount);
        tv_withdraw_times = view.findViewById(R.id.tv_withdraw_times);
        tv_withdraw_yuer = view.findViewById(R.id.tv_withdraw_yuer);
        tv_withdraw_doTask = view.findViewById(R.id.tv_withdraw_doTask);
        tv_withdraw_invite = view.findViewById(R.id.tv_withdraw_invite);

        // The layout manager is built vertical and not reversed, from the host context.
        layoutManager = new MyLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter keeps list_data itself, which is why the parser never replaces the
        // reference.
        adapter = new WithdrawDetailAdapter(list_data, context);
        recyclerView.setAdapter(adapter);
        // Nested scrolling is turned off for the records list.
        recyclerView.setNestedScrollingEnabled(false);
        // Item 之间设置分割线
        DividerItemDecoration divider = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        // The divider uses the app's 1 dp drawable instead of the default list divider.
        divider.setDrawable(ContextCompat.getDrawable(context, R.drawable.custom_divider_1dp));
        recyclerView.addItemDecoration(divider);

        // Both clicks go to this fragment's onClick below.
        tv_withdraw_doTask.setOnClickListener(this);
        tv_withdraw_invite.setOnClickListener(this);

        // The first load asks for page 1 without showing the pull spinner.
        getWidthdrawData(access_token, currentPage, pageSize);
    }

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
                // With pageCount 3, a load-more from page 1 or 2 fetches the next page. From page
                // 3 it only marks no more data and closes the footer, without sending a request.
                if (currentPage < pageCount) {
                    doLoadMore();
                } else {
                    refreshlayout.setNoMoreData(true);
                    refreshlayout.finishLoadMore();
                }

            }
        });
    }

    @Override
    public void doRefresh() {
        super.doRefresh();
        // Resetting to page 1 makes the parser replace the list. The no-more-data flag set at the
        // last page is cleared so paging works again.
        currentPage = 1;
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setNoMoreData(false);
        getWidthdrawData(access_token, currentPage, pageSize);

    }

    @Override
    public void doLoadMore() {
        super.doLoadMore();
        // The page is raised before the request goes out; on failure the handler or parser lowers
        // it again, so the next load-more asks for the same page.
        currentPage++;
        getWidthdrawData(access_token, currentPage, pageSize);
    }

    private void initData() {
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Each case posts a ChangePageEvent on the default EventBus, then finishes the host
        // activity.
        switch (v.getId()) {
            case R.id.tv_withdraw_doTask:
                EventBus.getDefault().post(new ChangePageEvent(0));
                getActivity().finish();
                break;
            case R.id.tv_withdraw_invite:
                EventBus.getDefault().post(new ChangePageEvent(3));
                getActivity().finish();
                break;
        }
    }

    /**
     * 查询账户明细（提现记录）
     */
    private void getWidthdrawData(String access_token, int currentPage, int pageSize) {
        // The thread only builds the request and enqueues it; the call itself runs on OkHttp's
        // dispatcher threads.
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The page parameters are copies taken when this method was called, so later
                // changes to currentPage do not alter a request already built.
                RequestBody body = new FormBody.Builder()
                        .add("access_token", access_token)
                        .add("type", "2")
                        .add("page", "" + currentPage)
                        .add("pagesize", "" + pageSize)
                        .build();
                Request request = new Request.Builder()
                        .post(body)
                        .url(StringUtil.baseUrl + StringUtil.getAccountDetail)
                        .build();

                // Callbacks run on an OkHttp thread and only post messages: what 0 for failure,
                // what 1 with the body text.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // A body cut off midway fails the call like a network error.
                        String data;
                        try {
                            data = response.body().string();
                        } catch (IOException e) {
                            // A body read that fails goes through onFailure, so it is handled like
                            // a failed call.
                            onFailure(call, e);
                            return;
                        }
                        Message message = handler.obtainMessage();
                        message.what = 1;
                        message.obj = data;
                        handler.sendMessage(message);
                    }
                });
            }
        }.start();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // 获取数据失败
                    refreshLayout.finishRefresh(false);
                    refreshLayout.finishLoadMore(false);
                    showToast(context, "获取提现数据失败");

                    // Only a failed first page replaces the list with the kind 1 row. A failed
                    // later page keeps the rows already shown and is asked again next time.
                    if (currentPage == 1) {
                        list_data.clear();
                        list_data.add(new WithdrawDetailEntity(1, null));
                        adapter.notifyDataSetChanged();
                    } else {
                        // For example, a load-more from page 2 sets page 3. If that call fails,
                        // this returns currentPage to 2, so the next attempt asks for page 3
                        // again.
                        currentPage--;
                    }
                    break;
                case 1:
                    // 获取数据成功
                    refreshLayout.finishRefresh(true);
                    // Any received body counts as success here; the server code is judged only in
                    // the parser.
                    refreshLayout.finishLoadMore(true);
                    String data = (String) msg.obj;
                    parseWidthdrawData(data);
                    break;
            }
        }
    };

    /**
     * 解析获取的提现数据
     *
     * @param data 提现数据
     */
    private void parseWidthdrawData(String data) {
        try {
            JSONObject rootObject = new JSONObject(data);
            int code = rootObject.getInt("code");
            String msg = rootObject.getString("msg");

            // Page 1 clears the list before the code is checked, and later pages append. If code
            // itself cannot be read, the catch block does the clearing for page 1.
            if (currentPage == 1) {
                list_data.clear();
            }

            if (code == 0) {
                JSONObject dataObject = rootObject.getJSONObject("data");
                // pageCount is updated on every successful page and bounds the load-more check.
                pageCount = dataObject.getInt("pagecount");
                JSONObject listObject = dataObject.getJSONObject("list");
                // sum 累计金额
                String sum = listObject.getString("withdraw_sum");
                // 累计次数
                String times = listObject.getString("withdraw_count");
                // 余额
                String balance = listObject.getString("commission");
                // The totals come from each page's reply, so the latest page's values are shown.
                tv_withdraw_amount.setText("" + sum);
                tv_withdraw_times.setText("" + times);
                tv_withdraw_yuer.setText("" + balance);

                // The records are appended after any rows from earlier pages.
                JSONArray detailArray = listObject.getJSONArray("list");
                if (detailArray != null && detailArray.length() > 0) {
                    for (int i = 0; i < detailArray.length(); i++) {
                        // A missing key throws JSONException and skips the rest of this page's
                        // records.
                        JSONObject detailObject = (JSONObject) detailArray.get(i);
                        // 创建时间
                        String createtime = detailObject.getString("createtime");
                        // 提现金额
                        String withdraw_amount = detailObject.getString("money");
                        // 打款状态
                        String pay_status = detailObject.getString("post_status");
                        // 提现类型
                        String withdraw_type = detailObject.getString("type");
                        // 姓名
                        String realname = detailObject.getString("realname");
                        // 支付宝账号
                        String alipay = detailObject.getString("alipay");
                        // 微信账号
                        String wechat = detailObject.getString("wechat");
                        // 备注
                        String remark = detailObject.getString("remarks");

                        // The bean takes its fields in this order: time, amount, payment status,
                        // type, name, Alipay, WeChat and remark.
                        WithdrawDetailBean detailBean = new WithdrawDetailBean(createtime, withdraw_amount,
                                pay_status, withdraw_type, realname, alipay, wechat, remark);

                        list_data.add(new WithdrawDetailEntity(0, detailBean));
                    }
                } else {
                    // An empty later page adds nothing and leaves the rows already shown.
                    if (currentPage == 1) {
                        list_data.clear();
                        list_data.add(new WithdrawDetailEntity(2, null));
                    }
                }

            } else {
                // A nonzero code shows the server's msg. Page 1 falls back to the kind 2 row, and
                // a later page steps currentPage back.
                showToast(context, "" + msg);
                if (currentPage == 1) {
                    list_data.clear();
                    list_data.add(new WithdrawDetailEntity(2, null));
                } else {
                    currentPage--;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dateErr(e);
            // On page 1 the list falls back to the kind 2 row. On a later page, rows added before
            // the error stay and currentPage keeps its raised value.
            if (currentPage == 1) {
                list_data.clear();
                list_data.add(new WithdrawDetailEntity(2, null));
            }
        }

        // The adapter is notified once per reply, after all rows are in place.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        // Only the base class's teardown runs here; nothing else is released.
        super.onDestroy();
    }
}
