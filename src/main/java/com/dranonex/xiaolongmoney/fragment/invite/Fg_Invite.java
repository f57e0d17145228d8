/*
 * Shows invite statistics (today, yesterday, total) fetched by posting the saved access token to
 * the invite endpoint, and shares the invite URL the server returns. getInviteData enqueues an
 * OkHttp call. Its callback posts the result to handler, which stops the pull-to-refresh and
 * parses the reply; on network failure it parses the last cached response stored under
 * "invitedata". parseInviteData fills the counters, caches good replies and sets invite_url, which
 * every share method reads. The fragment passes itself to InviteShareDialog as its InviteListener,
 * and its share methods route to WeChat, QQ, Qzone, a share picture or the clipboard.
 */
package com.dranonex.xiaolongmoney.fragment.invite;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranonex.xiaolongmoney.R;
import com.dranonex.xiaolongmoney.activity.mine.AccountDetailActivity;
import com.dranonex.xiaolongmoney.activity.mine.RankingActivity;
import com.dranonex.xiaolongmoney.activity.mine.SharePicActivity;
import com.dranonex.xiaolongmoney.base.BaseFragment;
import com.dranonex.xiaolongmoney.dialog.InviteShareDialog;
import com.dranonex.xiaolongmoney.listener.InviteListener;
import com.dranonex.xiaolongmoney.listener.QQShareResultListener;
import com.dranonex.xiaolongmoney.utils.ShareUtils;
import com.dranonex.xiaolongmoney.utils.SpUtils;
import com.dranonex.xiaolongmoney.utils.StringUtil;
import com.gyf.barlibrary.ImmersionBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class Fg_Invite extends BaseFragment implements InviteListener {

    /**
     * This one client per fragment is reused by every getInviteData call.
     */
    private OkHttpClient client = new OkHttpClient.Builder()
            .readTimeout(100, TimeUnit.SECONDS)//设置读取超时时间
            .writeTimeout(60, TimeUnit.SECONDS)//设置写的超时时间
            .connectTimeout(60, TimeUnit.SECONDS)//设置连接超时时间
            .build();

    private Context context;
    private SmartRefreshLayout refreshLayout;
    private LinearLayout ll_startMakeMoney;
    private TextView tv_todayStudentCount, tv_yesterday, tv_count, tv_studentDetail, tv_Rank;
    /**
     * The token is loaded from SpUtils in initView, replaced by doRefresh(String) and cleared by
     * doLogout; every request and launched activity reads the current value.
     */
    private String access_token = "";
    /**
     * Set only when a reply with code 0 parses fully; until then the share methods use its initial
     * value.
     */
    private String invite_url = "";
    private Tencent mTencent;
    /**
     * Starts at 0 and becomes 1 on the first JSON parse error. Nothing here resets it, so the
     * cache fallback in the catch runs at most once per fragment instance.
     */
    private int flag = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The Activity kept here is what share2QQ and share2QQZome cast back to Activity.
        this.context = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fg_invite, container, false);
        initView(v);
        return v;
    }

    @Override
    public void initView(View v) {
        super.initView(v);
        // The token is read before the refresh setup and the first fetch so both use the saved
        // value.
        access_token = (String) SpUtils.get(context, "access_token", "");
        refreshLayout = (SmartRefreshLayout) v.findViewById(R.id.refresh_invite);
        initRefresh(refreshLayout, context);
        ll_startMakeMoney = (LinearLayout) v.findViewById(R.id.ll_startMakeMoney);
        tv_todayStudentCount = (TextView) v.findViewById(R.id.tv_todayStudentCount);
        tv_yesterday = (TextView) v.findViewById(R.id.tv_yesterday);
        tv_count = (TextView) v.findViewById(R.id.tv_count);
        tv_studentDetail = (TextView) v.findViewById(R.id.tv_studentDetail);
        tv_Rank = (TextView) v.findViewById(R.id.tv_Rank);

        // Both QQ share methods pass this instance to ShareUtils.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context.getApplicationContext());

        // All three views route to this fragment's onClick, which dispatches on the view id.
        ll_startMakeMoney.setOnClickListener(this);
        tv_studentDetail.setOnClickListener(this);
        tv_Rank.setOnClickListener(this);

        getInviteData(access_token);//获取邀请数据
    }

    @Override
    public void initImmersionBar() {
        ImmersionBar.with(this).reset().init();
    }

    @Override
    public void initRefresh(SmartRefreshLayout refreshLayout, Context context) {
        super.initRefresh(refreshLayout, context);
        // Only pull-down refresh is used; each pull reloads the data through doRefresh.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                doRefresh();
            }
        });
    }

    @Override
    public void doRefresh() {
        super.doRefresh();
        getInviteData(access_token);
    }

    @Override
    public void doRefresh(String token) {
        super.doRefresh(token);
        // The new token is stored before the reload so later clicks and shares also carry it.
        access_token = token;
        getInviteData(access_token);
    }

    @Override
    public void doLogout() {
        super.doLogout();
        // Nothing is refetched here, so the counters keep their current values until the next
        // refresh.
        access_token = "";
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_startMakeMoney:// 开始赚钱
                startMakeMoney();
                break;
            case R.id.tv_studentDetail:// 学员详情
                go2Account(access_token);
                break;
            case R.id.tv_Rank:// 窝主榜
                go2Ranking();
                break;
        }
    }

    //启动赚钱弹窗
    private void startMakeMoney() {
        new InviteShareDialog(this).show(getFragmentManager(), "");
    }

    //跳转到学员详情
    private void go2Account(String access_token) {
        Intent intent = new Intent(context, AccountDetailActivity.class);
        intent.putExtra("access_token", access_token);
        intent.putExtra("type", 1);
        startActivity(intent);
    }

    //跳转到排行榜
    private void go2Ranking() {
        Intent intent = new Intent(context, RankingActivity.class);
        intent.putExtra("access_token", access_token);
        startActivity(intent);
    }

    //获取邀请数据
    private void getInviteData(final String myToken) {
        // The thread only builds and enqueues the request; OkHttp calls the callback on its own
        // thread, so results go through handler to reach the views.
        new Thread() {
            @Override
            public void run() {
                super.run();
                RequestBody body = new FormBody.Builder()
                        .add("access_token", myToken)
                        .build();
                Request request = new Request.Builder()
                        .url(StringUtil.baseUrl + StringUtil.invitePage)
                        .post(body)
                        .build();
                client.newCall(request).enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A failure sends no payload; the what value of 0 makes the handler fall
                        // back to the cached reply.
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Any HTTP reply, error statuses included, reaches this point; the body is
                        // read in full and posted with what set to 1.
                        String resultStr = response.body().string();
                        Message message = handler.obtainMessage();
                        message.what = 1;
                        message.obj = resultStr;
                        handler.sendMessage(message);
                    }
                });
            }
        }.start();
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * handleMessage runs there and may touch views.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Finishing the refresh before parsing stops the spinner even if parsing then
                    // fails.
                    refreshLayout.finishRefresh(true);
                    String inviteData = (String) msg.obj;
                    parseInviteData(inviteData);
                    break;
                case 0:
                    refreshLayout.finishRefresh(false);
                    showToast(context, "获取数据失败");
                    // The last successfully parsed reply is shown again after a network failure.
                    String localdata = (String) SpUtils.get(context, "invitedata", "");
                    parseInviteData(localdata);
                    break;
            }
        }
    };

    //解析返回的数据
    private void parseInviteData(String data) {
        // For example,
        // {"code":0,"msg":"ok","data":{"today_invite":3,"yesterday_invite":5,"invite_sum":40,"invite_url":"u"}}
        // sets the counters to 3, 5 and 40 and invite_url to "u".
        try {
            JSONObject jsonObject = new JSONObject(data);
            // Both "code" and "msg" are required; if either is missing, a JSONException is thrown
            // and control goes to the catch.
            int code = jsonObject.getInt("code");
            String msg = jsonObject.getString("msg");
            if (code == 0) {
                JSONObject Object_data = jsonObject.getJSONObject("data");
                int today_invite = Object_data.getInt("today_invite");
                int yesterday_invite = Object_data.getInt("yesterday_invite");
                int invite_sum = Object_data.getInt("invite_sum");
                // All four data fields are read before anything is cached, so a reply missing any
                // of them is never saved.
                invite_url = Object_data.getString("invite_url");
                // The raw reply string is cached, which is what the failure path and the catch
                // re-parse later.
                SpUtils.put(context, "invitedata", data);//保存本地值
                tv_todayStudentCount.setText(today_invite + "");
                tv_yesterday.setText(yesterday_invite + "");
                tv_count.setText(invite_sum + "");
            } else if (code == 130) {
                showToast(context, msg + "");
                go2Login(context);
            } else {
                showToast(context, msg + "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dateErr();
            // flag is set before the recursive call, so if the cached data also fails to parse,
            // the recursion stops after one extra attempt.
            if (flag == 0) {
                flag = 1;//只重试一次
                String localdata = (String) SpUtils.get(context, "invitedata", "");
                parseInviteData(localdata);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void share2Wechat() {
        // Same title and text as share2WechatPyq; the two differ only in the boolean passed to
        // ShareUtils.shareWeixin_Url.
        ShareUtils.shareWeixin_Url(context, invite_url,
                "我在小龙已经赚了2000元，一起来玩吧~",
                "好玩又有趣还能赚零花钱，邀请好友轻松赚20元收益。",
                true,
                R.drawable.xlzq_logo2);
    }

    @Override
    public void share2WechatPyq() {
        ShareUtils.shareWeixin_Url(context, invite_url,
                "我在小龙已经赚了2000元，一起来玩吧~",
                "好玩又有趣还能赚零花钱，邀请好友轻松赚20元收益。",
                false,
                R.drawable.xlzq_logo2);
    }

    @Override
    public void share2QQ() {
        // The cast holds because context was taken from the Activity in onAttach.
        Activity activity = (Activity) context;
        ShareUtils.shareUrlQQ(mTencent, activity,
                "我在小龙已经赚了2000元，一起来玩吧~",
                "好玩又有趣还能赚零花钱，邀请好友轻松赚20元收益。",
                invite_url,
                qqShareResultListener);

    }

    @Override
    public void share2QQZome() {
        Activity activity = (Activity) context;
        // Same texts and result listener as share2QQ, but sent through the Qzone path of
        // ShareUtils.
        ShareUtils.shareUrlQzone(mTencent, activity,
                "我在小龙已经赚了2000元，一起来玩吧~",
                "好玩又有趣还能赚零花钱，邀请好友轻松赚20元收益。",
                invite_url,
                qqShareResultListener);
    }

    @Override
    public void share2Pic() {
        Intent intent = new Intent(context, SharePicActivity.class);
        // The picture screen gets both the token and the current invite_url.
        intent.putExtra("access_token", access_token);
        intent.putExtra("invite_url", invite_url);
        startActivity(intent);
    }

    @Override
    public void share2Url() {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // invite_url is copied as plain text under the label "url".
        ClipData mClipData = ClipData.newPlainText("url", invite_url);
        cm.setPrimaryClip(mClipData);
        showToast(context, "复制成功");
    }

    /**
     * Both QQ share methods share this listener. Each outcome shows a toast, and errors are also
     * logged with their code, message and detail.
     */
    private QQShareResultListener qqShareResultListener = new QQShareResultListener() {
        @Override
        public void onComplete(Object value) {
            super.onComplete(value);
            showToast(context, "分享成功");
        }

        @Override
        public void onCancel() {
            super.onCancel();
            sLog("取消分享");
            showToast(context, "取消分享");
        }

        @Override
        public void onError(UiError uiError) {
            super.onError(uiError);
            showToast(context, "分享失败");
            String showLog = "code:" + uiError.errorCode + ", msg:"
                    + uiError.errorMessage + ", detail:"
                    + uiError.errorDetail;
            sLog(showLog);
        }
    };
}
