/*
 * Shows a ranked list that is fetched from the server by a form POST carrying the access token and
 * a type string, both taken from the fragment arguments. initView builds the list and sends the
 * first request, and pull-to-refresh sends the same request again. Each request starts a thread
 * that enqueues an OkHttp call. The callback posts a message to the fragment's Handler, which ends
 * the refresh spinner and then either shows a single failure row or hands the body text to
 * parseListData. The parser rebuilds list_data, which the adapter shares, and then notifies the
 * adapter once.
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

import com.dranonex.xiaolongmoney.R;
import com.dranonex.xiaolongmoney.adapter.mine.RankingAdapter;
import com.dranonex.xiaolongmoney.base.BaseFragment;
import com.dranonex.xiaolongmoney.bean.mine.RankingBean;
import com.dranonex.xiaolongmoney.bean.mine.RankingEntity;
import com.dranonex.xiaolongmoney.customer.MyLinearLayoutManager;
import com.dranonex.xiaolongmoney.utils.StringUtil;
import com.gyf.barlibrary.ImmersionBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 排行榜
 */
public class Fg_Ranking extends BaseFragment {
    /**
     * Holds the Activity passed to onAttach. It is null until the fragment is attached, and
     * initView, the adapter, the divider and the toasts all rely on it.
     */
    private Context context;

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private MyLinearLayoutManager layoutManager;
    private RankingAdapter adapter;

    /**
     * A single client per fragment, so onDestroy can cancel every call it started through its
     * dispatcher; reads may wait 100 s, connects and writes 60 s.
     */
    private OkHttpClient client = new OkHttpClient.Builder()
            .readTimeout(100, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .connectTimeout(60, TimeUnit.SECONDS)
            .build();
    /**
     * The adapter gets this same list object, so every update clears and refills it in place
     * before notifying. Entry kinds: 0 is a ranked row with a bean, 1 follows a failed request,
     * and 2 means the server gave no rows, a nonzero code or unreadable JSON.
     */
    private List<RankingEntity> list_data = new ArrayList<>();
    private int currentPage = 1;
    private int pageSize = 30;
    private int pageCount = 1;
    /**
     * Both are replaced from the fragment arguments in initView and reused by every refresh.
     */
    private String access_token = "";
    private String type = "0";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container; the fragment manager adds
        // it.
        View view = inflater.inflate(R.layout.fg_ranking, container, false);

        // initView reads the arguments and sends the first request, so loading starts as soon as
        // the view exists.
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
        // getArguments() must be non-null here, or this line throws; a missing key yields null for
        // that field.
        access_token = getArguments().getString("access_token");
        type = getArguments().getString("type");

        // 下拉刷新
        refreshLayout = view.findViewById(R.id.refresh_ranking);
        // refreshLayout and adapter are assigned before the request below is sent, so the handler
        // can always use them when the reply arrives.
        initRefresh(refreshLayout, context);

        recyclerView = view.findViewById(R.id.rv_ranking);
        layoutManager = new MyLinearLayoutManager(context, LinearLayoutManager.VERTICAL,
                false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter keeps list_data itself, which is why the parser never replaces the
        // reference.
        adapter = new RankingAdapter(list_data, context);
        recyclerView.setAdapter(adapter);
        // Item 之间设置分割线
        DividerItemDecoration divider = new DividerItemDecoration(context,
                DividerItemDecoration.VERTICAL);
        // The divider uses the app's 1 dp drawable instead of the default list divider.
        divider.setDrawable(ContextCompat.getDrawable(context, R.drawable.custom_divider_1dp));
        recyclerView.addItemDecoration(divider);

        // This first load runs without the pull spinner, yet the handler still calls finishRefresh
        // on the layout.
        getListData(access_token, type);
    }

    @Override
    public void initRefresh(SmartRefreshLayout refreshLayout, Context context) {
        super.initRefresh(refreshLayout, context);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A pull sends the same request again, with the same token and type.
                doRefresh();
            }
        });

        // 没有上拉加载更多
        refreshLayout.setEnableLoadMore(false);
    }

    @Override
    public void doRefresh() {
        super.doRefresh();

        // No paging state changes; the whole ranking is requested again and replaces the list.
        getListData(access_token, type);
    }

    @Override
    public void doLoadMore() {
        super.doLoadMore();
    }

    private void initData() {
        adapter.notifyDataSetChanged();
    }

    /**
     * 获取排行榜数据
     */
    private void getListData(String access_token, String type) {
        // The thread only builds the request and enqueues it; OkHttp runs the call on its own
        // dispatcher threads, so this thread ends right after enqueue.
        new Thread() {
            @Override
            public void run() {
                super.run();
                RequestBody body = new FormBody.Builder()
                        .add("access_token", access_token)
                        .add("type", type)
                        .build();
                Request request = new Request.Builder()
                        .url(StringUtil.baseUrl + StringUtil.leaderboard)
                        .post(body)
                        .build();
                // The callbacks run on an OkHttp thread, so they touch no views and only post
                // messages: what 0 for failure, what 1 carrying the body text.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read fully on the callback thread, so handleMessage only
                        // ever gets a plain string.
                        // A body cut off midway fails the call like a network error.
                        String data;
                        try {
                            data = response.body().string();
                        } catch (IOException e) {
                            // Calling onFailure directly sends the same what 0 message as a
                            // network error.
                            onFailure(call, e);
                            return;
                        }
                        // obtainMessage takes a pooled Message already targeted at this handler.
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
            // Calls cancelled by onDestroy still report here; a fragment that is gone takes no result.
            if (!isAdded()) {
                return;
            }
            switch (msg.what) {
                case 0:
                    // 获取数据失败
                    refreshLayout.finishRefresh(false);
                    showToast(context, "获取列表数据失败");

                    // On failure the whole list becomes one kind 1 row, whatever was shown before.
                    list_data.clear();
                    list_data.add(new RankingEntity(1, null));
                    adapter.notifyDataSetChanged();
                    break;
                case 1:
                    // 获取数据成功
                    refreshLayout.finishRefresh(true);
                    String data = (String) msg.obj;
                    parseListData(data);
                    break;
            }
        }
    };

    /**
     * 解析获取的列表数据
     *
     * @param data 列表数据
     */
    private void parseListData(String data) {
        sLog(data);
        // The list is cleared first, so every branch below starts from empty.
        list_data.clear();
        try {
            JSONObject rootObject = new JSONObject(data);
            // A missing or non-numeric code throws JSONException and ends in the kind 2 row.
            int code = rootObject.getInt("code");
            String msg = rootObject.getString("msg");

            if (code == 0) {
                JSONArray dataArray = rootObject.getJSONArray("data");
                if (dataArray != null && dataArray.length() > 0) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject object = (JSONObject) dataArray.get(i);
                        // A missing key in any entry throws, and the catch block discards rows
                        // that were already added.
                        String id = object.getString("id");
                        // 头像
                        String avatar = object.getString("avatar");
                        String head_img = object.getString("head_img");
                        // 昵称
                        String nickname = object.getString("nickname");
                        // 赚取金额
                        String sum_income = object.getString("sum_income");
                        // 邀请人数
                        String recruit_sum = object.getString("recruit_sum");
                        // 排名
                        RankingBean bean = new RankingBean(id, avatar, head_img,
                                nickname, sum_income, recruit_sum, "" + (i + 1));

                        list_data.add(new RankingEntity(0, bean));
                    }
                } else {
                    list_data.clear();
                    // A code of 0 with an empty array shows the kind 2 row.
                    list_data.add(new RankingEntity(2, null));
                }

            } else {
                // A nonzero code shows the server's msg text as a toast and falls back to the kind
                // 2 row.
                showToast(context, "" + msg);
                list_data.clear();
                list_data.add(new RankingEntity(2, null));

            }
        } catch (JSONException e) {
            e.printStackTrace();
            // dateErr receives the parse exception before the list falls back to the kind 2 row.
            dateErr(e);
            list_data.clear();
            list_data.add(new RankingEntity(2, null));
        }

        // The adapter is notified once, after the list is fully rebuilt on every path.
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancelAll stops every queued and running call of this fragment's client.
        client.dispatcher().cancelAll();
    }

}
