/*
 * Drives the home tab. When the view is created, it reads the saved access token and wires the
 * banner, the marquee and the suggested-task list, then fires the home-data and banner requests.
 * Every request goes through post(), which hands the network result to the main-thread handler by
 * message code. The handler passes the response body to the matching parse method, which fills the
 * views. Home data also carries version info, which is posted as a VersionEvent. The access token
 * is shared state: refresh replaces it and reloads, logout clears it, and the task and lottery
 * screens receive it as an extra.
 */
package com.dranonex.xiaolongmoney.fragment.homepage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dranonex.xiaolongmoney.R;
import com.dranonex.xiaolongmoney.activity.homepage.PlayAd_LotteryActivity;
import com.dranonex.xiaolongmoney.activity.task.HighPriceTaskDetailActivity;
import com.dranonex.xiaolongmoney.activity.task.QuickTaskDetailActivity;
import com.dranonex.xiaolongmoney.adapter.homepage.HomePageSuggestTaskAdapter;
import com.dranonex.xiaolongmoney.adapter.homepage.MyMarqueeFactory;
import com.dranonex.xiaolongmoney.base.BaseFragment;
import com.dranonex.xiaolongmoney.bean.homepage.BannerBean;
import com.dranonex.xiaolongmoney.bean.homepage.HomePageSuggestTaskItemBean;
import com.dranonex.xiaolongmoney.bean.homepage.MarqueeBean;
import com.dranonex.xiaolongmoney.event.ChangePageEvent;
import com.dranonex.xiaolongmoney.event.LogoutGo2LotteryEvent;
import com.dranonex.xiaolongmoney.event.PlayAdFinishEvent;
import com.dranonex.xiaolongmoney.event.VersionEvent;
import com.dranonex.xiaolongmoney.utils.SpUtils;
import com.dranonex.xiaolongmoney.utils.StringUtil;
import com.gongwen.marqueen.MarqueeView;
import com.youth.banner.Banner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页：轮播图、跑马灯、推荐任务、高价任务入口；首页数据带版本信息
 */
public class Fg_HomePage extends BaseFragment {

    /**
     * Set in onAttach and used for toasts, SpUtils, the adapters and intents. initView therefore
     * has to run after attach, and calling it from onCreateView guarantees that.
     */
    private Context context;
    /**
     * One client per fragment, shared by the home, banner and lottery requests.
     */
    private OkHttpClient client = new OkHttpClient();
    private Banner banner_homePage;
    private MarqueeView marquee_homePage;
    private MyMarqueeFactory marqueeFactory;
    private HomePageSuggestTaskAdapter adapter;
    /**
     * The adapter holds this same list instance. parseHomeData therefore refills it in place and
     * only notifies the adapter, instead of creating a new list.
     */
    private List<HomePageSuggestTaskItemBean> list_task = new ArrayList<>();
    /**
     * Starts empty and is replaced by the saved token in initView; doLogout resets it to empty.
     */
    private String access_token = "";

    /**
     * 请求失败发 what，成功发 what+1：0/1 首页数据，2/3 轮播图，4/5 抽奖
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The no-argument Handler binds to the looper of the thread that builds the fragment,
            // so the parse methods that touch views run there. Banner failure (2) has no case and
            // is dropped without a toast. Success bodies arrive as a String in msg.obj, put there
            // by post().
            switch (msg.what) {
                case 0:
                case 4:
                    showToast(context, "检查网络连接");
                    break;
                case 1:
                    parseHomeData((String) msg.obj);
                    break;
                case 3:
                    parseBannerData((String) msg.obj);
                    break;
                case 5:
                    parseLotteryData((String) msg.obj);
                    break;
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; initView wires the view before it is returned.
        View view = inflater.inflate(R.layout.fg_homepage, container, false);
        initView(view);
        return view;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        // Loaded before the first request, so getHomeData sends the saved token; a missing key
        // gives the empty default.
        access_token = (String) SpUtils.get(context, "access_token", "");
        banner_homePage = view.findViewById(R.id.banner_homePage);
        marquee_homePage = view.findViewById(R.id.marquee_homePage);
        // The factory is attached now, and its items arrive later from parseHomeData.
        marqueeFactory = new MyMarqueeFactory(context);
        marquee_homePage.setMarqueeFactory(marqueeFactory);
        ListView lv_homePage_task = view.findViewById(R.id.lv_homePage_task);
        adapter = new HomePageSuggestTaskAdapter(context, list_task);
        lv_homePage_task.setAdapter(adapter);
        // Click positions index list_task directly, because the adapter is backed by that same
        // list.
        lv_homePage_task.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                go2TaskDetail(position);
            }
        });
        // The fragment itself handles this click, and onClick filters by view id.
        view.findViewById(R.id.ll_homePage_highPrice).setOnClickListener(this);

        // The home and banner requests start together and may finish in either order. Each parse
        // method touches separate views, so the order doesn't matter.
        getHomeData();
        // Sent with what=2, so a successful banner reply arrives as message 3 and a failure as 2.
        post(StringUtil.getBannerData, new FormBody.Builder().add("type", "1").build(), 2);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.ll_homePage_highPrice) {
            // No screen is opened here; the switch is left to whoever subscribes to
            // ChangePageEvent.
            EventBus.getDefault().post(new ChangePageEvent(1));
        }
    }

    @Override
    public void doRefresh(String access_token) {
        super.doRefresh(access_token);
        // The token is replaced before the reload so that the new home request carries it.
        this.access_token = access_token;
        getHomeData();
    }

    @Override
    public void doLogout() {
        super.doLogout();
        // Only clears the token. The loaded tasks, marquee and banner stay on screen until the
        // next reload.
        access_token = "";
    }

    /**
     * 退出弹窗里选了抽奖
     */
    @Subscribe
    public void go2Lottery(LogoutGo2LotteryEvent event) {
        // With the default @Subscribe mode this runs on the posting thread. It only starts a
        // request, so that is enough: the reply comes back as message 5 and parseLotteryData opens
        // the lottery screen.
        post(StringUtil.getLotteryWelfare, new FormBody.Builder().add("class", "0").build(), 4);
    }

    private void getHomeData() {
        // Concatenating with an empty string turns a null token into the text null rather than
        // handing null to FormBody.
        post(StringUtil.homePage, new FormBody.Builder().add("access_token", "" + access_token).build(), 0);
    }

    /**
     * Failure sends message what, and success sends what+1 with the body text. For example, the
     * home request uses what 0, so it answers with 1 on success and 0 on failure.
     */
    private void post(final String path, final FormBody body, final int what) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                Request request = new Request.Builder()
                        .post(body)
                        .url(StringUtil.baseUrl + path)
                        .build();
                // enqueue returns at once, so the spawned thread ends almost immediately. The
                // callbacks run on OkHttp's own threads and reach the UI only through handler
                // messages.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(what);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Any HTTP status counts as success here: the body is read as a string on
                        // the callback thread, and the parse method decides by the JSON code.
                        handler.sendMessage(handler.obtainMessage(what + 1, response.body().string()));
                    }
                });
            }
        }.start();
    }

    /**
     * Code 0 fills the marquee and the task list and posts the version. Code 130 shows the message
     * and sends the user to login. Any other code only shows the message. A missing key throws
     * JSONException, and any parts already applied, such as the marquee, stay applied.
     */
    private void parseHomeData(String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            int code = jsonObject.getInt("code");
            // getString throws if msg is absent, so even a code-0 reply must carry msg to get past
            // this line.
            String msg = jsonObject.getString("msg");
            if (code == 0) {
                JSONObject data = jsonObject.getJSONObject("data");
                JSONArray marquee = data.getJSONArray("marquee");
                List<MarqueeBean> list_marquee = new ArrayList<>();
                for (int i = 0; i < marquee.length(); i++) {
                    list_marquee.add(new MarqueeBean(marquee.getJSONObject(i).getString("txt")));
                }
                marqueeFactory.setData(list_marquee);
                // Flipping starts only after the data is set, and every successful reload calls it
                // again.
                marquee_homePage.startFlipping();

                JSONArray tasks = data.getJSONArray("tasks");
                // Cleared just before the refill from tasks. The adapter is notified once, after
                // the loop.
                list_task.clear();
                for (int i = 0; i < tasks.length(); i++) {
                    JSONObject task = tasks.getJSONObject(i);
                    // All eight fields are read as strings, price and stock included. cid is used
                    // later to choose the detail screen.
                    list_task.add(new HomePageSuggestTaskItemBean(task.getString("id"), task.getString("title"),
                            task.getString("stock"), task.getString("image"), task.getString("tags"),
                            task.getString("price"), task.getString("is_old"), task.getString("cid")));
                }
                adapter.notifyDataSetChanged();

                JSONObject version = data.getJSONObject("version");
                // Posted on every successful home load, so subscribers may receive the same
                // version more than once.
                EventBus.getDefault().post(new VersionEvent(version.getString("version"), version.getInt("sum"),
                        version.getString("url"), version.getString("release")));
            } else if (code == 130) {
                showToast(context, "" + msg);
                go2Login(context);
            } else {
                showToast(context, "" + msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dateErr(e);
        }
    }

    /**
     * Only code 0 is handled. Any other code is ignored without a toast, and the banner keeps
     * whatever it showed before.
     */
    private void parseBannerData(String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            if (jsonObject.getInt("code") == 0) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                List<BannerBean> list_banner = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject data = jsonArray.getJSONObject(i);
                    list_banner.add(new BannerBean(data.getString("id"), data.getString("image"),
                            data.getString("title"), data.getString("url")));
                }
                initBanner(banner_homePage, list_banner);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dateErr(e);
        }
    }

    /**
     * Code 0 opens the lottery activity with the token, the url, the seconds and the home lottery
     * type; any other code only shows the message.
     */
    private void parseLotteryData(String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            int code = jsonObject.getInt("code");
            String msg = jsonObject.getString("msg");
            if (code == 0) {
                JSONObject data = jsonObject.getJSONObject("data");
                Intent intent = new Intent(context, PlayAd_LotteryActivity.class);
                // The screen receives the token the fragment holds at this moment, which may be
                // empty after logout.
                intent.putExtra("access_token", access_token);
                intent.putExtra("url", data.getString("url"));
                intent.putExtra("seconds", data.getInt("seconds"));
                intent.putExtra("type", PlayAdFinishEvent.Type_Lottery_home);
                startActivity(intent);
            } else {
                showToast(context, "" + msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dateErr(e);
        }
    }

    /**
     * 同赚钱页：cid "1" 快赚任务，其余高价任务
     */
    private void go2TaskDetail(int position) {
        // position comes straight from the ListView, so it indexes list_task as it stood at the
        // last notify.
        HomePageSuggestTaskItemBean bean = list_task.get(position);
        // Only the exact string "1" picks the quick screen. A cid of "01", null or any other value
        // goes to the high-price screen.
        Intent intent = new Intent(context, "1".equals(bean.getCid()) ? QuickTaskDetailActivity.class : HighPriceTaskDetailActivity.class);
        intent.putExtra("access_token", access_token);
        intent.putExtra("taskID", bean.getId());
        intent.putExtra("taskPrice", bean.getPrice());
        intent.putExtra("taskTitle", bean.getTitle());
        intent.putExtra("taskImage", bean.getImage());
        // id is always sent empty from this page.
        intent.putExtra("id", "");
        startActivity(intent);
    }
}
