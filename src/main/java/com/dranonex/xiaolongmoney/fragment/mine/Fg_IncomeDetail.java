/*
 * Shows a paged list of income records together with today, month and total sums for the user
 * whose access_token arrives in the fragment arguments. initView wires the refresh layout and
 * list, then asks for page 1. Pull-to-refresh resets to page 1, and load-more advances currentPage
 * while it is below pageCount. Each request posts a form on a background thread; the OkHttp
 * callback passes the outcome to the main-thread handler as message 0 (failure) or 1 (body text),
 * and parseIncomeData fills list_data, the list the adapter draws. Failed later pages step
 * currentPage back so the next load-more asks for the same page again.
 */
package com.dranonex.xiaolongmoney.fragment.mine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranonex.xiaolongmoney.R;
import com.dranonex.xiaolongmoney.adapter.mine.IncomeDetailAdapter;
import com.dranonex.xiaolongmoney.base.BaseFragment;
import com.dranonex.xiaolongmoney.bean.mine.IncomeDetailBean;
import com.dranonex.xiaolongmoney.bean.mine.IncomeDetailEntity;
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
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收入明细
 */

public class Fg_IncomeDetail extends BaseFragment {
    /**
     * Set in onAttach from the host activity; the views, adapter, divider and toasts all use it,
     * so it must be set before onCreateView runs.
     */
    private Context context;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private MyLinearLayoutManager layoutManager;
    private IncomeDetailAdapter adapter;
    /**
     * One client per fragment instance, with a 100-second read timeout and 60-second write and
     * connect timeouts; a request that exceeds them ends in onFailure.
     */
    private OkHttpClient client = new OkHttpClient.Builder()
            .readTimeout(100, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .connectTimeout(60, TimeUnit.SECONDS).build();
    /**
     * The same list object is handed to the adapter, so it is cleared and filled in place and
     * never reassigned. Entries are type 0 for a record row; types 1 and 2 are single-entry
     * placeholders without a bean, used for a failed load and for an empty or unusable first page.
     */
    private List<IncomeDetailEntity> list_data = new ArrayList<>();
    private String access_token = "";
    /**
     * One-based page index that the load paths share. It is advanced before a load-more request
     * and moved back by the failure paths.
     */
    private int currentPage = 1;
    private int pageSize = 30;
    /**
     * Replaced by the server's pagecount only when a response has code 0. Its starting value of 1
     * means load-more reports no more data until a successful response says otherwise.
     */
    private int pageCount = 1;
    private TextView tv_income_today, tv_income_month, tv_income_amount, tv_income_doTask, tv_income_invite;

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_income_detail, container, false);
        // The fragment must be created with arguments that carry access_token; it is sent with
        // every request.
        access_token = getArguments().getString("access_token");
        initView(view);
        return view;
    }

    @Override
    public void initImmersionBar() {
        super.initImmersionBar();
        // Paints the status bar with the yellow colour and sets the status bar font and navigation
        // icons to light.
        ImmersionBar.with(this).statusBarColor(R.color.yello)
                .statusBarDarkFont(true, 0.2f)
                .fitsSystemWindows(true)
                .statusBarDarkFont(false)
                .navigationBarDarkIcon(false)
                .flymeOSStatusBarFontColor(R.color.white).init();
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        refreshLayout = view.findViewById(R.id.refresh_IncomeDetail);
        // refreshLayout is assigned on the previous line first, because doRefresh and the
        // load-more listener use the field rather than their parameters.
        initRefresh(refreshLayout, context);
        recyclerView = view.findViewById(R.id.rv_income_detail);
        tv_income_today = view.findViewById(R.id.tv_income_today);
        tv_income_month = view.findViewById(R.id.tv_income_month);
        tv_income_amount = view.findViewById(R.id.tv_income_amount);
        tv_income_doTask = view.findViewById(R.id.tv_income_doTask);
        tv_income_invite = view.findViewById(R.id.tv_income_invite);
        layoutManager = new MyLinearLayoutManager(context, MyLinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter keeps a reference to list_data, so parseIncomeData only needs
        // notifyDataSetChanged after it changes the list.
        adapter = new IncomeDetailAdapter(list_data, context);
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
        DividerItemDecoration divider = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.custom_divider_1dp);
        divider.setDrawable(drawable);
        recyclerView.addItemDecoration(divider);
        tv_income_doTask.setOnClickListener(this);
        tv_income_invite.setOnClickListener(this);
        // First load, with currentPage still 1.
        getIncomeData(access_token, currentPage, pageSize);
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
                // Example: with pageCount 3, pages 2 and 3 load on the next two swipes; at
                // currentPage 3 the check fails, and the footer switches to no-more-data and
                // closes without a request.
                if (currentPage < pageCount) {
                    doLoadMore();
                } else {
                    refreshLayout.setNoMoreData(true);
                    refreshLayout.finishLoadMore();
                }
            }
        });
    }

    @Override
    public void doRefresh() {
        super.doRefresh();
        // Load-more is re-enabled and the no-more-data flag cleared because an earlier swipe may
        // have set it. The old rows stay visible until the page-1 response is parsed and clears
        // them.
        currentPage = 1;
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setNoMoreData(false);
        getIncomeData(access_token, currentPage, pageSize);
    }

    @Override
    public void doLoadMore() {
        super.doLoadMore();
        // Incremented before the request; the handler and the non-zero-code path decrement it
        // again when this page fails.
        currentPage++;
        getIncomeData(access_token, currentPage, pageSize);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Both buttons post a ChangePageEvent with a page index for an EventBus subscriber and
        // then close the hosting activity, leaving this screen.
        switch (v.getId()) {
            case R.id.tv_income_doTask:
                //去赚钱
                EventBus.getDefault().post(new ChangePageEvent(0));
                getActivity().finish();
                break;
            case R.id.tv_income_invite:
                //邀请好友
                EventBus.getDefault().post(new ChangePageEvent(3));
                getActivity().finish();
                break;
        }
    }

    /**
     * 请求收入明细数据
     */
    private void getIncomeData(final String access_token, final int currentPage, final int pageSize) {
        // enqueue is already asynchronous, so the callbacks run on an OkHttp thread rather than
        // this one. That is why results go through the handler instead of touching views.
        new Thread() {
            @Override
            public void run() {
                super.run();
                // type is fixed at "0". The page number and page size are sent as decimal strings,
                // e.g. page "2" and pagesize "30".
                FormBody formBody = new FormBody.Builder()
                        .add("access_token", access_token)
                        .add("type", "0")
                        .add("page", "" + currentPage)
                        .add("pagesize", "" + pageSize)
                        .build();
                Request request = new Request.Builder().post(formBody)
                        .url(StringUtil.baseUrl + StringUtil.getAccountDetail).build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Message 0 carries no payload; the handler reads the current currentPage
                        // to decide how to recover.
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body can be read only once. The whole response is read into a string
                        // before it is handed over.
                        // A body cut off midway fails the call like a network error.
                        String content;
                        try {
                            content = response.body().string();
                        } catch (IOException e) {
                            onFailure(call, e);
                            return;
                        }
                        // Message 1 carries the raw body string, parsed later on the handler's
                        // thread.
                        Message msg = handler.obtainMessage();
                        msg.what = 1;
                        msg.obj = content;
                        handler.sendMessage(msg);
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
                    // Both finish calls run because the handler does not know whether a refresh or
                    // a load-more started the request.
                    refreshLayout.finishRefresh(false);
                    refreshLayout.finishLoadMore(false);
                    showToast(context, "获取收入数据失败");
                    // Only a first-page failure replaces the list with a single type-1 entry. A
                    // failed later page keeps the rows already loaded and is asked again next time.
                    if (currentPage == 1) {
                        list_data.clear();
                        IncomeDetailEntity entity = new IncomeDetailEntity(1, null);
                        list_data.add(entity);
                        adapter.notifyDataSetChanged();
                    } else {
                        // Example: page 3 fails, currentPage returns to 2, and the next swipe asks
                        // for page 3 again.
                        currentPage--;
                    }
                    break;
                case 1:
                    // Marks the request finished as a success even when the JSON later turns out
                    // to be an error code or malformed.
                    refreshLayout.finishRefresh(true);
                    refreshLayout.finishLoadMore(true);
                    String content = (String) msg.obj;
                    parseIncomeData(content);
                    break;
            }
        }
    };

    /**
     * 解析收入明细内容
     */
    private void parseIncomeData(String content) {
        try {
            JSONObject object = new JSONObject(content);
            int code = object.getInt("code");
            String msg = object.getString("msg");
            // Clearing before the code check means any page-1 response, success or error, replaces
            // the previous rows.
            if (currentPage == 1) {
                list_data.clear();
            }
            if (code == 0) {
                JSONObject dataObj = object.getJSONObject("data");
                pageCount = dataObj.getInt("pagecount");
                JSONObject listObj = dataObj.getJSONObject("list");
                String today_sum = listObj.getString("today_sum");
                String month_sum = listObj.getString("month_sum");
                String sum = listObj.getString("sum");
                // The sums are shown as the server sent them, with no number formatting.
                tv_income_today.setText("" + today_sum);
                tv_income_month.setText("" + month_sum);
                tv_income_amount.setText("" + sum);
                JSONArray listArray = listObj.getJSONArray("list");
                // An empty array on page 1 shows the type-2 placeholder. On a later page it adds
                // nothing and keeps currentPage as it is.
                if (listArray != null && listArray.length() > 0) {
                    for (int i = 0; i < listArray.length(); i++) {
                        // getString throws when a key is missing, so one malformed item sends the
                        // whole page to the catch block. On a later page, items parsed before it
                        // stay in the list; on page 1 the catch puts the placeholder in their place.
                        JSONObject itemObj = (JSONObject) listArray.get(i);
                        String id = itemObj.getString("id");
                        String uid = itemObj.getString("uid");
                        String task_id = itemObj.getString("task_id");
                        String type = itemObj.getString("type");
                        String createtime = itemObj.getString("createtime");
                        String money = itemObj.getString("sum");
                        String cid = itemObj.getString("cid");
                        String nickname = itemObj.getString("nickname");
                        String avatar = itemObj.getString("avatar");
                        String head_img = itemObj.getString("head_img");
                        String task_title = itemObj.getString("task_title");
                        String is_apprentice = itemObj.getString("is_apprentice");
                        IncomeDetailBean bean = new IncomeDetailBean(id, uid, task_id, type, createtime,
                                money, cid, nickname, avatar, head_img, task_title, is_apprentice);
                        IncomeDetailEntity entity = new IncomeDetailEntity(0, bean);
                        list_data.add(entity);
                    }
                } else {
                    if (currentPage == 1) {
                        list_data.clear();
                        IncomeDetailEntity entity = new IncomeDetailEntity(2, null);
                        list_data.add(entity);
                    }
                }
            } else {
                // A non-zero code shows the server's msg text. Page 1 gets the type-2 placeholder;
                // a later page steps currentPage back like a network failure.
                showToast(context, "" + msg);
                if (currentPage == 1) {
                    list_data.clear();
                    IncomeDetailEntity entity = new IncomeDetailEntity(2, null);
                    list_data.add(entity);
                } else {
                    currentPage--;
                }
            }
        } catch (JSONException e) {
            // dateErr is the base class's handler for malformed data. On a later page, currentPage
            // stays at the page that failed to parse.
            e.printStackTrace();
            dateErr(e);
            if (currentPage == 1) {
                list_data.clear();
                IncomeDetailEntity entity = new IncomeDetailEntity(2, null);
                list_data.add(entity);
            }
        }
        // One refresh of the adapter covers every path above, including the catch block.
        adapter.notifyDataSetChanged();
    }

    private void initData() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
