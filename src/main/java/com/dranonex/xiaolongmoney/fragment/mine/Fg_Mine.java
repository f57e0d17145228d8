/*
 * Shows the signed-in user's profile page: avatar, nickname, balance and total income, plus a
 * banner and shortcuts to account pages. initView reads the saved token, shows a loading dialog
 * and posts a user-info request. Each network reply arrives on an OkHttp thread and is forwarded
 * as a numbered Message to the handler, which dismisses the dialog and calls the matching parse
 * method on the handler's thread. A successful user-info reply is cached in preferences and then
 * triggers the banner request, while a failed one falls back to that cache or to a logged-out
 * display. Pull-to-refresh, token changes and posted EventBus events all rerun the same user-info
 * request.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranonex.xiaolongmoney.R;
import com.dranonex.xiaolongmoney.activity.homepage.PlayAd_LotteryActivity;
import com.dranonex.xiaolongmoney.activity.homepage.PlayAd_WelfareActivity;
import com.dranonex.xiaolongmoney.activity.mine.AboutActivity;
import com.dranonex.xiaolongmoney.activity.mine.AccountDetailActivity;
import com.dranonex.xiaolongmoney.activity.mine.HelpCenterActivity;
import com.dranonex.xiaolongmoney.activity.mine.RankingActivity;
import com.dranonex.xiaolongmoney.activity.mine.UserMsgActivity;
import com.dranonex.xiaolongmoney.activity.mine.WithdrawActivity;
import com.dranonex.xiaolongmoney.base.BaseFragment;
import com.dranonex.xiaolongmoney.bean.homepage.BannerBean;
import com.dranonex.xiaolongmoney.event.ChangePageEvent;
import com.dranonex.xiaolongmoney.event.PlayAdFinishEvent;
import com.dranonex.xiaolongmoney.event.TaskSubmitSucceedEvent;
import com.dranonex.xiaolongmoney.event.UpdateUserInfoEvent;
import com.dranonex.xiaolongmoney.utils.GlideImageLoader;
import com.dranonex.xiaolongmoney.utils.SpUtils;
import com.dranonex.xiaolongmoney.utils.StringUtil;
import com.github.siyamed.shapeimageview.mask.PorterShapeImageView;
import com.gyf.barlibrary.ImmersionBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.youth.banner.Banner;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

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
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fg_Mine extends BaseFragment {

    /**
     * Set in onAttach and used for preferences, toasts, image loading and intents. It is null
     * until the fragment is attached, so initView and every request callback rely on onAttach
     * having run first.
     */
    private Context context;
    /**
     * Shared by all three requests. With these limits, a call that connects but then stalls can
     * keep the loading dialog on screen for up to 100 seconds before onFailure fires.
     */
    private OkHttpClient client = new OkHttpClient.Builder()
            .readTimeout(100, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .connectTimeout(60, TimeUnit.SECONDS)
            .build();
    private SmartRefreshLayout refreshLayout;
    private PorterShapeImageView img_mine_icon;
    private TextView tv_mine_userName, tv_mine_yuer, tv_mine_income, tv_mine_withDraw;
    private LinearLayout ll_accountDetail, ll_mine_myTask, ll_invitePerson, ll_lottery, ll_mine_welfare, ll_mine_rank, ll_mine_help, ll_mine_about;
    private ImageView img_setting;
    private Banner banner_mine;

    private GlideImageLoader imageLoader = new GlideImageLoader();
    /**
     * Reused across refreshes. parseBannerData clears it before refilling, so repeated loads do
     * not stack duplicate slides.
     */
    private List<BannerBean> list_banner = new ArrayList<>();
    /**
     * Created in initView. The handler's user-info cases null-check it, but the lottery and
     * welfare cases dismiss it directly, since those clicks can only happen after initView has
     * built it.
     */
    private ZLoadingDialog zLoadingDialog;
    /**
     * The empty string stands for logged out; onClick treats both null and empty as needing login.
     * doRefresh(String) and doLogout overwrite it.
     */
    private String access_token = "";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_mine, container, false);
        initView(view);
        return view;
    }

    @Override
    public void initView(View view) {
        super.initView(view);

        // Read before any request is sent, so the first getUserMsg below carries the stored token,
        // or an empty one when nothing is saved.
        access_token = (String) SpUtils.get(context, "access_token", "");

        refreshLayout = view.findViewById(R.id.refresh_mine);
        initRefresh(refreshLayout, context);
        img_setting = view.findViewById(R.id.img_setting);
        img_mine_icon = view.findViewById(R.id.img_mine_icon);
        tv_mine_userName = view.findViewById(R.id.tv_mine_userName);
        tv_mine_yuer = view.findViewById(R.id.tv_mine_yuer);
        tv_mine_income = view.findViewById(R.id.tv_mine_income);
        tv_mine_withDraw = view.findViewById(R.id.tv_mine_withDraw);
        ll_accountDetail = view.findViewById(R.id.ll_accountDetail);
        ll_mine_myTask = view.findViewById(R.id.ll_mine_myTask);
        ll_invitePerson = view.findViewById(R.id.ll_invitePerson);
        ll_lottery = view.findViewById(R.id.ll_lottery);
        banner_mine = view.findViewById(R.id.banner_mine);
        ll_mine_welfare = view.findViewById(R.id.ll_mine_welfare);
        ll_mine_rank = view.findViewById(R.id.ll_mine_rank);
        ll_mine_help = view.findViewById(R.id.ll_mine_help);
        ll_mine_about = view.findViewById(R.id.ll_mine_about);

        // Every listener is this fragment, and onClick tells the views apart by id, so a view
        // added here needs a matching case there.
        img_setting.setOnClickListener(this);
        img_mine_icon.setOnClickListener(this);
        tv_mine_userName.setOnClickListener(this);
        tv_mine_withDraw.setOnClickListener(this);
        ll_accountDetail.setOnClickListener(this);
        ll_mine_myTask.setOnClickListener(this);
        ll_invitePerson.setOnClickListener(this);
        ll_lottery.setOnClickListener(this);
        ll_mine_welfare.setOnClickListener(this);
        ll_mine_rank.setOnClickListener(this);
        ll_mine_help.setOnClickListener(this);
        ll_mine_about.setOnClickListener(this);

        // Shown here and dismissed only by handler case 0 or 1, that is, once the user-info call
        // either fails or returns a body.
        zLoadingDialog = initLoading(context, "loading...", Z_TYPE.ROTATE_CIRCLE);
        zLoadingDialog.show();
        getUserMsg(access_token);
    }

    @Override
    public void initImmersionBar() {
        // Configures the status bar colours for this page; the chained settings take effect
        // through the final init() call.
        ImmersionBar.with(this).statusBarColor(R.color.yello).statusBarDarkFont(true, 0.2f).fitsSystemWindows(true).statusBarDarkFont(false).navigationBarDarkIcon(false).flymeOSStatusBarFontColor(R.color.white).init();
    }

    @Override
    public void initRefresh(SmartRefreshLayout refreshLayout, Context context) {
        super.initRefresh(refreshLayout, context);
        // Only pull-down is used. It reruns the user-info request, and the handler later ends the
        // animation with finishRefresh.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                doRefresh();
            }
        });
    }

    /**
     * Reached from pull-to-refresh and from the task-submitted event; the stored token is reused
     * as is.
     */
    @Override
    public void doRefresh() {
        super.doRefresh();
        getUserMsg(access_token);
    }

    /**
     * Stores the new token first so later clicks and refreshes use it, then reloads the profile
     * with it.
     */
    @Override
    public void doRefresh(String access_token) {
        super.doRefresh(access_token);
        this.access_token = access_token;
        getUserMsg(access_token);
    }

    /**
     * EventBus subscriber: a submitted task can change the balances, so the profile is reloaded.
     */
    @Subscribe
    public void submitTaskSucceed(TaskSubmitSucceedEvent event) {
        doRefresh();
    }

    /**
     * Only the field is cleared. The shown name and balances stay until the next user-info load,
     * and every gated click now routes to login.
     */
    @Override
    public void doLogout() {
        super.doLogout();
        access_token = "";
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Profile, withdraw, ranking, account detail, help and about are gated on the token and
        // open login when it is missing. Lottery, welfare, my-task and invite are not gated.
        switch (v.getId()) {
            case R.id.img_setting:
                if (access_token == null || access_token.equals("")) {
                    go2Login(context);
                } else {
                    go2UserMsg(access_token);
                }
                break;
            case R.id.img_mine_icon:
                if (access_token == null || access_token.equals("")) {
                    go2Login(context);
                } else {
                    go2UserMsg(access_token);
                }
                break;
            case R.id.tv_mine_userName:
                if (access_token == null || access_token.equals("")) {
                    go2Login(context);
                } else {
                    go2UserMsg(access_token);
                }
                break;
            case R.id.tv_mine_withDraw:
                if (access_token == null || access_token.equals("")) {
                    go2Login(context);
                } else {
                    go2WidthDraw(access_token);
                }
                break;
            case R.id.ll_mine_rank:
                if (access_token == null || access_token.equals("")) {
                    go2Login(context);
                } else {
                    go2Rank(access_token);
                }
                break;
            case R.id.ll_lottery:
                // Both ad rows stay disabled until the handler receives case 2, 3 or 4, so a
                // double tap cannot launch two requests or two activities. Case 2 re-enables them
                // on failure.
                ll_lottery.setClickable(false);
                ll_mine_welfare.setClickable(false);
                zLoadingDialog.show();
                // Type 0 asks for the lottery entry, and its reply is routed to case 4. Type 1
                // asks for welfare and comes back as case 3.
                getLotteryWelfareData(0);
                break;
            case R.id.ll_mine_welfare:
                ll_lottery.setClickable(false);
                ll_mine_welfare.setClickable(false);
                zLoadingDialog.show();
                getLotteryWelfareData(1);
                break;
            case R.id.ll_invitePerson:
                invitePerson();
                break;
            case R.id.ll_accountDetail:
                if (access_token == null || access_token.equals("")) {
                    go2Login(context);
                } else {
                    go2AccountDetail(access_token);
                }
                break;
            case R.id.ll_mine_myTask:
                go2MyTask();
                break;
            case R.id.ll_mine_help:
                if (access_token == null || access_token.equals("")) {
                    go2Login(context);
                } else {
                    helpCenter(access_token);
                }
                break;
            case R.id.ll_mine_about:
                if (access_token == null || access_token.equals("")) {
                    go2Login(context);
                } else {
                    aboutUs();
                }
                break;
        }
    }

    @Subscribe
    public void AdPlayFinish(PlayAdFinishEvent event) {
    }

    /**
     * EventBus subscriber that reloads the profile with the current token, for example after the
     * user edits their details.
     */
    @Subscribe
    public void updateUserInfo(UpdateUserInfoEvent event) {
        getUserMsg(access_token);
    }

    private void go2Setting() {

    }

    private void go2UserMsg(String access_token) {
        Intent intent = new Intent(context, UserMsgActivity.class);
        intent.putExtra("access_token", access_token);
        startActivity(intent);
    }

    private void go2WidthDraw(String access_token) {
        Intent intent = new Intent(context, WithdrawActivity.class);
        intent.putExtra("access_token", access_token);
        startActivity(intent);
    }

    private void go2AccountDetail(String access_token) {
        Intent intent = new Intent(context, AccountDetailActivity.class);
        intent.putExtra("access_token", access_token);
        // Passes type 0 alongside the token; the receiving activity reads it under the key "type".
        intent.putExtra("type", 0);
        startActivity(intent);
    }

    /**
     * The ad duration from the server reply travels as "seconds". The type constant marks this
     * page as the launcher for the later PlayAdFinishEvent.
     */
    private void go2Lottery(String access_token, String url, int time) {
        Intent intent = new Intent(context, PlayAd_LotteryActivity.class);
        intent.putExtra("access_token", access_token);
        intent.putExtra("url", url);
        intent.putExtra("seconds", time);
        intent.putExtra("type", PlayAdFinishEvent.Type_Lottery_mine);
        startActivity(intent);
    }

    private void go2WelfareClub(String access_token, String url, int time) {
        Intent intent = new Intent(context, PlayAd_WelfareActivity.class);
        intent.putExtra("access_token", access_token);
        intent.putExtra("url", url);
        intent.putExtra("seconds", time);
        intent.putExtra("type", PlayAdFinishEvent.Type_Welfare_mine);
        startActivity(intent);
    }

    private void go2Rank(String access_token) {
        Intent intent = new Intent(context, RankingActivity.class);
        intent.putExtra("access_token", access_token);
        startActivity(intent);
    }

    /**
     * Switches pages by posting ChangePageEvent with index 2 rather than starting an activity;
     * invitePerson below posts index 3 the same way.
     */
    private void go2MyTask() {
        EventBus.getDefault().post(new ChangePageEvent(2));
    }

    private void invitePerson() {
        EventBus.getDefault().post(new ChangePageEvent(3));
    }

    private void helpCenter(String access_token) {
        Intent intent = new Intent(context, HelpCenterActivity.class);
        intent.putExtra("access_token", access_token);
        startActivity(intent);
    }

    private void aboutUs() {
        Intent intent = new Intent(context, AboutActivity.class);
        startActivity(intent);
    }

    /**
     * Created without an explicit Looper, so it binds to the thread that constructs the fragment,
     * normally the main thread. That is why OkHttp callbacks post here instead of touching views.
     * Codes: 0 user-info failure, 1 user-info body, 2 lottery/welfare failure, 3 welfare body, 4
     * lottery body, 6 banner body.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (zLoadingDialog != null) {
                        zLoadingDialog.dismiss();
                    }
                    // false marks the pull as failed for the refresh header; case 1 passes true.
                    refreshLayout.finishRefresh(false);
                    showToast(context, "检查网络连接");
                    // Offline fallback: the last successful user-info JSON is parsed again so the
                    // page still shows name and balances. With no cache, the logged-out
                    // placeholders are shown.
                    String userMsg = (String) SpUtils.get(context, "userMsg", "");
                    if (userMsg != null && !userMsg.equals("")) {
                        parseUserMsg(userMsg);
                    } else {
                        noLogin();
                    }
                    break;
                case 1:
                    if (zLoadingDialog != null) {
                        zLoadingDialog.dismiss();
                    }
                    refreshLayout.finishRefresh(true);
                    // msg.obj carries the raw response body.
                    String content_userMsg = (String) msg.obj;
                    // Case 1 runs for any body, including one whose JSON code is an error, and the
                    // banner request below is sent either way.
                    parseUserMsg(content_userMsg);
                    // Banner loading is chained after user info, so no banner request is made when
                    // the user-info call fails.
                    getBannerData();
                    break;
                case 2:
                    zLoadingDialog.dismiss();
                    ll_mine_welfare.setClickable(true);
                    ll_lottery.setClickable(true);
                    showToast(context, "检查网络连接");
                    break;
                case 3:
                    zLoadingDialog.dismiss();
                    ll_mine_welfare.setClickable(true);
                    ll_lottery.setClickable(true);
                    String content_welfare = (String) msg.obj;
                    parseWelfareData(content_welfare);
                    break;
                case 4:
                    zLoadingDialog.dismiss();
                    ll_mine_welfare.setClickable(true);
                    ll_lottery.setClickable(true);
                    String content_lottery = (String) msg.obj;
                    parseLotteryData(content_lottery);
                    break;
                case 6:
                    String content_banner = (String) msg.obj;
                    parseBannerData(content_banner);
                    break;
            }
        }
    };

    private void getUserMsg(String access_token) {
        // The call is enqueued asynchronously, so neither callback runs on this thread, and
        // results reach views only through handler.
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The anonymous classes capture the parameter value, not the field, so a request
                // already started keeps the token it was given.
                FormBody formBody = new FormBody.Builder()
                        .add("access_token", access_token)
                        .build();
                Request request = new Request.Builder()
                        .post(formBody)
                        .url(StringUtil.baseUrl + StringUtil.userMsg)
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Any HTTP status with a body lands here. Only the JSON code decides
                        // between success and error.
                        // A body cut off midway fails the call like a network error.
                        String content;
                        try {
                            content = response.body().string();
                        } catch (IOException e) {
                            onFailure(call, e);
                            return;
                        }
                        Message message = handler.obtainMessage();
                        message.what = 1;
                        message.obj = content;
                        handler.sendMessage(message);
                    }
                });
            }
        }.start();
    }

    private void getLotteryWelfareData(int type) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Sends "0" for lottery or "1" for welfare; no token goes with this request.
                FormBody formBody = new FormBody.Builder()
                        .add("class", "" + type)
                        .build();
                Request request = new Request.Builder()
                        .url(StringUtil.baseUrl + StringUtil.getLotteryWelfare)
                        .post(formBody)
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(2);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String content;
                        try {
                            // string() consumes the body, so it is read once here and only the
                            // resulting text is passed on.
                            content = response.body().string();
                        } catch (IOException e) {
                            onFailure(call, e);
                            return;
                        }
                        Message message = handler.obtainMessage();
                        // The same type decides the reply's code: 0 goes to case 4 (lottery), any
                        // other value to case 3 (welfare).
                        if (type == 0) {
                            message.what = 4;
                        } else {
                            message.what = 3;
                        }
                        message.obj = content;
                        handler.sendMessage(message);
                    }
                });
            }
        }.start();
    }

    private void getBannerData() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Sends the fixed type "2" to the banner endpoint.
                FormBody formBody = new FormBody.Builder()
                        .add("type", "2")
                        .build();
                Request request = new Request.Builder()
                        .post(formBody)
                        .url(StringUtil.baseUrl + StringUtil.getBannerData)
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // handleMessage has no case for 5, so a failed banner load leaves the
                        // current slides in place and shows no toast.
                        handler.sendEmptyMessage(5);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String content;
                        try {
                            content = response.body().string();
                        } catch (IOException e) {
                            onFailure(call, e);
                            return;
                        }
                        Message message = handler.obtainMessage();
                        message.what = 6;
                        message.obj = content;
                        handler.sendMessage(message);
                    }
                });
            }
        }.start();
    }

    /**
     * Parses the user-info envelope. Code 0 fills the header, 130 shows the message and opens
     * login, and any other code only shows the message. A missing key or non-JSON body throws
     * JSONException and goes to dateErr.
     */
    private void parseUserMsg(String content_userMsg) {
        try {
            JSONObject jsonObject = new JSONObject(content_userMsg);
            int code = jsonObject.getInt("code");
            String msg = jsonObject.getString("msg");
            if (code == 0) {
                // Caches the raw body before reading fields, so case 0 can replay it offline. A
                // body whose data fields turn out to be missing is still cached.
                SpUtils.put(context, "userMsg", content_userMsg);
                JSONObject data = jsonObject.getJSONObject("data");
                String id = data.getString("id");
                String nickname = data.getString("nickname");
                String avatar = data.getString("avatar");
                String head_img = data.getString("head_img");
                String commission = data.getString("commission");
                String sum_income = data.getString("sum_income");
                // The value is discarded, but getString still throws when the key is absent, which
                // sends the whole reply to dateErr.
                data.getString("withdraw_commission");
                // With head_img empty, the avatar value is loaded as given. Otherwise head_img is
                // appended to baseUrl, so "a/b.png" becomes baseUrl + "a/b.png".
                if (head_img == null || head_img.equals("")) {
                    imageLoader.displayImage_round(context, avatar, img_mine_icon);
                } else {
                    imageLoader.displayImage_round(context, StringUtil.baseUrl + head_img, img_mine_icon);
                }
                tv_mine_userName.setText("" + nickname);
                tv_mine_yuer.setText("" + commission);
                tv_mine_income.setText("" + sum_income);
                // Stored under "userID" on every code-0 parse, cached replays included.
                SpUtils.put(context, "userID", id);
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
     * Only a code-0 reply with a non-empty data array replaces the slides; an empty array keeps
     * the previous list and banner. getJSONArray throws instead of returning null, so a missing
     * data key ends in dateErr.
     */
    private void parseBannerData(String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            int code = jsonObject.getInt("code");
            jsonObject.getString("msg");
            if (code == 0) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                if (jsonArray != null && jsonArray.length() > 0) {
                    list_banner.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each element must be an object with id, image, title and url. One
                        // missing key aborts the loop after the clear, leaving list_banner partly
                        // filled and the banner not reinitialised.
                        JSONObject data = (JSONObject) jsonArray.get(i);
                        String id = data.getString("id");
                        String image = data.getString("image");
                        String title = data.getString("title");
                        String url = data.getString("url");
                        BannerBean bannerBean = new BannerBean(id, image, title, url);
                        list_banner.add(bannerBean);
                    }
                    // Called once after the loop, with the complete list.
                    initBanner(banner_mine, list_banner);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dateErr(e);
        }
    }

    /**
     * Welfare reply: code 0 must carry data.url and an integer data.seconds, which are handed to
     * the welfare ad activity with the current token. Any other code shows the server message.
     */
    private void parseWelfareData(String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            int code = jsonObject.getInt("code");
            String msg = jsonObject.getString("msg");
            if (code == 0) {
                JSONObject data = jsonObject.getJSONObject("data");
                String url = data.getString("url");
                int seconds = data.getInt("seconds");
                go2WelfareClub(access_token, url, seconds);
            } else {
                showToast(context, "" + msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dateErr(e);
        }
    }

    /**
     * Same envelope as parseWelfareData, but it launches the lottery ad activity. The token is
     * passed even when empty, since these entries are not login-gated.
     */
    private void parseLotteryData(String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            int code = jsonObject.getInt("code");
            String msg = jsonObject.getString("msg");
            if (code == 0) {
                JSONObject data = jsonObject.getJSONObject("data");
                String url = data.getString("url");
                int seconds = data.getInt("seconds");
                go2Lottery(access_token, url, seconds);
            } else {
                showToast(context, "" + msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dateErr(e);
        }
    }

    /**
     * Placeholder state for when user info could not be loaded and nothing is cached: the default
     * picture, the login/register prompt and zero balances.
     */
    private void noLogin() {
        imageLoader.displayImage_round(context, R.drawable.image1, img_mine_icon);
        tv_mine_userName.setText("登录/注册");
        tv_mine_yuer.setText("0.00");
        tv_mine_income.setText("0.00");
    }

    private void clickBanner() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
